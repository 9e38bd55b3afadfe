/*
 * Binds the search_checked_list_item row, a RelativeLayout with two image children and two text
 * children. Only the three-argument inflate is offered, so callers choose the parent and the
 * attachment. It inflates the row and passes it to bind, which finds the four children in order
 * and throws on the first one missing.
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
 * Collects UI elements in search_checked_list_item.
 */
public final class SearchCheckedListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkmark;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selectorRightArrow;

  @NonNull
  public final TextView selectorText;

  private SearchCheckedListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView checkmark, @NonNull TextView name, @NonNull ImageView selectorRightArrow, @NonNull TextView selectorText) {
    this.rootView = rootView;
    this.checkmark = checkmark;
    this.name = name;
    this.selectorRightArrow = selectorRightArrow;
    this.selectorText = selectorText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchCheckedListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done separately, and a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.search_checked_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchCheckedListItemBinding bind(@NonNull View rootView) {
    // Lookup order is checkmark, name, selector_right_arrow, selector_text. If both name and
    // selector_text were absent, the break after name leaves id as R.id.name, so only that one is
    // reported.
    int id;
    missingId: {
      id = R.id.checkmark;
      ImageView checkmark = (ImageView) rootView.findViewById(id);
      if (checkmark == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selector_right_arrow;
      ImageView selectorRightArrow = (ImageView) rootView.findViewById(id);
      if (selectorRightArrow == null) {
        break missingId;
      }

      id = R.id.selector_text;
      TextView selectorText = (TextView) rootView.findViewById(id);
      if (selectorText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout.
      return new SearchCheckedListItemBinding((RelativeLayout) rootView, checkmark, name, selectorRightArrow, selectorText);
    }
    // getResourceName turns the id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
