package com.solvolio.documents.contracts.readingplan

import com.solvolio.utility.KeepForProguard

/**
 * A predefined reading plan from the template service. A null [templateId] means the plan reads
 * its whole resource (the built-in "all Bible" template).
 */
@KeepForProguard
class ReadingPlanTemplate {
    var templateId: String? = null
    var title: String = ""
    var description: String? = null

    /** The template's sessions, each a list of the article ids it reads (e.g. "JHN.1"). */
    var readings: List<List<String>>? = null
}
