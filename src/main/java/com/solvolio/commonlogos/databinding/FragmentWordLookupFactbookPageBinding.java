/*
 * Holds the views of a factbook page in the word lookup under a ScrollView root, three of them
 * rich-text views. inflate builds the layout against the parent and passes the root to bind. bind
 * looks up each required view by id in a fixed order and throws NullPointerException naming the
 * first missing one.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.LogosRichTextView;

/**
 * Collects UI elements in fragment_word_lookup_factbook_page.
 */
public final class FragmentWordLookupFactbookPageBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView articleIcon;

  @NonNull
  public final TextView articleSubtitle;

  @NonNull
  public final TextView articleTitle;

  @NonNull
  public final LogosRichTextView description;

  @NonNull
  public final ImageView kebab;

  @NonNull
  public final LogosRichTextView keyArticle;

  @NonNull
  public final TextView keyArticleTitle;

  @NonNull
  public final TextView openFactbookPage;

  @NonNull
  public final TextView showAllEntries;

  private FragmentWordLookupFactbookPageBinding(@NonNull ScrollView rootView, @NonNull ImageView articleIcon, @NonNull TextView articleSubtitle, @NonNull TextView articleTitle, @NonNull LogosRichTextView description, @NonNull ImageView kebab, @NonNull LogosRichTextView keyArticle, @NonNull TextView keyArticleTitle, @NonNull TextView openFactbookPage, @NonNull TextView showAllEntries) {
    this.rootView = rootView;
    this.articleIcon = articleIcon;
    this.articleSubtitle = articleSubtitle;
    this.articleTitle = articleTitle;
    this.description = description;
    this.kebab = kebab;
    this.keyArticle = keyArticle;
    this.keyArticleTitle = keyArticleTitle;
    this.openFactbookPage = openFactbookPage;
    this.showAllEntries = showAllEntries;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWordLookupFactbookPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters without attaching. The root is added only when
    // attachToParent is set, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_word_lookup_factbook_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWordLookupFactbookPageBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the labelled block with id still naming the view that was missed. The
    // block ends normally only by returning, so the lines after it run only on failure.
    missingId: {
      id = R.id.article_icon;
      ImageView articleIcon = (ImageView) rootView.findViewById(id);
      if (articleIcon == null) {
        break missingId;
      }

      id = R.id.article_subtitle;
      TextView articleSubtitle = (TextView) rootView.findViewById(id);
      if (articleSubtitle == null) {
        break missingId;
      }

      id = R.id.article_title;
      TextView articleTitle = (TextView) rootView.findViewById(id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.description;
      // The cast fails with ClassCastException if the view under this id is not a
      // LogosRichTextView.
      LogosRichTextView description = (LogosRichTextView) rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.kebab;
      ImageView kebab = (ImageView) rootView.findViewById(id);
      if (kebab == null) {
        break missingId;
      }

      id = R.id.key_article;
      LogosRichTextView keyArticle = (LogosRichTextView) rootView.findViewById(id);
      if (keyArticle == null) {
        break missingId;
      }

      id = R.id.key_article_title;
      TextView keyArticleTitle = (TextView) rootView.findViewById(id);
      if (keyArticleTitle == null) {
        break missingId;
      }

      id = R.id.open_factbook_page;
      TextView openFactbookPage = (TextView) rootView.findViewById(id);
      if (openFactbookPage == null) {
        break missingId;
      }

      id = R.id.show_all_entries;
      TextView showAllEntries = (TextView) rootView.findViewById(id);
      if (showAllEntries == null) {
        break missingId;
      }

      // The root is cast to ScrollView. The nine views, four of them TextViews, must stay in the
      // constructor's parameter order.
      return new FragmentWordLookupFactbookPageBinding((ScrollView) rootView, articleIcon, articleSubtitle, articleTitle, description, kebab, keyArticle, keyArticleTitle, openFactbookPage, showAllEntries);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
