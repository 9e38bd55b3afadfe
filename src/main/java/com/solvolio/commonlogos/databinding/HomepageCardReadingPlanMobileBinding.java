/*
 * Binds the homepage_card_reading_plan_mobile layout to typed fields: a LinearLayout root, a plan
 * image, title and subtitle, a readings override message, a ReadingProgressIndicator, a
 * percent-complete text, a prompt and a kebab menu. The inflate overloads load the layout and end
 * in bind, and bind can also wrap a view inflated elsewhere. bind finds each child in a fixed
 * order, casting each to its declared type, and either constructs the binding or throws on the
 * first absent child. All references are final after construction.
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
import com.solvolio.commonlogos.view.ReadingProgressIndicator;

/**
 * Collects UI elements in homepage_card_reading_plan_mobile.
 */
public final class HomepageCardReadingPlanMobileBinding implements ViewBinding {
  /**
   * Returned by getRoot; its declared type is LinearLayout because bind casts the root to that
   * class.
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
  public final TextView readingsOverrideMessage;

  /**
   * Typed as the app's own ReadingProgressIndicator, so callers reach its methods without casting;
   * bind casts the found view to that class.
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
   * Private: bind is the only way in, so every parameter has been checked for null before it
   * arrives.
   */
  private HomepageCardReadingPlanMobileBinding(@NonNull LinearLayout rootView, @NonNull ImageView readingPlanImage, @NonNull TextView title, @NonNull TextView subtitle, @NonNull TextView readingsOverrideMessage, @NonNull ReadingProgressIndicator readingPlanProgressIndicator, @NonNull TextView percentComplete, @NonNull TextView prompt, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.readingPlanImage = readingPlanImage;
    this.title = title;
    this.subtitle = subtitle;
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
  public static HomepageCardReadingPlanMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root carries no parent LayoutParams and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageCardReadingPlanMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets it generate LayoutParams for the root, and false defers attaching to the
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.homepage_card_reading_plan_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardReadingPlanMobileBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching and breaks out on null, so the code after the block
    // sees the id of the first view that was not found.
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

      id = R.id.readings_override_message;
      TextView readingsOverrideMessage = (TextView) rootView.findViewById(id);
      if (readingsOverrideMessage == null) {
        break missingId;
      }

      id = R.id.reading_plan_progress_indicator;
      // If the view with this id exists but is not a ReadingProgressIndicator, the cast throws
      // ClassCastException before the null check runs.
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

      // Reached only after all eight children were found; the root cast to LinearLayout is the
      // last step that can fail.
      return new HomepageCardReadingPlanMobileBinding((LinearLayout) rootView, readingPlanImage, title, subtitle, readingsOverrideMessage, readingPlanProgressIndicator, percentComplete, prompt, kebabMenu);
    }
    // Example: if percent_complete is missing, the six earlier lookups succeed, id is
    // R.id.percent_complete, and the exception message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
