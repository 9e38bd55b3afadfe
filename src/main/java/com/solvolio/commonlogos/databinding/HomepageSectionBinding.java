/*
 * Binds the homepage_section layout, whose root is the app's own HomepageSectionView rather than a
 * plain layout, to typed fields: an expander ToggleButton, a section-kind label, an add-card image
 * and a RecyclerView for the section's cards. inflate loads the layout and ends in bind. bind
 * checks each child in turn and either builds the binding or throws on the first missing one.
 * getRoot returns the HomepageSectionView type, so callers reach its members without casting.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.homepage.view.HomepageSectionView;

/**
 * Collects UI elements in homepage_section.
 */
public final class HomepageSectionBinding implements ViewBinding {
  /**
   * Declared as HomepageSectionView because bind casts the root to that class; any other root
   * class throws ClassCastException.
   */
  @NonNull
  private final HomepageSectionView rootView;

  @NonNull
  public final ToggleButton expanderToggle;

  @NonNull
  public final TextView sectionKind;

  @NonNull
  public final ImageView addCardImage;

  /**
   * Required RecyclerView child of the root; bind rejects a layout without it, and its adapter and
   * layout manager are left to the caller.
   */
  @NonNull
  public final RecyclerView sectionCards;

  private HomepageSectionBinding(@NonNull HomepageSectionView rootView, @NonNull ToggleButton expanderToggle, @NonNull TextView sectionKind, @NonNull ImageView addCardImage, @NonNull RecyclerView sectionCards) {
    this.rootView = rootView;
    this.expanderToggle = expanderToggle;
    this.sectionKind = sectionKind;
    this.addCardImage = addCardImage;
    this.sectionCards = sectionCards;
  }

  @Override
  @NonNull
  public HomepageSectionView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container and no attaching, leaving the root without parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams but attaching waits for the addView below, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.homepage_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageSectionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run expander_toggle, section_kind, add_card_image, section_cards, each setting id
    // first so that a break reports the failing view.
    missingId: {
      id = R.id.expander_toggle;
      ToggleButton expanderToggle = (ToggleButton) rootView.findViewById(id);
      if (expanderToggle == null) {
        break missingId;
      }

      id = R.id.section_kind;
      TextView sectionKind = (TextView) rootView.findViewById(id);
      if (sectionKind == null) {
        break missingId;
      }

      id = R.id.add_card_image;
      ImageView addCardImage = (ImageView) rootView.findViewById(id);
      if (addCardImage == null) {
        break missingId;
      }

      id = R.id.section_cards;
      RecyclerView sectionCards = (RecyclerView) rootView.findViewById(id);
      if (sectionCards == null) {
        break missingId;
      }

      // Reached only when all four children were found; the root cast to HomepageSectionView is
      // the last step that can fail.
      return new HomepageSectionBinding((HomepageSectionView) rootView, expanderToggle, sectionKind, addCardImage, sectionCards);
    }
    // Example: if add_card_image is absent, the first two lookups succeed and the message names
    // R.id.add_card_image's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
