package com.solvolio.commonlogos.resourcedisplay

import android.net.Uri
import com.solvolio.commonlogos.reading.ReadingPanelKind

/**
 * A request to show something in a reading worksheet section: either a URI (a resource or
 * reference link; no panel kind) or a panel kind with its panel arguments.
 */
class ReadingFeatureArguments(
    val panelKind: ReadingPanelKind?,
    val panelArguments: Any?,
    val requestUri: Uri?,
    /** The section whose linkset and history the request updates, if any. */
    val targetWorksheetSectionId: String?
) {
    @JvmOverloads
    constructor(requestUri: Uri?, targetWorksheetSectionId: String? = null) :
            this(null, null, requestUri, targetWorksheetSectionId)

    @JvmOverloads
    constructor(panelKind: ReadingPanelKind, panelArguments: Any?, targetWorksheetSectionId: String? = null) :
            this(panelKind, panelArguments, null, targetWorksheetSectionId)
}
