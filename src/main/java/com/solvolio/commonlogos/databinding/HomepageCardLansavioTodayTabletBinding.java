/*
 * Holds typed references to the tablet Lansavio Today home page card: a thumbnail, a title, a
 * subtitle and a kebab menu image under a LinearLayout root. It matches the mobile variant except
 * for the extra kebabMenu, which bind also requires. inflate creates the tree and bind resolves
 * the four children in order, throwing a NullPointerException that names the first missing ID.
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
 * Collects UI elements in homepage_card_lansavio_today_tablet.
 */
public final class HomepageCardLansavioTodayTabletBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  /**
   * Has no counterpart in the mobile variant, so a tablet layout without kebab_menu fails in bind.
   */
  @NonNull
  public final ImageView kebabMenu;

  private HomepageCardLansavioTodayTabletBinding(@NonNull LinearLayout rootView, @NonNull ImageView thumbnail, @NonNull TextView title, @NonNull TextView subtitle, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.title = title;
    this.subtitle = subtitle;
    this.kebabMenu = kebabMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as LinearLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static HomepageCardLansavioTodayTabletBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageCardLansavioTodayTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so bind receives the card root. A null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.homepage_card_lansavio_today_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardLansavioTodayTabletBinding bind(@NonNull View rootView) {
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

      // Checked last, so a layout missing both the subtitle and the menu reports only the
      // subtitle.
      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      // The cast requires the card root to be a LinearLayout.
      return new HomepageCardLansavioTodayTabletBinding((LinearLayout) rootView, thumbnail, title, subtitle, kebabMenu);
    }
    // Turns the ID into its package:type/entry name, such as one ending in id/kebab_menu.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
