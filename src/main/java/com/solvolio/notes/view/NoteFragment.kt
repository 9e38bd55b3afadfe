/*
 * Hosts the editor screen for one note. It reads the note id, the title and an optional return
 * screen from its arguments, wires the rich text editor, the anchor list and the toolbar menu, and
 * then asks NotePresenter to load the note. The presenter answers through the INoteView methods
 * such as setUpNote, noteSaved and setNotebookTitle, while edits flow the other way: each text
 * change restarts a 2000 ms DispatcherCaller that finally hands the rich text and style to the
 * presenter. Flags shared by setUpNote, the text watcher and noteSaved decide which text changes
 * count as edits, and which style or notebook choices made before a new note has an id are applied
 * once the first save returns one. A local "NoteUpdated" broadcast, registered only between
 * onResume and onPause, reloads the note while the parent reports that it is not visible.
 */
package com.solvolio.notes.view

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.lansavio.notesapi.v1.models.NoteKind
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.databinding.NoteBinding
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.view.EditLogosRichText
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.RichTextReference
import com.solvolio.digitallibrary.LogosEditorDisplay
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.LastEditUnit
import com.solvolio.notes.model.NoteHighlightIcon
import com.solvolio.notes.model.NoteIcon
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.view.edittabs.NoteEditTabsViewManager
import com.solvolio.notes.viewinterface.IAnchorClickListener
import com.solvolio.notes.viewinterface.INoteView
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.NotePresenter
import com.solvolio.richtext.OnRichTextLinkClickedListener
import com.solvolio.richtext.RichTextData
import com.solvolio.richtext.RichTextDataUtility
import com.solvolio.richtext.RichTextUriLink
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.DispatcherCaller
import com.solvolio.utility.android.IntentUtility
import com.solvolio.utility.android.PermissionRequestHelper
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.WorkspaceEditorScreen

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

import kotlin.jvm.JvmStatic
import kotlin.math.max

import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * The main display fragment for individual notes.
 */
class NoteFragment : Fragment(), INoteView, IAnchorClickListener {

    /**
     * Set to true in onCreateView and to false in onDestroyView; isActive reports it to callers of
     * INoteView.
     */
    private var active: Boolean = false

    // View
    private lateinit var richTextBodyField: EditLogosRichText
    /**
     * Shows "saving", "saved" or the formatted last-edit age, depending on which of the text
     * watcher, noteSaved or setUpNote wrote to it last.
     */
    private lateinit var lastEditTime: TextView
    private lateinit var anchorsGroup: ConstraintLayout
    private lateinit var anchorsDivider: View
    private lateinit var anchorsRecyclerView: RecyclerView
    private lateinit var anchorsExpandToggle: ToggleButton
    private lateinit var addAnchorsButton: TextView
    private lateinit var collapsedAnchorText: TextView
    /**
     * Scrolled by the text watcher when NoteScrollPositionHelper reports the cursor is hidden, for
     * example behind the edit tabs.
     */
    private lateinit var noteScrollView: NestedScrollView
    private lateinit var notebook: LinearLayout
    private lateinit var notebookTitle: TextView
    /**
     * Tinted once in onCreateView with the editor icon tint color.
     */
    private lateinit var setNotebookIcon: ImageView
    private lateinit var loadingProgress: ProgressBar

    /**
     * Set by saveRichText when a note without an id has a non-default style, because that style
     * can only be stored once an id exists. noteSaved sends the style with the new id and clears
     * the flag.
     */
    private var updateStyleForNewNote = false
    /**
     * Set by setNotebookTitle while the note has no id. noteSaved then moves the newly saved note
     * into notebookId and clears the flag.
     */
    private var updateNotebookForNewNote = false

    /**
     * Last known orientation. onConfigurationChanged compares each new configuration against it,
     * so edit mode is left only on a real rotation and not on other configuration changes.
     */
    private var screenOrientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * addRichTextToNote uses the larger of this value and the live cursor index as the insert
     * point.
     */
    private var cursorPositionForImage = 0 // we get the cursor position before opening the camera or Photo Library

    // Initial rich text content set when opening the note
    private var initialSetRichText = false
    /**
     * Set by setUpNote before the font size and text are applied. The text watcher skips the first
     * change while it is set and then clears it, and it leaves initialSetRichText untouched for
     * the next change.
     */
    private var initialSetRichTextSize = false
    /**
     * Built in onCreateView. It runs after the debounce delay, or directly in onPause when a save
     * is still pending.
     */
    private lateinit var saveRichText: Runnable

    /**
     * Debounces saves: each callSoon restarts its 2000 ms wait, so a burst of typing produces one
     * save.
     */
    private lateinit var noteSaveDispatcherCaller: DispatcherCaller

    // Data
    private var presenter: NotePresenter? = null
    /**
     * Empty string when no id was passed in, which marks a new, unsaved note. noteSaved replaces
     * it with the id returned by the first save, and many calls check isBlank to tell new notes
     * from saved ones.
     */
    private lateinit var noteId: String
    /**
     * Null while the default notebook title is shown. Otherwise it holds the notebook chosen
     * through setNotebookTitle, which goToPreviousScreen and noteSaved read.
     */
    private var notebookId: String? = null
    /**
     * Created in setUpNote and replaced on every reload. Before the first load it is null, so the
     * collapsed anchor text falls back to an empty string.
     */
    private var adapter: NoteAnchorsAdapter? = null
    private lateinit var fragmentTitle: String
    /**
     * Null means there is no screen to return to; a modal back press then closes the parent modal
     * instead of navigating.
     */
    private var previousScreen: NotesScreenType? = null
    /**
     * Set only in setUpNote. Readers guard with isInitialized because toolbar icons and
     * onDestroyView can run before the first load finishes.
     */
    private lateinit var noteKind: NoteKind

    // How the note looks (icons)
    private lateinit var noteStyle: NoteIconStyle
    /**
     * Taken from the parent in setUpToolbar. It stays null when the parent does not implement
     * INotesParentFragment, and then the menu helpers that use ?. do nothing.
     */
    private var toolbar: Toolbar? = null

    /**
     * Receives start and stop calls as the editor enters and leaves edit mode, and
     * updateStyleInformation after the font size is reset in setUpNote.
     */
    private lateinit var noteEditTabsViewManager: NoteEditTabsViewManager

