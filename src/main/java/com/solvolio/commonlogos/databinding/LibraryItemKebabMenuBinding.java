/*
 * Binds a layout whose ConstraintLayout root holds a header with cover, title, description and
 * audio icon, a read-later text, and several ConstraintLayout Group widgets. Changing a Group's
 * visibility is applied by ConstraintLayout to each view the Group references, so callers can show
 * or hide whole sets of views through these fields. inflate creates the tree and calls bind, bind
 * resolves all twelve children and builds the binding, and getRoot returns the container.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in library_item_kebab_menu.
 */
public final class LibraryItemKebabMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Group draws nothing itself; its visibility and elevation are pushed onto the views listed in
   * its referenced ids.
   */
  @NonNull
  public final Group aboutGroup;

  @NonNull
  public final Group downloadGroup;

  @NonNull
  public final ImageView libraryInfoAudio;

  @NonNull
  public final CoverImageView libraryInfoCover;

  @NonNull
  public final TextView libraryInfoDescription;

  @NonNull
  public final TextView libraryInfoReadLaterText;

  @NonNull
  public final TextView libraryInfoTitle;

  @NonNull
  public final Group readLaterGroup;

  @NonNull
  public final Group removeGroup;

  @NonNull
  public final Group resetReadingProgressGroup;

  @NonNull
  public final Group searchGroup;

  @NonNull
  public final Group startPlanGroup;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null.
   */
  private LibraryItemKebabMenuBinding(@NonNull ConstraintLayout rootView, @NonNull Group aboutGroup, @NonNull Group downloadGroup, @NonNull ImageView libraryInfoAudio, @NonNull CoverImageView libraryInfoCover, @NonNull TextView libraryInfoDescription, @NonNull TextView libraryInfoReadLaterText, @NonNull TextView libraryInfoTitle, @NonNull Group readLaterGroup, @NonNull Group removeGroup, @NonNull Group resetReadingProgressGroup, @NonNull Group searchGroup, @NonNull Group startPlanGroup) {
    this.rootView = rootView;
    this.aboutGroup = aboutGroup;
    this.downloadGroup = downloadGroup;
    this.libraryInfoAudio = libraryInfoAudio;
    this.libraryInfoCover = libraryInfoCover;
    this.libraryInfoDescription = libraryInfoDescription;
    this.libraryInfoReadLaterText = libraryInfoReadLaterText;
    this.libraryInfoTitle = libraryInfoTitle;
    this.readLaterGroup = readLaterGroup;
    this.removeGroup = removeGroup;
    this.resetReadingProgressGroup = resetReadingProgressGroup;
    this.searchGroup = searchGroup;
    this.startPlanGroup = startPlanGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryItemKebabMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout parameters from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryItemKebabMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done with addView after inflation rather than by the inflater, so bind always
    // gets the menu root and never the parent; parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.library_item_kebab_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryItemKebabMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Groups and views are checked in this fixed order and the first null stops the scan, so
      // with both about_group and search_group missing only about_group is reported.
      id = R.id.about_group;
      Group aboutGroup = (Group) rootView.findViewById(id);
      if (aboutGroup == null) {
        break missingId;
      }

      id = R.id.download_group;
      Group downloadGroup = (Group) rootView.findViewById(id);
      if (downloadGroup == null) {
        break missingId;
      }

      id = R.id.library_info_audio;
      ImageView libraryInfoAudio = (ImageView) rootView.findViewById(id);
      if (libraryInfoAudio == null) {
        break missingId;
      }

      id = R.id.library_info_cover;
      // These casts rely on the layout: an id bound to a different widget class raises
      // ClassCastException before the null check is reached.
      CoverImageView libraryInfoCover = (CoverImageView) rootView.findViewById(id);
      if (libraryInfoCover == null) {
        break missingId;
      }

      id = R.id.library_info_description;
      TextView libraryInfoDescription = (TextView) rootView.findViewById(id);
      if (libraryInfoDescription == null) {
        break missingId;
      }

      id = R.id.library_info_read_later_text;
      TextView libraryInfoReadLaterText = (TextView) rootView.findViewById(id);
      if (libraryInfoReadLaterText == null) {
        break missingId;
      }

      id = R.id.library_info_title;
      TextView libraryInfoTitle = (TextView) rootView.findViewById(id);
      if (libraryInfoTitle == null) {
        break missingId;
      }

      id = R.id.read_later_group;
      Group readLaterGroup = (Group) rootView.findViewById(id);
      if (readLaterGroup == null) {
        break missingId;
      }

      id = R.id.remove_group;
      Group removeGroup = (Group) rootView.findViewById(id);
      if (removeGroup == null) {
        break missingId;
      }

      id = R.id.reset_reading_progress_group;
      Group resetReadingProgressGroup = (Group) rootView.findViewById(id);
      if (resetReadingProgressGroup == null) {
        break missingId;
      }

      id = R.id.search_group;
      Group searchGroup = (Group) rootView.findViewById(id);
      if (searchGroup == null) {
        break missingId;
      }

      id = R.id.start_plan_group;
      Group startPlanGroup = (Group) rootView.findViewById(id);
      if (startPlanGroup == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout this cast throws ClassCastException even though
      // every child was found.
      return new LibraryItemKebabMenuBinding((ConstraintLayout) rootView, aboutGroup, downloadGroup, libraryInfoAudio, libraryInfoCover, libraryInfoDescription, libraryInfoReadLaterText, libraryInfoTitle, readLaterGroup, removeGroup, resetReadingProgressGroup, searchGroup, startPlanGroup);
    }
    // getResourceName turns the stored int into a name of the form package:id/start_plan_group for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
