/*
 * Holds references to the fourteen views of note_list_category_item under a LinearLayout root:
 * five TextViews, four ImageViews, two FrameLayouts, a ConstraintLayout, a CheckBox and one plain
 * View. inflate builds the tree from the layout resource and always finishes through bind. bind
 * looks up each ID in a fixed order and calls the private constructor only when all of them are
 * present. The references never change, because every field is final and assigned once.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in note_list_category_item.
 */
public final class NoteListCategoryItemBinding implements ViewBinding {
  /**
   * Exposed by getRoot as a LinearLayout; the final cast in bind ensures this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView additionAnchors;

  @NonNull
  public final TextView anchorPreview;

  /**
   * Typed as the AndroidX ConstraintLayout, so the view under anchors_view must be that class or a
   * subclass for the cast in bind to succeed.
   */
  @NonNull
  public final ConstraintLayout anchorsView;

  /**
   * highlightIcon and noteIcon are FrameLayouts found by their own IDs; the ImageViews named after
   * them are looked up separately from the root, not from these containers.
   */
  @NonNull
  public final FrameLayout highlightIcon;

  @NonNull
  public final ImageView highlightIconBackground;

  @NonNull
  public final ImageView highlightIconForeground;

  @NonNull
  public final TextView noteContentsSimplified;

  @NonNull
  public final TextView noteEditTime;

  @NonNull
  public final FrameLayout noteIcon;

  @NonNull
  public final ImageView noteIconBackground;

  @NonNull
  public final ImageView noteIconForeground;

  @NonNull
  public final CheckBox notesItemCheckbox;

  /**
   * Held as a plain View, so bind applies no cast and any view class under quote_bar is accepted.
   */
  @NonNull
  public final View quoteBar;

  @NonNull
  public final TextView referenceTitle;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteListCategoryItemBinding(@NonNull LinearLayout rootView, @NonNull TextView additionAnchors, @NonNull TextView anchorPreview, @NonNull ConstraintLayout anchorsView, @NonNull FrameLayout highlightIcon, @NonNull ImageView highlightIconBackground, @NonNull ImageView highlightIconForeground, @NonNull TextView noteContentsSimplified, @NonNull TextView noteEditTime, @NonNull FrameLayout noteIcon, @NonNull ImageView noteIconBackground, @NonNull ImageView noteIconForeground, @NonNull CheckBox notesItemCheckbox, @NonNull View quoteBar, @NonNull TextView referenceTitle) {
    this.rootView = rootView;
    this.additionAnchors = additionAnchors;
    this.anchorPreview = anchorPreview;
    this.anchorsView = anchorsView;
    this.highlightIcon = highlightIcon;
    this.highlightIconBackground = highlightIconBackground;
    this.highlightIconForeground = highlightIconForeground;
    this.noteContentsSimplified = noteContentsSimplified;
    this.noteEditTime = noteEditTime;
    this.noteIcon = noteIcon;
    this.noteIconBackground = noteIconBackground;
    this.noteIconForeground = noteIconForeground;
    this.notesItemCheckbox = notesItemCheckbox;
    this.quoteBar = quoteBar;
    this.referenceTitle = referenceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteListCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to produce layout params here. Whether the root joins it is decided by
    // attachToParent, and a true flag with a null parent fails in addView.
    View root = inflater.inflate(R.layout.note_list_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteListCategoryItemBinding bind(@NonNull View rootView) {
    // Each lookup first stores its ID in id, and a break jumps to the throw below with id naming
    // the view that was not found. For example, if note_edit_time and reference_title are both
    // absent, only note_edit_time is reported, because it comes first among the fourteen lookups.
    int id;
    missingId: {
      id = R.id.addition_anchors;
      TextView additionAnchors = (TextView) rootView.findViewById(id);
      if (additionAnchors == null) {
        break missingId;
      }

      id = R.id.anchor_preview;
      TextView anchorPreview = (TextView) rootView.findViewById(id);
      if (anchorPreview == null) {
        break missingId;
      }

      id = R.id.anchors_view;
      // If a view under anchors_view is of another class, this cast throws ClassCastException
      // instead of the missing-view exception.
      ConstraintLayout anchorsView = (ConstraintLayout) rootView.findViewById(id);
      if (anchorsView == null) {
        break missingId;
      }

      id = R.id.highlight_icon;
      FrameLayout highlightIcon = (FrameLayout) rootView.findViewById(id);
      if (highlightIcon == null) {
        break missingId;
      }

      id = R.id.highlight_icon_background;
      ImageView highlightIconBackground = (ImageView) rootView.findViewById(id);
      if (highlightIconBackground == null) {
        break missingId;
      }

      id = R.id.highlight_icon_foreground;
      ImageView highlightIconForeground = (ImageView) rootView.findViewById(id);
      if (highlightIconForeground == null) {
        break missingId;
      }

      id = R.id.note_contents_simplified;
      TextView noteContentsSimplified = (TextView) rootView.findViewById(id);
      if (noteContentsSimplified == null) {
        break missingId;
      }

      id = R.id.note_edit_time;
      TextView noteEditTime = (TextView) rootView.findViewById(id);
      if (noteEditTime == null) {
        break missingId;
      }

      id = R.id.note_icon;
      FrameLayout noteIcon = (FrameLayout) rootView.findViewById(id);
      if (noteIcon == null) {
        break missingId;
      }

      id = R.id.note_icon_background;
      ImageView noteIconBackground = (ImageView) rootView.findViewById(id);
      if (noteIconBackground == null) {
        break missingId;
      }

      id = R.id.note_icon_foreground;
      ImageView noteIconForeground = (ImageView) rootView.findViewById(id);
      if (noteIconForeground == null) {
        break missingId;
      }

      id = R.id.notes_item_checkbox;
      CheckBox notesItemCheckbox = (CheckBox) rootView.findViewById(id);
      if (notesItemCheckbox == null) {
        break missingId;
      }

      id = R.id.quote_bar;
      View quoteBar = rootView.findViewById(id);
      if (quoteBar == null) {
        break missingId;
      }

      id = R.id.reference_title;
      TextView referenceTitle = (TextView) rootView.findViewById(id);
      if (referenceTitle == null) {
        break missingId;
      }

      // Reached only when all fourteen views were found. The arguments follow the constructor's
      // parameter order, and swapping two of the same type, such as two TextViews, would still
      // compile but bind the wrong views.
      return new NoteListCategoryItemBinding((LinearLayout) rootView, additionAnchors, anchorPreview, anchorsView, highlightIcon, highlightIconBackground, highlightIconForeground, noteContentsSimplified, noteEditTime, noteIcon, noteIconBackground, noteIconForeground, notesItemCheckbox, quoteBar, referenceTitle);
    }
    // getResourceName gives the package-qualified name of the missing ID, which the next line
    // appends to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
