/*
 * Binds the reading_plan_resource_panel screen: an included toolbar, a fragment container, a text
 * view and a row of navigation controls inside a ConstraintLayout root. bind checks the children
 * in order. For the toolbar it finds the included root view and delegates to
 * ReadingPlanToolbarBinding.bind, keeping the resulting nested binding as a field. Any absent id
 * ends in a NullPointerException naming it, whether the lookup happens here or inside the nested
 * toolbar binding.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in reading_plan_resource_panel.
 */
public final class ReadingPlanResourcePanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ReadingPlanToolbarBinding readingPlanToolbar;

  @NonNull
  public final FrameLayout resourceFragmentContainer;

  @NonNull
  public final TextView invalidText;

  @NonNull
  public final ConstraintLayout resourceButtonLayout;

  @NonNull
  public final TextView resourceButtonPrevious;

  @NonNull
  public final TextView readStatus;

  @NonNull
  public final TextView resourceButtonNext;

  private ReadingPlanResourcePanelBinding(@NonNull ConstraintLayout rootView, @NonNull ReadingPlanToolbarBinding readingPlanToolbar, @NonNull FrameLayout resourceFragmentContainer, @NonNull TextView invalidText, @NonNull ConstraintLayout resourceButtonLayout, @NonNull TextView resourceButtonPrevious, @NonNull TextView readStatus, @NonNull TextView resourceButtonNext) {
    this.rootView = rootView;
    this.readingPlanToolbar = readingPlanToolbar;
    this.resourceFragmentContainer = resourceFragmentContainer;
    this.invalidText = invalidText;
    this.resourceButtonLayout = resourceButtonLayout;
    this.resourceButtonPrevious = resourceButtonPrevious;
    this.readStatus = readStatus;
    this.resourceButtonNext = resourceButtonNext;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanResourcePanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and its layout params are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanResourcePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching stays under this method's control; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.reading_plan_resource_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanResourcePanelBinding bind(@NonNull View rootView) {
    // id tracks the current lookup, so the message after the labeled block names the first view
    // that was not found.
    int id;
    missingId: {
      id = R.id.reading_plan_toolbar;
      // The toolbar is looked up as a plain View because it is the root of an included layout and
      // gets its own binding next.
      View readingPlanToolbarView = rootView.findViewById(id);
      if (readingPlanToolbarView == null) {
        break missingId;
      }
      // The nested bind runs before resource_fragment_container is checked, so a toolbar missing
      // one of its own children throws from there first, with that child's id in the message.
      ReadingPlanToolbarBinding readingPlanToolbar = ReadingPlanToolbarBinding.bind(readingPlanToolbarView);

      id = R.id.resource_fragment_container;
      FrameLayout resourceFragmentContainer = (FrameLayout) rootView.findViewById(id);
      if (resourceFragmentContainer == null) {
        break missingId;
      }

      id = R.id.invalid_text;
      TextView invalidText = (TextView) rootView.findViewById(id);
      if (invalidText == null) {
        break missingId;
      }

      id = R.id.resource_button_layout;
      ConstraintLayout resourceButtonLayout = (ConstraintLayout) rootView.findViewById(id);
      if (resourceButtonLayout == null) {
        break missingId;
      }

      id = R.id.resource_button_previous;
      TextView resourceButtonPrevious = (TextView) rootView.findViewById(id);
      if (resourceButtonPrevious == null) {
        break missingId;
      }

      id = R.id.read_status;
      TextView readStatus = (TextView) rootView.findViewById(id);
      if (readStatus == null) {
        break missingId;
      }

      id = R.id.resource_button_next;
      TextView resourceButtonNext = (TextView) rootView.findViewById(id);
      if (resourceButtonNext == null) {
        break missingId;
      }

      // Reached only when all seven lookups have succeeded; the root must be a ConstraintLayout.
      return new ReadingPlanResourcePanelBinding((ConstraintLayout) rootView, readingPlanToolbar, resourceFragmentContainer, invalidText, resourceButtonLayout, resourceButtonPrevious, readStatus, resourceButtonNext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
