/*
 * Looks up and holds the two views of the workspace_layout_item layout, an ImageView and a
 * TextView under a LinearLayout root. inflate hands the new root to bind; bind finds each view by
 * id, stops at the first one missing and throws a NullPointerException with its name, so an
 * instance always holds both views.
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
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in workspace_layout_item.
 */
public final class WorkspaceLayoutItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemOption;

  @NonNull
  public final TextView workspaceTitle;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private WorkspaceLayoutItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemOption, @NonNull TextView workspaceTitle) {
    this.rootView = rootView;
    this.itemOption = itemOption;
    this.workspaceTitle = workspaceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkspaceLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.workspace_layout_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkspaceLayoutItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.itemOption;
      ImageView itemOption = (ImageView) rootView.findViewById(id);
      if (itemOption == null) {
        break missingId;
      }

      id = R.id.workspaceTitle;
      TextView workspaceTitle = (TextView) rootView.findViewById(id);
      if (workspaceTitle == null) {
        break missingId;
      }

      // A root other than a LinearLayout fails here with a ClassCastException, after both child
      // views were found.
      return new WorkspaceLayoutItemBinding((LinearLayout) rootView, itemOption, workspaceTitle);
    }
    // After a break, id holds the last id tried: if itemOption exists but workspaceTitle does not,
    // the message names workspaceTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
