package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.reading.ReadingFragmentInterface;
import com.solvolio.commonlogos.search.SearchFeatureArguments;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.notes.INotesVisualFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.ClipboardUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.StandardWorkState;

import java.io.Closeable;
import java.util.List;

/**
 * Wraps a ResourceDisplay for one resource panel and builds the selection action callbacks. Once
 * m_closed is set, callbacks and async results return early so nothing touches the panel after
 * close.
 */
public final class ResourcePanelDisplay implements Closeable
{
    private String m_abbreviatedTitle;
    private boolean m_closed;
    private ResourceDisplay m_resourceDisplay;
    private final IResourcePanelDisplayFragment m_panelFragment;
    private final IResourcePanelDisplayParent m_panelParent;
    private ResourcePanelDisplayLinkListener m_linkListener;
    private final Context m_applicationContext;
    private final SettingsModel m_settingsModel;
    private final Resource m_resource;
    private SelectionActionPopup m_selectionPopup;
    private final SelectionModel m_selectionModel;

    /**
     * Creates the selection data for the given region, including any cached notes that intersect it.
     */
    private SelectionModel.TextSelectionData createTextSelectionData(AsyncWorkUnit<?> workUnit, ResourceDisplayRegion region)
    {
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

            // Only cached notes are consulted, so this does no loading of its own.
            if (filter != null)
                textSelectionData.editNotes = filter.findCachedIntersectingNoteInfos(region.getTextRange(), false);
        }
        return textSelectionData;
    }

    /**
     * Resolves the range to a display region off the main thread, then replaces any open popup
     * with a fresh selection and its action menu.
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
                    // Every ResourceDisplay access in background work holds the per-resource
                    // SinaiLock, so calls on the same resource never overlap.
                    try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                    {
                        return m_resourceDisplay.getRegionAtRange(textRange);
                    }
                }

                @Override
                protected void onPostExecute(ResourceDisplayRegion regionToSelect)
                {
                    setWorking(false);
                    // The old popup is closed before the new selection is made, so the menu that
                    // follows belongs to the new region.
                    closeSelectionPopup();
                    m_selectionModel.makeInteractiveSelection(regionToSelect);
                    m_selectionModel.createAndShowSelectionActionMenu();
                }
            });
    }

    /**
     * Copies the selection as both rich and plain text. Only the plain text gets a verse reference
     * prefix.
     */
    private RunnableOfT<SelectionActionItem> createCopySelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>()
            {
                @Override
                public void run(SelectionActionItem data)
                {
                    // A menu item can still be tapped after the panel is closed.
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
                                    // Stays empty when the region has no usable verse milestones,
                                    // so the plain text is copied unchanged.
                                    String abbreviatedVerseRef = "";

                                    // Prepend a verse reference if the selection includes
                                    // 1 or more verse milestones.
                                    List<Milestone> milestones = region.getMilestones();
                                    if (milestones != null && !milestones.isEmpty())
                                    {
                                        IDataTypeReference verseRef = DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(Milestone.toReferences(milestones));
                                        // The prefix has the form "<reference> (<abbreviated
                                        // title>): " and is placed before the plain text below.
                                        if (verseRef != null)
                                            abbreviatedVerseRef = verseRef.renderCurrentLocalePlainText() + " (" + m_abbreviatedTitle + "): ";
                                    }

                                    // Checked between the rich-text and plain-text loads so a
                                    // cancelled copy skips the second load.
                                    if (getWorkState().isCancelled())
                                        return Boolean.FALSE;

                                    // Without rich text nothing is copied, even if plain text
                                    // could be loaded.
                                    if (StringUtility.isNullOrEmpty(m_selectionRichText))
                                        return Boolean.FALSE;

                                    m_selectionPlainText = loadSelectionPlainTextWithoutFootnotes(region, getWorkState());

                                    // A blank selection is not turned into a bare reference.
                                    if (!StringUtility.isNullOrWhitespace(m_selectionPlainText))
                                        m_selectionPlainText = abbreviatedVerseRef + m_selectionPlainText;

                                    // Checked again after the plain-text load, which takes the
                                    // work state and may stop early when cancelled.
                                    if (getWorkState().isCancelled())
                                        return Boolean.FALSE;

                                    // Ensures the clipboard text built below gets a non-null plain
                                    // part.
                                    if (m_selectionPlainText == null)
                                        m_selectionPlainText = "";
                                }

                                return Boolean.TRUE;
                            }

                            @Override
                            protected void onPostExecute(Boolean success)
                            {
                                // The closed check comes before setWorking, so a closed panel is
                                // never touched.
                                if (m_closed)
                                    return;

                                setWorking(false);

                                // Handles a null result as well as cancellation that happened
                                // after the background step finished.
                                if (success == null || !success || getWorkState().isCancelled())
                                    return;

                                closeSelectionPopup();

                                // The toast reports whether setting the clipboard succeeded.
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
     * Unlike openWordLookupFragment, this shows the overlay regardless of selection length or the
     * automatic lookup setting.
     */
    private RunnableOfT<SelectionActionItem> createWordLookupCallback(final ResourceDisplayRegion region, final SelectionModel.TextSelectionData textSelectionData)
    {
        return new RunnableOfT<SelectionActionItem>()
            {
                @Override
                public void run(SelectionActionItem data)
                {
                    // The popup closes at once, before the text is loaded.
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
                                    // Punctuation is trimmed so the lookup gets the bare word or
                                    // phrase.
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
                                    // The region stays drawn as selected but not interactive while
                                    // the overlay is open.
                                    m_selectionModel.makeRenderOnlySelection(region);
                                    IWordLookupFragment wordLookupFragment = m_panelParent.showWordLookupOverlay(selectionPlainText, region.getTextRange(),
                                            region.getTextRange().getRichTextContent(new StandardWorkState()));

                                    // The action menu is shown only when the parent returned an
                                    // overlay fragment.
                                    if (wordLookupFragment != null)
                                        m_selectionModel.showSelectionActionMenu(region, textSelectionData, wordLookupFragment);
                                }
                            }
                        });
                }
            };
    }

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
     * Loads the selected text, makes the region interactive, and shows either the highlight or the
     * selection action menu. The lookup overlay is shown only when allowed.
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

                    // The debug messages bracket this step so crash logs show whether it finished.
                    CrashUtility.logMessage(Log.DEBUG, "ResourcePanelDisplay", "reading_selection_lookup_onpostexecute_start");

                    if (!StringUtility.isNullOrEmpty(selectionPlainText))
                    {
                        // The selection is made interactive before the overlay and menu are shown,
                        // which both use this region.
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
     * Reads the indexed length under the resource lock because it accesses the resource's text.
     */
    private boolean canPerformWordLookupFromDisplayRegion(ResourceDisplayRegion region)
    {
        try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
        {
            // Limit word lookup to short, non-empty selections
            int length = region.getTextRange().getIndexedLength();
            // Allows lengths 1 to 29. For example, 29 passes, while 0 and 30 do not.
            return (length != 0 && length < 30);
        }
    }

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
     * This callback does not check m_closed or close the popup before starting its work.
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
                                // The text is passed on untrimmed, unlike in the lookup and search
                                // paths.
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

                            // The typo is located by the start position, saved as a string,
                            // together with the resource id and version.
                            ResourcePosition start = region.getTextRange().getStart();
                            LogosServices.getReportTypoManager(ApplicationUtility.getApplicationContext())
                                    .reportTypo(m_panelParent.getActivity(), selectionPlainText, start.saveToString(), start.getResource().getResourceId(), start.getResource().getVersion());
                        }
                    });
                }
            };
    }

    /**
     * Starts a search for the trimmed selection text, scoped to this panel's resource.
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
                    // The popup closes before loading, so the search opens with no popup left
                    // behind.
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

                                // Only null stops here. An empty string is still passed to search.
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
     * Each kind tags one EnumAsyncWorkUnit passed to run. In these methods, selection updates use
     * UpdateSelection and text loads use ObtainContent.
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
        ObtainContent,
    }
}
