/*
 * Shows one selected media image with editable text fields laid over it, lets the user pick an
 * aspect-ratio layout, and shares the result. The fragment takes shared data from its parent
 * fragment and hands it to MediaItemPresenter. The presenter answers through the IMediaItemView
 * overrides: onMediaSetReady builds the ratio buttons, onImageRendered and onImageNotRendered end
 * a render, and onImageReadyToShare opens a share chooser. A tap on the preview maps each field's
 * bounds onto the view and overlays an EditText on the field that was hit. Done saves the text
 * into visualCopyData.textFieldMap and re-renders, while Cancel drops it; smfInEdit keeps at most
 * one editor open.
 */
package com.solvolio.commonlogos.visualcopy.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.lansavio.visualcopyapi.v1.models.Layout
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData
import com.solvolio.commonlogos.visualcopy.tools.Scaler
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaItemView
import com.solvolio.commonlogos.visualcopy.viewinterface.IVisualCopyParentFragment
import com.solvolio.commonlogos.visualcopy.viewpresenter.MediaItemPresenter
import com.solvolio.commonlogos.visualcopy.viewpresenter.SmartMediaFieldData
import com.solvolio.commonlogos.visualcopy.viewpresenter.SmartMediaFieldEnums
import com.solvolio.utility.android.ShareUtility
import com.solvolio.utility.android.WindowUtility
import com.solvolio.view.childrenOfType

import java.io.File
import kotlin.math.max

class MediaItemFragment : Fragment(), IMediaItemView {

    /**
     * Pairs the field being edited with its overlaid EditText, so dismissing can copy the typed
     * text into that field's data and remove that exact view.
     */
    inner class SmartMediaFieldInEdit(val data: SmartMediaFieldData,
                                      val editor: EditText)

    private lateinit var progressBar: ProgressBar
    private lateinit var aspectRatioRadioGroup: RadioGroup
    private lateinit var bottomControls: FrameLayout
    private lateinit var topControls: FrameLayout
    private lateinit var imageContainer: ViewGroup
    private lateinit var previewImageView: ImageView
    private lateinit var renderedImageView: ImageView
    private lateinit var menuItemShare: MenuItem
    private lateinit var menuItemCancel: MenuItem
    private lateinit var menuItemDone: MenuItem
    /**
     * Non-null only while an editor is overlaid. captureTapInImage and dismissFieldEditorIfPresent
     * both check it, so a second editor can never be opened over the first.
     */
    private var smfInEdit: SmartMediaFieldInEdit? = null
    private lateinit var visualCopyData: VisualCopyData
    /**
     * Set by showProgressBar, so taps on the preview are ignored, and no editor opens, while the
     * spinner is visible.
     */
    private var isInputDisabled = false

    private var presenter = MediaItemPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(com.solvolio.commonlogos.R.layout.visual_copy_media_item_view,
            container, false)

