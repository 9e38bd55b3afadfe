/*
 * One disambiguation link with an icon kind, title, subtitle, description and uavReference, and
 * Jackson fills absent keys with null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class DisambiguationLinkDto @JsonCreator constructor(

    @JsonProperty("icon")
    val icon: ReportIconKind? = null,

    @JsonProperty("title")
    val title: String? = null,

    @JsonProperty("subtitle")
    val subtitle: String? = null,

    @JsonProperty("description")
    val description: String? = null,

    @JsonProperty("uavReference")
    val uavReference: String? = null,

)
