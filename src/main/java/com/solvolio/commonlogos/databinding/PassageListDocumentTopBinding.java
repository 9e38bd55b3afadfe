/*
 * Binds the top section of the passage-list document, a LinearLayout root holding header rows,
 * text views and two ImageViews. inflate creates the tree and calls bind. bind finds six children
 * by ID in declaration order and casts each to its expected widget type. A missing child stops the
 * search and raises a NullPointerException naming that child's resource; a child of the wrong type
 * raises ClassCastException at its cast.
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
 * Collects UI elements in passage_list_document_top.
 */
public final class PassageListDocumentTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView modeButton;

  @NonNull
  public final LinearLayout passageListHeader;

  @NonNull
  public final LinearLayout passageListTranslationHeader;

  @NonNull
  public final TextView passageListTranslationText;

  @NonNull
  public final TextView passagesCount;

  @NonNull
  public final ImageView sortButton;

  private PassageListDocumentTopBinding(@NonNull LinearLayout rootView, @NonNull ImageView modeButton, @NonNull LinearLayout passageListHeader, @NonNull LinearLayout passageListTranslationHeader, @NonNull TextView passageListTranslationText, @NonNull TextView passagesCount, @NonNull ImageView sortButton) {
    this.rootView = rootView;
    this.modeButton = modeButton;
    this.passageListHeader = passageListHeader;
    this.passageListTranslationHeader = passageListTranslationHeader;
    this.passageListTranslationText = passageListTranslationText;
    this.passagesCount = passagesCount;
    this.sortButton = sortButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PassageListDocumentTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the view detached while still letting parent supply layout
    // parameters; the flag below decides whether it is added.
    View root = inflater.inflate(R.layout.passage_list_document_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PassageListDocumentTopBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it identifies the view that was not
    // found. If passages_count alone is absent, the first four lookups succeed and the exception
    // message ends with the resource name of passages_count.
    missingId: {
      id = R.id.mode_button;
      ImageView modeButton = (ImageView) rootView.findViewById(id);
      if (modeButton == null) {
        break missingId;
      }

      id = R.id.passage_list_header;
      LinearLayout passageListHeader = (LinearLayout) rootView.findViewById(id);
      if (passageListHeader == null) {
        break missingId;
      }

      id = R.id.passage_list_translation_header;
      LinearLayout passageListTranslationHeader = (LinearLayout) rootView.findViewById(id);
      if (passageListTranslationHeader == null) {
        break missingId;
      }

      id = R.id.passage_list_translation_text;
      TextView passageListTranslationText = (TextView) rootView.findViewById(id);
      if (passageListTranslationText == null) {
        break missingId;
      }

      id = R.id.passages_count;
      TextView passagesCount = (TextView) rootView.findViewById(id);
      if (passagesCount == null) {
        break missingId;
      }

      id = R.id.sort_button;
      ImageView sortButton = (ImageView) rootView.findViewById(id);
      if (sortButton == null) {
        break missingId;
      }

      return new PassageListDocumentTopBinding((LinearLayout) rootView, modeButton, passageListHeader, passageListTranslationHeader, passageListTranslationText, passagesCount, sortButton);
    }
    // getResourceName turns the integer ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
