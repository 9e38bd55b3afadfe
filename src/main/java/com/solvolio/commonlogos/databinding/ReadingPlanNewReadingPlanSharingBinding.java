/*
 * Binds the reading_plan_new_reading_plan_sharing layout: a toolbar, a read-by-myself option with
 * its tick, a loading indicator, a no-groups message, a RecyclerView of groups, and one more text
 * view. The loading indicator is an included layout, so bind finds its root by id and passes it to
 * ReadingPlanProgressBarBinding.bind. The resulting nested binding is stored in place of a bare
 * view. Every other step uses the same find-or-fail lookup.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_new_reading_plan_sharing.
 */
public final class ReadingPlanNewReadingPlanSharingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView readByMyself;

  @NonNull
  public final ImageView readByMyselfTick;

  /**
   * This is a nested binding; both its getRoot and its loadingProgress return the same ProgressBar
   * found under loading_progress.
   */
  @NonNull
  public final ReadingPlanProgressBarBinding loadingProgress;

  @NonNull
  public final TextView noGroupsDescription;

  @NonNull
  public final RecyclerView groupsRecyclerView;

  @NonNull
  public final TextView openLansavioApp;

  private ReadingPlanNewReadingPlanSharingBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView readByMyself, @NonNull ImageView readByMyselfTick, @NonNull ReadingPlanProgressBarBinding loadingProgress, @NonNull TextView noGroupsDescription, @NonNull RecyclerView groupsRecyclerView, @NonNull TextView openLansavioApp) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.readByMyself = readByMyself;
    this.readByMyselfTick = readByMyselfTick;
    this.loadingProgress = loadingProgress;
    this.noGroupsDescription = noGroupsDescription;
    this.groupsRecyclerView = groupsRecyclerView;
    this.openLansavioApp = openLansavioApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanNewReadingPlanSharingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanNewReadingPlanSharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns this layout's root rather than the parent, so bind searches the
    // right tree.
    View root = inflater.inflate(R.layout.reading_plan_new_reading_plan_sharing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanNewReadingPlanSharingBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any missing view skip straight to the error path, with id naming the view
    // that failed.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.read_by_myself;
      TextView readByMyself = (TextView) rootView.findViewById(id);
      if (readByMyself == null) {
        break missingId;
      }

      id = R.id.read_by_myself_tick;
      ImageView readByMyselfTick = (ImageView) rootView.findViewById(id);
      if (readByMyselfTick == null) {
        break missingId;
      }

      // Looked up as a plain View because the nested bind checks the type by casting it to
      // ProgressBar. A view of another type under this id therefore throws ClassCastException, not
      // the NullPointerException used for absent views.
      id = R.id.loading_progress;
      View loadingProgressView = rootView.findViewById(id);
      if (loadingProgressView == null) {
        break missingId;
      }
      ReadingPlanProgressBarBinding loadingProgress = ReadingPlanProgressBarBinding.bind(loadingProgressView);

      id = R.id.no_groups_description;
      TextView noGroupsDescription = (TextView) rootView.findViewById(id);
      if (noGroupsDescription == null) {
        break missingId;
      }

      // bind only finds the RecyclerView; no adapter or layout manager is set on it here.
      id = R.id.groups_recycler_view;
      RecyclerView groupsRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (groupsRecyclerView == null) {
        break missingId;
      }

      id = R.id.open_lansavio_app;
      TextView openLansavioApp = (TextView) rootView.findViewById(id);
      if (openLansavioApp == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ReadingPlanNewReadingPlanSharingBinding((LinearLayout) rootView, toolbar, readByMyself, readByMyselfTick, loadingProgress, noGroupsDescription, groupsRecyclerView, openLansavioApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
