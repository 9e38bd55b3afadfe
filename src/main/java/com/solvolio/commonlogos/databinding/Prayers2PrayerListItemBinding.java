/*
 * Binds one prayer row, a LinearLayout root holding three ImageViews, a plain View indicator and
 * two TextViews. bind finds the six children by ID in a fixed order and casts all but the
 * indicator to a specific widget type. It builds the binding only when every lookup succeeds. Any
 * missing child ends the search with a NullPointerException naming its resource.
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
 * Collects UI elements in prayers2_prayer_list_item.
 */
public final class Prayers2PrayerListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView kebabMenu;

  @NonNull
  public final ImageView markAsPrayedButtonImage;

  /**
   * Held as a plain View, so the layout may use any view type for it and no cast can fail.
   */
  @NonNull
  public final View prayerDuePrayerIndicator;

  @NonNull
  public final ImageView prayerScheduledIcon;

  @NonNull
  public final TextView prayerSubtitle;

  @NonNull
  public final TextView prayerTitle;

  private Prayers2PrayerListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView kebabMenu, @NonNull ImageView markAsPrayedButtonImage, @NonNull View prayerDuePrayerIndicator, @NonNull ImageView prayerScheduledIcon, @NonNull TextView prayerSubtitle, @NonNull TextView prayerTitle) {
    this.rootView = rootView;
    this.kebabMenu = kebabMenu;
    this.markAsPrayedButtonImage = markAsPrayedButtonImage;
    this.prayerDuePrayerIndicator = prayerDuePrayerIndicator;
    this.prayerScheduledIcon = prayerScheduledIcon;
    this.prayerSubtitle = prayerSubtitle;
    this.prayerTitle = prayerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Prayers2PrayerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps parent's layout parameters; attachment happens only through the
    // flag below, so passing true needs a non-null parent.
    View root = inflater.inflate(R.layout.prayers2_prayer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Prayers2PrayerListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID before the search so the error path can name it; if prayer_title
    // alone is absent, all five earlier lookups succeed before the break.
    missingId: {
      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      id = R.id.mark_as_prayed_button_image;
      ImageView markAsPrayedButtonImage = (ImageView) rootView.findViewById(id);
      if (markAsPrayedButtonImage == null) {
        break missingId;
      }

      id = R.id.prayer_due_prayer_indicator;
      // No cast here, so only a null result can stop this step.
      View prayerDuePrayerIndicator = rootView.findViewById(id);
      if (prayerDuePrayerIndicator == null) {
        break missingId;
      }

      id = R.id.prayer_scheduled_icon;
      ImageView prayerScheduledIcon = (ImageView) rootView.findViewById(id);
      if (prayerScheduledIcon == null) {
        break missingId;
      }

      id = R.id.prayer_subtitle;
      TextView prayerSubtitle = (TextView) rootView.findViewById(id);
      if (prayerSubtitle == null) {
        break missingId;
      }

      id = R.id.prayer_title;
      TextView prayerTitle = (TextView) rootView.findViewById(id);
      if (prayerTitle == null) {
        break missingId;
      }

      return new Prayers2PrayerListItemBinding((LinearLayout) rootView, kebabMenu, markAsPrayedButtonImage, prayerDuePrayerIndicator, prayerScheduledIcon, prayerSubtitle, prayerTitle);
    }
    // The resource name replaces the bare integer in the message, so a failure points at the
    // layout entry by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
