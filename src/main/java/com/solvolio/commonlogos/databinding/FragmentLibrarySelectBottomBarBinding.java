/*
 * Holds the text and kebab menu views of the library's select bottom bar, whose root must be a
 * LinearLayout. It is bound either after its own inflate or by FragmentLibraryBinding.bind on the
 * view under include_select_bottom_bar. In both cases bind throws NullPointerException naming the
 * first missing id.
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
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in fragment_library_select_bottom_bar.
 */
public final class FragmentLibrarySelectBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text;

  @NonNull
  public final ImageView kebabMenu;

  private FragmentLibrarySelectBottomBarBinding(@NonNull LinearLayout rootView, @NonNull TextView text, @NonNull ImageView kebabMenu) {
    this.rootView = rootView;
    this.text = text;
    this.kebabMenu = kebabMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibrarySelectBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root's layout attributes give no layout parameters
    // until a caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibrarySelectBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_library_select_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibrarySelectBottomBarBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves the block with id naming the missed view, and text is checked before
    // kebab_menu. Otherwise only the return ends the block.
    missingId: {
      id = R.id.text;
      TextView text = (TextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.kebab_menu;
      ImageView kebabMenu = (ImageView) rootView.findViewById(id);
      if (kebabMenu == null) {
        break missingId;
      }

      return new FragmentLibrarySelectBottomBarBinding((LinearLayout) rootView, text, kebabMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
