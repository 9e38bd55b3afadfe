package com.solvolio.commonlogos.resourcedisplay;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.CommonResourceType;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayAction;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * An object that controls a panel that displays a resource, handling all of the related async work.
 */
public final class ResourcePanelDisplay implements Closeable {
    /** the fragment */
    private final IResourcePanelDisplayFragment m_panelFragment;

    /** the parent */
    private final IResourcePanelDisplayParent m_panelParent;

    /** the application context */
    private final Context m_applicationContext;

    /** model for getting settings */
    private final SettingsModel m_settingsModel;

    /** manager of back/forward history */
    private final ReadingPanelBackHistoryManager m_panelHistoryManager;

    /** how the panel responds to link clicks */
    private ResourcePanelDisplayLinkListener m_linkListener;

    /** handles queuing and cancellation of async work */
    private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;

    /** specifies the type of async work being done */
    enum ReadAsyncWorkKind {
        /**
         * Work kinds let EnumAsyncWorkUnit check for or cancel pending work by category, as
         * redrawAfterScreenTurnedOn and cancelUserWork do.
         */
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

    /** a status of working; used for canceling and ignoring work when the object is closed */
    private final WorkState m_closedWorkState;

    private IUserInputsModel m_userInputsModel;

    /** listens for changes in user visual filters */
    private final Runnable m_userVisualFiltersChangedListener;

    // content settings

    private final Resource m_resource;

    /**
     * Request applied once initialization finishes; startNavigatingToLocation replaces or requeues
     * it while the display is still uninitialized.
     */
    private ResourceNavigationRequest m_initialRequest;

    /** locations queued while the display was not yet initialized */
    private List<FeatureLocation> m_defaultLocations;

    private String m_resourceTitle;

    private String m_abbreviatedTitle;

    /** resource display model */
    private ResourceDisplay m_resourceDisplay;

    /** model for managing resource audio */
    private IReadAlongResourceManager m_readAlongResourceManager;

    /** audio controller which we may have connected to */
    private IAudioController m_audioController;

    /** inline search display data */
    private InlineSearchDisplayData m_inlineSearchDisplayData;

    /** list of inline search matches */
    private List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> m_inlineSearchMatches;

    /** true after the resource display has finished initializing */
    private boolean m_finishedInitializingResourceDisplay;

    /** task that updates licenses before the display is initialized again */
    private UpdateLicensesTask m_updateLicensesTask;

    /** true when displaying the resource failed */
    private boolean m_failedDisplay;

    /** true once the initial navigation has completed */
    private boolean m_hasNavigatedToInitialPosition;

    /** the resource start position */
    private ResourcePosition m_resourceStartPosition;

    /** current position data */
    private ResourcePositionData m_positionData;

    /**
     * Reset to true whenever new inline search display data is applied.
     */
    private boolean m_isInlineStartAndEndVisible = true;

    /** amount that we have scrolled awaiting processing */
    private float m_accumulatedScrollAmount;

    /** models for coloring resources based on what the user has highlighted */
    private List<UserVisualFilterModel> m_userVisualFilterModels;

    // user interaction

    private ReadResourcePopup m_resourcePopup;

    /** model of the user's initial/current selection */
    private final SelectionModel m_selectionModel;

    /** data of the last opened worksheet in this resource **/
    private String m_worksheetSectionId;

    private boolean m_closed;

    /**
     * When true and the display is paginated, startNavigatingByScrolling returns without
     * navigating; elsewhere it only causes a debug log.
     */
    private boolean m_contentWorking;

