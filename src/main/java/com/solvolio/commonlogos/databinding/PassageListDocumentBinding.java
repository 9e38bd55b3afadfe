/*
 * Binds the passage-list document screen, whose ConstraintLayout root doubles as
 * passageListContainer. bind checks each required child for null in a fixed order. It finds the
 * toolbar and selection-options children as plain views and hands them to their own binding
 * classes, so the result nests DocumentsToolbarBinding and PassageListSelectionOptionsBinding. The
 * first missing ID aborts with a NullPointerException carrying its resource name.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in passage_list_document.
 */
public final class PassageListDocumentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView invalidText;

  @NonNull
  public final ConstraintLayout passageListContainer;

  @NonNull
  public final ExpandableListView passageListRecycler;

  /**
   * Nested binding for the included toolbar, built from the view found under passage_list_toolbar.
   */
  @NonNull
  public final DocumentsToolbarBinding passageListToolbar;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Nested binding whose own bind requires multi_select_options and number_selected inside the
   * selection_options view.
   */
  @NonNull
  public final PassageListSelectionOptionsBinding selectionOptions;

  private PassageListDocumentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView invalidText, @NonNull ConstraintLayout passageListContainer, @NonNull ExpandableListView passageListRecycler, @NonNull DocumentsToolbarBinding passageListToolbar, @NonNull ProgressBar progressBar, @NonNull PassageListSelectionOptionsBinding selectionOptions) {
    this.rootView = rootView;
    this.invalidText = invalidText;
    this.passageListContainer = passageListContainer;
    this.passageListRecycler = passageListRecycler;
    this.passageListToolbar = passageListToolbar;
    this.progressBar = progressBar;
    this.selectionOptions = selectionOptions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PassageListDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent still supplies layout parameters; attachment
    // happens only through the flag check below, which dereferences parent.
    View root = inflater.inflate(R.layout.passage_list_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PassageListDocumentBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup break straight to the error path, with id still
    // holding the ID that was being searched.
    missingId: {
      id = R.id.invalid_text;
      TextView invalidText = (TextView) rootView.findViewById(id);
      if (invalidText == null) {
        break missingId;
      }

      // The container is the root itself, so it needs no lookup and cannot be missing.
      ConstraintLayout passageListContainer = (ConstraintLayout) rootView;

      id = R.id.passage_list_recycler;
      ExpandableListView passageListRecycler = (ExpandableListView) rootView.findViewById(id);
      if (passageListRecycler == null) {
        break missingId;
      }

      id = R.id.passage_list_toolbar;
      View passageListToolbarView = rootView.findViewById(id);
      if (passageListToolbarView == null) {
        break missingId;
      }
      // The null check runs before this call, so a missing toolbar is reported by its own ID
      // instead of failing inside the nested bind.
      DocumentsToolbarBinding passageListToolbar = DocumentsToolbarBinding.bind(passageListToolbarView);

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.selection_options;
      View selectionOptionsView = rootView.findViewById(id);
      if (selectionOptionsView == null) {
        break missingId;
      }
      // If this view exists but lacks its children, PassageListSelectionOptionsBinding.bind throws
      // its own NullPointerException naming the missing inner ID, such as number_selected.
      PassageListSelectionOptionsBinding selectionOptions = PassageListSelectionOptionsBinding.bind(selectionOptionsView);

      return new PassageListDocumentBinding((ConstraintLayout) rootView, invalidText, passageListContainer, passageListRecycler, passageListToolbar, progressBar, selectionOptions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
