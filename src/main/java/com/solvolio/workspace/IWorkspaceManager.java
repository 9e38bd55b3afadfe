/*
 * Declares the operations used on the current workspace. These cover routing navigation requests
 * into worksheet sections, adding worksheets, updating section settings passed as strings, looking
 * up sections and open resources, keeping link sets in step, and tracking Bible button and
 * workspace editor state. Several methods come as overloads. Two default methods fill in a fixed
 * argument and delegate to the full form.
 */
package com.solvolio.workspace;

import com.solvolio.commonlogos.OpenLocation;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.workspace.model.WorksheetSection;
import com.solvolio.workspace.model.Workspace;

import java.util.List;

/**
 * Opens, routes and updates the worksheets and sections of the current workspace.
 */
public interface IWorkspaceManager {
    Workspace getCurrentWorkspace();

    /**
     * True until the Bible button has been clicked once.
     */
    boolean getBibleButtonFirstClick();

    void setBibleButtonFirstClick(boolean showPopup);

    /**
     * The shorter route overloads below leave out the location or the history-and-linkset flag.
     * The values they use instead are up to the implementation.
     */
    boolean route(ReadingFeatureArguments request, OpenLocation location, boolean updateHistoryAndLinkset);

    boolean route(ReadingFeatureArguments request, OpenLocation location);

    boolean route(ReadingFeatureArguments request);

    boolean route(String worksheetSectionId, ResourcePanelNavigationRequest request, OpenLocation location);

    void addWorksheet(String settings);

    void addWorksheet(String settings, boolean animate);

    ParametersDictionary tryGetSeriesPosition(String resourceId, IDataTypeReference reference);

    void updateLinkSet(String sourceWorksheetSectionId, IDataTypeReference reference);

    void showInWorkspaceEditor(List<ParametersDictionary> settingsList, boolean link, boolean splitWorksheet, ScreenNavigator screenNavigator);

    void openWorksheetSection(String settings);

    void updateOpenWorksheetSection(String settings);

    int updateAllWorksheetSectionSettings(String settings);

    void updateWorksheetSectionSettings(String worksheetSectionId, String settings);

    /**
     * The flag is a boxed Boolean, unlike route's primitive flag, so a Java caller can pass null.
     */
    void updateAndGoToSection(WorksheetSection worksheetSection, String settings, Boolean updateHistoryAndLinkset);

    /**
     * Passes true for updateHistoryAndLinkset.
     */
    default void updateAndGoToSection(WorksheetSection worksheetSection, String settings) {
        updateAndGoToSection(worksheetSection, settings, true);
    }

    int removeWorksheetSectionsWithDocumentId(String documentId);

    WorksheetSection findSimilarWorksheetSectionOfType(String type, String optionalGuideType);

    /**
     * Passes null for optionalGuideType.
     */
    default WorksheetSection findSimilarWorksheetSectionOfType(String type) {
        return findSimilarWorksheetSectionOfType(type, null);
    }

    boolean isWorksheetSectionShown(String sectionId);

    String getResourceInSection(String sectionId);

    int getNumberOfWorksheetSections(String sectionId);

    int getSectionNumberInWorksheet(String sectionId);

    void goToNotesWorksheet(String settings);

    void updateNotesSettings(String sectionId, String screenHistory, String id);

    List<String> getOpenResourceIds();

    String getCurrentWorkspaceAsJson();

    boolean isWorkspaceEditorVisible();

    void setWorkspaceEditorVisible(boolean isWorkspaceEditorVisible);
}
