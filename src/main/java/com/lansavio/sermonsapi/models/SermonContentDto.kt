/*
 * Groups the sermon info with its list of blocks and an import flag.
 */
package com.lansavio.sermonsapi.models

data class SermonContentDto(
    val info: SermonInfoDto? = null,
    val blocks: List<SermonBlockDto>? = null,
    val import: Boolean? = null
)
