/*
 * Binds the homepage_card_prayer_list_mobile layout to typed fields: a LinearLayout root, the list
 * name, a completion image, a message, a prompt and a kebab menu. The inflate overloads create the
 * views and end in bind. bind resolves each child in a fixed order and either builds the binding
 * or throws on the first child it cannot find. Every field is final and non-null once construction
 * succeeds.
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
 * Collects UI elements in homepage_card_prayer_list_mobile.
 */
public final class HomepageCardPrayerListMobileBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind requires it to be a LinearLayout and casts it without checking.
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
  public final TextView prompt;

  @NonNull
  public final ImageView kebabMenu;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found.
   */
  private HomepageCardPrayerListMobileBinding(@NonNull LinearLayout rootView, @NonNull TextView prayerListName, @NonNull ImageView completedImage, @NonNull TextView message, @NonNull TextView prompt, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.prayerListName = prayerListName;
    this.completedImage = completedImage;
    this.message = message;
    this.prompt = prompt;
    this.kebabMenu = kebabMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageCardPrayerListMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller is responsible for adding getRoot()
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageCardPrayerListMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; attaching happens only through the explicit addView
    // below, and only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.homepage_card_prayer_list_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardPrayerListMobileBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is prayer_list_name, completed_image, message, prompt, kebab_menu, and id is
    // updated before each search so that a break leaves the failing id in place.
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

      // Reached only when all five lookups returned non-null views; the root cast here is the last
      // step that can fail.
      return new HomepageCardPrayerListMobileBinding((LinearLayout) rootView, prayerListName, completedImage, message, prompt, kebabMenu);
    }
    // Example: a layout lacking message passes the first two checks, breaks with id equal to
    // R.id.message, and throws NullPointerException naming that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
