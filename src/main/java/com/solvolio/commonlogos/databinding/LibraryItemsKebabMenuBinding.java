/*
 * Binds a menu layout whose root ConstraintLayout holds four Group widgets, exposed as fields so
 * callers can switch whole sets of views on or off through each Group's visibility. inflate
 * creates the tree and passes it to bind, which checks all four ids before the only construction;
 * getRoot returns the container.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in library_items_kebab_menu.
 */
public final class LibraryItemsKebabMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group downloadGroup;

  @NonNull
  public final Group readLaterAddGroup;

  @NonNull
  public final Group readLaterRemoveGroup;

  @NonNull
  public final Group removeGroup;

  private LibraryItemsKebabMenuBinding(@NonNull ConstraintLayout rootView, @NonNull Group downloadGroup, @NonNull Group readLaterAddGroup, @NonNull Group readLaterRemoveGroup, @NonNull Group removeGroup) {
    this.rootView = rootView;
    this.downloadGroup = downloadGroup;
    this.readLaterAddGroup = readLaterAddGroup;
    this.readLaterRemoveGroup = readLaterRemoveGroup;
    this.removeGroup = removeGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryItemsKebabMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout parameters from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryItemsKebabMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does so afterwards, so bind receives the menu root and
    // parent must be non-null when attaching.
    View root = inflater.inflate(R.layout.library_items_kebab_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryItemsKebabMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked in field order; the first null stops the scan and its id is the one named in the
      // exception.
      id = R.id.download_group;
      Group downloadGroup = (Group) rootView.findViewById(id);
      if (downloadGroup == null) {
        break missingId;
      }

      id = R.id.read_later_add_group;
      Group readLaterAddGroup = (Group) rootView.findViewById(id);
      if (readLaterAddGroup == null) {
        break missingId;
      }

      id = R.id.read_later_remove_group;
      Group readLaterRemoveGroup = (Group) rootView.findViewById(id);
      if (readLaterRemoveGroup == null) {
        break missingId;
      }

      id = R.id.remove_group;
      Group removeGroup = (Group) rootView.findViewById(id);
      if (removeGroup == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout this cast throws ClassCastException even though
      // every Group was found.
      return new LibraryItemsKebabMenuBinding((ConstraintLayout) rootView, downloadGroup, readLaterAddGroup, readLaterRemoveGroup, removeGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
