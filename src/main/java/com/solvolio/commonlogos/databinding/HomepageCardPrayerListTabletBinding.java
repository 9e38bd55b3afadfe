/*
 * Gives typed access to the views of the homepage_card_prayer_list_tablet layout, a wider card
 * with thirteen fields: the LinearLayout root and twelve children. Besides the name, completion
 * image, message and kebab menu it holds a gray message, a title for today's prayers, five
 * numbered prayer text views and a more-prayers view. inflate creates the tree and always finishes
 * in bind. bind looks up all twelve children one after another and either returns a complete
 * binding or throws for the first that is absent, so a caller never sees a partly filled binding.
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
 * Collects UI elements in homepage_card_prayer_list_tablet.
 */
public final class HomepageCardPrayerListTabletBinding implements ViewBinding {
  /**
   * Outermost view; bind casts the root it is given to LinearLayout, and a root of another class
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView prayerListName;

  @NonNull
  public final ImageView completedImage;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView grayMessage;

  @NonNull
  public final TextView prayersTodayTitle;

  /**
   * prayers1 through prayers5 are five separate required views; bind rejects a layout that defines
   * fewer of them.
   */
  @NonNull
  public final TextView prayers1;

  @NonNull
  public final TextView prayers2;

  @NonNull
  public final TextView prayers3;

  @NonNull
  public final TextView prayers4;

  @NonNull
  public final TextView prayers5;

  @NonNull
  public final TextView morePrayers;

  @NonNull
  public final ImageView kebabMenu;

  /**
   * Receives views already checked by bind; the private constructor keeps callers from building a
   * binding with null children.
   */
  private HomepageCardPrayerListTabletBinding(@NonNull LinearLayout rootView, @NonNull TextView prayerListName, @NonNull ImageView completedImage, @NonNull TextView message, @NonNull TextView grayMessage, @NonNull TextView prayersTodayTitle, @NonNull TextView prayers1, @NonNull TextView prayers2, @NonNull TextView prayers3, @NonNull TextView prayers4, @NonNull TextView prayers5, @NonNull TextView morePrayers, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.prayerListName = prayerListName;
    this.completedImage = completedImage;
    this.message = message;
    this.grayMessage = grayMessage;
    this.prayersTodayTitle = prayersTodayTitle;
    this.prayers1 = prayers1;
    this.prayers2 = prayers2;
    this.prayers3 = prayers3;
    this.prayers4 = prayers4;
    this.prayers5 = prayers5;
    this.morePrayers = morePrayers;
    this.kebabMenu = kebabMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageCardPrayerListTabletBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root has no parent LayoutParams until the caller adds it to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageCardPrayerListTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for LayoutParams here; attaching is done by addView below, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.homepage_card_prayer_list_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardPrayerListTabletBinding bind(@NonNull View rootView) {
    int id;
    // Twelve lookups run in field order, and each one sets id first so that the break target knows
    // which view failed.
    missingId: {
      id = R.id.prayer_list_name;
      TextView prayerListName = (TextView) rootView.findViewById(id);
      if (prayerListName == null) {
        break missingId;
      }

      id = R.id.completed_image;
      ImageView completedImage = (ImageView) rootView.findViewById(id);
      if (completedImage == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = (TextView) rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.gray_message;
      TextView grayMessage = (TextView) rootView.findViewById(id);
      if (grayMessage == null) {
        break missingId;
      }

      id = R.id.prayers_today_title;
      TextView prayersTodayTitle = (TextView) rootView.findViewById(id);
      if (prayersTodayTitle == null) {
        break missingId;
      }

      // The numbered prayer views are checked in sequence; if prayers3 is absent, prayers1 and
      // prayers2 have resolved and id holds R.id.prayers3 at the break.
      id = R.id.prayers1;
      TextView prayers1 = (TextView) rootView.findViewById(id);
      if (prayers1 == null) {
        break missingId;
      }

      id = R.id.prayers2;
      TextView prayers2 = (TextView) rootView.findViewById(id);
      if (prayers2 == null) {
        break missingId;
      }

      id = R.id.prayers3;
      TextView prayers3 = (TextView) rootView.findViewById(id);
      if (prayers3 == null) {
        break missingId;
      }

      id = R.id.prayers4;
      TextView prayers4 = (TextView) rootView.findViewById(id);
      if (prayers4 == null) {
        break missingId;
      }

      id = R.id.prayers5;
      TextView prayers5 = (TextView) rootView.findViewById(id);
      if (prayers5 == null) {
        break missingId;
      }

      // A missing more_prayers view is reported even when all five numbered prayer views are
      // present.
      id = R.id.more_prayers;
      TextView morePrayers = (TextView) rootView.findViewById(id);
      if (morePrayers == null) {
        break missingId;
      }

      // kebab_menu is the last lookup, so it is reported missing only after the other eleven views
      // were all found.
      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      // Reached only when all twelve finds succeeded; the argument order must match the
      // constructor's parameters.
      return new HomepageCardPrayerListTabletBinding((LinearLayout) rootView, prayerListName, completedImage, message, grayMessage, prayersTodayTitle, prayers1, prayers2, prayers3, prayers4, prayers5, morePrayers, kebabMenu);
    }
    // getResourceName converts the failing integer id into its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
