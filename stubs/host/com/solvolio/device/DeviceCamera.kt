// Stand-in for the device's back camera, used by DeviceDriver and the job tests: camera2 lists one back-facing camera
// (Robolectric's camera manager opens it and runs its capture sessions), and a TextureView's surface is there once the
// view is in a window, as a hardware-drawn window makes it; its preview (getBitmap, and what it draws) is the camera
// pointed at a printed page (stubs/data/images/printed-page.png): the page across the frame's width, on white.
package com.solvolio.device

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import android.view.TextureView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File

@Implements(TextureView::class)
class DeviceCamera : ShadowTextureView() {
    @RealObject private lateinit var view: TextureView
    private var texture: SurfaceTexture? = null

    @Implementation
    fun getSurfaceTexture(): SurfaceTexture? = texture ?: if (view.isAttachedToWindow) SurfaceTexture(false).also { texture = it } else null

    @Implementation
    fun isAvailable() = getSurfaceTexture() != null

    @Implementation
    fun getBitmap(): Bitmap? {
        if (!isAvailable() || view.width == 0 || view.height == 0) return null
        val page = File(System.getProperty("standin.sample", "stubs/data"), "images/printed-page.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val frame = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val height = page.height * view.width / page.width
        Canvas(frame).drawBitmap(page, null, Rect(0, (view.height - height) / 2, view.width, (view.height + height) / 2), null)
        return frame
    }

    @Implementation
    override fun draw(canvas: Canvas) {
        getBitmap()?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    companion object {
        /** The device's one back camera, with 16:9 and 4:3 preview sizes. */
        fun install(app: Application) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1920, 1080)).addOutputSize(Size(1440, 1080)).build())
            shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        }
    }
}
