/*
 * Shows the clippings of one document: a ClippingsDocumentModel built from the document info fills
 * the view with either an adapter or a hint text. Clicks, title edits and document updates run in
 * coroutines launched with defaultErrorHandler, then make their view calls on Dispatchers.Main.
 * documentModel is the shared state, and updateDocumentInfo swaps it and reruns initialize. close
 * releases the adapter and cancels jobs.
 */
package com.solvolio.commonlogos.clippings

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClippingsDocumentPresenter(
    private val view: IClippingsDocumentView,
    private val documentInfo: IDocumentInfo
) : CoroutineScopeBase(), IClippingPresenter, IClippingClickListener {
    private var documentModel = ClippingsDocumentModel(documentInfo)

    override fun initialize() {
        // With an empty clipping list, the adapter is set to null rather than left as it was, so
        // no stale list stays visible.
        if (hasClippings) {
            view.showHintText(false)
            view.showRecyclerView(true)
            view.setAdapter(ClippingsAdapter(getClippings(), this))
        }
        else {
            view.showHintText(true)
            view.showRecyclerView(false)
            view.setAdapter(null)
        }

        // A null or blank title leaves the view's current title unchanged.
        if (!documentModel.title.isNullOrBlank()) {
            view.setDocumentTitle(documentModel.title)
        }
    }

    override fun close() {
        view.setAdapter(null)
        cancelJobs()
    }

    override fun onResourceReferenceClick(resourceId: String, resourcePosition: String) {
        launch(defaultErrorHandler) {
            // Building the URI inside the coroutine sends any failure to defaultErrorHandler.
            val toUri = LogosUriUtility.createLogosResUri(resourceId, resourcePosition)

            // Switch to main thread to navigate
            launch(Dispatchers.Main) {
                view.goToScreen(ReadingFeatureArguments(toUri))
            }
        }
    }

    override fun onClippingClick(clipping: ClippingBase) {
        launch(defaultErrorHandler) {
            val fragment = createEditClippingFragment(clipping)

            launch(Dispatchers.Main) {
                view.openEditDialog(fragment)
            }
        }
    }

    private fun createEditClippingFragment(clipping: ClippingBase): ClippingEditorFragment {
        val logosDoc = documentInfo.documentId
        // The editor is keyed only by document id and clipping id.
        val fragment = ClippingEditorFragment.newInstance(logosDoc, clipping.clippingId)

        return fragment
    }

    fun updateDocumentInfo(newDocumentInfo: IDocumentInfo) {
        launch(defaultErrorHandler) {
            // The model is assigned on Main, the thread where initialize then reads it.
            val model = ClippingsDocumentModel(newDocumentInfo)
            // Switch to main thread to swap in the new model and refresh the view
            launch(Dispatchers.Main) {
                documentModel = model
                initialize()
            }
        }
    }

    fun setDocumentTitleCore(newTitle: String) {
        launch(defaultErrorHandler) {
            // The title is flagged as user-edited before the new title is stored.
            documentModel.hasUserEditedTitle = true
            documentModel.setTitleCore(newTitle)
            launch(Dispatchers.Main) {
                view.setDocumentTitle(newTitle)
            }
        }
    }

    private val hasClippings: Boolean
        get() = !documentModel.clippings.isEmpty()

    private fun getClippings(): List<ClippingBase> {
        return documentModel.clippings
    }

    companion object
}
