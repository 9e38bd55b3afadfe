/*
 * Holds typed references to the seven views of the note_category_item layout and its LinearLayout
 * root, so callers reach them without repeated lookups. Callers get an instance from inflate,
 * which builds the view tree and hands it to bind, or they call bind directly on a tree that
 * already exists. bind looks up each ID in a fixed order and either returns a binding with every
 * field filled or throws an exception naming the first ID it could not find.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in note_category_item.
 */
public final class NoteCategoryItemBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; bind casts the supplied root to LinearLayout
   * before storing it, so no other type reaches this field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView categoryIcon;

  @NonNull
  public final TextView categorySubtitle;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final CheckBox notebookItemCheckbox;

  @NonNull
  public final View padding;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteCategoryItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView categoryIcon, @NonNull TextView categorySubtitle, @NonNull TextView categoryTitle, @NonNull View divider, @NonNull ImageView itemIcon, @NonNull CheckBox notebookItemCheckbox, @NonNull View padding) {
    this.rootView = rootView;
    this.categoryIcon = categoryIcon;
    this.categorySubtitle = categorySubtitle;
    this.categoryTitle = categoryTitle;
    this.divider = divider;
    this.itemIcon = itemIcon;
    this.notebookItemCheckbox = notebookItemCheckbox;
    this.padding = padding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still lets parent supply the root's layout
    // params, and attaching is left to the next step. When attachToParent is true, parent must not
    // be null, since addView is called on it.
    View root = inflater.inflate(R.layout.note_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteCategoryItemBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break out of the labelled block it still holds the
    // ID whose view was missing. For example, if category_title is absent, the two lookups before
    // it succeed and the thrown message names category_title.
    int id;
    missingId: {
      id = R.id.category_icon;
      // If a view with this ID exists but is not an ImageView, the cast throws ClassCastException
      // instead of the missing-view error.
      ImageView categoryIcon = (ImageView) rootView.findViewById(id);
      if (categoryIcon == null) {
        break missingId;
      }

      id = R.id.category_subtitle;
      TextView categorySubtitle = (TextView) rootView.findViewById(id);
      if (categorySubtitle == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = (TextView) rootView.findViewById(id);
      if (categoryTitle == null) {
        break missingId;
      }

      // divider and padding are plain View lookups with no cast, so any view class carrying these
      // IDs is accepted.
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = (ImageView) rootView.findViewById(id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.notebook_item_checkbox;
      CheckBox notebookItemCheckbox = (CheckBox) rootView.findViewById(id);
      if (notebookItemCheckbox == null) {
        break missingId;
      }

      id = R.id.padding;
      View padding = rootView.findViewById(id);
      if (padding == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root cast throws ClassCastException if
      // the layout's top view is not a LinearLayout.
      return new NoteCategoryItemBinding((LinearLayout) rootView, categoryIcon, categorySubtitle, categoryTitle, divider, itemIcon, notebookItemCheckbox, padding);
    }
    // getResourceName turns the numeric ID into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
