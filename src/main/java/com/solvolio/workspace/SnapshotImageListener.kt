/*
 * Snapshot listener tied to one worksheet section; when a bitmap arrives, it is shown in the given
 * ImageView.
 */
package com.solvolio.workspace

import android.graphics.Bitmap
import android.widget.ImageView
import com.solvolio.workspace.model.WorksheetSection

class SnapshotImageListener(
    private val image: ImageView,
    worksheetSection: WorksheetSection
) : WorkspaceSnapshotManager.SnapshotListener {

    override val section = worksheetSection
    override fun onSnapshot(bitmap: Bitmap) {
        image.setImageBitmap(bitmap)
    }
}
