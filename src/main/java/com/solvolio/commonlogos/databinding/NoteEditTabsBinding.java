/*
 * Binds note_edit_tabs, a merge layout whose views are added straight into a caller-supplied
 * parent, so that parent serves as the root. Besides a TextView, a TabLayout and a filler View,
 * bind finds six included layouts by ID and hands each to that layout's own bind. These nest
 * NoteEditAlignBulletTabBinding, NoteEditFontStyleTabBinding, NoteEditImageTabBinding,
 * NoteEditTypefaceSelectionBinding and two NoteEditColorSelectionBinding instances. Binding the
 * outer layout therefore checks every nested view too, and a missing ID at any level stops it with
 * an exception.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;
import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in note_edit_tabs.
 */
public final class NoteEditTabsBinding implements ViewBinding {
  /**
   * Typed as View rather than a layout class, because a merge layout has no top view of its own;
   * bind stores whatever view it was given.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final NoteEditAlignBulletTabBinding noteEditAlignBulletTab;

  /**
   * This field and noteEditTextColorSelection bind the same layout class to two different included
   * views, so each holds its own grid and toolbar.
   */
  @NonNull
  public final NoteEditColorSelectionBinding noteEditBackgroundColorSelection;

  @NonNull
  public final NoteEditFontStyleTabBinding noteEditFontStyleTab;

  @NonNull
  public final NoteEditImageTabBinding noteEditImageTab;

  @NonNull
  public final TabLayout noteEditTabs;

  @NonNull
  public final View noteEditTabsBodyFiller;

  @NonNull
  public final NoteEditColorSelectionBinding noteEditTextColorSelection;

  @NonNull
  public final NoteEditTypefaceSelectionBinding noteEditTypefaceSelection;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteEditTabsBinding(@NonNull View rootView, @NonNull TextView doneButton, @NonNull NoteEditAlignBulletTabBinding noteEditAlignBulletTab, @NonNull NoteEditColorSelectionBinding noteEditBackgroundColorSelection, @NonNull NoteEditFontStyleTabBinding noteEditFontStyleTab, @NonNull NoteEditImageTabBinding noteEditImageTab, @NonNull TabLayout noteEditTabs, @NonNull View noteEditTabsBodyFiller, @NonNull NoteEditColorSelectionBinding noteEditTextColorSelection, @NonNull NoteEditTypefaceSelectionBinding noteEditTypefaceSelection) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.noteEditAlignBulletTab = noteEditAlignBulletTab;
    this.noteEditBackgroundColorSelection = noteEditBackgroundColorSelection;
    this.noteEditFontStyleTab = noteEditFontStyleTab;
    this.noteEditImageTab = noteEditImageTab;
    this.noteEditTabs = noteEditTabs;
    this.noteEditTabsBodyFiller = noteEditTabsBodyFiller;
    this.noteEditTextColorSelection = noteEditTextColorSelection;
    this.noteEditTypefaceSelection = noteEditTypefaceSelection;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The layout is a merge: its views are added straight to parent.
   */
  @NonNull
  public static NoteEditTabsBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Given a non-null root and no attach flag, the inflater attaches the merged views to parent;
    // a merge layout cannot be inflated without such a parent.
    inflater.inflate(R.layout.note_edit_tabs, parent);
    // Binding parent means the lookups search all of parent's descendants, not only the views just
    // added from note_edit_tabs.
    return bind(parent);
  }

  @NonNull
  public static NoteEditTabsBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, including the six include roots, so the message names the
    // outer ID when an include root itself is missing.
    int id;
    missingId: {
      id = R.id.done_button;
      TextView doneButton = (TextView) rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.note_edit_align_bullet_tab;
      View noteEditAlignBulletTabView = rootView.findViewById(id);
      if (noteEditAlignBulletTabView == null) {
        break missingId;
      }
      // The nested bind runs immediately and may throw its own exception naming an ID inside the
      // included layout, before any later outer ID is checked. For example, a missing
      // notes_edit_bullets is reported even if note_edit_tabs is also missing.
      NoteEditAlignBulletTabBinding noteEditAlignBulletTab = NoteEditAlignBulletTabBinding.bind(noteEditAlignBulletTabView);

      id = R.id.note_edit_background_color_selection;
      View noteEditBackgroundColorSelectionView = rootView.findViewById(id);
      if (noteEditBackgroundColorSelectionView == null) {
        break missingId;
      }
      // The background-color and text-color selections both go through
      // NoteEditColorSelectionBinding.bind, which requires each view it is given to be a
      // ColorSelectionView.
      NoteEditColorSelectionBinding noteEditBackgroundColorSelection = NoteEditColorSelectionBinding.bind(noteEditBackgroundColorSelectionView);

      id = R.id.note_edit_font_style_tab;
      View noteEditFontStyleTabView = rootView.findViewById(id);
      if (noteEditFontStyleTabView == null) {
        break missingId;
      }
      NoteEditFontStyleTabBinding noteEditFontStyleTab = NoteEditFontStyleTabBinding.bind(noteEditFontStyleTabView);

      id = R.id.note_edit_image_tab;
      View noteEditImageTabView = rootView.findViewById(id);
      if (noteEditImageTabView == null) {
        break missingId;
      }
      NoteEditImageTabBinding noteEditImageTab = NoteEditImageTabBinding.bind(noteEditImageTabView);

      id = R.id.note_edit_tabs;
      // TabLayout comes from the Material Components library; the cast throws ClassCastException
      // if the view under this ID is of another class.
      TabLayout noteEditTabs = (TabLayout) rootView.findViewById(id);
      if (noteEditTabs == null) {
        break missingId;
      }

      id = R.id.note_edit_tabs_body_filler;
      View noteEditTabsBodyFiller = rootView.findViewById(id);
      if (noteEditTabsBodyFiller == null) {
        break missingId;
      }

      id = R.id.note_edit_text_color_selection;
      View noteEditTextColorSelectionView = rootView.findViewById(id);
      if (noteEditTextColorSelectionView == null) {
        break missingId;
      }
      NoteEditColorSelectionBinding noteEditTextColorSelection = NoteEditColorSelectionBinding.bind(noteEditTextColorSelectionView);

      id = R.id.note_edit_typeface_selection;
      View noteEditTypefaceSelectionView = rootView.findViewById(id);
      if (noteEditTypefaceSelectionView == null) {
        break missingId;
      }
      NoteEditTypefaceSelectionBinding noteEditTypefaceSelection = NoteEditTypefaceSelectionBinding.bind(noteEditTypefaceSelectionView);

      // rootView is passed without a cast, since any View is accepted as the root of a merge
      // layout.
      return new NoteEditTabsBinding(rootView, doneButton, noteEditAlignBulletTab, noteEditBackgroundColorSelection, noteEditFontStyleTab, noteEditImageTab, noteEditTabs, noteEditTabsBodyFiller, noteEditTextColorSelection, noteEditTypefaceSelection);
    }
    // Only outer IDs reach this point, because a failure inside a nested layout throws from that
    // layout's own bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
