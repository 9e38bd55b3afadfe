/*
 * Gives typed access to the nine child views of the reading_plan_reading_plans_list_item row and
 * to its LinearLayout root. inflate builds the row from the layout and hands its root to bind.
 * bind looks up each child by id in a fixed order and constructs the holder only when all nine are
 * found; otherwise it throws, naming the first absent id. Callers may also call bind on a row view
 * they already have.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.android.volley.toolbox.NetworkImageView;
import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_reading_plans_list_item.
 */
public final class ReadingPlanReadingPlansListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final TextView readingPlanTitle;

  @NonNull
  public final ImageView dueIcon;

  @NonNull
  public final TextView dueText;

  @NonNull
  public final ProgressBar readingProgressBar;

  @NonNull
  public final TextView readingProgressText;

  @NonNull
  public final NetworkImageView sharedGroupIcon;

  @NonNull
  public final TextView sharedGroupTitle;

  @NonNull
  public final ImageView kebabMenu;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private ReadingPlanReadingPlansListItemBinding(@NonNull LinearLayout rootView, @NonNull CoverImageView coverImage, @NonNull TextView readingPlanTitle, @NonNull ImageView dueIcon, @NonNull TextView dueText, @NonNull ProgressBar readingProgressBar, @NonNull TextView readingProgressText, @NonNull NetworkImageView sharedGroupIcon, @NonNull TextView sharedGroupTitle, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.readingPlanTitle = readingPlanTitle;
    this.dueIcon = dueIcon;
    this.dueText = dueText;
    this.readingProgressBar = readingProgressBar;
    this.readingProgressText = readingProgressText;
    this.sharedGroupIcon = sharedGroupIcon;
    this.sharedGroupTitle = sharedGroupTitle;
    this.kebabMenu = kebabMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanReadingPlansListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater cannot resolve the root's layout params, and the row stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanReadingPlansListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent shape the layout params while this method
    // decides attachment itself; a true attachToParent requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.reading_plan_reading_plans_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanReadingPlansListItemBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when a null result breaks out of the labeled block
    // it still holds the failing id. For example, a layout without due_text passes the first three
    // checks and exits with id equal to R.id.due_text.
    int id;
    missingId: {
      id = R.id.cover_image;
      // The casts assume each id maps to a view of the stated class, such as CoverImageView here
      // and Volley's NetworkImageView further down; a view of another class raises
      // ClassCastException.
      CoverImageView coverImage = (CoverImageView) rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.reading_plan_title;
      TextView readingPlanTitle = (TextView) rootView.findViewById(id);
      if (readingPlanTitle == null) {
        break missingId;
      }

      id = R.id.due_icon;
      ImageView dueIcon = (ImageView) rootView.findViewById(id);
      if (dueIcon == null) {
        break missingId;
      }

      id = R.id.due_text;
      TextView dueText = (TextView) rootView.findViewById(id);
      if (dueText == null) {
        break missingId;
      }

      id = R.id.reading_progress_bar;
      ProgressBar readingProgressBar = (ProgressBar) rootView.findViewById(id);
      if (readingProgressBar == null) {
        break missingId;
      }

      id = R.id.reading_progress_text;
      TextView readingProgressText = (TextView) rootView.findViewById(id);
      if (readingProgressText == null) {
        break missingId;
      }

      id = R.id.shared_group_icon;
      NetworkImageView sharedGroupIcon = (NetworkImageView) rootView.findViewById(id);
      if (sharedGroupIcon == null) {
        break missingId;
      }

      id = R.id.shared_group_title;
      TextView sharedGroupTitle = (TextView) rootView.findViewById(id);
      if (sharedGroupTitle == null) {
        break missingId;
      }

      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      // The root cast requires the inflated or supplied view to be a LinearLayout.
      return new ReadingPlanReadingPlansListItemBinding((LinearLayout) rootView, coverImage, readingPlanTitle, dueIcon, dueText, readingProgressBar, readingProgressText, sharedGroupIcon, sharedGroupTitle, kebabMenu);
    }
    // getResourceName turns the numeric id into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
