package com.solvolio.commonlogos.resourcedisplay;

import android.util.Log;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ResourceRichTextUtility;
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.reading.ReadingFragmentInterface;
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextInterlinearRun;
import com.solvolio.richtext.filters.RichTextInterlinearTopLineFilter;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.RichTextToPlainTextSettings;

import java.io.Closeable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public final class ResourcePanelDisplay implements Closeable {

    /**
     * run() uses these kinds to decide which queued or running units a new unit cancels.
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
     * Width of the touch band at each side edge, from LengthUtility.scaleDipToPx(60); isLeftEdge
     * and isRightEdge measure against it.
     */
    private final double m_edgeDelta = LengthUtility.scaleDipToPx(60);

    private final IResourcePanelDisplayFragment m_panelFragment;
    private final Resource m_resource;
    private ResourceDisplay m_resourceDisplay;

    private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;

    private boolean m_hasPageMilestones;
    private List<String> m_milestoneDataTypes;
    private boolean m_closed;
    private boolean m_didLoadVisualFilters;
    private InlineSearchMatchVisualFilter m_inlineSearchMatchVisualFilter;
    private List<VisualFilter> m_visualFilters;
    private List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> m_inlineSearchMatches;
    private EnumSet<ResourceDisplaySettings.DisplayFeature> m_displayFeatures;
    private List<UserVisualFilterModel> m_userVisualFilterModels;
    private DispatcherCaller m_savePositionDataCaller;
    private boolean m_failedDisplay;
    private ReadResourcePopup m_resourcePopup;
    private boolean m_finishedInitializingResourceDisplay;

    private RunnableOfT<SelectionActionItem> createVisualCopyCallback(final ResourceDisplayRegion localRegion) {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem action) {
                // A selection action can fire after close, so it is ignored in that case.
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
                        // Background access to m_resourceDisplay holds SinaiLock for this resource
                        // id, which serializes it with other work on the same resource.
                        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                            return loadSelectionPlainText(localRegion, getWorkState());
                        }
                    }

                    @Override
                    protected void onPostExecute(String plainText) {
                        // The closed check comes first so nothing touches a closed panel.
                        // setWorking(false) runs before the cancel check so the working state is
                        // cleared even for cancelled units.
                        if (m_closed) {
                            return;
                        }
                        setWorking(false);
                        if (getWorkState().isCancelled()) {
                            return;
                        }

                        // Null means the work was cancelled or the selection produced no text, and
                        // in that case nothing is shown.
                        if (plainText != null) {
                            // range is null when the milestones give no Bible reference, and the
                            // copy is then made without one.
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
     * Resolves the text range to a region under the resource lock, then shares it. Because this is
     * an UpdateSelection unit, a newer selection update drops it while it is still pending.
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
     * The Bible reference is computed on the calling thread before queueing. It is null when the
     * region has no milestones or no reference can be made from them.
     */
    private void shareSelection(final ResourceDisplayRegion localRegion) {

        final IBibleReference approximatedMysteriousDataType;
        List<Milestone> milestones = localRegion.getMilestones();
        if (milestones != null && !milestones.isEmpty()) {
            IBibleReference bibleRef = DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(Milestone.toReferences(milestones));
            approximatedMysteriousDataType = bibleRef;
        } else {
            approximatedMysteriousDataType = null;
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
                            .shareSelection(m_panelFragment.getActivity(), plainText, localRegion.getTextRange(), localRegion.getTextRange().getStart(), approximatedMysteriousDataType);
                }
            }
        });
    }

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
     * Returns null when cancelled or when the region yields no text.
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
     * Returns null when cancelled or when the display gives no rich text for the region.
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
     * Returns null when cancelled or when the XML fragment parses to no elements. The result is
     * single-spaced, with superscript and subscript text stripped.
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
        // A single interlinear run causes the whole list to be filtered, and break makes sure the
        // filter runs at most once.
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
     * The flag is set before the reload is queued, so repeated calls queue only one reload.
     */
    private void ensureUserVisualFiltersLoaded() {
        if (!m_didLoadVisualFilters) {
            m_didLoadVisualFilters = true;
            reloadUserVisualFilters();
        }
    }

    /**
     * Rebuilds all user filter models and the inline-search filter, then refreshes the display
     * content once the work finishes.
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
                // m_userVisualFilterModels must not be null here. The old models are closed before
                // being replaced.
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
                // The display only receives a new filter list when its contents differ from the
                // current one.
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
                // reloadDisplayContent throws unless initialization finished and the display did
                // not fail, so this must only complete after initialization.
                reloadDisplayContent(/*showWorkingIndicator*/false);
            }
        });
    }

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
                // The contains check skips models that a full reload has already replaced, so a
                // stale model is never updated.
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
                // True only when the combined filter list actually changed, which is the only case
                // that triggers a content reload.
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
     * Both preconditions are checked on the caller's thread before queueing, and each throws
     * IllegalStateException.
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
                // The indicator is delayed so that a quick refresh may finish before it shows.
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
                // Drawing starts only after the refresh has completed and was not cancelled.
                startDrawing(showWorkingIndicator);
            }
        });
    }

    private boolean getHasPageMilestones() {
        return m_hasPageMilestones;
    }

    /**
     * Header and footer visibility is updated only when the value actually changes and the display
     * is still open.
     */
    private void setHasPageMilestones(boolean hasPageMilestones) {
        if (m_hasPageMilestones != hasPageMilestones) {
            m_hasPageMilestones = hasPageMilestones;
            if (!m_closed) {
                updateHeaderFooterVisibility();
            }
        }
    }

    /**
     * Never returns null, and gives an empty list when no data types are set.
     */
    private List<String> getMilestoneDataTypes() {
        List<String> list = m_milestoneDataTypes;
        return list == null ? Collections.<String>emptyList() : list;
    }

    /**
     * Does nothing when no save caller has been set.
     */
    private void uploadLastPositionSoon() {
        if (m_savePositionDataCaller != null) {
            m_savePositionDataCaller.callSoon();
        }
    }

    private void verifyNotClosed() {
        if (m_closed) {
            throw new IllegalStateException();
        }
    }

    // cancels the work that the new unit supersedes, then submits it unless closed
    private void run(EnumAsyncWorkUnit<?, ReadAsyncWorkKind> work) {
        // Each kind cancels the earlier work it supersedes before being queued. A Navigate drops
        // earlier Navigate, Hit, selection, selection-menu and position work, whose results were
        // computed for the old location.
        switch (work.getKind()) {
            case Navigate:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Navigate, ReadAsyncWorkKind.Hit, ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu, ReadAsyncWorkKind.UpdatePosition));
                break;
            case Hit:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Navigate, ReadAsyncWorkKind.Hit, ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;
            case UpdateSelectionActionMenu:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;
            // Hit work is cancelled even if it is running, but only pending selection and
            // selection-menu units are dropped, so a selection update already in progress still
            // completes.
            case UpdateSelection:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Hit));
                EnumAsyncWorkUnit.cancelPendingWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;
            case Draw:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Draw, ReadAsyncWorkKind.UpdatePosition));
                break;
            case Update:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Hit, ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
                // Update also cancels the popup's work, so m_resourcePopup must be set before any
                // Update unit is submitted.
                m_resourcePopup.cancelWork();
                break;
            case Reload:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Reload));
                break;
            case UpdateMargins:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateMargins, ReadAsyncWorkKind.Draw));
                break;
            // Initialize and ObtainContent cancel nothing, so repeated share or visual-copy
            // requests queue up rather than replacing one another.
            case Initialize:
            default:
                break;
        }
        // Cancellation happens even after close, but a closed display never queues the new unit.
        if (!m_closed) {
            m_runner.submit(work);
        }
    }

    /**
     * Hit, selection, selection-menu, position and ObtainContent work are not counted here,
     * because they do not change what the display shows.
     */
    private boolean hasPendingDisplayModifyingWork() {
        return EnumAsyncWorkUnit.hasPendingWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Initialize, ReadAsyncWorkKind.Draw, ReadAsyncWorkKind.Navigate, ReadAsyncWorkKind.Update, ReadAsyncWorkKind.Reload, ReadAsyncWorkKind.UpdateMargins), false);
    }

    /**
     * The point must lie inside the w-by-h area. For example, with m_edgeDelta 120 and w 1080, x
     * from 0 to 120 is the left edge and x from 960 up to 1079.x is the right edge.
     */
    private boolean isLeftEdge(double x, double y, double w, double h) {
        return x >= 0 && y >= 0 && x < w && y < h
                && x <= m_edgeDelta;
    }

    private boolean isRightEdge(double x, double y, double w, double h) {
        return x >= 0 && y >= 0 && x < w && y < h
                && x >= w - m_edgeDelta;
    }
}
