/*
 * A custom ConstraintLayout that draws the reference-scanning screen and passes user actions to a
 * ReferenceScannerPresenter. The presenter calls back through IReferenceScannerView to switch the
 * screen between signed-out, idle and scanning states and to show warning dialogs. The presenter
 * is built in the constructor. The child views are bound in onFinishInflate, and only after that
 * is the login check started. A TextureView shows the preview: its surface becoming available is
 * reported to the presenter, and the scan button sends the presenter a bitmap snapshot of it.
 */
package com.solvolio.referencescanner.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.R
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.referencescanner.presenter.ReferenceScannerPresenter
import com.solvolio.referencescanner.viewinterface.IReferenceScannerView

class ReferenceScannerView : ConstraintLayout, IReferenceScannerView {

    private val presenter: ReferenceScannerPresenter

    private lateinit var imagePreviewParent: FrameLayout
    private lateinit var imagePreview: TextureView
    private lateinit var doneButton: View
    private lateinit var scanButton: View
    private lateinit var cancelButton: View
    private lateinit var scanningText: View
    private lateinit var scanningProgress: ProgressBar
    private lateinit var toolbar: Toolbar
    private lateinit var showSignIn: View
    /**
     * Never assigned in this class; reading it before outside code sets it throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var fragment: Fragment

    /**
     * Shared negative-button listener for all three warning dialogs, so "cancel" and dismissing by
     * back or outside tap both reach alertDialogCanceled.
     */
    private val cancelListener = DialogInterface.OnClickListener { _: DialogInterface, _ -> presenter.alertDialogCanceled() }

    /**
     * Constructor used by XML inflation; passes a defStyleAttr of 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Runs after all property initialisers, so the presenter exists before onFinishInflate
        // binds the views and uses it.
        presenter = ReferenceScannerPresenter(this, ScreenNavigator.get(getContext()), getContext())
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        imagePreviewParent = findViewById<FrameLayout>(R.id.imagePreviewParent)
        imagePreview = findViewById<TextureView>(R.id.imagePreview)
        doneButton = findViewById<View>(R.id.doneButton)
        scanButton = findViewById<View>(R.id.scanButton)
        cancelButton = findViewById<View>(R.id.cancelButton)
        scanningText = findViewById<View>(R.id.scanningText)
        scanningProgress = findViewById<ProgressBar>(R.id.scanningProgress)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        showSignIn = findViewById<View>(R.id.showSignIn)
        toolbar.title = resources.getString(R.string.reference_scanner)
        toolbar.setNavigationOnClickListener {
            goBack()
        }
        // The toolbar starts hidden; only showNotSignedIn makes it visible.
        toolbar.visibility = View.GONE

        imagePreview.surfaceTextureListener = surfaceTextureListener
        doneButton.setOnClickListener { v -> presenter.onDoneButtonClicked() }
        scanButton.setOnClickListener {
            // TextureView.getBitmap returns null while the surface is unavailable, and in that
            // case the tap is ignored.
            val bitmap = imagePreview.bitmap
            if (bitmap != null) {
                presenter.onScanButtonClicked(bitmap)
            }
        }
        cancelButton.setOnClickListener { presenter.onCancelButtonClicked() }
        // Needs the view to be inflated with an ApplicationActivity as its context, or this cast
        // throws.
        presenter.checkLoggedIn(context as ApplicationActivity)
    }

    override fun onDetachedFromWindow() {
        // Running presenter jobs are cancelled before the superclass handles the detach.
        presenter.cancelJobs()
        super.onDetachedFromWindow()
    }

    /**
     * showScanning and hideScanning set the same five properties to opposite values; while
     * scanning, the preview is dimmed to 35% opacity.
     */
    override fun showScanning() {
        scanningText.visibility = View.VISIBLE
        cancelButton.visibility = View.VISIBLE

        scanButton.visibility = View.GONE
        scanningProgress.visibility = View.VISIBLE
        imagePreview.alpha = 0.35f
    }

    override fun hideScanning() {
        scanningText.visibility = View.GONE
        cancelButton.visibility = View.GONE

        scanButton.visibility = View.VISIBLE
        scanningProgress.visibility = View.GONE
        imagePreview.alpha = 1f
    }

