package com.solvolio.architecture

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

open class ExpandedBottomSheetDialog(context: Context) :
    BottomSheetDialog(context) {

    override fun show() {
        super.show()
        // The sheet view must exist after super.show(), or !! throws. The state change is posted
        // so it runs after the current pass over the view.
        findViewById<View>(R.id.design_bottom_sheet)!!.apply { post {
            val behavior = BottomSheetBehavior.from(this)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.apply {
            // Makes the top system bar translucent.
            // Enables the content to go all the way to the front edge of the screen (underneath the system bar)
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Stops the window drawing its own bar background, so the translucent status bar shows
            // the content beneath.
            clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

}
