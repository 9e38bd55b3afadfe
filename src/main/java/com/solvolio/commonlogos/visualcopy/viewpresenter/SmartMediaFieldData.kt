package com.solvolio.commonlogos.visualcopy.viewpresenter

import com.lansavio.visualcopyapi.v1.models.MediaFileDto
import com.lansavio.visualcopyapi.v1.models.SmartMediaFieldDto

/**
 * One smart text field of a media item: its value and its bounds and font, scaled from the
 * original image to the preview image (previewHeight x previewWidth).
 */
class SmartMediaFieldData(
    field: SmartMediaFieldDto,
    original: MediaFileDto,
    previewHeight: Int,
    previewWidth: Int,
    /** The field's name as shown to the user. */
    val name: String,
    var value: String
) {
    val nameEnum: SmartMediaFieldEnums.Name = SmartMediaFieldEnums.Name.fromString(field.name)
    val kind: SmartMediaFieldEnums.Kind = SmartMediaFieldEnums.Kind.fromString(field.kind)
    val horizontalAlignment: SmartMediaFieldEnums.HorizontalAlignment =
        SmartMediaFieldEnums.HorizontalAlignment.fromString(field.render?.horizontalAlignment)
    val verticalAlignment: SmartMediaFieldEnums.VerticalAlignment =
        SmartMediaFieldEnums.VerticalAlignment.fromString(field.render?.verticalAlignment)
    /** A colour Color.parseColor reads; black when the field has none. */
    val fontColor: String = field.render?.font?.color?.takeIf { it.isNotEmpty() }?.let { if (it.startsWith("#")) it else "#$it" } ?: "#000000"

    val x: Int
    val y: Int
    val width: Int
    val height: Int
    val fontSize: Float

    init {
        val originalWidth = original.width ?: previewWidth
        val originalHeight = original.height ?: previewHeight
        val bounds = field.render?.bounds
        val left = bounds?.left ?: 0
        val top = bounds?.top ?: 0
        val fieldWidth = bounds?.width ?: (originalWidth - left - (bounds?.rightMargin ?: 0))
        val fieldHeight = bounds?.height ?: (originalHeight - top - (bounds?.bottomMargin ?: 0))
        x = scale(left, originalWidth, previewWidth)
        y = scale(top, originalHeight, previewHeight)
        width = scale(fieldWidth, originalWidth, previewWidth)
        height = scale(fieldHeight, originalHeight, previewHeight)
        val size = field.render?.font?.size ?: DEFAULT_FONT_SIZE
        fontSize = if (originalHeight == 0) size.toFloat() else (size * previewHeight / originalHeight).toFloat()
    }

    private companion object {
        const val DEFAULT_FONT_SIZE = 24.0

        fun scale(value: Int, from: Int, to: Int): Int = if (from == 0) value else (value.toLong() * to / from).toInt()
    }
}
