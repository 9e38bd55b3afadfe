/*
 * Lazily yields the direct children that are instances of the class, in child index order.
 */
package com.solvolio.view

import android.view.ViewGroup

fun <T> ViewGroup.childrenOfType(clazz: Class<T>): Sequence<T> = sequence {
    (0 until childCount)
        .asSequence()
        .map(this@childrenOfType::getChildAt)
        .filterIsInstance(clazz)
        .forEach { yield(it) }
}
