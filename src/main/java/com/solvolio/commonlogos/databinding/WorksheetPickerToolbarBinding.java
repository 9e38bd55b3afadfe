/*
 * Looks up and holds the views of the worksheet_picker_toolbar layout, a LinearLayout root with a
 * Toolbar and a TabLayout. inflate and bind both return through bind, which finds each view by id
 * under the root and throws a NullPointerException naming the first missing one;
 * WorksheetPickerBinding.bind calls it on the included toolbar view.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in worksheet_picker_toolbar.
 */
public final class WorksheetPickerToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TabLayout workspaceTabLayout;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private WorksheetPickerToolbarBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TabLayout workspaceTabLayout) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.workspaceTabLayout = workspaceTabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorksheetPickerToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.worksheet_picker_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorksheetPickerToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.workspaceTabLayout;
      TabLayout workspaceTabLayout = (TabLayout) rootView.findViewById(id);
      if (workspaceTabLayout == null) {
        break missingId;
      }

      // The cast requires the passed root to be a LinearLayout; another view type fails here with
      // a ClassCastException even when both child views exist.
      return new WorksheetPickerToolbarBinding((LinearLayout) rootView, toolbar, workspaceTabLayout);
    }
    // getResourceName gives the full name, of the form package:id/workspaceTabLayout when the tab
    // layout is the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
