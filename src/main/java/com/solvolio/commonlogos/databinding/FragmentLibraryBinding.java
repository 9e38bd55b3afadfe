/*
 * Holds the views of the library screen layout, including two included layouts bound through their
 * own binding classes. Both inflate overloads end in bind, which looks up every required view by
 * id in a fixed order. bind throws NullPointerException naming the first id it doesn't find. The
 * root must be a LinearLayout, because bind casts it.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.google.android.flexbox.FlexboxLayout;
import com.solvolio.commonlogos.R;
import com.solvolio.utility.android.ClearableAutoCompleteTextView;

/**
 * Collects UI elements in fragment_library.
 */
public final class FragmentLibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar dialogToolbar;

  @NonNull
  public final ImageView facetFilter;

  @NonNull
  public final FlexboxLayout facetFiltersApplied;

  @NonNull
  public final TextView inYourLibrary;

  /**
   * Bound from the view carrying include_message_bar, so LibraryMessageBarBinding.bind checks that
   * view's own required children.
   */
  @NonNull
  public final LibraryMessageBarBinding includeMessageBar;

  @NonNull
  public final FragmentLibrarySelectBottomBarBinding includeSelectBottomBar;

  @NonNull
  public final ClearableAutoCompleteTextView libraryListFilter;

  @NonNull
  public final FrameLayout masterPane;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView resourceCount;

  @NonNull
  public final TextView resourcesCountTitle;

  @NonNull
  public final ImageView sortImage;

  private FragmentLibraryBinding(@NonNull LinearLayout rootView, @NonNull Toolbar dialogToolbar, @NonNull ImageView facetFilter, @NonNull FlexboxLayout facetFiltersApplied, @NonNull TextView inYourLibrary, @NonNull LibraryMessageBarBinding includeMessageBar, @NonNull FragmentLibrarySelectBottomBarBinding includeSelectBottomBar, @NonNull ClearableAutoCompleteTextView libraryListFilter, @NonNull FrameLayout masterPane, @NonNull ProgressBar progressBar, @NonNull TextView resourceCount, @NonNull TextView resourcesCountTitle, @NonNull ImageView sortImage) {
    this.rootView = rootView;
    this.dialogToolbar = dialogToolbar;
    this.facetFilter = facetFilter;
    this.facetFiltersApplied = facetFiltersApplied;
    this.inYourLibrary = inYourLibrary;
    this.includeMessageBar = includeMessageBar;
    this.includeSelectBottomBar = includeSelectBottomBar;
    this.libraryListFilter = libraryListFilter;
    this.masterPane = masterPane;
    this.progressBar = progressBar;
    this.resourceCount = resourceCount;
    this.resourcesCountTitle = resourcesCountTitle;
    this.sortImage = sortImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and doesn't attach, so the root's layout attributes give no layout
    // parameters until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for its layout parameters, but added only when attachToParent is
    // set; parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the labelled block with id naming the view just missed. The block ends
    // normally only by returning the binding, so the lines after it run only on failure.
    missingId: {
      id = R.id.dialog_toolbar;
      Toolbar dialogToolbar = (Toolbar) rootView.findViewById(id);
      if (dialogToolbar == null) {
        break missingId;
      }

      id = R.id.facet_filter;
      ImageView facetFilter = (ImageView) rootView.findViewById(id);
      if (facetFilter == null) {
        break missingId;
      }

      id = R.id.facet_filters_applied;
      FlexboxLayout facetFiltersApplied = (FlexboxLayout) rootView.findViewById(id);
      if (facetFiltersApplied == null) {
        break missingId;
      }

      id = R.id.in_your_library;
      TextView inYourLibrary = (TextView) rootView.findViewById(id);
      if (inYourLibrary == null) {
        break missingId;
      }

      // An included layout is found by its include id, which becomes the id of the included root,
      // and is then bound by that layout's binding class. A missing child inside it throws from
      // that bind with the child's id, not from here.
      id = R.id.include_message_bar;
      View includeMessageBarView = rootView.findViewById(id);
      if (includeMessageBarView == null) {
        break missingId;
      }
      LibraryMessageBarBinding includeMessageBar = LibraryMessageBarBinding.bind(includeMessageBarView);

      id = R.id.include_select_bottom_bar;
      View includeSelectBottomBarView = rootView.findViewById(id);
      if (includeSelectBottomBarView == null) {
        break missingId;
      }
      FragmentLibrarySelectBottomBarBinding includeSelectBottomBar = FragmentLibrarySelectBottomBarBinding.bind(includeSelectBottomBarView);

      id = R.id.library_list_filter;
      // A view of another class under this id fails with ClassCastException instead of the
      // missing-id message.
      ClearableAutoCompleteTextView libraryListFilter = (ClearableAutoCompleteTextView) rootView.findViewById(id);
      if (libraryListFilter == null) {
        break missingId;
      }

      id = R.id.master_pane;
      FrameLayout masterPane = (FrameLayout) rootView.findViewById(id);
      if (masterPane == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resource_count;
      TextView resourceCount = (TextView) rootView.findViewById(id);
      if (resourceCount == null) {
        break missingId;
      }

      id = R.id.resources_count_title;
      TextView resourcesCountTitle = (TextView) rootView.findViewById(id);
      if (resourcesCountTitle == null) {
        break missingId;
      }

      id = R.id.sort_image;
      ImageView sortImage = (ImageView) rootView.findViewById(id);
      if (sortImage == null) {
        break missingId;
      }

      // The arguments must stay in the constructor's parameter order. Several share a type, so a
      // swap would still compile.
      return new FragmentLibraryBinding((LinearLayout) rootView, dialogToolbar, facetFilter, facetFiltersApplied, inYourLibrary, includeMessageBar, includeSelectBottomBar, libraryListFilter, masterPane, progressBar, resourceCount, resourcesCountTitle, sortImage);
    }
    // getResourceName gives the id's full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
