/*
 * Loads one clipping for editing, moves it between clippings documents if asked, and saves it
 * back. initialize fetches the document and clipping on a background coroutine, then on the main
 * thread stores the model and holder and fills the view. The clipping comes from
 * loadInstanceState, from the database, or from a new-clipping bundle. Edits in the public
 * rich-text fields reach the holder only in saveChanges or saveInstanceState. Those methods,
 * deleteClipping and getClippingId read lateinit fields, so they need initialize to have finished
 * (or, for a new clipping, loadInstanceState to have run).
 */
package com.solvolio.commonlogos.clippings

import android.os.Bundle
import android.os.Parcelable
import com.google.common.base.Preconditions
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.documents.DocumentManagerBase
import com.solvolio.commonlogos.documents.DocumentSelectorFragment
import com.solvolio.utility.DateUtility
import com.solvolio.utility.FriendlyDateRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Objects

/**
 * The primary constructor edits an existing clipping and expects both ids. The secondary
 * constructor passes both as null, so initialize treats the clipping as new.
 */
class ClippingEditorPresenter(
    private val view: IEditClippingView,
    private val initialDocumentId: String?,
    private val clippingId: Long?
) : CoroutineScopeBase(), IClippingPresenter {
    /**
     * This is the document that saveChanges writes into. Once setTargetDocument picks another
     * document, it differs from initialDocumentId, and saving moves the clipping.
     */
    private var currentDocumentId: String? = null
    private lateinit var currentDocumentModel: ClippingsDocumentModel
    private val documentManager: DocumentManagerBase =
        Objects.requireNonNull(CommonLogosServices.getDocumentManager(), "Document Manager service not available")

    /**
     * These start unset. initialize fills them from the holder, and saveChanges copies them back,
     * so saving before the load finishes throws UninitializedPropertyAccessException.
     */
    lateinit var richTextTitle: String
    lateinit var richTextContent: String
    lateinit var richTextNotes: String

    private lateinit var newClippingBundle: Bundle

    private lateinit var clippingStateHolder: ClippingStateHolder
    // Set by loadInstanceState; initialize then shows it instead of the stored clipping.
    private var restoredStateHolder: ClippingStateHolder? = null

    init {
        // An existing clipping starts with a placeholder state until it is loaded
        if (initialDocumentId != null) {
            // The clippingId!! throws if a document id is given without a clipping id.
            clippingStateHolder = ClippingStateHolder(clippingId!!)
        }
    }

    constructor(view: IEditClippingView, bundle: Bundle) : this(view, null, null) {
        // The bundle is read only when initialize builds a new clipping with no restored state.
        newClippingBundle = bundle
    }

    override fun initialize() {
        // close() cancelled the scope, so each call renews it; the clipping is loaded only once,
        // so a resume keeps the edits and the chosen document.
        recreateJob()
        if (::currentDocumentModel.isInitialized) return
        launch(defaultErrorHandler) {
            // With no starting document, the active Clippings document is used; if there is none,
            // one is found or created under the kind's default title.
            val targetDocumentId = initialDocumentId ?: run {
                val kind = documentManager.getDocumentKind("Clippings")
                val info = documentManager.getActiveDocumentInfo(kind) ?:
                            documentManager.findOrCreateDocumentInfo(kind.titleForNewDocument, null, kind)
                info.documentId
            }
            // This throws NullPointerException when the manager has no document with this id,
            // which ends the coroutine before anything is shown.
            val documentInfo = Preconditions.checkNotNull(documentManager.getDocumentInfo(targetDocumentId))
            val model = ClippingsDocumentModel(documentInfo)

            // Populate the clipping information using the clippings data from the database or created new as needed.
            val holder: ClippingStateHolder
            if (restoredStateHolder != null) {
                holder = restoredStateHolder!!
            } else if (null != initialDocumentId) {
                val clippingFromDatabase = model.getClipping(clippingId!!)
                holder = ClippingStateHolder.CREATOR.loadWithExisting(clippingFromDatabase)
            } else {
                holder = ClippingStateHolder.CREATOR.loadAsNewClipping(newClippingBundle)
            }

            // The lateinit fields and the view are only written on the main thread, after the
            // background reads finish.
            launch(Dispatchers.Main) {
                currentDocumentId = targetDocumentId
                currentDocumentModel = model
                clippingStateHolder = holder
                richTextTitle = clippingStateHolder.richTextTitle
                richTextContent = clippingStateHolder.richTextContent
                richTextNotes = clippingStateHolder.richTextNotes
                populateView()
            }
        }
    }


    private fun populateView() {
        // createdAtDate is parsed as an ISO 8601 string before being rendered for display.
        val createdDate = DateUtility.parseIso8601(clippingStateHolder.createdAtDate)
        val dateString = FriendlyDateRenderer.renderFriendlyDate(createdDate)

        view.setResourceTitle(ClippingBase.getResourceBestTitle(clippingStateHolder.resourceId))
        view.setClippingTitle(clippingStateHolder.richTextTitle)
        view.setDate(dateString)
        view.setContentText(clippingStateHolder.richTextContent)
        view.setNoteText(clippingStateHolder.richTextNotes)
        view.setDocumentButtonText(currentDocumentModel.title)
    }

    override fun close() {
        cancelJobs()
    }

    fun deleteClipping() {
        // A new clipping was never stored, so there is nothing to delete.
        if (!clippingStateHolder.isNewClipping) {
            val clippingIdToDelete = clippingStateHolder.clippingId
            launch(defaultErrorHandler) {
                currentDocumentModel.deleteClipping(clippingIdToDelete)
            }
        }
    }

    fun saveChanges() {
        clippingStateHolder.richTextTitle = richTextTitle
        clippingStateHolder.richTextContent = richTextContent
        clippingStateHolder.richTextNotes = richTextNotes
        // The coroutines below save the createCopy result, not the live holder, which the next
        // edit keeps changing.
        val holder = clippingStateHolder.createCopy()

        if (holder.isNewClipping) {
            launch(defaultErrorHandler) {
                currentDocumentModel.addClipping(holder)
            }
        }
        else {
            // If the clipping is in a different document, delete it from source and add it to target
            if (!currentDocumentId.equals(initialDocumentId)) {
                launch(defaultErrorHandler) {
                    val originalDocumentInfo = documentManager.getDocumentInfo(initialDocumentId)
                    val originalDocument = ClippingsDocumentModel(originalDocumentInfo)
                    // The delete and the add run in order inside one coroutine, so the add only
                    // happens if the delete did not throw.
                    originalDocument.deleteClipping(holder.clippingId)
                    currentDocumentModel.addClipping(holder)
                }
            }
            else {
                // Otherwise, just update the clipping
                launch(defaultErrorHandler) {
                    currentDocumentModel.updateClipping(holder)
                }
            }
        }
    }

    fun saveInstanceState(): Parcelable? {
        // A new clipping has no state holder until initialize finishes, so there is nothing to save yet.
        if (!::clippingStateHolder.isInitialized) {
            return null
        }

        // Copy any edits into the clipping being edited
        if (::richTextTitle.isInitialized) {
            clippingStateHolder.richTextTitle = richTextTitle
            clippingStateHolder.richTextContent = richTextContent
            clippingStateHolder.richTextNotes = richTextNotes
        }

        return clippingStateHolder
    }

    fun loadInstanceState(stateHolder: Parcelable) {
        // The cast throws ClassCastException if some other Parcelable is passed in.
        clippingStateHolder = stateHolder as ClippingStateHolder
        // The restored state is only used if this runs before initialize's coroutine checks
        // restoredStateHolder; after the first load, initialize returns early and ignores it.
        restoredStateHolder = clippingStateHolder
    }

    fun openDocumentSelector() {
        val documentBundle = Bundle()
        documentBundle.putString("Id", currentDocumentId)
        documentBundle.putStringArrayList("DocumentKind", arrayListOf("Clippings"))
        val selectFragment = DocumentSelectorFragment()
        selectFragment.setArguments(documentBundle)
        view.openDialog(selectFragment, "DocumentSelectorFragment")
    }

    /**
     * This only changes where the next saveChanges writes; nothing is moved until then.
     */
    fun setTargetDocument(documentId: String) {
        launch(defaultErrorHandler) {
            val targetDocumentInfo = documentManager.getDocumentInfo(documentId)
            val targetDocumentModel = ClippingsDocumentModel(targetDocumentInfo)
            launch(Dispatchers.Main) {
                currentDocumentModel = targetDocumentModel
                // The id comes from the loaded model rather than the argument, keeping the id and
                // the model in step.
                currentDocumentId = currentDocumentModel.documentId
                view.setDocumentButtonText(currentDocumentModel.title)
            }
        }
    }

    fun getClippingId(): Long {
        // For a new clipping, this throws until initialize has built the holder or
        // loadInstanceState has set it.
        return clippingStateHolder.clippingId
    }

    companion object
}
