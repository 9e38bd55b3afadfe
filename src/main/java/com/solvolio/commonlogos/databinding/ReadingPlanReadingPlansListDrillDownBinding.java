/*
 * Holds the icon and title views of the reading_plan_reading_plans_list_drill_down layout so
 * callers can reach them without their own lookups. Both inflate methods inflate the layout and
 * pass its root to bind. bind finds each required child by id and builds the holder, or throws if
 * one is absent. bind may also be called on a root inflated elsewhere.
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
 * Collects UI elements in reading_plan_reading_plans_list_drill_down.
 */
public final class ReadingPlanReadingPlansListDrillDownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView readingPlanTitle;

  private ReadingPlanReadingPlansListDrillDownBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView readingPlanTitle) {
    this.rootView = rootView;
    this.icon = icon;
    this.readingPlanTitle = readingPlanTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanReadingPlansListDrillDownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanReadingPlansListDrillDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the parent only supplies layout params, and the root is
    // added below instead, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.reading_plan_reading_plans_list_drill_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanReadingPlansListDrillDownBinding bind(@NonNull View rootView) {
    // id keeps the last id looked up, so a break out of the labeled block reports the first
    // missing view in lookup order.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = (ImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.reading_plan_title;
      TextView readingPlanTitle = (TextView) rootView.findViewById(id);
      if (readingPlanTitle == null) {
        break missingId;
      }

      return new ReadingPlanReadingPlansListDrillDownBinding((LinearLayout) rootView, icon, readingPlanTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
