/*
 * Binds one session row of reading_plan_reading_plan_session_item: a CheckBox, a description text,
 * a due date text, a due icon and a right arrow, under a LinearLayout root. inflate passes the new
 * root to bind, which looks up the five views in order. If any is missing, bind throws an
 * exception naming the first id it could not find, so a returned binding always holds all five.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_reading_plan_session_item.
 */
public final class ReadingPlanReadingPlanSessionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox itemCheckbox;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView dueDate;

  @NonNull
  public final ImageView dueIcon;

  @NonNull
  public final ImageView rightArrow;

  private ReadingPlanReadingPlanSessionItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox itemCheckbox, @NonNull TextView description, @NonNull TextView dueDate, @NonNull ImageView dueIcon, @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.itemCheckbox = itemCheckbox;
    this.description = description;
    this.dueDate = dueDate;
    this.dueIcon = dueIcon;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanReadingPlanSessionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanReadingPlanSessionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the row's own root rather than the parent; a non-null parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.reading_plan_reading_plan_session_item, parent, false);
    if (attachToParent) {
      // addView is called on parent directly, so attachToParent may be true only when a parent is
      // given.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanReadingPlanSessionItemBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any missing view jump to the error path, with id naming that view.
    missingId: {
      id = R.id.item_checkbox;
      CheckBox itemCheckbox = (CheckBox) rootView.findViewById(id);
      if (itemCheckbox == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = (TextView) rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.due_date;
      TextView dueDate = (TextView) rootView.findViewById(id);
      if (dueDate == null) {
        break missingId;
      }

      id = R.id.due_icon;
      ImageView dueIcon = (ImageView) rootView.findViewById(id);
      if (dueIcon == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = (ImageView) rootView.findViewById(id);
      if (rightArrow == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ReadingPlanReadingPlanSessionItemBinding((LinearLayout) rootView, itemCheckbox, description, dueDate, dueIcon, rightArrow);
    }
    // The name is built from the id of the failed step.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