    /**
     * Created on the first openCamera and reused after that. onRequestPermissionsResult forwards
     * to it, doing nothing while it is still null.
     */
    private var permissionRequestHelper: PermissionRequestHelper? = null
    /**
     * Absolute path of the temp file the camera writes into. It is set by createImageFile, cleared
     * if creating that file fails, and read by openCameraImage.
     */
    private var cameraImagePath: String? = null
    /**
     * Soft input mode captured in onResume so onPause can put it back after forcing
     * ADJUST_NOTHING.
     */
    private var previousSoftInputMode: Int? = null

    /**
     * Reacts to local "NoteUpdated" broadcasts. It is registered in onResume and unregistered in
     * onPause, so it only fires while the fragment is resumed.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Counts as not visible when the parent is not an INotesParentFragment.
            val isVisible =
                if (parentFragment is INotesParentFragment)
                    (parentFragment as INotesParentFragment).currentlyVisible()
                else false

            // Broadcasts arriving while the parent reports itself visible are ignored, and no
            // reload happens then.
            if (intent.action == "NoteUpdated" && !isVisible) {
                val noteId = if (intent.hasExtra("NoteId")) intent.extras?.get("NoteId") as String? else null
                // A missing or blank id, or an update for a different note, only logs the extras.
                // A matching id reloads this note through the presenter.
                if (noteId == null || noteId.isBlank() || this@NoteFragment.noteId != noteId) {
                    Log.e(TAG, "Note ID is not valid: ${intent.extras}")
                } else {
                    presenter?.loadNote(this@NoteFragment.noteId)
                }
            }
        }
    }

    /**
     * Binds every view, creates the presenter, wires the listeners and the toolbar, and requests
     * the note last. The order matters: the presenter must exist before NoteEditTabsViewManager
     * takes it, and loadNote runs after all views are bound because its setUpNote callback writes
     * to them.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val noteBinding = NoteBinding.inflate(inflater, container, false)
        val view = noteBinding.root

        // Marks the view as alive for isActive until onDestroyView clears it.
        active = true

        presenter = NotePresenter(this)

        // newInstance leaves the id out when it is null or empty, so a missing key means a new
        // note and is stored as an empty string.
        if (requireArguments().containsKey(ARG_PARAM_NOTE_ID)) {
            noteId = requireArguments().getString(ARG_PARAM_NOTE_ID)!!
        } else {
            noteId = ""
        }

        // newInstance always puts the title, so this argument is expected to be present.
        fragmentTitle = requireArguments().getString(ARG_PARAM_FRAGMENT_TITLE)!!

        if (requireArguments().containsKey(ARG_PARAM_PREVIOUS_SCREEN)) {
            previousScreen = requireArguments().getSerializable(ARG_PARAM_PREVIOUS_SCREEN) as NotesScreenType
        }

        noteScrollView = noteBinding.noteScrollView

        notebook = noteBinding.setNotebook
        // disableButtons leaves edit mode and blocks the notebook row and toolbar for 333 ms, so a
        // quick double tap cannot open the modal twice.
        notebook.setOnClickListener {
            disableButtons()
            if (parentFragment is INotesParentFragment)
                (parentFragment as INotesParentFragment).openNotebookModal(notebookId)
        }

        notebookTitle = noteBinding.setNotebookTitle
        setNotebookIcon = noteBinding.setNotebookIcon
        setNotebookIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.editor_item_icon_tint_color))

        lastEditTime = noteBinding.noteLastEditTime

        richTextBodyField = noteBinding.richTextNoteBodyField
        loadingProgress = noteBinding.loadingProgressInclude.loadingProgress

        val noteAnchorGroupBinding = noteBinding.noteAnchorGroupInclude
        anchorsGroup = noteAnchorGroupBinding.anchorsGroup
        anchorsExpandToggle = noteAnchorGroupBinding.expanderToggle
        anchorsRecyclerView = noteAnchorGroupBinding.anchors
        // Anchors are listed vertically; the adapter is attached later in setUpNote.
        anchorsRecyclerView.layoutManager = LinearLayoutManager(context)
        addAnchorsButton = noteAnchorGroupBinding.addAnchorsButton
        collapsedAnchorText = noteAnchorGroupBinding.collapsedAnchorList
        anchorsDivider = noteBinding.anchorDivider

        // Make the Anchors section collapsible
        anchorsExpandToggle.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                anchorsRecyclerView.visibility = View.VISIBLE
                addAnchorsButton.visibility = View.VISIBLE
                collapsedAnchorText.visibility = View.GONE
            } else {
                anchorsRecyclerView.visibility = View.GONE
                addAnchorsButton.visibility = View.GONE

                collapsedAnchorText.visibility = View.VISIBLE
                // The titles are read from the adapter each time the section collapses, so they
                // match the anchors present at that moment.
                collapsedAnchorText.text = adapter?.getAnchorTitles() ?: ""
            }
        }
        // Tapping the header flips the toggle, which runs the listener above exactly as a tap on
        // the toggle itself would.
        noteAnchorGroupBinding.anchorsTitle.setOnClickListener {
            anchorsExpandToggle.toggle()
        }

        addAnchorsButton.setOnClickListener {
            addAnchor()
        }

        // A note without an id cannot store its style yet, so a non-default style is flagged here
        // and applied in noteSaved once the id is known. An uninitialized noteStyle skips the
        // check.
        saveRichText = Runnable {
            if (noteId.isBlank() && ::noteStyle.isInitialized && noteStyle != NoteIconStyle.defaultStyle) {
                updateStyleForNewNote = true
            }
            // Passes the blank id for a new note; the presenter reports the resulting id through
            // noteSaved.
            presenter?.saveRichTextContent(noteId, richTextBodyField.richText, noteStyle)
        }
        // Run the save operation if it hasn't been called again within 2000 ms
        noteSaveDispatcherCaller = DispatcherCaller(2000L, saveRichText)

        // One helper is shared by the text watcher and the edit tabs, so both use the same idea of
        // where the cursor sits.
        val noteScrollPositionHelper = NoteScrollPositionHelper(noteScrollView, richTextBodyField)

        // Initialize edit tabs view manager
        screenOrientation = resources.configuration.orientation
        // presenter was assigned a few lines above, so the !! holds.
        noteEditTabsViewManager = NoteEditTabsViewManager(requireActivity(), noteBinding, richTextBodyField, presenter!!, noteScrollPositionHelper)
        noteEditTabsViewManager.initialise()

        // Decides whether a text change is a user edit. After setUpNote with contents, the first
        // change only clears initialSetRichTextSize and the second only clears initialSetRichText;
        // from the third change on, each one shows "saving" and restarts the debounced save.
        richTextBodyField.addTextChangedListener {
            if (!initialSetRichTextSize) {
                if (!initialSetRichText) {
                    // Keeps the cursor in view while typing by scrolling to the helper's position
                    // before the save is scheduled.
                    if (noteScrollPositionHelper.isCursorHidden())
                        noteScrollView.smoothScrollTo(0, noteScrollPositionHelper.getPositionToScrollTo())
                    lastEditTime.text = getString(R.string.notes_saving)
                    // Example: changes at 0 ms, 1500 ms and 2500 ms lead to one save about 4500 ms
                    // after the first, because each call restarts the 2000 ms wait.
                    noteSaveDispatcherCaller.callSoon()
                }
                initialSetRichText = false
            }
            initialSetRichTextSize = false
        }

        // Set note scroll view touch listener
        noteScrollView.setOnTouchListener(
            WorkspaceControlService.createTouchListener(requireContext(),
                { !richTextBodyField.onCheckIsTextEditor() }, {})
        )

        // Can be null. Each use below goes through ?., so the editor still works without the
        // workspace service.
        val workspaceControlService = WorkspaceControlService.get(context)

        // Entering the editor starts the edit tabs, hides the workspace controls and turns paging
        // off. Leaving stops the tabs and turns paging back on, but does not show the controls
        // again.
        richTextBodyField.setIsEditorListener(object : LogosRichTextView.IsEditorListener {
            override fun onIsEditor(isEditor: Boolean) {
                if (isEditor) {
                    noteEditTabsViewManager.start()
                    workspaceControlService?.hide()
                    workspaceControlService?.disablePaging()
                } else {
                    noteEditTabsViewManager.stop()
                    workspaceControlService?.enablePaging()
                }
            }
        })

        // Web links open in the browser on both tap and long press. Any other link goes to the
        // reference handlers, whose Boolean result tells the view whether the click was handled.
        richTextBodyField.setOnRichTextLinkClickedListener(object : OnRichTextLinkClickedListener {
            override fun onLinkClicked(richTextData: RichTextData): Boolean {
                if (richTextData is RichTextUriLink) {
                    IntentUtility.openUrlInBrowser(ApplicationUtility.getApplicationContext(), richTextData.absoluteUriString)
                    return true
                }
                return richTextReferenceClicked(richTextData)
            }

            override fun onLinkLongClicked(richTextData: RichTextData): Boolean {
                if (richTextData is RichTextUriLink) {
                    IntentUtility.openUrlInBrowser(ApplicationUtility.getApplicationContext(), richTextData.absoluteUriString)
                    return true
                }
                return richTextReferenceLongClicked(richTextData)
            }
        })

        setUpToolbar()

        // Only a modal instance intercepts the back button.
        if (isModal()) {
            viewLifecycleOwner.lifecycle.addObserver(
                BackButtonLifecycleObserver(
                    activity,
                    { true }
                ) {
                    // While the parent is visible, back closes the modal when there is no previous
                    // screen, or navigates there otherwise. When the parent is hidden, it returns
                    // false and leaves the press unconsumed.
                    if (parentFragment is INotesParentFragment && (parentFragment as INotesParentFragment).currentlyVisible()) {
                        if (previousScreen == null) {
                            closeParentModal()
                        } else {
                            goToPreviousScreen()
                        }
                        true
                    } else {
                        false
                    }
                }
            )
        }

        // Runs last so the presenter's callbacks find every view bound. A blank id is passed for a
        // new note.
        presenter?.loadNote(noteId)

        // Records a "/notes" view along with the note id, which is blank for a new note.
        TrackerUtility.sendView("/notes", noteId)
        return view
    }

    /**
     * Forces the soft keyboard not to resize or pan the window, and starts listening for note
     * updates.
     */
    override fun onResume() {
        super.onResume()

        // Ensure soft input won't push the content around while the note is open
        previousSoftInputMode = requireActivity().window.attributes.softInputMode
        // The previous mode is stored first so onPause can restore it.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // Listen for updates to this note
        val intentFilter = IntentFilter("NoteUpdated")
        // Registered on the application context and removed again in onPause with the same
        // receiver instance.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(receiver, intentFilter)
    }

