package com.solvolio.commonlogos.resourcedisplay;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.IndexedOffsetResourceLocation;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualCuePopup;
import com.solvolio.commonlogos.audio.AudioMark;
import com.solvolio.commonlogos.audio.AudioMarkListener;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.commonlogos.view.Flinger;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.ContextualizedRange;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.digitallibrary.resourceviewtracking.ITrackedSegmentFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

public final class ResourcePanelDisplay implements Closeable
{
    /**
     * The reluctant prefix stops at the first bracketed group, brackets included. DOTALL lets that
     * prefix span line breaks.
     */
    private static final Pattern MCIWINDOW_PATTERN = Pattern.compile(".*?(\\[.*?\\])",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * The whole string must be a GoToURL("...") call. The greedy group captures everything between
     * the opening quote and the final quote before the closing parenthesis.
     */
    private static final Pattern GO_TO_URL_PATTERN = Pattern.compile("^(?:GoToURL\\(\\\")(.*)(?:\\\"\\))$");

    enum ReadAsyncWorkKind
    {
        Draw,
        Initialize,
        Navigate,
        Hit,
        Update,
        UpdatePosition,
        Reload,
		UpdateMargins,
        UpdateSelection,
        UpdateSelectionActionMenu,
        ObtainContent,
    }

    private final class VerseMapDataLoadTask extends OurAsyncTask<Void, Void, Void>
    {
        public VerseMapDataLoadTask()
        {
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The verse map is loaded only for resources with Bible milestones, but the relative
            // position index is always loaded.
            if (getHasBibleMilestones())
                m_verseMapData = m_resource.loadVerseMap(WorkState.NONE);

            m_relativePositionIndex = m_resource.loadRelativePositionIndex(WorkState.NONE);
            return null;
        }
    }

    private class UpdateLicensesTask extends OurAsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // Checked before the license update and again before initialization, so a panel closed
            // or a task cancelled in between never starts initializing.
            if (!m_closed && !isCancelled())
                LicenseManager.getInstance().updateLicensesData(true);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (!m_closed && !isCancelled())
                startInitializingResourceDisplay();

            // Cleared on every completion, whether or not initialization was started.
            m_updateLicensesTask = null;
        }
    }
    
    private static final EnumSet<ResourceDisplaySettings.DigitalLibrarySettings> SETTING_REQUIRES_REFRESH =
            EnumSet.of(ResourceDisplaySettings.DigitalLibrarySettings.READING_COLUMNS,
                    ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2,
                    ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW,
                    ResourceDisplaySettings.DigitalLibrarySettings.WORDS_OF_CHRIST_RED,
                    ResourceDisplaySettings.DigitalLibrarySettings.INLINE_FOOTNOTES,
                    ResourceDisplaySettings.DigitalLibrarySettings.LINE_SPACING_2);

    private final SettingsModel m_settingsModel;
    private final Resource m_resource;
    private final ReadingPanelBackHistoryManager m_panelHistoryManager;
    /**
     * 60 dp, converted to pixels once at construction.
     */
    private final double m_edgeDelta = LengthUtility.scaleDipToPx(60);

    private @Nullable IAudioController m_audioController;
    private boolean m_ignoreAudioMarks;
    private InlineSearchDisplayData m_inlineSearchDisplayData;

    private boolean m_initializedRenderer;

    private boolean m_closed;
    private boolean m_closing;

    private @Nullable Runnable m_completeLastNavigationCallback;

    private boolean m_contentWorking;
    private boolean m_contentShowWorkingIndicator;
    private boolean m_activityChangedWhileContentWorking;
    private UpdateLicensesTask m_updateLicensesTask;

    private boolean m_hasBibleMilestones;
    private boolean m_hasVersifiedMilestones;
    private float m_accumulatedScrollAmount;

    private @Nullable ResourcePosition m_resourceStartPosition;

    private String m_abbreviatedTitle;
    private boolean m_didLoadVisualFilters;
    private EnumSet<ResourceDisplaySettings.DisplayFeature> m_displayFeatures;
    private String m_dynamicTranslationResourceId;
    private TextView m_errorMessage;
    private View m_errorView;
    private boolean m_failedDisplay;
    private boolean m_finishedInitializingResourceDisplay;
    private ViewFlipper m_flipperView;
    private boolean m_hasNavigatedToInitialPosition;
    private boolean m_hasPageMilestones;
    private boolean m_hasRenderer;
    private String m_headerMilestoneText;
    private String m_headerPageText;
    private IndexedLengthScrollProvider m_indexedLengthScrollProvider;
    private ResourcePanelDisplayInlineListener m_inlineListener;
    private InlineSearchMatchVisualFilter m_inlineSearchMatchVisualFilter;
    private LayoutInflater m_layoutInflater;
    private List<String> m_milestoneDataTypes;
    private ResourcePositionData m_positionData;
    private ResourceRelativePositionIndex m_relativePositionIndex;
    private ViewGroup m_resourceContainerView;
    private ResourceDisplay m_resourceDisplay;
    private String m_resourceTitle;
    private Button m_retryButton;
    private IndexedLengthScrollProvider m_scrollProvider;
    private ScrollingOnTouchListener m_scrollingOnTouchListener;
    private boolean m_startedInitializingResourceDisplay;
    private ITrackedSegmentFilter m_trackedSegmentFilter;
    private VerseMapData m_verseMapData;
    private VerseMapDataLoadTask m_verseMapDataAsyncLoader;
    private VisualCuePopup m_visualCuePopup;

    private final UserVisualFilterModel.UserVisualFilterChangeListener m_userVisualFiltersChanged = new UserVisualFilterModel.UserVisualFilterChangeListener()
	{
		@Override
		public void onVisualFilterContentChanged()
		{
			// Callbacks can still arrive after close, and they are ignored then.
			if (m_closed)
				return;

			Log.d("ResourcePanelDisplay", "onVisualFilterContentChanged");
			reloadDisplayContent(false);
		}

		@Override
		public void onUserVisualFilterSettingsChanged(@NonNull UserVisualFilterModel model)
		{
			if (m_closed)
				return;

			Log.d("ResourcePanelDisplay", "onUserVisualFilterSettingsChanged");
			updateUserVisualFilter(model);
		}
	};

	private final Flinger.OnScrollByCallback m_navigateByScrollOffset = new Flinger.OnScrollByCallback()
	{
		@Override
		public void scrollBy(int distanceX, int distanceY, boolean isInitialScroll, boolean hasMore)
		{
			if (m_closed)
				return;

			Log.d("ResourcePanelDisplay", "m_navigateByScrollOffset.ScrollBy " + distanceY + "px");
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

			// A zero-distance scroll with isInitialScroll and hasMore both false finishes the
			// fling's scroll navigation.
			ResourcePanelDisplay.this.startNavigatingByScrolling(m_panelHistoryManager.getNextNavigationId(),
					0,
					false,
					false);
			m_resourceDisplay.updateVisibleMilestonesIfStale();
			// The Update unit does no background work. It exists so that the pending navigation
			// callback runs from its onPreExecute.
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
						// Cleared after running so the callback runs at most once.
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

    private final AudioMarkListener m_audioMarkListener = new AudioMarkListener()
	{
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
			if (!m_ignoreAudioMarks && m_positionData != null)
			{
				final int resourceOffset = m_positionData.getIndexedOffset();
				final int resourceRange = resourceOffset + m_positionData.getIndexedLength();

				// Both ends are inclusive: with an indexed offset of 100 and a length of 50, marks
				// at offsets 100 through 150 count as inside the displayed range.
				final boolean isAudioAudioContainedInCurrentResource = resourceOffset <= audioMark.offset && resourceRange >= audioMark.offset;
				final boolean wasPreviousAudioMarkContainedInCurrentResource;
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

				final Milestone currentMilestone = getCurrentMilestone(getVisibleMilestones(), audioMark.offset);
				boolean isAudioAudioMilestoneNew = false;
				boolean excludeInlineListeners = false;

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

				// Milestone positions are read under the per-resource SinaiLock. Reading them can
				// throw ResourcePositionLoadException, which the catch below handles.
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

				if (isAudioAudioMilestoneNew && currentMilestone != null)
				{
					m_currentMilestone = currentMilestone;

					// Only Bible references override the audio title; other milestones leave it
					// unchanged.
					if (currentMilestone.reference instanceof IBibleReference)
					{
						String milestoneDisplay = currentMilestone.reference.renderCurrentLocalePlainTextMedium();
						String milestoneDescription = currentMilestone.reference.renderCurrentLocalePlainText();
						m_audioController.broadcastOverrideTitle(milestoneDisplay, milestoneDescription);
					}
				}

				// Navigation follows a mark that starts a milestone, or one that has left the
				// displayed range. Nothing navigates once playback has passed the first inline
				// search match.
				if ((isAudioAudioMilestone || !isAudioAudioContainedInCurrentResource) && !excludeInlineListeners)
				{
					final ResourceNavigationRequest request;
					// Playback has just run off the end of the displayed range, so the panel
					// advances by one step instead of jumping to the mark's exact offset.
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
									getActiveRenderer().getDisplayHeight(),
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
						// Any other case, including a first mark with no previous one, jumps
						// straight to the mark's offset.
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

					doStartNavigating(request, null);
				}
			}
		}

		// Scans from the end of the list and returns the last milestone, in list order, whose
		// offset is at or before the given offset. Null entries are skipped. An entry whose
		// position fails to load is logged, and the scan moves on to earlier entries. Returns null
		// when none qualifies, including for an empty list.
		private Milestone getCurrentMilestone(List<Milestone> milestones, int offset)
		{
			List<Milestone> orderedMilestones = new ArrayList<>(milestones);
			for (int i = orderedMilestones.size() - 1; i >= 0; i--)
			{
				Milestone milestone = orderedMilestones.get(i);

				// The lock is taken separately for each entry rather than once around the whole
				// loop.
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
					startChangingSetting(setting);
				}
			};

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
				// Until the flipper view exists there are no touch listeners to replace.
				if (m_flipperView == null)
					return;

				// Listeners are detached and attached again so that the new swipe setting takes
				// effect.
				detachTouchListeners();
				attachTouchListeners();
			}
		}
	};
}
