/*
 * Binds the views of the workspace layout to typed fields so callers can reach them without doing
 * their own lookups. inflate builds the layout from R.layout.workspace and hands the resulting
 * view to bind. bind looks up each required child by id and stops at the first one that is absent;
 * otherwise it passes them all to the private constructor. The root itself must be a
 * WorkspaceView, and it also fills workspaceLayout. Every field is final and set once, so a
 * binding always reflects the view tree it was built from.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.solvolio.animation.AnimationConstraintLayout;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.audio.AudioControlsView;
import com.solvolio.view.WorkspaceView;
import com.solvolio.view.WorkspaceViewPager;

/**
 * Collects UI elements in workspace.
 */
public final class WorkspaceBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as workspaceLayout, because bind passes the cast
   * root in both positions.
   */
  @NonNull
  private final WorkspaceView rootView;

  @NonNull
  public final View background;

  @NonNull
  public final View buttonWidthLimiter;

  @NonNull
  public final ImageButton drawerWorkspaceButton;

  @NonNull
  public final View dropShadow;

  @NonNull
  public final ImageButton editorWorkspaceButton;

  @NonNull
  public final TextView editorWorkspaceButtonText;

  @NonNull
  public final ImageButton homeWorkspaceButton;

  @NonNull
  public final ImageButton libraryWorkspaceButton;

  @NonNull
  public final AudioControlsView readAudioControlsView;

  @NonNull
  public final ImageButton searchWorkspaceButton;

  @NonNull
  public final Guideline workspaceControlHeightExcludingShadowGuideline;

  @NonNull
  public final Guideline workspaceControlHeightGuideline;

  @NonNull
  public final AnimationConstraintLayout workspaceControlPanel;

  /**
   * Not looked up by id: bind casts the root view itself into this field.
   */
  @NonNull
  public final WorkspaceView workspaceLayout;

  @NonNull
  public final WorkspaceViewPager workspaceViewPager;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * present.
   */
  private WorkspaceBinding(@NonNull WorkspaceView rootView, @NonNull View background,
      @NonNull View buttonWidthLimiter, @NonNull ImageButton drawerWorkspaceButton,
      @NonNull View dropShadow, @NonNull ImageButton editorWorkspaceButton,
      @NonNull TextView editorWorkspaceButtonText, @NonNull ImageButton homeWorkspaceButton,
      @NonNull ImageButton libraryWorkspaceButton,
      @NonNull AudioControlsView readAudioControlsView,
      @NonNull ImageButton searchWorkspaceButton,
      @NonNull Guideline workspaceControlHeightExcludingShadowGuideline,
      @NonNull Guideline workspaceControlHeightGuideline,
      @NonNull AnimationConstraintLayout workspaceControlPanel,
      @NonNull WorkspaceView workspaceLayout, @NonNull WorkspaceViewPager workspaceViewPager) {
    this.rootView = rootView;
    this.background = background;
    this.buttonWidthLimiter = buttonWidthLimiter;
    this.drawerWorkspaceButton = drawerWorkspaceButton;
    this.dropShadow = dropShadow;
    this.editorWorkspaceButton = editorWorkspaceButton;
    this.editorWorkspaceButtonText = editorWorkspaceButtonText;
    this.homeWorkspaceButton = homeWorkspaceButton;
    this.libraryWorkspaceButton = libraryWorkspaceButton;
    this.readAudioControlsView = readAudioControlsView;
    this.searchWorkspaceButton = searchWorkspaceButton;
    this.workspaceControlHeightExcludingShadowGuideline = workspaceControlHeightExcludingShadowGuideline;
    this.workspaceControlHeightGuideline = workspaceControlHeightGuideline;
    this.workspaceControlPanel = workspaceControlPanel;
    this.workspaceLayout = workspaceLayout;
    this.workspaceViewPager = workspaceViewPager;
  }

  /**
   * Returns the WorkspaceView given to bind, which is the top of the inflated tree rather than any
   * child.
   */
  @Override
  @NonNull
  public WorkspaceView getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkspaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the inflater returns the layout root rather than
    // the parent, while the parent still supplies layout params; attaching is then done by hand
    // below.
    View root = inflater.inflate(R.layout.workspace, parent, false);
    if (attachToParent) {
      // parent is dereferenced only here, so a null parent is acceptable when attachToParent is
      // false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkspaceBinding bind(@NonNull View rootView) {
    // Holds the id currently being checked so that, after breaking out of the labelled block, the
    // error can name the view that was missing.
    int id;
    // Lookups run in the order written, and the first null result jumps past the return to the
    // throw below, so later ids are never checked. For example, if dropShadow is absent, id is
    // left at R.id.dropShadow and the message names that resource.
    missingId: {
      id = R.id.background;
      View background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.buttonWidthLimiter;
      View buttonWidthLimiter = rootView.findViewById(id);
      if (buttonWidthLimiter == null) {
        break missingId;
      }

      id = R.id.drawerWorkspaceButton;
      // Each cast assumes the layout declares the id with the matching view type; a different type
      // throws ClassCastException here instead of the missing-view error.
      ImageButton drawerWorkspaceButton = (ImageButton) rootView.findViewById(id);
      if (drawerWorkspaceButton == null) {
        break missingId;
      }

      id = R.id.dropShadow;
      View dropShadow = rootView.findViewById(id);
      if (dropShadow == null) {
        break missingId;
      }

      id = R.id.editorWorkspaceButton;
      ImageButton editorWorkspaceButton = (ImageButton) rootView.findViewById(id);
      if (editorWorkspaceButton == null) {
        break missingId;
      }

      id = R.id.editorWorkspaceButtonText;
      TextView editorWorkspaceButtonText = (TextView) rootView.findViewById(id);
      if (editorWorkspaceButtonText == null) {
        break missingId;
      }

      id = R.id.homeWorkspaceButton;
      ImageButton homeWorkspaceButton = (ImageButton) rootView.findViewById(id);
      if (homeWorkspaceButton == null) {
        break missingId;
      }

      id = R.id.libraryWorkspaceButton;
      ImageButton libraryWorkspaceButton = (ImageButton) rootView.findViewById(id);
      if (libraryWorkspaceButton == null) {
        break missingId;
      }

      id = R.id.read_audio_controls_view;
      AudioControlsView readAudioControlsView = (AudioControlsView) rootView.findViewById(id);
      if (readAudioControlsView == null) {
        break missingId;
      }

      id = R.id.searchWorkspaceButton;
      ImageButton searchWorkspaceButton = (ImageButton) rootView.findViewById(id);
      if (searchWorkspaceButton == null) {
        break missingId;
      }

      id = R.id.workspaceControlHeightExcludingShadowGuideline;
      Guideline workspaceControlHeightExcludingShadowGuideline = (Guideline) rootView.findViewById(id);
      if (workspaceControlHeightExcludingShadowGuideline == null) {
        break missingId;
      }

      id = R.id.workspaceControlHeightGuideline;
      Guideline workspaceControlHeightGuideline = (Guideline) rootView.findViewById(id);
      if (workspaceControlHeightGuideline == null) {
        break missingId;
      }

      id = R.id.workspaceControlPanel;
      AnimationConstraintLayout workspaceControlPanel = (AnimationConstraintLayout) rootView.findViewById(id);
      if (workspaceControlPanel == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so it must itself be a WorkspaceView, or this
      // throws ClassCastException.
      WorkspaceView workspaceLayout = (WorkspaceView) rootView;

      id = R.id.workspaceViewPager;
      WorkspaceViewPager workspaceViewPager = (WorkspaceViewPager) rootView.findViewById(id);
      if (workspaceViewPager == null) {
        break missingId;
      }

      return new WorkspaceBinding((WorkspaceView) rootView, background, buttonWidthLimiter,
          drawerWorkspaceButton, dropShadow, editorWorkspaceButton, editorWorkspaceButtonText,
          homeWorkspaceButton, libraryWorkspaceButton, readAudioControlsView, searchWorkspaceButton,
          workspaceControlHeightExcludingShadowGuideline, workspaceControlHeightGuideline,
          workspaceControlPanel, workspaceLayout, workspaceViewPager);
    }
    // Reached only when some lookup returned null; getResourceName turns the numeric id into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