    /**
     * Restores the soft input mode, flushes any pending save, stops listening for updates and
     * leaves edit mode.
     */
    override fun onPause() {
        super.onPause()

        // Restores only when onResume captured a mode.
        previousSoftInputMode?.let {
            requireActivity().window.setSoftInputMode(previousSoftInputMode!!)
        }

        // Run the save operation now if it is currently waiting to be processed
        if (noteSaveDispatcherCaller.isPending()) {
            // Cancelling first stops the debouncer from running a second save later. The save then
            // runs here at once, so edits made in the last 2000 ms are not lost.
            noteSaveDispatcherCaller.cancel()
            saveRichText.run()
        }

        // Unregister for updates to this note
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(receiver)

        // Leaving edit mode here also fires the editor listener, which stops the tabs and turns
        // paging back on.
        exitEditMode()
    }

    /**
     * In a modal, an answer note (NoteKind.RESPONSE) that has an id but only blank plain text is
     * deleted when its view goes away. New notes with no id and other kinds of note are left
     * alone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // If the answer is empty it should not be saved
        if (isModal() && noteId.isNotBlank() && ::noteKind.isInitialized && NoteKind.RESPONSE == noteKind && richTextBodyField.plainText.isBlank()) {
            Log.d(TAG, "Deleting empty answer")
            presenter?.deleteEmptyAnswer(noteId)
        }

        // From here on isActive reports false.
        active = false
    }

    /**
     * Cancels work still running in the presenter and the anchor adapter when the fragment itself
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        presenter?.cancelJobs()
        adapter?.cancelJobs()
    }

    /**
     * Only successful results are handled. A camera result reads the file created in
     * createImageFile, and a gallery result needs a non-null content Uri; any other request code
     * is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OPEN_CAMERA_CODE)
                openCameraImage()
            else if (requestCode == OPEN_IMAGE_CODE && data != null && data.data != null)
                openImage(data.data!!)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Gives the helper built in openCamera its permission result; before openCamera runs,
        // nothing is forwarded.
        permissionRequestHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Leaves edit mode on rotation and ignores other configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Leave edit mode when the screen is rotated
        if (newConfig.orientation != screenOrientation) {
            Log.d(TAG, "Screen rotation from $screenOrientation to ${newConfig.orientation}")
            screenOrientation = newConfig.orientation
            exitEditMode()
        }
    }

    /**
     * Turns off text editing. It is called on pause, on rotation, and before any modal or toolbar
     * action in disableButtons.
     */
    override fun exitEditMode() {
        richTextBodyField.setIsTextEditor(false)
    }

