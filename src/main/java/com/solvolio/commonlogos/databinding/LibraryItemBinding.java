/*
 * Gives a library row's views typed access: a selection checkbox, cover, title and description
 * texts, audio and download icons with a circular download progress bar, a menu icon, two reading
 * progress indicators and a plan label. Callers inflate the layout, or pass an existing view to
 * bind, and then read the public final fields; the binding holds no other state. bind is the only
 * path to an instance and fails with a NullPointerException naming the first absent view, so a
 * constructed binding has every field set.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.ReadingProgressIndicator;

/**
 * Collects UI elements in library_item.
 */
public final class LibraryItemBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot, typed as the layout's LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox itemCheckbox;

  @NonNull
  public final ImageView libraryInfoAudio;

  @NonNull
  public final CoverImageView libraryInfoCover;

  @NonNull
  public final TextView libraryInfoDescription;

  @NonNull
  public final ImageView libraryInfoDownload;

  @NonNull
  public final CircularProgressBar libraryInfoDownloadProgress;

  @NonNull
  public final LinearLayout libraryInfoRow;

  @NonNull
  public final TextView libraryInfoTitle;

  @NonNull
  public final ImageView libraryItemKebabMenu;

  @NonNull
  public final ReadingProgressIndicator readingProgressIndicatorCircle;

  @NonNull
  public final ReadingProgressIndicator readingProgressIndicatorSmall;

  @NonNull
  public final TextView startReadingPlan;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null.
   */
  private LibraryItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox itemCheckbox, @NonNull ImageView libraryInfoAudio, @NonNull CoverImageView libraryInfoCover, @NonNull TextView libraryInfoDescription, @NonNull ImageView libraryInfoDownload, @NonNull CircularProgressBar libraryInfoDownloadProgress, @NonNull LinearLayout libraryInfoRow, @NonNull TextView libraryInfoTitle, @NonNull ImageView libraryItemKebabMenu, @NonNull ReadingProgressIndicator readingProgressIndicatorCircle, @NonNull ReadingProgressIndicator readingProgressIndicatorSmall, @NonNull TextView startReadingPlan) {
    this.rootView = rootView;
    this.itemCheckbox = itemCheckbox;
    this.libraryInfoAudio = libraryInfoAudio;
    this.libraryInfoCover = libraryInfoCover;
    this.libraryInfoDescription = libraryInfoDescription;
    this.libraryInfoDownload = libraryInfoDownload;
    this.libraryInfoDownloadProgress = libraryInfoDownloadProgress;
    this.libraryInfoRow = libraryInfoRow;
    this.libraryInfoTitle = libraryInfoTitle;
    this.libraryItemKebabMenu = libraryItemKebabMenu;
    this.readingProgressIndicatorCircle = readingProgressIndicatorCircle;
    this.readingProgressIndicatorSmall = readingProgressIndicatorSmall;
    this.startReadingPlan = startReadingPlan;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout parameters from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; when attachToParent is true the root is added with
    // addView afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.library_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error code below; Java keeps
    // labels apart from variable names, so the String named missingId later does not clash.
    missingId: {
      // The twelve lookups run in a fixed order and stop at the first null, so if both the
      // checkbox and the title are missing, only the checkbox id is reported.
      id = R.id.item_checkbox;
      CheckBox itemCheckbox = (CheckBox) rootView.findViewById(id);
      if (itemCheckbox == null) {
        break missingId;
      }

      id = R.id.library_info_audio;
      ImageView libraryInfoAudio = (ImageView) rootView.findViewById(id);
      if (libraryInfoAudio == null) {
        break missingId;
      }

      id = R.id.library_info_cover;
      // findViewById searches the root and its descendants; the cast throws ClassCastException,
      // not the NullPointerException below, if the view with this id is not a CoverImageView.
      CoverImageView libraryInfoCover = (CoverImageView) rootView.findViewById(id);
      if (libraryInfoCover == null) {
        break missingId;
      }

      id = R.id.library_info_description;
      TextView libraryInfoDescription = (TextView) rootView.findViewById(id);
      if (libraryInfoDescription == null) {
        break missingId;
      }

      id = R.id.library_info_download;
      ImageView libraryInfoDownload = (ImageView) rootView.findViewById(id);
      if (libraryInfoDownload == null) {
        break missingId;
      }

      id = R.id.library_info_download_progress;
      CircularProgressBar libraryInfoDownloadProgress = (CircularProgressBar) rootView.findViewById(id);
      if (libraryInfoDownloadProgress == null) {
        break missingId;
      }

      id = R.id.library_info_row;
      LinearLayout libraryInfoRow = (LinearLayout) rootView.findViewById(id);
      if (libraryInfoRow == null) {
        break missingId;
      }

      id = R.id.library_info_title;
      TextView libraryInfoTitle = (TextView) rootView.findViewById(id);
      if (libraryInfoTitle == null) {
        break missingId;
      }

      id = R.id.library_item_kebab_menu;
      ImageView libraryItemKebabMenu = (ImageView) rootView.findViewById(id);
      if (libraryItemKebabMenu == null) {
        break missingId;
      }

      id = R.id.reading_progress_indicator_circle;
      ReadingProgressIndicator readingProgressIndicatorCircle = (ReadingProgressIndicator) rootView.findViewById(id);
      if (readingProgressIndicatorCircle == null) {
        break missingId;
      }

      id = R.id.reading_progress_indicator_small;
      ReadingProgressIndicator readingProgressIndicatorSmall = (ReadingProgressIndicator) rootView.findViewById(id);
      if (readingProgressIndicatorSmall == null) {
        break missingId;
      }

      id = R.id.start_reading_plan;
      TextView startReadingPlan = (TextView) rootView.findViewById(id);
      if (startReadingPlan == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout, so a layout whose top element is another type
      // fails here with ClassCastException.
      return new LibraryItemBinding((LinearLayout) rootView, itemCheckbox, libraryInfoAudio, libraryInfoCover, libraryInfoDescription, libraryInfoDownload, libraryInfoDownloadProgress, libraryInfoRow, libraryInfoTitle, libraryItemKebabMenu, readingProgressIndicatorCircle, readingProgressIndicatorSmall, startReadingPlan);
    }
    // getResourceName turns the stored int into a readable name of the form
    // package:id/start_reading_plan for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
