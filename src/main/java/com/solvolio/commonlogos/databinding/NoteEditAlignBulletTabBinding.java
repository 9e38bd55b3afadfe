/*
 * Wraps the note_edit_align_bullet_tab layout: a LinearLayout root and seven ImageViews whose
 * names point to alignment, bullet, ordered-list and indent controls. inflate creates the views
 * and delegates to bind. bind can also be given a root that was inflated elsewhere, as
 * NoteEditTabsBinding does with the included view it finds. Every public field is final and set
 * once in the private constructor, so the references never change after bind returns.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in note_edit_align_bullet_tab.
 */
public final class NoteEditAlignBulletTabBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object that was passed to bind, kept under its narrower
   * LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView notesEditAlignCenter;

  @NonNull
  public final ImageView notesEditAlignLeft;

  @NonNull
  public final ImageView notesEditAlignRight;

  @NonNull
  public final ImageView notesEditBullets;

  @NonNull
  public final ImageView notesEditIndentDecrease;

  @NonNull
  public final ImageView notesEditIndentIncrease;

  @NonNull
  public final ImageView notesEditOrderedList;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteEditAlignBulletTabBinding(@NonNull LinearLayout rootView, @NonNull ImageView notesEditAlignCenter, @NonNull ImageView notesEditAlignLeft, @NonNull ImageView notesEditAlignRight, @NonNull ImageView notesEditBullets, @NonNull ImageView notesEditIndentDecrease, @NonNull ImageView notesEditIndentIncrease, @NonNull ImageView notesEditOrderedList) {
    this.rootView = rootView;
    this.notesEditAlignCenter = notesEditAlignCenter;
    this.notesEditAlignLeft = notesEditAlignLeft;
    this.notesEditAlignRight = notesEditAlignRight;
    this.notesEditBullets = notesEditBullets;
    this.notesEditIndentDecrease = notesEditIndentDecrease;
    this.notesEditIndentIncrease = notesEditIndentIncrease;
    this.notesEditOrderedList = notesEditOrderedList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditAlignBulletTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build the root's layout params
    // for that parent, while leaving the attach decision to the next step.
    View root = inflater.inflate(R.layout.note_edit_align_bullet_tab, parent, false);
    // Attaching here requires a non-null parent; if parent is null and the flag is true, addView
    // raises NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteEditAlignBulletTabBinding bind(@NonNull View rootView) {
    // Each step below assigns id before calling findViewById, so a break leaves id pointing at the
    // missing view. The remaining lookups are skipped, so only the first absent ID in this order
    // is reported.
    int id;
    missingId: {
      id = R.id.notes_edit_align_center;
      // findViewById checks the root itself and then its descendants, and returns null when no
      // view carries the ID.
      ImageView notesEditAlignCenter = (ImageView) rootView.findViewById(id);
      if (notesEditAlignCenter == null) {
        break missingId;
      }

      id = R.id.notes_edit_align_left;
      ImageView notesEditAlignLeft = (ImageView) rootView.findViewById(id);
      if (notesEditAlignLeft == null) {
        break missingId;
      }

      id = R.id.notes_edit_align_right;
      ImageView notesEditAlignRight = (ImageView) rootView.findViewById(id);
      if (notesEditAlignRight == null) {
        break missingId;
      }

      id = R.id.notes_edit_bullets;
      ImageView notesEditBullets = (ImageView) rootView.findViewById(id);
      if (notesEditBullets == null) {
        break missingId;
      }

      id = R.id.notes_edit_indent_decrease;
      ImageView notesEditIndentDecrease = (ImageView) rootView.findViewById(id);
      if (notesEditIndentDecrease == null) {
        break missingId;
      }

      id = R.id.notes_edit_indent_increase;
      ImageView notesEditIndentIncrease = (ImageView) rootView.findViewById(id);
      if (notesEditIndentIncrease == null) {
        break missingId;
      }

      id = R.id.notes_edit_ordered_list;
      ImageView notesEditOrderedList = (ImageView) rootView.findViewById(id);
      if (notesEditOrderedList == null) {
        break missingId;
      }

      // All seven views were found, so every @NonNull field receives a non-null value.
      return new NoteEditAlignBulletTabBinding((LinearLayout) rootView, notesEditAlignCenter, notesEditAlignLeft, notesEditAlignRight, notesEditBullets, notesEditIndentDecrease, notesEditIndentIncrease, notesEditOrderedList);
    }
    // Runs only after a break. The message contains the resource name of the ID stored in id; for
    // example, if only notes_edit_bullets is missing, that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
