/*
 * Wraps the reading_plan_simple_list_item layout, a LinearLayout root with one text child. inflate
 * creates the view and calls bind, which looks up that child and either builds the holder or
 * throws if the child is absent.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_simple_list_item.
 */
public final class ReadingPlanSimpleListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text;

  private ReadingPlanSimpleListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanSimpleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the item is detached and its root layout params are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only helps build layout params; attachment is done by addView below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.reading_plan_simple_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanSimpleListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text;
      TextView text = (TextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      return new ReadingPlanSimpleListItemBinding((LinearLayout) rootView, text);
    }
    // With a single lookup, id here is always R.id.text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
