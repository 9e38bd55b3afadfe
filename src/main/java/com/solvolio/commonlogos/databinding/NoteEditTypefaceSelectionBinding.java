/*
 * Binds note_edit_typeface_selection, whose top view is a TypefaceSelectionView containing three
 * TextViews and a Toolbar. bind requires the root to be that custom view. The
 * textFontSelectionView field is the root itself, so getRoot and that field return the same
 * object.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.notes.view.edittabs.TypefaceSelectionView;

/**
 * Collects UI elements in note_edit_typeface_selection.
 */
public final class NoteEditTypefaceSelectionBinding implements ViewBinding {
  @NonNull
  private final TypefaceSelectionView rootView;

  @NonNull
  public final TextView notesTypefaceMonospace;

  @NonNull
  public final TextView notesTypefaceSans;

  @NonNull
  public final TextView notesTypefaceSerif;

  @NonNull
  public final TypefaceSelectionView textFontSelectionView;

  @NonNull
  public final Toolbar typefaceToolbar;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteEditTypefaceSelectionBinding(@NonNull TypefaceSelectionView rootView, @NonNull TextView notesTypefaceMonospace, @NonNull TextView notesTypefaceSans, @NonNull TextView notesTypefaceSerif, @NonNull TypefaceSelectionView textFontSelectionView, @NonNull Toolbar typefaceToolbar) {
    this.rootView = rootView;
    this.notesTypefaceMonospace = notesTypefaceMonospace;
    this.notesTypefaceSans = notesTypefaceSans;
    this.notesTypefaceSerif = notesTypefaceSerif;
    this.textFontSelectionView = textFontSelectionView;
    this.typefaceToolbar = typefaceToolbar;
  }

  @Override
  @NonNull
  public TypefaceSelectionView getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditTypefaceSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached only on request, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.note_edit_typeface_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteEditTypefaceSelectionBinding bind(@NonNull View rootView) {
    // Lookups run in the order monospace, sans, serif, then toolbar. id keeps the ID of the step
    // that broke out, so the first missing view in that order is reported.
    int id;
    missingId: {
      id = R.id.notes_typeface_monospace;
      // findViewById returns null for an absent ID, which triggers the break; a view that is
      // present but of the wrong class makes this cast throw ClassCastException instead.
      TextView notesTypefaceMonospace = (TextView) rootView.findViewById(id);
      if (notesTypefaceMonospace == null) {
        break missingId;
      }

      id = R.id.notes_typeface_sans;
      TextView notesTypefaceSans = (TextView) rootView.findViewById(id);
      if (notesTypefaceSans == null) {
        break missingId;
      }

      id = R.id.notes_typeface_serif;
      TextView notesTypefaceSerif = (TextView) rootView.findViewById(id);
      if (notesTypefaceSerif == null) {
        break missingId;
      }

      // The root is itself this view, so no lookup is done.
      TypefaceSelectionView textFontSelectionView = (TypefaceSelectionView) rootView;

      // The root cast just above runs before this lookup, so a root of the wrong type fails with
      // ClassCastException even if the toolbar is also missing.
      id = R.id.typeface_toolbar;
      Toolbar typefaceToolbar = (Toolbar) rootView.findViewById(id);
      if (typefaceToolbar == null) {
        break missingId;
      }

      // Every lookup and cast has succeeded; the root is cast again here to match the
      // constructor's parameter type.
      return new NoteEditTypefaceSelectionBinding((TypefaceSelectionView) rootView, notesTypefaceMonospace, notesTypefaceSans, notesTypefaceSerif, textFontSelectionView, typefaceToolbar);
    }
    // id holds one of the four looked-up IDs at this point, and the root's Resources map it to its
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
