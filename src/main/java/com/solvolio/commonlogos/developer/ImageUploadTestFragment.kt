/*
 * Opens the system content picker for any image as soon as the view is created. When the picker
 * returns with request code 1 and a success result, a coroutine reads the chosen content, wraps
 * its bytes in a request body typed by the resolver's MIME type, and uploads it through
 * MobileMediaApiClient. It then logs the returned item's id, optimized URL and size, or an error.
 * Any other activity result is passed to the superclass.
 */
package com.solvolio.commonlogos.developer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lansavio.mobilemediaapi.client.MobileMediaApiClient
import com.solvolio.workspace.WorkspaceAnimationFragment

import kotlin.io.readBytes

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class ImageUploadTestFragment : WorkspaceAnimationFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Request code 1 must match the check in onActivityResult. Every onCreateView call,
        // including one after the fragment is recreated, launches the picker again.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
        }, 1)
        // An empty view: this fragment only launches the picker and logs the upload result, but its
        // screen's navigation waits for a view to be laid out.
        return View(inflater.context)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // GlobalScope is not tied to the fragment's lifecycle, so activity and context may be
            // null by the time this runs; the safe calls below handle that.
            GlobalScope.launch {
                // A missing intent or URI ends the coroutine without logging.
                val uri = data?.data ?: return@launch

                // get the mime type
                val contentType = activity?.contentResolver?.getType(uri)?.let {
                    // If the resolver reports no type, or the type cannot be parsed, contentType
                    // stays null and the body is sent without a media type.
                    it.toMediaTypeOrNull()
                }

                // get the input stream
                val inputStream = this@ImageUploadTestFragment.context?.contentResolver?.openInputStream(uri) ?: run {
                    // A missing context or a stream that fails to open logs the same message as a
                    // failed upload.
                    Log.e("ImageUploadTestFragment", "Failed to upload image")
                    return@launch
                }

                // create client
                val client = MobileMediaApiClient()

                // read data
                val imageData = inputStream.use { it.readBytes() }.toRequestBody(contentType)

                // upload image
                imageData.let {
                    val mediaItem = client.uploadMedia(it)
                    // A null result from uploadMedia is treated as a failed upload.
                    if (mediaItem != null) {
                        Log.i("ImageUploadTestFragment", "Uploaded item with id ${mediaItem.id}, optimizedURL ${mediaItem.optimizedUrl} and size ${mediaItem.width}x${mediaItem.height}")
                    } else {
                        Log.e("ImageUploadTestFragment", "Failed to upload image")
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        fun newInstance(): Fragment {
            return ImageUploadTestFragment()
        }
    }
}
