package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.documents.contracts.notes.NoteInfo;

import java.util.List;

/**
 * The fragment that shows a ResourcePanelDisplay, as the display sees it.
 */
public interface IResourcePanelDisplayFragment {
    FragmentActivity getActivity();

    void setTitle(String fullTitle, String shortTitle);

    void setSubtitle(String subtitle);

    void requestHideShowActionBar(boolean hidden);

    void requestHideShowActionBarActions();

    void onShowPanelWorkIndicator(boolean showWorking, boolean delayWorkingIndicator);

    @Nullable
    String getInlineSearchQuery();

    @Nullable
    ReferenceRange getInlineSearchReferenceRange();

    /** The reference the pane is at, recorded with its location; null when it has none. */
    @Nullable
    IDataTypeReference getBestReferenceForPaneLocation();

    int getNumberOfSectionsForWorksheet(String worksheetSectionId);

    int getSectionNumberForWorksheet(String worksheetSectionId);

    List<SelectionActionItem> createHighlightActionItems(List<NoteInfo> noteInfos);

    void showCreateHighlightDialog(ResourceDisplayRegion region);

    /** The model of the user input boxes (fill-in fields) of the shown resource. */
    IUserInputsModel createUserInputsModel(IFindInputBoxOffset findInputBoxOffset);
}
