/*
 * Holds optional left and top positions, right and bottom margins, and a width and height, each
 * nullable.
 */
package com.lansavio.visualcopyapi.v1.models

data class SmartMediaFieldBoundsDto(
    val left: Int? = null,
    val top: Int? = null,
    val rightMargin: Int? = null,
    val bottomMargin: Int? = null,
    val width: Int? = null,
    val height: Int? = null
)
