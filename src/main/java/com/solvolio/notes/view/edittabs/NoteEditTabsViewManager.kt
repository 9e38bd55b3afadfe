/*
 * Runs the bottom toolbar of the note edit screen. A TabLayout switches between the software
 * keyboard and panels for font style, alignment and lists, and inserting media, and each panel is
 * sized to the last measured keyboard height so it fills the keyboard's space. Each layout change
 * clones the ConstraintLayout's current constraints into a ConstraintSet, alters a few, and
 * applies them, usually inside a delayed transition so the change animates. Taps and
 * selection-view callbacks go to the NotePresenter, while an editor listener pushes the editor's
 * current styles back into the controls. initialise must run first to bind the lateinit views, and
 * start and stop then pair up through the started flag.
 */
package com.solvolio.notes.view.edittabs

import android.animation.LayoutTransition
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionManager
import com.google.android.material.tabs.TabLayout
import com.solvolio.architecture.keyboard.KeyboardVisibilityProvider
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.NoteBinding
import com.solvolio.commonlogos.databinding.NoteEditTabsBinding
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.digitallibrary.FontManager
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.digitallibrary.LogosEditorDisplay
import com.solvolio.digitallibrary.SinaiEditorStyleSpecification
import com.solvolio.notes.model.NoteColorResource
import com.solvolio.notes.model.getAndroidFontNameForSinaiFont
import com.solvolio.notes.view.NoteScrollPositionHelper
import com.solvolio.notes.viewpresenter.NotePresenter
import com.solvolio.utility.android.ViewUtility

/**
 * Manages the note edit tabs shown at the bottom of the note edit screen, in the space of the
 * software keyboard.
 */
