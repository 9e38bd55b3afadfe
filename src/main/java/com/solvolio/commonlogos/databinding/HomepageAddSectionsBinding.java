/*
 * Wraps a LinearLayout-rooted layout whose only required child is the RecyclerView for addable
 * sections. inflate creates the tree and bind checks for that child before returning a binding.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in homepage_add_sections.
 */
public final class HomepageAddSectionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView addableSectionList;

  private HomepageAddSectionsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView addableSectionList) {
    this.rootView = rootView;
    this.addableSectionList = addableSectionList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as LinearLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static HomepageAddSectionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageAddSectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so bind gets the layout root rather than a parent.
    View root = inflater.inflate(R.layout.homepage_add_sections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageAddSectionsBinding bind(@NonNull View rootView) {
    int id;
    // With a single required child, the block either returns at once or breaks with id set to
    // addable_section_list, which becomes the exception message.
    missingId: {
      id = R.id.addable_section_list;
      RecyclerView addableSectionList = (RecyclerView) rootView.findViewById(id);
      if (addableSectionList == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout.
      return new HomepageAddSectionsBinding((LinearLayout) rootView, addableSectionList);
    }
    // Resolves the ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
