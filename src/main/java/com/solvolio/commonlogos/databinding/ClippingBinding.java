/*
 * Finds the views of the clipping layout and holds them as typed fields. inflate builds the layout
 * and hands its root to bind. bind looks up each required view by id in a fixed order and throws
 * NullPointerException naming the first id it doesn't find.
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
import com.solvolio.commonlogos.view.LogosRichTextView;

/**
 * Collects UI elements in clipping.
 */
public final class ClippingBinding implements ViewBinding {
  /**
   * bind casts the root it is given to LinearLayout, so a layout with another root type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LogosRichTextView clippingContent;

  @NonNull
  public final TextView clippingCreatedDate;

  @NonNull
  public final TextView clippingResourceTitle;

  @NonNull
  public final TextView clippingTag;

  @NonNull
  public final LogosRichTextView clippingTitle;

  @NonNull
  public final View contentDivider;

  @NonNull
  public final LogosRichTextView notesContent;

  private ClippingBinding(@NonNull LinearLayout rootView, @NonNull LogosRichTextView clippingContent, @NonNull TextView clippingCreatedDate, @NonNull TextView clippingResourceTitle, @NonNull TextView clippingTag, @NonNull LogosRichTextView clippingTitle, @NonNull View contentDivider, @NonNull LogosRichTextView notesContent) {
    this.rootView = rootView;
    this.clippingContent = clippingContent;
    this.clippingCreatedDate = clippingCreatedDate;
    this.clippingResourceTitle = clippingResourceTitle;
    this.clippingTag = clippingTag;
    this.clippingTitle = clippingTitle;
    this.contentDivider = contentDivider;
    this.notesContent = notesContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClippingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take layout parameters from parent.
    // The root is added afterwards only when attachToParent is set, and then parent must not be
    // null or addView throws.
    View root = inflater.inflate(R.layout.clipping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClippingBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the missing view.
    // The success path returns from inside the block, so the lines after it run only on failure.
    missingId: {
      id = R.id.clipping_content;
      // A view of the wrong class under this id fails the cast with ClassCastException rather than
      // the missing-id error.
      LogosRichTextView clippingContent = (LogosRichTextView) rootView.findViewById(id);
      if (clippingContent == null) {
        break missingId;
      }

      id = R.id.clipping_created_date;
      TextView clippingCreatedDate = (TextView) rootView.findViewById(id);
      if (clippingCreatedDate == null) {
        break missingId;
      }

      id = R.id.clipping_resource_title;
      TextView clippingResourceTitle = (TextView) rootView.findViewById(id);
      if (clippingResourceTitle == null) {
        break missingId;
      }

      id = R.id.clipping_tag;
      TextView clippingTag = (TextView) rootView.findViewById(id);
      if (clippingTag == null) {
        break missingId;
      }

      id = R.id.clipping_title;
      LogosRichTextView clippingTitle = (LogosRichTextView) rootView.findViewById(id);
      if (clippingTitle == null) {
        break missingId;
      }

      id = R.id.content_divider;
      View contentDivider = rootView.findViewById(id);
      if (contentDivider == null) {
        break missingId;
      }

      id = R.id.notes_content;
      LogosRichTextView notesContent = (LogosRichTextView) rootView.findViewById(id);
      if (notesContent == null) {
        break missingId;
      }

      return new ClippingBinding((LinearLayout) rootView, clippingContent, clippingCreatedDate, clippingResourceTitle, clippingTag, clippingTitle, contentDivider, notesContent);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
