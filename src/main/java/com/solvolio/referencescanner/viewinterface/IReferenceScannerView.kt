package com.solvolio.referencescanner.viewinterface

import android.graphics.SurfaceTexture
import androidx.fragment.app.Fragment

/**
 * The camera screen of the reference scanner as its presenter sees it.
 */
interface IReferenceScannerView {
    /** The fragment hosting the view (for permissions and navigation). */
    var fragment: Fragment

    fun showScanning()
    fun hideScanning()
    fun getSurfaceTexture(): SurfaceTexture?
    fun isTextureViewAvailable(): Boolean
    fun goBack()
    fun noConnectionWarning()
    fun slowConnectionWarning()
    fun noResultsFound()
    fun showNotSignedIn()
    fun nowSignedIn()
    fun onClose()
    fun onResume()
    fun setTextureViewSize(height: Int, width: Int)
}
