/*
 * Shows one sermon in a reading panel. The fragment inflates its own toolbar and hides the
 * parent's reading action bar. When the document info or the document changes, it fetches the
 * sermon's rich text on an IO coroutine, then sets the content and title on the main thread. Link
 * taps become pending reading requests on the parent, and scrolls and single taps go to the
 * workspace control service. The view fields are set in onCreateView and onViewCreated, so
 * callbacks that touch them need the view to exist, and every coroutine shares one job that
 * onDestroy cancels.
 */
package com.solvolio.commonlogos.sermons.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.lansavio.sermonsapi.client.SermonsApiClient
import com.lansavio.sermonsapi.models.GetSermonRichTextContentRequestDto
import com.solvolio.commonlogos.DocumentPanelFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.richtext.OnRichTextLinkClickedListener
import com.solvolio.richtext.RichTextData
import com.solvolio.richtext.RichTextDataUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlServiceBase

import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val TAG = "SermonDocumentPanelFrag"

/**
 * The fragment is its own CoroutineScope, so a bare launch runs on Dispatchers.IO under the
 * fragment's job.
 */
class SermonDocumentPanelFragment : DocumentPanelFragment(), CoroutineScope {
    private lateinit var toolbar: Toolbar
    private lateinit var sermonContentView: LogosRichTextView
    private lateinit var scrollView: ScrollView
    private lateinit var invalidTextView: TextView
    /**
     * Set to true by richTextLinkClicked for both taps and long presses.
     */
    private var lastTouchWasLinkClick = false
    /**
     * Holds the last fetched content; a null response content is stored as an empty string.
     */
    private lateinit var sermonContentRichText: String

    companion object {
        @JvmStatic
        fun newInstance(): SermonDocumentPanelFragment {
            return SermonDocumentPanelFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.sermon_document, container, false)
        // The panel uses its own toolbar, so the parent's shared reading action bar is hidden
        // while this fragment's view exists.
        parent.readingActionBar.visibility = View.GONE

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.navigationIcon = null

        return view
    }

    override fun getLocalizedDocumentKind(): String {
        return getString(R.string.sermon)
    }

    protected override fun isDocumentTitleEditable(): Boolean {
        return false
    }

    public override fun getReadingPanelKind(): ReadingPanelKind? {
        return ReadingPanelKind.SERMON_DOCUMENT
    }

    /**
     * A null documentInfo does nothing, a kind named "Sermon" starts a fetch, and any other kind
     * throws.
     */
    override fun onDocumentInfoChanged() {
        if (documentInfo != null) {
            if (documentInfo.documentKind.name == "Sermon") {
                updateRichText();
            } else {
                throw IllegalStateException("SermonDocumentPanelFrag: documentInfo should not be null");
            }
        }
    }

    override fun onDocumentChanged() {
        if (documentInfo != null) {
            if (documentInfo.documentKind.name == "Sermon") {
                updateRichText();
            } else {
                throw IllegalStateException("SermonDocumentPanelFrag: documentInfo should not be null");
            }
        }
    }

    /**
     * scrollView is lateinit, so this needs onViewCreated to have run; the menu is rebuilt so that
     * the rename and favorites items follow m_documentValid.
     */
    override fun onDocumentInvalidated() {
        scrollView.visibility = View.GONE
        invalidTextView.visibility = View.VISIBLE

        onCreatePaneOptionsMenu()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reports a screen view for this document's id each time the view is created.
        TrackerUtility.sendView("/documents/sermon", documentId)

        scrollView = view.findViewById(R.id.scroll_view)
        invalidTextView = view.findViewById(R.id.invalid_text)
        // Runs after the toolbar exists, because the gesture and link listeners go on the content
        // view found here.
        setUpSermonView(view)
    }