    override fun isActive(): Boolean {
        return active
    }

    /**
     * Show or hide the loading progress bar.
     */
    override fun progressBarVisible(visible: Boolean) {
        if (visible) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    /**
     * Fills the screen from a loaded note: kind, font size, text, last-edit label, notebook title,
     * icon style and anchors. It can run more than once, for example after a "NoteUpdated" reload,
     * and each run rebuilds the adapter.
     */
    override fun setUpNote(
        contents: String?,
        noteAnchors: List<NoteAnchorDto>?,
        lastEdit: String,
        lastEditUnit: LastEditUnit,
        noteIconStyle: NoteIconStyle?,
        noteKind: NoteKind
    ) {
        this.noteKind = noteKind
        // Makes the text watcher skip the next change, which comes from the font size or text
        // being applied below rather than from the user.
        initialSetRichTextSize = true
        // Must happen before loading the note text so the note is loaded with the desired text size
        if (richTextBodyField.editorDisplay.isInitialized) {
            // Font size 11 is applied only when the editor display is ready, and the edit tabs are
            // refreshed to match.
            richTextBodyField.editorDisplay.setFontSize(NOTES_V1_FONT_SIZE)
            noteEditTabsViewManager.updateStyleInformation()
        }
        // True only when real contents are loaded, so the text change fired by setRichText is
        // skipped. A null or empty body (an answer box's new note) fires none and leaves it false,
        // and the next edit is saved.
        initialSetRichText = !contents.isNullOrEmpty()
        // Fires the text watcher; the two flags set above keep this change from scheduling a save.
        richTextBodyField.setRichText(contents)

        // Example: "3" with HOURS gives the hours plural for 3, wrapped in the notes_last_edits
        // string.
        lastEditTime.text = getLastEditString(lastEdit, lastEditUnit)
        // Only saved notes look up their notebook title; a new note keeps whatever title it
        // already shows.
        if (noteId.isNotBlank()) {
            presenter?.setNotebookTitle(noteId)
        }

        // A null style is shown as the empty style, and noteStyle becomes initialized either way.
        if (noteIconStyle != null) {
            setToolbarStyleIcon(noteIconStyle)
        } else {
            setToolbarStyleIcon(NoteIconStyle.emptyStyle)
        }

        // A null anchor list becomes an empty adapter, so the collapsed title text still works.
        adapter = NoteAnchorsAdapter(noteAnchors ?: emptyList(), this@NoteFragment)

        anchorsRecyclerView.adapter = adapter

        // Hide the anchors section if there are no anchors
        if (noteAnchors != null) {
            // Any non-null list shows the list, even an empty one. Only null hides the whole group
            // and the divider. addAnchorToNote shows them again.
            anchorsRecyclerView.visibility = View.VISIBLE
        } else {
            anchorsGroup.visibility = View.GONE
            anchorsDivider.visibility = View.GONE
        }
    }

    /**
     * Refreshes the notebook title for a saved note and redraws the toolbar icons with the new
     * style.
     */
    override fun setNewNoteStyle(noteIconStyle: NoteIconStyle) {
        if (noteId.isNotBlank()) {
            presenter?.setNotebookTitle(noteId)
        }

        setToolbarStyleIcon(noteIconStyle)
    }

    /**
     * Set the notebook title.
     *
     * @param title the title of the notebook.
     */
    override fun setNotebookTitle(title: String, notebookId: String) {
        // The id is kept for the notebook modal, for goToPreviousScreen and for a deferred switch.
        notebookTitle.text = title
        this.notebookId = notebookId

        // For a new note, the chosen notebook is applied in noteSaved once an id exists.
        if (this.noteId.isBlank()) {
            updateNotebookForNewNote = true
        }
    }

    /**
     * Clears notebookId, so the notebook modal opens with no selection and goToPreviousScreen
     * falls back to the notebooks list.
     */
    override fun setNotebookTitleDefault() {
        notebookTitle.text = resources.getString(R.string.notes_set_notebook_title)
        notebookId = null
    }

    override fun updateAnchors(noteAnchors: List<NoteAnchorDto>?) {
        // Ignored until setUpNote has created the adapter.
        adapter?.addItems(noteAnchors)
    }

    override fun removeAnchor(noteAnchor: NoteAnchorDto) {
        adapter?.removeItem(noteAnchor)
    }

    /**
     * Called once the note save is completed.
     */
    override fun noteSaved(noteId: String) {
        // The first save of a new note turns the blank id into a real one here. Every later save
        // and action then uses this id.
        this.noteId = noteId
        this.lastEditTime.text = getString(R.string.notes_saved)
        // Applies a style chosen before the first save. saveRichText set this flag while the id
        // was still blank.
        if (updateStyleForNewNote) {
            presenter?.setNewIconStyle(noteId, noteStyle.indicator, noteStyle.color)
            updateStyleForNewNote = false
        }
        // Moves a new note into the notebook chosen before it had an id.
        if (updateNotebookForNewNote) {
            presenter?.switchNotebook(noteId, notebookId)
            updateNotebookForNewNote = false
        }
    }

    /**
     * If a problem occurs go to the main notes screen.
     */
    override fun noteError() {
        if (parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).goToNotesScreen(NotesScreenType.MAIN_CATEGORIES)
        }
    }

    override fun previousScreen() {
        goToPreviousScreen()
    }

    /**
     * A worksheetIndex of -1 adds a worksheet built from settings; any other value selects that
     * worksheet. A modal goes back first. The workspace editor is opened without a history entry,
     * and the worksheet step is posted 485 ms later on the current thread's looper.
     */
    override fun goToScreen(worksheetIndex: Int, settings: String) {
        // Requires the hosting context to implement IAnimationControl.
        val animationControl = context as IAnimationControl

        if (isModal()) {
            val homeNavigator = ScreenNavigator.get(context)
            homeNavigator?.goBack()
        }

        if (worksheetIndex != -1) {
            animationControl.setAnimationState(AnimationState.FROM_WORKSPACE_SCROLL)
            val screenNavigator = ScreenNavigator.get(context)
            screenNavigator?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()?.go()
            val handler = Handler()
            handler.postDelayed(SetSelectedWorksheetRunnable(worksheetIndex, animationControl), 485L)
        } else {
            animationControl.setAnimationState(AnimationState.FROM_WORKSPACE_ADD)
            val screenNavigator = ScreenNavigator.get(context)
            screenNavigator?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()?.go()
            val handler = Handler()
            handler.postDelayed(AddWorksheetRunnable(settings, animationControl), 485L)
        }
    }