        progressBar = view.findViewById(com.solvolio.commonlogos.R.id.progress_bar)
        aspectRatioRadioGroup = view.findViewById(com.solvolio.commonlogos.R.id.aspect_ratio)
        imageContainer = view.findViewById(com.solvolio.commonlogos.R.id.image_container)
        bottomControls = view.findViewById(com.solvolio.commonlogos.R.id.bottom_controls)
        topControls = view.findViewById(com.solvolio.commonlogos.R.id.top_controls)
        renderedImageView = view.findViewById(com.solvolio.commonlogos.R.id.rendered_image)
        previewImageView = view.findViewById(com.solvolio.commonlogos.R.id.preview_image)
        // Acts only on ACTION_UP, so each tap fires once. Returning true for every event keeps the
        // listener receiving the whole gesture, because a listener that declines ACTION_DOWN gets
        // no later events.
        previewImageView.setOnTouchListener( object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    if (!isInputDisabled) {
                        captureTapInImage(event.x, event.y)
                    }
                }
                return true
            }
        })

        setUpToolbar()
        visualCopyData = (parentFragment as IVisualCopyParentFragment).data
        // Called only after every view field is bound, since the callbacks below use those
        // lateinit views.
        presenter.initialize(visualCopyData)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.cancelJobs()
    }

    override fun onResume() {
        super.onResume()

        // With no data or no selected media item there is nothing to show, so the parent is sent
        // back to the media list.
        if (!::visualCopyData.isInitialized || visualCopyData.mediaItem == null) {
            (parentFragment as IVisualCopyParentFragment).goToMediaList()
        }
    }

    override fun onImageNotRendered() {
        // A failed render re-enables the ratio buttons that were disabled when the render began,
        // so the user can choose again.
        enableDisableRadioButtons(true)
    }

    override fun onImageRendered(byteArray: ByteArray) {
        loadRenderedImage(byteArray)
    }

    override fun onImageReadyToShare(url: String?, file: File) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        ShareUtility.shareFileInIntent(shareIntent, file)
        // The url may be null; the file is attached through ShareUtility and the chooser lets the
        // user pick the target app.
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)
        context?.startActivity(Intent.createChooser(shareIntent,
            getText(com.solvolio.commonlogos.R.string.share_menu_title)))
    }

    override fun onMediaSetReady(layoutIds: List<Layout>, layoutStrs: List<String>) {
        // Each layout becomes a radio button whose id is the layout's ordinal, so checkedId maps
        // back through Layout.fromInt. layoutStrs must be at least as long as layoutIds. Buttons
        // start disabled until the first render ends.
        layoutIds.indices.forEach { position ->
            val radioButton = LayoutInflater.from(context).inflate(
                com.solvolio.commonlogos.R.layout.visual_copy_aspect_ratio_button,
                null) as RadioButton
            radioButton.id = layoutIds[position].ordinal
            radioButton.text = layoutStrs[position]
            radioButton.isEnabled = false
            aspectRatioRadioGroup.addView(radioButton)
        }
        // Picking a ratio disables all buttons and hides the old render until loadRenderedImage or
        // onImageNotRendered re-enables them. The preview is reloaded so an image shows in the
        // meantime.
        aspectRatioRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            presenter.setAspectRatio(Layout.fromInt(checkedId))
            enableDisableRadioButtons(false)
            renderedImageView.visibility = View.GONE
            presenter.renderImage()
            loadPreviewImage(presenter.getSelectedMediaUri())
        }
        // Clicks the button for the presenter's saved ratio, or the one with id 0 when none is
        // saved. This fires the listener above and so starts the first render. If no button has
        // that id, nothing is rendered.
        aspectRatioRadioGroup.findViewById<RadioButton?>(
            presenter.getAspectRatio()?.ordinal ?: 0)?.performClick()
    }

    override fun showProgressBar(show: Boolean) {
        // The same flag that shows the spinner blocks taps on the preview.
        isInputDisabled = show
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun actionCancel() {
        dismissFieldEditorIfPresent(discardChanges = true)
    }

    private fun actionDone() {
        dismissFieldEditorIfPresent()
    }

    private fun actionShare() {
        // Prefer the rendered image; fall back to the preview image, which is always there,
        // if rendering hasn't happened or is in progress.
        var imageToShare: Bitmap? =
            (renderedImageView.drawable as? BitmapDrawable)?.bitmap
        if (imageToShare == null)
            imageToShare = (previewImageView.drawable as? BitmapDrawable)?.bitmap
        // If neither view holds a bitmap yet, for example before any load finishes, sharing does
        // nothing.
        imageToShare?.let {
            presenter.shareImage(it)
        }
    }

    private fun captureTapInImage(xPos: Float, yPos: Float) {
        // A tap while an editor is open only closes that editor and saves its text; only a tap
        // with no editor open can open one. Because smfInEdit is checked inside the loop, the
        // first field in list order wins when field bounds overlap.
        if (!dismissFieldEditorIfPresent()) {
            presenter.smartMediaFieldData.forEach { smartMediaFieldData: SmartMediaFieldData ->
                if (smfInEdit == null && scaleBoundsForSmartMediaField(smartMediaFieldData)
                        .contains(xPos.toInt(), yPos.toInt()))
                    showEditorForSmartMediaField(smartMediaFieldData)
            }
        }
    }

    // Returns true if an editor was removed, false otherwise.
    private fun dismissFieldEditorIfPresent(discardChanges: Boolean = false): Boolean {
        smfInEdit?.let {
            val smfData = it.data
            // Saving writes the text to both the field object and the shared textFieldMap under
            // the field's name, then starts a render. The ratio buttons stay disabled until that
            // render ends.
            if (!discardChanges) {
                smfData.value = it.editor.text.toString()
                visualCopyData.textFieldMap[smfData.nameEnum] = smfData.value
                // Re-render the image with the edited field value.
                enableDisableRadioButtons(false)
                presenter.renderImage()
            } else {
                // Discarding shows again the rendered image that was hidden when the editor
                // opened, so the last render returns without re-rendering.
                renderedImageView.visibility = View.VISIBLE
            }
            // Restores the normal toolbar and controls, hides the keyboard, removes the overlay,
            // and clears smfInEdit so the next tap can open a new editor.
            showEditingState(false)
            WindowUtility.hideSoftKeyboard(activity, activity?.window)
            imageContainer.removeView(it.editor)
            smfInEdit = null
            return true
        }
        return false
    }

    companion object {
        @JvmStatic fun newInstance(fragmentTitle: String): MediaItemFragment {
            val fragment = MediaItemFragment()
            val arguments = Bundle()
            // The title is stored under the "FragmentTitle" key.
            arguments.putString("FragmentTitle", fragmentTitle)
            fragment.arguments = arguments
            return fragment
        }
    }

    private fun enableDisableRadioButtons(enable: Boolean) {
        aspectRatioRadioGroup.childrenOfType(RadioButton::class.java).toList().forEach {
            it.isEnabled = enable
        }
    }

    /**
     * NATURAL is treated like LEFT. Both map to START, which flips in right-to-left layouts.
     * JUSTIFIED maps to FILL_HORIZONTAL.
     */
    private fun getHorizontalAlignment(alignment: SmartMediaFieldEnums.HorizontalAlignment) =
        when (alignment) {
            SmartMediaFieldEnums.HorizontalAlignment.LEFT,
            SmartMediaFieldEnums.HorizontalAlignment.NATURAL -> Gravity.START
            SmartMediaFieldEnums.HorizontalAlignment.CENTER -> Gravity.CENTER_HORIZONTAL
            SmartMediaFieldEnums.HorizontalAlignment.RIGHT -> Gravity.END
            SmartMediaFieldEnums.HorizontalAlignment.JUSTIFIED -> Gravity.FILL_HORIZONTAL
        }

    private fun getVerticalAlignment(alignment: SmartMediaFieldEnums.VerticalAlignment) =
        when (alignment) {
            SmartMediaFieldEnums.VerticalAlignment.TOP -> Gravity.TOP
            SmartMediaFieldEnums.VerticalAlignment.CENTER -> Gravity.CENTER_VERTICAL
            SmartMediaFieldEnums.VerticalAlignment.BOTTOM -> Gravity.BOTTOM
        }

    private fun loadRenderedImage(byteArray: ByteArray) {
        // The image is decoded at its original size into the rendered view. On success it is shown
        // over the preview, the ratio buttons are re-enabled and the share button is updated.
        // onLoadCleared leaves the view untouched.
        Glide.with(requireContext())
            .asBitmap()
            .centerInside()
            .load(byteArray)
            .into(object: CustomTarget<Bitmap?>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                override fun onResourceReady(resource: Bitmap,
                                             transition: Transition<in Bitmap?>?) {
                    renderedImageView.setImageBitmap(resource)
                    renderedImageView.visibility = View.VISIBLE
                    enableDisableRadioButtons(true)
                    showShareButton()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    private fun loadPreviewImage(uri: String?) {
        // Loads the preview from its uri without changing visibility or the ratio buttons; the
        // preview is the base layer under the rendered image.
        Glide.with(requireContext())
            .asBitmap()
            .centerInside()
            .load(uri)
            .into(object: CustomTarget<Bitmap?>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                override fun onResourceReady(resource: Bitmap,
                                             transition: Transition<in Bitmap?>?) {
                    previewImageView.setImageBitmap(resource)
                    showShareButton()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * Field coordinates are given against the preview file. Separate x and y Scalers are built
     * from the presenter's preview file width and height and the view's current width and height,
     * and each field edge is passed through them. The result is in view coordinates, like the tap
     * position it is tested against.
     */
    private fun scaleBoundsForSmartMediaField(smfData: SmartMediaFieldData) : Rect {
        val xScaler = Scaler(presenter.getPreviewFileWidth(),
            previewImageView.width)
        val yScaler = Scaler(presenter.getPreviewFileHeight(),
            previewImageView.height)
        val left = xScaler.scale(smfData.x)
        val top = yScaler.scale(smfData.y)
        // Right and bottom pass x+width and y+height through the scaler, so all four edges go
        // through the same mapping.
        val right = xScaler.scale(smfData.x + smfData.width)
        val bottom = yScaler.scale(smfData.y + smfData.height)
        return Rect(left, top, right, bottom)
    }

    /**
     * Editing hides the share item and both control bars and shows Cancel and Done. Leaving
     * reverses this, with share shown only if an image drawable exists.
     */
    private fun showEditingState(show: Boolean) {
        showShareButton(!show)
        menuItemCancel.isVisible = show
        menuItemDone.isVisible = show
        bottomControls.visibility = if (!show) View.VISIBLE else View.GONE
        topControls.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun setUpToolbar() {
        // The toolbar belongs to the parent fragment. Its menu is cleared before inflating so no
        // earlier items remain. The lateinit menu item fields must be set here before
        // showEditingState reads them.
        val toolbar = (parentFragment as IVisualCopyParentFragment).toolbar
        toolbar.title = getString(com.solvolio.commonlogos.R.string.visual_copy_feature_title)
        toolbar.setNavigationOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Back navigation drops any unsaved edit before returning to the list.
                dismissFieldEditorIfPresent(discardChanges = true)
                (parentFragment as IVisualCopyParentFragment).goToMediaList()
            }
        })
        toolbar.menu.clear()
        MenuInflater(context).inflate(com.solvolio.commonlogos.R.menu.visual_copy_media_item,
            toolbar.menu)
        menuItemShare = toolbar.menu.findItem(com.solvolio.commonlogos.R.id.action_share)
        menuItemCancel = toolbar.menu.findItem(com.solvolio.commonlogos.R.id.action_cancel)
        menuItemDone = toolbar.menu.findItem(com.solvolio.commonlogos.R.id.action_done)
        // One MODULATE color filter is shared by all three icons; tinting is skipped when context
        // is null.
        context?.let {
            val tintedColor = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(it, com.solvolio.commonlogos.R.color.editor_item_icon_tint_color),
                BlendModeCompat.MODULATE)
            menuItemShare.icon.colorFilter = tintedColor
            menuItemCancel.icon.colorFilter = tintedColor
            menuItemDone.icon.colorFilter = tintedColor
        }
        showEditingState(false)
        toolbar.setOnMenuItemClickListener(object: Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    com.solvolio.commonlogos.R.id.action_cancel -> actionCancel()
                    com.solvolio.commonlogos.R.id.action_done -> actionDone()
                    com.solvolio.commonlogos.R.id.action_share -> actionShare()
                }
                // Returns true for every item, including unknown ids.
                return true
            }
        })
    }

    private fun showEditorForSmartMediaField(smfData: SmartMediaFieldData) {
        // This scaler maps vertical sizes, so the font size follows the image's height scaling.
        val scaler = Scaler(presenter.getPreviewFileHeight(),
            previewImageView.height)
        val scaledFontSize = scaler.scale(smfData.fontSize)
        val editor = EditText(context)
        // COMPLEX_UNIT_PX makes the scaled value raw pixels rather than sp.
        editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledFontSize)
        editor.setTextColor(Color.parseColor(smfData.fontColor))
        editor.gravity = (getHorizontalAlignment(smfData.horizontalAlignment)
                or getVerticalAlignment(smfData.verticalAlignment))
        // A value equal to the field name is treated as a placeholder, and the editor starts
        // empty.
        editor.setText(if (smfData.value == smfData.name) null else smfData.value)
        editor.isSingleLine = smfData.kind == SmartMediaFieldEnums.Kind.SINGLELINE
        editor.setBackgroundResource(com.solvolio.commonlogos.R.drawable.visual_copy_image_background)
        // Non-multiline fields get a Done key that saves and closes the editor. Multiline fields
        // get no such action and close through the toolbar or a tap on the image.
        if (smfData.kind != SmartMediaFieldEnums.Kind.MULTILINE) {
            editor.imeOptions = EditorInfo.IME_ACTION_DONE
            editor.setOnEditorActionListener(object: TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                        dismissFieldEditorIfPresent()
                    // Returns true for every action, so the editor always consumes the key.
                    return true
                }
            })
        }
        // Height is the scaled field height plus vertical padding, but never less than the scaled
        // font size plus twice that padding. Example: field height 20px, font 30px, padding 10+10
        // gives max(20+20, 30+40) = 70.
        val scaledHeight = max((scaler.scale(smfData.height.toFloat())
                + editor.getPaddingTop() + editor.getPaddingBottom()),
            scaledFontSize
                + (editor.getPaddingTop() + editor.paddingBottom) * 2).toInt()
        val modScaler = Scaler(presenter.getPreviewFileWidth(),
            previewImageView.width)
        // The width uses the horizontal scaler plus horizontal padding. x and y are shifted back
        // by the padding so the text, not the editor's border, lines up with the field's corner.
        val scaledWidth = (modScaler.scale(smfData.width.toFloat())
                + editor.paddingStart + editor.paddingEnd).toInt()
        val layoutParams =
            FrameLayout.LayoutParams(scaledWidth, scaledHeight)
        editor.x = modScaler.scale(smfData.x.toFloat()) - editor.paddingLeft
        editor.y = scaler.scale(smfData.y.toFloat())  - editor.paddingTop
        editor.layoutParams = layoutParams
        editor.minHeight = scaledHeight
        imageContainer.addView(editor)
        editor.requestFocus()
        showEditingState(true)
        // The rendered image is hidden so its baked-in field text doesn't show behind the editor.
        renderedImageView.visibility = View.GONE
        smfInEdit = SmartMediaFieldInEdit(smfData, editor)
        // ADJUST_RESIZE lets the window shrink for the keyboard. showSoftInput comes after
        // requestFocus so the editor already holds focus.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager).showSoftInput(editor, 0)
        // The rendered image is hidden while editing, so reload the preview image.
        loadPreviewImage(presenter.getSelectedMediaUri())
    }

    private fun showShareButton(showIfDrawable: Boolean = true) {
        // Share is visible only when allowed and at least one of the two image views holds a
        // drawable.
        menuItemShare.isVisible = (showIfDrawable &&
                (renderedImageView.drawable != null || previewImageView.drawable != null))
    }
}
