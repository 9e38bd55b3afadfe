package com.solvolio.referencescanner.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.R

/**
 * Hosts the camera screen (layout root ReferenceScannerView) and asks for the CAMERA permission;
 * once it is granted the view is resumed again, so the camera opens.
 */
class ReferenceScannerFragment : Fragment() {

    private var scannerView: ReferenceScannerView? = null

    private var cameraPermissionRequested = false

    private val cameraPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted && isResumed) {
            scannerView?.onResume()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a ReferenceScannerView, or this cast throws.
        val view = inflater.inflate(R.layout.reference_scanner, container, false) as ReferenceScannerView
        view.fragment = this
        scannerView = view
        return view
    }

    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scannerView?.onResume()
        } else if (!cameraPermissionRequested) {
            cameraPermissionRequested = true
            cameraPermissionRequest.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onPause() {
        scannerView?.onClose()
        super.onPause()
    }

    override fun onDestroyView() {
        scannerView = null
        super.onDestroyView()
    }
}