    /**
     * Add RichText to the current note.
     */
    override fun addRichTextToNote(richTextXml: String) {
        // Restore cursor position if the EditText was reset
        val restorePosition = max(cursorPositionForImage, richTextBodyField.editorDisplay.cursorIndex)
        // Example: an image chosen at index 120 while the editor was reset to index 0 is pasted at
        // 120. If the cursor has since moved to 200, it is pasted at 200.
        richTextBodyField.editorDisplay.setSelection(restorePosition, restorePosition)

        // The XML is pasted at the selection restored just above.
        richTextBodyField.editorDisplay.pasteRichText(richTextXml)
    }

    /**
     * When a note anchor is clicked.
     */
    override fun onItemClick(noteAnchor: NoteAnchorDto) {
        // The presenter decides what to do with a tapped anchor.
        presenter?.itemClicked(noteAnchor)
    }

    /**
     * When a note anchor remove button is clicked.
     */
    override fun onItemRemove(noteAnchor: NoteAnchorDto) {
        // The presenter gets the note id along with the anchor, and reports back through
        // removeAnchor.
        presenter?.removeItem(noteId, noteAnchor)
    }

    /**
     * This toggle and the ones below flip the style on the current selection or cursor through
     * EContextualModifier_Toggle.
     */
    override fun toggleBold() {
        richTextBodyField.editorDisplay.setStyleValue(
            LogosEditorDisplay.EStyleType.EStyleType_Bold,
            LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle
        )
    }

    override fun toggleItalic() {
        richTextBodyField.editorDisplay.setStyleValue(
            LogosEditorDisplay.EStyleType.EStyleType_Italic,
            LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle
        )
    }

    override fun toggleUnderline() {
        richTextBodyField.editorDisplay.setStyleValue(
            LogosEditorDisplay.EStyleType.EStyleType_Underline,
            LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle
        )
    }

    override fun toggleStrikeThrough() {
        richTextBodyField.editorDisplay.setStyleValue(
            LogosEditorDisplay.EStyleType.EStyleType_StrikeThrough,
            LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle
        )
    }

    override fun toggleSuperscript() {
        richTextBodyField.editorDisplay.setStyleValue(
            LogosEditorDisplay.EStyleType.EStyleType_Superscript,
            LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle
        )
    }

    override fun toggleSubscript() {
        richTextBodyField.editorDisplay.setStyleValue(
            LogosEditorDisplay.EStyleType.EStyleType_Subscript,
            LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle
        )
    }

    /**
     * Clears character formatting through the editor display.
     */
    override fun clearFormatting() {
        richTextBodyField.editorDisplay.clearFormatting()
    }

    /**
     * Alignment applies to the current paragraph through the editor display.
     */
    override fun alignLeft() {
        richTextBodyField.editorDisplay.setParagraphAlignment(
            LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Left
        )
    }

    override fun alignCenter() {
        richTextBodyField.editorDisplay.setParagraphAlignment(
            LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Center
        )
    }

    override fun alignRight() {
        richTextBodyField.editorDisplay.setParagraphAlignment(
            LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Right
        )
    }

    /**
     * Indent moves by one step per call; Increment and Decrement are left to the editor display.
     */
    override fun increaseIndent() {
        richTextBodyField.editorDisplay.setStyleValue(
            LogosEditorDisplay.EStyleType.EStyleType_ParagraphIndent,
            LogosEditorDisplay.EContextualModifier.EContextualModifier_Increment
        )
    }

    override fun decreaseIndent() {
        richTextBodyField.editorDisplay.setStyleValue(
            LogosEditorDisplay.EStyleType.EStyleType_ParagraphIndent,
            LogosEditorDisplay.EContextualModifier.EContextualModifier_Decrement
        )
    }

    /**
     * Acts like a toggle button. Bulleted becomes none; none or numbered becomes bulleted.
     */
    override fun toggleBullets() {
        val pushedIn = richTextBodyField.editorDisplay.styles.paragraphListStyle == LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_Bulleted
        richTextBodyField.editorDisplay.setParagraphListStyle(
            if (pushedIn) {
                LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_None
            } else {
                LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_Bulleted
            }
        )
    }

    /**
     * Numbered becomes none; none or bulleted becomes numbered.
     */
    override fun toggleOrderedList() {
        val pushedIn = richTextBodyField.editorDisplay.styles.paragraphListStyle == LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_Numbered
        richTextBodyField.editorDisplay.setParagraphListStyle(
            if (pushedIn) {
                LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_None
            } else {
                LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_Numbered
            }
        )
    }

    /**
     * Steps the font size by 1 from the current style. No upper or lower bound is checked here.
     */
    override fun increaseTextSize() {
        val fontSize = richTextBodyField.editorDisplay.styles.fontSize
        richTextBodyField.editorDisplay.setFontSize(fontSize + 1)
    }

    override fun decreaseTextSize() {
        val fontSize = richTextBodyField.editorDisplay.styles.fontSize
        richTextBodyField.editorDisplay.setFontSize(fontSize - 1)
    }

    /**
     * Both colors are passed to the editor display without any change.
     */
    override fun changeTextColor(color: Int) {
        richTextBodyField.editorDisplay.setFontColor(color)
    }

    override fun changeBackgroundColor(color: Int) {
        richTextBodyField.editorDisplay.setBackgroundColor(color)
    }

    /**
     * The typeface name is passed to the editor display as it is.
     */
    override fun changeTypeface(sinaiTypeface: String) {
        richTextBodyField.editorDisplay.setFont(sinaiTypeface)
    }