    private class UpdateLicensesTask extends OurAsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Checked before the license refresh so a panel closed or cancelled while queued does
            // no network or disk work.
            if (!m_closed && !isCancelled()) {
                LicenseManager.getInstance().updateLicensesData(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Checked again after the background work because the panel may have closed while
            // licenses were updating.
            if (!m_closed && !isCancelled()) {
                startInitializingResourceDisplay();
            }
            // Cleared even when cancelled so a later ACCESS_DENIED retry can start a new task.
            m_updateLicensesTask = null;
        }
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
        verifyNotClosed();

        if (m_contentWorking) {
            Log.d("ResourcePanelDisplay", "startNavigatingByScrolling is navigating while we're already working");
            // Paginated displays drop a scroll that arrives while content work is running;
            // scrolling displays continue and merge it into the accumulated amount.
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
                // An unprocessed earlier scroll is added to this one, e.g. 300 pending plus 500
                // new requests 800. Values within 0.1 of zero are treated as nothing pending.
                maxDistanceFromPosition += m_accumulatedScrollAmount;
            }

            // Stores the combined distance so the next scroll builds on it.
            m_accumulatedScrollAmount = maxDistanceFromPosition;

            HistoryOptions historyOptions = m_panelParent.isPopupDisplay() ?
                    HistoryOptions.INCLUDE_LOCAL_ONLY : HistoryOptions.INCLUDE;

            // Initial and intermediate gives INITIAL_INTERMEDIATE, initial only gives
            // RESOURCE_SCROLL, intermediate only gives INTERMEDIATE, and neither gives
            // FINAL_INTERMEDIATE.
            NavigationSource navigationSource = isInitialScroll
                ? isIntermediateScroll
                    ? NavigationSource.RESOURCE_INITIAL_INTERMEDIATE_SCROLL
                    : NavigationSource.RESOURCE_SCROLL
                : isIntermediateScroll
                    ? NavigationSource.RESOURCE_INTERMEDIATE_SCROLL
                    : NavigationSource.RESOURCE_FINAL_INTERMEDIATE_SCROLL;

            ReadingPanelNavigationArguments navigationArgs = new ReadingPanelNavigationArguments(newNavigationHash, navigationSource, PaneLinkOptions.LINK_ON_NAVIGATED, historyOptions);
            // The location is required, and the scroll distance bounds how far the new position
            // may be from the current one.
            ResourceNavigationRequest navigationRequest = new ResourceNavigationRequest(navigationArgs, null, null, ResourceLocationRequirement.REQUIRED,
                    maxDistanceFromPosition, null, null);
            startNavigating(navigationRequest, null);

            relayPositionInFilter();
        }
    }

