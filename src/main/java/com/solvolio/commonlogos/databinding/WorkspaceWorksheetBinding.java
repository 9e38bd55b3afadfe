/*
 * Looks up and holds the one child view of the workspace_worksheet layout, a SplitFrameView under
 * a FrameLayout root. inflate passes the new root to bind, which finds the view by id or throws a
 * NullPointerException naming that id.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SplitFrameView;

/**
 * Collects UI elements in workspace_worksheet.
 */
public final class WorkspaceWorksheetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SplitFrameView splitFrameView;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private WorkspaceWorksheetBinding(@NonNull FrameLayout rootView, @NonNull SplitFrameView splitFrameView) {
    this.rootView = rootView;
    this.splitFrameView = splitFrameView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkspaceWorksheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout parameters from parent; the
    // root is added by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.workspace_worksheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkspaceWorksheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.splitFrameView;
      // The cast requires the view under this id to be a SplitFrameView, and the constructor call
      // below requires the root to be a FrameLayout.
      SplitFrameView splitFrameView = (SplitFrameView) rootView.findViewById(id);
      if (splitFrameView == null) {
        break missingId;
      }

      return new WorkspaceWorksheetBinding((FrameLayout) rootView, splitFrameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
