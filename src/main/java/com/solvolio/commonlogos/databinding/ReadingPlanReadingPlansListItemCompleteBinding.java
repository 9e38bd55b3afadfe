/*
 * Binds the reading_plan_reading_plans_list_item_complete row, whose three required child ids also
 * appear in the fuller list item binding. inflate creates the row and passes it to bind. bind
 * checks cover_image, reading_plan_title and kebab_menu in that order, then either returns the
 * holder or throws naming the first id it could not find.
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
import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_reading_plans_list_item_complete.
 */
public final class ReadingPlanReadingPlansListItemCompleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final TextView readingPlanTitle;

  @NonNull
  public final ImageView kebabMenu;

  private ReadingPlanReadingPlansListItemCompleteBinding(@NonNull LinearLayout rootView, @NonNull CoverImageView coverImage, @NonNull TextView readingPlanTitle, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.readingPlanTitle = readingPlanTitle;
    this.kebabMenu = kebabMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanReadingPlansListItemCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row detached, with no parent from which to build its layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanReadingPlansListItemCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here; attaching is done by addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.reading_plan_reading_plans_list_item_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanReadingPlansListItemCompleteBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the block with id still set to the lookup that returned null, and the code
    // after the block reports that id.
    missingId: {
      id = R.id.cover_image;
      CoverImageView coverImage = (CoverImageView) rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.reading_plan_title;
      TextView readingPlanTitle = (TextView) rootView.findViewById(id);
      if (readingPlanTitle == null) {
        break missingId;
      }

      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout.
      return new ReadingPlanReadingPlansListItemCompleteBinding((LinearLayout) rootView, coverImage, readingPlanTitle, kebabMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
