/*
 * Gives typed access to the views of the lansavio_bottom_sheet_dialog layout: a title, a
 * RecyclerView, a header divider and the root LinearLayout. Only a parentless inflate is offered,
 * and it feeds straight into bind. bind resolves the children in order and throws for the first
 * one that is missing.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in lansavio_bottom_sheet_dialog.
 */
public final class LansavioBottomSheetDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView defaultTitle;

  @NonNull
  public final LinearLayout dialogLinearLayout;

  @NonNull
  public final RecyclerView dialogRecyclerView;

  /**
   * Typed as plain View, so bind needs no cast for it and accepts any view class with this id.
   */
  @NonNull
  public final View headerDivider;

  private LansavioBottomSheetDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView defaultTitle, @NonNull LinearLayout dialogLinearLayout,
      @NonNull RecyclerView dialogRecyclerView, @NonNull View headerDivider) {
    this.rootView = rootView;
    this.defaultTitle = defaultTitle;
    this.dialogLinearLayout = dialogLinearLayout;
    this.dialogRecyclerView = dialogRecyclerView;
    this.headerDivider = headerDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * There is no parent overload: the root is inflated with no container, so it has no parent
   * LayoutParams and must be added to a window or container by the caller.
   */
  @NonNull
  public static LansavioBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.lansavio_bottom_sheet_dialog, null, false);
    return bind(root);
  }

  @NonNull
  public static LansavioBottomSheetDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search so a break reports the view that failed; the root assignment
    // below changes no id and cannot break the block.
    missingId: {
      id = R.id.default_title;
      TextView defaultTitle = (TextView) rootView.findViewById(id);
      if (defaultTitle == null) {
        break missingId;
      }

      // The root is itself the dialog's linear layout.
      LinearLayout dialogLinearLayout = (LinearLayout) rootView;

      id = R.id.dialog_recycler_view;
      RecyclerView dialogRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (dialogRecyclerView == null) {
        break missingId;
      }

      id = R.id.header_divider;
      // No cast here, so any view with the header_divider id satisfies this check.
      View headerDivider = rootView.findViewById(id);
      if (headerDivider == null) {
        break missingId;
      }

      // rootView and dialogLinearLayout receive the same object, so getRoot() and
      // dialogLinearLayout are interchangeable.
      return new LansavioBottomSheetDialogBinding((LinearLayout) rootView, defaultTitle,
          dialogLinearLayout, dialogRecyclerView, headerDivider);
    }
    // getResourceName gives the full resource name of whichever id was last set before the break,
    // such as R.id.dialog_recycler_view when the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
