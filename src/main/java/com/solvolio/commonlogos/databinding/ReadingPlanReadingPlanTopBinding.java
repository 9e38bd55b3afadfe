/*
 * Binds the reading_plan_reading_plan_top layout. Its LinearLayout root holds a CoverImageView
 * from this app, a Volley NetworkImageView, a ConstraintLayout named shareGroup, a Button, a
 * ProgressBar and several TextViews. bind finds the twelve views by id in field order.
 * findViewById searches the whole subtree, so views nested at any depth are found from the root.
 * Any absent id ends the lookup with a NullPointerException that names it, so no partly filled
 * binding is ever built.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.android.volley.toolbox.NetworkImageView;
import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_reading_plan_top.
 */
public final class ReadingPlanReadingPlanTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final TextView readingPlanTitle;

  @NonNull
  public final TextView resourceTitle;

  /**
   * shareGroup is a full ConstraintLayout container rather than a Group helper, so it is held as
   * its own ViewGroup.
   */
  @NonNull
  public final ConstraintLayout shareGroup;

  @NonNull
  public final NetworkImageView groupAvatar;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final TextView nextReading;

  @NonNull
  public final Button nextReadingButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressSessionsCompleted;

  @NonNull
  public final TextView seeCompleted;

  @NonNull
  public final TextView readingSessionsRemainingCount;

  /**
   * Thirteen parameters, many of them TextView, so bind must pass them in exactly this order; a
   * swap would compile but store the wrong view.
   */
  private ReadingPlanReadingPlanTopBinding(@NonNull LinearLayout rootView, @NonNull CoverImageView coverImage, @NonNull TextView readingPlanTitle, @NonNull TextView resourceTitle, @NonNull ConstraintLayout shareGroup, @NonNull NetworkImageView groupAvatar, @NonNull TextView groupName, @NonNull TextView nextReading, @NonNull Button nextReadingButton, @NonNull ProgressBar progressBar, @NonNull TextView progressSessionsCompleted, @NonNull TextView seeCompleted, @NonNull TextView readingSessionsRemainingCount) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.readingPlanTitle = readingPlanTitle;
    this.resourceTitle = resourceTitle;
    this.shareGroup = shareGroup;
    this.groupAvatar = groupAvatar;
    this.groupName = groupName;
    this.nextReading = nextReading;
    this.nextReadingButton = nextReadingButton;
    this.progressBar = progressBar;
    this.progressSessionsCompleted = progressSessionsCompleted;
    this.seeCompleted = seeCompleted;
    this.readingSessionsRemainingCount = readingSessionsRemainingCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanReadingPlanTopBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanReadingPlanTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns this layout's root rather than the parent, so bind searches the
    // right tree.
    View root = inflater.inflate(R.layout.reading_plan_reading_plan_top, parent, false);
    if (attachToParent) {
      // addView is called on parent directly, so attachToParent may be true only when a parent is
      // passed.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanReadingPlanTopBinding bind(@NonNull View rootView) {
    int id;
    // id sits outside the labelled block so it stays in scope after a break; if cover_image is
    // missing, the message names it and the other eleven lookups are skipped.
    missingId: {
      id = R.id.cover_image;
      // Cast to the app's CoverImageView. A view of another class under cover_image throws
      // ClassCastException here, not the NullPointerException used for absent views.
      CoverImageView coverImage = (CoverImageView) rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.reading_plan_title;
      TextView readingPlanTitle = (TextView) rootView.findViewById(id);
      if (readingPlanTitle == null) {
        break missingId;
      }

      id = R.id.resource_title;
      TextView resourceTitle = (TextView) rootView.findViewById(id);
      if (resourceTitle == null) {
        break missingId;
      }

      id = R.id.share_group;
      ConstraintLayout shareGroup = (ConstraintLayout) rootView.findViewById(id);
      if (shareGroup == null) {
        break missingId;
      }

      id = R.id.group_avatar;
      // bind only finds this Volley NetworkImageView; no image URL or loader is set on it here.
      NetworkImageView groupAvatar = (NetworkImageView) rootView.findViewById(id);
      if (groupAvatar == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = (TextView) rootView.findViewById(id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.next_reading;
      TextView nextReading = (TextView) rootView.findViewById(id);
      if (nextReading == null) {
        break missingId;
      }

      id = R.id.next_reading_button;
      Button nextReadingButton = (Button) rootView.findViewById(id);
      if (nextReadingButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_sessions_completed;
      TextView progressSessionsCompleted = (TextView) rootView.findViewById(id);
      if (progressSessionsCompleted == null) {
        break missingId;
      }

      id = R.id.see_completed;
      TextView seeCompleted = (TextView) rootView.findViewById(id);
      if (seeCompleted == null) {
        break missingId;
      }

      id = R.id.reading_sessions_remaining_count;
      TextView readingSessionsRemainingCount = (TextView) rootView.findViewById(id);
      if (readingSessionsRemainingCount == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ReadingPlanReadingPlanTopBinding((LinearLayout) rootView, coverImage, readingPlanTitle, resourceTitle, shareGroup, groupAvatar, groupName, nextReading, nextReadingButton, progressBar, progressSessionsCompleted, seeCompleted, readingSessionsRemainingCount);
    }
    // The name comes from the id of the failed step, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