    /**
     * Begins navigating the resource panel to the specified location.
     */
    public void startNavigatingToLocation(NavigateResourcePanelArguments args) {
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

            // A required initial location is replaced only by another required one. An optional
            // one never displaces it, though its inline search data is still kept.
            if (m_initialRequest.getLocationRequirement() == ResourceLocationRequirement.REQUIRED) {

                if (args.locationRequirement == ResourceLocationRequirement.REQUIRED) {
                    Log.w("ResourcePanelDisplay", "startNavigatingToLocation has uninitialized display -- replacing original required location with this required location");
                    m_initialRequest = new ResourceNavigationRequest(args.panelNavigationArguments, args.location, args.locationRequirement);
                }
                else {
                    Log.w("ResourcePanelDisplay", "startNavigatingToLocation has uninitialized display -- ignoring optional location because we originally specified a required location");
                    m_inlineSearchDisplayData = args.inlineSearchDisplayData;
                    m_inlineSearchMatches = args.inlineSearchMatches;
                }

            }
            else {
                // the initial requirement is optional, so queue the old location and make the new one optional

                if (m_initialRequest.getLocation() != null) {
                    if (m_defaultLocations == null) {
                        m_defaultLocations = Lists.newArrayList();
                    }
                    m_defaultLocations.add(m_initialRequest.getLocation());
                }

                Log.w("ResourcePanelDisplay", "startNavigatingToLocation has uninitialized display -- enqueuing old location and setting new as optional");
                // The new location is forced to OPTIONAL whatever the caller asked for, because
                // the initial request was optional.
                m_initialRequest = new ResourceNavigationRequest(args.panelNavigationArguments, args.location, ResourceLocationRequirement.OPTIONAL);
            }

        }
        else {
            // if we have inline search display data, be sure to set it
            if (args.inlineSearchDisplayData != null) {
                m_inlineSearchDisplayData = args.inlineSearchDisplayData;
                m_inlineSearchMatches = args.inlineSearchMatches;
                m_isInlineStartAndEndVisible = true;
                m_resourceDisplay.setInlineSearchDisplayData(args.inlineSearchDisplayData);
                reloadUserVisualFilters();
            }
            // if we have previous inline search data, be sure to clear it
            else if (m_resourceDisplay.isInlineSearchResultsSet()) {
                m_inlineSearchDisplayData = null;
                m_resourceDisplay.clearInlineSearchDisplayData();
                reloadUserVisualFilters();
                m_resourceDisplay.refreshDisplay();
            }
            Log.w("ResourcePanelDisplay", "startNavigatingToLocation enqueuing request");
            ResourceNavigationRequest navigationRequest = new ResourceNavigationRequest(args.panelNavigationArguments, args.location, args.locationRequirement);
            // Any locations queued before initialization travel with this request.
            startNavigating(navigationRequest, m_defaultLocations);
        }
    }

    private void goToToday() {
        IDataTypeReference reference;
        // Lectionaries and daily devotionals ask for their own type of today's reference; any
        // other resource passes null.
        if (m_resource.isLectionary()) {
            reference = DataTypeUtility.getTodayReference(CommonResourceType.BibleLectionary);
        }
        else if (m_resource.isDailyDevotional()) {
            reference = DataTypeUtility.getTodayReference(CommonResourceType.DailyDevotional);
        }
        else {
            reference = DataTypeUtility.getTodayReference(null);
        }
        // Without a reference for today, no navigation happens and only an error is logged.
        if (reference != null) {
            ReadingPanelNavigationArguments args = new ReadingPanelNavigationArguments(
                m_panelHistoryManager.getNextNavigationId(),
                NavigationSource.OTHER,
                PaneLinkOptions.LINK_ON_NAVIGATED,
                HistoryOptions.INCLUDE);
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

    public void playAudio(int indexedOffset) {
        // navigate the audio to the offset
        m_readAlongResourceManager.navigateAudio(m_audioMarkListener, indexedOffset, true);
        // play the audio from the new position
        m_audioController.requestPlay();
    }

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
            // At most one license update runs at a time; its completion restarts initialization.
            case ACCESS_DENIED:
                if (m_updateLicensesTask == null) {
                    m_updateLicensesTask = OurAsyncTask.execute(new UpdateLicensesTask());
                }
                break;
            case ERROR_INITIALIZE:
                // The recorded initialization version is cleared before the exception propagates
                // to the caller.
                LogosServices.getInitializationManager(m_applicationContext).clearLastInitializedVersion();
                throw new IllegalStateException("LRSystemDataFiles install corrupted");
            default:
                break;
        }
    }

    public void onOrientationChanged() {
        closeSelectionPopup();
        clearSelection();
        updateMaxResourceWidth();
    }

    public void redrawAfterScreenTurnedOn() {
        Log.d("ResourcePanelDisplay", "redrawAfterScreenTurnedOn");

        // skip drawing while initialization, drawing or navigation work is pending
        if (!EnumAsyncWorkUnit.hasPendingUncancelledWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Initialize, ReadAsyncWorkKind.Draw, ReadAsyncWorkKind.Navigate))) {
            startDrawing();
        }
    }

    public boolean cancelUserWork() {
        verifyNotClosed();

        // cancel user work only once the initial navigation has completed
        if (!m_hasNavigatedToInitialPosition) {
            return false;
        }
        else {
            EnumSet<ReadAsyncWorkKind> workEnums = EnumSet.of(ReadAsyncWorkKind.Navigate, ReadAsyncWorkKind.Hit, ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu, ReadAsyncWorkKind.UpdatePosition);
            boolean hasPendingUncancelledNavigationWork = EnumAsyncWorkUnit.hasPendingUncancelledWork(m_runner, workEnums);
            // True if the runner or the popup has pending work; the popup is then closed and the
            // runner's user work cancelled.
            boolean handledTerminateWork = hasPendingUncancelledNavigationWork || m_resourcePopup.hasPendingUncancelledWork();
            if (handledTerminateWork) {
                Log.i("ResourcePanelDisplay", "Cancelling all user work");
                closePopup();
                EnumAsyncWorkUnit.cancelWork(m_runner, workEnums);
            }
            return handledTerminateWork;
        }
    }

    public boolean closePopup() {
        verifyNotClosed();
        // The selection is cleared only when a popup was actually visible.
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

    @Override
    public void close() {
        verifyNotClosed();
        // The display hash logs as null when the resource display was never created.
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
        // Set last; UpdateLicensesTask reads this flag to skip work after closing.
        m_closed = true;
    }

    private void onResourceLinkClicked(
        ResourceDisplayRegion displayRegion,
        Rect popupAnchor,
        String position) {
        ResourceDisplayAction action = displayRegion.getActiveHyperlink();
        // Fields joined with "|" are used only for the log line below.
        String displayData =
            action.getDisplayLink() + "|" +
                action.getResourceId() + "|" +
                action.getData() + "|" +
                displayRegion.getBoundingRect();
        Log.i("ResourcePanelDisplay", "Tapped: " + displayData);

        switch (action.getDisplayLink()) {
            // All jump-style links, including tables and sidebars, go to the same jump handler
            // with their link kind.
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
                m_resourcePopup.showPopupFootnote(action.getData(), popupAnchor);
                // Renders the tapped region as selected so it stays marked while the footnote
                // popup is open.
                m_selectionModel.makeRenderOnlySelection(displayRegion);
                break;

            case REFERENCE:
                String uriReference = action.getData();
                // An embedded resource display URI is tried first; only otherwise is the data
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
                        // Factbook references go to the link listener; other references show a
                        // preview popup and mark the tapped region.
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
                // A command the handler does not accept is only logged.
                if (!onCommandLinkClicked(action.getResourceId(), action.getData(), position)) {
                    Log.w("ResourcePanelDisplay", "Could not handle hotspot data as " + action.getDisplayLink());
                }
                break;

            default:
                Log.w("ResourcePanelDisplay", "Unexpected display link type: " + action.getDisplayLink().name());
                break;
        }
    }
}
