/*
 * Holds typed references to the image view and two text views of the reading_plan_media_item
 * layout, which has a LinearLayout root. Inflation goes through bind, which finds each view by id
 * in a fixed order and throws on the first one it cannot find. Instances come only from bind, and
 * their fields are final.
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
 * Collects UI elements in reading_plan_media_item.
 */
public final class ReadingPlanMediaItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView votdImage;

  @NonNull
  public final TextView votdRangeText;

  @NonNull
  public final TextView votdShareText;

  private ReadingPlanMediaItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView votdImage, @NonNull TextView votdRangeText, @NonNull TextView votdShareText) {
    this.rootView = rootView;
    this.votdImage = votdImage;
    this.votdRangeText = votdRangeText;
    this.votdShareText = votdShareText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPlanMediaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPlanMediaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this layout's own root, which bind then
    // searches; a non-null parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.reading_plan_media_item, parent, false);
    if (attachToParent) {
      // Attaching calls addView on parent directly, so attachToParent may be true only when a
      // parent is passed.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPlanMediaItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup. If votd_range_text is absent, the break leaves id
    // at that value, the message names it, and votd_share_text is never looked up.
    missingId: {
      id = R.id.votd_image;
      ImageView votdImage = (ImageView) rootView.findViewById(id);
      if (votdImage == null) {
        break missingId;
      }

      id = R.id.votd_range_text;
      TextView votdRangeText = (TextView) rootView.findViewById(id);
      if (votdRangeText == null) {
        break missingId;
      }

      id = R.id.votd_share_text;
      TextView votdShareText = (TextView) rootView.findViewById(id);
      if (votdShareText == null) {
        break missingId;
      }

      return new ReadingPlanMediaItemBinding((LinearLayout) rootView, votdImage, votdRangeText, votdShareText);
    }
    // getResourceName gives the full name in package:type/entry form, so the message shows the id
    // as written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
