/*
 * Holds the title text of a filter chip layout under a FrameLayout root. bind throws
 * NullPointerException naming chip_title when that view is absent.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in filter_chip.
 */
public final class FilterChipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView chipTitle;

  private FilterChipBinding(@NonNull FrameLayout rootView, @NonNull TextView chipTitle) {
    this.rootView = rootView;
    this.chipTitle = chipTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterChipBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes aren't turned into layout parameters. Whoever
    // adds the chip to a container must supply them or gets that container's defaults.
    View root = inflater.inflate(R.layout.filter_chip, null, false);
    return bind(root);
  }

  @NonNull
  public static FilterChipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chip_title;
      TextView chipTitle = (TextView) rootView.findViewById(id);
      if (chipTitle == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException unless the layout's root is a FrameLayout.
      return new FilterChipBinding((FrameLayout) rootView, chipTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
