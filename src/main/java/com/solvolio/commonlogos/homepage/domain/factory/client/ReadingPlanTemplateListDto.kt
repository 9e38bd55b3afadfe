/*
 * Wraps the template list in a single class so DtoCache can be given it as its type.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.utility.KeepForProguard

@KeepForProguard
internal data class ReadingPlanTemplateListDto(
    val readingPlanTemplateList: List<ReadingPlanTemplate>
)
