/*
 * Gives typed access to the views of the homepage_card_reading_plan_tablet layout, a larger card
 * than the mobile one. Alongside the plan image, title, subtitle, override message, progress
 * indicator, percent complete, prompt and kebab menu it adds a friendly session date, a
 * CoverImageView and two session readings text views. inflate creates the view tree and always
 * hands it to bind. bind resolves all twelve children in a fixed order, casting two of them to the
 * app's own view classes, and either returns a complete binding or throws for the first missing
 * view. The fields never change after construction.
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
import com.solvolio.commonlogos.view.ReadingProgressIndicator;

/**
 * Collects UI elements in homepage_card_reading_plan_tablet.
 */
public final class HomepageCardReadingPlanTabletBinding implements ViewBinding {
  /**
   * Outermost LinearLayout; bind casts the root without checking, so a root of another class
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView readingPlanImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView friendlySessionDate;

  /**
   * Declared as the app's CoverImageView so callers use it without casting; bind casts the found
   * view to that class.
   */
  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final TextView sessionReadings;

  @NonNull
  public final TextView sessionReadingsMore;

  @NonNull
  public final TextView readingsOverrideMessage;

  /**
   * Declared as ReadingProgressIndicator; bind casts the found view, so a view of another class
   * with this id throws ClassCastException.
   */
  @NonNull
  public final ReadingProgressIndicator readingPlanProgressIndicator;

  @NonNull
  public final TextView percentComplete;

  @NonNull
  public final TextView prompt;

  @NonNull
  public final ImageView kebabMenu;

  /**
   * Only bind calls this private constructor, so each argument has passed a null check first.
   */
  private HomepageCardReadingPlanTabletBinding(@NonNull LinearLayout rootView, @NonNull ImageView readingPlanImage, @NonNull TextView title, @NonNull TextView subtitle, @NonNull TextView friendlySessionDate, @NonNull CoverImageView coverImage, @NonNull TextView sessionReadings, @NonNull TextView sessionReadingsMore, @NonNull TextView readingsOverrideMessage, @NonNull ReadingProgressIndicator readingPlanProgressIndicator, @NonNull TextView percentComplete, @NonNull TextView prompt, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.readingPlanImage = readingPlanImage;
    this.title = title;
    this.subtitle = subtitle;
    this.friendlySessionDate = friendlySessionDate;
    this.coverImage = coverImage;
    this.sessionReadings = sessionReadings;
    this.sessionReadingsMore = sessionReadingsMore;
    this.readingsOverrideMessage = readingsOverrideMessage;
    this.readingPlanProgressIndicator = readingPlanProgressIndicator;
    this.percentComplete = percentComplete;
    this.prompt = prompt;
    this.kebabMenu = kebabMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageCardReadingPlanTabletBinding inflate(@NonNull LayoutInflater inflater) {
    // No container is given, so no parent LayoutParams are built and the caller must add getRoot()
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageCardReadingPlanTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root proper LayoutParams; the addView
    // below attaches it and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.homepage_card_reading_plan_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardReadingPlanTabletBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each of the twelve lookups, so after a break it holds the id that could
    // not be found and no later lookup runs.
    missingId: {
      id = R.id.reading_plan_image;
      ImageView readingPlanImage = (ImageView) rootView.findViewById(id);
      if (readingPlanImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.friendly_session_date;
      TextView friendlySessionDate = (TextView) rootView.findViewById(id);
      if (friendlySessionDate == null) {
        break missingId;
      }

      id = R.id.cover_image;
      // A view with the cover_image id that is not a CoverImageView fails here with
      // ClassCastException, not with the missing-view exception below.
      CoverImageView coverImage = (CoverImageView) rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.session_readings;
      TextView sessionReadings = (TextView) rootView.findViewById(id);
      if (sessionReadings == null) {
        break missingId;
      }

      // session_readings_more is required separately from session_readings; a layout with only the
      // first is rejected.
      id = R.id.session_readings_more;
      TextView sessionReadingsMore = (TextView) rootView.findViewById(id);
      if (sessionReadingsMore == null) {
        break missingId;
      }

      id = R.id.readings_override_message;
      TextView readingsOverrideMessage = (TextView) rootView.findViewById(id);
      if (readingsOverrideMessage == null) {
        break missingId;
      }

      id = R.id.reading_plan_progress_indicator;
      ReadingProgressIndicator readingPlanProgressIndicator = (ReadingProgressIndicator) rootView.findViewById(id);
      if (readingPlanProgressIndicator == null) {
        break missingId;
      }

      id = R.id.percent_complete;
      TextView percentComplete = (TextView) rootView.findViewById(id);
      if (percentComplete == null) {
        break missingId;
      }

      id = R.id.prompt;
      TextView prompt = (TextView) rootView.findViewById(id);
      if (prompt == null) {
        break missingId;
      }

      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      // Reached only when all twelve children resolved; the argument order has to match the
      // constructor's parameters.
      return new HomepageCardReadingPlanTabletBinding((LinearLayout) rootView, readingPlanImage, title, subtitle, friendlySessionDate, coverImage, sessionReadings, sessionReadingsMore, readingsOverrideMessage, readingPlanProgressIndicator, percentComplete, prompt, kebabMenu);
    }
    // Example: a layout lacking friendly_session_date passes the first three lookups, breaks with
    // id equal to R.id.friendly_session_date, and throws NullPointerException naming it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
