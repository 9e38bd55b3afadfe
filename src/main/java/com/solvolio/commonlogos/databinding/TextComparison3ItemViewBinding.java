/*
 * Binds the text_comparison_3_item_view layout, a LinearLayout holding a title and a
 * LogosRichTextView for content. inflate creates it and hands the root to bind. bind checks
 * content before title, then builds the holder or throws naming the first missing id.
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
 * Collects UI elements in text_comparison_3_item_view.
 */
public final class TextComparison3ItemViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LogosRichTextView content;

  @NonNull
  public final TextView title;

  private TextComparison3ItemViewBinding(@NonNull LinearLayout rootView, @NonNull LogosRichTextView content, @NonNull TextView title) {
    this.rootView = rootView;
    this.content = content;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextComparison3ItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView attaches when asked and then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.text_comparison_3_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextComparison3ItemViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content;
      // The cast requires the view with this id to be a LogosRichTextView or a subclass of it; any
      // other class raises ClassCastException.
      LogosRichTextView content = (LogosRichTextView) rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout.
      return new TextComparison3ItemViewBinding((LinearLayout) rootView, content, title);
    }
    // getResourceName yields the readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
