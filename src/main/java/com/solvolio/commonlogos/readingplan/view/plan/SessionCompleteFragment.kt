/*
 * Shows the screen that follows a finished reading-plan session, and switches it to a
 * plan-complete variant when the reading plan manager's summary reports the whole plan completed.
 * On each view creation it reads the plan id, title and session index from the arguments into
 * fields, then wires the buttons and the list. Those fields must be set before configureViews and
 * any click listener runs. The presenter fills the adapter with media items through load. A share
 * request loads the item's image with Glide and passes the bitmap to the presenter, and
 * onImageReadyToShare sends a file on to the system share chooser.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.commonlogos.readingplan.presenter.SessionCompletePresenter
import com.solvolio.commonlogos.readingplan.view.BaseFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanCreated
import com.solvolio.commonlogos.readingplan.viewinterface.ISessionCompleteView
import com.solvolio.commonlogos.readingplan.viewinterface.IVerseOfTheDayShareClickListener
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ShareUtility
import com.solvolio.workspace.LibraryScreen

import java.io.File

/**
 * Acts as its own presenter view, as the share-click listener for adapter rows, and as the handler
 * for a plan created from the new-plan dialog.
 */
class SessionCompleteFragment : BaseFragment(),
    IReadingPlanCreated,
    ISessionCompleteView,
    IVerseOfTheDayShareClickListener {
    /**
     * Used as the fragment-manager tag when the new-plan dialog is shown.
     */
    private val TAG = "SessionCompleteFragment"
    private lateinit var recycler: RecyclerView
    private lateinit var toolbar: Toolbar
    private lateinit var completionText: TextView
    private lateinit var sessionCompleteImage: ImageView
    private lateinit var planCompleteImage: ImageView
    private lateinit var startNewPlanButton: TextView
    private lateinit var goToPlansButton: TextView
    private lateinit var continueReadingButton: TextView
    private lateinit var goToPlanOverviewButton: TextView
    private lateinit var restartPlanButton: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var sessions: List<SessionInfo>
    private lateinit var sessionInfo: SessionInfo
    /**
     * Index into sessions of the session just finished; it arrives as a string argument and is
     * parsed in initializeSessionInfo.
     */
    private var sessionIndex = 0
    private lateinit var readingPlanId: String
    private lateinit var readingPlanTitle: String
    private lateinit var rpManager: ReadingPlanManager

    /**
     * Lives as long as the fragment instance, not its view, so its jobs are cancelled in onDestroy
     * rather than onDestroyView.
     */
    private val presenter = SessionCompletePresenter(this)

    private lateinit var adapter: SessionCompleteAdapter

    /**
     * The adapter is built here, once per fragment instance, so its items survive view recreation;
     * the cell width is the current screen width in pixels.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = SessionCompleteAdapter(
            this, presenter, calculateCellWidth()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.reading_plan_session_complete, container, false)
        // Must run first: configureViews and every click listener read the fields it sets.
        initializeSessionInfo()
        toolbar = view.findViewById(R.id.toolbar)
        sessionCompleteImage = view.findViewById(R.id.reading_plan_session_completed_session_image)
        planCompleteImage = view.findViewById(R.id.reading_plan_session_completed_plan_image)
        completionText = view.findViewById(R.id.reading_plan_session_complete_text)
        continueReadingButton = view.findViewById(R.id.reading_plan_session_complete_continue_text)
        goToPlanOverviewButton = view.findViewById(R.id.reading_plan_session_complete_plan_overview_text)
        goToPlansButton = view.findViewById(R.id.reading_plan_session_complete_reading_plans_text)
        startNewPlanButton = view.findViewById(R.id.reading_plan_session_complete_start_new_text)
        restartPlanButton = view.findViewById(R.id.reading_plan_session_complete_restart_text)
        recycler = view.findViewById(R.id.recycler)
        progressBar = view.findViewById(R.id.progress_bar)
        continueReadingButton.setOnClickListener(continueReadingOnClickListener)
        goToPlanOverviewButton.setOnClickListener(gotoPlanOverviewClickListener)
        goToPlansButton.setOnClickListener(gotoPlansOnClickListener)
        startNewPlanButton.setOnClickListener(startNewPlanOnClickListener)
        restartPlanButton.setOnClickListener(restartPlanOnClickListener)
        configureViews()

        // The adapter outlives the view, so a recreated view reuses loaded items and only an empty
        // adapter triggers a new load.
        if (adapter.itemCount == 0) {
            presenter.startLoad(sessionInfo)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Up navigation reads the id and title straight from the arguments; a missing argument
        // throws from the !! assertion.
        showHomeAsUp(true) {
            showScreen(
                ReadingPlanScreenType.READING_PLAN_DOCUMENT,
                arguments?.getString("ReadingPlanId")!!,
                arguments?.getString("ReadingPlanTitle")!!,
                0,
                false
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached here so it does not keep the destroyed
        // RecyclerView referenced.
        recycler.adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }

    /**
     * Presenter callback; items are appended to the adapter, not replaced.
     */
    override fun load(mediaItems: List<MediaItemDto>, readingInfo: ReadingInfo) {
        adapter.addItems(mediaItems, readingInfo)
    }

    override fun readingPlanCreated(
        readingPlanId: String,
        readingPlanTitle: String,
        resourceId: String
    ) {
        // Reached through the handler registered when the new-plan dialog opens, and opens the new
        // plan's document screen.
        showScreen(ReadingPlanScreenType.READING_PLAN_DOCUMENT, readingPlanId, readingPlanTitle)
    }

    override fun onImageReadyToShare(url: String?, file: File) {
        // Sends the image file as a JPEG attachment, with the URL as accompanying text; with no
        // context attached, no chooser is shown.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        ShareUtility.shareFileInIntent(shareIntent, file)
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)
        context?.startActivity(
            Intent.createChooser(
                shareIntent,
                getText(R.string.share_menu_title)
            )
        )
    }

    override fun onVerseOfTheDayShareClick(
        mediaItem: MediaItemDto,
        reading: ReadingInfo
    ) {
        // A null original on the media item throws at the !! below before any load starts.
        showProgressBar(true)
        // The bitmap is not held after sharing, so onLoadCleared has nothing to release. The
        // progress bar shown above is hidden once the image arrives or the load fails.
        Glide.with(requireContext())
            .asBitmap()
            .centerInside()
            .load(mediaItem.original!!.uri)
            .into(object: CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}

                // The offline toast appears only when there is no connection; any other failure
                // just hides the progress bar.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    showProgressBar(false)
                    if (!ConnectivityUtility.isConnected()) {
                        Toast.makeText(context, R.string.not_available_offline, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    showProgressBar(false)
                    // Passes the decoded bitmap with the reading's resource id and reference to
                    // the presenter.
                    presenter.shareImage(resource, mediaItem, reading.resourceId, reading.reference)
                }
            })
    }

    override fun showProgressBar(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * If no activity is attached, the metrics are never filled in and their unset width is
     * returned.
     */
    private fun calculateCellWidth(): Int {
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    private fun configureViews() {
        // Only the completed flag is used; when the plan is not completed the views keep their
        // state from the layout.
        val readingPlanSummary = rpManager.getReadingPlanSummary(readingPlanId)
        val isPlanCompleted = readingPlanSummary.isPlanCompleted

        if (isPlanCompleted) {
            sessionCompleteImage.visibility = View.INVISIBLE
            planCompleteImage.visibility = View.VISIBLE
            completionText.text = getString(R.string.reading_plan_plan_complete)
            continueReadingButton.visibility = View.GONE
            goToPlanOverviewButton.visibility = View.GONE
            startNewPlanButton.visibility = View.VISIBLE
            restartPlanButton.visibility = View.VISIBLE
        }

        toolbar.title = getString(R.string.reading_plan)

        val layoutManager = LinearLayoutManager(context)
        recycler.layoutManager = layoutManager
        // A fresh RecyclerView comes with each view, so adding the decoration here does not stack
        // decorations.
        recycler.addItemDecoration(SessionCompleteItemDecoration())
        recycler.adapter = adapter
    }

    private val continueReadingOnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Treated as a collection of session indexes already marked read.
            val sessionsCompleted = rpManager.getReadSessions(readingPlanId)
            // First unread session after the current one; 0 when there is none
            var nextIncompleteSessionIndex = 0

            // Index 0 can never be found by this loop, because it starts at sessionIndex + 1, so 0
            // works as the "not found" marker. Example: 5 sessions, sessionIndex 1, read {0,1,2}
            // gives 3. With read {1,2,3,4}, the earlier-sessions loop finds 0. When every session
            // is read, session 0 is opened.
            for(i in sessionIndex + 1 until sessions.size) {
                if(!sessionsCompleted.contains(i)) {
                    nextIncompleteSessionIndex = i
                    break
                }
            }

            // Nothing unread after the current session, so look at the earlier ones
            if(nextIncompleteSessionIndex == 0) {
                // Scans from the start of the plan up to, but not including, the session just
                // finished.
                for(i in 0 until sessionIndex) {
                    if(!sessionsCompleted.contains(i)) {
                        (parentFragment as IMainControllerFragment?)!!.goToScreen(
                            ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS,
                            readingPlanId,
                            readingPlanTitle,
                            false,
                            true,
                            i
                        )

                        // Returns so the fallback navigation below does not also run.
                        return
                    }
                }
            }

            (parentFragment as IMainControllerFragment?)!!.goToScreen(
                ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS,
                readingPlanId,
                readingPlanTitle,
                false,
                true,
                nextIncompleteSessionIndex
            )
        }
    }

    private val restartPlanOnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Marks every session index unread, one manager call per session, before returning to
            // the plan document screen.
            for(i in sessions.indices) {
                rpManager.markReadingPlan(readingPlanId, i, false)
            }
            showScreen(ReadingPlanScreenType.READING_PLAN_DOCUMENT, readingPlanId, readingPlanTitle, 0, true)
        }
    }

    private val gotoPlanOverviewClickListener: View.OnClickListener =
        object : View.OnClickListener {
            override fun onClick(v: View) {
                // Gives the same destination as the restart button, but without clearing any read
                // state.
                showScreen(ReadingPlanScreenType.READING_PLAN_DOCUMENT, readingPlanId, readingPlanTitle, 0, true)
            }
        }

    private val gotoPlansOnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            (activity as MainActivity).openLibrary(LibraryScreen.Tab.READING)
        }
    }

    private val startNewPlanOnClickListener: View.OnClickListener =
        object : View.OnClickListener {
            override fun onClick(v: View) {
                // Creating a plan is blocked offline, with a toast instead of the dialog.
                if (!ConnectivityUtility.isConnected()) {
                    Toast.makeText(context, R.string.not_available_offline, Toast.LENGTH_SHORT).show()
                    return
                }

                val fragment: NewReadingPlanFragment = NewReadingPlanFragment.newInstance("Session Complete")
                // Registers this fragment so that a plan created in the dialog can come back
                // through readingPlanCreated.
                fragment.setReadingPlanCreationHandler(this@SessionCompleteFragment)
                fragment.show(
                    parentFragmentManager,
                    TAG
                )
            }
        }

    private fun initializeSessionInfo() {
        // Each !! assertion throws if the argument is absent; newInstance always sets all three.
        readingPlanId = arguments?.getString("ReadingPlanId")!!
        readingPlanTitle = arguments?.getString("ReadingPlanTitle")!!
        // Example: "3" parses to 3; a non-numeric value throws NumberFormatException.
        sessionIndex = arguments?.getString("SessionIndex")!!.toInt()
        rpManager = CommonLogosServices.getReadingPlanManager()
        sessions = rpManager.getSessions(readingPlanId)
        // An index outside the plan's session list throws here, during onCreateView.
        sessionInfo = sessions[sessionIndex]
    }

    companion object {
        /**
         * The keys must match those read in initializeSessionInfo and onViewCreated; the index is
         * stored as a string, so 3 is stored as "3".
         */
        fun newInstance(
            readingPlanId: String,
            readingPlanTitle: String,
            sessionIndex: Int
        ): SessionCompleteFragment {
            val fragment = SessionCompleteFragment()
            val bundle = Bundle()
            bundle.putString("ReadingPlanId", readingPlanId)
            bundle.putString("ReadingPlanTitle", readingPlanTitle)
            bundle.putString("SessionIndex", sessionIndex.toString())
            fragment.arguments = bundle
            return fragment
        }
    }
}
