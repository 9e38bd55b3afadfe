package com.solvolio.commonlogos.resourcedisplay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.ArticleResourceLocation;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.HeadwordResourceLocation;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.ISharedProductConfiguration;
import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.IViewMediaManager;
import com.solvolio.commonlogos.IndexedOffsetResourceLocation;
import com.solvolio.commonlogos.LoadedPositionResourceLocation;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.OpenLocation;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.ReadingPaneLocation;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.RelativePositionResourceLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.ResourcePopup;
import com.solvolio.commonlogos.ResourcePositionResourceLocation;
import com.solvolio.commonlogos.ResourceRichTextUtility;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SavedPositionsManager;
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SelectionDrawingInfo;
import com.solvolio.commonlogos.SelectionKind;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.TextSelectionActionItem;
import com.solvolio.commonlogos.VisualCuePopup;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.audio.AudioMark;
import com.solvolio.commonlogos.audio.AudioMarkListener;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.audio.MediaResourceAudioDataSource;
import com.solvolio.commonlogos.audio.MediaResourceAudioRequest;
import com.solvolio.commonlogos.audio.SingleTrackAudioDataSource;
import com.solvolio.commonlogos.audio.SingleTrackAudioRequest;
import com.solvolio.commonlogos.communitynotes.CommunityNoteEmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.communitynotes.CommunityNotesVisualFilter;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.commonlogos.guides.TopicGuideKey;
import com.solvolio.commonlogos.notes.NoteEmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.reading.GuidePanelArguments;
import com.solvolio.commonlogos.reading.ReadingFragmentInterface;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.commonlogos.search.SearchFeatureArguments;
import com.solvolio.commonlogos.view.Flinger;
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.IPageReference;
import com.solvolio.digitallibrary.CommonResourceType;
import com.solvolio.digitallibrary.ContextualizedRange;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.KeyLinkError;
import com.solvolio.digitallibrary.KeyLinkManager;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.KeyLinkResult;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.LogosResourcePosition;
import com.solvolio.digitallibrary.LogosResourceTextRange;
import com.solvolio.digitallibrary.MacroListener;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.PaddingVisualFilter;
import com.solvolio.digitallibrary.ReadingPlanEmbeddedResourceDisplayUri;
import com.solvolio.digitallibrary.ReadingPlanVisualFilter;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayAction;
import com.solvolio.digitallibrary.ResourceDisplayLinkType;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceManager;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourcePreferences;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.digitallibrary.ResourceUtility;
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.digitallibrary.resourceviewtracking.ITrackedSegmentFilter;
import com.solvolio.digitallibrary.resourceviewtracking.TrackedSegmentInfo;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.notes.INotesVisualFilter;
import com.solvolio.documents.contracts.notes.NoteInfo;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextInterlinearRun;
import com.solvolio.richtext.filters.RichTextInterlinearTopLineFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.FontUtility;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.ClipboardUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.IntentUtility;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.RichTextToPlainTextSettings;
import com.solvolio.utility.android.StandardWorkState;
import com.solvolio.utility.android.WindowUtility;
import com.solvolio.workspace.WorkspaceControlServiceBase;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResourcePanelDisplay implements Closeable
{
    /**
     * Each find() on a command string yields one bracketed token through group 1, and the lazy
     * quantifiers keep adjacent tokens separate. For "MCIWindow [autostart][caption
     * Intro][%clip.wav]" the loop in onCommandLinkClicked collects "[autostart]", "[caption
     * Intro]" and "[%clip.wav]" in that order. DOTALL lets the lazy prefix before a token cross
     * line breaks.
     */
    private static final Pattern MCIWINDOW_PATTERN = Pattern.compile(".*?(\\[.*?\\])",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Matches only a whole command of the form GoToURL("...") and captures everything between the
     * opening quote and the closing quote-parenthesis, so the quoted text comes back as group 1.
     * Any other command string is left for the MCIWindow and GoToToday checks in
     * onCommandLinkClicked.
     */
    private static final Pattern GO_TO_URL_PATTERN = Pattern.compile("^(?:GoToURL\\(\\\")(.*)(?:\\\"\\))$");

    /** specifies the type of async work being done */
    enum ReadAsyncWorkKind {
        /**
         * A unit's kind decides which queued units run() cancels when it is submitted.
         * hasPendingDisplayModifyingWork treats Initialize, Draw, Navigate, Update, Reload and
         * UpdateMargins as work that changes display geometry. Draw repaints the current position
         * through ResourceDisplay.draw and rebuilds m_positionData; a new Draw cancels older Draw
         * and UpdatePosition units.
         */
        Draw,

        /**
         * Initialize creates the ResourceDisplay model; submitting it cancels nothing, and
         * redrawAfterScreenTurnedOn skips drawing while one is pending.
         */
        Initialize,
        /**
         * Navigate moves the display to a location, a page or a scroll offset. A new one cancels
         * earlier navigation, hit, selection and position units, so only the latest request runs.
         */
        Navigate,

        /**
         * Hit maps a tap, double tap, long press or popup text selection to a display region. A
         * new one cancels navigation, hit and selection units, so the latest touch wins.
         */
        Hit,
        /**
         * Update covers setting changes, dynamic translation, filter reloads, content refresh and
         * scroll completion. Submitting one cancels hit and selection work and the popup's own
         * work.
         */
        Update,
        UpdatePosition,
        Reload,
        /**
         * UpdateMargins recomputes margins in the model. Submitting it cancels queued margin and
         * draw units, and startUpdatingMargins queues a fresh Draw right after it.
         */
        UpdateMargins,
        /**
         * UpdateSelection computes the region for a moved selection or a given text range. It
         * cancels Hit outright but cancels only queued selection units, so a selection unit that
         * is already running still finishes.
         */
        UpdateSelection,
        /**
         * UpdateSelectionActionMenu computes selection data for the action menu; a new one cancels
         * only earlier units of the same kind.
         */
        UpdateSelectionActionMenu,

        /**
         * ObtainContent reads selection text for copy, lookup, search, share, typo reports and
         * visual copy. run() cancels nothing for it and it does not count as display-modifying, so
         * it simply queues behind other work.
         */
        ObtainContent,
    }

    /**
     * Loads the verse map and the relative position index in the background and writes both
     * straight into the fields from the worker thread; the getters read them later. The verse map
     * is loaded only when getHasBibleMilestones is already true. That flag is set when the
     * constructor's milestone task posts its result, so if this task runs earlier only the index
     * is loaded. startVerseMapRelativePositionLoadData starts at most one instance per panel.
     */
    private final class VerseMapDataLoadTask extends OurAsyncTask<Void, Void, Void> {
        public VerseMapDataLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (getHasBibleMilestones()) {
                m_verseMapData = m_resource.loadVerseMap(WorkState.NONE);
            }
            m_relativePositionIndex = m_resource.loadRelativePositionIndex(WorkState.NONE);

            return null;
        }
    }

    /**
     * Refreshes license data and then restarts initialization; retryResourceDisplay uses it for an
     * ACCESS_DENIED failure. Both the background step and the restart are skipped when the panel
     * has closed or the task was cancelled.
     */
    private class UpdateLicensesTask extends OurAsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (!m_closed && !isCancelled()) {
                LicenseManager.getInstance().updateLicensesData(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!m_closed && !isCancelled()) {
                startInitializingResourceDisplay();
            }
            // Cleared in every case, because retryResourceDisplay starts a new task only while
            // this field is null.
            m_updateLicensesTask = null;
        }
    }
    
    /**
     * For the settings listed here, startChangingSetting redraws when
     * ResourceDisplay.refreshSetting reports a change. Any other setting refreshes the model
     * without a redraw. SCROLLING_READ_VIEW always counts as changed, because startChangingSetting
     * forces the result to true for it.
     */
    private static final EnumSet<ResourceDisplaySettings.DigitalLibrarySettings> SETTING_REQUIRES_REFRESH =
            EnumSet.of(ResourceDisplaySettings.DigitalLibrarySettings.READING_COLUMNS,
                    ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2,
                    ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW,
                    ResourceDisplaySettings.DigitalLibrarySettings.WORDS_OF_CHRIST_RED,
                    ResourceDisplaySettings.DigitalLibrarySettings.INLINE_FOOTNOTES,
                    ResourceDisplaySettings.DigitalLibrarySettings.LINE_SPACING_2);

    /** model for getting settings */
    private final SettingsModel m_settingsModel;

    // content settings

    private final Resource m_resource;

    /** manager of back/forward history */
    private final ReadingPanelBackHistoryManager m_panelHistoryManager;

    /**
     * Width in pixels of each side strip where a tap turns the page in paginated view; isLeftEdge
     * and isRightEdge use it. It is 60 dp converted once when the object is created, so where one
     * dp is two pixels the strip is 120 pixels wide.
     */
    private final double m_edgeDelta = LengthUtility.scaleDipToPx(60);
    /** audio controller which we may have connected to */
    private @Nullable IAudioController m_audioController;

    /**
     * Set by startNavigating when this panel is connected to audio, so that onAudioMarkReached
     * stops driving navigation while a user-started navigation runs. completeNavigation clears it
     * once it has repositioned the audio. Audio-driven navigation calls doStartNavigating directly
     * and therefore never sets it.
     */
    private boolean m_ignoreAudioMarks;

    /** inline search display data */
    private InlineSearchDisplayData m_inlineSearchDisplayData;

    // This controls if the ACTIVE renderer has been initialized.
    private boolean m_initializedRenderer;

    /**
     * Set as the last step of close(). Nearly every callback and onPostExecute returns early when
     * it is true, because by then the views and the model have been released.
     */
    private boolean m_closed;

    private boolean m_closing;

    /**
     * Holds a completeNavigation call that was held back for a scroll navigation whose source
     * still expects more steps. completeScroll runs it from an Update unit. Each navigation's
     * onPostExecute replaces or clears it, and switching to paginated view drops it.
     */
    private @Nullable Runnable m_completeLastNavigationCallback;

    /**
     * True between a unit's onPreExecute and onPostExecute, as tracked by setWorking. Most callers
     * only log when it is set; long presses and reentrant scrolling in paginated view refuse to
     * start.
     */
    private boolean m_contentWorking;
    /**
     * Whether the working indicator was last requested as shown; isContentWorkingIndicatorNeeded
     * reports this value.
     */
    private boolean m_contentShowWorkingIndicator;

  /**
   * Indicates that the fragment lifecycle state changed while content work was in progress.
   * Reset whenever the working state changes.
   */
  private boolean m_activityChangedWhileContentWorking;

    /** task that updates licenses before the display is initialized again */
    private UpdateLicensesTask m_updateLicensesTask;

    /**
     * Both flags are filled on the UI thread when the constructor's milestone task finishes and
     * stay false until then. The Bible flag routes relative-position titles through the verse map
     * and enables the verse map load.
     */
    private boolean m_hasBibleMilestones;
    private boolean m_hasVersifiedMilestones;

    /** amount that we have scrolled awaiting processing */
    private float m_accumulatedScrollAmount;
    /** the resource start position */
    private @Nullable ResourcePosition m_resourceStartPosition;

    private String m_abbreviatedTitle;
    /**
     * Makes ensureUserVisualFiltersLoaded run its reload only once, after the first successful
     * initial navigation. Later reloads come from filter and inline search events.
     */
    private boolean m_didLoadVisualFilters;
    /**
     * Set during initialization only when the resource is a LogosResource and stays null
     * otherwise. Each UserVisualFilterModel receives it.
     */
    private EnumSet<ResourceDisplaySettings.DisplayFeature> m_displayFeatures;
    /**
     * Holds a translation id that was requested before initialization finished. The initialization
     * onPostExecute applies it and clears it, and setDynamicTranslationResource compares new
     * requests against it.
     */
    private String m_dynamicTranslationResourceId;
    /**
     * Text view of the error layout; setFailedResourceDisplay fills it from getErrorString.
     */
    private TextView m_errorMessage;

    /**
     * Error layout shown in place of the flipper by setFailedResourceDisplay and hidden again by
     * resetFailedResourceDisplay.
     */
    private View m_errorView;

    /** true when displaying the resource failed */
    private boolean m_failedDisplay;

    /** true after the resource display has finished initializing */
    private boolean m_finishedInitializingResourceDisplay;
  
  /**
   * Holds one page view in scrolling view and two in paginated view. The displayed child is the
   * active renderer that drawing, hit testing and touch coordinates use. releaseActivityViews sets
   * it to null.
   */
  private ViewFlipper m_flipperView;

    /** true once the initial navigation has completed */
    private boolean m_hasNavigatedToInitialPosition;

    /**
     * Changed only through setHasPageMilestones, which refreshes footer visibility when the value
     * flips.
     */
    private boolean m_hasPageMilestones;

    /**
     * True once the active renderer has reported a size. doStartNavigating clears it when the page
     * view it is about to use has no size yet, and a failed page turn sets it again.
     */
    private boolean m_hasRenderer;
    /**
     * Subtitle text computed by updateHeader; getHistoryTitle prefers it to the page text.
     */
    private String m_headerMilestoneText;
    /**
     * Short page-range text for the footer; it is empty when no page milestones are visible.
     */
    private String m_headerPageText;
    /**
     * Created from the scrollable content range when initialization finishes. attachTouchListeners
     * installs it as the custom scroll provider in scrolling view.
     */
    private IndexedLengthScrollProvider m_indexedLengthScrollProvider;
    /**
     * Receives inline search position updates from relayPositionInFilter and may be null.
     */
    private ResourcePanelDisplayInlineListener m_inlineListener;
    /**
     * Highlights inline search matches. reloadUserVisualFilters rebuilds it and getVisualFilters
     * appends it last.
     */
    private InlineSearchMatchVisualFilter m_inlineSearchMatchVisualFilter;
    
    private LayoutInflater m_layoutInflater;
    /**
     * Written once by the constructor task and read through getMilestoneDataTypes, which
     * substitutes an empty list while it is still null.
     */
    private List<String> m_milestoneDataTypes;

    /** current position data */
    private ResourcePositionData m_positionData;
    /**
     * Written by VerseMapDataLoadTask on its worker thread; it stays null until that task
     * finishes.
     */
    private ResourceRelativePositionIndex m_relativePositionIndex;
    /**
     * Container passed to the constructor. The read_resource_view layout is inflated into it, and
     * releaseActivityViews empties it.
     */
    private ViewGroup m_resourceContainerView;

    /** resource display model */
    private ResourceDisplay m_resourceDisplay;

    /**
     * Full title loaded by updateResourceTitle; close() clears it.
     */
    private String m_resourceTitle;
    /**
     * Its tag carries the failure reason set by setFailedResourceDisplay, which
     * OnRetryButtonListener reads.
     */
    private Button m_retryButton;

    /**
     * The provider currently installed on the page views; it is null in paginated view. After each
     * draw or navigation it receives the visible offset and length.
     */
    private IndexedLengthScrollProvider m_scrollProvider;
    /**
     * Exists only in paginated view. doStartNavigating reports the distance each scroll actually
     * moved to it through additionalScroll.
     */
    private ScrollingOnTouchListener m_scrollingOnTouchListener;
    /**
     * Set before the Initialize unit is queued, so later size changes do not start a second
     * initialization.
     */
    private boolean m_startedInitializingResourceDisplay;
    /**
     * Obtained when initialization finishes; updateTrackedPosition marks the visible range as read
     * through it.
     */
    private ITrackedSegmentFilter m_trackedSegmentFilter;
    /**
     * Written by VerseMapDataLoadTask; it stays null for resources without Bible milestones.
     */
    private VerseMapData m_verseMapData;

    /**
     * Non-null once a load has started and never reset, so the verse map and index are loaded at
     * most once per panel.
     */
    private VerseMapDataLoadTask m_verseMapDataAsyncLoader;

    /**
     * Ring popup that points at the navigated position when a request asks for a visual cue;
     * releaseActivityViews finishes it.
     */
    private VisualCuePopup m_visualCuePopup;

    /**
     * Given to every UserVisualFilterModel. A content change refreshes and redraws the whole
     * display, while a settings change recomputes only the model that reported it.
     */
    private final UserVisualFilterModel.UserVisualFilterChangeListener m_userVisualFiltersChanged = new UserVisualFilterModel.UserVisualFilterChangeListener()
	{
		@Override
		public void onVisualFilterContentChanged()
		{
			if (m_closed)
				return;

			Log.d("ResourcePanelDisplay", "onVisualFilterContentChanged");
			// Refreshes the model and redraws without a spinner. reloadDisplayContent throws if
			// the display never initialized or has failed.
			reloadDisplayContent(false);
		}

		@Override
		public void onUserVisualFilterSettingsChanged(@NonNull UserVisualFilterModel model)
		{
			if (m_closed)
				return;

			Log.d("ResourcePanelDisplay", "onUserVisualFilterSettingsChanged");
			// Recomputes only this model's filter, and redraws only if the combined filter list
			// changed.
			updateUserVisualFilter(model);
		}
	};

	/**
	 * Connects scroll input to navigation. The paginated scroll callback, the scrolling gesture
	 * detector and the custom scroll provider call scrollBy for each step and completeScroll when
	 * a gesture ends.
	 */
	private final Flinger.OnScrollByCallback m_navigateByScrollOffset = new Flinger.OnScrollByCallback()
	{
		@Override
		public void scrollBy(int distanceX, int distanceY, boolean isInitialScroll, boolean hasMore)
		{
			if (m_closed)
				return;

			Log.d("ResourcePanelDisplay", "m_navigateByScrollOffset.ScrollBy " + distanceY + "px");
			// Each step takes a fresh navigation id. distanceY passes straight through as the
			// scroll amount, so positive values move forward and negative values move backward.
			startNavigatingByScrolling(m_panelHistoryManager.getNextNavigationId(),
					distanceY,
					isInitialScroll,
					hasMore);
		}

		@Override
		public void completeScroll()
		{
			if (m_closed)
				return;

			// A zero-distance step with both flags false becomes a
			// RESOURCE_FINAL_INTERMEDIATE_SCROLL navigation in startNavigatingByScrolling, which
			// ends the scroll sequence.
			ResourcePanelDisplay.this.startNavigatingByScrolling(m_panelHistoryManager.getNextNavigationId(),
					0,
					false,
					false);
			m_resourceDisplay.updateVisibleMilestonesIfStale();
			// An otherwise empty Update unit queued behind the final scroll navigation. Its
			// onPreExecute runs the held-back completeNavigation, if one exists, so history,
			// header and audio are updated when scrolling stops rather than on every intermediate
			// step.
			run(new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update)
			{
				@Override
				protected void onPreExecute()
				{
					if (m_closed)
						return;

					if (m_completeLastNavigationCallback != null)
					{
						m_completeLastNavigationCallback.run();
						// Cleared right after running, so a later completeScroll cannot complete
						// the same navigation twice.
						m_completeLastNavigationCallback = null;
					}
				}

				@Override
				protected Void doInBackground()
				{
					return null;
				}
			});
		}
	};

    /**
     * Follows read-along audio. For each audio mark it updates the narration title when a new
     * Bible milestone is reached, and it moves the panel so the narrated text stays visible.
     */
    private final AudioMarkListener m_audioMarkListener = new AudioMarkListener()
	{
		// Last milestone announced to the audio controller. Milestones are compared by indexed
		// offset, so the title is broadcast only when narration reaches a different milestone.
		private Milestone m_currentMilestone;

		@Override
		public @NonNull String getSurfaceResourceId()
		{
			return m_resource.getResourceId();
		}

		@Override
		public void onAudioMarkReached(AudioMark previousAudio,
										@NonNull AudioMark audioMark)
		{
			// Marks are ignored while a panel-started navigation is running and before any
			// position is known.
			if (!m_ignoreAudioMarks && m_positionData != null)
			{
				final int resourceOffset = m_positionData.getIndexedOffset();
				// The visible window counts as containing a mark at either end: with offset 1000
				// and length 500, marks from 1000 through 1500 count as on screen.
				final int resourceRange = resourceOffset + m_positionData.getIndexedLength();

				final boolean isAudioAudioContainedInCurrentResource = resourceOffset <= audioMark.offset && resourceRange >= audioMark.offset;
				final boolean wasPreviousAudioMarkContainedInCurrentResource;
				// Without a previous mark, narration cannot have just left the window, so the
				// direct-jump branch below is taken.
				if (previousAudio != null)
				{
					wasPreviousAudioMarkContainedInCurrentResource =
							resourceOffset <= previousAudio.offset && resourceRange >= previousAudio.offset;
				}
				else
				{
					wasPreviousAudioMarkContainedInCurrentResource = false;
				}
				final boolean isAudioAudioMilestone = audioMark.markTypes.contains(AudioMark.AudioMarkType.MILESTONE);

				// Looks up the milestone at the mark's offset among the currently visible
				// milestones; the result is null when the mark lies before all of them.
				final Milestone currentMilestone = getCurrentMilestone(getVisibleMilestones(), audioMark.offset);
				boolean isAudioAudioMilestoneNew = false;
				boolean excludeInlineListeners = false;

				// With inline search data, narration stops once it passes the end of the first
				// match. A match ending at offset 2000 finishes audio for any mark at 2000 or
				// later, and no navigation follows.
				if (hasInlineFilterData())
				{
					ContextualizedRange firstMatch = m_inlineSearchDisplayData.getContextualizedRanges().get(0);
					if (firstMatch.getTextRange().getEnd().getIndexedOffset() <= audioMark.offset)
					{
						// If the first match ends before the audio offset we are done playing audio
						m_audioController.broadcastAudioFinished();
						excludeInlineListeners = true;
					}
				}

				// Reading milestone offsets may load positions, so it happens under the resource
				// lock; a load failure is handled in the catch below.
				try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
				{
					if (!excludeInlineListeners && currentMilestone != null)
					{
						Milestone localCurrentMilestone = m_currentMilestone;
						if (localCurrentMilestone == null || localCurrentMilestone.position.getIndexedOffset() != currentMilestone.position.getIndexedOffset())
							isAudioAudioMilestoneNew = true;
					}
				}
				catch (ResourcePositionLoadException e)
				{
					Log.w("ResourcePanelDisplay", e);
					// Loading the position failed, default this value to allow something to update
					isAudioAudioMilestoneNew = currentMilestone != null;
				}

				// Only a changed milestone is remembered. Only Bible references override the audio
				// title, using their medium and full renderings.
				if (isAudioAudioMilestoneNew && currentMilestone != null)
				{
					m_currentMilestone = currentMilestone;

					if (currentMilestone.reference instanceof IBibleReference)
					{
						String milestoneDisplay = currentMilestone.reference.renderCurrentLocalePlainTextMedium();
						String milestoneDescription = currentMilestone.reference.renderCurrentLocalePlainText();
						m_audioController.broadcastOverrideTitle(milestoneDisplay, milestoneDescription);
					}
				}

				// The panel moves when the mark is a milestone or falls outside the visible
				// window, unless inline search has already ended playback.
				if ((isAudioAudioMilestone || !isAudioAudioContainedInCurrentResource) && !excludeInlineListeners)
				{
					final ResourceNavigationRequest request;
					// When the previous mark was visible and this one is not, narration has just
					// run off the screen. The panel then advances by one display height in
					// scrolling view, or by one page otherwise. In every other case it jumps
					// straight to the mark's offset.
					if (wasPreviousAudioMarkContainedInCurrentResource && !isAudioAudioContainedInCurrentResource)
					{
						if (m_settingsModel.getIsScrollingReadView())
						{
							// If scrolling is enabled make sure we only go to the next screen
							request = new ResourceNavigationRequest(
									new ReadingPanelNavigationArguments(
											m_panelHistoryManager.getNextNavigationId(),
											NavigationSource.OTHER,
											PaneLinkOptions.LINK_ON_NAVIGATED,
											HistoryOptions.EXCLUDE),
									null,
									null,
									ResourceLocationRequirement.REQUIRED,
									(float) getActiveRenderer().getDisplayHeight(),
									null,
									null);
						}
						else
						{
							request = new ResourceNavigationRequest(
									new ReadingPanelNavigationArguments(
											m_panelHistoryManager.getNextNavigationId(),
											NavigationSource.OTHER,
											PaneLinkOptions.LINK_ON_NAVIGATED,
											HistoryOptions.EXCLUDE),
									DisplayDirection.FORWARD);
						}
					}
					else
					{
						// The target is the exact indexed offset of the mark in this resource.
						IndexedOffsetResourceLocation targetLocation = new IndexedOffsetResourceLocation(m_resource.getResourceId(), audioMark.offset);
						request = new ResourceNavigationRequest(
								new ReadingPanelNavigationArguments(
										m_panelHistoryManager.getNextNavigationId(),
										NavigationSource.OTHER,
										PaneLinkOptions.LINK_ON_NAVIGATED,
										HistoryOptions.EXCLUDE),
								targetLocation,
								ResourceLocationRequirement.REQUIRED);
					}

					// Calls doStartNavigating rather than startNavigating, so audio-driven
					// movement does not set m_ignoreAudioMarks and mute the marks that follow.
					// Every request built here excludes history.
					doStartNavigating(request, null);
				}
			}
		}

		// Scans from the end and returns the last milestone whose indexed offset is at or before
		// offset. With visible milestones at 100, 250 and 400 and an offset of 300, it returns the
		// one at 250. The result relies on the list being in ascending offset order. Null entries
		// and milestones whose position fails to load are skipped, and null is returned when none
		// qualify.
		private Milestone getCurrentMilestone(List<Milestone> milestones, int offset)
		{
			List<Milestone> orderedMilestones = new ArrayList<>(milestones);
			for (int i = orderedMilestones.size() - 1; i >= 0; i--)
			{
				Milestone milestone = orderedMilestones.get(i);

				try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
				{
					if (milestone != null && milestone.position.getIndexedOffset() <= offset)
						return milestone;
				}
				catch (ResourcePositionLoadException e)
				{
					Log.w("ResourcePanelDisplay", e);
				}
			}

			return null;
		}
	};

	private final ResourceDisplaySettings.OnDigitalLibrarySettingChanged m_onDigitalLibrarySettingChanged =
			new ResourceDisplaySettings.OnDigitalLibrarySettingChanged()
			{
				@Override
				public void settingChanged(@NonNull ResourceDisplaySettings.DigitalLibrarySettings setting)
				{
					// Every digital-library setting change goes to startChangingSetting, which
					// ignores READ_THEME.
					startChangingSetting(setting);
				}
			};

	/**
	 * Reacts to two app settings by name. MARGIN_TYPES recomputes margins and page padding.
	 * SWIPE_TO_HIGHLIGHT rebuilds the touch listener chain, because attachTouchListeners decides
	 * at attach time whether the highlight listener is included.
	 */
	private final SettingsModel.OnAppSettingsChangedListener m_appSettingsChangedListener = new SettingsModel.OnAppSettingsChangedListener()
	{
		@Override
		public void onAppSettingsChanged(@NonNull String name)
		{
			if ("MARGIN_TYPES".equals(name))
			{
				startUpdatingMargins();
				adjustResourcePageViews();
			}
			else if ("SWIPE_TO_HIGHLIGHT".equals(name))
			{
				// Once the views are released there is nothing to rebuild.
				if (m_flipperView == null)
					return;

				detachTouchListeners();
				attachTouchListeners();
			}
		}
	};
    /**
     * The adapter through which SelectionModel reaches the panel. It supplies geometry, the
     * renderer and the popup, and it runs selection work through this panel's runner.
     */
    private final SelectionModel.SelectionActionImpl m_selectionActionImpl = new SelectionModel.SelectionActionImpl() {

        @Override
        public void clear() {
            // Clearing a selection cancels both running and queued selection and menu units, so
            // stale results cannot bring the selection back.
            EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
        }

        @Override
        public Point getResourcePoint(MotionEvent point) {
            return ResourcePanelDisplay.this.getResourcePoint(point);
        }

        @Override
        public void interceptTouchEvents(boolean intercept) {
            // Stops ancestor views from intercepting touches while the selection model handles a
            // drag.
            getFlipperView().requestDisallowInterceptTouchEvent(intercept);
        }

        @Override
        public ResourceDisplayRenderer getActiveRenderer() {
            return ResourcePanelDisplay.this.getActiveRenderer();
        }

        @Override
        public SelectionActionPopup getSelectionPopup() {
            return ResourcePanelDisplay.this.getSelectionPopup();
        }

        @Override
        public void createAndShowSelectionActionMenu() {
            // No menu is shown after close, after a failed display, or when the selection is gone.
            if (m_closed || m_failedDisplay || !m_selectionModel.hasSelection())
                return;

            if (m_contentWorking)
                Log.d("ResourcePanelDisplay", "Attempting to update selection action menu data while working");

            // Region geometry may be stale while display-modifying work is queued, so the request
            // is dropped rather than deferred.
            if (hasPendingDisplayModifyingWork()) {
                Log.d("ResourcePanelDisplay", "Ignoring request to update selection action menu because of pending display-modifying work");
                return;
            }

            Log.d("ResourcePanelDisplay", "Handling update selection action menu request");

            run(new EnumAsyncWorkUnit<SelectionModel.TextSelectionData, ReadAsyncWorkKind>(ReadAsyncWorkKind.UpdateSelectionActionMenu) {
                private ResourceDisplayRegion m_selectionActionRegion;

                @Override
                protected void onPreExecute() {
                    setWorking(true);

                    SelectionDrawingInfo selectionDrawingInfo = m_selectionModel.getSelectionDrawingInfo();
                    // The region is captured on the UI thread. onPostExecute compares it by
                    // reference with the current selection to detect a selection that changed in
                    // the meantime.
                    m_selectionActionRegion = (selectionDrawingInfo == null ? null : selectionDrawingInfo.getRegion());
                }

                @Override
                protected SelectionModel.TextSelectionData doInBackground() {
                    if (m_selectionActionRegion == null) {
                        Log.d("ResourcePanelDisplay", "Selection action region is null, ignoring request to show selection action menu");
                        return null;
                    }

                    Log.d("ResourcePanelDisplay", "Computing selection for region");
                    return createTextSelectionData(this, m_selectionActionRegion);
                }

                @Override
                protected void onPostExecute(SelectionModel.TextSelectionData result) {
                    if (m_closed)
                        return;

                    setWorking(false);

                    // A cancelled unit still clears the working flag above before returning.
                    if (getWorkState().isCancelled())
                        return;

                    // Only a result for the same, still-present selection, with no display work
                    // pending, opens the lookup and action menu; every other case just logs.
                    if (result == null)
                        Log.d("ResourcePanelDisplay", "No selection data for region");
                    else if (hasPendingDisplayModifyingWork())
                        Log.d("ResourcePanelDisplay", "Has pending display modifying work, ignoring");
                    else if (m_selectionModel.hasSelection() && m_selectionActionRegion != m_selectionModel.getSelectionDrawingInfo().getRegion())
                        Log.d("ResourcePanelDisplay", "Selected region was been changed while generating selection data");
                    else if (!m_selectionModel.hasSelection())
                        Log.d("ResourcePanelDisplay", "Selection was cleared while generating selection data");
                    else
                        openWordLookupFragment(m_selectionActionRegion, result, false);
                }
            });
        }

        // Returns true if the popup was visible or selection work was still pending; in both cases
        // the pending work is cancelled and the selection cleared. A false result means nothing
        // was open, which tells callers such as onDown that the touch dismissed nothing.
        @Override
        public boolean closeSelectionPopup() {
            boolean result = m_selectionPopup.hidePopup();
            if (EnumAsyncWorkUnit.hasPendingUncancelledWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu))) {
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
                result = true;
            }

            if (result) {
                m_selectionModel.clearSelection();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public List<SelectionActionItem> createHighlightActionItems(List<NoteInfo> noteInfos) {
            return m_panelFragment.createHighlightActionItems(noteInfos);
        }

        // Builds the menu in a fixed order: copy, lookup, search, share, highlight, note,
        // clipping, visual copy, typo report and note editing. Every item needs a text selection.
        // Copy, share, clipping and visual copy also need the region's DRM to allow copying all
        // text. Share, highlight, note, clipping and visual copy are hidden while inline search is
        // active.
        @Override
        public List<SelectionActionItem> createSelectionActionItems(ResourceDisplayRegion actionRegion, SelectionModel.TextSelectionData textSelectionData) {
            List<SelectionActionItem> items = Lists.newArrayList();

            boolean canCopy = actionRegion.getDrmRestrictions().canCopyAllText();

            if (textSelectionData.isTextSelection && canCopy)
                items.add(new TextSelectionActionItem(createCopySelectionCallback(actionRegion), R.string.selection_menu_copy));

            // Manual lookup appears only when automatic lookup is off, because
            // openWordLookupFragment already shows the overlay when it is on.
            if (textSelectionData.isTextSelection && canPerformWordLookupFromDisplayRegion(actionRegion)
                    && !m_settingsModel.getAutomaticWordLookup()) {
                items.add(new TextSelectionActionItem(createWordLookupCallback(actionRegion, textSelectionData),
                                                      R.string.selection_menu_lookup));
            }

            if (textSelectionData.isTextSelection)
                items.add(new TextSelectionActionItem(createSearchSelectionCallback(actionRegion), R.string.selection_menu_search));

            if (textSelectionData.isTextSelection && canCopy && !isInlineSearchActive())
                items.add(new TextSelectionActionItem(createShareSelectionCallback(actionRegion), R.string.selection_menu_share));

            if (textSelectionData.isTextSelection && !isInlineSearchActive()) {
                items.add(new TextSelectionActionItem(createHighlightSelectionCallback(actionRegion), R.string.selection_menu_highlight));

                items.add(new TextSelectionActionItem(createNoteSelectionCallback(actionRegion), R.string.selection_menu_note));

                // Clipping also requires that the product supports the Clippings document kind.
                if (m_productConfiguration.supportsDocumentKind("Clippings") && canCopy)
                    items.add(new TextSelectionActionItem(createClippingSelectionCallback(actionRegion), R.string.selection_menu_clipping));
            }

            if (textSelectionData.isTextSelection && canCopy && !isInlineSearchActive()) {
                items.add(new TextSelectionActionItem(createVisualCopyCallback(actionRegion), R.string.visual_copy));
            }

            // A typo report needs a signed-in account and the setting that allows reporting.
            if (textSelectionData.isTextSelection && LogosServices.getAccountManager(ApplicationUtility.getApplicationContext()).isAuthenticated() && m_settingsModel.canReportTypos())
                items.add(new TextSelectionActionItem(createReportTypoCallback(actionRegion), R.string.report_typo));

            // If only one note is selected the action will say "Edit Note".
            boolean isSingleNoteEdit = textSelectionData.isTextSelection && textSelectionData.editNotes != null && textSelectionData.editNotes.size() == 1;
            // One note gives the singular edit label and more than one gives the plural; both use
            // the same callback.
            boolean isMultiNoteEdit = textSelectionData.isTextSelection && textSelectionData.editNotes != null && textSelectionData.editNotes.size() > 1;
            if (isSingleNoteEdit || isMultiNoteEdit)
                items.add(new TextSelectionActionItem(createEditNoteOrSelectionSelectionCallback(textSelectionData, isMultiNoteEdit), isSingleNoteEdit ? R.string.note_selection_menu_edit_note : R.string.note_selection_menu_edit_notes));
            return items;
        }

        @Override
        public Rect getResourceScreenRect() {
            return ResourcePanelDisplay.this.getResourceScreenRect();
        }

        @Override
        public Rect getResourceRect() {
            // Assumes the active renderer is a ResourceView. The rectangle uses the view's own
            // coordinates, with the origin at zero.
            ResourceView renderer = (ResourceView) getActiveRenderer();
            return new Rect(0, 0, renderer.getDisplayWidth(), renderer.getDisplayHeight());
        }

        // Moves the selection so it spans two points. Interactive selections snap to characters.
        // Touch drags snap to words, or to the model's wider boundary when expand-selections is
        // on.
        @Override
        public void tryMoveSelectionEndpoints(final Point start, final Point last, final SelectionKind kind) {
            // Moves are dropped, not queued, while display-modifying work is pending.
            if (hasPendingDisplayModifyingWork()) {
                Log.d("ResourcePanelDisplay", "Ignoring selection move because of pending display-modifying work");
                return;
            }

            Log.d("ResourcePanelDisplay", "Handling selection move request");

            run(new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(ReadAsyncWorkKind.UpdateSelection) {
                @Override
                protected void onPreExecute() {
                    setWorking(true);
                }

                @Override
                protected ResourceDisplayRegion doInBackground() {
                    // Region lookup reads resource text, so it holds the resource lock.
                    try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                        Log.d("ResourcePanelDisplay", "Computing region between points " + start + ", " + last);
                        boolean expand = m_settingsModel.getExpandSelections();
                        ResourceDisplaySettings.TextExpansionMode expansionMode;
                        switch (kind) {
                            case INTERACTIVE:
                                expansionMode = ResourceDisplaySettings.TextExpansionMode.CHARACTER;
                                break;
                            case TOUCH_DRAG:
                            case TOUCH_DRAG_HIGHLIGHT:
                                expansionMode = expand ? ResourceDisplaySettings.TextExpansionMode.BOUNDARY
                                                       : ResourceDisplaySettings.TextExpansionMode.WORD;
                                break;
                            default:
                                expansionMode = ResourceDisplaySettings.TextExpansionMode.CHARACTER;
                                break;
                        }

                        return m_resourceDisplay.getRegionBetweenPoints(start.x, start.y, last.x, last.y, expansionMode);
                    }
                }

                @Override
                protected void onPostExecute(ResourceDisplayRegion result) {
                    if (m_closed)
                        return;

                    setWorking(false);

                    if (getWorkState().isCancelled())
                        return;

                    // Only a non-null region with no display work pending updates the selection,
                    // tagged with the gesture kind.
                    if (result == null)
                        Log.d("ResourcePanelDisplay", "No region for selection");
                    else if (hasPendingDisplayModifyingWork())
                        Log.d("ResourcePanelDisplay", "Has pending display modifying work, ignoring");
                    else
                        m_selectionModel.updateSelection(result, kind);
                }
            });
        }

        @Override
        public Activity getActivity() {
            return m_panelParent != null ? m_panelParent.getActivity() : null;
        }

        @Override
        public boolean showSignInDialog(int stringResourceId) {
            // Assumes the fragment's activity implements ReadingFragmentInterface; returns true
            // when the sign-in dialog is shown.
            return ((ReadingFragmentInterface) m_panelFragment.getActivity()).showSignInDialog(stringResourceId);
        }
    };
    /**
     * Used only by the paginated ScrollingOnTouchListener: each vertical drag difference becomes a
     * scroll navigation. m_yOrigin tracks the drag's start y.
     */
    private final ScrollingOnTouchListener.OnScrollingGestureCallback m_scrollingGestureCallback =
            new ScrollingOnTouchListener.OnScrollingGestureCallback() {

                private int m_yOrigin;

                @Override
                public void onScrollGesture(ScrollingOnTouchListener source, float diffY, float currentY) {
                    Log.d("ResourcePanelDisplay", "onScrollGesture(currentY=" + currentY + ", diffY=" + diffY + ")");

                    if (Math.round(source.getStartLocationY()) != m_yOrigin) {
                        m_yOrigin = Math.round(source.getStartLocationY());
                        Log.d("ResourcePanelDisplay", "Setting m_yOrigin to " + m_yOrigin);
                    }

                    // Passes isInitialScroll true and hasMore false, which
                    // startNavigatingByScrolling maps to RESOURCE_SCROLL, so each drag step
                    // navigates as a standalone scroll.
                    m_navigateByScrollOffset.scrollBy(0, Math.round(diffY), true, false);
                }
            };

    /**
     * Whether the whole first inline search match fits on screen. checkIfInlineStartOrEndOffScreen
     * recomputes it after each draw, and relayPositionInFilter passes it to the inline listener.
     */
    private boolean m_isInlineStartAndEndVisible = true;
	/** a status of working; used for canceling and ignoring work when the object is closed */
	private final WorkState m_closedWorkState = new StandardWorkState();
	/**
	 * Reused output point that getPointAtPosition fills for the visual cue.
	 */
	private Point m_visualCuePoint = new Point();
    /** the fragment */
    private final IResourcePanelDisplayFragment m_panelFragment;

    /** the parent */
    private final IResourcePanelDisplayParent m_panelParent;

    /** how the panel responds to link clicks */
    private ResourcePanelDisplayLinkListener m_linkListener;

    /** the application context */
    private final Context m_applicationContext;
    /**
     * Supplies the last saved position for initial navigation and the store for resource
     * preferences.
     */
    private final IPreferencesManager m_preferencesManager;
    /**
     * Controls clipping support, topic guide availability, the default Bible and the web app
     * address used for atlas links.
     */
    private final ISharedProductConfiguration m_productConfiguration;

    /**
     * Until initialization finishes, startNavigatingToLocation may replace this request.
     * Initialization then uses it for the first navigation and for reporting a failure.
     */
    private ResourceNavigationRequest m_initialRequest;

    /** locations queued while the display was not yet initialized */
    private List<FeatureLocation> m_defaultLocations;
    /**
     * Private copy, so later changes to the caller's object do not leak in. setHeaderFooterOptions
     * compares with equals before copying again.
     */
    private HeaderFooterOptions m_headerFooterOptions;

    /**
     * Milestones visible after the last draw or navigation. It starts as an empty list so callers
     * never see null.
     */
    private List<Milestone> m_visibleMilestones;
    /**
     * One queue for all display work, so model calls made by units run one after another. close()
     * shuts it down and closes the model only when the shutdown completes.
     */
    private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;
    /**
     * A separate queue for history writes, so they never wait behind drawing or navigation.
     */
    private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_historyRunner;
    
    /**
     * On tablets the footer font follows the user's text scale without a cap.
     */
    private boolean m_isTabletDisplay;

    /**
     * The filter list last passed to the model. It is compared with equals so the model is told
     * only when the list really changes.
     */
    private List<VisualFilter> m_visualFilters;

    /** models for coloring resources based on what the user has highlighted */
    private List<UserVisualFilterModel> m_userVisualFilterModels;

    /** model for managing resource audio */
    private IReadAlongResourceManager m_readAlongResourceManager;

    /** list of inline search matches */
    private List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> m_inlineSearchMatches;

    /** data of the last opened worksheet in this resource **/
    private String m_worksheetSectionId;
    /**
     * Filter classes this panel must not apply; isVisualFilterValid matches a filter's exact class
     * against this list.
     */
    private List<Object> m_visualFilterIgnoreList;

    /**
     * Built by the fragment. Page views report user input to it, and it finds input boxes through
     * the model; close() closes it.
     */
    private IUserInputsModel m_userInputsModel;

    /** listens for changes in user visual filters */
    private final Runnable m_userVisualFiltersChangedListener;

    // user interaction

    private ReadResourcePopup m_resourcePopup;
    /**
     * Popup that holds the selection action items. A touch outside the selection clears the
     * selection.
     */
    private SelectionActionPopup m_selectionPopup;

    /** model of the user's initial/current selection */
    private final SelectionModel m_selectionModel;
    /**
     * Null for popup displays, so a popup never saves a last position or a resource use.
     */
    private DispatcherCaller m_savePositionDataCaller;

	/**
	 * Creates a new instance.
	 * @param extraPaddingArea The parent view for the resource display
	 * @param resourceDisplayPopupArea The parent view for any popup resource
	 * @param request The request which defines what to show
	 */
	public ResourcePanelDisplay(ViewGroup extraPaddingArea, View resourceDisplayPopupArea,
		IResourcePanelDisplayFragment panelFragment,
		IResourcePanelDisplayParent panelParent,
		NavigateResourcePanelArguments request,
		ResourcePanelDisplayLinkListener linkListener,
		String worksheetSectionId,
		List<Object> visualFilterIgnoreList)
	{
		super();

		// The fragment, the parent and the request's resource are required. A null request fails
		// as soon as its resource field is read.
		if (panelFragment == null)
			throw new IllegalArgumentException("panelFragment");

		if (panelParent == null)
			throw new IllegalArgumentException("panelParent");

		if (request.resource == null)
			throw new IllegalArgumentException("args.resource");

		m_panelFragment = panelFragment;
		m_panelParent = panelParent;
		m_linkListener = linkListener;
		// The parent must already have an activity, since the application context and every
		// service come from it.
		m_applicationContext = m_panelParent.getActivity().getApplicationContext();
		m_settingsModel = LogosServices.getSettingsModel(m_applicationContext);
		m_preferencesManager = LogosServices.getPreferencesManager(m_applicationContext);
		m_productConfiguration = LogosServices.getProductConfiguration(m_applicationContext);
		m_panelHistoryManager = LogosServices.getHistoryManager(m_applicationContext).getPanelBackHistoryManager();

		m_resource = request.resource;
		// The initial request carries the inline search data and matches along with the location.
		m_initialRequest = new ResourceNavigationRequest(request.panelNavigationArguments,
			request.location, request.locationRequirement, request.inlineSearchDisplayData,
			request.inlineSearchMatches);
		m_defaultLocations = null;
		m_headerFooterOptions = new HeaderFooterOptions(request.headerFooterOptions);
		m_visibleMilestones = Collections.emptyList();

		m_runner = new QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>>("DisplayRunner");
		m_historyRunner = new QueuedAsyncTaskRunner<AsyncWorkUnit<?>>("HistoryRunner", 10);

		// Small displays count as phones; everything else counts as a tablet for footer font
		// scaling.
		m_isTabletDisplay = !ApplicationUtility.isSmallDisplay();

		m_visualFilters = Lists.newArrayList();
		m_userVisualFilterModels = Lists.newArrayList();

		m_readAlongResourceManager = LogosServices.getReadAlongResourceManager(m_applicationContext);
		m_audioController = LogosServices.getAudioController(m_applicationContext);

		m_inlineSearchDisplayData = request.inlineSearchDisplayData;
		m_inlineSearchMatches = request.inlineSearchMatches;

		m_worksheetSectionId = worksheetSectionId;
		m_visualFilterIgnoreList = visualFilterIgnoreList;

		// The input box lookup reads m_resourceDisplay, which is set only once initialization
		// finishes.
		m_userInputsModel = panelFragment.createUserInputsModel(new IFindInputBoxOffset()
		{
			@Override
			public int findInputBoxOffset(String inputId)
			{
				return m_resourceDisplay.findInputBoxOffset(inputId);
			}
		});

		// The global filter listener ignores events after close. It is registered right away and
		// removed in close().
		m_userVisualFiltersChangedListener = new Runnable()
		{
			@Override
			public void run()
			{
				if (m_closed)
					return;

				onUserVisualFiltersChanged();
			}
		};

		VisualFilterManager.getInstance().addUserVisualFiltersChangedListener(m_userVisualFiltersChangedListener);

		// The popup works on its own clone of the resource rather than this panel's instance.
		m_resourcePopup = new ReadResourcePopup(m_resource.cloneResource());

		// A touch outside the selection clears it; a touch inside leaves it.
		m_selectionPopup = new SelectionActionPopup(new OurFunction<Boolean, Void>()
		{
			@Override
			public Void apply(Boolean isTouchWithinSelection)
			{
				if (!isTouchWithinSelection)
				{
					m_selectionModel.clearSelection();
				}
				return null;
			}
		});

		// The selection model must exist before attachActivityViews runs, because building the
		// page views attaches touch listeners that wrap it.
		m_selectionModel = new SelectionModel(
			m_selectionActionImpl, extraPaddingArea.getResources(), m_resource.isRightToLeft());

		// Inflates the layout and page views. The size callbacks installed here are what later
		// start initialization.
		attachActivityViews(extraPaddingArea, resourceDisplayPopupArea);

		// The runnable reads m_positionData when it runs, not when it was scheduled, so it saves
		// whatever position is current at that moment.
		m_savePositionDataCaller = !panelParent.isPopupDisplay()
			? new DispatcherCaller(3000L, new Runnable()
			{
				@Override
				public void run()
				{
					if (m_closed)
						return;

					// A local snapshot, so the background task works with one consistent value.
					final ResourcePositionData positionData = m_positionData;
					if (positionData != null)
					{
						new OurAsyncTask<Void, Void, Void>()
						{
							@Override
							protected Void doInBackground(Void... params)
							{
								// The last position is stored only for a signed-in account, while
								// the resource use is recorded in every case.
								if (LogosServices.getAccountManager(ApplicationUtility.getApplicationContext()).isAuthenticated())
								{
									Log.i("ResourcePanelDisplay", "Setting last resource position in preferences: " + positionData.getSavedPosition());
									m_preferencesManager.setLastPosition(positionData.getResourceId(), positionData.getSavedPosition());
								}

								// Save the use of this resource (always, even if not logged in).
								LogosServices.getResourceUsesManager(ApplicationUtility.getApplicationContext())
									.saveResourceUse(positionData.getResourceId());
								return null;
							}

						}.execute();
					}
				}
			})
			: null;

		// Reads milestone data types off the UI thread. Until onPostExecute runs, the milestone
		// flags stay false and getMilestoneDataTypes returns an empty list.
		OurAsyncTask.execute(new OurAsyncTask<Void, Void, Void>()
		{
			private List<String> milestoneDataTypes;
			private boolean hasPageMilestones;
			private boolean hasVersifiedMilestones;
			private boolean hasBibleMilestones;

			@Override
			protected Void doInBackground(Void... params)
			{
				IDataTypeManager dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());
				this.milestoneDataTypes = LogosServices.getLibraryCatalog().getMilestoneDataTypes(m_resource.getResourceId());
				this.hasPageMilestones = dataTypeManager.hasGenericDataType(this.milestoneDataTypes);
				this.hasVersifiedMilestones = dataTypeManager.hasVersifiedDataType(this.milestoneDataTypes);
				this.hasBibleMilestones = dataTypeManager.hasBibleDataType(this.milestoneDataTypes);

				// Read-along preparation touches the resource, so it holds the resource lock.
				try(CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
				{
					if (m_resource.isAudioTarget())
						m_readAlongResourceManager.prepareReadAlongResource(m_resource.getResourceId(), m_resource.getAudioTargetId());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// A null catalog answer becomes an empty list.
				m_milestoneDataTypes = this.milestoneDataTypes != null ? this.milestoneDataTypes : Collections.<String>emptyList();
				// Goes through the setter, so the footer is laid out again when page milestones
				// exist.
				setHasPageMilestones(this.hasPageMilestones);
				m_hasVersifiedMilestones = this.hasVersifiedMilestones;
				m_hasBibleMilestones = this.hasBibleMilestones;
			}
		});
	}

	/**
	 * Null until a draw or navigation has produced position data; throws after close.
	 */
	public ResourcePosition getPosition()
	{
		verifyNotClosed();

		ResourcePositionData positionData = m_positionData;
		return positionData != null ? positionData.getPosition() : null;
	}

	/**
	 * Converts the initial request's location on the calling thread without cancellation, which
	 * may key-link a reference. Returns null when there is no initial location or it cannot be
	 * converted.
	 */
	public ResourcePosition getInitialPosition()
	{
		verifyNotClosed();

		FeatureLocation location = m_initialRequest != null
			? m_initialRequest.getLocation()
			: null;
		return location != null
			? convertLocationToResourcePosition(location, WorkState.NONE)
			: null;
	}

	public String getSavedPosition()
	{
		verifyNotClosed();

		ResourcePositionData positionData = m_positionData;
		return positionData != null ? positionData.getSavedPosition() : null;
	}

	/**
	 * Marks the visible range as read: with offset 5000 and length 800, the segment (5000, 800) is
	 * recorded. Nothing happens until initialization has set the filter, or when the visible
	 * length is zero.
	 */
	public void updateTrackedPosition()
	{
		verifyNotClosed();

		// Check whether we previously set up a tracked filter.
		int indexedOffset = m_trackedSegmentFilter != null ? m_positionData.getIndexedOffset() : -1;
		int guesstimateReadLength = indexedOffset >= 0 ? m_positionData.getIndexedLength() : 0;
		if (guesstimateReadLength > 0)
			m_trackedSegmentFilter.markSegmentAsRead(new TrackedSegmentInfo(indexedOffset, guesstimateReadLength));
	}

	public Resource getResource()
	{
		verifyNotClosed();
		return m_resource;
	}

	/**
	 * Returns the list from the last draw or navigation, so while work is running it may lag
	 * behind the screen.
	 */
	public List<Milestone> getVisibleMilestones()
	{
		verifyNotClosed();

		if (m_contentWorking)
			Log.w("ResourcePanelDisplay", "getVisibleMilestones called while working; may be out of date");

		return m_visibleMilestones;
	}

	/**
	 * An approximate Bible range that spans the visible milestones, or null when none of them
	 * convert. Unlike its neighbours it does not check for close.
	 */
	public IBibleReference getVisibleBibleReferenceRange()
	{
		return DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(Milestone.toReferences(m_visibleMilestones));
	}

	public boolean getHasBibleMilestones()
	{
		return m_hasBibleMilestones;
	}

	public boolean getHasVersifiedMilestones()
	{
		return m_hasVersifiedMilestones;
	}

	/**
	 * Falls back from the milestone text to the page text, and then to the localized no-title
	 * string in parentheses.
	 */
	public String getHistoryTitle()
	{
		verifyNotClosed();

		if (!StringUtility.isNullOrEmpty(m_headerMilestoneText))
			return m_headerMilestoneText;

		if (!StringUtility.isNullOrEmpty(m_headerPageText))
			return m_headerPageText;

		return "(" + m_applicationContext.getResources().getString(R.string.history_item_no_title) + ")";
	}

	public boolean isPopupShowing()
	{
		return m_resourcePopup.isPopupShowing();
	}

	public void showPopupNote(IPopupNote popup, Rect hitRectangle)
	{
		this.m_resourcePopup.showPopupNote(popup, hitRectangle);
	}

	/**
	 * True only while working with the spinner requested.
	 */
	public boolean isContentWorkingIndicatorNeeded()
	{
		verifyNotClosed();

		return m_contentShowWorkingIndicator;
	}

	public boolean hasRelativePositionIndex()
	{
		verifyNotClosed();
		return m_relativePositionIndex != null;
	}

	public boolean hasStartedResourceDisplayInitialization()
	{
		verifyNotClosed();
		return m_startedInitializingResourceDisplay;
	}

	public boolean hasFailedResourceDisplay()
	{
		verifyNotClosed();
		return m_failedDisplay;
	}

	/**
	 * May be null!
	 * @return The available relative position index, or null if not available
	 */
	public ResourceRelativePositionIndex getRelativePositionIndex()
	{
		verifyNotClosed();

		// Starts the single background load if it never ran, then returns whatever is present now,
		// so the first call usually returns null.
		startVerseMapRelativePositionLoadData();

		return hasRelativePositionIndex() ? m_relativePositionIndex : null;
	}

	/**
	 * Also starts the shared loader when no verse map is present yet. The map stays null for
	 * resources without Bible milestones.
	 */
	public VerseMapData getVerseMapData()
	{
		verifyNotClosed();

		if (m_verseMapData == null)
			startVerseMapRelativePositionLoadData();

		return m_verseMapData;
	}

	/**
	 * Resources without Bible milestones use the index's own title once the index has loaded.
	 * Bible resources, or an index that has not loaded yet, go through findTitle with the index
	 * and the verse map.
	 */
	public String getRelativePositionTitle(float relativePosition)
	{
		verifyNotClosed();

		ResourceRelativePositionIndex index = getHasBibleMilestones()
			? null
			: getRelativePositionIndex();
		return index != null
			? index.getRelativePositionTitle(relativePosition)
			: RelativePositionUtility.findTitle(relativePosition, getRelativePositionIndex(), getVerseMapData());
	}

	/**
	 * Returns null whenever a usable index exists, so subtitles come only from the verse map path
	 * used for Bible resources or while the index is still loading.
	 */
	public String getRelativePositionSubtitle(float relativePosition, IBibleReference bibleReference,
		String subtitleChapter)
	{
		verifyNotClosed();

		if ((getHasBibleMilestones() ? null : getRelativePositionIndex()) != null)
			return null;

		// Finding the subtitle reads the resource, so it holds the resource lock.
		try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
		{
			return RelativePositionUtility.findSubTitle(
				relativePosition, getRelativePositionIndex(), getVerseMapData(), m_resource, subtitleChapter);
		}
	}

	public IBibleReference getRelativePositionBibleReference(float relativePosition)
	{
		verifyNotClosed();
		return RelativePositionUtility.findBibleReference(relativePosition, getVerseMapData());
	}

	/**
	 * Ignores equal options. Otherwise it copies them and refreshes the title, page padding and
	 * header and footer layout.
	 */
	public void setHeaderFooterOptions(HeaderFooterOptions options)
	{
		if (!m_headerFooterOptions.equals(options))
		{
			m_headerFooterOptions = new HeaderFooterOptions(options);
			updateResourceTitle();
			adjustResourcePageViews();
			updateHeaderFooterVisibility();
		}
	}

	/**
	 * Applied to every page view, so a page turned to later behaves the same way.
	 */
	public void setAdjustSizeToContents(boolean adjustSizeToContents)
	{
		for (int i = 0; i < m_flipperView.getChildCount(); i++)
		{
			ResourceView resourceView = (ResourceView) m_flipperView.getChildAt(i).findViewById(R.id.read_display_resource);
			resourceView.setAdjustSizeToContents(adjustSizeToContents);
		}
		adjustResourcePageViews();
	}

	/**
	 * A null provider removes custom scrolling from every page view. The stored provider later
	 * receives view-window updates after draws and navigations.
	 */
	public void setCustomScrollProvider(IndexedLengthScrollProvider scrollProvider)
	{
		m_scrollProvider = scrollProvider;

		for (int i = 0; i < m_flipperView.getChildCount(); i++)
		{
			ResourceView resourceView = (ResourceView) m_flipperView.getChildAt(i).findViewById(R.id.read_display_resource);
			if (scrollProvider != null)
				resourceView.setCustomVerticalScrollProvider(scrollProvider, m_navigateByScrollOffset);
			else
				resourceView.clearCustomScrollProvider();
		}
		adjustResourcePageViews();
	}

	/**
	 * Before initialization the id is only stored, for the initialization step to apply.
	 * Afterwards any stored id is dropped and an Update unit applies this one, redrawing only if
	 * the model reports a change. resourceId must not be null.
	 */
	public void setDynamicTranslationResource(final String resourceId)
	{
		// Only the stored pending id is compared, so after initialization the same id can be
		// applied again.
		if (resourceId.equals(m_dynamicTranslationResourceId))
			return;

		if (m_finishedInitializingResourceDisplay)
		{
			m_dynamicTranslationResourceId = null;

			run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update)
			{
				@Override
				protected void onPreExecute()
				{
					setWorking(true);
				}

				@Override
				protected Boolean doInBackground()
				{
					return m_resourceDisplay.setDynamicTranslationId(resourceId);
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					if (m_closed)
						return;

					setWorking(false);
					if (getWorkState().isCancelled())
						return;

					if (result)
						startDrawing();
				}
			});
		}
		else
		{
			m_dynamicTranslationResourceId = resourceId;
		}
	}

	public void setInlineListener(ResourcePanelDisplayInlineListener inlineListener)
	{
		this.m_inlineListener = inlineListener;
	}

    /**
     * Gets the number of sections for a worksheet resource as designated by its worksheet
     * section id.
     */
    protected int getNumberOfSectionsForWorksheet() {
        return m_panelFragment.getNumberOfSectionsForWorksheet(m_worksheetSectionId);
    }

    /**
     * Gets the currently displayed section number for a worksheet resource
     * as designated by its worksheet section id.
     */
    protected int getSectionNumberForWorksheet() {
        return m_panelFragment.getSectionNumberForWorksheet(m_worksheetSectionId);
    }

    /*
     * navigation
     */

    /**
     * Begins navigating the resource panel to the previous position in the resource.
     */
    public void startNavigatingToPrevious(int newNavigationHash) {
        // Guards are checked in order, and each failure only logs; working at the same time is
        // allowed. A current position whose compareTo with the contents start position is zero or
        // less stops here. Scrolling view scrolls back by one display height instead of turning a
        // page.
        verifyNotClosed();

        if (m_contentWorking) {
            Log.d("ResourcePanelDisplay", "startNavigatingToPrevious is navigating while we're already working");
        }

        if (!m_finishedInitializingResourceDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because uninitialized display");
        }
        else if (m_failedDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because failed display");
        }
        else if (m_positionData == null) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because not at position");
        }
        else if (!m_hasNavigatedToInitialPosition) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because have not completed initial navigation");
        }
        else if (m_positionData.getPosition().compareTo(m_resourceStartPosition) <= 0) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because at start of resource");
        }
        else if (m_settingsModel.getIsScrollingReadView()) {
            // a negative value scrolls backwards in the resource
            startNavigatingByScrolling(newNavigationHash, 0 - getActiveRenderer().getDisplayHeight(), true, false);
        }
        else {
            // only append to local history if popup
            final HistoryOptions historyOptions =
                m_panelParent.isPopupDisplay() ? HistoryOptions.INCLUDE_LOCAL_ONLY : HistoryOptions.INCLUDE;
            // Popup panels add only to their local history.
            startNavigating(
                new ResourceNavigationRequest(
                    newNavigationHash,
                    historyOptions,
                    DisplayDirection.BACKWARD),
                null);
        }
    }

    /**
     * Begins navigating the resource panel to the next position in the resource.
     */
    public void startNavigatingToNext(int newNavigationHash) {
        // Same guards as startNavigatingToPrevious minus the start-of-resource check; the model's
        // page navigation decides what happens at the end.
        verifyNotClosed();

        if (m_contentWorking) {
            Log.d("ResourcePanelDisplay", "startNavigatingToNext is navigating while we're already working");
        }

        if (!m_finishedInitializingResourceDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingToNext not navigating because uninitialized display");
        }
        else if (m_failedDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingToNext not navigating because failed display");
        }
        else if (m_positionData == null) {
            Log.w("ResourcePanelDisplay", "startNavigatingToNext not navigating because not at position");
        }
        else if (!m_hasNavigatedToInitialPosition) {
            Log.w("ResourcePanelDisplay", "startNavigatingToNext not navigating because have not completed initial navigation");
        }
        else if (m_settingsModel.getIsScrollingReadView()) {
            // a positive value scrolls forwards in the resource
            startNavigatingByScrolling(newNavigationHash, getActiveRenderer().getDisplayHeight(), true, false);
        }
        else {
            // only append to local history if popup
            final HistoryOptions historyOptions =
                m_panelParent.isPopupDisplay() ? HistoryOptions.INCLUDE_LOCAL_ONLY : HistoryOptions.INCLUDE;
            startNavigating(
                new ResourceNavigationRequest(
                    newNavigationHash,
                    historyOptions,
                    DisplayDirection.FORWARD),
                null);
        }
    }

    /**
     * Begins navigating the resource panel continuously in the specified direction from our current position.
     */
    public void startNavigatingByScrolling(int newNavigationHash, float maxDistanceFromPosition, boolean isInitialScroll, boolean isIntermediateScroll) {
        // In paginated view, a scroll request that arrives while work is running is dropped.
        // Otherwise the amount is added to any amount not yet consumed by a finished navigation:
        // if 40 pixels are still pending and 25 more arrive, 65 is requested. Because a new
        // Navigate cancels the previous one, the combined amount replaces the cancelled request.
        verifyNotClosed();

        if (m_contentWorking) {
            Log.d("ResourcePanelDisplay", "startNavigatingByScrolling is navigating while we're already working");
            if (m_resourceDisplay.getPaginated()) {
                // no reentrant scrolling for paginated displays
                return;
            }
        }

        if (!m_finishedInitializingResourceDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingByScrolling not navigating because uninitialized display");
        }
        else if (m_failedDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingByScrolling not navigating because failed display");
        }
        else if (m_positionData == null) {
            Log.w("ResourcePanelDisplay", "startNavigatingByScrolling not navigating because not at position");
        }
        else if (!m_hasNavigatedToInitialPosition) {
            Log.w("ResourcePanelDisplay", "startNavigatingByScrolling not navigating because have not completed initial navigation");
        }
        else {
            // m_accumulatedScrollAmount keeps track of the total scroll amount in pixels
            if (Math.abs(m_accumulatedScrollAmount) > 0.1f) {
                // A leftover of 0.1 pixel or less counts as nothing pending.
                maxDistanceFromPosition += m_accumulatedScrollAmount;
            }

            m_accumulatedScrollAmount = maxDistanceFromPosition;

            HistoryOptions historyOptions = m_panelParent.isPopupDisplay() ?
                    HistoryOptions.INCLUDE_LOCAL_ONLY : HistoryOptions.INCLUDE;

            // The flags choose the source: initial and intermediate give
            // RESOURCE_INITIAL_INTERMEDIATE_SCROLL, initial alone gives RESOURCE_SCROLL,
            // intermediate alone gives RESOURCE_INTERMEDIATE_SCROLL, and neither gives
            // RESOURCE_FINAL_INTERMEDIATE_SCROLL.
            NavigationSource navigationSource = isInitialScroll
                ? isIntermediateScroll
                    ? NavigationSource.RESOURCE_INITIAL_INTERMEDIATE_SCROLL
                    : NavigationSource.RESOURCE_SCROLL
                : isIntermediateScroll
                    ? NavigationSource.RESOURCE_INTERMEDIATE_SCROLL
                    : NavigationSource.RESOURCE_FINAL_INTERMEDIATE_SCROLL;

            ReadingPanelNavigationArguments navigationArgs = new ReadingPanelNavigationArguments(newNavigationHash, navigationSource, PaneLinkOptions.LINK_ON_NAVIGATED, historyOptions);
            // The request carries only a scroll amount, so doStartNavigating takes its scrolling
            // branch.
            ResourceNavigationRequest navigationRequest = new ResourceNavigationRequest(navigationArgs, null, null, ResourceLocationRequirement.REQUIRED,
                    maxDistanceFromPosition, null, null);
            startNavigating(navigationRequest, null);

            // Reports the inline search position right away from the current visible range, before
            // the navigation finishes.
            relayPositionInFilter();
        }
    }

    /**
     * Begins navigating the resource panel to the specified location.
     */
    public void startNavigatingToLocation(NavigateResourcePanelArguments args) {
        // Nothing happens after a failed display or for a null location. Before initialization
        // only the initial request changes: a required initial location is replaced only by
        // another required one, while an optional initial location is queued as a fallback and the
        // new location becomes the optional initial one. After initialization, inline search data
        // is synced and a navigation is queued.
        verifyNotClosed();

        if (m_contentWorking) {
            Log.d("ResourcePanelDisplay", "startNavigatingToLocation is navigating while we're already working");
        }

        if(m_failedDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingToLocation not navigating because failed display");
        }
        else if (args.location == null) {
            Log.w("ResourcePanelDisplay", "startNavigatingToLocation not navigating because provided location is null");
        }
        // if uninitialized, only update the initial request
        else if (!m_finishedInitializingResourceDisplay) {

            Log.w("ResourcePanelDisplay", "startNavigatingToLocation setting initial location because uninitialized display");

            if (m_initialRequest.getLocationRequirement() == ResourceLocationRequirement.REQUIRED) {

                // A new required location replaces the old one. This constructor takes no inline
                // search data, so the request itself carries none.
                if (args.locationRequirement == ResourceLocationRequirement.REQUIRED) {
                    Log.w("ResourcePanelDisplay", "startNavigatingToLocation has uninitialized display -- replacing original required location with this required location");
                    m_initialRequest = new ResourceNavigationRequest(args.panelNavigationArguments, args.location, args.locationRequirement);
                }
                else {
                    Log.w("ResourcePanelDisplay", "startNavigatingToLocation has uninitialized display -- ignoring optional location because we originally specified a required location");
                    // An optional location is dropped, but its inline search data and matches are
                    // kept for initialization to apply.
                    m_inlineSearchDisplayData = args.inlineSearchDisplayData;
                    m_inlineSearchMatches = args.inlineSearchMatches;
                }

            }
            else {
                // the initial requirement is optional, so queue the old location and make the new one optional

                if (m_initialRequest.getLocation() != null) {
                    // navigateToBestInitialLocation tries queued locations in order if the initial
                    // location fails.
                    if (m_defaultLocations == null) {
                        m_defaultLocations = Lists.newArrayList();
                    }
                    m_defaultLocations.add(m_initialRequest.getLocation());
                }

                Log.w("ResourcePanelDisplay", "startNavigatingToLocation has uninitialized display -- enqueuing old location and setting new as optional");
                // The new location is always optional here, whatever requirement was passed, so
                // missing it leads to fallback rather than a failed required navigation.
                m_initialRequest = new ResourceNavigationRequest(args.panelNavigationArguments, args.location, ResourceLocationRequirement.OPTIONAL);
            }

        }
        else {
            // if we have inline search display data, be sure to set it
            if (args.inlineSearchDisplayData != null) {
                // New inline search data replaces the old and marks start and end as visible until
                // the next check. The filters are then rebuilt so match highlighting follows the
                // new data.
                m_inlineSearchDisplayData = args.inlineSearchDisplayData;
                m_inlineSearchMatches = args.inlineSearchMatches;
                m_isInlineStartAndEndVisible = true;
                m_resourceDisplay.setInlineSearchDisplayData(args.inlineSearchDisplayData);
                reloadUserVisualFilters();
            }
            // if we have previous inline search data, be sure to clear it
            else if (m_resourceDisplay.isInlineSearchResultsSet()) {
                // Without new data, earlier inline results are cleared and the display refreshed,
                // so old highlights disappear.
                m_inlineSearchDisplayData = null;
                m_resourceDisplay.clearInlineSearchDisplayData();
                reloadUserVisualFilters();
                m_resourceDisplay.refreshDisplay();
            }
            Log.w("ResourcePanelDisplay", "startNavigatingToLocation enqueuing request");
            ResourceNavigationRequest navigationRequest = new ResourceNavigationRequest(args.panelNavigationArguments, args.location, args.locationRequirement);
            // The fallback list is normally null by now, because the first successful navigation
            // clears it.
            startNavigating(navigationRequest, m_defaultLocations);
        }
    }

    /**
     * Chooses today's reference by resource type: lectionaries and devotionals use their own kind
     * and other resources use the general one. Reached from the GoToToday command and from
     * resource macros.
     */
    private void goToToday() {
        IDataTypeReference reference;
        if (m_resource.isLectionary()) {
            reference = DataTypeUtility.getTodayReference(CommonResourceType.BibleLectionary);
        }
        else if (m_resource.isDailyDevotional()) {
            reference = DataTypeUtility.getTodayReference(CommonResourceType.DailyDevotional);
        }
        else {
            reference = DataTypeUtility.getTodayReference(null);
        }
        if (reference != null) {
            ReadingPanelNavigationArguments args = new ReadingPanelNavigationArguments(
                m_panelHistoryManager.getNextNavigationId(),
                NavigationSource.OTHER,
                PaneLinkOptions.LINK_ON_NAVIGATED,
                HistoryOptions.INCLUDE);
            // A required location, so if today's reference cannot be reached, onNavigated shows
            // the navigation-failed toast.
            startNavigating(new ResourceNavigationRequest(
                args,
                new ReferenceFeatureLocation(reference),
                ResourceLocationRequirement.REQUIRED), null);
        } else {
            Log.e("ResourcePanelDisplay", "Could not find today's reference");
        }
    }

    public boolean isAudioAvailable() {
        return m_readAlongResourceManager.isAudioAvailable(m_resource.getResourceId());
    }

    public boolean isAudioAvailable(int indexedOffset) {
        return m_readAlongResourceManager.isAudioAvailable(m_resource.getResourceId(), indexedOffset);
    }

    /**
     * The audio is positioned first and then asked to play, so playback starts at indexedOffset.
     */
    public void playAudio(int indexedOffset) {
        // navigate the audio to the offset
        m_readAlongResourceManager.navigateAudio(m_audioMarkListener, indexedOffset, true);
        // play the audio from the new position
        m_audioController.requestPlay();
    }

    /**
     * Clears the error UI, then acts on the reason. Open and unknown errors re-initialize
     * directly. ACCESS_DENIED refreshes licenses first, with at most one task at a time.
     * ERROR_INITIALIZE forgets the initialized data version and throws. Any other reason only
     * hides the error.
     */
    public void retryResourceDisplay(ResourceError reason) {
        // try to do failed corrective action and then re-initialize the display

        if (hasFailedResourceDisplay()) {
            resetFailedResourceDisplay();
        }

        switch (reason) {
            case NONE:
            case OTHER:
            case OPEN_LOCAL:
            case OPEN_ONLINE:
                startInitializingResourceDisplay();
                break;
            case ACCESS_DENIED:
                if (m_updateLicensesTask == null) {
                    m_updateLicensesTask = OurAsyncTask.execute(new UpdateLicensesTask());
                }
                break;
            case ERROR_INITIALIZE:
                LogosServices.getInitializationManager(m_applicationContext).clearLastInitializedVersion();
                throw new IllegalStateException("LRSystemDataFiles install corrupted");
            default:
                break;
        }
    }

    /**
     * A rotation invalidates selection geometry and can change the allowed page width.
     */
    public void onOrientationChanged() {
        closeSelectionPopup();
        clearSelection();
        updateMaxResourceWidth();
    }

    /**
     * Skipped while initialization, drawing or navigation is pending, since each of those draws
     * anyway.
     */
    public void redrawAfterScreenTurnedOn() {
        Log.d("ResourcePanelDisplay", "redrawAfterScreenTurnedOn");

        // skip drawing while initialization, drawing or navigation work is pending
        if (!EnumAsyncWorkUnit.hasPendingUncancelledWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Initialize, ReadAsyncWorkKind.Draw, ReadAsyncWorkKind.Navigate))) {
            startDrawing();
        }
    }

    /**
     * Returns false before the initial navigation. Afterwards, if navigation, hit, selection,
     * position or popup work is pending, it closes the popup, cancels that work and returns true.
     */
    public boolean cancelUserWork() {
        verifyNotClosed();

        // cancel user work only once the initial navigation has completed
        if (!m_hasNavigatedToInitialPosition) {
            return false;
        }
        else {
            EnumSet<ReadAsyncWorkKind> workEnums = EnumSet.of(ReadAsyncWorkKind.Navigate, ReadAsyncWorkKind.Hit, ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu, ReadAsyncWorkKind.UpdatePosition);
            boolean hasPendingUncancelledNavigationWork = EnumAsyncWorkUnit.hasPendingUncancelledWork(m_runner, workEnums);
            boolean handledTerminateWork = hasPendingUncancelledNavigationWork || m_resourcePopup.hasPendingUncancelledWork();
            if (handledTerminateWork) {
                Log.i("ResourcePanelDisplay", "Cancelling all user work");
                closePopup();
                EnumAsyncWorkUnit.cancelWork(m_runner, workEnums);
            }
            return handledTerminateWork;
        }
    }

    /**
     * Returns whether the popup was visible; hiding it also clears the selection it had marked.
     */
    public boolean closePopup() {
        verifyNotClosed();
        boolean isVisible = m_resourcePopup.hidePopup();
        if (isVisible) {
            clearSelection();
        }
        return isVisible;
    }

    public boolean closeSelectionPopup() {
        return m_selectionModel.closeSelectionPopup();
    }

    public void clearSelection() {
        m_selectionModel.clearSelection();
    }

    /**
     * Order matters here. m_closedWorkState is cancelled first, so model calls that are running
     * and were handed it stop early. Listeners are removed next. The runner closes the model and
     * the filter models only once it has shut down, so no background unit uses them after closing.
     * Views are released after that, and m_closed is set last; a second close throws.
     */
    @Override
    public void close() {
        verifyNotClosed();
        Log.i("ResourcePanelDisplay", hashCode() + " (LRD=" + (m_resourceDisplay != null ? m_resourceDisplay.hashCode() : null) + " Closing");

        // prepare to exit
        m_closedWorkState.cancel();

        // ensure we are disconnected from audio
        m_readAlongResourceManager.tryDisconnectFromAudio(m_audioMarkListener);

        m_settingsModel.removeOnSettingChanged(m_onDigitalLibrarySettingChanged);
        m_settingsModel.removeOnAppSettingsChangedListener(m_appSettingsChangedListener);

        // shut down the runner, closing the work-providing models once it has shut down,
        // and release references to views
        m_runner.shutdown(new QueuedAsyncTaskRunner.ShutdownListener() {
            @Override
            public void onShutdown() {
                if (m_resourceDisplay != null) {
                    m_resourceDisplay.close();
                }
                for (UserVisualFilterModel userVisualFilterModel : m_userVisualFilterModels) {
                    userVisualFilterModel.close();
                }
            }
        });
        releaseActivityViews();
        m_resourcePopup.close();
        m_userInputsModel.close();
        VisualFilterManager.getInstance().removeUserVisualFiltersChangedListener(m_userVisualFiltersChangedListener);

        // set object state to closed
        m_resourceTitle = null;
        m_abbreviatedTitle = null;
        m_closed = true;
    }

    /**
     * Acts on the tapped region's link. Jump, table and sidebar links navigate; popup links show
     * footnotes; references preview or handle embedded URIs; commands run onCommandLinkClicked.
     * popupAnchor is in screen coordinates, and position is the saved start of the tapped text.
     */
    private void onResourceLinkClicked(
        ResourceDisplayRegion displayRegion,
        Rect popupAnchor,
        String position) {
        ResourceDisplayAction action = displayRegion.getActiveHyperlink();
        String displayData =
            action.getDisplayLink() + "|" +
                action.getResourceId() + "|" +
                action.getData() + "|" +
                displayRegion.getBoundingRect();
        Log.i("ResourcePanelDisplay", "Tapped: " + displayData);

        switch (action.getDisplayLink()) {
            case RESOURCE_JUMP_REFERENCE:
            case RESOURCE_JUMP_POSITION:
            case RESOURCE_JUMP_OFFSET:
            case RESOURCE_JUMP_ARTICLE:
            case TABLE:
            case SIDEBAR:
                onJumpLinkClicked(
                    action.getResourceId(),
                    action.getData(),
                    action.getDisplayLink());
                break;

            case POPUP:
                // The footnote popup is anchored at the link, and the link gets a render-only
                // selection so it stays marked while the popup is open.
                m_resourcePopup.showPopupFootnote(action.getData(), popupAnchor);
                m_selectionModel.makeRenderOnlySelection(displayRegion);
                break;

            case REFERENCE:
                String uriReference = action.getData();
                // Embedded display URIs are tried first; a string that parses as none of them is
                // loaded as a data type reference.
                EmbeddedResourceDisplayUri embeddedDisplayData = EmbeddedResourceDisplayUri.create(uriReference);
                if (embeddedDisplayData != null) {
                    handleEmbeddedResourceDisplayUri(embeddedDisplayData, popupAnchor);
                }
                else {
                    IDataTypeReference reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                        .tryLoadReference(uriReference);
                    if (reference == null) {
                        Log.w("ResourcePanelDisplay", "Failed to load hotspot reference");
                    }
                    else {
                        // Factbook references go to the link listener instead of a popup
                        ResourceUrlUtility resourceUrlUtility = ResourceUrlUtility.INSTANCE;
                        // References recognized by isFactbookReference go to the link listener;
                        // others show a preview popup that uses this resource's milestone data
                        // types.
                        if (resourceUrlUtility.isFactbookReference(uriReference)) {
                            m_linkListener.onFactbookLinkClicked(uriReference);
                        }
                        else {
                            m_resourcePopup.showPopupReferencePreview(reference, popupAnchor, getMilestoneDataTypes());
                            m_selectionModel.makeRenderOnlySelection(displayRegion);
                        }
                    }
                }
                break;

            case COMMAND:
                if (!onCommandLinkClicked(action.getResourceId(), action.getData(), position)) {
                    Log.w("ResourcePanelDisplay", "Could not handle hotspot data as " + action.getDisplayLink());
                }
                break;

            default:
                Log.w("ResourcePanelDisplay", "Unexpected display link type: " + action.getDisplayLink().name());
                break;
        }
    }

    /**
     * Handles four embedded URI kinds and ignores any other. Community notes open a side panel for
     * a reference or an offset, notes open a popup, reading plan links mark a session as read, and
     * resource location links open as a pending reading request.
     */
    private void handleEmbeddedResourceDisplayUri(EmbeddedResourceDisplayUri uri, Rect anchorRect) {
        if (uri instanceof CommunityNoteEmbeddedResourceDisplayUri) {
            CommunityNoteEmbeddedResourceDisplayUri communityNoteUri = (CommunityNoteEmbeddedResourceDisplayUri)uri;

            if (communityNoteUri.getReference() != null) {
                // The visible verses are sent along with the tapped reference.
                List<IDataTypeReference> versesForResource = Milestone.toCommunityNotesReferences(m_visibleMilestones);
                IDataTypeReference reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                        .tryLoadReference(communityNoteUri.getReference());
                Log.i("ResourcePanelDisplay", "Showing community note info for reference " + reference);
                m_panelParent.showCommunityNotesSidePanel(new ReferenceCommunityNotesRequest(m_resource, versesForResource, reference));
            }
            else if (communityNoteUri.getOffset() != null){
                int offset = communityNoteUri.getOffset();
                Log.i("ResourcePanelDisplay", "Showing community note info for note at offset " + offset);
                m_panelParent.showCommunityNotesSidePanel(new ResourceOffsetCommunityNotesRequest(m_resource, offset));
            }
        }
        else if (uri instanceof NoteEmbeddedResourceDisplayUri) {
            NoteEmbeddedResourceDisplayUri noteUri = (NoteEmbeddedResourceDisplayUri) uri;
            IPopupNote note = LogosServices.getNotesToolManager().getPopupNote(noteUri.getNoteId());
            Log.i("ResourcePanelDisplay", "Showing popup preview for note id " + noteUri.getNoteId());
            showPopupNote(note, anchorRect);
        }
        else if (uri instanceof ReadingPlanEmbeddedResourceDisplayUri) {
            ReadingPlanEmbeddedResourceDisplayUri readingPlanUri = (ReadingPlanEmbeddedResourceDisplayUri) uri;
            Log.i("ResourcePanelDisplay", "Marking reading plan session as read " + readingPlanUri.getSessionIndex());
            LogosServices.getReadingPlanManager(ApplicationUtility.getApplicationContext()).markReadingPlan(readingPlanUri.getDocumentId(), readingPlanUri.getSessionIndex());
        }
        else if (uri instanceof ResourceLocationEmbeddedResourceDisplayUri) {
            ResourceLocationEmbeddedResourceDisplayUri resourceLocationUri = (ResourceLocationEmbeddedResourceDisplayUri) uri;

            Uri resolvedUri = LogosUriUtility.createBestLogosUri(resourceLocationUri.getResourceId(), resourceLocationUri.getPosition(), resourceLocationUri.getReference());
            // Nothing happens when no URI can be built.
            if (resolvedUri != null) {
                Log.i("ResourcePanelDisplay", "Navigating to logos res uri " + resolvedUri);
                m_panelParent.makePendingRequest(new ReadingFeatureArguments(resolvedUri));
            }
        }
    }

    /**
     * Tries three forms in order and stops at the first that is handled: GoToURL commands,
     * MCIWindow embeds and GoToToday. Any matched GoToURL counts as handled, because a URL the app
     * does not take opens in the browser.
     */
    private boolean onCommandLinkClicked(String linkLogosResId, String linkUrl, String displayedText) {
        String url = null;
        boolean handled = false;

        Matcher gotoUrlMatcher = GO_TO_URL_PATTERN.matcher(linkUrl);
        if(gotoUrlMatcher.matches()) {
            url = gotoUrlMatcher.group(1);
            Log.d("ResourcePanelDisplay", "Command link clicked: " + url);
            final Uri urlUri = Uri.parse(url);
            // URIs with the scheme checked here go to the activity's handler, which reports
            // whether it handled them.
            if(urlUri != null && "logos4".equals(urlUri.getScheme())) {
                final Activity activity = m_panelFragment.getActivity();
                handled = ((ReadingFragmentInterface)activity).handleLogos4Uri(urlUri);
            }
            else if(urlUri != null && "ref.ly".equalsIgnoreCase(urlUri.getHost())) {
                // For the host checked above, compared ignoring case, the URI is converted and
                // treated as an in-app link.
                Uri logosUri = LogosUriUtility.createLogosUriFromReflyUri(urlUri);
                handled = onLogosLinkClicked(linkLogosResId, new LogosUri(logosUri), displayedText);
            }

            if(!handled) {
                IntentUtility.openUrlInBrowser(m_panelFragment.getActivity(), url);
                handled = true;
            }
        }

        // Runs only when the GoToURL step did not handle the command.
        if(!handled && linkUrl.contains("MCIWindow")) {
            // This tends to be an MCI window embed.

            boolean autostart = false;
            String caption = "";
            String fileName = null;

            List<String> parts = Lists.newArrayList();
            Matcher m=MCIWINDOW_PATTERN.matcher(linkUrl);
            while (m.find()) {
                parts.add(m.group(1));
            }

            // Reads each token: "[autostart]" sets autostart, "[caption Intro]" gives the caption
            // "Intro", and "[%clip.wav]" gives the file name "clip.wav". If a token kind repeats,
            // the last one wins.
            for(String part: parts) {
                if(part.equals("[autostart]")) {
                    autostart = true;
                }
                else if(part.startsWith("[caption ")) {
                    // Remove the "[caption " and trailing "]".
                    caption = part.substring("[caption ".length(), part.length() - 1);
                }
                else if(part.startsWith("[%")) {
                    // Remove the "[%" and trailing "]".
                    fileName = part.substring(2, part.length() - 1);
                }
            }

            // Only file names that start with http are played. Audio extensions go to the audio
            // controller as a single track, which starts only if autostart was given; anything
            // else opens the media viewer.
            if(fileName != null && fileName.startsWith("http")) {
                // It's a URL. Let's try to figure out how to play it back.
                if (FileUtility.hasAudioExtension(fileName)) {
                    SingleTrackAudioDataSource featureAudioTrack = new SingleTrackAudioDataSource(fileName, caption, m_resource.getResourceId());
                    SingleTrackAudioRequest request = new SingleTrackAudioRequest(autostart);
                    m_audioController.requestNavigation(featureAudioTrack, request);
                }
                else {
                    IViewMediaManager viewMediaManager = LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext());
                    if (viewMediaManager != null) {
                        viewMediaManager.startViewMediaActivity(m_panelFragment.getActivity(), m_resource.getResourceId(), new LogosUri(fileName),
                                null, null, null, null, m_resource.getDrmRestrictions(null));
                    }
                }
            }
            else {
                Log.i("ResourcePanelDisplay", "Not playing back media embedded in a resource yet. caption: " + caption + " url:" + fileName);
            }
        }

        // Reached whether or not the MCIWindow step found a file, because that step never sets
        // handled.
        if(!handled && linkUrl.contains("GoToToday")) {
            goToToday();

            handled = true;
        }

        return handled;
    }

    /**
     * Returns true for every URI, so the browser fallback in onCommandLinkClicked is never used
     * for these links. Places links open the media viewer, topic guide links open a guide for the
     * ref parameter when the product has that guide, and atlas links open the web atlas.
     */
    private boolean onLogosLinkClicked(final String linkLogosResId, final LogosUri url, final String displayedText) {
        Log.d("ResourcePanelDisplay", "Logos link clicked: " + url.toString() + ", " + url.getScheme() + ", " + url.getSegment());
        final boolean handled;
        final String basePath = url.getSegment();

        if("Places".equals(basePath)) {
            final Activity activity = m_panelParent.getActivity();
            if(activity != null) {
                final IViewMediaManager viewMediaManager = LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext());
                viewMediaManager.startViewMediaActivity(activity, linkLogosResId, url, null, null, displayedText, null, m_resource.getDrmRestrictions(null));
            }

            handled = true;
        }
        else if("Topic Guide".equals(url.getParameters().get("t"))) {
            // The t parameter must match exactly; without the product guide, or with an unreadable
            // reference, nothing opens, but the link still counts as handled.
            if (m_productConfiguration.getGuides().contains(ISharedProductConfiguration.ProductConfigurationGuide.TOPIC_GUIDE)) {
                String referenceSt = url.getParameters().get("ref");
                IDataTypeReference reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                        .tryLoadReference(referenceSt);

                if (reference != null) {
                    GuidePanelArguments guideArgs = new GuidePanelArguments(null, new TopicGuideKey(reference), null);
                    final ReadingFeatureArguments featureArgs = new ReadingFeatureArguments(ReadingPanelKind.TOPIC_GUIDE, guideArgs);
                    m_panelParent.makePendingRequest(featureArgs);
                }
            }

            handled = true;
        }
        else if("atlas".equalsIgnoreCase(url.getEncodedSegment())) {
            // The map style defaults to terrain and becomes flat for a mapstylekind of fl or flat;
            // without a mapid nothing opens.
            String mapId = null;
            String mapStyle = "terrain";

            List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(url.getParameters().entrySet());

            for(Map.Entry<String, String> entry: entries) {
                if("mapid".equalsIgnoreCase(entry.getKey())) {
                    mapId = entry.getValue();
                }
                else if ("mapstylekind".equalsIgnoreCase(entry.getKey())) {
                    String style = entry.getValue();
                    if ((style.equals("fl")) || (style.equals("flat"))) {
                        mapStyle = "flat";
                    }
                }
            }

            if(mapId != null) {
                final String uri = LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext())
                        .getWebAppUrl() + "/tools/atlas/" + mapId + "?layout-reading&style=" + mapStyle;
                IntentUtility.openUrlInBrowser(m_panelFragment.getActivity(), uri);
            }

            handled = true;
        }
        else {
            handled = true;
        }

        return handled;
    }

    /**
     * The parent decides where the request opens.
     */
    private void onJumpLinkClicked(String resourceId, String data, ResourceDisplayLinkType linkType) {
        Log.i("ResourcePanelDisplay", "Clicked jump link for resourceId=" + resourceId + ", data=" + data + ", linkType=" + linkType);

        m_panelParent.handleResourceNavigationRequest(getRequest(resourceId, data, linkType));
    }

    /**
     * Builds a navigation request for a link. An empty or matching normalized id reuses a clone of
     * this resource; any other id is opened. An id that cannot be opened and that the catalog does
     * not know becomes a store request when purchasing is allowed. The link data is then read
     * according to the link type, and sidebar, table and popup-panel links open modally.
     */
    private ResourcePanelNavigationRequest getRequest(String resourceId, String data, ResourceDisplayLinkType linkType) {
        ResourcePanelNavigationRequest request = null;

        ILibraryCatalog libraryCatalog = LogosServices.getLibraryCatalog();
        String defaultResId = libraryCatalog.normalizeResourceId(resourceId);
        request = new ResourcePanelNavigationRequest();
        if (StringUtility.isNullOrEmpty(defaultResId) || Objects.equal(defaultResId, m_resource.getResourceId())) {
            // No other resource is given, so open the same resource as we do now.
            request.resource = m_resource.cloneResource();
        }
        else {
            Resource resource = LogosServices.getOpenResourceHelper().openResource(defaultResId);
            if (resource == null) {
                if (LogosServices.getInAppPurchasingManager(m_applicationContext).allowInAppPurchasing() &&
                        (libraryCatalog.getResourceInfo(defaultResId, ResourceFieldSet.RESOURCE_ID) == null)) {
                    // Ask to buy it.
                    request.storeResourceId = defaultResId;
                }
            }
            else {
                request.resource = resource;
            }
        }

        if (request.resource != null)
        {
            if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_REFERENCE) {
                // The prefix is 12 characters and one separator follows it, so substring(13) keeps
                // only the headword.
                if(data.startsWith("topic+topics")) {
                    // It's a head word in the lexicon, not a reference.
                    // Strip off the known prefix and the separator after it.
                    request.headword = data.substring(13);
                }
                else {
                    // It's a reference.
                    request.reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(data);
                }
            }
            else if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_POSITION) {
                request.savedPosition = data;
            }
            else if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_OFFSET) {
                // A non-numeric offset falls back to 0.
                try {
                    request.resourceOffset = Integer.parseInt(data);
                }
                catch (NumberFormatException e) {
                    request.resourceOffset = 0;
                }
            }
            else {
                // Assume it's an article id.
                request.articleId = data;
            }
        }

        // Sidebar and table links, and links from a popup display, open in a modal location.
        if (linkType == ResourceDisplayLinkType.SIDEBAR ||
                linkType == ResourceDisplayLinkType.TABLE ||
                m_panelParent.isPopupDisplay()) {
            request.openLocation = OpenLocation.MODAL;
        }
        return request;
    }

    private void startDrawing() {
        startDrawing(true);
    }

    /**
     * Redraws the current position. A failed display returns at once, while closing only logs. The
     * selection is cleared first because drawing moves regions. The background step draws with
     * both work states and builds position data. onPostExecute stores that data, even when it is
     * null, and updates the scroll provider, the saved position, the header and the inline search
     * state.
     */
    public void startDrawing(final boolean showWorkingIndicator) {
        if(m_contentWorking) {
            Log.d("ResourcePanelDisplay","startDrawing while we're already working");
        }

        if(m_closing) {
            Log.w("ResourcePanelDisplay", "startDrawing not drawing because closing");
        }

        if(m_failedDisplay) {
            Log.w("ResourcePanelDisplay", "startDrawing not drawing because failed display");
            return;
        }

        Log.i("ResourcePanelDisplay", "startDrawing requested");

        clearSelection();

        run(new EnumAsyncWorkUnit<ResourcePositionData, ReadAsyncWorkKind>(ReadAsyncWorkKind.Draw) {
               @Override
               protected void onPreExecute() {
                   Log.d("ResourcePanelDisplay", "performing startDrawing");

                   setWorking(true, showWorkingIndicator, true);

                   // The first draw after a renderer has reported a size hands that renderer to
                   // the model.
                   if (!m_initializedRenderer && m_hasRenderer)
                   {
                       Log.i("ResourcePanelDisplay", "The resource view size changed and we don't have an initialized renderer, so setting it");
                       m_resourceDisplay.setRenderer(getActiveRenderer());
                       m_initializedRenderer = true;
                   }
               }

               /**
                * Runs in the background thread.
                */
               @Override
               protected ResourcePositionData doInBackground() {
                   ResourcePositionData pi = null;
                   ResourcePosition curPos = null;

                   // Drawing reads the resource, so it holds the resource lock.
                   try(CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                       long t0 = System.currentTimeMillis();
                       Log.d("ResourcePanelDisplay", ResourcePanelDisplay.this.hashCode() + " (LRD=" + ((m_resourceDisplay != null) ? m_resourceDisplay.hashCode() : null) + ", closed=" + m_closed + ") " + "Calling m_resourceDisplay.draw");
                       if (m_resourceDisplay != null) {
                           m_resourceDisplay.draw(getWorkState(), m_closedWorkState);
                           curPos = m_resourceDisplay.getPosition();
                           ResourceTextRange viewWindow = m_resourceDisplay.getVisibleRange();

                           try {
                               // A missing visible range gives an offset and length of 0.
                               int offset = (viewWindow == null) ? 0 : viewWindow.getIndexedOffset();
                               int length = (viewWindow == null) ? 0 : viewWindow.getIndexedLength();

                               if (curPos != null) {
                                   pi = new ResourcePositionData(curPos, curPos.saveToString(), curPos.getArticleName(), offset, length);
                               }
                               else {
                                   pi = null;
                               }
                           } catch (ResourcePositionLoadException ex) {
                               // A position that cannot be saved leaves pi null, so no position
                               // data is produced.
                               Log.w("ResourcePanelDisplay", ex);
                           }
                       }

                       Log.d("ResourcePanelDisplay", ResourcePanelDisplay.this.hashCode() + " (LRD=" + ((m_resourceDisplay != null) ? m_resourceDisplay.hashCode() : null) + ", closed=" + m_closed + ") " + "Draw took " + (System.currentTimeMillis() - t0) + "ms");
                   }

                   return pi;
               }

               /**
                * Runs in the UI thread.
                */
               @Override
               protected void onPostExecute(final ResourcePositionData newPositionData) {
                   // Skipped if the panel closed or the model was never created.
                   if (m_closed || m_resourceDisplay == null)
                       return;

                   setWorking(false);
                   // May become null when the draw produced no position.
                   m_positionData = newPositionData;
                   m_visibleMilestones = m_resourceDisplay.getVisibleMilestones();

                   if(m_scrollProvider != null && m_positionData != null) {
                       m_scrollProvider.setViewWindow(m_positionData.m_indexedOffset, m_positionData.m_indexedLength);
                   }

                   // The order matters: the position save and the header use the new data, and
                   // relayPositionInFilter reads the visibility flag that
                   // checkIfInlineStartOrEndOffScreen has just set.
                   uploadLastPositionSoon();
                   updateHeader();
                   checkIfInlineStartOrEndOffScreen();
                   relayPositionInFilter();

                   SharedResourceDisplayTrackerUtility.startupCompleted(m_resourceDisplay.getClass().getSimpleName());
               }
           }
        );
    }

    /**
     * Does nothing before initialization. Otherwise it queues the margin update, which cancels
     * queued margin and draw units, and then a Draw, which is queued after it and so is not
     * cancelled.
     */
    private void startUpdatingMargins() {
        if(!m_finishedInitializingResourceDisplay) {
            return;
        }

        run(new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(ReadAsyncWorkKind.UpdateMargins) {
                /**
                 * Runs in the UI thread.
                 */
                @Override
                protected void onPreExecute() {
                    setWorking(true);
                }

                /**
                 * Runs in the background thread.
                 */
                @Override
                protected Void doInBackground() {
                    try(CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                        if (m_resourceDisplay != null) {
                            m_resourceDisplay.updateMargins();
                        }
                    }
                    return null;
                }

                /**
                 * Runs in the UI thread.
                 */
                @Override
                protected void onPostExecute(final Void result) {
                    if (m_closed) {
                        return;
                    }

                    setWorking(false);
                }
            }
        );

        startDrawing();
    }

    /**
     * Starts the loader once per panel; later calls do nothing, even after it has finished.
     */
    private void startVerseMapRelativePositionLoadData() {
        if(m_verseMapDataAsyncLoader == null) {
            m_verseMapDataAsyncLoader = OurAsyncTask.execute(new VerseMapDataLoadTask());
        }
    }

    /**
     * Snapshot of a finished navigation, so completeNavigation can run either immediately or later
     * from completeScroll.
     */
    private class NavigationCompletionData {
        final boolean cancelled;
        final boolean wasInitialNavigation;
        final ReadingPanelNavigationArguments navigationArguments;
        final ResourceLocationRequirement locationRequirement;
        final NavigationBackgroundResult result;

        public NavigationCompletionData(boolean topCancelled, boolean isInitialNavigation,
                ReadingPanelNavigationArguments request, ResourceLocationRequirement locationRequirementToNavigateTo,
                NavigationBackgroundResult navigationResult) {
            cancelled = topCancelled;
            wasInitialNavigation = isInitialNavigation;
            navigationArguments = request;
            locationRequirement = locationRequirementToNavigateTo;
            result = navigationResult;
        }
    }

  /** The completed result of the background navigation work. */
  private static class NavigationBackgroundResult {
    /** True if the panel successfully navigated to some position in the resource. */
    public final boolean successfullyNavigated;

    /** True if the panel successfully navigated to the exact position requested. */
    public final boolean successfullyNavigatedToRequestedLocation;

    /** The position data after navigation. */
    public final ResourcePositionData positionData;

    public NavigationBackgroundResult(
        boolean successfullyNavigated,
        boolean successfullyNavigatedToRequestedLocation,
        ResourcePositionData positionData) {
      this.successfullyNavigated = successfullyNavigated;
      this.successfullyNavigatedToRequestedLocation = successfullyNavigatedToRequestedLocation;
      this.positionData = positionData;
    }

    /**
     * True only when position data exists and holds a position.
     */
    public boolean hasPosition() {
      return positionData != null && positionData.getPosition() != null;
    }
  }

    /**
     * Mutes audio-driven navigation while this request runs, if the panel is connected to audio.
     */
    private void startNavigating(ResourceNavigationRequest request, List<FeatureLocation> defaultLocations) {

        if( m_readAlongResourceManager.isConnectedToAudio(m_audioMarkListener)) {
            m_ignoreAudioMarks = true;
        }

        doStartNavigating(request, defaultLocations);
    }

    /**
     * Queues a Navigate unit. Unless the source is already scrolling, popups and the selection are
     * closed and the soft keyboard is hidden first. The pending-play check is taken when the
     * request is queued, not when it runs.
     */
    private void doStartNavigating(final ResourceNavigationRequest request, final List<FeatureLocation> defaultLocations) {

        if(!request.getNavigationArguments().getNavigationSource().isAlreadyScrolling()) {
            closeSelectionPopup();
            clearSelection();
            WindowUtility.hideSoftKeyboard(m_panelFragment.getActivity(), m_panelFragment.getActivity().getWindow());
        }

        final boolean playAudioRequested = Objects.equal(m_resource.getResourceId(), m_readAlongResourceManager.getPendingPlaySurfaceResourceId());

        Log.d("ResourcePanelDisplay", "doStartNavigating requested");

        run(new EnumAsyncWorkUnit<NavigationBackgroundResult, ReadAsyncWorkKind>(ReadAsyncWorkKind.Navigate) {
            @Override
            protected void onPreExecute() {

                Log.i("ResourcePanelDisplay", "Performing doStartNavigating navigation request=" + request);

                // After the first navigation, the position being left is recorded in history
                // before moving, unless the source is already scrolling.
                if (m_hasNavigatedToInitialPosition && !request.getNavigationArguments().getNavigationSource().isAlreadyScrolling()) {
                    updateHistory(request.getNavigationArguments(), true);
                }

                setWorking(true);

                // Page turns and scrolls may use a different page view than last time, so the
                // model gets the view about to be used. For a page turn that is the child not
                // displayed (index 1 when 0 is shown); for a scroll it is the displayed child.
                if (request.getPageTurnDirection() != null || request.getScrollAmount() != null) {
                    // We're about to page turn or scroll
                    // In case the scroll display has changed since the last navigation, pass the new one to the resource display.

                    ResourceDisplayRenderer renderer = null;

                    if (request.getPageTurnDirection() != null) {
                        // Get the renderer we are about to change to.
                        renderer = (ResourceDisplayRenderer)
                                m_flipperView.getChildAt(
                                        m_flipperView.getDisplayedChild() == 0 ?
                                                1 : 0).findViewById(R.id.read_display_resource);
                    }
                    else {
                        // Get the renderer we are about to scroll on.
                        renderer = (ResourceDisplayRenderer)
                                m_flipperView.getChildAt(
                                        m_flipperView.getDisplayedChild()).findViewById(R.id.read_display_resource);
                    }

                    // Only hand the renderer over once it has a size.

                    if (renderer.getDisplayHeight() != 0 && renderer.getDisplayWidth()!=0) {
                        // Only a view with a size is handed over. A zero-size view leaves the
                        // model without a renderer and resets both flags, and a later size report
                        // or the failed-page-turn path sets them again.
                        m_resourceDisplay.setRenderer(renderer);
                    }
                    else {
                        // This renderer has no size.
                        // Pass null to m_resourceDisplay.setRenderer.
                        m_resourceDisplay.setRenderer(null);
                        m_hasRenderer = false;
                        m_initializedRenderer = false;
                    }

                }

                // Hands over the active renderer the first time one with a size exists.
                if (!m_initializedRenderer && m_hasRenderer) {
                    Log.i("ResourcePanelDisplay", "The resource view size changed and we don't have an initialized renderer, so setting it");
                    m_resourceDisplay.setRenderer(getActiveRenderer());
                    m_initializedRenderer = true;
                }
            }

            @Override
            protected NavigationBackgroundResult doInBackground() {

                NavigationBackgroundResult result;

                boolean successfullyNavigated = false;
                boolean successfullyNavigatedToRequestedLocation = false;

                // Intermediate scroll steps skip building position data to stay cheap. That leaves
                // positionData null, so onPostExecute keeps the old data.
                boolean scrolling = request.getScrollAmount() != null && request.getNavigationArguments().getNavigationSource().hasMoreScrolling();

                boolean hasInlineSearchRanges = request.getInlineSearchDisplayData() != null &&
                        request.getInlineSearchDisplayData().getContextualizedRanges().size() > 0;

                boolean enableInlineSearch = hasInlineSearchRanges;

                try(CloseableLock ignored1 = SinaiLock.INSTANCE.lock(m_resource.getResourceId())){

                    // The first navigation tries the requested location and falls back to
                    // navigateToBestInitialLocation. Later navigations do exactly one of location,
                    // page turn or scroll.
                    if (!m_hasNavigatedToInitialPosition) {

                        boolean navigatedToLocation = false;

                        if (request.getLocation() != null) {

                            Log.d("ResourcePanelDisplay", "Attempting to use requested location for " + m_resource.getResourceId() + ": " + request.getLocation());

                            // Update the screen right away unless inline search ranges are to be shown.
                            navigatedToLocation = navigateToLocation(request.getLocation(), !enableInlineSearch);
                            if(navigatedToLocation) {
                                successfullyNavigatedToRequestedLocation = true;
                            }
                        }

                        // The fallback runs only if the unit was not cancelled. The
                        // requested-location flag is then true only when no location was requested
                        // at all.
                        if (!navigatedToLocation && !getWorkState().isCancelled()) {
                            // We need to navigate to an initial location.
                            successfullyNavigated = navigateToBestInitialLocation(defaultLocations);
                            // A location that was passed in but not navigated to counts as missed.
                            successfullyNavigatedToRequestedLocation = request.getLocation() == null;
                        }
                        else {
                            successfullyNavigated = navigatedToLocation;
                        }
                    }
                    else {
                        if (request.getLocation() != null) {
                            successfullyNavigated = navigateToLocation(request.getLocation());
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        }
                        else if (request.getPageTurnDirection() != null) {
                            successfullyNavigated = navigateToPage(request.getPageTurnDirection());
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        }
                        else if (request.getScrollAmount() != null) {
                            float actualScrollAmount = navigateByScrolling(request.getScrollAmount());
                            // The model returns Float.MIN_VALUE when scrolling failed; any other
                            // value is the distance actually moved.
                            successfullyNavigated = actualScrollAmount != Float.MIN_VALUE;

                            // The paginated touch listener is told how far the model actually
                            // moved.
                            if (successfullyNavigated && m_scrollingOnTouchListener != null ) {
                                m_scrollingOnTouchListener.additionalScroll(actualScrollAmount);
                            }
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        }
                    }

                    ResourcePositionData positionData = null;

                    // After the first navigation, position data is built even when this navigation
                    // failed, so the panel keeps reporting where it is.
                    if(successfullyNavigated || m_hasNavigatedToInitialPosition) {

                        if(!scrolling) {
                            ResourcePosition newPosition = m_resourceDisplay.getPosition();
                            ResourceTextRange visibleRange = m_resourceDisplay.getVisibleRange();

                            if(newPosition != null) {

                                try {
                                    // visibleRange is used without a null check whenever a
                                    // position exists.
                                    positionData = new ResourcePositionData(newPosition, newPosition.saveToString(), newPosition.getArticleName(),  visibleRange.getIndexedOffset(), visibleRange.getIndexedLength());
                                }
                                catch (ResourcePositionLoadException e) {
                                    Log.w("ResourcePanelDisplay", e);
                                }
                            }
                        }
                    }

                    // If play was pending for this resource when the request was queued, the
                    // read-along resource is prepared here so completeNavigation can start audio.
                    if (playAudioRequested && m_resource.isAudioTarget()) {
                        m_readAlongResourceManager.prepareReadAlongResource(m_resource.getResourceId(), m_resource.getAudioTargetId());
                    }

                    result = new NavigationBackgroundResult(successfullyNavigated, successfullyNavigatedToRequestedLocation, positionData);
                }

                return result;
            }

            @Override
            protected void onPostExecute(NavigationBackgroundResult result) {
                if (m_closed) {
                    return;
                }

                // Until the first navigation has finished, the indicator change is not delayed.
                setWorking(false, false, m_hasNavigatedToInitialPosition);
                m_completeLastNavigationCallback = null;

                // Captured before the flag may be set below.
                boolean wasInitialNavigation = !m_hasNavigatedToInitialPosition;
                boolean wasCancelled = getWorkState().isCancelled();

                if (wasCancelled) {
                    Log.i("ResourcePanelDisplay", "Navigation was cancelled");
                } else if (!result.successfullyNavigated) {
                    Log.w("ResourcePanelDisplay", "Navigation failed");
                } else if (wasInitialNavigation && !result.successfullyNavigatedToRequestedLocation && request.getLocationRequirement() == ResourceLocationRequirement.REQUIRED) {
                    Log.w("ResourcePanelDisplay", "Navigation to initially requested location failed, but we did navigate somewhere");
                }

                // A first navigation that failed without being cancelled shows the error UI.
                // Otherwise position and milestones are taken whenever a position exists, except
                // after a cancelled first navigation, which leaves the panel uninitialized so the
                // next navigation is again treated as the first.
                if (!wasCancelled && !result.successfullyNavigated && wasInitialNavigation) {
                    setFailedResourceDisplay(ResourceError.OTHER);
                } else if ((!wasCancelled || !wasInitialNavigation) && result.hasPosition()) {

                    m_positionData = result.positionData;
                    m_visibleMilestones = m_resourceDisplay.getVisibleMilestones();

                    if(m_scrollProvider != null) {
                        m_scrollProvider.setViewWindow(m_positionData.m_indexedOffset, m_positionData.m_indexedLength);
                    }

                    // Page flips are skipped if the activity lifecycle changed while the work ran.
                    // In right-to-left resources the direction is inverted so the animation
                    // matches the reading direction.
                    if(request.getPageTurnDirection() != null && !m_activityChangedWhileContentWorking) {
                        // If RTL, need to swap direction
                        if(result.successfullyNavigated) {
                            flipPage(m_resource.isRightToLeft()? request.getPageTurnDirection().invert() : request.getPageTurnDirection());
                        }
                        else {
                            // A failed page turn leaves the model holding the hidden page's
                            // renderer from onPreExecute, so the displayed one is handed back if
                            // it has a size.
                            ResourceDisplayRenderer activeRenderer = getActiveRenderer();

                            if(activeRenderer.getDisplayHeight() != 0 && activeRenderer.getDisplayWidth() != 0) {
                                m_resourceDisplay.setRenderer(activeRenderer);
                                m_hasRenderer = true;
                                m_initializedRenderer = true;
                            }
                        }
                    }

                    // From here on navigations take the ordinary branch, and the fallback
                    // locations are no longer needed.
                    m_hasNavigatedToInitialPosition = true;
                    m_defaultLocations = null;
                }
                boolean visualCueShown = false;
                if (result.successfullyNavigated && result.hasPosition()) {
                    // The cue needs the active renderer to be a View and a point for the new
                    // position; otherwise only an error is logged.
                    if (request.shouldShowVisualCue()) {

                        ResourceDisplayRenderer renderer = getActiveRenderer();

                        if (renderer instanceof View) {

                            visualCueShown = m_resourceDisplay.getPointAtPosition(result.positionData.getPosition(), m_visualCuePoint);

                            //visual cue must have something to point at
                            if (visualCueShown) {
                                m_visualCuePopup.showAtLocation((View) renderer, m_visualCuePoint.x, m_visualCuePoint.y);
                            }
                        }

                        if (!visualCueShown) {
                            Log.e("ResourcePanelDisplay", "Not showing visual cue. position="+result.positionData.getPosition()+", renderer="+renderer);
                        }
                    }
                }

                // Scroll accumulation restarts after every finished navigation, whether cancelled
                // or not.
                m_accumulatedScrollAmount = 0.0f;

                final NavigationCompletionData navigationCompletionData = new NavigationCompletionData(wasCancelled, wasInitialNavigation, request.getNavigationArguments(), request.getLocationRequirement(), result);

                // Sources that expect more scrolling hold completion back until completeScroll, so
                // history and audio are not updated on every step.
                if(!request.getNavigationArguments().getNavigationSource().hasMoreScrolling()) {

                    // This navigation is not scrolling, so we can complete it now.
                    Log.d("ResourcePanelDisplay", "Calling completeNavigation directly");
                    completeNavigation(navigationCompletionData);
                }
                else {

                    // We still have scrolling steps left so just save off this information in case it's needed later.
                    m_completeLastNavigationCallback = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ResourcePanelDisplay", "Calling completeNavigation via callback");
                            completeNavigation(navigationCompletionData);
                        }
                    };
                }
            }

            private boolean navigateToLocation(FeatureLocation location) {
                return navigateToLocation(location, true);
            }

            // Converts the location with this unit's work state. A cancelled conversion, or one
            // that finds no position, returns false; updateScreenNow is passed through to the
            // model.
            private boolean navigateToLocation(FeatureLocation location, boolean updateScreenNow) {

                boolean success = false;

                ResourcePosition position = convertLocationToResourcePosition(location, getWorkState());

                if (!getWorkState().isCancelled()) {
                    if(position != null) {
                        return navigateToPosition(position, updateScreenNow);
                    }
                }

                return success;
            }

            private boolean navigateToPosition(ResourcePosition position, boolean updateScreenNow) {
                final long navigateToPositionStart = System.currentTimeMillis();

                Log.i("ResourcePanelDisplay", "Navigating to position " + position);
                boolean result = m_resourceDisplay.navigateToPosition(position, updateScreenNow, getWorkState(), m_closedWorkState);
                Log.d("ResourcePanelDisplay", "navigateToPosition took " + (System.currentTimeMillis() - navigateToPositionStart) + "ms");
                return result;
            }

            private boolean navigateToPage(DisplayDirection pageTurnDirection) {
                final long navigateToPageStart = System.currentTimeMillis();

                Log.i("ResourcePanelDisplay", "Navigating via page turn " + pageTurnDirection.name());
                boolean result = m_resourceDisplay.navigateToPage(pageTurnDirection, getWorkState(), m_closedWorkState);
                Log.d("ResourcePanelDisplay", "navigateToPage took " + (System.currentTimeMillis() - navigateToPageStart) + "ms");
                return result;
            }

            private float navigateByScrolling(float scrollAmount) {
                final long navigateByScrollingStart = System.currentTimeMillis();

                Log.i("ResourcePanelDisplay", "Navigating via scrolling " + scrollAmount + " pixels");
                float result = m_resourceDisplay.navigateToScrollPosition(scrollAmount, getWorkState(), m_closedWorkState);
                Log.d("ResourcePanelDisplay", "navigateByScrolling took " + (System.currentTimeMillis() - navigateByScrollingStart) + "ms and moved " + result + " pixels");
                return result;
            }

            // Tries candidates in order until one works: queued default locations, today's
            // devotional or lectionary reading, the last saved position, the product's default
            // Bible reference for Bible resources or the default Bible resource, and finally the
            // resource start position. Cancellation is checked between steps.
            private boolean navigateToBestInitialLocation(List<FeatureLocation> defaultLocations) {
                if (defaultLocations!=null) {
                    for (FeatureLocation location : defaultLocations) {
                        if (navigateToLocation(location)) {
                            return true;
                        }
                        if (getWorkState().isCancelled()) {
                            return false;
                        }
                    }
                }

                for (FeatureLocation location : getPreferredResourceLocations(m_resource)) {
                    if (navigateToLocation(location)) {
                        return true;
                    }
                    if (getWorkState().isCancelled()) {
                        return false;
                    }
                }

                ResourcePosition lastPosition = m_preferencesManager.getLastPosition(m_resource);

                if (lastPosition != null) {
                    if (navigateToPosition(lastPosition, true)) {
                        return true;
                    }
                }

                if (getWorkState().isCancelled()) {
                    return false;
                }

                if (m_resource.isBible() || m_resource.getResourceId().equals(m_productConfiguration.getDefaultBibleResourceId())) {
                    IDataTypeReference defaultBibleReference = DataTypeUtility.getDataTypeManagerInstance().tryLoadReference(m_productConfiguration.getDefaultBibleReference());
                    if (defaultBibleReference != null) {
                        if (navigateToLocation(new ReferenceFeatureLocation(defaultBibleReference))) {
                            return true;
                        }
                    }

                    if (getWorkState().isCancelled()) {
                        return false;
                    }
                }

                if (getWorkState().isCancelled()) {
                    return false;
                }

                Log.i("ResourcePanelDisplay", "Initial navigation is using default resource start position");
                // The start position was set during initialization.
                return navigateToPosition(m_resourceStartPosition, true );
            }

            // Yields at most two candidates, and only when today's reference exists for the
            // resource's kind.
            private List<FeatureLocation> getPreferredResourceLocations(Resource resource) {
                List<FeatureLocation> result = Lists.newArrayList();

                if (resource.isDailyDevotional()) {
                    IDataTypeReference todaysDevotional = DataTypeUtility.getTodayReference(CommonResourceType.DailyDevotional);
                    if (todaysDevotional != null) {
                        result.add(new ReferenceFeatureLocation(todaysDevotional));
                    }
                }

                if (resource.isLectionary()) {
                    IDataTypeReference todaysReadings = DataTypeUtility.getTodayReference(CommonResourceType.BibleLectionary);
                    if (todaysReadings != null) {
                        result.add(new ReferenceFeatureLocation(todaysReadings));
                    }
                }

                return result;
            }
        });
    }

  /**
   * Turns a supported location into a position in this resource. Saved, offset and article
   * locations must name this resource's id or they give null. Relative locations need a loaded
   * index. References and headwords are key-linked into this resource and give the start of the
   * range found. Unsupported types give null.
   */
  private ResourcePosition convertLocationToResourcePosition(
      FeatureLocation location, WorkState workState) {
    long convertStart = System.currentTimeMillis();
    ResourcePosition outPosition = null;
    
    // A loaded position is used as it is, without checking its resource.
    if (location instanceof LoadedPositionResourceLocation) {
      LoadedPositionResourceLocation loadedLocation = (LoadedPositionResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a loaded position: " + loadedLocation.position);
      outPosition = loadedLocation.position;
    } else if (location instanceof IndexedOffsetResourceLocation) {
      IndexedOffsetResourceLocation indexedLocation = (IndexedOffsetResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is an indexedOffset position: " + indexedLocation.indexedOffset);
      
      if (m_resource.getResourceId().equals(indexedLocation.resourceId)) {
        outPosition = m_resource.createPositionFromIndexedOffset(indexedLocation.indexedOffset, WorkState.NONE);
      }   
    } else if (location instanceof ResourcePositionResourceLocation) {
      ResourcePositionResourceLocation savedLocation = (ResourcePositionResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a saved position: resId=" + savedLocation.resourceId + ", pos=" + savedLocation.position);
      
      if (m_resource.getResourceId().equals(savedLocation.resourceId)) {
        outPosition = m_resource.loadPositionFromString(savedLocation.position);
      }
    } else if (location instanceof ArticleResourceLocation) {
      ArticleResourceLocation articleLocation = (ArticleResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is an article: resId=" + articleLocation.resourceId + ", artId=" + articleLocation.articleId);
      
      if (m_resource.getResourceId().equals(articleLocation.resourceId)) {
        outPosition = m_resource.findDisplayArticlePosition(articleLocation.articleId, workState);
      }
    } else if (location instanceof RelativePositionResourceLocation) {
      RelativePositionResourceLocation relativeLocation =
          (RelativePositionResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a relative position: " +
          relativeLocation.relativePosition);
      
      // Reading the index also starts its loader, so a relative location can fail until the index
      // has loaded.
      if (getRelativePositionIndex() != null) {
        ResourceRelativePositionIndex index = getRelativePositionIndex();
        if (index != null) {
          outPosition =
              index.getPosition(relativeLocation.relativePosition, workState);
        }
      }
    } else if (location instanceof ReferenceFeatureLocation) {
      ReferenceFeatureLocation referenceLocation = (ReferenceFeatureLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a reference: " + referenceLocation.reference.saveToString());
      
      KeyLinkManager keyLinkMan = LogosServices.getKeyLinkManager(m_applicationContext);
      KeyLinkResult result = keyLinkMan.keyLink(
          new KeyLinkRequest(
              referenceLocation.reference, m_resource, true, false, m_resource));
      // Only a successful key link that has a text range counts.
      if (result != null &&
          result.getError() == KeyLinkError.SUCCESS && result.getTextRange() != null) {
        outPosition = result.getTextRange().getStart();
      }
    } else if (location instanceof HeadwordResourceLocation) {
      HeadwordResourceLocation headwordLocation = (HeadwordResourceLocation)location;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a headword: " + headwordLocation.headword);
      
      KeyLinkManager keyLinkMan = LogosServices.getKeyLinkManager(m_applicationContext);
      KeyLinkResult result = keyLinkMan.keyLink(
          new KeyLinkRequest(m_resource, headwordLocation.headword, null));
      if (result != null &&
          result.getError() == KeyLinkError.SUCCESS && result.getTextRange() != null) {
        outPosition = result.getTextRange().getStart();
      }
    }
    
    if (outPosition != null) {
      Log.i("ResourcePanelDisplay", "Converted location to position: " + outPosition);
    } else {
      Log.w("ResourcePanelDisplay", "Could not convert location to position");
    }
    
    // The display hash logs as null when the resource display has not been set yet.
    Log.d(
        "ResourcePanelDisplay",
        hashCode()
            + " (LRD="
            + (m_resourceDisplay != null ? m_resourceDisplay.hashCode() : null)
            + ", closed="
            + m_closed
            + ")"
            + " convertLocationToResourcePosition took "
            + (System.currentTimeMillis()-convertStart)
            + "ms");
    return outPosition;
  }

  
  /**
   * Uploads the position, updates the header and audio, creates history items, and raises
   * navigated events.
   */
  private void completeNavigation(NavigationCompletionData completionData) {
    long completionStart = System.currentTimeMillis();

    // Successful, uncancelled navigations schedule the position save, refresh the header and then
    // align the audio.
    if (!completionData.cancelled && completionData.result.successfullyNavigated) {
      Log.d("ResourcePanelDisplay", "completeNavigation: uploadLastPositionSoon");
      uploadLastPositionSoon();
      Log.d("ResourcePanelDisplay", "completeNavigation: updateHeader");
      updateHeader();

      Log.d("ResourcePanelDisplay", "completeNavigation: audio");
      // Audio moves when there is a position and one of two cases holds. Either a play request is
      // pending for this resource and audio exists, which also starts playback and clears the
      // request, or this panel's own navigation ran while it was connected to audio, which
      // repositions the audio without playing.
      boolean startNarrating =
          Objects.equal(
              m_resource.getResourceId(), m_readAlongResourceManager.getPendingPlaySurfaceResourceId());
      boolean hasPosition = m_positionData != null && m_positionData.getPosition() != null;
      boolean canPlayAudio =
          startNarrating && m_readAlongResourceManager.isAudioAvailable(m_resource.getResourceId());
      boolean boundToPanel =
          m_ignoreAudioMarks && m_readAlongResourceManager.isConnectedToAudio(m_audioMarkListener);
      if (hasPosition && (boundToPanel || canPlayAudio)) {
        try {
          Log.d("ResourcePanelDisplay", "completeNavigation: navigateAudio()");
          m_readAlongResourceManager.navigateAudio(
              m_audioMarkListener, m_positionData.getPosition().getIndexedOffset(), canPlayAudio);
        } catch (ResourcePositionLoadException e) {
          Log.w("ResourcePanelDisplay", e);
          Toast.makeText(m_applicationContext, R.string.error_loading_audio, Toast.LENGTH_SHORT)
              .show();
        }
        if (canPlayAudio) {
          m_readAlongResourceManager.setPendingPlaySurfaceResourceId(null);
        }
        // Audio-driven navigation resumes once the audio has been moved.
        m_ignoreAudioMarks = false;
      }
    }

    // Failed navigations also update history and notify, so the parent learns of the failure;
    // cancelled ones do neither.
    if (!completionData.cancelled) {
      Log.d("ResourcePanelDisplay", "completeNavigation: updateHistory");
      updateHistory(completionData.navigationArguments, completionData.result.successfullyNavigated);
      Log.d("ResourcePanelDisplay", "completeNavigation: onNavigated");
      onNavigated(
          completionData.navigationArguments,
          completionData.result.successfullyNavigated,
          completionData.result.successfullyNavigatedToRequestedLocation,
          completionData.wasInitialNavigation,
          completionData.locationRequirement,
          completionData.navigationArguments.getNavigationSource().isLikePageTurn());

      // The first successful navigation loads the user filters, once per panel.
      if (completionData.wasInitialNavigation && completionData.result.successfullyNavigated) {
        Log.d("ResourcePanelDisplay", "completeNavigation: ensureUserVisualFiltersLoaded");
        ensureUserVisualFiltersLoaded();
      }
    }

    Log.d("ResourcePanelDisplay", "completeNavigation took " + (System.currentTimeMillis() - completionStart) + "ms");
  }

  /**
   * On success the read segment is tracked and the parent receives the new pane location. A
   * required location that was not reached shows a toast only when the parent's view is visible on
   * screen; page-turn-like sources never show it.
   */
  private void onNavigated(
      ReadingPanelNavigationArguments panelNavigationArguments,
      boolean success,
      boolean successfullyNavigatedToRequestedLocation,
      boolean wasInitialNavigation,
      ResourceLocationRequirement locationRequirement,
      boolean isPageTurn) {
    verifyNotClosed();
    if (success) {
      updateTrackedPosition();
      ReadingPaneLocation location = new ReadingPaneLocation(m_resource.getResourceId(), getSavedPosition(), m_panelFragment.getBestReferenceForPaneLocation());
      m_panelParent.onPanelLocationChanged(panelNavigationArguments, location);
    }

    if (locationRequirement == ResourceLocationRequirement.REQUIRED &&
        !successfullyNavigatedToRequestedLocation && !isPageTurn) {
      // Assumes the parent is a Fragment that has a view.
      Fragment parentFragment = (Fragment) m_panelParent;
      if (parentFragment != null && parentFragment.getView().getGlobalVisibleRect(new Rect())) {
        Toast.makeText(m_applicationContext, R.string.navigation_failed, Toast.LENGTH_SHORT).show();
      } else {
        Log.d("ResourcePanelDisplay", "Failed to navigate, but view is not visible.");
      }
    }
  }

  /**
   * Skips excluded requests and parents that keep no resource history. For successful navigations
   * with INCLUDE it records the visible Bible reference on the history runner. It then manages the
   * back stack: the same position with the same search replaces the last item; otherwise a
   * repeated page turn, a repeated link-panel page turn or the same inline search removes the last
   * item before a new one is added, and new items are added only on success or before a model
   * exists.
   */
  private void updateHistory(
      ReadingPanelNavigationArguments navigationArguments,
      boolean navigationSuccessful) {
    if (navigationArguments.getHistoryOptions() == HistoryOptions.EXCLUDE) {
      return;
    }
    
    // Only create history items when the parent wants them.
    if (!m_panelParent.createsResourceHistoryItems())
      return;
    
    boolean isPageTurn = navigationArguments.getNavigationSource().isLikePageTurn();
    
      if (navigationSuccessful) {
        if (navigationArguments.getHistoryOptions() == HistoryOptions.INCLUDE) {
          // Values are captured on the UI thread for the background unit.
          final String resourceId = m_resource.getResourceId();
          final IBibleReference reference = getVisibleBibleReferenceRange();
          m_historyRunner.submit(
              new AsyncWorkUnit<Void>() {
                @Override
                protected Void doInBackground() {
                  if (reference != null) {
                    LogosServices.getHistoryManager(m_applicationContext)
                        .addReferenceItem(
                            resourceId,
                            reference,
                            isPageTurn
                                || navigationArguments
                                    .getNavigationSource()
                                    .isLikeLinkPanelPageTurn());
                    SavedPositionsManager.getInstance().updateItem(reference);
                  }
                  return null;
                }

                @Override
                public String toString() {
                  return "UpdateHistory";
                }
              });
        }
      }

      ResourcePanelHistoryItem lastBackItem = null;

      // Only the last back item of this worksheet section is considered, and only if it came from
      // a resource panel.
      ReadingPanelHistoryItem backItem =
          m_panelHistoryManager.findLastBackHistoryItemForWorksheetSection(m_worksheetSectionId);
      if (backItem instanceof ResourcePanelHistoryItem) {
        lastBackItem = (ResourcePanelHistoryItem) backItem;
      }

      String location = getSavedPosition();

      // Don't create back items if we don't have the panel in a sane location
      if (location != null) {
        String lastSearchQuery = lastBackItem != null ? lastBackItem.getInlineSearchQuery() : null;
        String inlineSearchQuery = m_panelFragment.getInlineSearchQuery();
        String lastSearchRangeTitle =
            lastBackItem != null ? lastBackItem.getInlineSearchreferenceRangeTitle() : null;
        String inlineSearchRangeTitle = getInlineSearchReferenceRangeTitle();
        boolean isInlineSearch = inlineSearchQuery != null;
        // The search counts as changed when either the query or the range title differs from the
        // last item's.
        boolean isSearchChanged =
            !(Objects.equal(lastSearchQuery, inlineSearchQuery)
                && Objects.equal(lastSearchRangeTitle, inlineSearchRangeTitle));

        // Turning from page A to B and then to C leaves a single page-turn item, because each new
        // page turn removes the previous one, while following a link after a page turn keeps the
        // page-turn item.
        if (navigationSuccessful
            && lastBackItem != null
            && Objects.equal(lastBackItem.getResourcePosition(), location)
            && !isSearchChanged) {
          // Same position, so replace the item
          lastBackItem.replaceIsPageTurn(lastBackItem.isPageTurn() && isPageTurn);
          m_panelHistoryManager.applyBackHistory();
        } else {
          // Remove the last item if this is another page turn (the same position would have been
          // replaced) or the same inline search
          if (navigationSuccessful
              && lastBackItem != null
              && ((lastBackItem.isPageTurn() && isPageTurn)
                  || (lastBackItem.getNavigationSource().isLikeLinkPanelPageTurn()
                      && navigationArguments
                          .getNavigationSource()
                          .isLikeLinkPanelPageTurn())
                  || (isInlineSearch && !isSearchChanged))) {
            m_panelHistoryManager.removeBackHistoryItem(lastBackItem);
          }

          // Create the item if navigation succeeded or there is no resource display yet
          if (navigationSuccessful || m_resourceDisplay == null) {
            ResourcePanelHistoryItem item =
                new ResourcePanelHistoryItem(
                    getHistoryTitle(),
                    m_worksheetSectionId,
                    navigationArguments.getNavigationId(),
                    navigationArguments.getNavigationSource(),
                    m_resource.getResourceId(),
                    location,
                    isPageTurn,
                    m_panelFragment.getInlineSearchQuery(),
                    getInlineSearchReferenceRangeTitle());
            m_panelHistoryManager.submitBackHistoryItem(item);

            // Global history gets the item only for successful navigations with INCLUDE;
            // local-only history stays in the panel's back stack.
            if (navigationSuccessful
                && navigationArguments.getHistoryOptions() == HistoryOptions.INCLUDE) {
              LogosServices.getHistoryManager(m_applicationContext).submitHistoryItemAsync(item);
            }
          }
        }
      }
  }

  private String getInlineSearchReferenceRangeTitle() {
    ReferenceRange referenceRange = m_panelFragment.getInlineSearchReferenceRange();
    if (referenceRange != null) {
      return referenceRange.getDisplayableTitle();
    }
    return null;
  }

  private void setWorking(boolean working) {
    setWorking(working, true, true);
  }

  /**
   * Notifies the fragment only when the working state flips, or when the spinner choice changes
   * while working; going from working without a spinner to working with one shows it. Each flip
   * also resets the lifecycle-change flag.
   */
  private void setWorking(boolean working, boolean showSpinner, boolean delayWorkingIndicator) {
    if (working != m_contentWorking || (working && showSpinner != m_contentShowWorkingIndicator)) {

      if (working != m_contentWorking) {
        // Reset the lifecycle flag whenever the working state changes.
        m_activityChangedWhileContentWorking = false;
        m_contentWorking = working;
      }

      boolean showWorking = working && showSpinner;

      m_contentShowWorkingIndicator = showWorking;
      m_panelFragment.onShowPanelWorkIndicator(showWorking, delayWorkingIndicator);
    }
  }

  /**
   * In paginated view the flipper animates toward the next or previous child; ViewFlipper wraps
   * around, so with two children both directions alternate between them. In scrolling view it only
   * scrolls the displayed page view down by a fixed pixel amount.
   */
  private void flipPage(DisplayDirection direction) {
    if (!m_settingsModel.getIsScrollingReadView()) {
      if (direction == DisplayDirection.BACKWARD) {
        m_flipperView.setInAnimation(m_applicationContext, R.anim.slide_in_left);
        m_flipperView.setOutAnimation(m_applicationContext, R.anim.slide_out_right);

        m_flipperView.showPrevious();
      } else {
        m_flipperView.setInAnimation(m_applicationContext, R.anim.slide_in_right);
        m_flipperView.setOutAnimation(m_applicationContext, R.anim.slide_out_left);

        m_flipperView.showNext();
      }
    } else {
      m_flipperView.getChildAt(m_flipperView.getDisplayedChild()).scrollBy(0, 300);
    }
  }

  /**
   * Sets the subtitle from the visible Bible range, else the article title, else an empty string.
   * With page milestones it also builds the footer text from the first and last visible page
   * references: pages 12 through 14 give a short range rendering and a single page gives that page
   * alone. The footer height becomes the text size plus 10 pixels.
   */
  private void updateHeader() {
    IDataTypeReference headerRef = getVisibleBibleReferenceRange();
    IPageReference firstRef = null;
    IPageReference lastRef = null;
    // Page references are collected only when no Bible range exists; otherwise the footer page
    // text stays empty.
    if (headerRef == null && getHasPageMilestones()) {
      for (Milestone mile : m_visibleMilestones) {
        if (mile.reference instanceof IPageReference
            && mile.reference.getDataType().getName().equals("page")) {
          if (firstRef == null) {
            firstRef = (IPageReference) mile.reference;
          } else {
            lastRef = (IPageReference) mile.reference;
          }
        }
      }
    }

    if (headerRef != null) {
      m_headerMilestoneText = headerRef.renderCurrentLocalePlainText();
    } else if (m_positionData != null) {
      m_headerMilestoneText = m_positionData.getArticleTitle();
    } else {
      m_headerMilestoneText = "";
    }
    
    m_panelFragment.setSubtitle(m_headerMilestoneText);

    if (getHasPageMilestones()) {
      String pageText = null;

      // A range is tried only when two different page references were seen.
      if (lastRef != null && !lastRef.equals(firstRef)) {
        IDataTypeReference ref =
            CommonDataTypes.getInstance()
                .getPageDataType()
                .tryCreateReferenceRange(firstRef, lastRef);

        if (ref != null) {
          pageText = ref.renderCurrentLocalePlainTextShort();
        }
      }

      if (pageText == null && firstRef != null) {
        pageText = firstRef.renderCurrentLocalePlainTextShort();
      }

      m_headerPageText = pageText != null ? pageText : "";

      View v =
          m_flipperView.getChildAt(m_flipperView.getDisplayedChild());
      if (v != null && m_headerPageText != null && m_headerPageText.length() > 0) {
        TextView pageRangeTextView = v.findViewById(R.id.read_display_page_range);
        pageRangeTextView.setText(m_headerPageText);
        // Size the footer to fit the page range text
        View footerLayout = v.findViewById(R.id.footer_layout);
        final ConstraintLayout.LayoutParams layoutParams =
            (ConstraintLayout.LayoutParams) footerLayout.getLayoutParams();
        layoutParams.height = Math.round(pageRangeTextView.getTextSize()) + 10;
        footerLayout.setLayoutParams(layoutParams);
      }
    }
  }

    /**
     * The failure reason stored on the button by setFailedResourceDisplay chooses the corrective
     * action; without one the retry uses OTHER.
     */
    private class OnRetryButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ResourceError error;
            Object tag = v.getTag();
            if (tag instanceof ResourceError) {
                error = (ResourceError) tag;
            } else {
                error = ResourceError.OTHER;
            }
            ResourcePanelDisplay.this.retryResourceDisplay(error);
        }
    }

    /**
     * Carries either a display with its scrollable range and NONE, or nulls with the resource's
     * last error.
     */
    static class InitializationResult {

        public final ResourceDisplay display;
        public final ResourceError error;
        public final Range<Integer> scrollableResourceContentRange;

        public InitializationResult(ResourceDisplay display, Range<Integer> scrollableRange, ResourceError error) {
            this.display = display;
            this.scrollableResourceContentRange = scrollableRange;
            this.error = error;
        }
    }

    /**
     * Sets the started flag before queuing, so further size changes do not start a second
     * initialization. The background step loads the contents start position and creates the model.
     * onPostExecute then either shows the error or finishes setup and starts the initial
     * navigation.
     */
    private void startInitializingResourceDisplay() {
        this.m_startedInitializingResourceDisplay = true;
        final ResourcePreferences resourcePreferences = new ResourcePreferences(this.m_preferencesManager, this.m_resource.getResourceId());
        LicenseManager.getInstance();
        Log.d("ResourcePanelDisplay", "startInitializingResourceDisplay requested");
        run(new EnumAsyncWorkUnit<InitializationResult, ReadAsyncWorkKind>(ReadAsyncWorkKind.Initialize) {
            @Override
            protected void onPreExecute() {
                Log.d("ResourcePanelDisplay", "Performing startInitializingResourceDisplay");
                ResourcePanelDisplay.this.setWorking(true);
                // Called as a failed navigation, so no reference item is added, and while no
                // position is known no back item is created either.
                ResourcePanelDisplay.this.updateHistory(ResourcePanelDisplay.this.m_initialRequest.getNavigationArguments(), false);
            }

            @Override
            protected InitializationResult doInBackground() {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(ResourcePanelDisplay.this.m_resource.getResourceId())) {
                    final WorkState workState = getWorkState();
                    // The start position is written from the worker thread and later serves as the
                    // final fallback and as the start-of-resource limit.
                    ResourcePanelDisplay.this.m_resourceStartPosition = ResourcePanelDisplay.this.m_resource.getContentsPosition(workState);
                    if (ResourcePanelDisplay.this.m_resourceStartPosition == null || workState.isCancelled()) {
                        return new InitializationResult(null, null, ResourcePanelDisplay.this.m_resource.getLastError());
                    }
                    ResourceDisplay resourceDisplay = ResourcePanelDisplay.this.m_resource.createResourceDisplay(ResourcePanelDisplay.this.m_settingsModel, resourcePreferences, false, workState);
                    if (resourceDisplay == null || workState.isCancelled()) {
                        return new InitializationResult(null, null, ResourcePanelDisplay.this.m_resource.getLastError());
                    }
                    resourceDisplay.setMacroListener(new OnResourceDisplayMacroListener());
                    // Paginated unless scrolling view is on.
                    resourceDisplay.setPaginated(!ResourcePanelDisplay.this.m_settingsModel.getIsScrollingReadView());
                    if (ResourcePanelDisplay.this.hasInlineFilterData()) {
                        resourceDisplay.setInlineSearchDisplayData(ResourcePanelDisplay.this.m_inlineSearchDisplayData);
                    }
                    if (ResourcePanelDisplay.this.m_resource instanceof LogosResource) {
                        ResourcePanelDisplay.this.m_displayFeatures = ((LogosResource) ResourcePanelDisplay.this.m_resource).getSupportedDisplayFeatures();
                    }
                    return new InitializationResult(resourceDisplay, ResourcePanelDisplay.this.m_resource.getScrollableResourceContentRange(workState), ResourceError.NONE);
                }
            }

            @Override
            protected void onPostExecute(InitializationResult result) {
                if (ResourcePanelDisplay.this.m_closed) {
                    return;
                }
                if (getWorkState().isCancelled()) {
                    return;
                }
                ResourcePanelDisplay.this.setWorking(false);
                // An error shows the error UI and still reports a failed first navigation, so the
                // parent hears about it.
                if (result.error != ResourceError.NONE) {
                    Log.w("ResourcePanelDisplay", "The resource display could not be created: " + result.error);
                    ResourcePanelDisplay.this.setFailedResourceDisplay(result.error);
                    ResourcePanelDisplay.this.onNavigated(ResourcePanelDisplay.this.m_initialRequest.getNavigationArguments(), false, false, true, ResourcePanelDisplay.this.m_initialRequest.getLocationRequirement(), ResourcePanelDisplay.this.m_initialRequest.getNavigationArguments().getNavigationSource().isLikePageTurn());
                    return;
                }
                // A null display without an error breaks the resource's contract, so
                // initialization fails with an exception.
                if (result.display == null) {
                    throw new IllegalStateException("The resource did not report an error, but the display is null");
                }
                ResourcePanelDisplay.this.m_finishedInitializingResourceDisplay = true;
                ResourcePanelDisplay.this.m_resourceDisplay = result.display;
                Log.i("ResourcePanelDisplay", hashCode() + " Set LRD=" + ResourcePanelDisplay.this.m_resourceDisplay.hashCode());
                // Settings listeners are added only once the model exists, so a setting change
                // never reaches a null model.
                ResourcePanelDisplay.this.m_settingsModel.addOnSettingChanged(ResourcePanelDisplay.this.m_onDigitalLibrarySettingChanged);
                ResourcePanelDisplay.this.m_settingsModel.addOnAppSettingsChangedListener(ResourcePanelDisplay.this.m_appSettingsChangedListener);
                // The scroll provider spans the resource's scrollable content range. Touch
                // listeners are attached again so that scrolling view picks up the provider, which
                // was still null when the views were built.
                ResourcePanelDisplay.this.m_indexedLengthScrollProvider = new IndexedLengthScrollProvider(result.scrollableResourceContentRange.lowerEndpoint().intValue(), result.scrollableResourceContentRange.upperEndpoint().intValue());
                ResourcePanelDisplay.this.attachTouchListeners();
                if (ResourcePanelDisplay.this.m_dynamicTranslationResourceId != null) {
                    ResourcePanelDisplay.this.m_resourceDisplay.setDynamicTranslationId(ResourcePanelDisplay.this.m_dynamicTranslationResourceId);
                    ResourcePanelDisplay.this.m_dynamicTranslationResourceId = null;
                }
                // Read tracking is scoped to this resource id and version and uses the flipper's
                // handler.
                ResourcePanelDisplay.this.m_trackedSegmentFilter = LogosServices.getResourceViewTrackingManager(ResourcePanelDisplay.this.m_applicationContext).getFilterForResource(ResourcePanelDisplay.this.m_resource.getResourceId(), ResourcePanelDisplay.this.m_resource.getVersion(), result.scrollableResourceContentRange, ResourcePanelDisplay.this.m_flipperView.getHandler());
                ResourcePanelDisplay.this.m_readAlongResourceManager.tryConnectToAudio(ResourcePanelDisplay.this.m_audioMarkListener);
                // Minimum top padding for content: 108 dp converted to pixels.
                ResourcePanelDisplay.this.m_resourceDisplay.setTargetContentMinimumTopPadding(LengthUtility.scaleDipToPx(108));
                Log.d("ResourcePanelDisplay", "Calling navigate() with initial request");
                // The initial request, with any queued fallback locations, becomes the first
                // navigation.
                ResourcePanelDisplay.this.startNavigating(ResourcePanelDisplay.this.m_initialRequest, ResourcePanelDisplay.this.m_defaultLocations);
            }
        });
    }

    /**
     * Every macro from the model, whatever its text, navigates to today on the UI thread.
     */
    private class OnResourceDisplayMacroListener implements MacroListener {
        @Override
        public void handleMacro(String macro) {
            ResourcePanelDisplay.this.m_panelParent.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ResourcePanelDisplay.this.goToToday();
                }
            });
        }
    }

    /**
     * Applies a changed setting to the model; READ_THEME is ignored. For scrolling view, touch
     * listeners are detached first and, when switching to pages, any fling is stopped and the
     * deferred completion dropped. Afterwards the page views are rebuilt, listeners attached again
     * and the renderer handed over again. A redraw follows only for settings in
     * SETTING_REQUIRES_REFRESH that the model reports as changed.
     */
    private void startChangingSetting(final ResourceDisplaySettings.DigitalLibrarySettings updatedSetting) {
        if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.READ_THEME) {
            return;
        }
        run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update) {
            @Override
            protected void onPreExecute() {
                ResourcePanelDisplay.this.setWorking(true);
                if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW) {
                    ResourcePanelDisplay.this.detachTouchListeners();
                    if (!ResourcePanelDisplay.this.m_settingsModel.getIsScrollingReadView()) {
                        ResourcePanelDisplay.this.m_selectionModel.getActiveResourceView().getFlinger().forceStopFling();
                        ResourcePanelDisplay.this.m_completeLastNavigationCallback = null;
                    }
                }
            }

            @Override
            protected Boolean doInBackground() {
                return ResourcePanelDisplay.this.m_resourceDisplay.refreshSetting(updatedSetting);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (ResourcePanelDisplay.this.m_closed) {
                    return;
                }
                ResourcePanelDisplay.this.setWorking(false);
                if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2) {
                    ResourcePanelDisplay.this.updateHeaderFooterVisibility();
                } else if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW) {
                    // switching between scrolling and paginated views always needs a redraw
                    ResourcePanelDisplay.this.updateFlipperViewChildren();
                    ResourcePanelDisplay.this.attachTouchListeners();
                    result = Boolean.TRUE;
                    ResourcePanelDisplay.this.m_initializedRenderer = false;
                }
                // Pagination always follows the current setting, whichever setting changed.
                ResourcePanelDisplay.this.m_resourceDisplay.setPaginated(!ResourcePanelDisplay.this.m_settingsModel.getIsScrollingReadView());
                if (result == Boolean.TRUE && ResourcePanelDisplay.SETTING_REQUIRES_REFRESH.contains(updatedSetting)) {
                    ResourcePanelDisplay.this.startDrawing();
                }
            }
        });
    }

    /**
     * Only the active page view's size matters. Its first size starts initialization. Later sizes
     * redraw when the view allows autonomous redraws and initialization has finished, and are
     * ignored otherwise.
     */
    private ResourceView.OnSizeChangedCallback createResourceViewListener() {
        return new ResourceView.OnSizeChangedCallback() {
            @Override
            public void onSizeChanged(View v, int w, int h) {
                Log.d("ResourcePanelDisplay", "onSizeChanged for " + v + ": w=" + w + ", h=" + h);
                if (ResourcePanelDisplay.this.m_closed || ResourcePanelDisplay.this.m_closing || ResourcePanelDisplay.this.m_failedDisplay) {
                    return;
                }
                ResourceDisplayRenderer resourceDisplayRenderer = ResourcePanelDisplay.this.getActiveRenderer();
                if (v == resourceDisplayRenderer) {
                    ResourcePanelDisplay.this.m_hasRenderer = true;
                    if (!ResourcePanelDisplay.this.m_startedInitializingResourceDisplay) {
                        Log.i("ResourcePanelDisplay", "The resource view size changed and we have not started initializing the resource display, so starting initialization");
                        ResourcePanelDisplay.this.startInitializingResourceDisplay();
                        return;
                    }
                    if (!resourceDisplayRenderer.getAutonomousRedraw()) {
                        Log.i("ResourcePanelDisplay", "Disallow redraw, expecting another draw event will happen");
                    } else if (ResourcePanelDisplay.this.m_finishedInitializingResourceDisplay) {
                        Log.i("ResourcePanelDisplay", "The resource view size changed and we already have an initialized resource display, so just redrawing");
                        ResourcePanelDisplay.this.startDrawing();
                    } else {
                        Log.i("ResourcePanelDisplay", "The resource view size changed and we have not finished initializing the resource display, so ignoring");
                    }
                }
            }
        };
    }

    /**
     * Assumes each flipper child contains a read_display_resource view that implements
     * ResourceDisplayRenderer.
     */
    private ResourceDisplayRenderer getActiveRenderer() {
        return (ResourceDisplayRenderer) this.m_flipperView.getChildAt(this.m_flipperView.getDisplayedChild()).findViewById(R.id.read_display_resource);
    }

    private List<ResourceDisplayRenderer> getResourceRenderers() {
        List<ResourceDisplayRenderer> views = Lists.newArrayList();
        for (int i = 0; i < this.m_flipperView.getChildCount(); i++) {
            views.add((ResourceDisplayRenderer) this.m_flipperView.getChildAt(i).findViewById(R.id.read_display_resource));
        }
        return views;
    }

    private ViewGroup getFlipperView() {
        return this.m_flipperView;
    }

    private SelectionActionPopup getSelectionPopup() {
        return this.m_selectionPopup;
    }

    /**
     * Inflates the panel layout into the container and wires up the popups, the error view and the
     * retry button. If the display has already failed it shows the error, using OTHER when the
     * resource reports no error. Otherwise it shows the flipper, builds the page views and sets
     * the title and footer fonts.
     */
    private void attachActivityViews(ViewGroup resourceContainerView, View fragmentView) {
        Log.i("ResourcePanelDisplay", "Creating views");
        this.m_layoutInflater = this.m_panelParent.getActivity().getLayoutInflater();
        this.m_resourcePopup.attachActivity(this.m_panelParent.getActivity(), fragmentView);
        this.m_selectionPopup.attachActivity(this.m_panelParent.getActivity(), fragmentView);
        int visualCueSizePx = LengthUtility.scaleDipToPx(100);
        this.m_visualCuePopup = VisualCuePopup.createPopupWindow(this.m_panelParent.getActivity(), R.drawable.visual_cue_ring, R.anim.visual_cue_anim, visualCueSizePx, visualCueSizePx);
        this.m_resourceContainerView = resourceContainerView;
        this.m_layoutInflater.inflate(R.layout.read_resource_view, resourceContainerView);
        this.m_errorView = this.m_resourceContainerView.findViewById(R.id.read_resource_error);
        this.m_errorMessage = (TextView) this.m_resourceContainerView.findViewById(R.id.read_resource_error_message);
        this.m_retryButton = (Button) this.m_resourceContainerView.findViewById(R.id.read_resource_retry_button);
        this.m_retryButton.setOnClickListener(new OnRetryButtonListener());
        ViewFlipper viewFlipper = (ViewFlipper) this.m_resourceContainerView.findViewById(R.id.read_page_flipper);
        this.m_flipperView = viewFlipper;
        if (this.m_failedDisplay) {
            if (this.m_resource.getLastError() == ResourceError.NONE) {
                setFailedResourceDisplay(ResourceError.OTHER);
            } else {
                setFailedResourceDisplay(this.m_resource.getLastError());
            }
        } else {
            // 0 and 8 are View.VISIBLE and View.GONE.
            viewFlipper.setVisibility(0);
            this.m_errorView.setVisibility(8);
            Typeface readDisplayTypeFace = FontManager.createFont("Sirba", 0);
            updateFlipperViewChildren();
            updateResourceTitle();
            initializeReadDisplayViews(readDisplayTypeFace);
        }
    }

    /**
     * Scrolling view needs one page and paginated view needs two. Switching to scrolling removes
     * child 1, and switching back adds a new page at index 1. Padding, footer, width and touch
     * listeners are then refreshed for the new set.
     */
    private void updateFlipperViewChildren() {
        int childCount = this.m_flipperView.getChildCount();
        // the scrolling view uses a single page, the paginated view uses two
        int targetCount = m_settingsModel.getIsScrollingReadView() ? 1 : 2;
        while (childCount > targetCount) {
            this.m_flipperView.removeViewAt(childCount - 1);
            childCount--;
        }
        while (childCount < targetCount) {
            this.m_flipperView.addView(createResourcePageView(), childCount);
            childCount++;
        }
        adjustResourcePageViews();
        updateHeaderFooterVisibility();
        updateMaxResourceWidth();
        attachTouchListeners();
    }

    /**
     * Rebuilds the flipper's touch chain: a gesture detector for the current view mode, wrapped by
     * drag selection, optionally by swipe highlighting, and finally by the resource selection
     * listener. Paginated view also gets a ScrollingOnTouchListener with the scroll callback and
     * no custom scroll provider. Scrolling view gets the indexed scroll provider, which is null
     * before initialization.
     */
    private void attachTouchListeners() {
        View.OnTouchListener touchListener;
        // The old paginated listener's callback is removed so it no longer drives navigation.
        if (this.m_scrollingOnTouchListener != null) {
            this.m_scrollingOnTouchListener.setOnScrollingGestureCallback(null);
            this.m_scrollingOnTouchListener = null;
        }
        if (!m_settingsModel.getIsScrollingReadView()) {
            this.m_scrollingOnTouchListener = new ScrollingOnTouchListener(wrapGestureDector(createPaginatedGestureDetector(this.m_applicationContext)), this.m_selectionModel, 2);
            touchListener = this.m_scrollingOnTouchListener;
            setCustomScrollProvider(null);
        } else {
            touchListener = wrapGestureDector(createScrollingGestureDetector(this.m_panelFragment.getActivity()));
            setCustomScrollProvider(this.m_indexedLengthScrollProvider);
        }
        if (this.m_scrollingOnTouchListener != null) {
            this.m_scrollingOnTouchListener.setOnScrollingGestureCallback(this.m_scrollingGestureCallback);
        }
        SelectionOnTouchListener touchListener2 = new TouchDragSelectionOnTouchListener(touchListener, this.m_selectionModel, this.m_resourceContainerView.getContext());
        if (m_settingsModel.getSwipeToHighlight()) {
            touchListener2 = new TouchDragHighlightOnTouchListener(touchListener2, this.m_selectionModel, this.m_resourceContainerView.getContext());
        }
        this.m_flipperView.setOnTouchListener(new ResourceSelectionOnTouchListener(touchListener2, this.m_selectionModel));
    }

    /**
     * Stops the paginated listener's callback and the flipper from handling touches.
     */
    private void detachTouchListeners() {
        if (this.m_scrollingOnTouchListener != null) {
            this.m_scrollingOnTouchListener.setOnScrollingGestureCallback(null);
        }
        this.m_flipperView.setOnTouchListener(null);
    }

    /**
     * Inflated without attaching; updateFlipperViewChildren adds it. Each page view reports size
     * changes and user input to this panel.
     */
    private View createResourcePageView() {
        View resourcePageView = this.m_layoutInflater.inflate(R.layout.read_display, this.m_flipperView, false);
        ResourceView resourceDisplayRenderer = (ResourceView) resourcePageView.findViewById(R.id.read_display_resource);
        resourceDisplayRenderer.setOnSizeChangedCallback(createResourceViewListener());
        resourceDisplayRenderer.setUserInputListener(this.m_userInputsModel);
        if (this.m_resource != null) {
            resourceDisplayRenderer.setResourceId(this.m_resource.getResourceId(), this.m_resource.getVersion());
        }
        return resourcePageView;
    }

    
    /**
     * Page width is limited to the screen width, except in scrolling view on large or extra-large
     * screens in landscape, where it is the screen height minus the first margin entry. A screen
     * 1600 pixels high with a 20 dp margin at two pixels per dp gives 1560.
     */
    private void updateMaxResourceWidth()
    {
        final int largeScreenSize = ApplicationUtility.getDisplaySize();
        boolean scrollMode = m_settingsModel.getIsScrollingReadView();
        boolean landscape = m_applicationContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean largeOrXlarge = largeScreenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
            largeScreenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        DisplayMetrics metrics = m_applicationContext.getResources()
                .getDisplayMetrics();

        // update maxResourceWidth in resourceRenderers
        int maxResourceWidth = metrics.widthPixels;
        if (scrollMode && largeOrXlarge && landscape)
        {
            final int defaultMargin = ResourcePanelDisplay.getMarginArray(m_applicationContext)[0];
            final int margin = LengthUtility.scaleDipToPx(defaultMargin);
            maxResourceWidth = metrics.heightPixels - margin;
        }
        
        for (ResourceDisplayRenderer renderer : getResourceRenderers())
            ((ResourceView) renderer).setMaxResourceWidth(maxResourceWidth);
    }

    
    /**
     * Updates the horizontal padding of each page view and of the container view.
     */
    private void adjustResourcePageViews()
    {
        // Each page view's side padding is the margin minus the bitmap padding the view already
        // has, never below zero: a 40-pixel margin with 10 pixels of bitmap padding gives 30, and
        // with 50 pixels it gives 0. The container's padding is reset to zero unless the panel is
        // displayed as a single pane.
        int margin = LengthUtility.scaleDipToPx(ResourcePanelDisplay.getMarginArray(m_applicationContext)[0]);
        int viewCount = m_flipperView.getChildCount();
        for (int i = 0; i < viewCount; i++)
        {
            View view = m_flipperView.getChildAt(i);
            ResourceView resourceView = (ResourceView) view.findViewById(R.id.read_display_resource);
            view.setPadding(Math.max(0, margin - resourceView.getBitmapPaddingLeft()),
                    0,
                    Math.max(0, margin - resourceView.getBitmapPaddingRight()),
                    0
            );
        }
        // the container view gets no padding unless displayed as a single pane
        int leftPadding = 0;
        int rightPadding = 0;
        if (!m_headerFooterOptions.displayAsSinglePane)
            m_resourceContainerView.setPadding(leftPadding, 0, rightPadding, 0);
    }

    
    /**
     * Detaches the popups and listeners before removing views, and drops the view references so
     * they are not held after close.
     */
    private void releaseActivityViews()
    {
        m_resourcePopup.releaseActivity();
        m_selectionPopup.releaseActivity();
        m_visualCuePopup.finish();
        detachTouchListeners();

        m_flipperView.removeAllViews();
        m_flipperView.setInAnimation(null);
        m_flipperView.setOutAnimation(null);

        m_flipperView = null;
        m_layoutInflater = null;
        m_errorView = null;

        m_resourceContainerView.removeAllViews();
        m_resourceContainerView = null;
    }

    

    /**
     * Sets the title and the footer page-range fonts. Phones cap the footer scale at the default,
     * while tablets use the user's scale: with a default of 1.0, a setting of 1.3 gives 1.0 on a
     * phone and 1.3 on a tablet, and 0.8 gives 0.8 on both.
     */
    private void initializeReadDisplayViews(Typeface typeface)
    {
        m_panelFragment.setTitle(m_resourceTitle, m_abbreviatedTitle);
        // Update page range text sizes for each view.
        int viewCount = m_flipperView.getChildCount();
        for (int i = 0; i < viewCount; i++)
        {
            TextView pageRange = (TextView) m_flipperView
                    .getChildAt(i).findViewById(R.id.footer_layout)
                    .findViewById(R.id.read_display_page_range);
            pageRange.setTypeface(typeface);
            final float defaultFontScale = SettingsModel.getDefaultFontScale();
            final float currentFontScale = m_settingsModel.getTextScale();
            // On tablets the current scale is used; otherwise the footer font is not scaled above the default
            final float actualFontScale = (m_isTabletDisplay || currentFontScale < defaultFontScale) ? currentFontScale : defaultFontScale;
            final int pixelFontSize = Math.round(actualFontScale * FontUtility.defaultPointsToPixels(LengthUtility.getDeviceDensityDpi()));
            final float spFontSize = LengthUtility.scalePxToSp(pixelFontSize);
            pageRange.setTextSize(spFontSize);
        }
    }

    /**
     * Loads titles off the UI thread. With an alternate title resource, only the best full title
     * is returned and the abbreviated title becomes null; otherwise both come from the resource.
     */
    private void updateResourceTitle()
    {
        final String alternateTitleResourceId = m_headerFooterOptions.alternateTitleResourceId;
        OurAsyncTask.execute(new OurAsyncTask<Void, Void, Pair<String, String>>()
        {

            @Override
            protected Pair<String, String> doInBackground(Void... params)
            {
                if (alternateTitleResourceId != null)
                {
                    return Pair.create(ResourceUtility.getBestResourceTitle(
                            m_resource.getResourceId(),
                            m_headerFooterOptions.alternateTitleResourceId), null);
                }
                else
                {
                    return ResourceUtility.getBestResourceTitles(m_resource
                            .getResourceId());
                }
            }

            @Override
            protected void onPostExecute(Pair<String, String> result)
            {
                if (m_closed)
                    return;
                    
                m_resourceTitle = result.first;
                m_abbreviatedTitle = result.second;
                if (m_panelFragment != null)
                {
                    m_panelFragment.setTitle(m_resourceTitle, m_abbreviatedTitle);
                }

            }
        });
    }

    
    /**
     * Refreshes bitmap padding first, because page padding and the footer offset both read it. The
     * footer is hidden when the options collapse it without forcing it open, or in single-pane
     * display. Otherwise it is visible with page milestones, invisible but keeping its space when
     * forced open, and otherwise invisible on larger-than-normal screens or gone on smaller ones.
     * Any footer that is not gone is moved up by the view's bottom padding.
     */
    private void updateHeaderFooterVisibility()
    {
        // Screen size classes above normal keep the footer's space.
        boolean footerBottomAligned = (m_applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL;
        int visibility = footerBottomAligned ? View.INVISIBLE : View.GONE;
        ResourceView resourceView;
        int screenViewCount = m_flipperView.getChildCount();
        // get padding info from ResourceView
        for (int i = 0; i < screenViewCount; i++)
        {
            View screenView = m_flipperView.getChildAt(i);
            resourceView = (ResourceView) screenView.findViewById(R.id.read_display_resource);
            resourceView.updateBitmapPadding();
        }
        startUpdatingMargins();
        
        adjustResourcePageViews();
        
        int footerViewCount = m_flipperView.getChildCount();
        for (int i = 0; i < footerViewCount; i++)
        {
            View screenView = m_flipperView.getChildAt(i);
            ResourceView loopResourceView = (ResourceView) screenView.findViewById(R.id.read_display_resource);
            View footer = screenView.findViewById(R.id.footer_layout);

            // mustOpenFooter: the footer takes up space even when it would otherwise be hidden.
            // shouldCollapse: the footer is hidden entirely unless mustOpenFooter is set.
            if ((!m_headerFooterOptions.mustOpenFooter) &&
                m_headerFooterOptions.shouldCollapse || m_headerFooterOptions.displayAsSinglePane)
            {
                footer.setVisibility(View.GONE);
            }
            else
            {
                if (getHasPageMilestones())
                {
                    footer.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (m_headerFooterOptions.mustOpenFooter)
                    {
                        footer.setVisibility(View.INVISIBLE);                                
                    }
                    else
                    {
                        footer.setVisibility(visibility);
                    }
                }
            }

            if (footer.getVisibility() != View.GONE)
            {
                ConstraintLayout.LayoutParams marginParams = (ConstraintLayout.LayoutParams)footer.getLayoutParams();
                // offset the footer by the bottom padding of the ResourceView
                marginParams.topMargin = -loopResourceView.getPaddingBottom() - loopResourceView.getBitmapPaddingBottom();
                footer.setLayoutParams(marginParams);
            }
        }
        // The action bar hides when the options collapse the panel.
        m_panelFragment.requestHideShowActionBar(m_headerFooterOptions.shouldCollapse);

        if (m_settingsModel.getAlwaysShowPaneActionBars())
        {
            m_panelFragment.requestHideShowActionBarActions();
        }
    }

    /**
     * Called when an error has occurred. Displays an error message and a "retry"
     * button to try the open again.
     * @param failureReason the failure that caused this to be displayed.
     */
    private void setFailedResourceDisplay(ResourceError failureReason)
    {
        m_failedDisplay = true;
        m_flipperView.setVisibility(View.GONE);
        m_errorView.setVisibility(View.VISIBLE);
        String failureReasonString = getErrorString(failureReason);
        m_errorMessage.setText(failureReasonString);
        m_retryButton.setTag(failureReason);

        // cancel any work currently in progress but not complete
        EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.allOf(ReadAsyncWorkKind.class));
    }

    /**
     * Called to remove the error UI if it was previously visible.
     */
    private void resetFailedResourceDisplay()
    {
        m_failedDisplay = false;
        m_errorView.setVisibility(View.GONE);
        m_flipperView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a reason to a user message. A missing license also sends a diagnostic warning with the
     * resource id and version and whether the resource is local, including the installed version
     * when it is. ERROR_INITIALIZE clears the initialized version and throws instead of returning.
     * Unknown reasons report an error and use the unsupported message.
     */
    private String getErrorString(ResourceError failureReason)
    {
        // Show a proper error for the given reason
        String failureReasonString;
        switch (failureReason)
        {
            case ACCESS_DENIED:
            {
                Resource resource = m_resource;
                if (m_resource != null)
                {
                    String resourceId = resource.getResourceId();
                    String resourceVersion = resource.getVersion();

                    ResourceFieldSet fieldSet = new ResourceFieldSet(ResourceField.DOWNLOAD_STATE);
                    IResourceInfo resourceInfo;

                    resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, fieldSet);
                    boolean isResourceLocal = resourceInfo != null && resourceInfo.getDownloadState().isLocal();

                    StringBuilder failureMessage = new StringBuilder();
                    failureMessage.append("Missing license for resource error.  Resource: ");
                    failureMessage.append(resourceId);
                    failureMessage.append(" Version: ");
                    failureMessage.append(resourceVersion);
                    
                    if (!isResourceLocal)
                    {
                        failureMessage.append(" Remote");
                    }
                    else
                    {
                        failureMessage.append(" Local: ");
                        String localResourceVersion = ResourceManager.getInstance().getInstalledResourceVersion(resourceId);
                        failureMessage.append(localResourceVersion);
                    }

                    CrashUtility.reportWarning(Log.WARN, "ResourcePanelDisplay", failureMessage.toString());
                }

                failureReasonString = m_applicationContext.getString(R.string.resource_open_not_authorized_error);
                break;
            }
            case OPEN_LOCAL:
            {
                failureReasonString = m_applicationContext.getString(R.string.resource_open_offline_error);
                break;
            }
            case OPEN_ONLINE:
            {
                failureReasonString = m_applicationContext.getString(R.string.resource_open_online_error);
                break;
            }
            case OTHER:
            {
                failureReasonString = m_applicationContext.getString(R.string.resource_open_unsupported_error);
                break;
            }
            case ERROR_INITIALIZE:
            {
                LogosServices.getInitializationManager(m_applicationContext).clearLastInitializedVersion();
                throw new IllegalStateException("LRSystemDataFiles install corrupted");
            }
            default:
            {
                CrashUtility.reportWarning(Log.ERROR, "ResourcePanelDisplay", "Unhandled ResourceError case: " + failureReason);
                failureReasonString = m_applicationContext.getString(R.string.resource_open_unsupported_error);
                break;
            }
        }
        return failureReasonString;
    }

    /**
     * Kind of gesture passed to the hit-test unit; the handling switch covers TAP, LONG_PRESS and
     * DOUBLE_TAP.
     */
    private enum ActionType {
        LONG_PRESS,
        TAP,
        DOUBLE_TAP,
        SWIPE_UP
    }

	// Hit-tests the touched point in the background, then handles the tap, long press or
	// double tap on the UI thread.
	private EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind> createResourceDisplayRegionAsyncTask(
            final Point resourcePoint,
            final Point flipperPoint,
            final Rect resourceRect,
            final Rect flipperRect,
            final ActionType pressType,
            final boolean clearedPopupOrSelectionOnLastDown) {
        return new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(
                ReadAsyncWorkKind.Hit) {

            private SelectionModel.TextSelectionData m_textSelectionData;
            private String m_position;
            private ResourcePosition m_resourcePosition;
            private String m_doubleTappedMediaName;
            private String m_doubleTappedMediaArticleId;
            private String m_doubleTappedMediaResourceId;

            @Override
            protected void onPreExecute() {
                setWorking(true);
            }

            @Override
            protected ResourceDisplayRegion doInBackground() {
                try(CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    ResourceDisplayRegion hitRegion = null;
                    m_doubleTappedMediaName = null;
                    m_doubleTappedMediaArticleId = null;
                    m_doubleTappedMediaResourceId = null;
                    // Points outside the resource rectangle hit nothing.
                    if (resourcePoint.x >= 0
                            && resourcePoint.y >= 0
                            && resourcePoint.x < resourceRect.width()
                            && resourcePoint.y < resourceRect.height()) {
                        ResourceDisplayRegion resourceDisplayRegion =
                                m_resourceDisplay.getRegionAtPoint(resourcePoint.x,
                                        resourcePoint.y);

                        // Cancellation is checked after each model lookup, so a superseded hit
                        // stops early.
                        if (getWorkState().isCancelled()) {
                            return null;
                        }

                        if (resourceDisplayRegion != null) {
                            ResourceDisplayAction action = resourceDisplayRegion.getActiveHyperlink();
                            ResourceDisplayLinkType actionType = action.getDisplayLink();

                            // Long presses always compute selection data for the region.
                            if (pressType == ActionType.LONG_PRESS) {
                                m_textSelectionData =
                                        createTextSelectionData(this, resourceDisplayRegion);
                            } else if (pressType == ActionType.DOUBLE_TAP) {
                                // A double-tapped image records its media name and position and
                                // clears the region, so no text gets selected.
                                if (actionType == ResourceDisplayLinkType.IMAGE) {
                                    m_doubleTappedMediaName = action.getData();
                                    m_doubleTappedMediaResourceId = m_resource.getResourceId();
                                    m_resourcePosition = resourceDisplayRegion.getTextRange().getStart();
                                    m_position = m_resourcePosition.saveToString();
                                    resourceDisplayRegion = null;
                                } else if (actionType == ResourceDisplayLinkType.COMMAND) {
                                    // A double-tapped command keeps its region and records its
                                    // start position.
                                    ResourcePosition rp = resourceDisplayRegion.getTextRange()
                                            .getStart();
                                    if (rp != null) {
                                        m_position = rp.saveToString();
                                    }
                                } else {
                                    // Other double taps check for an image at the point; finding
                                    // one is handled like an image link.
                                    String mediaName =
                                            m_resourceDisplay.getImageNameAtPoint(resourcePoint.x,
                                                    resourcePoint.y);
                                    if (getWorkState().isCancelled()) {
                                        return null;
                                    }
                                    if (!StringUtility.isNullOrEmpty(mediaName)) {
                                        m_doubleTappedMediaName = mediaName;
                                        m_doubleTappedMediaResourceId =
                                                m_resource.getResourceId();
                                        m_resourcePosition =
                                                resourceDisplayRegion.getTextRange().getStart();
                                        m_position = m_resourcePosition.saveToString();
                                        resourceDisplayRegion = null;
                                    }
                                }

                                // Without an image, the double tap selects text.
                                if (resourceDisplayRegion != null) {
                                    m_textSelectionData =
                                            createTextSelectionData(this, resourceDisplayRegion);
                                }
                            } else if (pressType == ActionType.TAP) {
                                // A tap records the start position. If it touches cached notes, it
                                // builds non-text selection data that lists them for editing.
                                ResourcePosition rp = resourceDisplayRegion.getTextRange()
                                        .getStart();
                                if (rp != null) {
                                    m_position = rp.saveToString();
                                }

                                // Check whether the tap touches an existing note.
                                INotesVisualFilter notesVisualFilter = null;
                                for (VisualFilter visualFilter : m_resourceDisplay.getVisualFilters()) {
                                    if (visualFilter instanceof INotesVisualFilter) {
                                        notesVisualFilter = (INotesVisualFilter) visualFilter;
                                        break;
                                    }
                                }
                                if (notesVisualFilter != null) {
                                    List<NoteInfo> noteInfos = notesVisualFilter.findCachedIntersectingNoteInfos(resourceDisplayRegion.getTextRange(),
                                            true);
                                    if (noteInfos != null && !noteInfos.isEmpty()) {
                                        m_textSelectionData = new SelectionModel.TextSelectionData();
                                        m_textSelectionData.isTextSelection = false;
                                        m_textSelectionData.editNotes = noteInfos;
                                    }
                                }
                            }

                            // Article image links open the linked resource in the background to
                            // read the media name and the article's start position. An id that
                            // fails to open is retried after normalizing. These links never return
                            // a region, so onPostExecute works from the media fields.
                            if (actionType == ResourceDisplayLinkType.IMAGE_JUMP_ARTICLE) {
                                // The image links to an article in a resource: load that resource
                                // here, in the background, to read the name and position of the
                                // media content from the article.
                                Resource articleResource = null;
                                try {
                                    if (m_resource.getResourceId().equals(action.getResourceId())) {
                                        articleResource = m_resource;
                                    } else {
                                        articleResource = LogosServices.getOpenResourceHelper()
                                                .openResource(action.getResourceId(), true);
                                        if (articleResource == null) {
                                            String newResourceId =
                                                    LogosServices.getLibraryCatalog()
                                                            .normalizeResourceId(action
                                                            .getResourceId());
                                            Log.d("ResourcePanelDisplay", "Trying with normalized resourceId: " +
                                                    newResourceId);
                                            articleResource =
                                                    LogosServices.getOpenResourceHelper()
                                                    .openResource(newResourceId, true);
                                        }
                                    }
                                    if (articleResource != null) {
                                        m_doubleTappedMediaArticleId = action.getData();

                                        // Get the media name from the article resource.
                                        m_doubleTappedMediaName =
                                                articleResource.loadMediaNameForArticleId(
                                                        m_doubleTappedMediaArticleId,
                                                        getWorkState());

                                        if (getWorkState().isCancelled()) {
                                            return null;
                                        }

                                        m_doubleTappedMediaResourceId =
                                                articleResource.getResourceId();
                                        ResourcePosition articleRp =
                                                articleResource.findDisplayArticleStartPosition(
                                                action.getData(),
                                                getWorkState());

                                        if (articleRp != null) {
                                            m_position = articleRp.saveToString();
                                        } else {
                                            // Failed to find position within article, so fail safe
                                            return null;
                                        }
                                    }
                                } finally {
                                    // A resource opened here is closed after use; this panel's own
                                    // resource is not.
                                    if (articleResource != null && articleResource != m_resource) {
                                        articleResource.close();
                                    }
                                }

                                // Article images are handled through the media fields, not the region.
                                return null;
                            }

                            hitRegion = resourceDisplayRegion;
                        }
                    }

                    return hitRegion;
                }
            }

            // A media result opens the media, as audio through the audio controller or otherwise
            // in the media viewer. Otherwise the press type and the link type of the hit region
            // decide what happens.
            @Override
            protected void onPostExecute(ResourceDisplayRegion region) {
                if (m_closed) {
                    return;
                }
                setWorking(false);
                if (getWorkState().isCancelled()) {
                    return;
                }

                ResourceDisplayAction hitAction = null;
                ResourceDisplayLinkType actionType = ResourceDisplayLinkType.NONE;
                if (m_doubleTappedMediaName != null) {
                    if (m_panelFragment.getActivity() != null) {
                        Log.v("ResourcePanelDisplay",
                                "Double-tapped media name " + m_doubleTappedMediaName
                                        + ", resourceId " + m_doubleTappedMediaResourceId);

                        String worksheetSectionIdForMedia = null;
                        // The worksheet section applies only to media from this resource.
                        if (m_resource.getResourceId().equals(m_doubleTappedMediaResourceId)) {
                            worksheetSectionIdForMedia = m_worksheetSectionId;
                        }

                        // If the media resource is actually an audio file, use the audio
                        // pipeline to play it rather than activity flow.
                        if (FileUtility.hasAudioExtension(m_doubleTappedMediaName)) {
                            final MediaResourceAudioDataSource dataSource =
                                    new MediaResourceAudioDataSource(
                                            m_doubleTappedMediaResourceId);
                            final MediaResourceAudioRequest request =
                                    new MediaResourceAudioRequest(m_position,
                                            true, 0);

                            m_audioController.requestNavigation(dataSource, request);
                        } else {
                            final IViewMediaManager mediaManager =
                                    LogosServices.getViewMediaManager(
                                            ApplicationUtility.getApplicationContext());
                            if (mediaManager != null) {
                                mediaManager.startViewMediaActivity(m_panelFragment.getActivity(),
                                        m_doubleTappedMediaResourceId, null,
                                        m_doubleTappedMediaName,
                                        m_doubleTappedMediaArticleId,
                                        m_position, worksheetSectionIdForMedia,
                                        m_resource.getDrmRestrictions(null));
                            }
                        }
                    }
                } else {
                    if (region != null) {
                        hitAction = region.getActiveHyperlink();
                        actionType = hitAction.getDisplayLink();
                    }

                    switch (pressType) {
                        // Taps on links open them and taps on expand-collapse regions redraw.
                        // Other taps open the highlight menu for tapped notes, turn the page at
                        // the side strips, or toggle the control bars.
                        case TAP:
                            switch (actionType) {

                                case RESOURCE_JUMP_ARTICLE:
                                case RESOURCE_JUMP_OFFSET:
                                case RESOURCE_JUMP_POSITION:
                                case RESOURCE_JUMP_REFERENCE:
                                case IMAGE_JUMP_POSITION:
                                case IMAGE_JUMP_REFERENCE:
                                case TABLE:
                                case SIDEBAR:
                                case REFERENCE:
                                case POPUP:
                                case COMMAND:
                                    Rect hitRect = null;
                                    if (region != null) {
                                        hitRect = region.getBoundingRect();
                                    }
                                    // A link whose region has no rectangle is reported and
                                    // anchored at an empty rectangle.
                                    if (hitRect == null) {
                                        // Report bug with string data of hitAction (BugId 47224).
                                        String hitActionData;
                                        String hitActionResourceId;
                                        if (hitAction != null) {
                                            hitActionData = hitAction.getData();
                                            hitActionResourceId = hitAction.getResourceId();
                                        } else {
                                            hitActionData = "null";
                                            hitActionResourceId = "null";
                                        }
                                        String message =
                                                "BugId 47224: null rect for resourceId=" +
                                                        m_resource.getResourceId() +
                                                        ", linkType=" + actionType +
                                                        ", actionResourceId=" + hitActionResourceId +
                                                        ", data=" + hitActionData;
                                        CrashUtility.reportWarning(Log.ERROR, "ResourcePanelDisplay", message);

                                        // Fall back to an empty rect.
                                        hitRect = new Rect();
                                    }
                                    // The region rectangle is relative to the resource view, so it
                                    // is moved by the view's screen origin to anchor popups in
                                    // screen coordinates.
                                    Rect resourceBoundingRect = new Rect(hitRect);
                                    resourceBoundingRect.offset(resourceRect.left, resourceRect.top);

                                    if (region != null) {
                                        onResourceLinkClicked(region, resourceBoundingRect,
                                                m_position);
                                    } else {
                                        Log.w("ResourcePanelDisplay", "ResourceDisplayRegion for link clicked was " + "null");
                                    }
                                    break;

                                case EXPAND_COLLAPSE:
                                    startDrawing();
                                    break;

                                default:
                                    // Tap on highlighted region displays the action menu.
                                    if (m_textSelectionData != null) {
                                        // Only open the word-lookup fragment if there is no pending
                                        // display-modifying async work.
                                        if (!hasPendingDisplayModifyingWork()) {
                                            Log.d("ResourcePanelDisplay", "Tapped on highlight, showing selection " +
                                                    "action menu");
                                            openWordLookupFragment(region,
                                                    m_textSelectionData, true);
                                        }
                                    } else if (!clearedPopupOrSelectionOnLastDown) {
                                        // A tap whose down event only dismissed a popup or
                                        // selection does nothing more. Side strips turn pages only
                                        // in paginated view, and right-to-left resources swap
                                        // which strip goes forward.
                                        if (isRightEdge(flipperPoint.x, flipperPoint.y,
                                                flipperRect.width(), flipperRect.height()) &&
                                                !m_settingsModel.getIsScrollingReadView()) {

                                            Log.d("ResourcePanelDisplay", "Tapped at right edge, so paging forward");
                                            if (m_resource.isRightToLeft()) {
                                                startNavigatingToPrevious(
                                                        m_panelHistoryManager
                                                        .getNextNavigationId());
                                            } else {
                                                startNavigatingToNext(
                                                        m_panelHistoryManager
                                                        .getNextNavigationId());
                                            }
                                        } else if (isLeftEdge(flipperPoint.x, flipperPoint.y,
                                                flipperRect.width(), flipperRect.height()) &&
                                                !m_settingsModel.getIsScrollingReadView()) {

                                            Log.d("ResourcePanelDisplay", "Tapped at left edge, so paging backward");
                                            if (m_resource.isRightToLeft()) {
                                                startNavigatingToNext(
                                                        m_panelHistoryManager
                                                                .getNextNavigationId());
                                            } else {
                                                startNavigatingToPrevious(
                                                        m_panelHistoryManager
                                                                .getNextNavigationId());
                                            }
                                        } else {
                                            Log.d("ResourcePanelDisplay", "Didn't tap on anything so toggle control" +
                                                    " " + "bars");
                                            WorkspaceControlServiceBase workspaceControlService = WorkspaceControlServiceBase.get(
                                                    m_resourceContainerView.getContext());
                                            if (workspaceControlService != null) {
                                                workspaceControlService.sendSingleTap();
                                            }
                                        }
                                    }
                                    break;
                            }
                            break;
                        // A long press on a reference jump offers navigation options. On a
                        // reference, Bible references get navigation options and factbook
                        // references their own options, and every reference is then selected. On
                        // plain text it starts interactive selection and opens lookup.
                        case LONG_PRESS:
                            switch (actionType) {
                                case RESOURCE_JUMP_REFERENCE:
                                    ResourcePanelNavigationRequest resourcePanelNavigationRequest =
                                            getRequest(
                                                    hitAction.getResourceId(),
                                                    hitAction.getData(),
                                                    hitAction.getDisplayLink());
                                    m_resourcePopup.createNavigationPopupOptions(resourcePanelNavigationRequest,
                                            region);

                                    closeSelectionPopup();
                                    m_selectionModel.makeInteractiveSelection(region);
                                    break;

                                case REFERENCE:
                                    String hitData = hitAction.getData();
                                    IDataTypeReference hitReference =
                                            LogosServices.getDataTypeManager(
                                                    ApplicationUtility.getApplicationContext())
                                                    .tryLoadReference(hitData);
                                    ResourcePanelNavigationRequest request =
                                            new ResourcePanelNavigationRequest();
                                    request.reference = hitReference;
                                    request.resource = m_resource;

                                    if (hitReference instanceof IBibleReference) {
                                        m_resourcePopup.createNavigationPopupOptions(request,
                                                region);
                                    } else {
                                        // Factbook references get their own popup options.
                                        if (ResourceUrlUtility.INSTANCE
                                                .isFactbookReference(hitData)) {
                                            m_resourcePopup.createNavigationPopupOptionsForFactbookLink(request, region, hitData);
                                        }
                                    }
                                    closeSelectionPopup();
                                    m_selectionModel.makeInteractiveSelection(region);

                                    break;

                                default:
                                    // Never open if an async work unit is running that may
                                    // modify the display regions and/or visual filters.
                                    if (hasPendingDisplayModifyingWork()) {
                                        return;
                                    }
                                    if (m_textSelectionData == null) {
                                        return;
                                    }
                                    Log.d("ResourcePanelDisplay",
                                            "Long-pressed on text, entering interactive selection");

                                    m_selectionModel.makeInteractiveSelection(region);
                                    if (m_selectionModel.hasSelection()) {
                                        openWordLookupFragment(region,
                                                m_textSelectionData, false);
                                    }
                                    break;

                            }
                            break;
                        case DOUBLE_TAP:
                            // Never open if an async work unit is running that may modify the
                            // display regions and/or visual filters.
                            if (!hasPendingDisplayModifyingWork() && m_textSelectionData != null) {
                                Log.d("ResourcePanelDisplay",
                                        "Double-tapped on text, entering interactive selection");

                                m_selectionModel.makeInteractiveSelection(region);
                                if (m_selectionModel.hasSelection()) {
                                    openWordLookupFragment(region, m_textSelectionData,
                                            false);
                                }
                            } else {
                                Log.d("ResourcePanelDisplay", "Didn't double-tap on anything");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Creates the selection data for the given region, including any cached notes that intersect it.
     */
    private SelectionModel.TextSelectionData createTextSelectionData(AsyncWorkUnit<?> workUnit, ResourceDisplayRegion region)
    {
        // Returns null unless the region has a text range and at least one rectangle. Otherwise it
        // attaches the cached notes that intersect the range, taken from the first notes filter on
        // the display.
        INotesVisualFilter filter = null;
        SelectionModel.TextSelectionData textSelectionData = null;

        if (region != null && region.getTextRange() != null && region.getRects() != null && region.getRects().length != 0)
        {
            textSelectionData = new SelectionModel.TextSelectionData();

            for (VisualFilter visualFilter : m_resourceDisplay.getVisualFilters())
            {
                if (visualFilter instanceof INotesVisualFilter)
                {
                    filter = (INotesVisualFilter)visualFilter;
                    break;
                }
            }

            if (filter != null)
                textSelectionData.editNotes = filter.findCachedIntersectingNoteInfos(region.getTextRange(), false);
        }
        return textSelectionData;
    }

    /**
     * Selects a given text range and opens its action menu once the region has been found.
     */
    public void setSelectedTextRange(ResourceTextRange textRange)
    {
        run(new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(ReadAsyncWorkKind.UpdateSelection)
            {
                @Override
                protected void onPreExecute()
                {
                    setWorking(true);
                }

                @Override
                protected ResourceDisplayRegion doInBackground()
                {
                    try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                    {
                        return m_resourceDisplay.getRegionAtRange(textRange);
                    }
                }

                @Override
                protected void onPostExecute(ResourceDisplayRegion regionToSelect)
                {
                    if (m_closed)
                        return;

                    setWorking(false);
                    if (getWorkState().isCancelled())
                        return;
                    closeSelectionPopup();
                    m_selectionModel.makeInteractiveSelection(regionToSelect);
                    m_selectionModel.createAndShowSelectionActionMenu();
                }
            });
    }

    /**
     * Copy builds rich and plain text in the background and puts both on the clipboard. The plain
     * text drops footnotes and, when the selection contains verse milestones, starts with
     * "<reference> (<abbreviated title>): ".
     */
    private RunnableOfT<SelectionActionItem> createCopySelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>()
            {
                @Override
                public void run(SelectionActionItem data)
                {
                    if (m_closed)
                        return;
                    SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Copy");
                    ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent)
                        {
                            private String m_selectionPlainText;
                            private String m_selectionRichText;

                            @Override
                            protected void onPreExecute()
                            {
                                setWorking(true);
                            }

                            @Override
                            protected Boolean doInBackground()
                            {
                                try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                                {
                                    m_selectionRichText = m_resourceDisplay.getSelectionRichText(region);
                                    String abbreviatedVerseRef = "";

                                    // Prepend a verse reference if the selection includes
                                    // 1 or more verse milestones.
                                    List<Milestone> milestones = region.getMilestones();
                                    if (milestones != null && !milestones.isEmpty())
                                    {
                                        IDataTypeReference verseRef = DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(Milestone.toReferences(milestones));
                                        if (verseRef != null)
                                            abbreviatedVerseRef = verseRef.renderCurrentLocalePlainText() + " (" + m_abbreviatedTitle + "): ";
                                    }

                                    if (getWorkState().isCancelled())
                                        return Boolean.FALSE;

                                    // Empty rich text means there is nothing to copy, so the
                                    // clipboard is not changed and no toast appears.
                                    if (StringUtility.isNullOrEmpty(m_selectionRichText))
                                        return Boolean.FALSE;

                                    m_selectionPlainText = loadSelectionPlainTextWithoutFootnotes(region, getWorkState());

                                    if (!StringUtility.isNullOrWhitespace(m_selectionPlainText))
                                        m_selectionPlainText = abbreviatedVerseRef + m_selectionPlainText;

                                    if (getWorkState().isCancelled())
                                        return Boolean.FALSE;

                                    // Plain text can be missing while rich text exists; an empty
                                    // string is used then.
                                    if (m_selectionPlainText == null)
                                        m_selectionPlainText = "";
                                }

                                return Boolean.TRUE;
                            }

                            @Override
                            protected void onPostExecute(Boolean success)
                            {
                                if (m_closed)
                                    return;

                                setWorking(false);

                                if (success == null || !success || getWorkState().isCancelled())
                                    return;

                                closeSelectionPopup();

                                if (ClipboardUtility.setPrimaryClip(RichText.createCharSequenceForCopyPaste(m_selectionPlainText, m_selectionRichText)))
                                    Toast.makeText(m_applicationContext, R.string.copy_to_clipboard_success, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(m_applicationContext, R.string.copy_to_clipboard_failure, Toast.LENGTH_SHORT).show();
                            }
                        });
                }
            };
    }

    /**
     * Manual lookup loads the trimmed plain text, then shows the lookup overlay with a render-only
     * selection and the selection menu next to it.
     */
    private RunnableOfT<SelectionActionItem> createWordLookupCallback(final ResourceDisplayRegion region, final SelectionModel.TextSelectionData textSelectionData)
    {
        return new RunnableOfT<SelectionActionItem>()
            {
                @Override
                public void run(SelectionActionItem data)
                {
                    closeSelectionPopup();

                    ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent)
                        {
                            @Override
                            protected void onPreExecute()
                            {
                                setWorking(true);
                            }

                            @Override
                            protected String doInBackground()
                            {
                                try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                                {
                                    String selectionPlainText = loadSelectionPlainText(region, getWorkState());
                                    selectionPlainText = StringUtility.trimSafePunctuation(selectionPlainText);
                                    return selectionPlainText;
                                }
                            }

                            @Override
                            protected void onPostExecute(String selectionPlainText)
                            {
                                if (m_closed)
                                    return;

                                setWorking(false);
                                if (getWorkState().isCancelled())
                                    return;

                                if (!StringUtility.isNullOrEmpty(selectionPlainText))
                                {
                                    m_selectionPopup.hidePopup();
                                    m_selectionModel.makeRenderOnlySelection(region);
                                    IWordLookupFragment wordLookupFragment = m_panelParent.showWordLookupOverlay(selectionPlainText, region.getTextRange(),
                                            region.getTextRange().getRichTextContent(new StandardWorkState()));

                                    if (wordLookupFragment != null)
                                        m_selectionModel.showSelectionActionMenu(region, textSelectionData, wordLookupFragment);
                                }
                            }
                        });
                }
            };
    }

    /**
     * Hands the selection's notes to the link listener for editing.
     */
    private RunnableOfT<SelectionActionItem> createEditNoteOrSelectionSelectionCallback(final SelectionModel.TextSelectionData textSelectionData, final boolean multipleNotes)
    {
        return new RunnableOfT<SelectionActionItem>()
        {
            @Override
            public void run(SelectionActionItem data)
            {
                if (m_closed)
                    return;

                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Edit Note");
                closeSelectionPopup();
                m_linkListener.onEditNoteSelection(textSelectionData);
            }
        };
    }

    /**
     * Highlighting needs a signed-in user, so the first tap may only show the sign-in dialog.
     */
    private RunnableOfT<SelectionActionItem> createHighlightSelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>()
            {
                @Override
                public void run(SelectionActionItem data)
                {
                    if (m_closed)
                        return;

                    SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Add Highlight");

                    // If showing the sign in dialog, return; the user will have to tap the menu item again to open the highlight dialog after signing in.
                    if (((ReadingFragmentInterface)m_panelFragment.getActivity()).showSignInDialog(R.string.highlights))
                        return;

                    closeSelectionPopup();
                    m_panelFragment.showCreateHighlightDialog(region);
                }
            };
    }

    /**
     * Loads the selection's trimmed plain text, makes the selection interactive and shows either
     * the highlight menu or the selection menu. The lookup overlay also appears, but only for
     * short selections with automatic lookup on.
     */
    private void openWordLookupFragment(final ResourceDisplayRegion region,
                                        final SelectionModel.TextSelectionData textSelectionData,
                                        final boolean showHighlightActionMenu)
    {
        if (m_closed)
            return;

        SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Lookup");

        run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent)
            {
                @Override
                protected void onPreExecute()
                {
                    setWorking(true);
                }

                @Override
                protected String doInBackground()
                {
                    try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                    {
                        String selectionPlainText = loadSelectionPlainText(region, getWorkState());
                        selectionPlainText = StringUtility.trimSafePunctuation(selectionPlainText);
                        return selectionPlainText;
                    }
                }

                @Override
                protected void onPostExecute(String selectionPlainText)
                {
                    if (m_closed)
                        return;

                    setWorking(false);
                    if (getWorkState().isCancelled())
                        return;

                    CrashUtility.logMessage(Log.DEBUG, "ResourcePanelDisplay", "reading_selection_lookup_onpostexecute_start");

                    if (!StringUtility.isNullOrEmpty(selectionPlainText))
                    {
                        m_selectionModel.makeInteractiveSelection(region);
                        IWordLookupFragment wordLookupFragment = null;

                        // Only show the word lookup overlay for short selections
                        // when automatic word lookup is enabled.
                        if (canPerformWordLookupFromDisplayRegion(region) && m_settingsModel.getAutomaticWordLookup())
                        {
                            wordLookupFragment = m_panelParent.showWordLookupOverlay(selectionPlainText,
                                                                                     region.getTextRange(),
                                                                                     region.getTextRange().getRichTextContent(new StandardWorkState()));
                        }

                        if (showHighlightActionMenu)
                            m_selectionModel.showHighlightActionMenu(region, textSelectionData, wordLookupFragment);
                        else
                            m_selectionModel.showSelectionActionMenu(region, textSelectionData, wordLookupFragment);
                    }
                    CrashUtility.logMessage(Log.DEBUG, "ResourcePanelDisplay", "reading_selection_lookup_onpostexecute_end");
                }
            });
    }

    /**
     * Word lookup is offered for selections of 1 to 29 indexed characters: a 12-character word
     * qualifies, while a 30-character phrase does not.
     */
    private boolean canPerformWordLookupFromDisplayRegion(ResourceDisplayRegion region)
    {
        try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
        {
            // Limit word lookup to short, non-empty selections
            int length = region.getTextRange().getIndexedLength();
            return (length != 0 && length < 30);
        }
    }

    /**
     * Note creation needs a signed-in user; once signed in, the region goes to the link listener.
     */
    private RunnableOfT<SelectionActionItem> createNoteSelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>()
            {
                @Override
                public void run(SelectionActionItem data)
                {
                    if (m_closed)
                        return;

                    SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Add Note");

                    // If showing the sign in dialog, return; the user will have to tap the menu item again to open the notes dialog after signing in.
                    if (((ReadingFragmentInterface)m_panelFragment.getActivity()).showSignInDialog(R.string.notes))
                        return;

                    closeSelectionPopup();
                    m_linkListener.onCreateNoteSelection(region);
                }
            };
    }

    /**
     * Clipping creation also needs a signed-in user before the region goes to the link listener.
     */
    private RunnableOfT<SelectionActionItem> createClippingSelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>()
            {
                @Override
                public void run(SelectionActionItem data)
                {
                    if (m_closed)
                        return;

                    SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Add Clipping");

                    // If showing the sign in dialog, return; the user will have to tap the menu item again to open the clipping dialog after signing in.
                    if (((ReadingFragmentInterface)m_panelFragment.getActivity()).showSignInDialog(R.string.show_clippings))
                        return;

                    closeSelectionPopup();
                    m_linkListener.onCreateClippingSelection(region);
                }
            };
    }

    /**
     * Reports the selected plain text together with the saved start position and that position's
     * resource id and version; the text may be null when loading failed or the selection was
     * empty.
     */
    private RunnableOfT<SelectionActionItem> createReportTypoCallback(ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>()
            {
                @Override
                public void run(SelectionActionItem data)
                {
                    SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Report Typo");
                    ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent)
                    {
                        @Override
                        protected void onPreExecute()
                        {
                            setWorking(true);
                        }

                        @Override
                        protected String doInBackground()
                        {
                            try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                            {
                                return loadSelectionPlainText(region, getWorkState());
                            }
                        }

                        @Override
                        protected void onPostExecute(String selectionPlainText)
                        {
                            if (m_closed)
                                return;

                            setWorking(false);
                            if (getWorkState().isCancelled())
                                return;

                            ResourcePosition start = region.getTextRange().getStart();
                            LogosServices.getReportTypoManager(ApplicationUtility.getApplicationContext())
                                    .reportTypo(m_panelParent.getActivity(), selectionPlainText, start.saveToString(), start.getResource().getResourceId(), start.getResource().getVersion());
                        }
                    });
                }
            };
    }

    /**
     * Searches this resource for the trimmed selected text; nothing happens when no text could be
     * loaded.
     */
    private RunnableOfT<SelectionActionItem> createSearchSelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>()
            {
                @Override
                public void run(SelectionActionItem data)
                {
                    if (m_closed)
                        return;

                    SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Search");
                    closeSelectionPopup();

                    ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent)
                        {
                            @Override
                            protected void onPreExecute()
                            {
                                setWorking(true);
                            }

                            @Override
                            protected String doInBackground()
                            {
                                try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                                {
                                    String selectionPlainText = loadSelectionPlainText(region, getWorkState());
                                    selectionPlainText = StringUtility.trimSafePunctuation(selectionPlainText);

                                    return selectionPlainText;
                                }
                            }

                            @Override
                            protected void onPostExecute(String selectionPlainText)
                            {
                                if (m_closed)
                                    return;

                                setWorking(false);
                                if (getWorkState().isCancelled())
                                    return;

                                if (selectionPlainText == null)
                                    return;

                                SearchFeatureArguments searchFeatureArguments = new SearchFeatureArguments(m_resource.getResourceId(),
                                                                                                           selectionPlainText,
                                                                                                           null,
                                                                                                           true);
                                ((ReadingFragmentInterface)m_panelFragment.getActivity()).showSearch(searchFeatureArguments);
                            }
                        });
                }
            };
    }

    /**
     * Opens visual copy with the text, the selection's approximate Bible range when there is one,
     * and whether the resource is a Bible.
     */
    private RunnableOfT<SelectionActionItem> createVisualCopyCallback(final ResourceDisplayRegion localRegion) {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem action) {
                if (m_closed) {
                    return;
                }
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Visual Copy");
                closeSelectionPopup();
                ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent) {
                    @Override
                    protected void onPreExecute() {
                        setWorking(true);
                    }

                    @Override
                    protected String doInBackground() {
                        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                            return loadSelectionPlainText(localRegion, getWorkState());
                        }
                    }

                    @Override
                    protected void onPostExecute(String plainText) {
                        if (m_closed) {
                            return;
                        }
                        setWorking(false);
                        if (getWorkState().isCancelled()) {
                            return;
                        }

                        if (plainText != null) {
                            IDataTypeReference range = DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(Milestone.toReferences(localRegion.getMilestones()));
                            String bibleRange = range != null ? range.saveToString() : null;
                            VisualCopyFeatureArguments args = new VisualCopyFeatureArguments(m_resource.getResourceId(), plainText, bibleRange, m_resource.isBible());
                            ((ReadingFragmentInterface) m_panelFragment.getActivity()).showVisualCopy(args);
                        }
                    }

                });
            }
        };
    }

    /**
     * Finds the region for a range, then shares it.
     */
    public void shareSelection(final ResourceTextRange localRange) {
        run(new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(ReadAsyncWorkKind.UpdateSelection) {
            @Override
            protected void onPreExecute() {
                setWorking(true);
            }

            @Override
            protected ResourceDisplayRegion doInBackground() {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    return m_resourceDisplay.getRegionAtRange(localRange);
                }
            }

            @Override
            protected void onPostExecute(ResourceDisplayRegion displayRegion) {
                if (m_closed) {
                    return;
                }
                setWorking(false);
                if (getWorkState().isCancelled()) {
                    return;
                }

                shareSelection(displayRegion);
            }

        });
    }

    /**
     * Computes the approximate Bible reference on the calling thread from the region's milestones,
     * then loads the plain text in the background and passes both to the share manager.
     */
    private void shareSelection(final ResourceDisplayRegion localRegion) {

        final IBibleReference approximateBibleReference;
        List<Milestone> milestones = localRegion.getMilestones();
        if (milestones != null && !milestones.isEmpty()) {
            approximateBibleReference = DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(Milestone.toReferences(milestones));
        } else {
            approximateBibleReference = null;
        }

        run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent) {
            @Override
            protected void onPreExecute() {
                setWorking(true);
            }

            @Override
            protected String doInBackground() {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    return loadSelectionPlainText(localRegion, getWorkState());
                }
            }

            @Override
            protected void onPostExecute(String plainText) {
                if (m_closed) {
                    return;
                }
                setWorking(false);
                if (getWorkState().isCancelled()) {
                    return;
                }
                if (plainText != null) {
                    LogosServices.getShareManager(ApplicationUtility.getApplicationContext())
                            .shareSelection(m_panelFragment.getActivity(), plainText, localRegion.getTextRange(), localRegion.getTextRange().getStart(), approximateBibleReference);
                }
            }
        });
    }

    /**
     * Unlike the other selection callbacks, it leaves the selection popup open.
     */
    private RunnableOfT<SelectionActionItem> createShareSelectionCallback(final ResourceDisplayRegion localRegion) {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem action) {
                if (m_closed) {
                    return;
                }
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Share");

                shareSelection(localRegion);
            }
        };
    }

    /**
     * Returns the region's own plain text without footnotes, or null if the work was cancelled or
     * the text is empty.
     */
    private String loadSelectionPlainTextWithoutFootnotes(ResourceDisplayRegion displayRegion, WorkState state) {
        String superPlain = displayRegion.getSelectionPlainText(false);
        if (state.isCancelled()) {
            return null;
        }
        if (StringUtility.isNullOrEmpty(superPlain)) {
            return null;
        }
        return superPlain;
    }

    /**
     * Goes through the display's rich text, so the interlinear and superscript handling below
     * applies; returns null if cancelled or empty.
     */
    private String loadSelectionPlainText(ResourceDisplayRegion displayRegion, WorkState state) {
        String superRich = m_resourceDisplay.getSelectionRichText(displayRegion);
        if (state.isCancelled()) {
            return null;
        }
        if (StringUtility.isNullOrEmpty(superRich)) {
            return null;
        }
        return loadSelectionPlainText(superRich, state);
    }

    /**
     * Parses the rich XML. If any element is an interlinear run, only the top lines are kept.
     * Conversion is single-spaced and drops superscripts and subscripts.
     */
    private String loadSelectionPlainText(String superRich, WorkState state) {
        List<RichTextElement> rich = ResourceRichTextUtility.getDefaultResourceSerializer()
                .readRichTextFromXmlFragment(superRich, null);
        if (state.isCancelled()) {
            return null;
        }
        if (rich == null || rich.isEmpty()) {
            return null;
        }
        for (RichTextElement element : rich) {
            if (element instanceof RichTextInterlinearRun) {
                rich = new RichTextInterlinearTopLineFilter().execute(rich);
                break;
            }
        }
        RichTextToPlainTextSettings settings = new RichTextToPlainTextSettings();
        settings.singleSpaced = true;
        settings.stripSuperscriptSubscript = true;
        return RichText.fromRichTextToPlainText(rich, settings, null);
    }

    /**
     * Loads user filters at most once per panel.
     */
    private void ensureUserVisualFiltersLoaded() {
        if (!m_didLoadVisualFilters) {
            m_didLoadVisualFilters = true;
            reloadUserVisualFilters();
        }
    }

    /**
     * Rebuilds all user filter models in the background. Old models are closed, one model is
     * created per global user filter, the inline search filter is recreated, and the combined list
     * goes to the model only if it changed. The display is then refreshed without a spinner.
     */
    private void reloadUserVisualFilters() {
        Log.d("ResourcePanelDisplay", "reloadUserVisualFilters requested");
        run(new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update) {
            @Override
            protected void onPreExecute() {
                Log.d("ResourcePanelDisplay", "performing reloadUserVisualFilters");
                setWorking(/*working*/true, /*showWorkingIndicator*/false, /*delayWorkingIndicator*/false);
            }

            @Override
            protected Void doInBackground() {
                long t1 = System.currentTimeMillis();
                for (UserVisualFilterModel old : m_userVisualFilterModels) {
                    old.close();
                }
                List<UserVisualFilter> userList = VisualFilterManager.getInstance().getUserVisualFilters();
                m_userVisualFilterModels = Lists.newArrayListWithCapacity(userList.size());
                for (UserVisualFilter user : userList) {
                    UserVisualFilterModel model = new UserVisualFilterModel(user, m_resource.getResourceId(), m_displayFeatures, m_userVisualFiltersChanged);
                    model.updateVisualFilter();
                    m_userVisualFilterModels.add(model);
                }

                if (isInlineSearchActive()) {
                    m_inlineSearchMatchVisualFilter = new InlineSearchMatchVisualFilter(m_inlineSearchMatches);
                } else {
                    m_inlineSearchMatchVisualFilter = null;
                }

                List<VisualFilter> list = getVisualFilters();
                if (!list.equals(m_visualFilters)) {
                    m_visualFilters = list;
                    m_resourceDisplay.setVisualFilters(m_visualFilters);
                }

                long dur = System.currentTimeMillis() - t1;
                Log.d("ResourcePanelDisplay", "reloadUserVisualFilters took " + dur + "ms");
                return null;
            }

            @Override
            protected void onPostExecute(Void arg) {
                if (m_closed) {
                    return;
                }
                setWorking(false);
                if (getWorkState().isCancelled()) {
                    return;
                }
                reloadDisplayContent(/*showWorkingIndicator*/false);
            }
        });
    }

    /**
     * Recomputes one model's filter. It is ignored if that model has been replaced in the
     * meantime, and the display reloads only when the combined list changed.
     */
    private void updateUserVisualFilter(final UserVisualFilterModel model) {
        Log.d("ResourcePanelDisplay", "updateUserVisualFilter requested");
        run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update) {
            @Override
            protected void onPreExecute() {
                Log.d("ResourcePanelDisplay", "performing updateUserVisualFilter model=" + model);
                setWorking(/*working*/true, /*showWorkingIndicator*/false, /*delayWorkingIndicator*/false);
            }

            @Override
            protected Boolean doInBackground() {
                boolean changed = false;
                long t1 = System.currentTimeMillis();
                if (m_userVisualFilterModels.contains(model) && model.updateVisualFilter()) {
                    List<VisualFilter> list = getVisualFilters();
                    if (!list.equals(m_visualFilters)) {
                        changed = true;
                        m_visualFilters = list;
                        m_resourceDisplay.setVisualFilters(m_visualFilters);
                    }
                }
                long dur = System.currentTimeMillis() - t1;
                Log.d("ResourcePanelDisplay", "updateUserVisualFilter took " + dur + "ms changed = " + changed);
                return changed;
            }

            @Override
            protected void onPostExecute(Boolean changed) {
                if (m_closed) {
                    return;
                }
                setWorking(false);
                if (getWorkState().isCancelled()) {
                    return;
                }
                if (changed != null && changed) {
                    reloadDisplayContent(/*showWorkingIndicator*/false);
                }
            }
        });
    }

    private void onUserVisualFiltersChanged() {
        Log.d("ResourcePanelDisplay", "onUserVisualFiltersChanged");
        reloadUserVisualFilters();
    }

    /**
     * Throws rather than waiting if called before initialization or after a failure. Otherwise it
     * refreshes the model under the lock and then redraws with the same indicator choice.
     */
    private void reloadDisplayContent(final boolean showWorkingIndicator) {
        if (!m_finishedInitializingResourceDisplay) {
            throw new IllegalStateException("display not initialized");
        }
        if (m_failedDisplay) {
            throw new IllegalStateException("failed display");
        }
        Log.d("ResourcePanelDisplay", "reloadDisplayContent requested");
        run(new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update) {
            @Override
            protected void onPreExecute() {
                Log.d("ResourcePanelDisplay", "performing reloadDisplayContent");
                setWorking(/*working*/true, /*showWorkingIndicator*/showWorkingIndicator, /*delayWorkingIndicator*/true);
            }

            @Override
            protected Void doInBackground() {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    m_resourceDisplay.refreshDisplay();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void arg) {
                if (m_closed) {
                    return;
                }
                setWorking(false);
                if (getWorkState().isCancelled()) {
                    return;
                }
                startDrawing(showWorkingIndicator);
            }
        });
    }

    private boolean getHasPageMilestones() {
        return m_hasPageMilestones;
    }

    /**
     * Footer layout changes only when the flag flips and the panel is open.
     */
    private void setHasPageMilestones(boolean hasPageMilestones) {
        if (m_hasPageMilestones != hasPageMilestones) {
            m_hasPageMilestones = hasPageMilestones;
            if (!m_closed) {
                updateHeaderFooterVisibility();
            }
        }
    }

    private List<String> getMilestoneDataTypes() {
        List<String> list = m_milestoneDataTypes;
        return list == null ? Collections.<String>emptyList() : list;
    }

    /**
     * Popup displays have no caller, so nothing is saved for them.
     */
    private void uploadLastPositionSoon() {
        if (m_savePositionDataCaller != null) {
            m_savePositionDataCaller.callSoon();
        }
    }

    /**
     * Most public methods call this first, so using the panel after close throws
     * IllegalStateException.
     */
    private void verifyNotClosed() {
        if (m_closed) {
            throw new IllegalStateException();
        }
    }

    // cancels the work that the new unit supersedes, then submits it unless closed
    private void run(EnumAsyncWorkUnit<?, ReadAsyncWorkKind> work) {
        switch (work.getKind()) {
            // A new navigation supersedes queued navigation and all hit, selection and position
            // work.
            case Navigate:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Navigate, ReadAsyncWorkKind.Hit, ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu, ReadAsyncWorkKind.UpdatePosition));
                break;
            // A new hit also cancels navigation, so a tap during a page turn wins.
            case Hit:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Navigate, ReadAsyncWorkKind.Hit, ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;
            case UpdateSelectionActionMenu:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;
            // Hit work is cancelled, but only queued selection units are, so a running one
            // finishes.
            case UpdateSelection:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Hit));
                EnumAsyncWorkUnit.cancelPendingWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;
            case Draw:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Draw, ReadAsyncWorkKind.UpdatePosition));
                break;
            // Update also cancels the popup's own work.
            case Update:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Hit, ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
                m_resourcePopup.cancelWork();
                break;
            case Reload:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Reload));
                break;
            case UpdateMargins:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateMargins, ReadAsyncWorkKind.Draw));
                break;
            // Initialize and ObtainContent cancel nothing.
            case Initialize:
            default:
                break;
        }
        // After close, work is dropped without notice.
        if (!m_closed) {
            m_runner.submit(work);
        }
    }

    /**
     * Taps, scrolls and selection changes check this and are dropped while any of these kinds is
     * pending, since their geometry could be stale.
     */
    private boolean hasPendingDisplayModifyingWork() {
        return EnumAsyncWorkUnit.hasPendingWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Initialize, ReadAsyncWorkKind.Draw, ReadAsyncWorkKind.Navigate, ReadAsyncWorkKind.Update, ReadAsyncWorkKind.Reload, ReadAsyncWorkKind.UpdateMargins), false);
    }

    /**
     * Both edge checks require the point to be inside the flipper. With a width of 1080 pixels and
     * a 120-pixel strip, x up to 120 is the left edge and x from 960 is the right edge.
     */
    private boolean isLeftEdge(double x, double y, double w, double h) {
        return x >= 0 && y >= 0 && x < w && y < h
                && x <= m_edgeDelta;
    }

    private boolean isRightEdge(double x, double y, double w, double h) {
        return x >= 0 && y >= 0 && x < w && y < h
                && x >= w - m_edgeDelta;
    }

	/**
	 * Gets a {@link Rect} for the currently active resource display's screen rectangle, reported in
	 * screen coordinates (pixels).
	 */
	private Rect getResourceScreenRect() {
		int[] windowCoordsOut = new int[2];
		ResourceView activeResourceView = (ResourceView) getActiveRenderer();
		activeResourceView.getLocationOnScreen(windowCoordsOut);
		// The rectangle has the view's display size and is then moved to the view's screen
		// position.
		Rect screenRect = new Rect(0, 0, activeResourceView.getDisplayWidth(), activeResourceView.getDisplayHeight());
		// Account for the view's scroll offset.
		screenRect.offset(windowCoordsOut[0] - activeResourceView.getScrollX(), windowCoordsOut[1] - activeResourceView.getScrollY());
		return screenRect;
	}

	/**
	 * Gets screen-coords (pixels) point within the current resource based on screen-coords from motion event.
	 */
	private Point getResourcePoint(MotionEvent event) {
		int[] windowCoordsOut = new int[2];
		ResourceView activeResourceView = (ResourceView) getActiveRenderer();
		activeResourceView.getLocationOnScreen(windowCoordsOut);
		// Example: raw (500, 800), view on screen at (40, 200) and no scroll gives (460, 600); a
		// scroll offset is added to move into content coordinates.
		return new Point(Math.round(event.getRawX() - windowCoordsOut[0] + activeResourceView.getScrollX()),
				Math.round(event.getRawY() - windowCoordsOut[1] + activeResourceView.getScrollY()));
	}

	/**
	 * Gets a {@link Rect} for the flipper view's screen rectangle, reported in
	 * screen coordinates (pixels).
	 */
	private Rect getFlipperScreenRect() {
		int[] windowCoordsOut = new int[2];
		m_flipperView.getLocationOnScreen(windowCoordsOut);
		Rect screenRect = new Rect(0, 0, m_flipperView.getWidth(), m_flipperView.getHeight());
		screenRect.offset(windowCoordsOut[0], windowCoordsOut[1]);
		return screenRect;
	}

	/**
	 * Gets screen-coords (pixels) point within the current flipper based on screen-coords from motion event.
	 */
	private Point getFlipperPoint(MotionEvent event) {
		int[] windowCoordsOut = new int[2];
		m_flipperView.getLocationOnScreen(windowCoordsOut);
		// Flipper coordinates do not include any scroll offset.
		return new Point(Math.round(event.getRawX() - windowCoordsOut[0]), Math.round(event.getRawY() - windowCoordsOut[1]));
	}

	/**
	 * The scrolling view's detector. Scroll events become navigation steps, and flings run on the
	 * active view's Flinger. The listener and the detector share state through SharedGestureState.
	 */
	private GestureDetector createScrollingGestureDetector(Context context) {
		class SharedGestureState {
			public boolean DidScroll;
			public boolean DidFling;
		}
		final SharedGestureState m_gestureState = new SharedGestureState();
		PagingGestureListener gestureListener = new PagingGestureListener() {
			@Override
			public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
				Log.d("ResourcePanelDisplay", "ScrollingOnTouchListener.onScroll with distanceY=" + distanceY);
				// Scrolling needs start-stop calls.
				// We signal the start on the first scroll, then call scrollBy repeatedly.
				m_navigateByScrollOffset.scrollBy(Math.round(distanceX), Math.round(distanceY), !m_gestureState.DidScroll, true);
				m_gestureState.DidScroll = true;

				WorkspaceControlServiceBase workspaceControlService = WorkspaceControlServiceBase.get(m_resourceContainerView.getContext());
				// If there is a workspace control service, sync the workspace scroll with the book scroll.
				if (workspaceControlService != null) {
					workspaceControlService.sendVerticalScrollEvent((int)distanceY);
				}

				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				Log.d("ResourcePanelDisplay", "ScrollingOnTouchListener.Flinging with velocityY=" + velocityY);

				// Default fling implementation will fling within the book.
				// Scroll offsets are not sent to the workspace control service here.
				m_selectionModel.getActiveResourceView().getFlinger().startFling(m_flipperView.getHandler(), Math.round(velocityX), Math.round(velocityY));
				m_gestureState.DidFling = true;
				return true;
			}
		};

		// Detector that completes scrolling on touch up and stops any fling on touch down.
		GestureDetector gestureDetector = new GestureDetector(context, gestureListener) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				boolean result = super.onTouchEvent(ev);
				// On touch up, a scroll with no fling is completed here; a fling is left to keep
				// running.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					if (m_gestureState.DidScroll && !m_gestureState.DidFling) {
						m_navigateByScrollOffset.completeScroll();
					}
				}
				if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// Every new touch down stops any previous fling and resets the gesture state.
					if (m_gestureState.DidFling) {
						m_selectionModel.getActiveResourceView().getFlinger().forceStopFling();
						m_navigateByScrollOffset.completeScroll();
					}

					m_gestureState.DidScroll = false;
					m_gestureState.DidFling = false;
				}
				return result;
			}
		};
		return gestureDetector;
	}

	/**
	 * The paginated view's detector. Drags scroll inside the page view while its flinger can
	 * scroll, and horizontal flings turn pages, reversed for right-to-left resources. Vertical
	 * flings only log; an upward one is still consumed.
	 */
	private GestureDetector createPaginatedGestureDetector(Context context) {
		PagingGestureListener gestureListener =	new PagingGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (m_closed || !m_hasNavigatedToInitialPosition)
					return false;

				if (m_contentWorking)
					Log.d("ResourcePanelDisplay", "Got a scroll gesture while working");

				if (hasPendingDisplayModifyingWork())
				{
					// Display-modifying work might mess with scroll settings, which would break our handling
					// of this event leaving the display in a bad state.
					// So, we just ignore the event.
					Log.d("ResourcePanelDisplay", "Ignoring scroll gesture because of pending display-modifying work");
					return false;
				}

				Flinger flinger = m_selectionModel.getActiveResourceView().getFlinger();
				// canScroll decides between moving within the page and leaving the gesture to page
				// turning.
				if (flinger.canScroll()) {
					// interrupt/end fling
					flinger.forceStopFling();

					m_selectionModel.getActiveResourceView().scrollBy(Math.round(distanceX), Math.round(distanceY));

					return true;
				}

				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (m_closed || !m_hasNavigatedToInitialPosition)
					return false;

				if (m_contentWorking)
					Log.d("ResourcePanelDisplay", "Got a fling gesture while working");

				if (hasPendingDisplayModifyingWork())
				{
					// Display-modifying work might mess with scroll settings, which would break our handling
					// of this event leaving the display in a bad state.
					// So, we just ignore the event.
					Log.d("ResourcePanelDisplay", "Ignoring fling gesture because of pending display-modifying work");
					return false;
				}

				Flinger flinger = m_selectionModel.getActiveResourceView().getFlinger();
				if (flinger.canScroll()) {
					flinger.startFling(m_selectionModel.getActiveResourceView().getHandler(), Math.round(velocityX), Math.round(velocityY));

					return true;
				}

				// fling across page ahead/behind
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX < 0) {
						Log.d("ResourcePanelDisplay", "Flinging left");
						if (m_resource.isRightToLeft())
							startNavigatingToPrevious(m_panelHistoryManager.getNextNavigationId());
						else
							startNavigatingToNext(m_panelHistoryManager.getNextNavigationId());
						return true;
					}
					else if (velocityX > 0) {
						Log.d("ResourcePanelDisplay", "Flinging right");
						if (m_resource.isRightToLeft())
							startNavigatingToNext(m_panelHistoryManager.getNextNavigationId());
						else
							startNavigatingToPrevious(m_panelHistoryManager.getNextNavigationId());
						return true;
					}
				}

				// fling up/down is only logged
				else if (Math.abs(velocityY) > Math.abs(velocityX)) {
					if (velocityY < 0) {
						Log.d("ResourcePanelDisplay", "Flinging up");
						Rect resourceRect = getResourceScreenRect();
						Log.d("ResourcePanelDisplay", "Fling up at resource point " + m_selectionModel.getResourcePoint(e1) + ", screen rect " + resourceRect);

						return true;
					}
					else if (velocityY > 0) {
						Log.d("ResourcePanelDisplay", "Flinging down");
					}
				}
				return false;
			}
		};

		return new GestureDetector(context, gestureListener);
	}

	// Helper to wrap a gesture detector as a touch listener
	private View.OnTouchListener wrapGestureDector(final GestureDetector detector)
	{
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		};
	}

	/**
	 * Picks the margin array for the user's margin type; callers use element 0 as a dp value.
	 */
	private static int[] getMarginArray(Context context) {
		SettingsModel settingsModel = LogosServices.getSettingsModel(context.getApplicationContext());
		int arrayId;
		switch (settingsModel.getMarginType()) {
			case READER:
			{
				arrayId = R.array.margins_large;
				break;
			}
			case TABLET:
			{
				arrayId = R.array.margins_xlarge;
				break;
			}
			default:
			{
				arrayId = R.array.margins_normal;
				break;
			}
		}
		return context.getResources().getIntArray(arrayId);
	}

	// Generate the list of applied visual filters from the user visual filter models,
	// plus the inline search match highlighting filter if set.
	private List<VisualFilter> getVisualFilters() {
		List<VisualFilter> result = Lists.newArrayList();
		for (UserVisualFilterModel userVisualFilterModel : m_userVisualFilterModels) {
			VisualFilter filter = userVisualFilterModel.getVisualFilter();
			if (isVisualFilterValid(filter)) {
				// Setup padding filter for start and end inline search results, if needed.
				if (filter instanceof PaddingVisualFilter) {
					try (CloseableLock cl = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
						List<ContextualizedRange> ranges = m_inlineSearchDisplayData.getContextualizedRanges();
						LogosResourcePosition start = ranges.get(0).getTextRange().getStart();
						LogosResourcePosition rangeEndPosition = ranges.get(ranges.size() - 1).getTextRange().getEnd();
						// The end position is one before the last match's end offset and never
						// below 0: a match ending at 7000 pads through 6999.
						int endOffsetPosition = Math.max(rangeEndPosition.getIndexedOffset() - 1, 0);
						LogosResourcePosition end = LogosResourcePosition.createPositionFromIndexedOffset(rangeEndPosition.getResource(), endOffsetPosition);
						((PaddingVisualFilter)filter).setPositions(Arrays.asList(start, end));
					}
				}
				result.add(filter);
			}
		}

		// Add the inline search results highlighting visual filter if setup.
		if (m_inlineSearchMatchVisualFilter != null) {
			result.add(m_inlineSearchMatchVisualFilter);
		}
		return result;
	}

    // Detects if the given visual filter should be applied or ignored.
	private boolean isVisualFilterValid(VisualFilter filter) {
		// Filters are skipped when null, padding filters when there is no inline data, reading
		// plan and community note filters during inline search, and any class on the ignore list.
		boolean ignore = false; 
		    ignore |= (filter == null);
			ignore |= (filter instanceof PaddingVisualFilter) && !hasInlineFilterData();
			ignore |= (filter instanceof ReadingPlanVisualFilter) && isInlineSearchActive();
			ignore |= (filter instanceof CommunityNotesVisualFilter) && isInlineSearchActive();
        // Check ignore list
		ignore = ignore || m_visualFilterIgnoreList.contains(filter.getClass());
		return !ignore;
	}

	// Determines if an inline search query is set and has results.
	private boolean isInlineSearchActive() {
		return (m_panelFragment != null &&
				   !StringUtility.isNullOrEmpty(m_panelFragment.getInlineSearchQuery()) &&
				   hasInlineFilterData());
	}

	// Determines if there are any inline search results in the current book.
	private boolean hasInlineFilterData() {
		return (m_inlineSearchDisplayData != null) &&
			!m_inlineSearchDisplayData.getContextualizedRanges().isEmpty();
	}

	// Relays the visible position within the inline search range to the inline listener.
	private void relayPositionInFilter() {
		if(hasInlineFilterData() && m_inlineListener != null) {
			try(CloseableLock cl = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
				ResourceTextRange textRange = m_resourceDisplay.getVisibleRange();

				if (textRange == null) {
					return;
				}

				// Use the first result's position to measure the current position and inline results margins.
				ContextualizedRange focusedResult = m_inlineSearchDisplayData.getContextualizedRanges().get(0);
				LogosResourceTextRange focusedRange = focusedResult.getTextRange();

				// Build 0-1 margin for the range positions.
				double rangeStartPosition = focusedRange.getStart().getIndexedOffset();
				double totalResultsSize = focusedRange.getEnd().getIndexedOffset() - rangeStartPosition;

				// How far in the range are we?
				double filterPosition = textRange.getEnd().getIndexedOffset() - rangeStartPosition;
				// Example: a first match from 1000 to 3000 and a visible range from 1800 to 2500
				// give (2500 − 1000) / 2000 = 0.75. A visible start at or before 1000 gives 0, and
				// a visible end at 3600 gives 1.3, which is clamped to 1.
				double pageFilterPosition = (totalResultsSize > 0 ? filterPosition / totalResultsSize : 0);

				// Default to 0 (start) if we are at or above it, or if the position is negative.
				pageFilterPosition = (textRange.getStart().getIndexedOffset() <= rangeStartPosition || pageFilterPosition < 0 ? 0 : pageFilterPosition);

				// Clamp to the end of the range.
				pageFilterPosition = pageFilterPosition > 1 ? 1 : pageFilterPosition;

				// Notify the inline listener of the new position.
				m_inlineListener.inlinePositionChanged(pageFilterPosition, m_isInlineStartAndEndVisible);
			}
		}
	}

	/**
	 * Sets the flag to true only when the visible range covers the first match from its start to
	 * its end. Without inline data or a visible range, the flag keeps its value.
	 */
	private void checkIfInlineStartOrEndOffScreen() {
		// Use the first result's position to measure the current position and inline results bounds.
		if(hasInlineFilterData()) {
			try(CloseableLock cl = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
				ResourceTextRange textRange = m_resourceDisplay.getVisibleRange();

				if (textRange == null) {
					return;
				}

				ContextualizedRange focusedResult = m_inlineSearchDisplayData.getContextualizedRanges().get(0);
				LogosResourceTextRange focusedRange = focusedResult.getTextRange();

				// If results start and end are visible.
				int inlineSearchStartPosition = focusedRange.getStart().getIndexedOffset();
				int inlineSearchEndPosition = focusedRange.getEnd().getIndexedOffset();
				m_isInlineStartAndEndVisible = (textRange.getStart().getIndexedOffset() <= inlineSearchStartPosition)
						&& (textRange.getEnd().getIndexedOffset() >= inlineSearchEndPosition);
			}
		}
	}

    /**
     * Immutable snapshot of the visible position: the position, its saved string, the article
     * title, and the visible offset and length. The position and saved string must be non-null,
     * and a null article title becomes an empty string.
     */
    private static class ResourcePositionData {
        private final String m_resourceId;
        private final ResourcePosition m_position;
        private final String m_savedPosition;
        private final String m_articleTitle;
        private final int m_indexedOffset;
        private final int m_indexedLength;

        public ResourcePositionData(ResourcePosition position, String savedPosition, String articleTitle, int indexedOffset,
                int indexedLength) {
            if (position == null) {
                throw new IllegalArgumentException("position");
            }

            if (savedPosition == null) {
                throw new IllegalArgumentException("savedPosition");
            }
            m_resourceId = position.getResource().getResourceId();
            m_position = position;
            m_savedPosition = savedPosition;
            m_articleTitle = Strings.nullToEmpty(articleTitle);
            m_indexedOffset = indexedOffset;
            m_indexedLength = indexedLength;
        }

        public String getResourceId() {
            return m_resourceId;
        }

        public ResourcePosition getPosition() {
            return m_position;
        }

        public String getSavedPosition() {
            return m_savedPosition;
        }

        public String getArticleTitle() {
            return m_articleTitle;
        }

        public int getIndexedOffset() {
            return m_indexedOffset;
        }

        public int getIndexedLength() {
            return m_indexedLength;
        }
    }

    /**
     * Gesture handling shared by both view modes: taps, double taps and long presses queue
     * hit-test units, and down events dismiss popups.
     */
    private class PagingGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * True if the last down event closed a popup or the selection popup.
         */
        protected boolean m_clearedPopupOrSelectionOnLastDown;

        public PagingGestureListener() {}

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps during display-modifying work are consumed but ignored. Coordinates are taken
            // in both resource and flipper space, because links use the first and edge paging uses
            // the second.
            if (m_closed || !m_hasNavigatedToInitialPosition) {
                return false;
            }

            if (m_contentWorking) {
                Log.d("ResourcePanelDisplay", "Got a single tap gesture while working");
            }

            if (hasPendingDisplayModifyingWork()) {
                Log.d("ResourcePanelDisplay", "Ignoring tap because of pending display-modifying work.");
                return true;
            }

            Rect resourceScreenRect = getResourceScreenRect();
            Point resourcePoint = getResourcePoint(e);
            Log.d("ResourcePanelDisplay", "Tap at resource point " + resourcePoint + ", screen rect " + resourceScreenRect);

            Rect flipperScreenRect = getFlipperScreenRect();
            Point flipperPoint = getFlipperPoint(e);
            Log.d("ResourcePanelDisplay", "Tap at flipper point " + flipperPoint + ", screen rect " + flipperScreenRect);

            Log.d("ResourcePanelDisplay", "Handling single tap");
            run(createResourceDisplayRegionAsyncTask(resourcePoint, flipperPoint, resourceScreenRect, flipperScreenRect, ActionType.TAP, m_clearedPopupOrSelectionOnLastDown));
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps follow the same rules as single taps.
            if (m_closed || !m_hasNavigatedToInitialPosition) {
                return false;
            }

            if (hasPendingDisplayModifyingWork()) {
                Log.d("ResourcePanelDisplay", "Ignoring double tap because of pending display-modifying work.");
                return true;
            }

            if (m_contentWorking) {
                Log.d("ResourcePanelDisplay", "Got a double tap gesture while working");
            }

            Rect resourceScreenRect = getResourceScreenRect();
            Point resourcePoint = getResourcePoint(e);
            Log.d("ResourcePanelDisplay", "Double tap at resource point " + resourcePoint + ", screen rect " + resourceScreenRect);

            Rect flipperScreenRect = getFlipperScreenRect();
            Point flipperPoint = getFlipperPoint(e);
            Log.d("ResourcePanelDisplay", "Double tap at flipper point " + flipperPoint + ", screen rect " + flipperScreenRect);

            Log.d("ResourcePanelDisplay", "Handling double tap");
            run(createResourceDisplayRegionAsyncTask(resourcePoint, flipperPoint, resourceScreenRect, flipperScreenRect, ActionType.DOUBLE_TAP, m_clearedPopupOrSelectionOnLastDown));
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses are dropped entirely while any work is running, and they use the
            // selection model's point conversion.
            if (m_closed || !m_hasNavigatedToInitialPosition) {
                return;
            }

            if (m_contentWorking) {
                Log.d("ResourcePanelDisplay", "Got a long press gesture while working");
                return;
            }

            Rect resourceScreenRect = getResourceScreenRect();
            Point resourcePoint = m_selectionModel.getResourcePoint(e);
            Log.d("ResourcePanelDisplay", "Long press at resource point " + resourcePoint + ", screen rect " + resourceScreenRect);

            run(createResourceDisplayRegionAsyncTask(resourcePoint, null, resourceScreenRect, null, ActionType.LONG_PRESS, m_clearedPopupOrSelectionOnLastDown));
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each down records whether it closed a popup or the selection popup, cancelling user
            // work when it did, so the tap that follows can be ignored. Returning true makes the
            // detector report the down as handled.
            if (m_closed) {
                return false;
            }

            if (!m_hasNavigatedToInitialPosition) {
                return false;
            }

            if (m_contentWorking) {
                Log.d("ResourcePanelDisplay", "Got a down tap gesture while working");
            }

            m_clearedPopupOrSelectionOnLastDown = false;

            if (closePopup()) {
                m_clearedPopupOrSelectionOnLastDown = true;

                cancelUserWork();
            }
            if (m_panelParent.closeSelectionPopup()) {
                m_clearedPopupOrSelectionOnLastDown = true;

                cancelUserWork();
            }
            return true;
        }

    }

    /**
     * Popup subclass that routes popup actions back to the panel. Most actions close the popup
     * first and then pass the request to the parent or the link listener.
     */
    private class ReadResourcePopup extends ResourcePopup {

        public ReadResourcePopup(Resource resource) {
            // m_linkListener is assigned earlier in the constructor than this popup is created, so
            // the popup receives the panel's listener.
            super(resource, m_linkListener);
        }

        @Override
        protected void onPopupEditNoteLinkClicked(IPopupNote popupNote) {
            Log.i("ResourcePanelDisplay", "Clicked edit note link for noteId: " + popupNote.getNoteId());
            ResourcePanelDisplay.this.closePopup();
            m_linkListener.onPopupNoteEditLinkClicked(popupNote);
        }

        @Override
        protected void onPopupFactbookLinkNavigationOptionClicked(ResourcePanelNavigationRequest request, String articleText) {
            ResourcePanelDisplay.this.closePopup();
            // A null article text only dismisses the popup.
            if (articleText != null) {
                m_linkListener.onPopupFactbookLinkNavigationOptionClicked(articleText, request.openLocation);
            }
        }

        @Override
        protected void onPopupLinkClicked(IDataTypeReference newReference, Resource resourceWithLinkedContent) {
            Log.i("ResourcePanelDisplay", "Clicked popup link for reference=" + newReference.saveToString() + ", content from resource=" + (resourceWithLinkedContent != null ? resourceWithLinkedContent.getResourceId(): null));
            ResourcePanelDisplay.this.closePopup();

            ResourcePanelNavigationRequest navigationRequest = new ResourcePanelNavigationRequest();
            navigationRequest.reference = newReference;
            navigationRequest.resource = resourceWithLinkedContent;
            m_panelParent.handleResourceNavigationRequest(navigationRequest);
        }

        @Override
        protected void onPopupLinkClicked(Uri uri) {
            Log.i("ResourcePanelDisplay", "Clicked popup link for uri: " + uri.toString());
            ResourcePanelDisplay.this.closePopup();

            m_panelParent.makePendingRequest(new ReadingFeatureArguments(uri));
        }

        @Override
        protected void onPopupLinkNavigationOptionClicked(ResourcePanelNavigationRequest request, Resource newResource) {
            ResourcePanelDisplay.this.closePopup();
            // A resource chosen in the popup replaces the request's resource.
            if (newResource != null) {
                request.resource = newResource;
            }

            m_panelParent.handleResourceNavigationRequest(request);
        }

        /**
         * Selecting text in the popup is handled like a long press. A Hit unit builds selection
         * data and, when no display work is pending, makes the selection interactive and opens
         * lookup.
         */
        @Override
        protected void onPopupLinkSelectTextClicked(final ResourceDisplayRegion textRegion) {
            ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(ReadAsyncWorkKind.Hit) {

                private SelectionModel.TextSelectionData m_textSelectionData;

                @Override
                protected ResourceDisplayRegion doInBackground() {
                    m_textSelectionData = createTextSelectionData(this, textRegion);
                    return textRegion;
                }

                @Override
                protected void onPostExecute(ResourceDisplayRegion region) {
                    if (!hasPendingDisplayModifyingWork()) {

                        if (m_textSelectionData != null) {
                            m_selectionModel.makeInteractiveSelection(region);
                            if (m_selectionModel.hasSelection()) {
                                openWordLookupFragment(region, m_textSelectionData, false);
                            }
                        }
                    }
                }
            });
        }

        @Override
        protected int getSectionNumberForWorksheet() {
            return ResourcePanelDisplay.this.getSectionNumberForWorksheet();
        }

        @Override
        protected int getNumberOfSectionsForWorksheet() {
            return ResourcePanelDisplay.this.getNumberOfSectionsForWorksheet();
        }

        /**
         * Closing the popup drops the selection it had marked.
         */
        @Override
        protected void onPopupClosed() {
            m_selectionModel.clearSelection();
        }
    }
}
