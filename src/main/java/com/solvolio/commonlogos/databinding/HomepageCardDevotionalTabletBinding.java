/*
 * Holds typed references to the tablet devotional card on the home page: a title, a CoverImageView
 * and a kebab menu image under a LinearLayout root. Fields, IDs and lookup order match the mobile
 * devotional card, but the two are unrelated classes apart from ViewBinding. inflate leads to
 * bind, which resolves the three children or throws with the first missing ID.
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
 * Collects UI elements in homepage_card_devotional_tablet.
 */
public final class HomepageCardDevotionalTabletBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final ImageView kebabMenu;

  private HomepageCardDevotionalTabletBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull CoverImageView coverImage, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.title = title;
    this.coverImage = coverImage;
    this.kebabMenu = kebabMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as LinearLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static HomepageCardDevotionalTabletBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageCardDevotionalTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so bind receives the card root. A null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.homepage_card_devotional_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardDevotionalTabletBinding bind(@NonNull View rootView) {
    int id;
    // A break skips construction and leaves id naming the view that was not found.
    missingId: {
      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.cover_image;
      CoverImageView coverImage = (CoverImageView) rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      // The cast requires the card root to be a LinearLayout.
      return new HomepageCardDevotionalTabletBinding((LinearLayout) rootView, title, coverImage, kebabMenu);
    }
    // Turns the ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
