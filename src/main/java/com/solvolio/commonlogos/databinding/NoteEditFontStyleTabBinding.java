/*
 * Exposes the sixteen controls of the note_edit_font_style_tab layout under a LinearLayout root:
 * eleven ImageViews, three Buttons and two TextViews whose names point to text styling, colors,
 * typeface and font size. inflate builds the tree and passes its root to bind. bind resolves the
 * IDs in a fixed order and either returns a complete binding or throws. NoteEditTabsBinding
 * obtains an instance by calling bind on the included view it finds, so the same checks run there.
 */
package com.solvolio.commonlogos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.R;

/**
 * Collects UI elements in note_edit_font_style_tab.
 */
public final class NoteEditFontStyleTabBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, which returns it as a LinearLayout rather than a
   * plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView notesClearFormatting;

  /**
   * Typed as Button, not ImageView, so bind casts the view under this ID to Button. If the layout
   * changes this view to another class, that cast throws ClassCastException.
   */
  @NonNull
  public final Button notesEditBackgroundColor;

  @NonNull
  public final ImageView notesEditBackgroundColorBox;

  @NonNull
  public final ImageView notesEditBold;

  @NonNull
  public final ImageView notesEditItalic;

  @NonNull
  public final ImageView notesEditStrikeThrough;

  @NonNull
  public final ImageView notesEditSubscript;

  @NonNull
  public final ImageView notesEditSuperscript;

  @NonNull
  public final Button notesEditTextColor;

  @NonNull
  public final ImageView notesEditTextColorBox;

  @NonNull
  public final Button notesEditTypeface;

  @NonNull
  public final ImageView notesEditUnderline;

  @NonNull
  public final ImageView notesFontMinus;

  @NonNull
  public final ImageView notesFontPlus;

  @NonNull
  public final TextView notesFontSize;

  @NonNull
  public final TextView notesTypefaceName;

  /**
   * Only bind creates instances, after checking every view exists.
   */
  private NoteEditFontStyleTabBinding(@NonNull LinearLayout rootView, @NonNull ImageView notesClearFormatting, @NonNull Button notesEditBackgroundColor, @NonNull ImageView notesEditBackgroundColorBox, @NonNull ImageView notesEditBold, @NonNull ImageView notesEditItalic, @NonNull ImageView notesEditStrikeThrough, @NonNull ImageView notesEditSubscript, @NonNull ImageView notesEditSuperscript, @NonNull Button notesEditTextColor, @NonNull ImageView notesEditTextColorBox, @NonNull Button notesEditTypeface, @NonNull ImageView notesEditUnderline, @NonNull ImageView notesFontMinus, @NonNull ImageView notesFontPlus, @NonNull TextView notesFontSize, @NonNull TextView notesTypefaceName) {
    this.rootView = rootView;
    this.notesClearFormatting = notesClearFormatting;
    this.notesEditBackgroundColor = notesEditBackgroundColor;
    this.notesEditBackgroundColorBox = notesEditBackgroundColorBox;
    this.notesEditBold = notesEditBold;
    this.notesEditItalic = notesEditItalic;
    this.notesEditStrikeThrough = notesEditStrikeThrough;
    this.notesEditSubscript = notesEditSubscript;
    this.notesEditSuperscript = notesEditSuperscript;
    this.notesEditTextColor = notesEditTextColor;
    this.notesEditTextColorBox = notesEditTextColorBox;
    this.notesEditTypeface = notesEditTypeface;
    this.notesEditUnderline = notesEditUnderline;
    this.notesFontMinus = notesFontMinus;
    this.notesFontPlus = notesFontPlus;
    this.notesFontSize = notesFontSize;
    this.notesTypefaceName = notesTypefaceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditFontStyleTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, parent is still used, when given, for the root's layout params.
    // parent may be null only if attachToParent is false.
    View root = inflater.inflate(R.layout.note_edit_font_style_tab, parent, false);
    // addView attaches the root that was already inflated, so in this case the returned binding's
    // root has parent as its parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteEditFontStyleTabBinding bind(@NonNull View rootView) {
    // id tracks the ID being looked up. The break statements jump past the return to the throw,
    // where id names the first missing view. For example, if a layout lacks both notes_edit_bold
    // and notes_font_plus, only notes_edit_bold is reported, because it is checked first.
    int id;
    missingId: {
      id = R.id.notes_clear_formatting;
      // If a view is found under this ID but is of another class, the cast throws
      // ClassCastException rather than reaching the missing-view message.
      ImageView notesClearFormatting = (ImageView) rootView.findViewById(id);
      if (notesClearFormatting == null) {
        break missingId;
      }

      id = R.id.notes_edit_background_color;
      // This lookup and those for notes_edit_text_color and notes_edit_typeface are the three
      // casts to Button.
      Button notesEditBackgroundColor = (Button) rootView.findViewById(id);
      if (notesEditBackgroundColor == null) {
        break missingId;
      }

      id = R.id.notes_edit_background_color_box;
      ImageView notesEditBackgroundColorBox = (ImageView) rootView.findViewById(id);
      if (notesEditBackgroundColorBox == null) {
        break missingId;
      }

      id = R.id.notes_edit_bold;
      ImageView notesEditBold = (ImageView) rootView.findViewById(id);
      if (notesEditBold == null) {
        break missingId;
      }

      id = R.id.notes_edit_italic;
      ImageView notesEditItalic = (ImageView) rootView.findViewById(id);
      if (notesEditItalic == null) {
        break missingId;
      }

      id = R.id.notes_edit_strike_through;
      ImageView notesEditStrikeThrough = (ImageView) rootView.findViewById(id);
      if (notesEditStrikeThrough == null) {
        break missingId;
      }

      id = R.id.notes_edit_subscript;
      ImageView notesEditSubscript = (ImageView) rootView.findViewById(id);
      if (notesEditSubscript == null) {
        break missingId;
      }

      id = R.id.notes_edit_superscript;
      ImageView notesEditSuperscript = (ImageView) rootView.findViewById(id);
      if (notesEditSuperscript == null) {
        break missingId;
      }

      id = R.id.notes_edit_text_color;
      Button notesEditTextColor = (Button) rootView.findViewById(id);
      if (notesEditTextColor == null) {
        break missingId;
      }

      id = R.id.notes_edit_text_color_box;
      ImageView notesEditTextColorBox = (ImageView) rootView.findViewById(id);
      if (notesEditTextColorBox == null) {
        break missingId;
      }

      id = R.id.notes_edit_typeface;
      Button notesEditTypeface = (Button) rootView.findViewById(id);
      if (notesEditTypeface == null) {
        break missingId;
      }

      id = R.id.notes_edit_underline;
      ImageView notesEditUnderline = (ImageView) rootView.findViewById(id);
      if (notesEditUnderline == null) {
        break missingId;
      }

      id = R.id.notes_font_minus;
      ImageView notesFontMinus = (ImageView) rootView.findViewById(id);
      if (notesFontMinus == null) {
        break missingId;
      }

      id = R.id.notes_font_plus;
      ImageView notesFontPlus = (ImageView) rootView.findViewById(id);
      if (notesFontPlus == null) {
        break missingId;
      }

      id = R.id.notes_font_size;
      // notes_font_size and notes_typeface_name are the two TextView lookups; because Button
      // extends TextView on the platform, a Button would also pass these casts.
      TextView notesFontSize = (TextView) rootView.findViewById(id);
      if (notesFontSize == null) {
        break missingId;
      }

      id = R.id.notes_typeface_name;
      TextView notesTypefaceName = (TextView) rootView.findViewById(id);
      if (notesTypefaceName == null) {
        break missingId;
      }

      // The constructor's arguments must follow its parameter order. All sixteen views and the
      // root are passed, and the root cast fails if the layout's top view is not a LinearLayout.
      return new NoteEditFontStyleTabBinding((LinearLayout) rootView, notesClearFormatting, notesEditBackgroundColor, notesEditBackgroundColorBox, notesEditBold, notesEditItalic, notesEditStrikeThrough, notesEditSubscript, notesEditSuperscript, notesEditTextColor, notesEditTextColorBox, notesEditTypeface, notesEditUnderline, notesFontMinus, notesFontPlus, notesFontSize, notesTypefaceName);
    }
    // getResourceName on the root's Resources gives the full name of the missing ID for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException even though no null was dereferenced, so
    // callers that handle missing views must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
