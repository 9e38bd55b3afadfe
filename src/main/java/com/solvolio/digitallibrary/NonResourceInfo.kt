/*
 * Holds a mutable title and image resource id, plus whether the image gets a color filter.
 */
package com.solvolio.digitallibrary

data class NonResourceInfo(var title: String, var imageResourceId: Int, var applyColorFilterToImage: Boolean)
