package com.solvolio.commonlogos.resourcedisplay;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewGroup;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.IViewMediaManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.MediaResourceAudioDataSource;
import com.solvolio.commonlogos.audio.MediaResourceAudioRequest;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayAction;
import com.solvolio.digitallibrary.ResourceDisplayLinkType;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.notes.INotesVisualFilter;
import com.solvolio.documents.contracts.notes.NoteInfo;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.workspace.WorkspaceControlServiceBase;

import java.io.Closeable;
import java.util.List;

@SuppressWarnings("MemberName")
public final class ResourcePanelDisplay implements Closeable {

    /**
     * Kinds of async work; each unit is tagged with one. Hit-test units use Hit.
     */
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
    /**
     * Gestures a hit-test unit can resolve. SWIPE_UP is handled by no branch here.
     */
    private enum ActionType {
        LONG_PRESS,
        TAP,
        DOUBLE_TAP,
        SWIPE_UP
    }

    private boolean m_closed;

    private final IResourcePanelDisplayFragment m_panelFragment;
    private final SettingsModel m_settingsModel;
    private final ReadingPanelBackHistoryManager m_panelHistoryManager;
    private ResourceDisplay m_resourceDisplay;
    private ViewGroup m_resourceContainerView;
    private final Resource m_resource;
    private String m_worksheetSectionId;

    private final SelectionModel m_selectionModel;
    private ReadResourcePopup m_resourcePopup;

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

            // Written in doInBackground and read in onPostExecute. Each unit is created fresh per
            // gesture, so no state carries over between gestures.
            private SelectionModel.TextSelectionData m_textSelectionData;
            private String m_position;
            private ResourcePosition m_resourcePosition;
            private String m_doubleTappedMediaName;
            private String m_doubleTappedMediaArticleId;
            private String m_doubleTappedMediaResourceId;

            @Override
            protected void onPreExecute() {
                // Paired with setWorking(false) in onPostExecute, which is skipped once the
                // display is closed.
                setWorking(true);
            }

