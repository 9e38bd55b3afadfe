package com.solvolio.commonlogos.resourcedisplay;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualCuePopup;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.MacroListener;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePreferences;
import com.solvolio.digitallibrary.resourceviewtracking.ITrackedSegmentFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.LengthUtility;

import java.io.Closeable;
import java.util.EnumSet;
import java.util.List;

public final class ResourcePanelDisplay implements Closeable {
    private final IResourcePanelDisplayFragment m_panelFragment;
    private final IResourcePanelDisplayParent m_panelParent;
    private final Context m_applicationContext;
    private Runnable m_completeLastNavigationCallback;
    private final Resource m_resource;
    private final SettingsModel m_settingsModel;
    private final IPreferencesManager m_preferencesManager;
    private View m_errorView;
    private TextView m_errorMessage;
    private Button m_retryButton;
    private ResourceNavigationRequest m_initialRequest;
    private List<FeatureLocation> m_defaultLocations;
    private IReadAlongResourceManager m_readAlongResourceManager;
    private InlineSearchDisplayData m_inlineSearchDisplayData;
    private LayoutInflater m_layoutInflater;
    private ViewFlipper m_flipperView;
    private VisualCuePopup m_visualCuePopup;
    private IUserInputsModel m_userInputsModel;
    private ReadResourcePopup m_resourcePopup;
    private SelectionActionPopup m_selectionPopup;
    private IndexedLengthScrollProvider m_indexedLengthScrollProvider;
    private ScrollingOnTouchListener m_scrollingOnTouchListener;
    private String m_dynamicTranslationResourceId;
    private ResourceDisplay m_resourceDisplay;
    private ResourcePosition m_resourceStartPosition;
    private EnumSet<ResourceDisplaySettings.DisplayFeature> m_displayFeatures;
    private ViewGroup m_resourceContainerView;
    private boolean m_hasRenderer;
    private boolean m_startedInitializingResourceDisplay;
    private boolean m_finishedInitializingResourceDisplay;
    private boolean m_initializedRenderer;
    private boolean m_failedDisplay;
    private boolean m_closed;
    private boolean m_closing;
    private final SelectionModel m_selectionModel;
    private ITrackedSegmentFilter m_trackedSegmentFilter;

    enum ReadAsyncWorkKind {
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

