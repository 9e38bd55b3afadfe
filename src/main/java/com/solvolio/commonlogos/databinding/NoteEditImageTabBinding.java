/*
 * Binds the note_edit_image_tab layout: a LinearLayout root holding two TextViews whose names
 * point to opening the camera and the photo library. inflate creates the tree, and bind checks
 * both IDs before building the binding.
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

/**
 * Collects UI elements in note_edit_image_tab.
 */
public final class NoteEditImageTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notesEditOpenCamera;

  @NonNull
  public final TextView notesEditOpenPhotoLibrary;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteEditImageTabBinding(@NonNull LinearLayout rootView, @NonNull TextView notesEditOpenCamera, @NonNull TextView notesEditOpenPhotoLibrary) {
    this.rootView = rootView;
    this.notesEditOpenCamera = notesEditOpenCamera;
    this.notesEditOpenPhotoLibrary = notesEditOpenPhotoLibrary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditImageTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; if attachToParent is true, parent must be non-null for the
    // addView below.
    View root = inflater.inflate(R.layout.note_edit_image_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteEditImageTabBinding bind(@NonNull View rootView) {
    // id holds the ID of the lookup in progress, so after a break it names the missing view:
    // notes_edit_open_camera if that view is absent, otherwise notes_edit_open_photo_library.
    int id;
    missingId: {
      id = R.id.notes_edit_open_camera;
      TextView notesEditOpenCamera = (TextView) rootView.findViewById(id);
      if (notesEditOpenCamera == null) {
        break missingId;
      }

      id = R.id.notes_edit_open_photo_library;
      TextView notesEditOpenPhotoLibrary = (TextView) rootView.findViewById(id);
      if (notesEditOpenPhotoLibrary == null) {
        break missingId;
      }

      // Both TextViews were found; the root cast throws ClassCastException if the top view is not
      // a LinearLayout.
      return new NoteEditImageTabBinding((LinearLayout) rootView, notesEditOpenCamera, notesEditOpenPhotoLibrary);
    }
    // Converts the stored numeric ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
