/*
 * Builds the help screen: an account label, links from the product configuration that hide
 * themselves when their URL is empty, support and legal buttons, the version text and a hidden
 * developer-tools toggle. For installs not from the market it also shows an editable update
 * channel and runs CheckForUpdatesTask with the fragment as listener. The listener callbacks set a
 * status icon, keep the loaded manifest and save the channel to the "autoUpdate" preferences,
 * starting UpdateService when the channel changes. updateStatus, updateChannel and preferences are
 * assigned only in that branch, and the callbacks and the text watcher dereference them with !!,
 * so they depend on that branch having run.
 */
package com.solvolio.commonlogos

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.lansavio.account.OurAccountManager
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.update.CheckForUpdatesTask
import com.solvolio.commonlogos.update.UpdateManager
import com.solvolio.commonlogos.update.UpdateManifest
import com.solvolio.commonlogos.update.UpdateService
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.StringUtility
import com.solvolio.utility.UrlEncoding
import com.solvolio.utility.android.IntentUtility
import com.solvolio.utility.android.PackageManifest
import com.solvolio.workspace.WorkspaceAnimationFragment

import java.util.Locale

class HelpFragment : WorkspaceAnimationFragment(), CheckForUpdatesTask.CheckForUpdatesListener {

    /**
     * Icon showing the result of the latest update check; it is hidden while the channel text is
     * being edited.
     */
    private var updateStatus: ImageView? = null
    private var updateChannel: EditText? = null
    /**
     * Set by onUpdateManifestLoaded; OnUpdateClicked does nothing until this is non-null.
     */
    private var updateManifest: UpdateManifest? = null
    /**
     * The "autoUpdate" preferences, which hold "updateChannel" and "lastRun".
     */
    private var preferences: SharedPreferences? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast gives null if there is no activity, but throws if the activity is of another
        // type; this value is captured by the terms click handler, the update task and the
        // back-button observer.
        val activity = getActivity() as ApplicationActivity?
        val view = inflater.inflate(R.layout.fragment_help, container, false)
        val productConfig = CommonLogosServices.getProductConfiguration()
        val accountSettings = CommonLogosServices.getAccountManagerSettings()

        // Show the email address, or the user id when no email is known
        var email = OurUserManager.getInstance().getUserEmail()
        // Falls back to the user id only for an authenticated account, so a signed-out user with
        // no email gets the hidden branch below.
        if (StringUtility.isNullOrEmpty(email) && OurAccountManager.getInstance().isAuthenticated) {
            email = OurAccountManager.getInstance().userId.toString()
        }
        if (StringUtility.isNullOrEmpty(email)) {
            // No account to show: hide account info.
            view.findViewById<View>(R.id.account_group).setVisibility(View.GONE)
            view.findViewById<View>(R.id.account_label_separator).setVisibility(View.GONE)
        } else {
            val accountEmailLabel = view.findViewById<View>(R.id.account_email_label) as TextView
            accountEmailLabel.setText(email)
        }

        // product logo
        val productLogoView = view.findViewById<View>(R.id.product_logo)
        // setupClickableView hides the view instead of wiring it when the URL is null or empty.
        setupClickableView(productLogoView, productConfig.logosWebsiteAppUrl)

        // support videos
        val supportVideosButton = view.findViewById<View>(R.id.support_videos_button)
        setupClickableView(supportVideosButton, productConfig.supportVideosUrl)

        // knowledgebase
        val knowledgebaseButton = view.findViewById<View>(R.id.knowledgebase_button)
        setupClickableView(knowledgebaseButton, productConfig.knowledgebaseUrl, view.findViewById(R.id.knowledgebase_button_separator))

        // review in store
        val reviewButton = view.findViewById<View>(R.id.review_button)
        val storeUri = productConfig.marketAppInstallUrl
        // A missing market URI becomes an empty string, so the review button is hidden; no
        // separator is passed, so only the button itself is hidden.
        val storeUrl = storeUri?.toString() ?: ""
        setupClickableView(reviewButton, storeUrl)

        // forums
        val forumsButton = view.findViewById<View>(R.id.forums_button)
        setupClickableView(forumsButton, productConfig.forumUrl, view.findViewById(R.id.forums_button_separator))

        // Contact support
        view.findViewById<View>(R.id.report_problem_button)
            .setOnClickListener {
                // The dialog gets a one-entry list naming readingplan.db, together with the null
                // second argument.
                val contrib = arrayListOf("readingplan.db")
                SupportEmailFragment.showSupportEmailDialog(
                    parentFragmentManager,
                    null,
                    contrib
                )
            }

        // Share feedback
        val shareFeedbackButton = view.findViewById<View>(R.id.share_feedback_button)
        setupClickableView(shareFeedbackButton, productConfig.feedbackUrl, view.findViewById(R.id.share_feedback_separator))

