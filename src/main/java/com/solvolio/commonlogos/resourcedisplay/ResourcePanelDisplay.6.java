package com.solvolio.commonlogos.resourcedisplay;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.ISharedProductConfiguration;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.VisualCuePopup;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.CommonResourceType;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.WindowUtility;

import java.io.Closeable;
import java.util.List;

public final class ResourcePanelDisplay implements Closeable {

    enum ReadAsyncWorkKind { Draw, Initialize, Navigate, Hit, Update, UpdatePosition,Reload,UpdateMargins,UpdateSelection,UpdateSelectionActionMenu,ObtainContent}

    private final IResourcePanelDisplayFragment m_panelFragment;
    private final ISharedProductConfiguration m_productConfiguration;
    private final IPreferencesManager m_preferencesManager;

    private IReadAlongResourceManager m_readAlongResourceManager;
    private ResourceDisplay m_resourceDisplay;
    private VisualCuePopup m_visualCuePopup;
    private Point m_visualCuePoint;
    private IndexedLengthScrollProvider m_scrollProvider;
    private ScrollingOnTouchListener m_scrollingOnTouchListener;
    private ViewFlipper m_flipperView;

    private final Resource m_resource;
    private ResourcePosition m_resourceStartPosition;

    private final WorkState m_closedWorkState;

    private List<Milestone> m_visibleMilestones;

    // This controls if the ACTIVE renderer has been initialized.
    private boolean m_initializedRenderer;

    private boolean m_hasRenderer;
    private boolean m_hasNavigatedToInitialPosition;

    private ResourcePositionData m_positionData;

    private List<FeatureLocation> m_defaultLocations;

    private Runnable m_completeLastNavigationCallback;

    private boolean m_ignoreAudioMarks;
    private float m_accumulatedScrollAmount;
    private boolean m_closed;

    private boolean m_activityChangedWhileContentWorking;

    /**
     * Carries the outcome of one navigation to completeNavigation, whether called directly or
     * through the deferred callback.
     */
    private class NavigationCompletionData {
        final boolean cancelled;
        final boolean wasInitialNavigation;
        final NavigationBackgroundResult result;
        final ReadingPanelNavigationArguments navigationArguments;
        final ResourceLocationRequirement locationRequirement;

        public NavigationCompletionData(boolean cancelled, boolean wasInitialNavigation, ReadingPanelNavigationArguments navigationArguments, ResourceLocationRequirement locationRequirement, NavigationBackgroundResult result) {
            this.cancelled = cancelled;
            this.wasInitialNavigation = wasInitialNavigation;
            this.navigationArguments = navigationArguments;
            this.locationRequirement = locationRequirement;
            this.result = result;
        }
    }

    /**
     * Built on the background thread; positionData may be null.
     */
    private static class NavigationBackgroundResult {

        public final boolean successfullyNavigated;
        public final boolean successfullyNavigatedToRequestedLocation;
        public final ResourcePositionData positionData;

        public NavigationBackgroundResult(boolean successfullyNavigated, boolean successfullyNavigatedToRequestedLocation, ResourcePositionData positionData) {
            this.successfullyNavigated = successfullyNavigated;
            this.successfullyNavigatedToRequestedLocation = successfullyNavigatedToRequestedLocation;
            this.positionData = positionData;
        }

        public boolean hasPosition() {
            return positionData != null && positionData.getPosition() != null;
        }
    }

    /**
     * While the read-along manager is connected with this listener, audio marks are flagged to be
     * ignored. This method never clears the flag.
     */
    private void startNavigating(ResourceNavigationRequest request, List<FeatureLocation> defaultLocations) {

        if( m_readAlongResourceManager.isConnectedToAudio(m_audioMarkListener)) {
            m_ignoreAudioMarks = true;
        }

        doStartNavigating(request, defaultLocations);
    }