    /**
     * Saves the cursor position and then runs the camera once permission is granted. The helper is
     * built only once and reused, and its executeWithPermission opens the camera.
     */
    override fun openCamera() {
        cursorPositionForImage = richTextBodyField.editorDisplay.cursorIndex
        permissionRequestHelper = if (permissionRequestHelper != null) permissionRequestHelper else object : PermissionRequestHelper("NotesNoteFragment") {
            override fun executeWithPermission() {
                openCameraForImage()
            }

            override fun requestPermissions(permissions: Array<String>, requestCode: Int) {
                this@NoteFragment.requestPermissions(permissions, requestCode)
            }

            override fun onRequestPermissionsResult(
                requestCode: Int,
                permissions: Array<String>?,
                grantResults: IntArray?
            ) {
                // Acts only on this request code with CAMERA first in the list. A missing grant
                // result counts as -1, which is not PERMISSION_GRANTED (0), so nothing opens.
                if (requestCode == REQUEST_CAMERA_PERMISSION && permissions?.get(0) == Manifest.permission.CAMERA) {
                    if ((grantResults?.getOrNull(0) ?: -1) == PackageManager.PERMISSION_GRANTED) {
                        executeWithPermission()
                    }
                }
                // The base helper still gets the result after the grant check.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }

        // Runs executeWithPermission at once if permission is already held; otherwise it asks
        // through this fragment's requestPermissions.
        permissionRequestHelper?.checkOrRequestSelfPermission(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION)
    }

    override fun openPhotoLibrary() {
        // The cursor is saved before the picker opens, in case the editor resets while away.
        cursorPositionForImage = richTextBodyField.editorDisplay.cursorIndex
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        // The picked Uri arrives in onActivityResult under OPEN_IMAGE_CODE.
        startActivityForResult(intent, OPEN_IMAGE_CODE)
    }

    /**
     * Tells the user an image cannot be inserted without a connection. The dialog can be dismissed
     * with OK or by cancelling.
     */
    override fun noInternetWarning() {
        val builder = AlertDialog.Builder(context)
        builder
            .setTitle(R.string.notes_insert_image_no_internet_title)
            .setMessage(R.string.notes_insert_image_no_internet_message)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
        builder.setCancelable(true)
        builder.create().show()
    }

    /**
     * Set the note to a new notebook.
     */
    fun setNoteToNewNotebook(notebookId: String?) {
        // The note's current id is used, so for a new note it is still blank.
        presenter?.switchNotebook(noteId, notebookId)
    }

    /**
     * Set the new note style or active note style.
     */
    fun setNoteIconStyle(noteIndicator: NoteIndicator, noteColor: NoteColor) {
        // Sends the chosen indicator and color to the presenter for this note.
        presenter?.setNewIconStyle(noteId, noteIndicator, noteColor)
    }

    /**
     * Set the new highlight style for the active note.
     */
    fun setNoteHighlightStyle(newStyle: String, highlightStyle: NoteHighlight) {
        // Sends the highlight choice to the presenter for this note.
        presenter?.setNewHighlightStyle(noteId, newStyle, highlightStyle)
    }

    /**
     * Add new anchor to the note.
     */
    fun addAnchorToNote(reference: String) {
        // Shows the anchors section again, including the group and divider that setUpNote hides
        // when it gets no anchors.
        presenter?.addAnchor(noteId, reference)
        anchorsRecyclerView.visibility = View.VISIBLE
        anchorsGroup.visibility = View.VISIBLE
        anchorsDivider.visibility = View.VISIBLE
    }

    // Toolbar menu functions

    /**
     * Open the current note in the _Notes_ tool.
     */
    internal fun openInNotesTool() {
        // Like the other toolbar actions, it first leaves edit mode and locks the buttons for 333
        // ms.
        disableButtons()
        presenter?.openInNotesTool(noteId)
    }

    /**
     * Open the _Set Note Style_ modal.
     */
    internal fun openNoteStyle() {
        disableButtons()
        if (parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).openNoteStyleModal(noteId)
        }
    }

    /**
     * Open the _Set Highlight Style_ modal.
     */
    internal fun openHighlightStyle() {
        disableButtons()
        // Reapplies the note color to the highlight icon's background layer before the modal
        // opens.
        ensureColorFilterSet()
        if (parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).openHighlightStyleModal(noteId)
        }
    }