        // dev tools
        view.findViewById<View>(R.id.version_group)
            .setOnClickListener(toggleDevToolsAvailabilityClickListener())

        // version is shown once the package manifest is read; licenses stay hidden
        val versionTextView = view.findViewById<TextView>(R.id.version)
        // Hidden until PackageManifest is read; it stays hidden if tryCreate returns null.
        versionTextView.setVisibility(View.GONE)

        val licensesButton = view.findViewById<View>(R.id.licenses_button)
        // The licenses button and its separator are hidden here, and nothing later in this method
        // shows them again.
        licensesButton.setVisibility(View.GONE)

        val licensesButtonSeparator = view.findViewById<View>(R.id.licenses_button_separator)
        licensesButtonSeparator.setVisibility(View.GONE)

        // Terms open inside the app in FullscreenWebActivity with externalBrowser set to false;
        // accountSettings is dereferenced only when the button is clicked.
        view.findViewById<View>(R.id.terms_and_conditions_button)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val intent = Intent(activity, FullscreenWebActivity::class.java)
                                intent.putExtra("url", accountSettings!!.termsAndConditionsUrl)
                                intent.putExtra("externalBrowser", false)
                                intent.putExtra("title", requireActivity().getString(R.string.terms_and_conditions))
                                requireActivity().startActivity(intent)
                            }
                        })

        // Unlike the terms, the privacy policy opens in an external browser.
        view.findViewById<View>(R.id.privacy_policy_button)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                IntentUtility.openUrlInBrowser(
                                        getActivity(),
                                        accountSettings!!.privacyPolicyUrl
                                )
                            }
                        })

        // The channel group and the privacy separator start hidden and are shown only in the
        // non-market branch below.
        val updateChannelLayout = view.findViewById<View>(R.id.update_channel_group)
        updateChannelLayout.visibility = View.GONE
        view.findViewById<View>(R.id.privacy_policy_button_separator).visibility = View.GONE

        // show the version and, for installs not from the market, the update channel
        val manifest = PackageManifest.tryCreate(getActivity())
        // Without a manifest the error is logged and both the version text and the update UI stay
        // hidden.
        if (manifest == null) {
            Log.e("HelpFragment", "Couldn't create PackageManifest")
        } else {
            // For example, version name 9.1 with code 123 shows as "9.1 (<build caption> 123)".
            versionTextView.text =
                manifest.getVersionName() +
                " (" +
                requireActivity().getString(R.string.about_app_build_number_caption) +
                " " +
                manifest.getVersionCode() +
                ")"
            versionTextView.visibility = View.VISIBLE

            if (!manifest.isInstalledFromMarket) {
                val app = requireActivity().application
                preferences = app.getSharedPreferences("autoUpdate", Context.MODE_PRIVATE)
                // Used when no channel has been saved yet; the result becomes the initial text of
                // the channel field.
                val defaultChannel = "stable"
                val channel = preferences!!.getString(
                        "updateChannel",
                        defaultChannel
                )

                updateChannelLayout.visibility = View.VISIBLE
                view.findViewById<View>(R.id.privacy_policy_button_separator).visibility =
                    View.VISIBLE

                updateChannel = view.findViewById<EditText>(R.id.update_channel)
                updateStatus = view.findViewById<ImageView>(R.id.update_status)
                updateStatus!!.isClickable = true
                updateStatus!!.setOnClickListener(OnUpdateClicked())
                // The text is set before the watcher is added, so this assignment does not start a
                // check through the watcher; the first check is started explicitly below.
                updateChannel!!.setText(channel)
                updateChannel!!.addTextChangedListener(OnUpdateChannelTextChangedListener())

                // Unlike the watcher, this passes the field text without lowercasing, trimming or
                // URL-encoding it; a null task means no check is run.
                val task = CheckForUpdatesTask.create(activity, updateChannel!!.text.toString())
                if (task != null) {
                    task.setUpdatesListener(this)
                    task.execute()
                }
            }
        }

        val helpToolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // The !! requires the product configuration to have an entry for AppFeature.HELP.
        helpToolbar.title = CommonLogosServices.getProductConfiguration().appFeatureInfoMap.get(AppFeature.HELP)!!.title
        helpToolbar.setNavigationOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val navigator = ScreenNavigator.get(getContext())
                        navigator!!.goBack()
                    }
                })

        // The hardware back button goes back through ScreenNavigator, as the toolbar navigation
        // does.
        lifecycle.addObserver(BackButtonLifecycleObserver(activity) {
            val navigator = ScreenNavigator.get(context)
            navigator!!.goBack()
        })

        return view
    }

    override fun onStart() {
        super.onStart()
        // Reports a "/help" view on every start, not only on first creation.
        TrackerUtility.sendView("/help")
    }

    /**
     * Picks the downloaded badge when updates exist and a checkmark otherwise, keeps the manifest
     * so the icon click can open the download, then shows the icon.
     */
    override fun onUpdateManifestLoaded(
            manifest: UpdateManifest,
            channel: String,
            updatesAvailable: Boolean
    ) {
        if (updatesAvailable) {
            updateStatus!!.setImageResource(R.drawable.ic_badge_downloaded)
        } else {
            updateStatus!!.setImageResource(R.drawable.checkmark)
        }
        updateManifest = manifest
        updateStatus!!.visibility = View.VISIBLE

        // read channel and supply to updater; force an update if it changed
        val oldChannel = preferences!!.getString("updateChannel", null)
        // For example, saved "stable" and callback channel "beta" write "beta", remove "lastRun"
        // and start UpdateService with true; a matching channel changes nothing.
        if (oldChannel == null || channel != oldChannel) {
            val editor = preferences!!.edit()
            editor.putString("updateChannel", channel)
            editor.remove("lastRun")
            // commit writes synchronously, so the new values are stored before the service is
            // started.
            editor.commit()

            val appContext = getActivity()
            // If the fragment has no activity, the preferences are still updated but the service
            // is not started.
            if (appContext != null) {
                appContext.startService(
                    UpdateService.createServiceIntent(
                        appContext,
                        true
                    )
                )
            }
        }
    }

    override fun onUpdateCheckFailed() {
        // INVISIBLE keeps the icon's layout space, unlike GONE.
        updateStatus!!.visibility = View.INVISIBLE
    }

    /**
     * An empty or null URL hides the view and its optional separator; otherwise a click opens the
     * URL in a browser.
     */
    private fun setupClickableView(view: View, url: String, separator: View? = null) {
        if (!StringUtility.isNullOrEmpty(url)) {
            view.setOnClickListener {
                IntentUtility.openUrlInBrowser(activity, url)
            }
        } else {
            view.visibility = View.GONE
            separator?.visibility = View.GONE
        }
    }

    /**
     * Each call creates a listener with its own counter, starting at zero.
     */
    private fun toggleDevToolsAvailabilityClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            private var clickCount = 0

            override fun onClick(v: View) {
                ++clickCount
                // The counter never resets, so clicks 10, 20, 30 and so on each flip the current
                // state, alternating enable and disable.
                if (clickCount % 10 == 0) {
                    val enable = !DevelopmentToolsUtility.isEnabled(requireActivity())
                    DevelopmentToolsUtility.setEnabled(requireActivity(), enable)

                    val notificationManager = AppNotificationManager.getInstance()
                    notificationManager.addNotifications(
                        listOf(AppNotification(AppNotificationKind.DevelopmentToolsActivationChanged))
                    )

                    val toastMessage = if (enable) R.string.dev_tools_enabled else R.string.dev_tools_disabled
                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Opens the download URI for the channel currently in the field, after fixChannelName.
     */
    private inner class OnUpdateClicked : View.OnClickListener {
        override fun onClick(v: View) {
            val mgr = UpdateManager.create(activity)
            val channel =
                UpdateManager.fixChannelName(updateChannel!!.text.toString())
            val url = mgr!!.getDownloadURI(channel)
            // The URI is computed first, but nothing opens until a manifest has loaded.
            if (updateManifest == null)
                return
            IntentUtility.openUrlInBrowser(activity, url.toString())
        }
    }

    /**
     * Hides the status icon before each edit and, after the edit, starts a new update check for
     * the normalized channel text.
     */
    private inner class OnUpdateChannelTextChangedListener : TextWatcher {

        override fun afterTextChanged(sEditable: Editable) {
            val s = sEditable.toString()
            // Emptying the field starts no check, so the icon stays hidden.
            if (s.length > 0) {
                val sLower = s.lowercase(Locale.US)
                // The predicate trims spaces and every control character, so "  Beta\n" becomes
                // "beta" before encoding.
                val justBody = sLower.trim { it <= ' ' }
                val encoded = UrlEncoding.encode(justBody)

                // Each non-empty edit starts its own task, and all of them report to the same
                // fragment callbacks.
                val task = CheckForUpdatesTask.create(activity, encoded)
                if (task != null) {
                    task.setUpdatesListener(this@HelpFragment)
                    task.execute()
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            updateStatus!!.visibility = View.INVISIBLE
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    companion object {
        /**
         * Takes no arguments; the fragment reads everything it needs in onCreateView.
         */
        fun newInstance(): HelpFragment {
            val fragment = HelpFragment()
            return fragment
        }
    }
}