class NoteEditTabsViewManager(
    val activity: FragmentActivity,
    private val editNoteBinding: NoteBinding,
    val richTextBodyField: LogosRichTextView,
    val presenter: NotePresenter,
    val noteScrollPositionHelper: NoteScrollPositionHelper
) {
    /**
     * Root of the note layout; every delayed transition in this class starts here so changes
     * anywhere below it animate.
     */
    private lateinit var editNoteView: ViewGroup
    /**
     * Layout whose constraints every show and hide method clones, edits and reapplies.
     */
    private lateinit var constraintLayout: ConstraintLayout
    /**
     * Its LayoutTransition, set up in initialise, animates the resize when the toolbar appears,
     * and showToolbar listens for that animation's end.
     */
    private lateinit var noteScrollView: NestedScrollView
    private lateinit var noteEditTabs: TabLayout
    /**
     * View whose height showToolbar sets to the keyboard height, reserving the keyboard's space
     * beneath the tab bar.
     */
    private lateinit var noteEditTabsBodyFiller: View
    private lateinit var doneButton: TextView
    private lateinit var typefaceSelectionButton: Button
    private lateinit var currentTypeface: TextView
    /**
     * Slide-in panel listing typefaces; its callbacks are wired in attachButtonListeners.
     */
    private lateinit var typefaceSelectionView: TypefaceSelectionView
    private lateinit var boldButton: ImageView
    private lateinit var italicButton: ImageView
    private lateinit var underlineButton: ImageView
    private lateinit var strikeThroughButton: ImageView
    private lateinit var superscriptButton: ImageView
    private lateinit var subscriptButton: ImageView
    private lateinit var clearFormattingButton: ImageView
    private lateinit var textColorBoxImage: ImageView
    private lateinit var backgroundColorBoxImage: ImageView
    private lateinit var alignLeftButton: ImageView
    private lateinit var alignCenterButton: ImageView
    private lateinit var alignRightButton: ImageView
    private lateinit var indentIncreaseButton: ImageView
    private lateinit var indentDecreaseButton: ImageView
    private lateinit var bulletsButton: ImageView
    private lateinit var orderedListButton: ImageView
    private lateinit var fontSizeText: TextView
    private lateinit var fontIncreaseButton: ImageView
    private lateinit var fontDecreaseButton: ImageView
    private lateinit var textColorSelectionButton: Button
    /**
     * Panel for choosing the text color; it also converts between NoteColorResource values and
     * color ints for this manager.
     */
    private lateinit var textColorSelectionView: ColorSelectionView
    private lateinit var backgroundColorSelectionButton: Button
    /**
     * Same view type as the text color panel, reused here for the background color.
     */
    private lateinit var backgroundColorSelectionView: ColorSelectionView
    private lateinit var cameraView: TextView
    private lateinit var photoLibraryView: TextView

    /**
     * Created anew on each start; its lastKeyboardHeight sizes the toolbar and every panel, so
     * reading it before the first start throws because it is lateinit.
     */
    private lateinit var keyboardVisibilityProvider: KeyboardVisibilityProvider

    /**
     * Guards start and stop so a repeated call to either does nothing, and stop only tears down
     * what a start set up.
     */
    private var started = false

    /**
     * Binds the views and sets up the tab and selection button listeners.
     */
    fun initialise() {
        val rootView = editNoteBinding.root
        editNoteView = rootView

        constraintLayout = editNoteBinding.constraintLayout
        noteScrollView = editNoteBinding.noteScrollView

        // The tab views live under the same root as the note, so the tab binding is bound to that
        // root rather than inflated separately.
        val noteEditTabsBinding = NoteEditTabsBinding.bind(editNoteView)
        noteEditTabs = noteEditTabsBinding.noteEditTabs
        noteEditTabsBodyFiller =
            noteEditTabsBinding.noteEditTabsBodyFiller
        doneButton = noteEditTabsBinding.doneButton
        typefaceSelectionButton =
            noteEditTabsBinding.noteEditFontStyleTab.notesEditTypeface
        currentTypeface =
            noteEditTabsBinding.noteEditFontStyleTab.notesTypefaceName
        typefaceSelectionView =
            noteEditTabsBinding.noteEditTypefaceSelection.textFontSelectionView
        boldButton = noteEditTabsBinding.noteEditFontStyleTab.notesEditBold
        italicButton =
            noteEditTabsBinding.noteEditFontStyleTab.notesEditItalic
        underlineButton =
            noteEditTabsBinding.noteEditFontStyleTab.notesEditUnderline
        strikeThroughButton =
            noteEditTabsBinding.noteEditFontStyleTab.notesEditStrikeThrough
        superscriptButton =
            noteEditTabsBinding.noteEditFontStyleTab.notesEditSuperscript
        subscriptButton =
            noteEditTabsBinding.noteEditFontStyleTab.notesEditSubscript
        clearFormattingButton = noteEditTabsBinding.noteEditFontStyleTab.notesClearFormatting
        textColorBoxImage =
            noteEditTabsBinding.noteEditFontStyleTab.notesEditTextColorBox
        backgroundColorBoxImage =
            noteEditTabsBinding.noteEditFontStyleTab.notesEditBackgroundColorBox
        alignLeftButton =
            noteEditTabsBinding.noteEditAlignBulletTab.notesEditAlignLeft
        alignCenterButton =
            noteEditTabsBinding.noteEditAlignBulletTab.notesEditAlignCenter
        alignRightButton =
            noteEditTabsBinding.noteEditAlignBulletTab.notesEditAlignRight
        indentIncreaseButton = noteEditTabsBinding.noteEditAlignBulletTab.notesEditIndentIncrease
        indentDecreaseButton = noteEditTabsBinding.noteEditAlignBulletTab.notesEditIndentDecrease
        bulletsButton = noteEditTabsBinding.noteEditAlignBulletTab.notesEditBullets
        orderedListButton = noteEditTabsBinding.noteEditAlignBulletTab.notesEditOrderedList
        fontSizeText = noteEditTabsBinding.noteEditFontStyleTab.notesFontSize
        fontDecreaseButton = noteEditTabsBinding.noteEditFontStyleTab.notesFontMinus
        fontIncreaseButton = noteEditTabsBinding.noteEditFontStyleTab.notesFontPlus
        textColorSelectionButton =
            noteEditTabsBinding.noteEditFontStyleTab.notesEditTextColor
        textColorSelectionView =
            noteEditTabsBinding.noteEditTextColorSelection.textColorSelectionView
        backgroundColorSelectionButton =
            noteEditTabsBinding.noteEditFontStyleTab.notesEditBackgroundColor
        backgroundColorSelectionView =
            noteEditTabsBinding.noteEditBackgroundColorSelection.textColorSelectionView
        cameraView =
            noteEditTabsBinding.noteEditImageTab.notesEditOpenCamera
        photoLibraryView =
            noteEditTabsBinding.noteEditImageTab.notesEditOpenPhotoLibrary

        // CHANGING animates the scroll view's layout when its size changes without views being
        // added or removed, which is what the constraint change in showToolbar causes.
        val layoutTransition = LayoutTransition()
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        noteScrollView.layoutTransition = layoutTransition

        // Finishing the edit is decided by the presenter; this class only forwards the tap.
        doneButton.setOnClickListener { presenter.editDoneRequested() }

        // only keep the insert media tab if the feature is unlocked
        val licenseManager = LicenseManager.getInstance()
        val insertMediaAvailable = licenseManager.isNotesInsertMediaUnlocked

        // Removing the tab at index 3 leaves positions 0 to 2, so the insert media case in the
        // listener below is never reached; with four tabs, only the fourth one is dropped.
        if (!insertMediaAvailable) {
            if (noteEditTabs.tabCount > 0 && 3 < noteEditTabs.tabCount) {
                noteEditTabs.removeTabAt(3)
            }
        }

        // Maps tab positions to panels: 0 is the keyboard, 1 is font style, 2 is alignment and
        // lists, 3 is insert media.
        noteEditTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                when (position) {
                    0 -> showKeyboard()
                    1 -> showStyleTab()
                    2 -> showAlignBulletTab()
                    3 -> showCameraTab()
                }
            }

            // Leaving the style tab also slides its typeface and color sub-panels away, so they
            // are closed the next time the style tab opens.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val position = tab.position
                when (position) {
                    0 -> hideKeyboard()
                    1 -> {
                        hideStyleTab()
                        hideEditTypeface()
                        hideEditTextColor()
                        hideEditBackgroundColor()
                    }
                    2 -> hideAlignBulletTab()
                    3 -> hideCameraTab()
                }
            }

            // Tapping the already selected tab changes nothing, so the keyboard is not shown
            // again.
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Both color panels are one view type, so the title set here is what distinguishes them.
        textColorSelectionView.setTitle(R.string.notes_edit_tabs_text_color)
        backgroundColorSelectionView.setTitle(R.string.notes_edit_tabs_background_color)

        // Each of these buttons slides its selection panel in over the style tab; the panel's
        // goBack slides it out again.
        typefaceSelectionButton.setOnClickListener { showEditTypeface() }
        textColorSelectionButton.setOnClickListener { showEditTextColor() }
        backgroundColorSelectionButton.setOnClickListener { showEditBackgroundColor() }
    }

    /**
     * Attaches listeners, starts style tracking, creates the keyboard provider and opens on the
     * keyboard tab. Click listeners replace earlier ones, so calling start again after stop does
     * not double them.
     */
    fun start() {
        if (!started) {
            attachButtonListeners()
            startShowingCurrentStyle()

            // Only the visible event is handled, so the toolbar is shown once the keyboard has
            // appeared and is hidden only by stop.
            keyboardVisibilityProvider = KeyboardVisibilityProvider({ visible: Boolean ->
                if (visible) showToolbar()
            })

            // If tab 0 is already selected, select() counts as a reselect, which does nothing
            // here, so the keyboard is shown directly on the next line.
            val tabAt = noteEditTabs.getTabAt(0)
            tabAt?.select()
            showKeyboard()
            started = true
        }
    }

    /**
     * Removes the editor listener and closes the keyboard provider, then hides the keyboard, every
     * panel and the toolbar, and clears started so a later start can set everything up again.
     */
    fun stop() {
        if (started) {
            stopShowingCurrentStyle()
            keyboardVisibilityProvider.close()
            hideKeyboard()
            hideEditTypeface()
            hideEditTextColor()
            hideEditBackgroundColor()
            hideStyleTab()
            hideAlignBulletTab()
            hideCameraTab()
            hideToolbar()
            started = false
        }
    }

    /**
     * Update the style information displayed in the edit tabs with the current styles of the
     * editor.
     */
    fun updateStyleInformation() {
        val editorFragment =
            richTextBodyField.editorDisplay
        val styles = editorFragment.styles
        updateStyleControlValues(styles)
    }

    /**
     * Shows the input method for the rich text field through the ViewUtility helper.
     */
    private fun showKeyboard() {
        ViewUtility.showIme(richTextBodyField)
    }

    private fun hideKeyboard() {
        ViewUtility.hideIme(richTextBodyField)
    }

    /**
     * Attaches the note scroll view's bottom to the tab bar's top and makes the tab bar, filler
     * and done button visible. The tab bar is a fifth of the keyboard height by integer division:
     * a 900 px keyboard gives a 900 px filler and a 180 px bar, and 903 px also gives 180.
     */
    private fun showToolbar() {
        val keyboardHeight = keyboardVisibilityProvider.lastKeyboardHeight

        // The keyboard height is zero until it has been measured
        if (keyboardHeight == 0) {
            Log.i(TAG, "showToolbar called before keyboard height known")
            return
        }

        // No delayed transition is started here; the resize animates through the scroll view's
        // LayoutTransition, whose end the listener below waits for.
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        constraintSet.connect(R.id.note_scroll_view, ConstraintSet.BOTTOM, R.id.note_edit_tabs, ConstraintSet.TOP)
        constraintSet.constrainHeight(R.id.note_edit_tabs_body_filler, keyboardHeight)
        constraintSet.setVisibility(R.id.note_edit_tabs_body_filler, View.VISIBLE)
        constraintSet.constrainHeight(R.id.note_edit_tabs, keyboardHeight / 5)
        constraintSet.setVisibility(R.id.note_edit_tabs, View.VISIBLE)
        constraintSet.setVisibility(R.id.done_button, View.VISIBLE)
        constraintSet.applyTo(constraintLayout)

        // After the layout transition completes, scroll the note view so the cursor is visible
        // if it is hidden.
        noteScrollView.layoutTransition.addTransitionListener(object :
            LayoutTransition.TransitionListener {
            override fun startTransition(
                transition: LayoutTransition,
                container: ViewGroup,
                view: View,
                transitionType: Int
            ) {
            }

            override fun endTransition(
                transition: LayoutTransition,
                container: ViewGroup,
                view: View,
                transitionType: Int
            ) {
                // The listener removes itself on the first transition end, so each showToolbar
                // scrolls at most once.
                noteScrollView.layoutTransition.removeTransitionListener(this)
                val cursorRect = Rect()
                richTextBodyField.editorDisplay.getCursorRect(cursorRect)
                // The scroll position comes from the helper; the view scrolls only when the helper
                // reports that the cursor is off screen.
                if ((noteScrollPositionHelper).isCursorHidden) {
                    noteScrollView.smoothScrollTo(0, noteScrollPositionHelper.positionToScrollTo)
                }
            }
        })
    }

    /**
     * Reattaches the scroll view's bottom to the parent's bottom so the note takes the full
     * height, and makes the tab bar, filler and done button invisible, all animated by the delayed
     * transition.
     */
    private fun hideToolbar() {
        Log.d(TAG, "hideToolbar")

        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.connect(R.id.note_scroll_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.setVisibility(R.id.note_edit_tabs, View.INVISIBLE)
        constraintSet.setVisibility(R.id.note_edit_tabs_body_filler, View.INVISIBLE)
        constraintSet.setVisibility(R.id.done_button, View.INVISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * A height of 0 is ConstraintSet's match-constraint value, so if the keyboard height is still
     * 0 the panel takes its size from its constraints instead.
     */
    private fun showStyleTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        // set the height of the style tab to the keyboard height
        constraintSet.constrainHeight(R.id.note_edit_font_style_tab, keyboardVisibilityProvider.lastKeyboardHeight)
        constraintSet.setVisibility(R.id.note_edit_font_style_tab, View.VISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Only visibility changes; the height set when the panel was shown stays in the constraints.
     */
    private fun hideStyleTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.setVisibility(R.id.note_edit_font_style_tab, View.INVISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Works like showStyleTab, sized to the same keyboard height.
     */
    private fun showAlignBulletTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        // set the height of the align bullet tab to the keyboard height
        constraintSet.constrainHeight(R.id.note_edit_align_bullet_tab, keyboardVisibilityProvider.lastKeyboardHeight)
        constraintSet.setVisibility(R.id.note_edit_align_bullet_tab, View.VISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun hideAlignBulletTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.setVisibility(R.id.note_edit_align_bullet_tab, View.INVISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Works like showStyleTab; only reachable when the insert media tab was kept in initialise.
     */
    private fun showCameraTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        // Set the height of the insert media tab to the keyboard height
        constraintSet.constrainHeight(R.id.note_edit_image_tab, keyboardVisibilityProvider.lastKeyboardHeight)
        constraintSet.setVisibility(R.id.note_edit_image_tab, View.VISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun hideCameraTab() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.setVisibility(R.id.note_edit_image_tab, View.INVISIBLE)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Attaching the panel's left edge to the parent's left puts it on screen; the hide methods
     * attach it to the parent's right, which places it just past the right edge, so the delayed
     * transition slides it in or out horizontally.
     */
    private fun showEditTypeface() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.connect(R.id.note_edit_typeface_selection, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun hideEditTypeface() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.connect(R.id.note_edit_typeface_selection, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Same slide as showEditTypeface, for the text color panel.
     */
    private fun showEditTextColor() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.connect(R.id.note_edit_text_color_selection, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun hideEditTextColor() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.connect(R.id.note_edit_text_color_selection, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Same slide as showEditTypeface, for the background color panel.
     */
    private fun showEditBackgroundColor() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.connect(R.id.note_edit_background_color_selection, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    private fun hideEditBackgroundColor() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.connect(R.id.note_edit_background_color_selection, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT)

        TransitionManager.beginDelayedTransition(editNoteView)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Passes the application context, not the activity, to the presenter.
     */
    private fun openCamera() {
        val context = activity.applicationContext
        presenter.openCamera(context)
    }

    /**
     * Like openCamera, hands the application context to the presenter.
     */
    private fun openPhotoLibrary() {
        val context = activity.applicationContext
        presenter.openPhotoLibrary(context)
    }

    /**
     * Called from start; every style and list button only notifies the presenter, and the
     * highlighted state is refreshed later by the editor listener.
     */
    private fun attachButtonListeners() {
        boldButton.setOnClickListener { presenter.styleBoldSelected() }
        italicButton.setOnClickListener { presenter.styleItalicSelected() }
        underlineButton.setOnClickListener { presenter.styleUnderlineSelected() }
        strikeThroughButton.setOnClickListener { presenter.styleStrikeThroughSelected() }
        superscriptButton.setOnClickListener { presenter.styleSuperscriptSelected() }
        subscriptButton.setOnClickListener { presenter.styleSubscriptSelected() }
        clearFormattingButton.setOnClickListener { presenter.styleClearFormattingSelected() }
        alignLeftButton.setOnClickListener { presenter.alignLeftSelected() }
        alignCenterButton.setOnClickListener { presenter.alignCenterSelected() }
        alignRightButton.setOnClickListener { presenter.alignRightSelected() }
        indentIncreaseButton.setOnClickListener { presenter.indentIncreaseSelected() }
        indentDecreaseButton.setOnClickListener { presenter.indentDecreaseSelected() }
        bulletsButton.setOnClickListener { presenter.bulletsSelected() }
        orderedListButton.setOnClickListener { presenter.orderedListSelected() }
        fontIncreaseButton.setOnClickListener { presenter.fontIncreaseSelected() }
        fontDecreaseButton.setOnClickListener { presenter.fontDecreaseSelected() }
        // Choosing a typeface only notifies the presenter and leaves the panel open; goBack is
        // what slides it away.
        typefaceSelectionView.typefaceSelectionParent = (object : TypefaceSelectionView.ITypefaceSelectionParent {
            override fun onTypefaceClick(typeface: FontManager.StockFontFace) {
                presenter.typefaceSelected(typeface)
            }

            override fun goBack() {
                hideEditTypeface()
            }
        })
        // The panel itself turns the chosen NoteColorResource into the color int the presenter
        // receives.
        textColorSelectionView.textColorSelectionParent = (object : ColorSelectionView.ITextColorSelectionParent {
            override fun onColorClick(noteColor: NoteColorResource) {
                val textColor = textColorSelectionView.getColorForNoteColorResource(noteColor)
                presenter.textColorSelected(textColor)
            }

            override fun goBack() {
                hideEditTextColor()
            }
        })
        // Same interface type as the text color panel, but goBack here closes the background
        // panel.
        backgroundColorSelectionView.textColorSelectionParent = (object : ColorSelectionView.ITextColorSelectionParent {
            override fun onColorClick(noteColor: NoteColorResource) {
                val backgroundColor =
                    backgroundColorSelectionView.getColorForNoteColorResource(noteColor)
                presenter.backgroundColorSelected(backgroundColor)
            }

            override fun goBack() {
                hideEditBackgroundColor()
            }
        })
        cameraView.setOnClickListener { openCamera() }
        photoLibraryView.setOnClickListener { openPhotoLibrary() }
    }

    /**
     * The listener is kept in a field so stopShowingCurrentStyle removes the same instance; only
     * style and selection changes refresh the controls, and content, cursor and undo events are
     * ignored.
     */
    private fun startShowingCurrentStyle() {
        editorEventListener = object : LogosEditorDisplay.EditorEventListener {
            override fun onContentChanged(editorDisplay: LogosEditorDisplay) {}
            override fun onStyleValuesChanged(editorDisplay: LogosEditorDisplay) {
                updateStyleControlValues(editorDisplay.styles)
            }

            override fun onCursorChanged(editorDisplay: LogosEditorDisplay) {}
            override fun onSelectionChanged(editorDisplay: LogosEditorDisplay) {
                updateStyleControlValues(editorDisplay.styles)
            }

            override fun onUndoRedoChanged(editorDisplay: LogosEditorDisplay) {}
        }
        richTextBodyField.editorDisplay.addEditorListener(editorEventListener)
    }

    /**
     * Uses the listener instance stored by startShowingCurrentStyle.
     */
    private fun stopShowingCurrentStyle() {
        richTextBodyField.editorDisplay.removeEditorListener(editorEventListener)
    }

    /**
     * Tints each toggle black when its style applies to the selection and gray otherwise; clear
     * formatting is always black. A missing Android font name shows as empty text, and the font
     * size is shown as its plain string value.
     */
    private fun updateStyleControlValues(styles: SinaiEditorStyleSpecification) {
        val fontName = getAndroidFontNameForSinaiFont(styles.font)
        currentTypeface.text = fontName ?: ""
        boldButton.setColorFilter(if (styles.isBold) Color.BLACK else Color.GRAY)
        italicButton.setColorFilter(if (styles.isItalic) Color.BLACK else Color.GRAY)
        underlineButton.setColorFilter(if (styles.isUnderline) Color.BLACK else Color.GRAY)
        strikeThroughButton.setColorFilter(if (styles.isStrikethrough) Color.BLACK else Color.GRAY)
        superscriptButton.setColorFilter(if (styles.isSuperscript) Color.BLACK else Color.GRAY)
        subscriptButton.setColorFilter(if (styles.isSubscript) Color.BLACK else Color.GRAY)
        clearFormattingButton.setColorFilter(Color.BLACK)
        alignLeftButton.setColorFilter(
            if (styles.paragraphAlignment
                == LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Left
            ) Color.BLACK else Color.GRAY
        )
        alignCenterButton.setColorFilter(
            if (styles.paragraphAlignment
                == LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Center
            ) Color.BLACK else Color.GRAY
        )
        alignRightButton.setColorFilter(
            if (styles.paragraphAlignment
                == LogosEditorDisplay.EParagraphAlignment.EParagraphAlignment_Right
            ) Color.BLACK else Color.GRAY
        )
        bulletsButton.setColorFilter(
            if (styles.paragraphListStyle
                == LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_Bulleted
            ) Color.BLACK else Color.GRAY
        )
        orderedListButton.setColorFilter(
            if (styles.paragraphListStyle
                == LogosEditorDisplay.EParagraphListStyle.EParagraphListStyle_Numbered
            ) Color.BLACK else Color.GRAY
        )
        // The size number comes straight from the style specification without any formatting.
        fontSizeText.text = styles.fontSize.toString()

        // Select the correct colors
        @ColorInt val textColor: Int =
            if (styles.hasFontColor()) styles.fontColor else Color.BLACK
        val textColorNoteColorResource = textColorSelectionView.getNoteColorResourceForColor(textColor)
        textColorNoteColorResource?.let { textColorSelectionView.updateCurrentColor(it) }
        // MULTIPLY multiplies the swatch image by the color, so black darkens it fully and white
        // leaves it unchanged.
        textColorBoxImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY)

        // Without a background color, white is used; multiplied by white, the swatch keeps its own
        // colors.
        @ColorInt val backgroundColor: Int =
            if (styles.hasBackgroundColor()) styles.backgroundColor else Color.WHITE
        val bgColorNoteColorResource =
            backgroundColorSelectionView.getNoteColorResourceForColor(backgroundColor)
        bgColorNoteColorResource?.let { backgroundColorSelectionView.updateCurrentColor(it) }
        backgroundColorBoxImage.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Set in startShowingCurrentStyle; stop reads it only after a start because of the started
     * flag.
     */
    private lateinit var editorEventListener: LogosEditorDisplay.EditorEventListener

    companion object {
        /**
         * Tag for this class's log messages.
         */
        private const val TAG = "NoteEditTabsView"
    }
}
