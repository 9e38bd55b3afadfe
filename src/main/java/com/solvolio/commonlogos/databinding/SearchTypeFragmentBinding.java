/*
 * Binds the search_type_fragment layout: a RecyclerView and an included search toolbar under a
 * LinearLayout root. bind finds the recycler, then finds the include's root and binds it with
 * SearchToolbarBinding.bind, storing that nested binding. An absent id at either level ends in a
 * NullPointerException that names it.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in search_type_fragment.
 */
public final class SearchTypeFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView searchTypeRecycler;

  @NonNull
  public final SearchToolbarBinding searchTypeToolbar;

  private SearchTypeFragmentBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView searchTypeRecycler, @NonNull SearchToolbarBinding searchTypeToolbar) {
    this.rootView = rootView;
    this.searchTypeRecycler = searchTypeRecycler;
    this.searchTypeToolbar = searchTypeToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchTypeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only; a true attachToParent requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.search_type_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchTypeFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.search_type_recycler;
      RecyclerView searchTypeRecycler = (RecyclerView) rootView.findViewById(id);
      if (searchTypeRecycler == null) {
        break missingId;
      }

      id = R.id.search_type_toolbar;
      // Looked up as a plain View because the nested binding performs its own cast and checks.
      View searchTypeToolbarView = rootView.findViewById(id);
      if (searchTypeToolbarView == null) {
        break missingId;
      }
      // This runs last, so a missing search_type_recycler is reported before any problem inside
      // the toolbar include.
      SearchToolbarBinding searchTypeToolbar = SearchToolbarBinding.bind(searchTypeToolbarView);

      // The root must be a LinearLayout.
      return new SearchTypeFragmentBinding((LinearLayout) rootView, searchTypeRecycler, searchTypeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
