/*
 * Binds the reading_plan_toolbar layout, a FrameLayout root holding an app bar and a toolbar.
 * ReadingPlanResourcePanelBinding calls bind on the included copy of this layout, so these checks
 * also run whenever that panel is bound.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.AppBarLayout;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_toolbar.
 */
public final class ReadingPlanToolbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Toolbar toolbar;

  private ReadingPlanToolbarBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appBarLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation, with no parent from which to build layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below, which requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.reading_plan_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanToolbarBinding bind(@NonNull View rootView) {
    // The lookups run app_bar_layout then toolbar; when the block is left, id holds whichever
    // lookup returned null.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Any root passed in, including the one supplied by ReadingPlanResourcePanelBinding, must be
      // a FrameLayout.
      return new ReadingPlanToolbarBinding((FrameLayout) rootView, appBarLayout, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