    private void doStartNavigating(final ResourceNavigationRequest request, final List<FeatureLocation> defaultLocations) {

        // A navigation that continues an ongoing scroll leaves the selection, its popup and the
        // soft keyboard as they are.
        if(!request.getNavigationArguments().getNavigationSource().isAlreadyScrolling()) {
            closeSelectionPopup();
            clearSelection();
            WindowUtility.hideSoftKeyboard(m_panelFragment.getActivity(), m_panelFragment.getActivity().getWindow());
        }

        // Objects.equal is null-safe, so a missing pending resource id simply means no audio was
        // requested. It is read before the work is queued.
        final boolean playAudioRequested = Objects.equal(m_resource.getResourceId(), m_readAlongResourceManager.pendingPlaySurfaceResourceId());

        Log.d("ResourcePanelDisplay", "doStartNavigating requested");

        run(new EnumAsyncWorkUnit<NavigationBackgroundResult, ReadAsyncWorkKind>(ReadAsyncWorkKind.Navigate) {
            @Override
            protected void onPreExecute() {

                Log.i("ResourcePanelDisplay", "Performing doStartNavigating navigation request=" + request);

                // History is recorded only after the initial position is reached, and never for a
                // continuing scroll.
                if (m_hasNavigatedToInitialPosition && !request.getNavigationArguments().getNavigationSource().isAlreadyScrolling()) {
                    updateHistory(request.getNavigationArguments(), true);
                }

                setWorking(true);

                if (request.getPageTurnDirection() != null || request.getScrollAmount() != null) {
                    // We're about to page turn or scroll
                    // In case the scroll display has changed since the last navigation, pass the new one to the resource display.

                    ResourceDisplayRenderer renderer = null;

                    // A page turn renders into the flipper child that is not displayed (index 1
                    // when 0 is shown, otherwise 0), so the flipper must hold children at both
                    // indexes.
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
                        m_resourceDisplay.setRenderer(renderer);
                    }
                    else {
                        // This renderer has no size.
                        // Pass null to m_resourceDisplay.setRenderer.
                        m_resourceDisplay.setRenderer(null);
                        // Clearing both flags also keeps the check below from handing over the
                        // active renderer. Only a later path that sets m_hasRenderer again
                        // restores it.
                        m_hasRenderer = false;
                        m_initializedRenderer = false;
                    }

                }

                // The active renderer is handed over once, when one exists but has not been
                // initialized.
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

                // Intermediate scroll steps that expect more scrolling skip capturing position
                // data below, so their result has no position.
                boolean scrolling = request.getScrollAmount() != null && request.getNavigationArguments().getNavigationSource().hasMoreScrolling();

                boolean hasInlineSearchRanges = request.getInlineSearchDisplayData() != null &&
                        request.getInlineSearchDisplayData().getContextualizedRanges().size() > 0;

                boolean enableInlineSearch = hasInlineSearchRanges;

                // The per-resource lock is held for the whole background step, including
                // read-along preparation. Try-with-resources releases it even if navigation
                // throws.
                try(CloseableLock ignored1 = SinaiLock.INSTANCE.lock(m_resource.getResourceId())){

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

                        // The fallback runs only when the requested location was missing or failed
                        // and the work is not cancelled. A cancelled attempt leaves
                        // successfullyNavigated false.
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
                        // After the initial position, the request kinds are tried in this order:
                        // location, then page turn, then scroll. A request with none of them
                        // reports failure.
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
                            // Float.MIN_VALUE (the smallest positive float, about 1.4e-45) is the
                            // value treated as a failed scroll. Any other amount, including 0,
                            // counts as success and is passed on to the touch listener.
                            successfullyNavigated = actualScrollAmount != Float.MIN_VALUE;

                            if (successfullyNavigated && m_scrollingOnTouchListener != null ) {
                                // The scroll listener receives the distance actually moved, not
                                // the distance requested.
                                m_scrollingOnTouchListener.additionalScroll(actualScrollAmount);
                            }
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        }
                    }

                    ResourcePositionData positionData = null;

                    // Once the initial position has been reached, the current position is captured
                    // even when this navigation failed.
                    if(successfullyNavigated || m_hasNavigatedToInitialPosition) {

                        if(!scrolling) {
                            ResourcePosition newPosition = m_resourceDisplay.getPosition();
                            ResourceTextRange visibleRange = m_resourceDisplay.getVisibleRange();

                            // positionData stays null if there is no position or it cannot be
                            // saved, and hasPosition() then reports false. A non-null position
                            // assumes a non-null visible range.
                            if(newPosition != null) {

                                try {
                                    positionData = new ResourcePositionData(newPosition, newPosition.saveToString(), newPosition.getArticleName(),  visibleRange.getIndexedOffset(), visibleRange.getIndexedLength());
                                }
                                catch (ResourcePositionLoadException e) {
                                    Log.w("ResourcePanelDisplay", e);
                                }
                            }
                        }
                    }

                    // Read-along is prepared only when play was requested for this resource and
                    // the resource is an audio target.
                    if (playAudioRequested && m_resource.isAudioTarget()) {
                        m_readAlongResourceManager.prepareReadAlongResource(m_resource.getResourceId(), m_resource.getAudioTargetId());
                    }

                    result = new NavigationBackgroundResult(successfullyNavigated, successfullyNavigatedToRequestedLocation, positionData);
                }

                return result;
            }

