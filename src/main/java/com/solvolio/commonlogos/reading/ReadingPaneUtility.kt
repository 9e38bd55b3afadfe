package com.solvolio.commonlogos.reading

import android.net.Uri
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment
import com.solvolio.commonlogos.resourcedisplay.IRequestHandler
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.utility.ParametersDictionary

object ReadingPaneUtility {
    /**
     * Opens the URI in the reading fragment that hosts the panel, or routes it through the workspace when
     * the panel has no such host.
     */
    @JvmStatic
    fun dispatchUri(readingPanelFragment: IReadingPanelFragment, uri: Uri) {
        val requestHandler = (readingPanelFragment as? Fragment)?.parentFragment as? IRequestHandler
        if (requestHandler != null) {
            requestHandler.makePendingRequest(ReadingFeatureArguments(uri))
        } else {
            CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(uri))
        }
    }

    /**
     * The worksheet section settings that open the document: "" = its kind's name, "Id" = its id.
     */
    @JvmStatic
    fun generateDocumentParameters(documentInfo: IDocumentInfo?): ParametersDictionary =
        ParametersDictionary("", documentInfo?.documentKind?.name, "Id", documentInfo?.documentId)
}
