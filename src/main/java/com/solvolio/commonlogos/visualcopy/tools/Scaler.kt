package com.solvolio.commonlogos.visualcopy.tools

/**
 * Maps lengths from one size to another (e.g. from the image file's pixels to the view's).
 */
class Scaler(private val from: Int, private val to: Int) {

    fun scale(value: Int): Int = if (from == 0) value else (value.toLong() * to / from).toInt()

    fun scale(value: Float): Float = if (from == 0) value else value * to / from
}
