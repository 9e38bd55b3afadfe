/*
 * Holds typed references to the views of the word lookup word page layout, whose root is a
 * ScrollView. inflate builds the view tree and hands it to bind. bind looks up each required child
 * by ID in a fixed order and either returns a filled instance or throws, naming the first ID it
 * could not find.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.view.LogosRichTextView;

/**
 * Collects UI elements in fragment_word_lookup_word_page.
 */
public final class FragmentWordLookupWordPageBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LogosRichTextView lexiconEntry;

  @NonNull
  public final Button openEntry;

  @NonNull
  public final Button searchWord;

  @NonNull
  public final TextView wordLemma;

  @NonNull
  public final TextView wordProperties;

  @NonNull
  public final Button wordStudy;

  @NonNull
  public final TextView wordText;

  private FragmentWordLookupWordPageBinding(@NonNull ScrollView rootView, @NonNull LogosRichTextView lexiconEntry, @NonNull Button openEntry, @NonNull Button searchWord, @NonNull TextView wordLemma, @NonNull TextView wordProperties, @NonNull Button wordStudy, @NonNull TextView wordText) {
    this.rootView = rootView;
    this.lexiconEntry = lexiconEntry;
    this.openEntry = openEntry;
    this.searchWord = searchWord;
    this.wordLemma = wordLemma;
    this.wordProperties = wordProperties;
    this.wordStudy = wordStudy;
    this.wordText = wordText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWordLookupWordPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the returned view is the layout root
    // rather than the parent. parent is still used to build the root's layout parameters, and
    // attachment is done by hand below.
    View root = inflater.inflate(R.layout.fragment_word_lookup_word_page, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws a NullPointerException, because
      // parent is not checked first.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWordLookupWordPageBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID of the view that was not
    // found.
    int id;
    // A break out of this labeled block skips the constructor call and drops to the error path.
    // Lookups stop at the first missing view, so when several are absent only the earliest in this
    // order is reported.
    missingId: {
      id = R.id.lexicon_entry;
      LogosRichTextView lexiconEntry = (LogosRichTextView) rootView.findViewById(id);
      if (lexiconEntry == null) {
        break missingId;
      }

      id = R.id.open_entry;
      Button openEntry = (Button) rootView.findViewById(id);
      if (openEntry == null) {
        break missingId;
      }

      id = R.id.search_word;
      Button searchWord = (Button) rootView.findViewById(id);
      if (searchWord == null) {
        break missingId;
      }

      id = R.id.word_lemma;
      TextView wordLemma = (TextView) rootView.findViewById(id);
      if (wordLemma == null) {
        break missingId;
      }

      id = R.id.word_properties;
      TextView wordProperties = (TextView) rootView.findViewById(id);
      if (wordProperties == null) {
        break missingId;
      }

      id = R.id.word_study;
      Button wordStudy = (Button) rootView.findViewById(id);
      if (wordStudy == null) {
        break missingId;
      }

      id = R.id.word_text;
      TextView wordText = (TextView) rootView.findViewById(id);
      if (wordText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type throws
      // ClassCastException here, after every child was found.
      return new FragmentWordLookupWordPageBinding((ScrollView) rootView, lexiconEntry, openEntry, searchWord, wordLemma, wordProperties, wordStudy, wordText);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so a missing
    // word_text view yields a message ending in id/word_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
