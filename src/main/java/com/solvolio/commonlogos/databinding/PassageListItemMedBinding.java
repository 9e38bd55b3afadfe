/*
 * Binds the medium passage-list row, a ConstraintLayout root with body and title TextViews and a
 * CheckBox. bind checks the body, the checkbox and the title in that order and reuses the root as
 * listItemMedConstraint. It throws a NullPointerException naming the first absent ID.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in passage_list_item_med.
 */
public final class PassageListItemMedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView listItemMedBody;

  @NonNull
  public final CheckBox listItemMedCheckbox;

  /**
   * Same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final ConstraintLayout listItemMedConstraint;

  @NonNull
  public final TextView listItemMedTitle;

  private PassageListItemMedBinding(@NonNull ConstraintLayout rootView, @NonNull TextView listItemMedBody, @NonNull CheckBox listItemMedCheckbox, @NonNull ConstraintLayout listItemMedConstraint, @NonNull TextView listItemMedTitle) {
    this.rootView = rootView;
    this.listItemMedBody = listItemMedBody;
    this.listItemMedCheckbox = listItemMedCheckbox;
    this.listItemMedConstraint = listItemMedConstraint;
    this.listItemMedTitle = listItemMedTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PassageListItemMedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the parent's layout parameters while leaving attachment to the
    // flag below, which dereferences parent.
    View root = inflater.inflate(R.layout.passage_list_item_med, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PassageListItemMedBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks here with id naming the view searched. If body and title are both
    // missing, body is reported because it is checked first.
    missingId: {
      id = R.id.list_item_med_body;
      TextView listItemMedBody = (TextView) rootView.findViewById(id);
      if (listItemMedBody == null) {
        break missingId;
      }

      id = R.id.list_item_med_checkbox;
      CheckBox listItemMedCheckbox = (CheckBox) rootView.findViewById(id);
      if (listItemMedCheckbox == null) {
        break missingId;
      }

      // The root needs no lookup, so this step cannot fail and no id is assigned for it.
      ConstraintLayout listItemMedConstraint = (ConstraintLayout) rootView;

      id = R.id.list_item_med_title;
      TextView listItemMedTitle = (TextView) rootView.findViewById(id);
      if (listItemMedTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as the binding root and once as listItemMedConstraint.
      return new PassageListItemMedBinding((ConstraintLayout) rootView, listItemMedBody, listItemMedCheckbox, listItemMedConstraint, listItemMedTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
