/*
 * Gives typed access to the views of the homepage_card_lectionary_mobile layout: a LinearLayout
 * root plus two image views and two text views, all required. Both inflate overloads load the
 * layout and then call bind, which is the one place the children are resolved. bind can also wrap
 * a view that was inflated elsewhere. Once built, every reference is final, so a binding always
 * points at the same views.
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
 * Collects UI elements in homepage_card_lectionary_mobile.
 */
public final class HomepageCardLectionaryMobileBinding implements ViewBinding {
  /**
   * Outermost view; bind casts whatever root it receives to LinearLayout, so a root of any other
   * class fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView color;

  @NonNull
  public final TextView lectionaryName;

  @NonNull
  public final TextView topic;

  @NonNull
  public final ImageView kebabMenu;

  private HomepageCardLectionaryMobileBinding(@NonNull LinearLayout rootView, @NonNull ImageView color, @NonNull TextView lectionaryName, @NonNull TextView topic, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.color = color;
    this.lectionaryName = lectionaryName;
    this.topic = topic;
    this.kebabMenu = kebabMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageCardLectionaryMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no LayoutParams for the root, so the root's layout_
    // attributes take effect only once it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageCardLectionaryMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it supplies LayoutParams while attaching
    // stays a separate step; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.homepage_card_lectionary_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardLectionaryMobileBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so after a break id names the view that was not found;
    // lookups stop at the first missing view.
    missingId: {
      id = R.id.color;
      ImageView color = (ImageView) rootView.findViewById(id);
      if (color == null) {
        break missingId;
      }

      id = R.id.lectionary_name;
      TextView lectionaryName = (TextView) rootView.findViewById(id);
      if (lectionaryName == null) {
        break missingId;
      }

      id = R.id.topic;
      TextView topic = (TextView) rootView.findViewById(id);
      if (topic == null) {
        break missingId;
      }

      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      return new HomepageCardLectionaryMobileBinding((LinearLayout) rootView, color, lectionaryName, topic, kebabMenu);
    }
    // Example: if topic is absent, color and lectionaryName resolve, id still holds R.id.topic,
    // and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
