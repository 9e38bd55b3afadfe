/*
 * Looks up and holds the views of the worksheet_picker layout: a LinearLayout root holding a
 * ViewPager and an included toolbar, whose own views are bound by WorksheetPickerToolbarBinding.
 * Both inflate and bind end in bind, which checks each required view and throws a
 * NullPointerException naming the first one it cannot find. The constructor is private, so every
 * instance has passed those checks.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in worksheet_picker.
 */
public final class WorksheetPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WorksheetPickerToolbarBinding pickerToolbar;

  @NonNull
  public final ViewPager worksheetViewPager;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private WorksheetPickerBinding(@NonNull LinearLayout rootView, @NonNull WorksheetPickerToolbarBinding pickerToolbar, @NonNull ViewPager worksheetViewPager) {
    this.rootView = rootView;
    this.pickerToolbar = pickerToolbar;
    this.worksheetViewPager = worksheetViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorksheetPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the returned root the layout's own LinearLayout rather
    // than parent; the root is added by hand only when asked.
    View root = inflater.inflate(R.layout.worksheet_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorksheetPickerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block exits on the first missing view; id still holds that view's id, so the
    // message names it.
    missingId: {
      id = R.id.pickerToolbar;
      View pickerToolbarView = rootView.findViewById(id);
      if (pickerToolbarView == null) {
        break missingId;
      }
      // The toolbar's own views are checked inside this call, which throws with the inner view's
      // id if one is missing.
      WorksheetPickerToolbarBinding pickerToolbar = WorksheetPickerToolbarBinding.bind(pickerToolbarView);

      id = R.id.worksheetViewPager;
      ViewPager worksheetViewPager = (ViewPager) rootView.findViewById(id);
      if (worksheetViewPager == null) {
        break missingId;
      }

      return new WorksheetPickerBinding((LinearLayout) rootView, pickerToolbar, worksheetViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
