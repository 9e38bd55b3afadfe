/*
 * Binds an anchor row layout: a LogosRichTextView preview, a reference title and a remove icon
 * under a ConstraintLayout root, reachable through typed fields. inflate builds the tree and
 * always goes through bind, which checks the three ids in order and throws a NullPointerException
 * naming the first missing one; no other state is held.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.LogosRichTextView;

/**
 * Collects UI elements in note_anchor_item.
 */
public final class NoteAnchorItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LogosRichTextView anchorPreview;

  @NonNull
  public final TextView referenceTitle;

  @NonNull
  public final ImageView removeAnchor;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteAnchorItemBinding(@NonNull ConstraintLayout rootView, @NonNull LogosRichTextView anchorPreview, @NonNull TextView referenceTitle, @NonNull ImageView removeAnchor) {
    this.rootView = rootView;
    this.anchorPreview = anchorPreview;
    this.referenceTitle = referenceTitle;
    this.removeAnchor = removeAnchor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteAnchorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added with addView after inflation rather than by the inflater, so bind gets the
    // row root; parent must be non-null when attaching.
    View root = inflater.inflate(R.layout.note_anchor_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteAnchorItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.anchor_preview;
      // Casting to LogosRichTextView lets callers use that view's own methods without casting
      // again; a view of another class under this id throws ClassCastException.
      LogosRichTextView anchorPreview = (LogosRichTextView) rootView.findViewById(id);
      if (anchorPreview == null) {
        break missingId;
      }

      id = R.id.reference_title;
      TextView referenceTitle = (TextView) rootView.findViewById(id);
      if (referenceTitle == null) {
        break missingId;
      }

      id = R.id.remove_anchor;
      ImageView removeAnchor = (ImageView) rootView.findViewById(id);
      if (removeAnchor == null) {
        break missingId;
      }

      return new NoteAnchorItemBinding((ConstraintLayout) rootView, anchorPreview, referenceTitle, removeAnchor);
    }
    // getResourceName turns the stored int into a name of the form package:id/remove_anchor for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
