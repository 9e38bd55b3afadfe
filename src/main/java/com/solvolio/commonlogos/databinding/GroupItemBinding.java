/*
 * Holds typed references to the avatar, name, subtitle and checkmark views of a group list item
 * whose root is a LinearLayout. Both inflate overloads lead to bind. bind finds each child by ID
 * in order and either builds the instance or throws a NullPointerException carrying the resource
 * name of the first missing ID.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.android.volley.toolbox.NetworkImageView;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in group_item.
 */
public final class GroupItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NetworkImageView groupAvatar;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final TextView groupSubtitle;

  @NonNull
  public final ImageView itemCheckmark;

  private GroupItemBinding(@NonNull LinearLayout rootView, @NonNull NetworkImageView groupAvatar, @NonNull TextView groupName, @NonNull TextView groupSubtitle, @NonNull ImageView itemCheckmark) {
    this.rootView = rootView;
    this.groupAvatar = groupAvatar;
    this.groupName = groupName;
    this.groupSubtitle = groupSubtitle;
    this.itemCheckmark = itemCheckmark;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as LinearLayout, narrowing ViewBinding's View return type so callers need
    // no cast.
    return rootView;
  }

  @NonNull
  public static GroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout parameters and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching, so bind receives the item root; attachment, when
    // asked for, happens through addView below.
    View root = inflater.inflate(R.layout.group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still naming the missing view, which the
    // code after the block turns into the exception message.
    missingId: {
      id = R.id.group_avatar;
      NetworkImageView groupAvatar = (NetworkImageView) rootView.findViewById(id);
      if (groupAvatar == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = (TextView) rootView.findViewById(id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.group_subtitle;
      TextView groupSubtitle = (TextView) rootView.findViewById(id);
      if (groupSubtitle == null) {
        break missingId;
      }

      id = R.id.item_checkmark;
      ImageView itemCheckmark = (ImageView) rootView.findViewById(id);
      if (itemCheckmark == null) {
        break missingId;
      }

      // The cast requires the item's root to be a LinearLayout, or a ClassCastException is thrown.
      return new GroupItemBinding((LinearLayout) rootView, groupAvatar, groupName, groupSubtitle, itemCheckmark);
    }
    // The message uses the full resource name, such as one ending in id/item_checkmark when the
    // checkmark is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
