/*
 * Holds typed references to the tablet variant of the two-cover home page card: a title, a
 * subtitle, a Bible cover and name, an additional-resource cover and name, and a kebab menu.
 * Fields, IDs and lookup order match the mobile variant, but the two share no supertype besides
 * ViewBinding. Code that fills either card must therefore handle each class on its own. inflate
 * leads to bind, which returns a binding or throws on the first missing ID.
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
 * Collects UI elements in homepage_card_bible_and_additional_resource_tablet.
 */
public final class HomepageCardBibleAndAdditionalResourceTabletBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  /**
   * Paired with nameBible, as coverImageAdditionalResource is paired with nameResource.
   */
  @NonNull
  public final CoverImageView coverImageBible;

  @NonNull
  public final TextView nameBible;

  @NonNull
  public final CoverImageView coverImageAdditionalResource;

  @NonNull
  public final TextView nameResource;

  @NonNull
  public final ImageView kebabMenu;

  private HomepageCardBibleAndAdditionalResourceTabletBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView subtitle, @NonNull CoverImageView coverImageBible, @NonNull TextView nameBible, @NonNull CoverImageView coverImageAdditionalResource, @NonNull TextView nameResource, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.title = title;
    this.subtitle = subtitle;
    this.coverImageBible = coverImageBible;
    this.nameBible = nameBible;
    this.coverImageAdditionalResource = coverImageAdditionalResource;
    this.nameResource = nameResource;
    this.kebabMenu = kebabMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as LinearLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static HomepageCardBibleAndAdditionalResourceTabletBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageCardBibleAndAdditionalResourceTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so bind gets the card root rather than a parent. A null parent
    // with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.homepage_card_bible_and_additional_resource_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageCardBibleAndAdditionalResourceTabletBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the missing view's ID for the error path after
    // the block.
    missingId: {
      // Lookups run title, subtitle, Bible cover and name, resource cover and name, then menu;
      // only the first missing one is reported.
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

      id = R.id.cover_image_bible;
      CoverImageView coverImageBible = (CoverImageView) rootView.findViewById(id);
      if (coverImageBible == null) {
        break missingId;
      }

      id = R.id.name_bible;
      TextView nameBible = (TextView) rootView.findViewById(id);
      if (nameBible == null) {
        break missingId;
      }

      id = R.id.cover_image_additional_resource;
      CoverImageView coverImageAdditionalResource = (CoverImageView) rootView.findViewById(id);
      if (coverImageAdditionalResource == null) {
        break missingId;
      }

      id = R.id.name_resource;
      TextView nameResource = (TextView) rootView.findViewById(id);
      if (nameResource == null) {
        break missingId;
      }

      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      // The cast requires the card root to be a LinearLayout.
      return new HomepageCardBibleAndAdditionalResourceTabletBinding((LinearLayout) rootView, title, subtitle, coverImageBible, nameBible, coverImageAdditionalResource, nameResource, kebabMenu);
    }
    // Resolves the missing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
