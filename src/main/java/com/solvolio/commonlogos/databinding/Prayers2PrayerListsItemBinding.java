/*
 * Binds one row of the list of prayer lists, a LinearLayout root with two ImageViews and four
 * TextViews. bind looks up all six children by ID in a fixed order and casts each to its widget
 * type. It returns a binding only if none are missing. The first missing child stops the search
 * and is reported by resource name in a NullPointerException.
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
 * Collects UI elements in prayers2_prayer_lists_item.
 */
public final class Prayers2PrayerListsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Uses the same kebab_menu ID as the prayer row binding; findViewById only searches this item's
   * own view tree.
   */
  @NonNull
  public final ImageView kebabMenu;

  @NonNull
  public final ImageView prayerListIcon;

  @NonNull
  public final TextView prayerListNewPrayersCount;

  @NonNull
  public final TextView prayerListPrayersCount;

  @NonNull
  public final TextView prayerListSubtitle;

  @NonNull
  public final TextView prayerListTitle;

  private Prayers2PrayerListsItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView kebabMenu, @NonNull ImageView prayerListIcon, @NonNull TextView prayerListNewPrayersCount, @NonNull TextView prayerListPrayersCount, @NonNull TextView prayerListSubtitle, @NonNull TextView prayerListTitle) {
    this.rootView = rootView;
    this.kebabMenu = kebabMenu;
    this.prayerListIcon = prayerListIcon;
    this.prayerListNewPrayersCount = prayerListNewPrayersCount;
    this.prayerListPrayersCount = prayerListPrayersCount;
    this.prayerListSubtitle = prayerListSubtitle;
    this.prayerListTitle = prayerListTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Prayers2PrayerListsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent supplies layout parameters only; the flag below adds it, which
    // needs a non-null parent when true.
    View root = inflater.inflate(R.layout.prayers2_prayer_lists_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Prayers2PrayerListsItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id left on the view being searched. With both count views
    // missing, prayer_list_new_prayers_count is reported, since it is checked before
    // prayer_list_prayers_count.
    missingId: {
      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      id = R.id.prayer_list_icon;
      ImageView prayerListIcon = (ImageView) rootView.findViewById(id);
      if (prayerListIcon == null) {
        break missingId;
      }

      id = R.id.prayer_list_new_prayers_count;
      TextView prayerListNewPrayersCount = (TextView) rootView.findViewById(id);
      if (prayerListNewPrayersCount == null) {
        break missingId;
      }

      id = R.id.prayer_list_prayers_count;
      TextView prayerListPrayersCount = (TextView) rootView.findViewById(id);
      if (prayerListPrayersCount == null) {
        break missingId;
      }

      id = R.id.prayer_list_subtitle;
      TextView prayerListSubtitle = (TextView) rootView.findViewById(id);
      if (prayerListSubtitle == null) {
        break missingId;
      }

      id = R.id.prayer_list_title;
      TextView prayerListTitle = (TextView) rootView.findViewById(id);
      if (prayerListTitle == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout root is not a LinearLayout.
      return new Prayers2PrayerListsItemBinding((LinearLayout) rootView, kebabMenu, prayerListIcon, prayerListNewPrayersCount, prayerListPrayersCount, prayerListSubtitle, prayerListTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