    override fun onResume() {
        super.onResume()
        // Sets the title from the current info on every resume; updateRichText sets it again after
        // a fetch.
        if (documentInfo != null) {
            toolbar.setTitle(documentInfo.title);
        } else {
            Log.e(TAG, "documentInfo is null, cannot start Fragment")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the content when the view is destroyed, because the fragment and its fields can
        // outlive the view.
        sermonContentView.setRichText(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the parent job also cancels any fetch still running and its main-thread
        // child.
        job.cancel()
    }

    private fun setUpSermonView(container: View) {
        m_viewsInteractive = true
        sermonContentView = container.findViewById(R.id.sermon_content);

        // Forward gestures to the workspace control service
        sermonContentView.setOptionalControlServiceGestureListener(object :
            LogosRichTextView.OptionalControlServiceGestureListener {
            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {

                // The float distance is rounded, so 2.6 becomes 3 and -2.5 becomes -2; the !!
                // throws if no control service is returned for the context.
                WorkspaceControlServiceBase.get(requireContext())!!.sendVerticalScrollEvent(distanceY.roundToInt());
                // Returning true marks the gesture as handled.
                return true;
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                WorkspaceControlServiceBase.get(requireContext())!!.sendSingleTap();
                return true;
            }

        });

        // A click and a long click take the same path, so both open the link.
        sermonContentView.setOnRichTextLinkClickedListener(object : OnRichTextLinkClickedListener {
            override fun onLinkClicked(link: RichTextData): Boolean {
                richTextLinkClicked(link);
                return true;
            }

            override fun onLinkLongClicked(link: RichTextData): Boolean {
                richTextLinkClicked(link);
                return true;
            }
        });
    }

    private fun richTextLinkClicked(link: RichTextData){
        lastTouchWasLinkClick = true;
        val uri = RichTextDataUtility.tryCreateLogosUri(link);
        // The parent receives the link as a pending request instead of this fragment navigating
        // itself.
        parent.makePendingRequest(ReadingFeatureArguments(uri));
    }

    override fun onCreatePaneOptionsMenu() {
        // The toolbar only exists once a view has been created, so calls made before that return
        // early.
        if (view == null) {
            return
        }
        val menu = toolbar.menu
        // The menu is cleared before inflating, so repeated calls do not add duplicate items.
        menu.clear()

        MenuInflater(context).inflate(R.menu.documents_toolbar_menu, menu)

        val toolbarIconTint = ContextUtility.obtainStyledColorAttribute(
            requireContext(), R.attr.menuItemIconTintColor
        )
        val toolbarColorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                toolbarIconTint, BlendModeCompat.SRC_ATOP
            )

        val renameMenuItem = toolbar.menu.findItem(R.id.rename_document_title)
        // isDocumentTitleEditable returns false here, so the rename item is always hidden in this
        // panel.
        renameMenuItem.isVisible = (m_documentValid && isDocumentTitleEditable())
        renameMenuItem.icon.colorFilter = toolbarColorFilter

        val addToFavoritesMenuItem = toolbar.menu.findItem(R.id.add_to_favorites)
        // Favorites is disabled for an invalid document rather than hidden.
        addToFavoritesMenuItem.isEnabled = m_documentValid
        addToFavoritesMenuItem.icon.colorFilter = toolbarColorFilter

        val viewSettingsMenuItem = toolbar.menu.findItem(R.id.documents_view_settings)
        viewSettingsMenuItem.icon.colorFilter = toolbarColorFilter

        // The sermon presenter icon uses the toolbar icon color instead of the menu item tint
        val sermonPresenterIconTint = ContextUtility.obtainStyledColorAttribute(
            requireContext(), R.attr.toolbarIconColor)
        val sermonPresenterColorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                sermonPresenterIconTint, BlendModeCompat.SRC_ATOP
            )
        val sermonPresenter = toolbar.menu.findItem(R.id.sermon_presenter)
        // The presenter item is visible only when the license manager reports the sermon speaking
        // mode feature as unlocked.
        sermonPresenter.setVisible(LicenseManager.getInstance().isSermonSpeakingModeFeatureUnlocked());
        sermonPresenter.icon.colorFilter = sermonPresenterColorFilter

        toolbar.setOnMenuItemClickListener (menuItemListener)
    }

    /**
     * The listener returns true for every item, including ids it does not handle.
     */
    private val menuItemListener = object: Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.sermon_presenter -> {
                    TrackerUtility.sendEvent("Preaching Mode", "Launch")
                    // If ScreenNavigator.get returns null, the safe calls skip navigation;
                    // excludeFromHistory leaves the presenter screen out of history.
                    ScreenNavigator.get(context)
                        ?.buildNavigation(SermonPresenterScreen(documentId))
                        ?.excludeFromHistory()?.go()
                }
                R.id.add_to_favorites -> {
                    addToFavorites()
                }
                R.id.documents_view_settings -> {
                    TrackerUtility.sendEvent("Reading Action", "Display Settings")

                    // The settings activity receives a SettingsToDisplay with theme = true under
                    // the "SettingsToDisplay" extra.
                    val intent = Intent(activity, SettingsActivity::class.java)
                        .putExtra("SettingsToDisplay", SettingsToDisplay(theme = true))
                    startActivity(intent)
                }
            }
            return true
        }
    }

    /**
     * The network call runs on the IO dispatcher from coroutineContext; the view updates are a
     * child launch on Main under the same job.
     */
    private fun updateRichText() = launch {
        try {
        val client = SermonsApiClient()
        val requestDto = GetSermonRichTextContentRequestDto(documentInfo.documentId)
        val responseDto = client.getSermonRichTextContent(requestDto)
        // A null content becomes an empty string, which is then set as the rich text.
        sermonContentRichText = responseDto.content ?: ""
        launch(Dispatchers.Main) {
            sermonContentView.setRichText(sermonContentRichText)
            toolbar.setTitle(documentInfo.title)
        }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load sermon content", e)
        }
    }

    override fun setDocumentTitleCore(newTitle: String) {
        // The new title is written to the document and the toolbar before the document info is
        // reloaded.
        val document = documentInfo.document
        document.setTitle(newTitle)
        toolbar.title = newTitle
        reloadDocumentInfo()
    }

    /**
     * Combines the IO dispatcher with the fragment's job, so cancelling the job stops everything
     * launched from this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * The getter above reads this job only when it is called, so declaring it after the getter
     * still works.
     */
    private val job = Job()
}
