package com.solvolio.commonlogos.resourcedisplay;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.ISharedProductConfiguration;
import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.digitallibrary.resourceviewtracking.ITrackedSegmentFilter;
import com.solvolio.digitallibrary.resourceviewtracking.TrackedSegmentInfo;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;
import com.solvolio.utility.android.StandardWorkState;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;

/**
 * Displays one resource in a reading panel and queues its background work on two task runners.
 * Every async callback checks m_closed first, because work can finish after close().
 */
public final class ResourcePanelDisplay implements Closeable
{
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
		ObtainContent
	}

	private boolean m_closed;
	private final WorkState m_closedWorkState = new StandardWorkState();
	private boolean m_finishedInitializingResourceDisplay;
	private boolean m_startedInitializingResourceDisplay;
	private boolean m_failedDisplay;
	private boolean m_contentWorking;

	private boolean m_hasBibleMilestones;
	private boolean m_hasVersifiedMilestones;
	private String m_headerMilestoneText;
	private String m_headerPageText;
	private String m_dynamicTranslationResourceId;

	private final IResourcePanelDisplayFragment m_panelFragment;
	private final IResourcePanelDisplayParent m_panelParent;
	private ResourcePanelDisplayInlineListener m_inlineListener;
	private ResourcePanelDisplayLinkListener m_linkListener;

	private final Context m_applicationContext;
	private final SettingsModel m_settingsModel;
	private final IPreferencesManager m_preferencesManager;
	private final ISharedProductConfiguration m_productConfiguration;
	private final ReadingPanelBackHistoryManager m_panelHistoryManager;

	private final Resource m_resource;
	private ResourceNavigationRequest m_initialRequest;
	private List<FeatureLocation> m_defaultLocations;
	private HeaderFooterOptions m_headerFooterOptions;
	private List<String> m_milestoneDataTypes;
	private ResourceRelativePositionIndex m_relativePositionIndex;
	private VerseMapData m_verseMapData;
	private ResourcePositionData m_positionData;
	private ResourceDisplay m_resourceDisplay;
	private ViewFlipper m_flipperView;
	private IndexedLengthScrollProvider m_scrollProvider;
	private ITrackedSegmentFilter m_trackedSegmentFilter;

	private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;
	private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_historyRunner;

	private boolean m_isTabletDisplay;

	private List<VisualFilter> m_visualFilters;
	private List<UserVisualFilterModel> m_userVisualFilterModels;

	private IReadAlongResourceManager m_readAlongResourceManager;
	private IAudioController m_audioController;

	private InlineSearchDisplayData m_inlineSearchDisplayData;
	private List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> m_inlineSearchMatches;

	private String m_worksheetSectionId;
	private List<Object> m_visualFilterIgnoreList;

	private IUserInputsModel m_userInputsModel;
	private final Runnable m_userVisualFiltersChangedListener;

	private ReadResourcePopup m_resourcePopup;
	private SelectionActionPopup m_selectionPopup;
	private Point m_visualCuePoint = new Point();

	private final SelectionModel m_selectionModel;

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

		if (panelFragment == null)
			throw new IllegalArgumentException("panelFragment");

		if (panelParent == null)
			throw new IllegalArgumentException("panelParent");

		if (request.resource == null)
			throw new IllegalArgumentException("args.resource");

		m_panelFragment = panelFragment;
		m_panelParent = panelParent;
		m_linkListener = linkListener;
		m_applicationContext = m_panelParent.getActivity().getApplicationContext();
		m_settingsModel = LogosServices.getSettingsModel(m_applicationContext);
		m_preferencesManager = LogosServices.getPreferencesManager(m_applicationContext);
		m_productConfiguration = LogosServices.getProductConfiguration(m_applicationContext);
		m_panelHistoryManager = LogosServices.getHistoryManager(m_applicationContext).getPanelBackHistoryManager();

		m_resource = request.resource;
		m_initialRequest = new ResourceNavigationRequest(request.panelNavigationArguments,
			request.location, request.locationRequirement, request.inlineSearchDisplayData,
			request.inlineSearchMatches);
		m_defaultLocations = null;
		m_headerFooterOptions = new HeaderFooterOptions(request.headerFooterOptions);
		// Starts as an empty list rather than null, so getVisibleMilestones and
		// getVisibleBibleReferenceRange have a list to work with before any content is shown.
		m_visibleMilestones = Collections.emptyList();

		m_runner = new QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>>("DisplayRunner");
		m_historyRunner = new QueuedAsyncTaskRunner<AsyncWorkUnit<?>>("HistoryRunner", 10);

		m_isTabletDisplay = !ApplicationUtility.isSmallDisplay();

		m_visualFilters = Lists.newArrayList();
		m_userVisualFilterModels = Lists.newArrayList();

		m_readAlongResourceManager = LogosServices.getReadAlongResourceManager(m_applicationContext);
		m_audioController = LogosServices.getAudioController(m_applicationContext);

		m_inlineSearchDisplayData = request.inlineSearchDisplayData;
		m_inlineSearchMatches = request.inlineSearchMatches;

		m_worksheetSectionId = worksheetSectionId;
		m_visualFilterIgnoreList = visualFilterIgnoreList;

		// The offset lookup reads m_resourceDisplay on each call, so it always goes to whichever
		// display is current when it runs.
		m_userInputsModel = panelFragment.createUserInputsModel(new IFindInputBoxOffset()
		{
			@Override
			public int findInputBoxOffset(String inputId)
			{
				return m_resourceDisplay.findInputBoxOffset(inputId);
			}
		});

		// VisualFilterManager is a shared singleton and can keep calling this listener after
		// close, so changes that arrive after close are dropped.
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

		// The popup is given m_resource.cloneResource() rather than m_resource itself.
		m_resourcePopup = new ReadResourcePopup(m_resource.cloneResource());

		// The callback reads m_selectionModel when it runs, not now. That field is assigned
		// further down, so the popup must not invoke the callback before the constructor finishes.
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

		m_selectionModel = new SelectionModel(
			m_selectionActionImpl, extraPaddingArea.getResources(), m_resource.isRightToLeft());

		attachActivityViews(extraPaddingArea, resourceDisplayPopupArea);

		// Only non-popup displays get a caller, so popup displays never save a last position or a
		// resource use. Code that uses m_savePositionDataCaller must allow for null.
		m_savePositionDataCaller = !panelParent.isPopupDisplay()
			? new DispatcherCaller(3000L, new Runnable()
			{
				@Override
				public void run()
				{
					if (m_closed)
						return;

					// Copies the field to a local so that the background task works from one
					// snapshot, even if m_positionData is replaced meanwhile.
					final ResourcePositionData positionData = m_positionData;
					if (positionData != null)
					{
						new OurAsyncTask<Void, Void, Void>()
						{
							@Override
							protected Void doInBackground(Void... params)
							{
								// The last position is stored only for an authenticated account.
								// The resource use below is stored either way.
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

		// Milestone information is computed off the UI thread and copied into fields in
		// onPostExecute. Until then, m_milestoneDataTypes is null and the milestone flags are
		// false.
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

				// Read-along preparation for an audio target runs under the per-resource
				// SinaiLock, the same lock that getRelativePositionSubtitle takes.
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
				// A null list from the catalog is stored as an empty list, so later readers never
				// see null once this has run.
				m_milestoneDataTypes = this.milestoneDataTypes != null ? this.milestoneDataTypes : Collections.<String>emptyList();
				setHasPageMilestones(this.hasPageMilestones);
				m_hasVersifiedMilestones = this.hasVersifiedMilestones;
				m_hasBibleMilestones = this.hasBibleMilestones;
			}
		});
	}

	public ResourcePosition getPosition()
	{
		verifyNotClosed();

		ResourcePositionData positionData = m_positionData;
		return positionData != null ? positionData.getPosition() : null;
	}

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
	 * Marks the current indexed segment as read. This happens only when a tracked filter exists,
	 * the offset is at least 0 and the length is positive. For example, offset 1200 with length
	 * 300 marks a segment starting at 1200 that is 300 long. m_positionData is read only when the
	 * filter is set.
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

	private List<Milestone> m_visibleMilestones;

	public List<Milestone> getVisibleMilestones()
	{
		verifyNotClosed();

		// Logs a warning only; the list that was last stored is still returned, even though it may
		// be stale.
		if (m_contentWorking)
			Log.w("ResourcePanelDisplay", "getVisibleMilestones called while working; may be out of date");

		return m_visibleMilestones;
	}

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
	 * Title fallback order: the milestone header text, then the page header text, then the
	 * localized "no title" string in parentheses.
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

	private boolean m_contentShowWorkingIndicator;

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

		// Starts loading the verse map and relative position data, so this can return null until
		// that data has arrived.
		startVerseMapRelativePositionLoadData();

		return hasRelativePositionIndex() ? m_relativePositionIndex : null;
	}

	public VerseMapData getVerseMapData()
	{
		verifyNotClosed();

		if (m_verseMapData == null)
			startVerseMapRelativePositionLoadData();

		return m_verseMapData;
	}

	/**
	 * Bible resources skip the relative position index's own titles and use
	 * RelativePositionUtility, which also draws on the verse map.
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

	public String getRelativePositionSubtitle(float relativePosition, IBibleReference bibleReference,
		String subtitleChapter)
	{
		verifyNotClosed();

		// Non-Bible resources that have an index get no subtitle. Otherwise the subtitle is
		// computed under the per-resource lock.
		if ((getHasBibleMilestones() ? null : getRelativePositionIndex()) != null)
			return null;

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
	 * Equal options cause no work at all. New options are copied, so later changes to the caller's
	 * object do not affect this display.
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

	public void setAdjustSizeToContents(boolean adjustSizeToContents)
	{
		// Applies to every page view in the flipper, then lays the pages out again.
		for (int i = 0; i < m_flipperView.getChildCount(); i++)
		{
			ResourceView resourceView = (ResourceView) m_flipperView.getChildAt(i).findViewById(R.id.read_display_resource);
			resourceView.setAdjustSizeToContents(adjustSizeToContents);
		}
		adjustResourcePageViews();
	}

	public void setCustomScrollProvider(IndexedLengthScrollProvider scrollProvider)
	{
		m_scrollProvider = scrollProvider;

		for (int i = 0; i < m_flipperView.getChildCount(); i++)
		{
			ResourceView resourceView = (ResourceView) m_flipperView.getChildAt(i).findViewById(R.id.read_display_resource);
			// A null provider removes any custom scroll provider from each page view.
			if (scrollProvider != null)
				resourceView.setCustomVerticalScrollProvider(scrollProvider, m_navigateByScrollOffset);
			else
				resourceView.clearCustomScrollProvider();
		}
		adjustResourcePageViews();
	}

	public void setDynamicTranslationResource(final String resourceId)
	{
		// resourceId must not be null. Setting the same id twice does nothing.
		if (resourceId.equals(m_dynamicTranslationResourceId))
			return;

		// Before the resource display has finished initializing, the id is only stored. After
		// that, the stored id is cleared and the change is applied through an Update work unit.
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
					// Checks for close before touching any state. Cancelled work skips drawing,
					// and drawing happens only when the display reports a change.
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
}