            @Override
            protected ResourceDisplayRegion doInBackground() {
                // The resource lock is held for the whole hit-test and any article lookup, so this
                // work never overlaps other locked work on the same resource. Try-with-resources
                // releases it on every early return.
                try(CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    ResourceDisplayRegion hitRegion = null;
                    // onPostExecute chooses the media path purely on m_doubleTappedMediaName being
                    // non-null, so these must start null.
                    m_doubleTappedMediaName = null;
                    m_doubleTappedMediaArticleId = null;
                    m_doubleTappedMediaResourceId = null;
                    // Points outside the resource rect yield no region. A tap there can still page
                    // or toggle bars, because those branches test flipperPoint instead.
                    if (resourcePoint.x >= 0
                            && resourcePoint.y >= 0
                            && resourcePoint.x < resourceRect.width()
                            && resourcePoint.y < resourceRect.height()) {
                        ResourceDisplayRegion resourceDisplayRegion =
                                m_resourceDisplay.getRegionAtPoint(resourcePoint.x,
                                        resourcePoint.y);

                        // Each slow display call is followed by a cancel check, so abandoned work
                        // returns before further lookups.
                        if (getWorkState().isCancelled()) {
                            return null;
                        }

                        if (resourceDisplayRegion != null) {
                            ResourceDisplayAction action = resourceDisplayRegion.getActiveHyperlink();
                            ResourceDisplayLinkType actionType = action.getDisplayLink();

                            if (pressType == ActionType.LONG_PRESS) {
                                m_textSelectionData =
                                        createTextSelectionData(this, resourceDisplayRegion);
                            } else if (pressType == ActionType.DOUBLE_TAP) {
                                if (actionType == ResourceDisplayLinkType.IMAGE) {
                                    m_doubleTappedMediaName = action.getData();
                                    m_doubleTappedMediaResourceId = m_resource.getResourceId();
                                    m_resourcePosition = resourceDisplayRegion.getTextRange().getStart();
                                    m_position = m_resourcePosition.saveToString();
                                    // Clearing the region stops a text selection being built below
                                    // and leaves the media fields to drive onPostExecute.
                                    resourceDisplayRegion = null;
                                } else if (actionType == ResourceDisplayLinkType.COMMAND) {
                                    ResourcePosition rp = resourceDisplayRegion.getTextRange()
                                            .getStart();
                                    if (rp != null) {
                                        m_position = rp.saveToString();
                                    }
                                } else {
                                    // Other link types may still sit on an image, so the image
                                    // under the point is looked up directly. An empty or null name
                                    // leaves the region for text selection.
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

                                if (resourceDisplayRegion != null) {
                                    m_textSelectionData =
                                            createTextSelectionData(this, resourceDisplayRegion);
                                }
                            } else if (pressType == ActionType.TAP) {
                                // The region start becomes the position handed on with a followed
                                // link.
                                ResourcePosition rp = resourceDisplayRegion.getTextRange()
                                        .getStart();
                                if (rp != null) {
                                    m_position = rp.saveToString();
                                }

                                // Check whether the tap touches an existing note.
                                INotesVisualFilter notesVisualFilter = null;
                                // Only the first notes filter found is consulted.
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
                                        // Marks the data as a note edit rather than a text
                                        // selection; the notes found are passed through for
                                        // editing.
                                        m_textSelectionData.isTextSelection = false;
                                        m_textSelectionData.editNotes = noteInfos;
                                    }
                                }
                            }

                            // This runs for every press type, not only double tap, and always
                            // returns no region. If the article resource can't be opened, only
                            // media fields already set above survive into onPostExecute.
                            if (actionType == ResourceDisplayLinkType.IMAGE_JUMP_ARTICLE) {
                                // The image links to an article in a resource: load that resource
                                // here, in the background, to read the name and position of the
                                // media content from the article.
                                Resource articleResource = null;
                                try {
                                    // A link into the current resource reuses m_resource instead
                                    // of opening it again.
                                    if (m_resource.getResourceId().equals(action.getResourceId())) {
                                        articleResource = m_resource;
                                    } else {
                                        articleResource = LogosServices.getOpenResourceHelper()
                                                .openResource(action.getResourceId(), true);
                                        // If the raw id can't be opened, the catalog's normalized
                                        // form of the id is tried once.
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

                                        // The media is opened from the article's resource, which
                                        // may differ from the panel's resource.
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
                                    if (articleResource != null) {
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

            @Override
            protected void onPostExecute(ResourceDisplayRegion region) {
                // After close, nothing here may touch the panel, not even the working flag.
                // Otherwise the working flag is cleared before the cancel check, so a cancelled
                // unit still ends the working state.
                if (m_closed) {
                    return;
                }
                setWorking(false);
                if (getWorkState().isCancelled()) {
                    return;
                }

                ResourceDisplayAction hitAction = null;
                ResourceDisplayLinkType actionType = ResourceDisplayLinkType.NONE;
                // A media name wins over the region. Every path that sets it also drops or
                // discards the region, so link handling below is skipped.
                if (m_doubleTappedMediaName != null) {
                    // A fragment with no activity gets no media launch at all.
                    if (m_panelFragment.getActivity() != null) {
                        Log.v("ResourcePanelDisplay",
                                "Double-tapped media name " + m_doubleTappedMediaName
                                        + ", resourceId " + m_doubleTappedMediaResourceId);

                        String worksheetSectionIdForMedia = null;
                        // The worksheet section id applies only when the media lives in this
                        // panel's own resource.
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
                    // With no region, actionType stays NONE. Every press type then falls to its
                    // default branch, which on a tap handles edge paging and the control bars.
                    if (region != null) {
                        hitAction = region.getActiveHyperlink();
                        actionType = hitAction.getDisplayLink();
                    }

                    switch (pressType) {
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
                                    // Copied so the region's own rect is not shifted by the offset
                                    // below.
                                    Rect resourceBoundingRect = new Rect(hitRect);
                                    // Moves the hit rect from resource coordinates into the
                                    // container's coordinates. For example, hit rect
                                    // (10,20)-(50,40) with resourceRect at left 100, top 30
                                    // becomes (110,50)-(150,70).
                                    resourceBoundingRect.offset(resourceRect.left, resourceRect.top);

                                    if (region != null) {
                                        onResourceLinkClicked(region, resourceBoundingRect,
                                                m_position);
                                    } else {
                                        Log.w("ResourcePanelDisplay", "ResourceDisplayRegion for link clicked was " + "null");
                                    }
                                    break;

                                // Expanding or collapsing changes layout, so the display is
                                // redrawn.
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
                                        // Edge taps page only in paged mode. Right-to-left
                                        // resources swap the directions, and each navigation takes
                                        // a fresh id from the history manager.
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
                                            // A tap on nothing, away from the edges, toggles the
                                            // control bars through the workspace control service,
                                            // if one exists.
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
                        case LONG_PRESS:
                            switch (actionType) {
                                case RESOURCE_JUMP_REFERENCE:
                                    // hitAction is non-null here because actionType is only set
                                    // from a non-null region.
                                    ResourcePanelNavigationRequest resourcePanelNavigationRequest =
                                            getRequest(
                                                    hitAction.getResourceId(),
                                                    hitAction.getData(),
                                                    hitAction.getDisplayLink());
                                    m_resourcePopup.createNavigationPopupOptions(resourcePanelNavigationRequest,
                                            region);

                                    // The selection popup is closed before the link popup's region
                                    // is turned into an interactive selection.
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

                                    // Bible references and factbook links get navigation popups.
                                    // Other references get none but are still selected.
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
                                        // Returns before any selection is made, so pending display
                                        // work leaves the current selection untouched.
                                        return;
                                    }
                                    if (m_textSelectionData == null) {
                                        return;
                                    }
                                    Log.d("ResourcePanelDisplay",
                                            "Long-pressed on text, entering interactive selection");

                                    m_selectionModel.makeInteractiveSelection(region);
                                    // The lookup fragment opens only when the interactive
                                    // selection actually took.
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

    private IAudioController m_audioController;
}