    /**
     * Add a new anchor to the note.
     */
    internal fun addAnchor() {
        disableButtons()
        // The parent opens the modal; the chosen reference comes back through addAnchorToNote.
        if (parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).openAddAnchorsModal()
        }
    }

    /**
     * Open the view to edit tags for the current note.
     */
    internal fun editTags() {
        disableButtons()
        // Passes a list holding only this note's id.
        if (parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).openEditTagsModal(listOf(noteId))
        }
    }

    /**
     * Move note to the trash.
     */
    internal fun trashNote() {
        // The note is trashed through the presenter.
        presenter?.trashNote(noteId)

        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            // A modal opened from a list also removes the trashed note from that list.
            if (parentFragment.isModal() && previousScreen != null) {
                parentFragment.removeTrashedNoteFromList(noteId)
            }
        }
    }

    /**
     * Leaves edit mode and disables the toolbar items and the notebook row, then turns them back
     * on 333 ms later through a Handler on the current looper.
     */
    private fun disableButtons() {
        exitEditMode()
        enableToolbarItems(false)
        notebook.isEnabled = false

        val handler = Handler()
        handler.postDelayed({
            enableToolbarItems(true)
            notebook.isEnabled = true
        }, 333L)
    }

    private fun enableToolbarItems(enable: Boolean) {
        toolbar?.let {
            val menu = it.menu
            // Every item in the menu gets the same state.
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                item.isEnabled = enable
            }
        }
    }

    private fun ensureColorFilterSet() {
        // Does nothing until setToolbarStyleIcon has set noteStyle.
        if (::noteStyle.isInitialized) {
            val noteColor = ContextCompat.getColor(requireContext(), noteStyle.colorResource)
            val drawable = toolbar?.menu?.findItem(R.id.highlight_style)?.icon as LayerDrawable
            val backgroundBox = drawable.findDrawableByLayerId(R.id.style_background)
            backgroundBox.setColorFilter(createBlendModeColorFilterCompat(noteColor, BlendModeCompat.MODULATE))
        }
    }

    /**
     * Move to the Resource Panel to open the link only, if the reference was tapped and not long
     * tapped.
     */
    private fun richTextReferenceClicked(richTextData: RichTextData): Boolean {
        // Returns true only when a Logos URI can be built and routed through the workspace
        // manager; otherwise the click stays unhandled.
        val logosUri = RichTextDataUtility.tryCreateLogosUri(richTextData)
        if (logosUri != null) {
            CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(logosUri))
        }
        return logosUri != null
    }

    /**
     * Show the long tapped link (a popup).
     *
     * Note: currently only implemented for Bible references and only when the parent is not modal.
     */
    private fun richTextReferenceLongClicked(richTextData: RichTextData): Boolean {
        // Casts the parent directly, so this handler expects an INotesParentFragment.
        val parentFragment = parentFragment as INotesParentFragment
        // Outside a modal, a Bible reference opens the parent's popup. Any other case falls back
        // to the plain click handling.
        if (!parentFragment.isModal() && richTextData is RichTextReference) {
            val dataTypeReference = richTextData.reference
            if (dataTypeReference != null && dataTypeReference is IBibleReference) {
                val resourcePanelNavigationRequest = ResourcePanelNavigationRequest()
                resourcePanelNavigationRequest.reference = richTextData.reference
                parentFragment.createPopupOptions(resourcePanelNavigationRequest)
                return true
            }
        }
        return richTextReferenceClicked(richTextData)
    }

    /**
     * Does nothing when previousScreen is null. NOTES_FOR_NOTEBOOK with a non-blank notebook id
     * returns to that notebook's notes; NOTES_FOR_NOTEBOOK without one goes to the notebooks list;
     * any other screen is opened as it is.
     */
    private fun goToPreviousScreen() {
        if (previousScreen != null) {
            val parentFragment = parentFragment

            if (parentFragment is INotesParentFragment) {
                if (notebookId != null && notebookId!!.isNotBlank() && previousScreen == NotesScreenType.NOTES_FOR_NOTEBOOK) {
                    parentFragment.goToNotesScreen(previousScreen!!, notebookId)
                } else if (previousScreen != NotesScreenType.NOTES_FOR_NOTEBOOK) {
                    parentFragment.goToNotesScreen(previousScreen!!)
                } else {
                    parentFragment.goToNotesScreen(NotesScreenType.NOTEBOOKS)
                }
            }
        }
    }

    /**
     * Close any open modals.
     */
    private fun closeParentModal() {
        // Asks the parent to close its modal.
        if (parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).closeModalFragment()
        }
    }

    /**
     * Set up the toolbar for this screen.
     */
    private fun setUpToolbar() {
        // Cleared first so a parent that is not an INotesParentFragment leaves no toolbar from an
        // earlier setup.
        toolbar = null

        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            toolbar = parentFragment.getToolbar()

            // The home-up arrow is shown outside a modal, or in a modal that has a screen to
            // return to.
            if (!parentFragment.isModal() || previousScreen != null) {
                // Go back to the previous screen using the home button
                parentFragment.showHomeAsUp(true) {
                    goToPreviousScreen()
                }
            }

            toolbar?.let {
                it.title = getString(R.string.notes_individual_note_title)
                val menu = it.menu
                // The menu is cleared before inflating, so a repeated setup does not add duplicate
                // items.
                menu.clear()
                MenuInflater(context).inflate(R.menu.note_toolbar_menu, menu)

                // Tints these five icons with the theme color; the style icons are colored later
                // by setToolbarStyleIcon.
                val menuItemIconTintColor =
                    ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.menuItemIconTintColor)
                val iconList = listOf(
                    R.id.open_in_notes_tool,
                    R.id.add_anchor,
                    R.id.edit_tags,
                    R.id.trash_note,
                    R.id.note_view_settings
                )
                iconList.forEach { menuId ->
                    val icon = menu.findItem(menuId).icon
                    icon.setColorFilter(createBlendModeColorFilterCompat(menuItemIconTintColor, BlendModeCompat.MODULATE))
                }
                // "Open in Notes tool" shows only inside a modal.
                menu.findItem(R.id.open_in_notes_tool).isVisible = parentFragment.isModal()

                // The parent sets its syncing icon after the menu is rebuilt.
                parentFragment.setSyncingIcon()

                // Set up menu click listeners
                it.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.open_in_notes_tool -> {
                            openInNotesTool()
                            true
                        }
                        R.id.note_style -> {
                            openNoteStyle()
                            true
                        }
                        R.id.highlight_style -> {
                            openHighlightStyle()
                            true
                        }
                        R.id.add_anchor -> {
                            addAnchor()
                            true
                        }
                        R.id.edit_tags -> {
                            editTags()
                            true
                        }
                        R.id.trash_note -> {
                            trashNote()
                            true
                        }
                        else -> false
                    }
                }
            }
        }
    }

    /**
     * noteStyle must be set first, because all three icon steps below read it.
     */
    private fun setToolbarStyleIcon(noteIconStyle: NoteIconStyle) {
        noteStyle = noteIconStyle

        setToolbarNoteIcon()
        setToolbarHighlightStyle()
        ensureColorFilterSet()
    }

    /**
     * Rebuilds the note style icon from a background layer and a foreground layer.
     */
    private fun setToolbarNoteIcon() {
        val item = toolbar?.menu?.findItem(R.id.note_style)
        val drawable = item?.icon as LayerDrawable
        drawable.setDrawableByLayerId(R.id.style_background, ContextCompat.getDrawable(requireContext(), noteStyle.indicatorBackground))
        // A foreground resource of 0 means no glyph, so an empty drawable takes the layer.
        if (noteStyle.indicatorForeground != 0) {
            drawable.setDrawableByLayerId(R.id.style_foreground, ContextCompat.getDrawable(requireContext(), noteStyle.indicatorForeground))
        } else {
            drawable.setDrawableByLayerId(R.id.style_foreground, ContextCompat.getDrawable(requireContext(), R.drawable.empty_drawable))
        }
        val backgroundIndicator = drawable.findDrawableByLayerId(R.id.style_background)
        // The background is tinted with the note color only when there is a color resource and the
        // indicator is not HIDDEN; otherwise any old tint is removed.
        if (noteStyle.colorResource != 0) {
            if (noteStyle.indicator != NoteIndicator.HIDDEN) {
                backgroundIndicator.setColorFilter(createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), noteStyle.colorResource), BlendModeCompat.MODULATE))
            } else {
                backgroundIndicator.clearColorFilter()
            }
        } else {
            backgroundIndicator.clearColorFilter()
        }

        // The item is hidden only for an answer note inside a modal, and it stays visible before
        // noteKind is known.
        item?.isVisible = !::noteKind.isInitialized || NoteKind.RESPONSE != noteKind || !isModal()
    }

    /**
     * Rebuilds the highlight style icon: the foreground comes from NoteHighlightIcon, and the
     * background box is used only when the style asks for a background color.
     */
    private fun setToolbarHighlightStyle() {
        val item = toolbar?.menu?.findItem(R.id.highlight_style)
        val drawable = item?.icon as LayerDrawable
        drawable.invalidateSelf()

        val backgroundIndicatorId =
            NoteHighlightIcon.getHighlightResource(noteStyle, false)
        drawable.setDrawableByLayerId(R.id.style_foreground, ContextCompat.getDrawable(requireContext(), backgroundIndicatorId))
        drawable.setDrawableByLayerId(R.id.style_background, ContextCompat.getDrawable(requireContext(), R.drawable.empty_drawable))
        val backgroundBox = drawable.findDrawableByLayerId(R.id.style_background)
        if (NoteHighlightIcon.setBackgroundColor(noteStyle)) {
            // On colors that do not call for a light foreground, the foreground glyph is tinted
            // black.
            if (!NoteIcon.useLightForegroundColor(noteStyle.color)) {
                val foreground = drawable.findDrawableByLayerId(R.id.style_foreground)
                foreground.setColorFilter(createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.MODULATE))
            }
            drawable.setDrawableByLayerId(R.id.style_background, ContextCompat.getDrawable(requireContext(), R.drawable.ic_menu_note_background_box))
            val noteColor = ContextCompat.getColor(requireContext(), noteStyle.colorResource)
            backgroundBox.setColorFilter(createBlendModeColorFilterCompat(noteColor, BlendModeCompat.MODULATE))
        } else {
            backgroundBox.clearColorFilter()
        }

        // Uses the same visibility rule as the note style item.
        item?.isVisible = !::noteKind.isInitialized || NoteKind.RESPONSE != noteKind || !isModal()
    }

    /**
     * Builds the "last edited" label. Every unit except SECONDS uses a plural resource with the
     * value as both quantity and argument, so lastEditValue must parse as an integer there;
     * SECONDS uses a fixed string and ignores the value.
     */
    private fun getLastEditString(lastEditValue: String, lastEditUnit: LastEditUnit): String {
        val lastEditTimeText = when (lastEditUnit) {
            LastEditUnit.YEARS -> lastEditTime.resources.getQuantityString(
                R.plurals.notes_edit_years, lastEditValue.toInt(), lastEditValue.toInt()
            )
            LastEditUnit.MONTHS -> lastEditTime.resources.getQuantityString(
                R.plurals.notes_edit_months, lastEditValue.toInt(), lastEditValue.toInt()
            )
            LastEditUnit.DAYS -> lastEditTime.resources.getQuantityString(
                R.plurals.notes_edit_days, lastEditValue.toInt(), lastEditValue.toInt()
            )
            LastEditUnit.HOURS -> lastEditTime.resources.getQuantityString(
                R.plurals.notes_edit_hours, lastEditValue.toInt(), lastEditValue.toInt()
            )
            LastEditUnit.MINUTES -> lastEditTime.resources.getQuantityString(
                R.plurals.notes_edit_minutes, lastEditValue.toInt(), lastEditValue.toInt()
            )
            LastEditUnit.SECONDS -> lastEditTime.resources.getString(R.string.notes_edit_seconds)
        }
        return lastEditTime.resources.getString(R.string.notes_last_edits, lastEditTimeText)
    }

    /**
     * If the temp file cannot be created, the camera still opens but with no EXTRA_OUTPUT, and
     * cameraImagePath is null, so openCameraImage will only log.
     */
    private fun openCameraForImage() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var photoFile: File? = null
        try {
            photoFile = createImageFile()
        } catch (ex: IOException) {
            ex.printStackTrace()
            cameraImagePath = null
        }

        if (photoFile != null) {
            // The authority is the package name plus ".fileprovider", which lets the camera app
            // write to the file through a content Uri.
            val photoURI = FileProvider.getUriForFile(requireContext(), ApplicationUtility.getPackageName() + ".fileprovider", photoFile)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        }

        startActivityForResult(cameraIntent, OPEN_CAMERA_CODE)
    }

    /**
     * Creates a uniquely named "NoteInsert_…jpg" file in the app's external pictures directory and
     * records its path for openCameraImage.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val storageDir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile("NoteInsert_", ".jpg", storageDir)

        cameraImagePath = image.absolutePath
        return image
    }

    /**
     * Reads back the photo the camera wrote and sends it to the presenter for upload. Without a
     * stored path it only logs an error.
     */
    private fun openCameraImage() {
        if (cameraImagePath != null && cameraImagePath!!.isNotBlank()) {
            // The content type is taken from a file URL connection; a separate FileInputStream is
            // what actually gets uploaded.
            val connection = File(cameraImagePath!!).toURI().toURL().openConnection()
            val contentType = connection.contentType
            connection.getInputStream().close()
            val inputStream = FileInputStream(cameraImagePath)

            // An unknown content type becomes a null media type.
            presenter?.uploadImage(inputStream, contentType.toMediaTypeOrNull())
        } else {
            Log.e(TAG, "Camera Image File path is not set.")
        }
    }

    /**
     * Uploads a picked image. Its stream comes from the fragment's context, and its media type
     * comes from the activity's content resolver, or null when unknown.
     */
    private fun openImage(imageUri: Uri) {
        try {
            val inputStream = context?.contentResolver?.openInputStream(imageUri)
            if (inputStream != null) {
                val contentType = activity?.contentResolver?.getType(imageUri)?.toMediaTypeOrNull()

                presenter?.uploadImage(inputStream, contentType)
            }
        } catch (e: FileNotFoundException) {
            // Only a missing file is caught here, and it is logged.
            Log.e(TAG, "Image file not found: $imageUri")
        }
    }

    /**
     * False when the parent is not an INotesParentFragment.
     */
    private fun isModal(): Boolean {
        return (parentFragment as? INotesParentFragment)?.isModal() ?: false
    }

    companion object {
        private const val TAG = "NotesNoteFragment"
        /**
         * Font size applied in setUpNote before the note text loads.
         */
        private const val NOTES_V1_FONT_SIZE = 11
        private const val ARG_PARAM_NOTE_ID = "NoteId"
        private const val ARG_PARAM_FRAGMENT_TITLE = "FragmentTitle"
        private const val ARG_PARAM_PREVIOUS_SCREEN = "PreviousScreen"
        /**
         * Request codes used to tell the camera, the gallery and the camera permission results
         * apart.
         */
        private const val OPEN_CAMERA_CODE = 1
        private const val OPEN_IMAGE_CODE = 2
        private const val REQUEST_CAMERA_PERMISSION = 3

        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.
         *
         * @param noteId the id of the note.
         * @param fragmentTitle the title to be shown in the tab for this fragment.
         * @param previousScreen the screen to return to, if any.
         */
        @JvmStatic
        fun newInstance(noteId: String?, fragmentTitle: String, previousScreen: NotesScreenType?): NoteFragment {
            val args = Bundle()
            // A null or empty id is left out, which onCreateView reads as a new note.
            if (!noteId.isNullOrEmpty()) {
                args.putString(ARG_PARAM_NOTE_ID, noteId)
            }
            args.putString(ARG_PARAM_FRAGMENT_TITLE, fragmentTitle)
            if (previousScreen != null) {
                // previousScreen is stored as Serializable and read back with getSerializable in
                // onCreateView.
                args.putSerializable(ARG_PARAM_PREVIOUS_SCREEN, previousScreen)
            }
            val fragment = NoteFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
