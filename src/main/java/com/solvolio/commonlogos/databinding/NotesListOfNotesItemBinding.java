/*
 * Binds the list-of-notes item layout, a FrameLayout root holding a LogosMarkupView and a
 * LogosRichTextView. inflate creates the view tree and defers to bind. bind looks up both children
 * by ID and casts them. It then returns a binding, or throws an exception naming the first child
 * it could not find.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.LogosMarkupView;
import com.solvolio.commonlogos.view.LogosRichTextView;

/**
 * Collects UI elements in notes_list_of_notes_item.
 */
public final class NotesListOfNotesItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LogosMarkupView markupView;

  @NonNull
  public final LogosRichTextView plainTextView;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NotesListOfNotesItemBinding(@NonNull FrameLayout rootView, @NonNull LogosMarkupView markupView, @NonNull LogosRichTextView plainTextView) {
    this.rootView = rootView;
    this.markupView = markupView;
    this.plainTextView = plainTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesListOfNotesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding manually below keeps the parent's layout parameters while
    // leaving attachment to the caller's flag.
    View root = inflater.inflate(R.layout.notes_list_of_notes_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesListOfNotesItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break out of this labelled block
    // leaves id naming the missing view. For example, with both children absent the message
    // reports markup_view, because it is checked first.
    missingId: {
      id = R.id.markup_view;
      LogosMarkupView markupView = (LogosMarkupView) rootView.findViewById(id);
      if (markupView == null) {
        break missingId;
      }

      id = R.id.plain_text_view;
      LogosRichTextView plainTextView = (LogosRichTextView) rootView.findViewById(id);
      if (plainTextView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a FrameLayout.
      return new NotesListOfNotesItemBinding((FrameLayout) rootView, markupView, plainTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
