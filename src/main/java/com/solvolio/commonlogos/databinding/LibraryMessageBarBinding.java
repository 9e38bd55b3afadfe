/*
 * Binds a layout whose FrameLayout root wraps a single LogosMessagebar, giving callers that view
 * as a field. inflate creates and optionally attaches the tree, bind looks up the message bar and
 * throws a NullPointerException naming its id when absent, and getRoot returns the frame.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.solvolio.architecture.LogosMessagebar;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in library_message_bar.
 */
public final class LibraryMessageBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LogosMessagebar messagebar;

  private LibraryMessageBarBinding(@NonNull FrameLayout rootView, @NonNull LogosMessagebar messagebar) {
    this.rootView = rootView;
    this.messagebar = messagebar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryMessageBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryMessageBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done with addView after inflation, never by the inflater, so the binding
    // always wraps the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.library_message_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryMessageBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.messagebar;
      LogosMessagebar messagebar = (LogosMessagebar) rootView.findViewById(id);
      if (messagebar == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; another root type throws ClassCastException here.
      return new LibraryMessageBarBinding((FrameLayout) rootView, messagebar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
