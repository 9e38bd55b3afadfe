/*
 * Looks up and holds the views of the workspace_editor_worksheet layout, a FrameLayout root whose
 * views mostly come in matching One and Two sets: container, title, description and cover per
 * resource; image, gradient, remove button and badges per section. inflate creates the layout and
 * hands its root to bind, which looks up each of the 28 views by id in alphabetical order of field
 * name, stops at the first missing one and throws a NullPointerException naming it. The private
 * constructor only stores what bind found, so every public field is non-null once an instance
 * exists.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in workspace_editor_worksheet.
 */
public final class WorkspaceEditorWorksheetBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the passed root to FrameLayout, so the layout's top view must
   * be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton addWorksheetButton;

  @NonNull
  public final ImageView linkBadgeOne;

  @NonNull
  public final ImageView linkBadgeTwo;

  @NonNull
  public final LinearLayout pendingWorksheetOneText;

  /**
   * Unlike its One and Two siblings this id has no section suffix, yet bind requires it just the
   * same.
   */
  @NonNull
  public final LinearLayout pendingWorksheetText;

  @NonNull
  public final LinearLayout pendingWorksheetTwoText;

  @NonNull
  public final ImageButton removeSectionOneButton;

  @NonNull
  public final ImageButton removeSectionTwoButton;

  @NonNull
  public final RelativeLayout resourceOneContainer;

  @NonNull
  public final TextView resourceOneDescription;

  /**
   * The cast in bind fails with a ClassCastException if the layout places a view of another class
   * under this id.
   */
  @NonNull
  public final CoverImageView resourceOneInfoCover;

  @NonNull
  public final TextView resourceOneTitle;

  @NonNull
  public final RelativeLayout resourceTwoContainer;

  @NonNull
  public final TextView resourceTwoDescription;

  @NonNull
  public final CoverImageView resourceTwoInfoCover;

  @NonNull
  public final TextView resourceTwoTitle;

  /**
   * Typed as plain View, so bind accepts any view class under this id without a cast.
   */
  @NonNull
  public final View sectionOneGradient;

  @NonNull
  public final ImageView sectionOneImage;

  @NonNull
  public final View sectionTwoGradient;

  @NonNull
  public final ImageView sectionTwoImage;

  @NonNull
  public final ImageButton splitWorksheetButton;

  /**
   * With linkBadgeOne and toggleOffLinkBadgeOne this makes three badge views for section One,
   * mirrored by three for section Two; bind requires all six.
   */
  @NonNull
  public final ImageView toggleLinkBadgeOne;

  @NonNull
  public final ImageView toggleLinkBadgeTwo;

  @NonNull
  public final ImageView toggleOffLinkBadgeOne;

  @NonNull
  public final ImageView toggleOffLinkBadgeTwo;

  @NonNull
  public final RelativeLayout worksheetBottomSection;

  /**
   * Like the two gradients, a plain View that bind takes without a cast.
   */
  @NonNull
  public final View worksheetShadow;

  @NonNull
  public final RelativeLayout worksheetTopSection;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private WorkspaceEditorWorksheetBinding(@NonNull FrameLayout rootView, @NonNull ImageButton addWorksheetButton, @NonNull ImageView linkBadgeOne, @NonNull ImageView linkBadgeTwo, @NonNull LinearLayout pendingWorksheetOneText, @NonNull LinearLayout pendingWorksheetText, @NonNull LinearLayout pendingWorksheetTwoText, @NonNull ImageButton removeSectionOneButton, @NonNull ImageButton removeSectionTwoButton, @NonNull RelativeLayout resourceOneContainer, @NonNull TextView resourceOneDescription, @NonNull CoverImageView resourceOneInfoCover, @NonNull TextView resourceOneTitle, @NonNull RelativeLayout resourceTwoContainer, @NonNull TextView resourceTwoDescription, @NonNull CoverImageView resourceTwoInfoCover, @NonNull TextView resourceTwoTitle, @NonNull View sectionOneGradient, @NonNull ImageView sectionOneImage, @NonNull View sectionTwoGradient, @NonNull ImageView sectionTwoImage, @NonNull ImageButton splitWorksheetButton, @NonNull ImageView toggleLinkBadgeOne, @NonNull ImageView toggleLinkBadgeTwo, @NonNull ImageView toggleOffLinkBadgeOne, @NonNull ImageView toggleOffLinkBadgeTwo, @NonNull RelativeLayout worksheetBottomSection, @NonNull View worksheetShadow, @NonNull RelativeLayout worksheetTopSection) {
    // Parameters follow the field order, so a change to the view list must keep bind's return
    // statement, this signature and these assignments in step.
    this.rootView = rootView;
    this.addWorksheetButton = addWorksheetButton;
    this.linkBadgeOne = linkBadgeOne;
    this.linkBadgeTwo = linkBadgeTwo;
    this.pendingWorksheetOneText = pendingWorksheetOneText;
    this.pendingWorksheetText = pendingWorksheetText;
    this.pendingWorksheetTwoText = pendingWorksheetTwoText;
    this.removeSectionOneButton = removeSectionOneButton;
    this.removeSectionTwoButton = removeSectionTwoButton;
    this.resourceOneContainer = resourceOneContainer;
    this.resourceOneDescription = resourceOneDescription;
    this.resourceOneInfoCover = resourceOneInfoCover;
    this.resourceOneTitle = resourceOneTitle;
    this.resourceTwoContainer = resourceTwoContainer;
    this.resourceTwoDescription = resourceTwoDescription;
    this.resourceTwoInfoCover = resourceTwoInfoCover;
    this.resourceTwoTitle = resourceTwoTitle;
    this.sectionOneGradient = sectionOneGradient;
    this.sectionOneImage = sectionOneImage;
    this.sectionTwoGradient = sectionTwoGradient;
    this.sectionTwoImage = sectionTwoImage;
    this.splitWorksheetButton = splitWorksheetButton;
    this.toggleLinkBadgeOne = toggleLinkBadgeOne;
    this.toggleLinkBadgeTwo = toggleLinkBadgeTwo;
    this.toggleOffLinkBadgeOne = toggleOffLinkBadgeOne;
    this.toggleOffLinkBadgeTwo = toggleOffLinkBadgeTwo;
    this.worksheetBottomSection = worksheetBottomSection;
    this.worksheetShadow = worksheetShadow;
    this.worksheetTopSection = worksheetTopSection;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // This FrameLayout is the layout's own root, never the parent passed to inflate.
    return rootView;
  }

  @NonNull
  public static WorkspaceEditorWorksheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build the root's layout parameters from
    // parent while leaving the attach to the next lines.
    View root = inflater.inflate(R.layout.workspace_editor_worksheet, parent, false);
    if (attachToParent) {
      // parent is only touched here, when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkspaceEditorWorksheetBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup so that, after a break, it identifies the view that was
    // not found.
    int id;
    // Each check breaks out of this block on null; only when all 28 views exist does control reach
    // the return inside it, so falling out of the block always means a view is missing.
    missingId: {
      id = R.id.addWorksheetButton;
      // findViewById searches the root and all its descendants, so a view nested inside a section
      // still resolves; a view of another type fails the cast with ClassCastException, not this
      // method's NullPointerException.
      ImageButton addWorksheetButton = (ImageButton) rootView.findViewById(id);
      if (addWorksheetButton == null) {
        break missingId;
      }

      id = R.id.linkBadgeOne;
      ImageView linkBadgeOne = (ImageView) rootView.findViewById(id);
      if (linkBadgeOne == null) {
        break missingId;
      }

      id = R.id.linkBadgeTwo;
      ImageView linkBadgeTwo = (ImageView) rootView.findViewById(id);
      if (linkBadgeTwo == null) {
        break missingId;
      }

      id = R.id.pendingWorksheetOneText;
      LinearLayout pendingWorksheetOneText = (LinearLayout) rootView.findViewById(id);
      if (pendingWorksheetOneText == null) {
        break missingId;
      }

      id = R.id.pendingWorksheetText;
      LinearLayout pendingWorksheetText = (LinearLayout) rootView.findViewById(id);
      if (pendingWorksheetText == null) {
        break missingId;
      }

      id = R.id.pendingWorksheetTwoText;
      LinearLayout pendingWorksheetTwoText = (LinearLayout) rootView.findViewById(id);
      if (pendingWorksheetTwoText == null) {
        break missingId;
      }

      id = R.id.removeSectionOneButton;
      ImageButton removeSectionOneButton = (ImageButton) rootView.findViewById(id);
      if (removeSectionOneButton == null) {
        break missingId;
      }

      id = R.id.removeSectionTwoButton;
      ImageButton removeSectionTwoButton = (ImageButton) rootView.findViewById(id);
      if (removeSectionTwoButton == null) {
        break missingId;
      }

      // The resource One views are checked together, then the Two views: if only resourceTwoTitle
      // is absent, every earlier lookup passes and the error names resourceTwoTitle.
      id = R.id.resourceOneContainer;
      RelativeLayout resourceOneContainer = (RelativeLayout) rootView.findViewById(id);
      if (resourceOneContainer == null) {
        break missingId;
      }

      id = R.id.resourceOneDescription;
      TextView resourceOneDescription = (TextView) rootView.findViewById(id);
      if (resourceOneDescription == null) {
        break missingId;
      }

      id = R.id.resourceOneInfoCover;
      CoverImageView resourceOneInfoCover = (CoverImageView) rootView.findViewById(id);
      if (resourceOneInfoCover == null) {
        break missingId;
      }

      id = R.id.resourceOneTitle;
      TextView resourceOneTitle = (TextView) rootView.findViewById(id);
      if (resourceOneTitle == null) {
        break missingId;
      }

      id = R.id.resourceTwoContainer;
      RelativeLayout resourceTwoContainer = (RelativeLayout) rootView.findViewById(id);
      if (resourceTwoContainer == null) {
        break missingId;
      }

      id = R.id.resourceTwoDescription;
      TextView resourceTwoDescription = (TextView) rootView.findViewById(id);
      if (resourceTwoDescription == null) {
        break missingId;
      }

      id = R.id.resourceTwoInfoCover;
      CoverImageView resourceTwoInfoCover = (CoverImageView) rootView.findViewById(id);
      if (resourceTwoInfoCover == null) {
        break missingId;
      }

      id = R.id.resourceTwoTitle;
      TextView resourceTwoTitle = (TextView) rootView.findViewById(id);
      if (resourceTwoTitle == null) {
        break missingId;
      }

      id = R.id.sectionOneGradient;
      // No cast: the gradient and shadow views may be any View subclass.
      View sectionOneGradient = rootView.findViewById(id);
      if (sectionOneGradient == null) {
        break missingId;
      }

      id = R.id.sectionOneImage;
      ImageView sectionOneImage = (ImageView) rootView.findViewById(id);
      if (sectionOneImage == null) {
        break missingId;
      }

      id = R.id.sectionTwoGradient;
      View sectionTwoGradient = rootView.findViewById(id);
      if (sectionTwoGradient == null) {
        break missingId;
      }

      id = R.id.sectionTwoImage;
      ImageView sectionTwoImage = (ImageView) rootView.findViewById(id);
      if (sectionTwoImage == null) {
        break missingId;
      }

      id = R.id.splitWorksheetButton;
      ImageButton splitWorksheetButton = (ImageButton) rootView.findViewById(id);
      if (splitWorksheetButton == null) {
        break missingId;
      }

      id = R.id.toggleLinkBadgeOne;
      ImageView toggleLinkBadgeOne = (ImageView) rootView.findViewById(id);
      if (toggleLinkBadgeOne == null) {
        break missingId;
      }

      id = R.id.toggleLinkBadgeTwo;
      ImageView toggleLinkBadgeTwo = (ImageView) rootView.findViewById(id);
      if (toggleLinkBadgeTwo == null) {
        break missingId;
      }

      id = R.id.toggleOffLinkBadgeOne;
      ImageView toggleOffLinkBadgeOne = (ImageView) rootView.findViewById(id);
      if (toggleOffLinkBadgeOne == null) {
        break missingId;
      }

      id = R.id.toggleOffLinkBadgeTwo;
      ImageView toggleOffLinkBadgeTwo = (ImageView) rootView.findViewById(id);
      if (toggleOffLinkBadgeTwo == null) {
        break missingId;
      }

      id = R.id.worksheetBottomSection;
      RelativeLayout worksheetBottomSection = (RelativeLayout) rootView.findViewById(id);
      if (worksheetBottomSection == null) {
        break missingId;
      }

      id = R.id.worksheetShadow;
      View worksheetShadow = rootView.findViewById(id);
      if (worksheetShadow == null) {
        break missingId;
      }

      id = R.id.worksheetTopSection;
      RelativeLayout worksheetTopSection = (RelativeLayout) rootView.findViewById(id);
      if (worksheetTopSection == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a missing view is reported before a
      // wrong root type.
      return new WorkspaceEditorWorksheetBinding((FrameLayout) rootView, addWorksheetButton, linkBadgeOne, linkBadgeTwo, pendingWorksheetOneText, pendingWorksheetText, pendingWorksheetTwoText, removeSectionOneButton, removeSectionTwoButton, resourceOneContainer, resourceOneDescription, resourceOneInfoCover, resourceOneTitle, resourceTwoContainer, resourceTwoDescription, resourceTwoInfoCover, resourceTwoTitle, sectionOneGradient, sectionOneImage, sectionTwoGradient, sectionTwoImage, splitWorksheetButton, toggleLinkBadgeOne, toggleLinkBadgeTwo, toggleOffLinkBadgeOne, toggleOffLinkBadgeTwo, worksheetBottomSection, worksheetShadow, worksheetTopSection);
    }
    // getResourceName turns the int id back into its full name, of the form package:id/entry, for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure carries the missing id's name and is raised before any instance exists.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
