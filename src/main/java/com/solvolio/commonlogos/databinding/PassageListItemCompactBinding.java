/*
 * Binds the compact passage-list row, a LinearLayout holding a CheckBox and a title TextView. bind
 * looks up the checkbox first and then the title. It returns a binding only when both exist and
 * otherwise throws a NullPointerException naming the first missing one.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in passage_list_item_compact.
 */
public final class PassageListItemCompactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox listItemCompactCheckbox;

  @NonNull
  public final TextView listItemCompactTitle;

  private PassageListItemCompactBinding(@NonNull LinearLayout rootView, @NonNull CheckBox listItemCompactCheckbox, @NonNull TextView listItemCompactTitle) {
    this.rootView = rootView;
    this.listItemCompactCheckbox = listItemCompactCheckbox;
    this.listItemCompactTitle = listItemCompactTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PassageListItemCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the parent's layout parameters for the root; addView below attaches
    // it only when asked, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.passage_list_item_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PassageListItemCompactBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor and reaches the error path, with id still
    // set to the lookup that returned null.
    missingId: {
      id = R.id.list_item_compact_checkbox;
      CheckBox listItemCompactCheckbox = (CheckBox) rootView.findViewById(id);
      if (listItemCompactCheckbox == null) {
        break missingId;
      }

      id = R.id.list_item_compact_title;
      TextView listItemCompactTitle = (TextView) rootView.findViewById(id);
      if (listItemCompactTitle == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if the layout root is some
      // other type.
      return new PassageListItemCompactBinding((LinearLayout) rootView, listItemCompactCheckbox, listItemCompactTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
