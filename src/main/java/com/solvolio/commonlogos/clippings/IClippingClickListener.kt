/*
 * Callbacks for a tap on a clipping's resource reference, with its position, or on the clipping
 * itself.
 */
package com.solvolio.commonlogos.clippings

interface IClippingClickListener {
    fun onResourceReferenceClick(resourceId: String, resourcePosition: String)

    fun onClippingClick(clipping: ClippingBase)
}
