/*
 * Holds typed references to the mobile Lansavio Today home page card: a thumbnail image, a title
 * and a subtitle under a LinearLayout root. Unlike the tablet variant it has no kebab menu, so
 * code that sets up the menu must not expect one here. inflate creates the tree and bind resolves
 * the three children in order or throws on the first missing one.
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
 * Collects UI elements in homepage_card_lansavio_today_mobile.
 */
public final class HomepageCardLansavioTodayMobileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain ImageView, not the CoverImageView used by the other cards.
   */
  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  private HomepageCardLansavioTodayMobileBinding(@NonNull LinearLayout rootView, @NonNull ImageView thumbnail, @NonNull TextView title, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.title = title;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as LinearLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static HomepageCardLansavioTodayMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageCardLansavioTodayMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so bind receives the card root.
    View root = inflater.inflate(R.layout.homepage_card_lansavio_today_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardLansavioTodayMobileBinding bind(@NonNull View rootView) {
    int id;
    // A break skips construction and leaves id naming the view that was not found.
    missingId: {
      id = R.id.thumbnail;
      ImageView thumbnail = (ImageView) rootView.findViewById(id);
      if (thumbnail == null) {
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

      // The cast requires the card root to be a LinearLayout.
      return new HomepageCardLansavioTodayMobileBinding((LinearLayout) rootView, thumbnail, title, subtitle);
    }
    // Resolves the missing ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
