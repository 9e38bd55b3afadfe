/*
 * Declares the calls a notes child screen makes on its host: switching between notes screens,
 * opening the notebook, note style, anchor, tag, highlight and filter modals, passing back the
 * choices made in them, reading and updating the shared screen settings model, and driving the
 * toolbar and sync icon. The single default method forwards the id-less navigation call to the
 * two-argument form, so an implementer provides only one navigation method.
 */
package com.solvolio.notes.viewinterface;

import androidx.appcompat.widget.Toolbar;

import com.lansavio.notesapi.v1.models.NoteColor;
import com.lansavio.notesapi.v1.models.NoteHighlight;
import com.lansavio.notesapi.v1.models.NoteIndicator;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;
import com.solvolio.notes.model.FilterItemModel;
import com.solvolio.notes.model.NotesScreenSettingsModel;
import com.solvolio.notes.view.NotesScreenType;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The fragment hosting the notes screens (the notes tool panel or the notes modal), as its child screens see it.
 */
public interface INotesParentFragment {
    Toolbar getToolbar();

    void goToNotesScreen(NotesScreenType notesScreen, String id);

    /**
     * Passes a null id, so the two-argument implementation receives null whenever a caller names
     * only the screen.
     */
    default void goToNotesScreen(NotesScreenType notesScreen) {
        goToNotesScreen(notesScreen, null);
    }

    void openNotebookModal(String notebookId);

    void openNoteStyleModal(String noteId);

    void openAddAnchorsModal();

    void openEditTagsModal(List<String> noteIds);

    void openHighlightStyleModal(String noteId);

    void openFilterModal(String noteFilter, String notebookFilter, boolean showTrashed);

    void newNotebookSelected(String notebookId);

    void newNoteIconStyle(NoteIndicator noteIndicator, NoteColor noteColor);

    void newNoteHighlightStyle(String newStyle, NoteHighlight highlightStyle);

    NotesScreenSettingsModel getModel();

    void updateModelList(List<FilterItemModel> filtersList);

    void updateCollapsedGroups(List<Long> groupIdList);

    void updateSearchText(String searchText);

    void closeModalFragment();

    void notifyModelListChanged();

    void closeModal();

    boolean isModal();

    void createNewNote(String noteId);

    void removeTrashedNoteFromList(String noteId);

    boolean currentlyVisible();

    void setSyncingIcon();

    /**
     * The click action is a Kotlin no-argument function returning Unit, so a Java lambda passed
     * here has to return Unit.INSTANCE.
     */
    void showHomeAsUp(boolean homeAsUp, Function0<Unit> onClickAction);

    void createPopupOptions(ResourcePanelNavigationRequest request);

    boolean isInTopWorksheetSection();

    void showViewSettings();
}
