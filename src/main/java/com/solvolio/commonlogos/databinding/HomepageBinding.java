/*
 * Holds typed references to the home page layout, whose root is a HomepageView. It exposes a
 * toolbar container, a RecyclerView of sections, and the binding of an included loading-progress
 * layout. inflate builds the tree and bind resolves the children in order, throwing on the first
 * missing one. The included layout is checked in two steps: its view must exist under the include
 * ID, and then its own binding class binds it.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.homepage.view.HomepageView;

/**
 * Collects UI elements in homepage.
 */
public final class HomepageBinding implements ViewBinding {
  @NonNull
  private final HomepageView rootView;

  @NonNull
  public final FrameLayout toolbarContainer;

  @NonNull
  public final RecyclerView sectionList;

  /**
   * A nested binding for the included layout, so its inner views are reached through this object
   * rather than by separate fields here.
   */
  @NonNull
  public final ReadingPlanLoadingProgressBinding loadingProgressInclude;

  private HomepageBinding(@NonNull HomepageView rootView, @NonNull FrameLayout toolbarContainer, @NonNull RecyclerView sectionList, @NonNull ReadingPlanLoadingProgressBinding loadingProgressInclude) {
    this.rootView = rootView;
    this.toolbarContainer = toolbarContainer;
    this.sectionList = sectionList;
    this.loadingProgressInclude = loadingProgressInclude;
  }

  @Override
  @NonNull
  public HomepageView getRoot() {
    // Returns the root as HomepageView so callers can use that type's members without a cast.
    return rootView;
  }

  @NonNull
  public static HomepageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the returned view is the layout root that bind casts
    // to HomepageView.
    View root = inflater.inflate(R.layout.homepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar_container;
      FrameLayout toolbarContainer = (FrameLayout) rootView.findViewById(id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.section_list;
      RecyclerView sectionList = (RecyclerView) rootView.findViewById(id);
      if (sectionList == null) {
        break missingId;
      }

      id = R.id.loading_progress_include;
      // The included layout is found by the ID set on its include. This step checks only that the
      // view exists; its inner views are checked by the nested bind call that follows.
      View loadingProgressIncludeView = rootView.findViewById(id);
      if (loadingProgressIncludeView == null) {
        break missingId;
      }
      // Called only after the include view was found, so a missing include is reported with this
      // class's message and ID.
      ReadingPlanLoadingProgressBinding loadingProgressInclude = ReadingPlanLoadingProgressBinding.bind(loadingProgressIncludeView);

      // The cast requires the layout root to be a HomepageView.
      return new HomepageBinding((HomepageView) rootView, toolbarContainer, sectionList, loadingProgressInclude);
    }
    // Resolves the missing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