    private class OnRetryButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ResourceError error;
            Object tag = v.getTag();
            // The retry button's tag may hold the error to retry; without one, OTHER is used.
            if (tag instanceof ResourceError) {
                error = (ResourceError) tag;
            } else {
                error = ResourceError.OTHER;
            }
            ResourcePanelDisplay.this.retryResourceDisplay(error);
        }
    }

    static class InitializationResult {
        public final ResourceDisplay display;
        public final ResourceError error;
        public final Range<Integer> scrollableResourceContentRange;

        public InitializationResult(ResourceDisplay display, Range<Integer> scrollableResourceContentRange, ResourceError error) {
            this.display = display;
            this.scrollableResourceContentRange = scrollableResourceContentRange;
            this.error = error;
        }
    }

    /**
     * Starts loading the display off the UI thread. The started flag is set first so that later
     * size changes do not start a second load. On success it ends by navigating to the initial
     * request; on failure it shows the error view and still reports the navigation as failed.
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
                ResourcePanelDisplay.this.updateHistory(ResourcePanelDisplay.this.m_initialRequest.getNavigationArguments(), false);
            }

            @Override
            protected InitializationResult doInBackground() {
                // The lock is keyed by resource id and held for the whole background body.
                // Try-with-resources releases it on every return path, including the early error
                // returns.
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(ResourcePanelDisplay.this.m_resource.getResourceId())) {
                    final WorkState workState = getWorkState();
                    ResourcePanelDisplay.this.m_resourceStartPosition = ResourcePanelDisplay.this.m_resource.getContentsPosition(workState);
                    // Cancellation is checked after each long call. A cancelled run can return a
                    // NONE error with no display, which is why onPostExecute checks cancellation
                    // before it checks the error.
                    if (ResourcePanelDisplay.this.m_resourceStartPosition == null || workState.isCancelled()) {
                        InitializationResult initializationResult = new InitializationResult(null, null, ResourcePanelDisplay.this.m_resource.getLastError());
                        return initializationResult;
                    }
                    ResourceDisplay createResourceDisplay = ResourcePanelDisplay.this.m_resource.createResourceDisplay(ResourcePanelDisplay.this.m_settingsModel, resourcePreferences, false, workState);
                    if (createResourceDisplay == null || workState.isCancelled()) {
                        InitializationResult initializationResult2 = new InitializationResult(null, null, ResourcePanelDisplay.this.m_resource.getLastError());
                        return initializationResult2;
                    }
                    createResourceDisplay.setMacroListener(new OnResourceDisplayMacroListener());
                    createResourceDisplay.setPaginated(!ResourcePanelDisplay.this.m_settingsModel.getIsScrollingReadView());
                    if (ResourcePanelDisplay.this.hasInlineFilterData()) {
                        createResourceDisplay.setInlineSearchDisplayData(ResourcePanelDisplay.this.m_inlineSearchDisplayData);
                    }
                    if (ResourcePanelDisplay.this.m_resource instanceof LogosResource) {
                        ResourcePanelDisplay.this.m_displayFeatures = ((LogosResource) ResourcePanelDisplay.this.m_resource).getSupportedDisplayFeatures();
                    }
                    InitializationResult initializationResult3 = new InitializationResult(createResourceDisplay, ResourcePanelDisplay.this.m_resource.getScrollableResourceContentRange(workState), ResourceError.NONE);
                    return initializationResult3;
                }
            }

            @Override
            protected void onPostExecute(InitializationResult result) {
                if (ResourcePanelDisplay.this.m_closed) {
                    return;
                }
                // This must stay before the error check. A cancelled result may carry NONE with a
                // null display and would otherwise hit the IllegalStateException below.
                if (getWorkState().isCancelled()) {
                    return;
                }
                ResourcePanelDisplay.this.setWorking(false);
                if (result.error != ResourceError.NONE) {
                    Log.w("ResourcePanelDisplay", "The resource display could not be created: " + result.error);
                    ResourcePanelDisplay.this.setFailedResourceDisplay(result.error);
                    // Navigation is still reported, with the failure flag set, so that whoever
                    // waits on the initial request is told it ended.
                    ResourcePanelDisplay.this.onNavigated(ResourcePanelDisplay.this.m_initialRequest.getNavigationArguments(), false, false, true, ResourcePanelDisplay.this.m_initialRequest.getLocationRequirement(), ResourcePanelDisplay.this.m_initialRequest.getNavigationArguments().getNavigationSource().isLikePageTurn());
                    return;
                }
                // When no error is reported, a display must be present; anything else is treated
                // as a programming error.
                if (result.display == null) {
                    throw new IllegalStateException("The resource did not report an error, but the display is null");
                }
                // Once this flag is set, onSizeChanged redraws instead of ignoring size changes.
                ResourcePanelDisplay.this.m_finishedInitializingResourceDisplay = true;
                ResourcePanelDisplay.this.m_resourceDisplay = result.display;
                Log.i("ResourcePanelDisplay", hashCode() + " Set LRD=" + ResourcePanelDisplay.this.m_resourceDisplay.hashCode());
                // Setting listeners are registered only now, because the setting handler calls
                // m_resourceDisplay, which is null before this point.
                ResourcePanelDisplay.this.m_settingsModel.addOnSettingChanged(ResourcePanelDisplay.this.m_onDigitalLibrarySettingChanged);
                ResourcePanelDisplay.this.m_settingsModel.addOnAppSettingsChangedListener(ResourcePanelDisplay.this.m_appSettingsChangedListener);
                // This must be built before attachTouchListeners. In scrolling mode that call
                // installs this provider, and the earlier attach from updateFlipperViewChildren
                // had installed null.
                ResourcePanelDisplay.this.m_indexedLengthScrollProvider = new IndexedLengthScrollProvider(result.scrollableResourceContentRange.lowerEndpoint().intValue(), result.scrollableResourceContentRange.upperEndpoint().intValue());
                ResourcePanelDisplay.this.attachTouchListeners();
                // A pending dynamic translation id is applied once to the new display and then
                // cleared.
                if (ResourcePanelDisplay.this.m_dynamicTranslationResourceId != null) {
                    ResourcePanelDisplay.this.m_resourceDisplay.setDynamicTranslationId(ResourcePanelDisplay.this.m_dynamicTranslationResourceId);
                    ResourcePanelDisplay.this.m_dynamicTranslationResourceId = null;
                }
                ResourcePanelDisplay.this.m_trackedSegmentFilter = LogosServices.getResourceViewTrackingManager(ResourcePanelDisplay.this.m_applicationContext).getFilterForResource(ResourcePanelDisplay.this.m_resource.getResourceId(), ResourcePanelDisplay.this.m_resource.getVersion(), result.scrollableResourceContentRange, ResourcePanelDisplay.this.m_flipperView.getHandler());
                ResourcePanelDisplay.this.m_readAlongResourceManager.tryConnectToAudio(ResourcePanelDisplay.this.m_audioMarkListener);
                // The top padding is 108 dip converted to pixels for the current screen density.
                ResourcePanelDisplay.this.m_resourceDisplay.setTargetContentMinimumTopPadding(LengthUtility.scaleDipToPx(108));
                Log.d("ResourcePanelDisplay", "Calling navigate() with initial request");
                // Navigation starts last, after listeners, scrolling and tracking are ready for
                // the first draw.
                ResourcePanelDisplay.this.startNavigating(ResourcePanelDisplay.this.m_initialRequest, ResourcePanelDisplay.this.m_defaultLocations);
            }
        });
    }

    private class OnResourceDisplayMacroListener implements MacroListener {
        @Override
        public void handleMacro(String macro) {
            // The macro text is not inspected; every macro leads to goToToday. The call is posted
            // to the UI thread because it touches views.
            ResourcePanelDisplay.this.m_panelParent.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ResourcePanelDisplay.this.goToToday();
                }
            });
        }
    }

    /**
     * Applies a changed setting to the display. READ_THEME changes are ignored here.
     * refreshSetting reports whether a redraw is needed, and only settings in
     * SETTING_REQUIRES_REFRESH actually redraw.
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
                    // Touch handling is detached while the view mode changes, so no gestures reach
                    // a listener built for the old mode. attachTouchListeners reinstates it in
                    // onPostExecute.
                    ResourcePanelDisplay.this.detachTouchListeners();
                    if (!ResourcePanelDisplay.this.m_settingsModel.getIsScrollingReadView()) {
                        // Leaving scrolling mode stops any running fling and drops the pending
                        // navigation-complete callback, which belonged to the scrolling view.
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
                // Unlike initialization, this does not check for cancellation; only a closed panel
                // skips the update.
                ResourcePanelDisplay.this.setWorking(false);
                if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2) {
                    ResourcePanelDisplay.this.updateHeaderFooterVisibility();
                } else if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW) {
                    // switching between scrolling and paginated views always needs a redraw
                    ResourcePanelDisplay.this.updateFlipperViewChildren();
                    ResourcePanelDisplay.this.attachTouchListeners();
                    result = Boolean.TRUE;
                    // Marks the renderer as needing initialization again after the page set was
                    // rebuilt.
                    ResourcePanelDisplay.this.m_initializedRenderer = false;
                }
                // The paginated flag is reapplied after every setting change, not only after the
                // view mode changes.
                ResourcePanelDisplay.this.m_resourceDisplay.setPaginated(!ResourcePanelDisplay.this.m_settingsModel.getIsScrollingReadView());
                if (result == Boolean.TRUE && ResourcePanelDisplay.SETTING_REQUIRES_REFRESH.contains(updatedSetting)) {
                    ResourcePanelDisplay.this.startDrawing();
                }
            }
        });
    }

    private ResourceView.OnSizeChangedCallback createResourceViewListener() {
        return new ResourceView.OnSizeChangedCallback() {
            @Override
            public void onSizeChanged(View v, int w, int h) {
                Log.d("ResourcePanelDisplay", "onSizeChanged for " + v + ": w=" + w + ", h=" + h);
                // Size changes are ignored after closing or after a failed display, so no load or
                // draw starts on a dead panel.
                if (ResourcePanelDisplay.this.m_closed || ResourcePanelDisplay.this.m_closing || ResourcePanelDisplay.this.m_failedDisplay) {
                    return;
                }
                ResourceDisplayRenderer resourceDisplayRenderer = ResourcePanelDisplay.this.getActiveRenderer();
                // Only the active page's size matters. Its first size change is what starts
                // initialization.
                if (v == resourceDisplayRenderer) {
                    ResourcePanelDisplay.this.m_hasRenderer = true;
                    if (!ResourcePanelDisplay.this.m_startedInitializingResourceDisplay) {
                        Log.i("ResourcePanelDisplay", "The resource view size changed and we have not started initializing the resource display, so starting initialization");
                        ResourcePanelDisplay.this.startInitializingResourceDisplay();
                        return;
                    }
                    // When the renderer does not redraw on its own, another draw event is
                    // expected, so no draw is started here.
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
     * Assumes every flipper child contains a read_display_resource view of this renderer type.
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
     * Inflates the panel layout into the container. If the display already failed, it shows the
     * error view instead of building the pages.
     */
    private void attachActivityViews(ViewGroup resourceContainerView, View fragmentView) {
        Log.i("ResourcePanelDisplay", "Creating views");
        this.m_layoutInflater = this.m_panelParent.getActivity().getLayoutInflater();
        this.m_resourcePopup.attachActivity(this.m_panelParent.getActivity(), fragmentView);
        this.m_selectionPopup.attachActivity(this.m_panelParent.getActivity(), fragmentView);
        // The visual cue popup is square, 100 dip on each side converted to pixels.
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
            // The error view always receives a real error. A failure while the resource reports
            // NONE is shown as OTHER.
            if (this.m_resource.getLastError() == ResourceError.NONE) {
                setFailedResourceDisplay(ResourceError.OTHER);
            } else {
                setFailedResourceDisplay(this.m_resource.getLastError());
            }
        } else {
            // 0 and 8 are the standard View visibility values VISIBLE and GONE.
            viewFlipper.setVisibility(0);
            this.m_errorView.setVisibility(8);
            Typeface readDisplayTypeFace = FontManager.createFont("Sirba", 0);
            updateFlipperViewChildren();
            updateResourceTitle();
            initializeReadDisplayViews(readDisplayTypeFace);
        }
    }

    /**
     * Pages are removed from the end and added at the end, so existing pages keep their renderers.
     * Touch listeners are reattached because the mode may have changed.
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
     * Rebuilds the touch chain for the current view mode. The previous scrolling listener's
     * callback is cleared first, so a replaced listener never calls back.
     */
    private void attachTouchListeners() {
        View.OnTouchListener touchListener;
        if (this.m_scrollingOnTouchListener != null) {
            this.m_scrollingOnTouchListener.setOnScrollingGestureCallback(null);
            this.m_scrollingOnTouchListener = null;
        }
        if (!m_settingsModel.getIsScrollingReadView()) {
            this.m_scrollingOnTouchListener = new ScrollingOnTouchListener(wrapGestureDector(createPaginatedGestureDetector(this.m_applicationContext)), this.m_selectionModel, 2);
            touchListener = this.m_scrollingOnTouchListener;
            setCustomScrollProvider(null);
        } else {
            // In scrolling mode the index-based scroll provider is installed. It is still null
            // until initialization finishes and reattaches listeners.
            touchListener = wrapGestureDector(createScrollingGestureDetector(this.m_panelFragment.getActivity()));
            setCustomScrollProvider(this.m_indexedLengthScrollProvider);
        }
        if (this.m_scrollingOnTouchListener != null) {
            this.m_scrollingOnTouchListener.setOnScrollingGestureCallback(this.m_scrollingGestureCallback);
        }
        // Wrapping order: the gesture listener sits innermost, then drag selection, then the
        // optional swipe-to-highlight, and resource selection is outermost on the flipper.
        SelectionOnTouchListener touchListener2 = new TouchDragSelectionOnTouchListener(touchListener, this.m_selectionModel, this.m_resourceContainerView.getContext());
        if (m_settingsModel.getSwipeToHighlight()) {
            touchListener2 = new TouchDragHighlightOnTouchListener(touchListener2, this.m_selectionModel, this.m_resourceContainerView.getContext());
        }
        this.m_flipperView.setOnTouchListener(new ResourceSelectionOnTouchListener(touchListener2, this.m_selectionModel));
    }

    /**
     * Keeps the scrolling listener instance; attachTouchListeners clears and replaces it later.
     */
    private void detachTouchListeners() {
        if (this.m_scrollingOnTouchListener != null) {
            this.m_scrollingOnTouchListener.setOnScrollingGestureCallback(null);
        }
        this.m_flipperView.setOnTouchListener(null);
    }

    /**
     * Inflated without attaching, because the caller inserts the page at a chosen index. The size
     * callback lets the new page's first layout trigger initialization.
     */
    private View createResourcePageView() {
        View resourcePageView = this.m_layoutInflater.inflate(R.layout.read_display, this.m_flipperView, false);
        ResourceView resourceDisplayRenderer = (ResourceView) resourcePageView.findViewById(R.id.read_display_resource);
        resourceDisplayRenderer.setOnSizeChangedCallback(createResourceViewListener());
        resourceDisplayRenderer.setUserInputListener(this.m_userInputsModel);
        // When the resource is null, the page is created without a resource id.
        if (this.m_resource != null) {
            resourceDisplayRenderer.setResourceId(this.m_resource.getResourceId(), this.m_resource.getVersion());
        }
        return resourcePageView;
    }
}
