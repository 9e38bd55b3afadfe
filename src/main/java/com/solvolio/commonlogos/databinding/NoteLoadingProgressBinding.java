/*
 * Wraps an inflated loading layout whose root view is itself a ProgressBar, exposing that one view
 * both as the binding root and as loadingProgress. inflate builds the view and hands it to bind,
 * which only casts the root.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in note_loading_progress.
 */
public final class NoteLoadingProgressBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar loadingProgress;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteLoadingProgressBinding(@NonNull ProgressBar rootView, @NonNull ProgressBar loadingProgress) {
    this.rootView = rootView;
    this.loadingProgress = loadingProgress;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteLoadingProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets parent supply layout parameters without adding the view; the
    // addView below does the attaching, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.note_loading_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteLoadingProgressBinding bind(@NonNull View rootView) {
    // The root is itself the progress bar, so no lookup is done.
    ProgressBar loadingProgress = (ProgressBar) rootView;
    // Both fields end up referring to the same ProgressBar object.
    return new NoteLoadingProgressBinding((ProgressBar) rootView, loadingProgress);
  }
}
