/*
 * Binds the selection-options bar of the passage list, a ConstraintLayout root that is also
 * exposed as selectionOptions and holds an ImageView and a TextView. bind requires both children
 * and throws a NullPointerException naming the first missing one. PassageListDocumentBinding calls
 * this bind for its nested selection bar, so these checks also run when that screen is bound.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in passage_list_selection_options.
 */
public final class PassageListSelectionOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView multiSelectOptions;

  @NonNull
  public final TextView numberSelected;

  /**
   * Refers to the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout selectionOptions;

  private PassageListSelectionOptionsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView multiSelectOptions, @NonNull TextView numberSelected, @NonNull ConstraintLayout selectionOptions) {
    this.rootView = rootView;
    this.multiSelectOptions = multiSelectOptions;
    this.numberSelected = numberSelected;
    this.selectionOptions = selectionOptions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PassageListSelectionOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so parent only contributes layout parameters. It is added
    // afterwards only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.passage_list_selection_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PassageListSelectionOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order and the first null one breaks out with id set to its ID, for example
    // number_selected when only that view is missing.
    missingId: {
      id = R.id.multi_select_options;
      ImageView multiSelectOptions = (ImageView) rootView.findViewById(id);
      if (multiSelectOptions == null) {
        break missingId;
      }

      id = R.id.number_selected;
      TextView numberSelected = (TextView) rootView.findViewById(id);
      if (numberSelected == null) {
        break missingId;
      }

      ConstraintLayout selectionOptions = (ConstraintLayout) rootView;

      return new PassageListSelectionOptionsBinding((ConstraintLayout) rootView, multiSelectOptions, numberSelected, selectionOptions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
