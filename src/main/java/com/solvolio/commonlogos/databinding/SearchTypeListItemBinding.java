/*
 * Binds the search_type_list_item row, a RelativeLayout with a checkmark image and two text views.
 * inflate creates the row with the caller's choice of parent and attachment and passes it to bind.
 * bind checks checkmark, description and search_type in that order, then either returns the holder
 * or throws naming the first absent id.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in search_type_list_item.
 */
public final class SearchTypeListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkmark;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView searchType;

  private SearchTypeListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView checkmark, @NonNull TextView description, @NonNull TextView searchType) {
    this.rootView = rootView;
    this.checkmark = checkmark;
    this.description = description;
    this.searchType = searchType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchTypeListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView below rather than by the inflater, so a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.search_type_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchTypeListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a null result breaks out with the failing id in hand.
    missingId: {
      id = R.id.checkmark;
      ImageView checkmark = (ImageView) rootView.findViewById(id);
      if (checkmark == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = (TextView) rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.search_type;
      TextView searchType = (TextView) rootView.findViewById(id);
      if (searchType == null) {
        break missingId;
      }

      // The root must be a RelativeLayout.
      return new SearchTypeListItemBinding((RelativeLayout) rootView, checkmark, description, searchType);
    }
    // The id is turned into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
