package com.solvolio.commonlogos.view

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.solvolio.digitallibrary.LogosEditorDisplay
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.richtext.OnRichTextLinkClickedListener

/**
 * Shows rich text (rich-text XML) with its styles, paragraphs, images and links; a tapped or long-tapped link goes
 * to the link listener. Read-only until [setIsTextEditor] makes it an editor (see [EditLogosRichText]).
 */
open class LogosRichTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    interface IsEditorListener {
        fun onIsEditor(isEditor: Boolean)
    }

    /**
     * Told of the gestures on the view while it is not editing, for the workspace's controls.
     */
    interface OptionalControlServiceGestureListener {
        fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean

        fun onSingleTapConfirmed(e: MotionEvent?): Boolean
    }

    val editorDisplay: LogosEditorDisplay = LogosEditorDisplay(this)

    private var linkListener: OnRichTextLinkClickedListener? = null
    private var gestureListener: OptionalControlServiceGestureListener? = null
    private var isEditorListener: IsEditorListener? = null
    private var isTextEditor = false
    private val baseTextSize = textSize

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val link = linkAt(e)
            if (link != null && linkListener?.onLinkClicked(link.data) == true)
                return true
            if (gestureListener?.onSingleTapConfirmed(e) == true)
                return true
            return onTapOutsideLinks(e)
        }

        override fun onLongPress(e: MotionEvent) {
            linkAt(e)?.let { linkListener?.onLinkLongClicked(it.data) }
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean =
            gestureListener?.onScroll(e1, e2, distanceX, distanceY) ?: false
    })

    init {
        background = null
        setIsTextEditor(false)
    }

    /**
     * The text as rich-text XML.
     */
    val richText: String
        get() = LogosEditorDisplay.toRichTextXml(text ?: LogosEditorDisplay.toSpannable(null))

    val plainText: String
        get() = text?.toString() ?: ""

    /**
     * Shows the rich-text XML; null or empty shows nothing.
     */
    fun setRichText(richText: String?) {
        if (richText.isNullOrEmpty() && text.isNullOrEmpty())
            return // nothing shown stays nothing shown, with no change of the text (the note editor counts on it)
        setText(LogosEditorDisplay.toSpannable(richText))
    }

    /**
     * Applies the reader's colour scheme, text scale and line spacing.
     */
    fun setSettings(settings: ResourceDisplaySettings) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * settings.textScale)
        setLineSpacing(0f, settings.lineSpacing)
        setTextColor(if (settings.colorScheme == ResourceDisplaySettings.ColorScheme.LOW_LIGHT) Color.LTGRAY else Color.BLACK)
    }

    fun setOnRichTextLinkClickedListener(listener: OnRichTextLinkClickedListener?) {
        linkListener = listener
    }

    fun setOptionalControlServiceGestureListener(listener: OptionalControlServiceGestureListener?) {
        gestureListener = listener
    }

    fun setIsEditorListener(listener: IsEditorListener?) {
        isEditorListener = listener
    }

    /**
     * Makes the view an editor (focusable, with a cursor) or a read-only display again.
     */
    fun setIsTextEditor(isEditor: Boolean) {
        val changed = isEditor != isTextEditor
        isTextEditor = isEditor
        isFocusable = isEditor
        isFocusableInTouchMode = isEditor
        isCursorVisible = isEditor
        if (isEditor)
            requestFocus()
        else
            clearFocus()
        if (changed)
            isEditorListener?.onIsEditor(isEditor)
    }

    override fun onCheckIsTextEditor(): Boolean = isTextEditor

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        @Suppress("SENSELESS_COMPARISON")
        if (editorDisplay != null)
            editorDisplay.notifySelectionChanged()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isTextEditor)
            return super.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return linkListener != null || gestureListener != null || handlesTaps()
    }

    /**
     * A tap that no link or gesture listener took (by default the click listener's); true when handled.
     */
    protected open fun onTapOutsideLinks(e: MotionEvent): Boolean = hasOnClickListeners() && performClick()

    protected open fun handlesTaps(): Boolean = hasOnClickListeners()

    protected fun offsetAt(e: MotionEvent): Int {
        val layout = layout ?: return -1
        val line = layout.getLineForVertical((e.y - totalPaddingTop + scrollY).toInt())
        return layout.getOffsetForHorizontal(line, e.x - totalPaddingLeft + scrollX)
    }

    private fun linkAt(e: MotionEvent): LogosEditorDisplay.RichTextDataSpan? {
        val spanned = text as? Spanned ?: return null
        val offset = offsetAt(e)
        if (offset < 0)
            return null
        return spanned.getSpans(offset, offset, LogosEditorDisplay.RichTextDataSpan::class.java)
            .firstOrNull { spanned.getSpanStart(it) <= offset && offset < spanned.getSpanEnd(it) }
    }
}
