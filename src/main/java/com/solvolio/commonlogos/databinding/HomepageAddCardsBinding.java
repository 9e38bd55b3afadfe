/*
 * Holds typed references to a layout that shows two lists of addable entries, an upper and a lower
 * one. Each list has its own title, RecyclerView and empty-state message, and a separator sits
 * between the two sets. inflate produces the tree and passes it to bind. bind resolves all seven
 * children in order and throws on the first one it cannot find.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in homepage_add_cards.
 */
public final class HomepageAddCardsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Together with addableList and emptyMessage, this makes up the upper set; the fields ending in
   * Bottom form the matching lower set.
   */
  @NonNull
  public final TextView listTitle;

  @NonNull
  public final RecyclerView addableList;

  @NonNull
  public final TextView emptyMessage;

  /**
   * Typed as plain View because only its presence is required; bind fetches it without a cast.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView listTitleBottom;

  @NonNull
  public final RecyclerView addableListBottom;

  @NonNull
  public final TextView emptyMessageBottom;

  private HomepageAddCardsBinding(@NonNull LinearLayout rootView, @NonNull TextView listTitle, @NonNull RecyclerView addableList, @NonNull TextView emptyMessage, @NonNull View separator, @NonNull TextView listTitleBottom, @NonNull RecyclerView addableListBottom, @NonNull TextView emptyMessageBottom) {
    this.rootView = rootView;
    this.listTitle = listTitle;
    this.addableList = addableList;
    this.emptyMessage = emptyMessage;
    this.separator = separator;
    this.listTitleBottom = listTitleBottom;
    this.addableListBottom = addableListBottom;
    this.emptyMessageBottom = emptyMessageBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as LinearLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static HomepageAddCardsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageAddCardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the returned view is the layout root that bind
    // expects. When a parent is given, it only shapes the layout parameters unless attachToParent
    // is true.
    View root = inflater.inflate(R.layout.homepage_add_cards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageAddCardsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run from the upper set through the separator to the lower set. A break at any step
    // skips the rest and reports the ID held in id.
    missingId: {
      id = R.id.list_title;
      TextView listTitle = (TextView) rootView.findViewById(id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.addable_list;
      RecyclerView addableList = (RecyclerView) rootView.findViewById(id);
      if (addableList == null) {
        break missingId;
      }

      id = R.id.empty_message;
      TextView emptyMessage = (TextView) rootView.findViewById(id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.separator;
      // Without a cast, any view type carrying this ID satisfies the lookup, unlike the typed
      // lookups around it, which throw ClassCastException on a type mismatch.
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.list_title_bottom;
      TextView listTitleBottom = (TextView) rootView.findViewById(id);
      if (listTitleBottom == null) {
        break missingId;
      }

      id = R.id.addable_list_bottom;
      RecyclerView addableListBottom = (RecyclerView) rootView.findViewById(id);
      if (addableListBottom == null) {
        break missingId;
      }

      id = R.id.empty_message_bottom;
      TextView emptyMessageBottom = (TextView) rootView.findViewById(id);
      if (emptyMessageBottom == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout requires that type at the layout root.
      return new HomepageAddCardsBinding((LinearLayout) rootView, listTitle, addableList, emptyMessage, separator, listTitleBottom, addableListBottom, emptyMessageBottom);
    }
    // The ID is converted to its package:type/entry name, so the exception says which child is
    // absent, for example id/empty_message_bottom.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
