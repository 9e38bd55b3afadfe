/*
 * Binds a note layout that nests two included layouts beside its own views: a loading-progress
 * section and the anchor group. bind walks its direct ids, then hands each include's root view to
 * that layout's own bind, so one call yields a tree of bindings reachable through
 * loadingProgressInclude and noteAnchorGroupInclude. Other fields cover the divider, last-edit
 * time, scroll view, the EditLogosRichText body and a setNotebook row with its icon and title.
 * bind is the only path to an instance and stops at the first missing id.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.EditLogosRichText;

/**
 * Collects UI elements in note.
 */
public final class NoteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so no cast can fail for this id.
   */
  @NonNull
  public final View anchorDivider;

  /**
   * Same object as the root, since bind assigns rootView to it.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * A nested binding rather than a view; its fields reach views inside the included layout.
   */
  @NonNull
  public final NoteLoadingProgressBinding loadingProgressInclude;

  @NonNull
  public final NoteAnchorGroupBinding noteAnchorGroupInclude;

  @NonNull
  public final TextView noteLastEditTime;

  @NonNull
  public final NestedScrollView noteScrollView;

  @NonNull
  public final EditLogosRichText richTextNoteBodyField;

  @NonNull
  public final LinearLayout setNotebook;

  @NonNull
  public final ImageView setNotebookIcon;

  @NonNull
  public final TextView setNotebookTitle;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteBinding(@NonNull ConstraintLayout rootView, @NonNull View anchorDivider, @NonNull ConstraintLayout constraintLayout, @NonNull NoteLoadingProgressBinding loadingProgressInclude, @NonNull NoteAnchorGroupBinding noteAnchorGroupInclude, @NonNull TextView noteLastEditTime, @NonNull NestedScrollView noteScrollView, @NonNull EditLogosRichText richTextNoteBodyField, @NonNull LinearLayout setNotebook, @NonNull ImageView setNotebookIcon, @NonNull TextView setNotebookTitle) {
    this.rootView = rootView;
    this.anchorDivider = anchorDivider;
    this.constraintLayout = constraintLayout;
    this.loadingProgressInclude = loadingProgressInclude;
    this.noteAnchorGroupInclude = noteAnchorGroupInclude;
    this.noteLastEditTime = noteLastEditTime;
    this.noteScrollView = noteScrollView;
    this.richTextNoteBodyField = richTextNoteBodyField;
    this.setNotebook = setNotebook;
    this.setNotebookIcon = setNotebookIcon;
    this.setNotebookTitle = setNotebookTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating this layout also inflates both included layouts, so one inflate is enough for the
    // nested bindings too.
    View root = inflater.inflate(R.layout.note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.anchor_divider;
      View anchorDivider = rootView.findViewById(id);
      if (anchorDivider == null) {
        break missingId;
      }

      // The root is itself this view, so no lookup is done.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.loading_progress_include;
      // An include is found by the id set on the include tag, which replaces the id of the
      // included root, so the view found here is that layout's root.
      View loadingProgressIncludeView = rootView.findViewById(id);
      if (loadingProgressIncludeView == null) {
        break missingId;
      }
      NoteLoadingProgressBinding loadingProgressInclude = NoteLoadingProgressBinding.bind(loadingProgressIncludeView);

      id = R.id.note_anchor_group_include;
      View noteAnchorGroupIncludeView = rootView.findViewById(id);
      if (noteAnchorGroupIncludeView == null) {
        break missingId;
      }
      // NoteAnchorGroupBinding.bind casts this view to ConstraintLayout and checks its children,
      // throwing its own NullPointerException for a missing one, which passes straight through
      // this method.
      NoteAnchorGroupBinding noteAnchorGroupInclude = NoteAnchorGroupBinding.bind(noteAnchorGroupIncludeView);

      id = R.id.note_last_edit_time;
      TextView noteLastEditTime = (TextView) rootView.findViewById(id);
      if (noteLastEditTime == null) {
        break missingId;
      }

      id = R.id.note_scroll_view;
      NestedScrollView noteScrollView = (NestedScrollView) rootView.findViewById(id);
      if (noteScrollView == null) {
        break missingId;
      }

      id = R.id.rich_text_note_body_field;
      EditLogosRichText richTextNoteBodyField = (EditLogosRichText) rootView.findViewById(id);
      if (richTextNoteBodyField == null) {
        break missingId;
      }

      id = R.id.set_notebook;
      LinearLayout setNotebook = (LinearLayout) rootView.findViewById(id);
      if (setNotebook == null) {
        break missingId;
      }

      id = R.id.set_notebook_icon;
      ImageView setNotebookIcon = (ImageView) rootView.findViewById(id);
      if (setNotebookIcon == null) {
        break missingId;
      }

      id = R.id.set_notebook_title;
      TextView setNotebookTitle = (TextView) rootView.findViewById(id);
      if (setNotebookTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here as well as above; another root type throws
      // ClassCastException.
      return new NoteBinding((ConstraintLayout) rootView, anchorDivider, constraintLayout, loadingProgressInclude, noteAnchorGroupInclude, noteLastEditTime, noteScrollView, richTextNoteBodyField, setNotebook, setNotebookIcon, setNotebookTitle);
    }
    // Only ids checked in this method reach here; a missing child inside the anchor group throws
    // from NoteAnchorGroupBinding.bind instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
