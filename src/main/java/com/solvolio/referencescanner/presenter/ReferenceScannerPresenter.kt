package com.solvolio.referencescanner.presenter

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.lansavio.account.OurAccountManager
import com.google.common.io.Files
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.referencescanner.model.ReferenceScannerClient
import com.solvolio.referencescanner.viewinterface.IReferenceScannerView
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.WorkspaceScreen
import com.solvolio.workspace.model.WorkspaceManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlin.math.absoluteValue
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

class ReferenceScannerPresenter(val view: IReferenceScannerView,
        private val screenNavigator: ScreenNavigator?, private val context: Context) : CoroutineScopeBase() {
    private val cameraManager: CameraManager? = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
    private var cameraCaptureSession: CameraCaptureSession? = null
    private var captureRequestBuilder: CaptureRequest.Builder? = null
    private var previewSize: Size? = null
    private var cameraDevice: CameraDevice? = null
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private var scanningCanceled: Boolean = false
    private var cameraId: String? = null
    private var openingCamera: Boolean = false
    private var photoPath: String = ""
    private var sendToService: Deferred<Job>? = null
    private var scaleFactor: Float = 1f
    private val dialogBuilder = AlertDialog.Builder(context)

    fun onDoneButtonClicked() {
        deleteAndGoBack()
    }

    fun onScanButtonClicked(photo: Bitmap) {
        view.showScanning()
        // Reset for each scan so an earlier cancel does not drop this result.
        scanningCanceled = false
        pauseCamera()
        compressAndSend(photo)
    }

    fun onCancelButtonClicked() {
        view.hideScanning()
        sendToService?.cancel()
        // Setting this flag covers a result already on its way to the main thread when the cancel
        // happens.
        scanningCanceled = true
        deleteFiles()
        resumeCamera()
    }

    fun alertDialogCanceled() {
        deleteAndGoBack()
    }

    /**
     * Checks if the user is logged in. If they're not logged in, this function will show a dialog telling them to do
     * that so. It also starts listening for an account to be signed in.
     *
     * @param activity The application activity object
     */
    fun checkLoggedIn(activity: ApplicationActivity) {
        val accountManager = OurAccountManager.getInstance()
        if (!accountManager.isAuthenticated) {
            // This action string must match the one checked in onReceive.
            val intentFilter = IntentFilter("OurAccountManager.AccountSet")
            activity.registerReceiver(broadcastReceiver, intentFilter)

            view.showNotSignedIn()
        } else {
            checkInternetConnection()
        }
    }

    /**
     * Should be fired once the view is closed or the app destroyed. Frees up the camera resources
     */
    fun onClose() {
        closeCamera()
        closeBackgroundThread()
    }

    /**
     * Should be fired once the view is attached. Resumes the camera
     */
    fun onResume() {
        openBackgroundThread()
        // If the texture is not ready yet, the camera is not opened here; surfaceTextureAvailable
        // must be called later.
        if (view.isTextureViewAvailable()) {
            surfaceTextureAvailable()
        }
    }

    /**
     * Fires when the surface texture view is rendered and ready to take an image.
     */
    fun surfaceTextureAvailable() {
        setUpCamera()
        // Match texture view size to camera preview size
        launch(Dispatchers.Main) {
            // This runs after setUpCamera has returned, so previewSize is the newly chosen size,
            // or null if no output size was found. The view width comes from the preview height
            // because preview sizes are compared height over width.
            previewSize?.let {
                view.setTextureViewSize((it.height * scaleFactor).toInt(),
                        ((it.width * scaleFactor).toInt() + 1))
            }
        }

        openCamera()
    }

    /**
     * Stops the background thread used by the camera.
     */
    private fun closeBackgroundThread() {
        // quitSafely lets messages already due run before the looper stops. The handler is dropped
        // so openBackgroundThread makes a new thread.
        backgroundThread?.quitSafely()
        backgroundThread = null
        backgroundHandler = null
    }

    private fun closeCamera() {
        // The session is closed before the device that owns it.
        cameraCaptureSession?.close()
        cameraCaptureSession = null

        cameraDevice?.close()
        cameraDevice = null

        openingCamera = false
        cameraId = null
    }

    /**
     * Creates the image file to hold the current photo being passed for processing. This file is stored in the
     * application's private files.
     */
    private fun createImageFile(): File {
        // Each call creates a new uniquely named file, and photoPath is overwritten to point at
        // the latest one.
        val image = File.createTempFile("image", ".jpg",
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))

        photoPath = image.absolutePath

        return image
    }

    /**
     * Creates the preview session that takes up the majority of the screen. The surface texture here is what provides
     * the photo to process when the user hits the "scan" button.
     */
    private fun createPreviewSession() {
        // This is called from onOpened, so cameraDevice is set, but previewSize is null when
        // setUpCamera found no sizes.
        if (previewSize == null || cameraDevice == null) {
            return
        }

        try {
            val surfaceTexture = view.getSurfaceTexture()
            if (surfaceTexture != null) {
                // The buffer size must be set before the Surface is created so the preview frames
                // match previewSize.
                surfaceTexture.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)
                val surface = Surface(surfaceTexture)

                captureRequestBuilder = cameraDevice
                        ?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                captureRequestBuilder?.addTarget(surface)

                cameraDevice
                        ?.createCaptureSession(listOf(surface), cameraCaptureSessionCallBack,
                        backgroundHandler)
            }
        } catch (exception: CameraAccessException) {
            exception.printStackTrace()
            showCameraExceptionDialog(exception.localizedMessage)
        }
    }

    /**
     * Compresses the photo that the user takes down to under 4MB (1MB if they're not on Wi-Fi), saves it to the file
     * at "photoPath" and sends it to the reference scanner service. The results are then handled on the main thread,
     * which also re-enables the camera preview so more references can be read.
     */
    private fun compressAndSend(bitmap: Bitmap) {
        sendToService = async {
            val compressedByteArray = compressBitmap(bitmap)
            // Get refs from service
            val serviceResults = ReferenceScannerClient().getVersesFromImage(compressedByteArray)

            // View calls and camera requests are made on the main thread, after the service call
            // has finished.
            launch(Dispatchers.Main) {
                referencesFound(serviceResults)
                view.hideScanning()
                resumeCamera()
            }
        }
    }

    /**
     * Compresses the bitmap as JPEG, lowering the quality until it fits the size limit, and saves it to a new image
     * file.
     */
    internal fun compressBitmap(bitmap: Bitmap): ByteArray {
        // 4 MiB (4,194,304 bytes) on Wi-Fi, 1 MiB (1,048,576 bytes) otherwise.
        val maxSize = if (ConnectivityUtility.isConnectionWifi(context)) {
            WIFI_MAX_ALLOWED_FILE_SIZE
        } else {
            DATA_MAX_ALLOWED_FILE_SIZE
        }

        var qualityLevel = 100
        val byteArrayOutputStream = ByteArrayOutputStream()
        var streamLength = maxSize

        // streamLength starts at maxSize, so the loop always compresses at least once. Quality
        // steps 100, 95, 90 and so on down to 15. After the attempt at 15 the level drops to 10
        // and the loop ends, so that last output is kept even if it is still at or over maxSize.
        while (streamLength >= maxSize && qualityLevel > 10) {
            try {
                // The stream is emptied before each attempt; otherwise every compress would append
                // to the last one and size() would measure all attempts together.
                byteArrayOutputStream.flush()
                byteArrayOutputStream.reset()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityLevel, byteArrayOutputStream)
            qualityLevel -= 5

            streamLength = byteArrayOutputStream.size()
        }

        val byteArray = byteArrayOutputStream.toByteArray()
        // createImageFile also sets photoPath, so this write must finish before referencesFound
        // can pass the path to addResultWorksheet or deleteFiles can remove it.
        Files.write(byteArray, createImageFile())

        return byteArray
    }

    /**
     * Shows a warning if not connected to the internet or if the connection is slow, letting the user know that we
     * may not be able to get their references.
     */
    private fun checkInternetConnection(): Boolean {
        // Returns true when a warning was shown. A bitrate below 5000 counts as slow.
        val connected = ConnectivityUtility.isConnected(context)
        if (!connected) {
            view.noConnectionWarning()
            return true
        } else {
            //Check the network bitrate against our threshold
            val threshold = 5000
            val bitrate = ConnectivityUtility.getNetworkBitrate(context)
            if (bitrate < threshold) {
                view.slowConnectionWarning()
                return true
            }
        }

        return false
    }

    /**
     * Opens a separate background thread for the camera callbacks and stores it in a class variable.
     */
    private fun openBackgroundThread() {
        // This only creates a thread when none exists, so repeated resumes reuse one thread.
        if (backgroundThread == null) {
            val thread = HandlerThread("camera_background_thread")
            thread.start()

            backgroundHandler = Handler(thread.looper)
            backgroundThread = thread
        }
    }

    /**
     * Opens the camera so that it can take a picture.
     */
    private fun openCamera() {
        // cameraId is only set by setUpCamera. openingCamera stops a second open while the first
        // is waiting for onOpened.
        if (cameraDevice == null && !openingCamera && cameraManager != null && cameraId != null) {
            try {
                if (ContextCompat.checkSelfPermission(context,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Set before the call because onOpened arrives later on backgroundHandler.
                    // onOpened or closeCamera clears it.
                    openingCamera = true
                    cameraManager.openCamera(cameraId!!, cameraDeviceCallback, backgroundHandler)
                }
            } catch (exception: CameraAccessException) {
                exception.printStackTrace()
                showCameraExceptionDialog(exception.localizedMessage)
            }
        }
    }

    /**
     * Pauses the camera so the user can see their photo at the end of their scan window before it moves to the next
     * screen.
     */
    private fun pauseCamera() {
        try {
            if (captureRequestBuilder != null) {
                // One more frame is captured before the repeating preview stops, which leaves the
                // preview showing the scanned image.
                cameraCaptureSession?.capture(captureRequestBuilder!!.build(), null, backgroundHandler)
                cameraCaptureSession?.stopRepeating()
            }
        } catch (exception: CameraAccessException) {
            exception.printStackTrace()
            showCameraExceptionDialog(exception.localizedMessage)
        }
    }

    /**
     * Takes results from the service and adds them to the workspace if references were found, otherwise shows the
     * no results message. Results are ignored if scanning was canceled.
     */
    internal fun referencesFound(results: String) {
        // A result that arrives after cancel is dropped here. getJSONArray throws JSONException if
        // the "references" key is missing or is not an array.
        if (!scanningCanceled) {
            if (results.isNotEmpty()) {
                val jsonObject = JSONObject(results)
                val references = jsonObject.getJSONArray("references")

                if (references.length() != 0) {
                    addResultWorksheet(results)
                } else {
                    noResultsFound()
                }
            } else {
                noResultsFound()
            }
        }

        // Cleared after every result, so a cancel only affects the scan it was made for.
        scanningCanceled = false
    }

    /**
     * Re-enables the camera so that the user can take more photos in the same screen.
     */
    internal fun resumeCamera() {
        try {
            if (captureRequestBuilder != null) {
                cameraCaptureSession?.setRepeatingRequest(captureRequestBuilder!!.build(), null, backgroundHandler)
            }
        } catch (exception: CameraAccessException) {
            exception.printStackTrace()
            showCameraExceptionDialog(exception.localizedMessage)
        }
    }

    /**
     * Initializes the camera object and saves the use of the back-facing camera. Calculates the optimal photo size for
     * preview space.
     */
    private fun setUpCamera() {
        // Setup runs once per open. closeCamera clears cameraId, so the next resume chooses the
        // camera and preview size again.
        if (cameraId != null) {
            return
        }

        try {
            var characteristics: CameraCharacteristics? = null

            // If no camera reports LENS_FACING_BACK, cameraId stays null and openCamera does
            // nothing. A camera with no facing value counts as front. characteristics keeps the
            // last camera examined.
            cameraId = cameraManager?.cameraIdList?.firstOrNull {
                characteristics = cameraManager.getCameraCharacteristics(it)
                val facing = characteristics
                        ?.get(CameraCharacteristics.LENS_FACING)
                        ?: CameraCharacteristics.LENS_FACING_FRONT
                facing == CameraCharacteristics.LENS_FACING_BACK
            }

            val outputSizes = characteristics
                    ?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    ?.getOutputSizes(SurfaceTexture::class.java)
                    ?.sortedByDescending { it.width * it.height }

            // screenAspectRatio holds whether the device is in portrait, not a ratio.
            val screenAspectRatio = (context.resources.configuration.orientation
                    == Configuration.ORIENTATION_PORTRAIT)

            val displayMetrics = ApplicationUtility.getApplicationContext().resources.displayMetrics

            //We're swapping the width/height if in portrait mode
            val viewAspectRatio = if (screenAspectRatio) {
                displayMetrics.widthPixels.toFloat() / displayMetrics.heightPixels.toFloat()
            } else {
                displayMetrics.heightPixels.toFloat() / displayMetrics.widthPixels.toFloat()
            }

            val optimalWidth = if (screenAspectRatio) {
                displayMetrics.widthPixels
            } else {
                displayMetrics.heightPixels
            }

            // Starting at 0 means the first size is always
            // taken. After that, a size replaces it only if its ratio is strictly closer. Because
            // the sizes are sorted largest area first, the largest size wins a tie.
            var smallestRatio = 0f

            outputSizes?.forEach {
                // Camera sizes are compared as height/width, the same orientation as
                // viewAspectRatio. For example, 1920x1080 gives 0.5625, and a 1080x1920 portrait
                // screen gives the same ratio.
                val aspectRatio = it.height.toFloat() / it.width

                if (previewSize == null || viewAspectRatio != smallestRatio) {
                    if ((viewAspectRatio - smallestRatio).absoluteValue
                            > (viewAspectRatio - aspectRatio).absoluteValue) {
                        smallestRatio = aspectRatio
                        previewSize = it
                    }
                }
            }

            previewSize?.let {
                // This scales the preview's short side to the screen's short side. For example, a
                // 1920x1080 preview on a 1080-wide portrait screen gives 1.0, and on a 1440-wide
                // screen gives about 1.333.
                scaleFactor = optimalWidth.toFloat() / it.height
            }
        } catch (exception: CameraAccessException) {
            exception.printStackTrace()
            showCameraExceptionDialog(exception.localizedMessage)
        }
    }

    /**
     * Used when no results are found from the service. Displays and error message on the screen to allow the user to
     * try again.
     */
    private fun noResultsFound() {
        view.hideScanning()
        deleteFiles()
        view.noResultsFound()
    }

    /**
     * The camera capture session callback starts the repeating preview request once the session is configured.
     */
    private val cameraCaptureSessionCallBack = object : CameraCaptureSession.StateCallback() {
        override fun onConfigureFailed(session: CameraCaptureSession) {
            // Ignore
        }

        override fun onConfigured(session: CameraCaptureSession) {
            try {
                // The session is only stored and started if a request builder exists, so
                // pauseCamera and resumeCamera find both or neither.
                captureRequestBuilder?.build()?.run {
                    cameraCaptureSession = session
                    cameraCaptureSession?.setRepeatingRequest(this, null, backgroundHandler)
                }
            } catch (exception: CameraAccessException) {
                exception.printStackTrace()
                showCameraExceptionDialog(exception.localizedMessage)
            }
        }
    }

    /**
     * Camera Device State callback used to define what happens during a camera state transision.
     */
    private val cameraDeviceCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(device: CameraDevice) {
            cameraDevice = device
            openingCamera = false
            createPreviewSession()
        }

        // Closing here also clears cameraId and openingCamera, so the next resume starts the
        // camera from scratch.
        override fun onDisconnected(cameraDevice: CameraDevice) {
            closeCamera()
        }

        override fun onError(cameraDevice: CameraDevice, error: Int) {
            closeCamera()
        }
    }

    /**
     * Adds the results to the workspace.
     *
     * @param resultsJson The JSON Results from the Reference Scanner service.
     */
    private fun addResultWorksheet(resultsJson: String) {
        val resultsParameters = ParametersDictionary()
        resultsParameters.put("", "ReferenceScannerResult")
        resultsParameters.put("CaptureFileLocation", photoPath)
        resultsParameters.put("ReferenceScannerJsonResults", resultsJson)

        val parametersString = resultsParameters.toString()
        val worksheet = WorkspaceManager.buildWorksheet(parametersString)
        val screen = WorkspaceScreen(worksheet)

        screenNavigator?.buildNavigation(screen)?.excludeFromHistory()?.go()
    }

    /**
     * First deletes the photo and then tells the view to go back.
     */
    private fun deleteAndGoBack() {
        deleteFiles()
        view.goBack()
    }

    /**
     * Deletes the photo the user took from their applications private files.
     */
    private fun deleteFiles() {
        val file = File(photoPath)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Responsible for showing a dialog if there is an error when using the camera.
     */
    private fun showCameraExceptionDialog(message: String?) {
        dialogBuilder.setMessage(message)
                .setPositiveButton(com.solvolio.commonlogos.R.string.ok, null)
                .show()
    }

    /**
     * If a user is logged into Logos they can use the reference scanner. This receiver is registered once they are not
     * logged in and exists to listen to a signed in account which then allows them to use the reference scanner
     * functionality.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if ("OurAccountManager.AccountSet" == intent.action) {
                view.nowSignedIn()
            }
        }
    }

    companion object {
        private val WIFI_MAX_ALLOWED_FILE_SIZE = 1024 * 1024 * 4
        private val DATA_MAX_ALLOWED_FILE_SIZE = 1024 * 1024
    }
}
