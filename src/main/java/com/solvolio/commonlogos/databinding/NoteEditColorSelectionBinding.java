/*
 * Binds note_edit_color_selection, whose top view is a ColorSelectionView holding a GridView and a
 * Toolbar. bind requires the root to be that custom view type and looks up only the grid and the
 * toolbar by ID. The custom-view field is the root itself.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.notes.view.edittabs.ColorSelectionView;

/**
 * Collects UI elements in note_edit_color_selection.
 */
public final class NoteEditColorSelectionBinding implements ViewBinding {
  /**
   * Same object as textColorSelectionView, because both come from casting the root in bind.
   */
  @NonNull
  private final ColorSelectionView rootView;

  @NonNull
  public final GridView textColorGrid;

  @NonNull
  public final ColorSelectionView textColorSelectionView;

  @NonNull
  public final Toolbar textColorToolbar;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteEditColorSelectionBinding(@NonNull ColorSelectionView rootView, @NonNull GridView textColorGrid, @NonNull ColorSelectionView textColorSelectionView, @NonNull Toolbar textColorToolbar) {
    this.rootView = rootView;
    this.textColorGrid = textColorGrid;
    this.textColorSelectionView = textColorSelectionView;
    this.textColorToolbar = textColorToolbar;
  }

  @Override
  @NonNull
  public ColorSelectionView getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditColorSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation attaches nothing here; the root joins parent only if attachToParent is true, and
    // that case needs a non-null parent.
    View root = inflater.inflate(R.layout.note_edit_color_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteEditColorSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The grid is checked first, so a missing grid is reported even when the toolbar is also
      // missing.
      id = R.id.text_color_grid;
      GridView textColorGrid = (GridView) rootView.findViewById(id);
      if (textColorGrid == null) {
        break missingId;
      }

      // The root is itself this view, so no lookup is done.
      ColorSelectionView textColorSelectionView = (ColorSelectionView) rootView;

      id = R.id.text_color_toolbar;
      Toolbar textColorToolbar = (Toolbar) rootView.findViewById(id);
      if (textColorToolbar == null) {
        break missingId;
      }

      // The root is cast to the same type twice. If it is not a ColorSelectionView, the earlier
      // cast has already thrown ClassCastException, after the grid lookup but before the toolbar
      // lookup.
      return new NoteEditColorSelectionBinding((ColorSelectionView) rootView, textColorGrid, textColorSelectionView, textColorToolbar);
    }
    // id still holds the last ID assigned before the break, either text_color_grid or
    // text_color_toolbar, and is converted to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
