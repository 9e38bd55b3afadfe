package com.solvolio.commonlogos.resourcedisplay;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.google.common.base.Strings;
import com.google.common.collect.Range;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.ResourcePopup;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.Closeable;

/**
 * Display for a resource panel. Once closed, the gesture handlers and the license task check
 * m_closed and stop doing work.
 */
public final class ResourcePanelDisplay implements Closeable {

    /**
     * Immutable snapshot of a position. The position and saved position must be non-null or the
     * constructor throws IllegalArgumentException. A null article title is stored as an empty
     * string.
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
            // The resource id is read once here, so getResourceId never has to reach through the
            // position again.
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
     * The two flags are separate because navigation can succeed without reaching the requested
     * location.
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
            return (positionData != null) && (positionData.getPosition() != null);
        }
    }

    /**
     * Bundles everything the completion step needs: whether the work was cancelled, whether this
     * was the first navigation, what was requested, and what came back.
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

    /**
     * Refreshes license data in the background, then starts initializing the resource display.
     */
    private class UpdateLicensesTask extends OurAsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Checked before the blocking update, so a panel closed or cancelled while queued
            // skips it.
            if (!m_closed && !isCancelled()) {
                LicenseManager.getInstance().updateLicensesData(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Initialization starts only if the panel is still open and the task was not
            // cancelled.
            if (!m_closed && !isCancelled()) {
                startInitializingResourceDisplay();
            }
            // Cleared whether or not initialization started, so the field never points at a
            // finished task.
            m_updateLicensesTask = null;
        }
    }

    private class PagingGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * True if the last down event closed a popup or the selection popup.
         */
        protected boolean m_clearedPopupOrSelectionOnLastDown;

        public PagingGestureListener() {}

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Gestures are ignored until the initial navigation has completed.
            if (m_closed || !m_hasNavigatedToInitialPosition) {
                return false;
            }

            if (m_contentWorking) {
                Log.d("ResourcePanelDisplay", "Got a single tap gesture while working");
            }

            // The tap is consumed but dropped, so it is never hit-tested against a display that
            // pending work is about to modify.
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
            // The flag lets the region task know this tap's down event already dismissed a popup
            // or selection.
            run(createResourceDisplayRegionAsyncTask(resourcePoint, flipperPoint, resourceScreenRect, flipperScreenRect, ActionType.TAP, m_clearedPopupOrSelectionOnLastDown));
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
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
            if (m_closed || !m_hasNavigatedToInitialPosition) {
                return;
            }

            // Unlike taps, a long press is dropped entirely while content is working.
            if (m_contentWorking) {
                Log.d("ResourcePanelDisplay", "Got a long press gesture while working");
                return;
            }

            Rect resourceScreenRect = getResourceScreenRect();
            // The point comes from the selection model, and no flipper point or rect is passed.
            Point resourcePoint = m_selectionModel.getResourcePoint(e);
            Log.d("ResourcePanelDisplay", "Long press at resource point " + resourcePoint + ", screen rect " + resourceScreenRect);

            run(createResourceDisplayRegionAsyncTask(resourcePoint, null, resourceScreenRect, null, ActionType.LONG_PRESS, m_clearedPopupOrSelectionOnLastDown));
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (m_closed) {
                return false;
            }

            // Before the initial navigation, the down is reported as unhandled.
            if (!m_hasNavigatedToInitialPosition) {
                return false;
            }

            if (m_contentWorking) {
                Log.d("ResourcePanelDisplay", "Got a down tap gesture while working");
            }

            // Reset on every down so the flag describes only the current gesture.
            m_clearedPopupOrSelectionOnLastDown = false;

            // Both the popup and the selection popup are closed, and either one sets the flag.
            // cancelUserWork may therefore run twice on one down.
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

    private enum ActionType {
        LONG_PRESS,
        TAP,
        DOUBLE_TAP,
        SWIPE_UP,
    }

    /**
     * Kinds used to tag async work units. For example, the select-text work below is tagged Hit.
     */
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

    private final IResourcePanelDisplayParent m_panelParent;
    private ResourcePanelDisplayLinkListener m_linkListener;

    private boolean m_closed;
    private final SelectionModel m_selectionModel;

    private UpdateLicensesTask m_updateLicensesTask;

    private boolean m_contentWorking;

    private boolean m_hasNavigatedToInitialPosition;

    /**
     * Every link handler closes this popup first, then forwards the action to the link listener or
     * the panel parent.
     */
    private class ReadResourcePopup extends ResourcePopup {

        public ReadResourcePopup(Resource resource) {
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
            // The popup is closed even when there is no article text, but nothing is forwarded in
            // that case.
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
            // The caller's request is changed in place. Its resource is replaced only when a new
            // one is supplied.
            if (newResource != null) {
                request.resource = newResource;
            }

            m_panelParent.handleResourceNavigationRequest(request);
        }

        @Override
        protected void onPopupLinkSelectTextClicked(final ResourceDisplayRegion textRegion) {
            // Selection data is computed in the background. The selection is applied only if
            // nothing display-modifying is pending and data was produced.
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
                            // Word lookup opens only if the interactive selection actually took
                            // hold.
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
         * Closing the popup also clears any text selection.
         */
        @Override
        protected void onPopupClosed() {
            m_selectionModel.clearSelection();
        }
    }

    /**
     * Result of initializing the display. The constructor takes the scrollable range before the
     * error, which is not the field order.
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
}