    /**
     * Null until the preview's surface exists; isTextureViewAvailable lets the presenter check
     * that first.
     */
    override fun getSurfaceTexture(): SurfaceTexture? = imagePreview.surfaceTexture

    override fun goBack() {
        // The safe call makes this a no-op when no navigator is found for the context.
        ScreenNavigator.get(context)?.goBack()
    }

    override fun isTextureViewAvailable(): Boolean = imagePreview.isAvailable

    /**
     * The positive button has a null listener, so it only closes the dialog without notifying the
     * presenter. Only cancel or dismissal calls alertDialogCanceled.
     */
    override fun slowConnectionWarning() {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.reference_scanner_slow_connection_title)
            .setMessage(R.string.reference_scanner_slow_connection_message)
            .setPositiveButton(R.string.reference_scanner_slow_connection_prompt, null)
            .setNegativeButton(R.string.reference_scanner_cancel, cancelListener)
        builder.setOnCancelListener { dialogInterface -> presenter.alertDialogCanceled() }
        builder.create().show()
    }

    override fun noConnectionWarning() {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.reference_scanner_no_connection_title)
            .setMessage(R.string.reference_scanner_no_connection_message)
            .setPositiveButton(R.string.reference_scanner_no_connection_prompt, null)
            .setNegativeButton(R.string.reference_scanner_cancel, cancelListener)
        builder.setOnCancelListener { dialogInterface -> presenter.alertDialogCanceled() }
        builder.create().show()
    }

    override fun noResultsFound() {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.reference_scanner_no_results_title)
            .setMessage(R.string.reference_scanner_no_results_message)
            .setPositiveButton(R.string.reference_scanner_no_results_prompt, null)
            .setNegativeButton(R.string.reference_scanner_cancel, cancelListener)
        builder.setOnCancelListener { dialogInterface -> presenter.alertDialogCanceled() }
        builder.create().show()
    }


    /**
     * Replaces the camera controls with the sign-in panel and toolbar. The button listeners are
     * set again on every call, and each call replaces the earlier ones.
     */
    override fun showNotSignedIn() {
        imagePreview.visibility = View.GONE
        doneButton.visibility = View.GONE
        scanButton.visibility = View.GONE
        cancelButton.visibility = View.GONE
        scanningText.visibility = View.GONE

        toolbar.visibility = View.VISIBLE

        showSignIn.visibility = View.VISIBLE
        showSignIn.findViewById<Button>(R.id.sign_in_button)
            .setOnClickListener { (context as ApplicationActivity).showSignInFragment()}

        showSignIn.findViewById<Button>(R.id.register_button)
            .setOnClickListener { (context as ApplicationActivity).showRegisterFragment()}
    }

    /**
     * Returns to the idle state: the preview, done and scan controls are shown, and the sign-in
     * panel and toolbar are hidden.
     */
    override fun nowSignedIn() {
        imagePreview.visibility = View.VISIBLE
        doneButton.visibility = View.VISIBLE
        scanButton.visibility = View.VISIBLE
        cancelButton.visibility = View.GONE
        scanningText.visibility = View.GONE

        toolbar.visibility = View.GONE
        showSignIn.visibility = View.GONE
    }

    override fun onClose() {
        presenter.onClose()
    }

    override fun onResume() {
        presenter.onResume()
    }

    /**
     * New FrameLayout params centre the preview inside imagePreviewParent, and the two arguments
     * are passed through in the order they arrive.
     */
    override fun setTextureViewSize(height: Int, width: Int) {
        imagePreview.layoutParams = FrameLayout.LayoutParams(height, width, Gravity.CENTER)
    }

    /**
     * Only surface availability is passed on. Returning false from onSurfaceTextureDestroyed
     * leaves the release of the SurfaceTexture to the app instead of the TextureView. This
     * initialiser runs before the constructor body, so the listener is ready when onFinishInflate
     * attaches it.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(
            surfaceTexture: SurfaceTexture, width: Int, height: Int
        ) {
            presenter.surfaceTextureAvailable()
        }

        override fun onSurfaceTextureSizeChanged(
            surfaceTexture: SurfaceTexture, width: Int, height: Int) {}

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            return false
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
    }

    companion object

}
