/*
 * Binds one group reading-plan row, a LinearLayout root with five TextViews and a Volley
 * NetworkImageView. A one-argument inflate delegates with no parent, and the three-argument
 * inflate handles optional attachment. Both end in bind, which finds the six children in a fixed
 * order. A missing child stops the search with a NullPointerException naming its resource, and a
 * child of the wrong type fails its cast with ClassCastException.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.android.volley.toolbox.NetworkImageView;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_group_readings_item.
 */
public final class ReadingPlanGroupReadingsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView readingPlanTitle;

  @NonNull
  public final TextView invitedGroupTitle;

  @NonNull
  public final TextView lastModificationTime;

  /**
   * NetworkImageView from Volley, which loads its image from a URL through an ImageLoader.
   */
  @NonNull
  public final NetworkImageView invitedByIcon;

  @NonNull
  public final TextView invitedByPersonName;

  @NonNull
  public final TextView collaboratorCount;

  private ReadingPlanGroupReadingsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView readingPlanTitle, @NonNull TextView invitedGroupTitle, @NonNull TextView lastModificationTime, @NonNull NetworkImageView invitedByIcon, @NonNull TextView invitedByPersonName, @NonNull TextView collaboratorCount) {
    this.rootView = rootView;
    this.readingPlanTitle = readingPlanTitle;
    this.invitedGroupTitle = invitedGroupTitle;
    this.lastModificationTime = lastModificationTime;
    this.invitedByIcon = invitedByIcon;
    this.invitedByPersonName = invitedByPersonName;
    this.collaboratorCount = collaboratorCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanGroupReadingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the inflater has no container to build
    // layout parameters for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanGroupReadingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the view detached even when parent is given; the flag check below
    // adds it, which needs a non-null parent when true.
    View root = inflater.inflate(R.layout.reading_plan_group_readings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanGroupReadingsItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first so a break reaches the error path naming the missing view. If only
    // collaborator_count is absent, all five earlier children are found and the message names
    // collaborator_count.
    missingId: {
      id = R.id.reading_plan_title;
      TextView readingPlanTitle = (TextView) rootView.findViewById(id);
      if (readingPlanTitle == null) {
        break missingId;
      }

      id = R.id.invited_group_title;
      TextView invitedGroupTitle = (TextView) rootView.findViewById(id);
      if (invitedGroupTitle == null) {
        break missingId;
      }

      id = R.id.last_modification_time;
      TextView lastModificationTime = (TextView) rootView.findViewById(id);
      if (lastModificationTime == null) {
        break missingId;
      }

      id = R.id.invited_by_icon;
      // The cast requires the view under invited_by_icon to be a NetworkImageView; a plain
      // ImageView there would throw ClassCastException.
      NetworkImageView invitedByIcon = (NetworkImageView) rootView.findViewById(id);
      if (invitedByIcon == null) {
        break missingId;
      }

      id = R.id.invited_by_person_name;
      TextView invitedByPersonName = (TextView) rootView.findViewById(id);
      if (invitedByPersonName == null) {
        break missingId;
      }

      id = R.id.collaborator_count;
      TextView collaboratorCount = (TextView) rootView.findViewById(id);
      if (collaboratorCount == null) {
        break missingId;
      }

      return new ReadingPlanGroupReadingsItemBinding((LinearLayout) rootView, readingPlanTitle, invitedGroupTitle, lastModificationTime, invitedByIcon, invitedByPersonName, collaboratorCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
