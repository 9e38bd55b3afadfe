package com.solvolio.commonlogos.resourcedisplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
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
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SelectionDrawingInfo;
import com.solvolio.commonlogos.SelectionKind;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.TextSelectionActionItem;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.reading.ReadingFragmentInterface;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.documents.contracts.notes.NoteInfo;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.EnumSet;
import java.util.List;

/**
 * Ties a Resource to its ResourceDisplay for one reading panel. Async display work runs through
 * m_runner, and every unit carries a ReadAsyncWorkKind so that groups of it can be cancelled or
 * checked together. It implements Closeable, and m_closed makes late callbacks return early.
 */
public final class ResourcePanelDisplay implements Closeable {
    private boolean m_closed;
    private boolean m_contentWorking;
    private boolean m_failedDisplay;
    private ResourceDisplay m_resourceDisplay;

    /**
     * Work kinds used to tag units on m_runner. Selection code cancels and checks only the
     * UpdateSelection and UpdateSelectionActionMenu pair, so other work kinds keep running.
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
    private final SelectionModel.SelectionActionImpl m_selectionActionImpl = new SelectionModel.SelectionActionImpl() {

        @Override
        public void clear() {
            // Drops queued or running selection work so that a stale region cannot be applied
            // after the selection is cleared.
            EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
        }

        @Override
        public Point getResourcePoint(MotionEvent point) {
            return ResourcePanelDisplay.this.getResourcePoint(point);
        }

        @Override
        public void interceptTouchEvents(boolean intercept) {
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
            // Nothing to show once closed, after a failed display, or with no selection.
            if (m_closed || m_failedDisplay || !m_selectionModel.hasSelection())
                return;

            if (m_contentWorking)
                Log.d("ResourcePanelDisplay", "Attempting to update selection action menu data while working");

            // Region data taken now could be stale once pending display-modifying work finishes,
            // so the request is dropped rather than queued.
            if (hasPendingDisplayModifyingWork()) {
                Log.d("ResourcePanelDisplay", "Ignoring request to update selection action menu because of pending display-modifying work");
                return;
            }

            Log.d("ResourcePanelDisplay", "Handling update selection action menu request");

            run(new EnumAsyncWorkUnit<SelectionModel.TextSelectionData, ReadAsyncWorkKind>(ReadAsyncWorkKind.UpdateSelectionActionMenu) {
                private ResourceDisplayRegion m_selectionActionRegion;

                // The region is captured here and not in doInBackground. onPostExecute uses this
                // same reference to tell whether the selection changed while the work ran.
                @Override
                protected void onPreExecute() {
                    setWorking(true);

                    SelectionDrawingInfo selectionDrawingInfo = m_selectionModel.getSelectionDrawingInfo();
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
                    // After close, no state is touched, not even the working flag.
                    if (m_closed)
                        return;

                    // The working flag is reset before the cancellation check, so a cancelled unit
                    // still clears the flag it set in onPreExecute.
                    setWorking(false);

                    if (getWorkState().isCancelled())
                        return;

                    // Order matters here. The region check calls getSelectionDrawingInfo() only
                    // after hasSelection() is true. The comparison is by reference, so any new
                    // region object counts as a change, even one with equal bounds.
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

        @Override
        public boolean closeSelectionPopup() {
            // Returns true if either the popup was hidden or pending selection work was cancelled.
            // Only then is the selection cleared, so a false result leaves the selection in place.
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

        @Override
        public List<SelectionActionItem> createSelectionActionItems(ResourceDisplayRegion actionRegion, SelectionModel.TextSelectionData textSelectionData) {
            List<SelectionActionItem> items = Lists.newArrayList();

            // The DRM copy permission gates Copy, Share, Clipping and Visual Copy. The other
            // actions do not depend on it.
            boolean canCopy = actionRegion.getDrmRestrictions().canCopyAllText();

            if (textSelectionData.isTextSelection && canCopy)
                items.add(new TextSelectionActionItem(createCopySelectionCallback(actionRegion), R.string.selection_menu_copy));

            // When automatic word lookup is on, the explicit Lookup action is left out.
            if (textSelectionData.isTextSelection && canPerformWordLookupFromDisplayRegion(actionRegion)
                    && !m_settingsModel.getAutomaticWordLookup()) {
                items.add(new TextSelectionActionItem(createWordLookupCallback(actionRegion, textSelectionData),
                                                      R.string.selection_menu_lookup));
            }

            if (textSelectionData.isTextSelection)
                items.add(new TextSelectionActionItem(createSearchSelectionCallback(actionRegion), R.string.selection_menu_search));

            // While inline search is active, Share, Highlight, Note, Clipping and Visual Copy are
            // not offered.
            if (textSelectionData.isTextSelection && canCopy && !isInlineSearchActive())
                items.add(new TextSelectionActionItem(createShareSelectionCallback(actionRegion), R.string.selection_menu_share));

            if (textSelectionData.isTextSelection && !isInlineSearchActive()) {
                items.add(new TextSelectionActionItem(createHighlightSelectionCallback(actionRegion), R.string.selection_menu_highlight));

                items.add(new TextSelectionActionItem(createNoteSelectionCallback(actionRegion), R.string.selection_menu_note));

                if (m_productConfiguration.supportsDocumentKind("Clippings") && canCopy)
                    items.add(new TextSelectionActionItem(createClippingSelectionCallback(actionRegion), R.string.selection_menu_clipping));
            }

            if (textSelectionData.isTextSelection && canCopy && !isInlineSearchActive()) {
                items.add(new TextSelectionActionItem(createVisualCopyCallback(actionRegion), R.string.visual_copy));
            }

            // Report Typo needs an authenticated account and the setting that allows typo reports.
            if (textSelectionData.isTextSelection && LogosServices.getAccountManager(ApplicationUtility.getApplicationContext()).isAuthenticated() && m_settingsModel.canReportTypos())
                items.add(new TextSelectionActionItem(createReportTypoCallback(actionRegion), R.string.report_typo));

            // If only one note is selected the action will say "Edit Note".
            boolean isSingleNoteEdit = textSelectionData.isTextSelection && textSelectionData.editNotes != null && textSelectionData.editNotes.size() == 1;
            // A null editNotes or a count of 0 adds no edit action. A count of 1 gives "Edit
            // Note", and 2 or more gives "Edit Notes".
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
            // The active renderer is cast to ResourceView. A renderer of another type would throw
            // ClassCastException here.
            ResourceView renderer = (ResourceView) getActiveRenderer();
            return new Rect(0, 0, renderer.getDisplayWidth(), renderer.getDisplayHeight());
        }

        @Override
        public void tryMoveSelectionEndpoints(final Point start, final Point last, final SelectionKind kind) {
            // Moves are dropped, not deferred, while display-modifying work is pending. The next
            // drag event issues a fresh request.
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
                    // The region is computed under the per-resource lock for m_resource. The lock
                    // is released when the try block exits, including on exceptions.
                    try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                        Log.d("ResourcePanelDisplay", "Computing region between points " + start + ", " + last);
                        boolean expand = m_settingsModel.getExpandSelections();
                        ResourceDisplaySettings.TextExpansionMode expansionMode;
                        // Interactive selection and any unlisted kind use CHARACTER expansion.
                        // Touch drags use BOUNDARY when the expand-selections setting is on and
                        // WORD otherwise.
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

                    // A null region leaves the current selection unchanged.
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
            // Returns null when there is no panel parent.
            return m_panelParent != null ? m_panelParent.getActivity() : null;
        }

        @Override
        public boolean showSignInDialog(int stringResourceId) {
            // The cast assumes the fragment's activity implements ReadingFragmentInterface.
            // Otherwise it throws ClassCastException.
            return ((ReadingFragmentInterface) m_panelFragment.getActivity()).showSignInDialog(stringResourceId);
        }
    };
    private final ScrollingOnTouchListener.OnScrollingGestureCallback m_scrollingGestureCallback =
            new ScrollingOnTouchListener.OnScrollingGestureCallback() {

                private int m_yOrigin;

                @Override
                public void onScrollGesture(ScrollingOnTouchListener source, float diffY, float currentY) {
                    Log.d("ResourcePanelDisplay", "onScrollGesture(currentY=" + currentY + ", diffY=" + diffY + ")");

                    // m_yOrigin is refreshed only when the gesture's start Y changes, so it
                    // changes once per new gesture. Here it is only compared and logged.
                    if (Math.round(source.getStartLocationY()) != m_yOrigin) {
                        m_yOrigin = Math.round(source.getStartLocationY());
                        Log.d("ResourcePanelDisplay", "Setting m_yOrigin to " + m_yOrigin);
                    }

                    // diffY is rounded to whole pixels, so 2.6 scrolls by 3 and -2.5 scrolls by
                    // -2. Horizontal scroll is always 0.
                    m_navigateByScrollOffset.scrollBy(0, Math.round(diffY), true, false);
                }
            };

    /**
     * Defaults to true until a caller sets it.
     */
    private boolean m_isInlineStartAndEndVisible = true;

    private final WorkState m_closedWorkState;

    private Point m_visualCuePoint;
    private final IResourcePanelDisplayFragment m_panelFragment;
    private final IResourcePanelDisplayParent m_panelParent;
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
    private List<Milestone> m_visibleMilestones;
    /**
     * m_runner carries the kind-tagged display and selection work. History work uses the separate
     * m_historyRunner, so cancelling by kind never touches it.
     */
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
    private final SelectionModel m_selectionModel;
    private DispatcherCaller m_savePositionDataCaller;
}