            @Override
            protected void onPostExecute(NavigationBackgroundResult result) {
                // A closed display drops the result entirely: the working state is left as is and
                // no completion runs.
                if (m_closed) {
                    return;
                }

                setWorking(false, false, m_hasNavigatedToInitialPosition);
                // Any deferred completion from an earlier scroll step is dropped. It is replaced
                // below if scrolling continues.
                m_completeLastNavigationCallback = null;

                // This must be read before m_hasNavigatedToInitialPosition is set further down in
                // this method.
                boolean wasInitialNavigation = !m_hasNavigatedToInitialPosition;
                boolean wasCancelled = getWorkState().isCancelled();

                if (wasCancelled) {
                    Log.i("ResourcePanelDisplay", "Navigation was cancelled");
                } else if (!result.successfullyNavigated) {
                    Log.w("ResourcePanelDisplay", "Navigation failed");
                } else if (wasInitialNavigation && !result.successfullyNavigatedToRequestedLocation && request.getLocationRequirement() == ResourceLocationRequirement.REQUIRED) {
                    Log.w("ResourcePanelDisplay", "Navigation to initially requested location failed, but we did navigate somewhere");
                }

                // The failure display is shown only for an uncancelled initial navigation that
                // failed. Later failures keep the current content.
                if (!wasCancelled && !result.successfullyNavigated && wasInitialNavigation) {
                    setFailedResourceDisplay(ResourceError.OTHER);
                } else if ((!wasCancelled || !wasInitialNavigation) && result.hasPosition()) {

                    m_positionData = result.positionData;
                    m_visibleMilestones = m_resourceDisplay.getVisibleMilestones();

                    if(m_scrollProvider != null) {
                        m_scrollProvider.setViewWindow(m_positionData.m_indexedOffset, m_positionData.m_indexedLength);
                    }

                    // No page flip happens if the activity changed while content work was running.
                    if(request.getPageTurnDirection() != null && !m_activityChangedWhileContentWorking) {
                        // If RTL, need to swap direction
                        if(result.successfullyNavigated) {
                            // For a right-to-left resource the flip animation runs opposite to the
                            // requested direction, so a forward turn flips as a backward one.
                            flipPage(m_resource.isRightToLeft()? request.getPageTurnDirection().invert() : request.getPageTurnDirection());
                        }
                        else {
                            // The failed turn had pointed the display at the hidden child (or at
                            // null). The shown renderer is reattached only if it has a size.
                            ResourceDisplayRenderer activeRenderer = getActiveRenderer();

                            if(activeRenderer.getDisplayHeight() != 0 && activeRenderer.getDisplayWidth() != 0) {
                                m_resourceDisplay.setRenderer(activeRenderer);
                                m_hasRenderer = true;
                                m_initializedRenderer = true;
                            }
                        }
                    }

                    m_hasNavigatedToInitialPosition = true;
                    // Default locations serve only the initial navigation.
                    m_defaultLocations = null;
                }
                // The visual cue needs a successful navigation with a position and a View
                // renderer. getPointAtPosition fills m_visualCuePoint.
                boolean visualCueShown = false;
                if (result.successfullyNavigated && result.hasPosition()) {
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

                // The accumulated scroll is reset after every navigation, including cancelled or
                // failed ones.
                m_accumulatedScrollAmount = 0.0f;

                final NavigationCompletionData navigationCompletionData = new NavigationCompletionData(wasCancelled, wasInitialNavigation, request.getNavigationArguments(), request.getLocationRequirement(), result);

                // While more scrolling steps are pending, completion is deferred to a callback
                // that holds this navigation's data. Each step overwrites the previous callback.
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

            // Returns false when the location cannot be converted or the work was cancelled,
            // without navigating.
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

            // Returns the pixels actually moved, or Float.MIN_VALUE on failure.
            private float navigateByScrolling(float scrollAmount) {
                final long navigateByScrollingStart = System.currentTimeMillis();

                Log.i("ResourcePanelDisplay", "Navigating via scrolling " + scrollAmount + " pixels");
                float result = m_resourceDisplay.navigateToScrollPosition(scrollAmount, getWorkState(), m_closedWorkState);
                Log.d("ResourcePanelDisplay", "navigateByScrolling took " + (System.currentTimeMillis() - navigateByScrollingStart) + "ms and moved " + result + " pixels");
                return result;
            }

            // Fallback order: the given defaults, then today's devotional or lectionary reading,
            // then the last saved position, then the default Bible reference (for Bibles or the
            // default Bible resource), then the resource start position. Cancellation is checked
            // between steps.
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

                // This also applies to the configured default Bible resource when it is not
                // flagged as a Bible.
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
                // This is the last resort, and its result decides the initial navigation.
                return navigateToPosition(m_resourceStartPosition, true );
            }

            // The list may be empty. A resource that is both a devotional and a lectionary gets
            // the devotional first.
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
}
