/*
 * Binds an anchor section layout: a title, an add button typed as a TextView, a RecyclerView of
 * anchors, a collapsed text list and an expander ToggleButton under a ConstraintLayout root.
 * anchorsGroup is the root view itself, so it and getRoot return the same object. NoteBinding also
 * calls bind on its included view, so that include must keep this root type and these child ids.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in note_anchor_group.
 */
public final class NoteAnchorGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addAnchorsButton;

  @NonNull
  public final RecyclerView anchors;

  @NonNull
  public final ConstraintLayout anchorsGroup;

  @NonNull
  public final TextView anchorsTitle;

  @NonNull
  public final TextView collapsedAnchorList;

  @NonNull
  public final ToggleButton expanderToggle;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteAnchorGroupBinding(@NonNull ConstraintLayout rootView, @NonNull TextView addAnchorsButton, @NonNull RecyclerView anchors, @NonNull ConstraintLayout anchorsGroup, @NonNull TextView anchorsTitle, @NonNull TextView collapsedAnchorList, @NonNull ToggleButton expanderToggle) {
    this.rootView = rootView;
    this.addAnchorsButton = addAnchorsButton;
    this.anchors = anchors;
    this.anchorsGroup = anchorsGroup;
    this.anchorsTitle = anchorsTitle;
    this.collapsedAnchorList = collapsedAnchorList;
    this.expanderToggle = expanderToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteAnchorGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached with addView after inflation, so bind always works on this layout's
    // root; parent must be non-null when attaching.
    View root = inflater.inflate(R.layout.note_anchor_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteAnchorGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are missing: add_anchors_button
      // first, expander_toggle last.
      id = R.id.add_anchors_button;
      TextView addAnchorsButton = (TextView) rootView.findViewById(id);
      if (addAnchorsButton == null) {
        break missingId;
      }

      id = R.id.anchors;
      RecyclerView anchors = (RecyclerView) rootView.findViewById(id);
      if (anchors == null) {
        break missingId;
      }

      // The root is itself this view, so no lookup is done.
      ConstraintLayout anchorsGroup = (ConstraintLayout) rootView;

      id = R.id.anchors_title;
      TextView anchorsTitle = (TextView) rootView.findViewById(id);
      if (anchorsTitle == null) {
        break missingId;
      }

      id = R.id.collapsed_anchor_list;
      TextView collapsedAnchorList = (TextView) rootView.findViewById(id);
      if (collapsedAnchorList == null) {
        break missingId;
      }

      id = R.id.expander_toggle;
      ToggleButton expanderToggle = (ToggleButton) rootView.findViewById(id);
      if (expanderToggle == null) {
        break missingId;
      }

      // Both root casts need a ConstraintLayout top element; any other type throws
      // ClassCastException before construction.
      return new NoteAnchorGroupBinding((ConstraintLayout) rootView, addAnchorsButton, anchors, anchorsGroup, anchorsTitle, collapsedAnchorList, expanderToggle);
    }
    // id still holds the last id tried, which is the missing one, and getResourceName makes it
    // readable for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
