// Stand-in for the device's soft keyboard as the app's windows see it: while the keyboard shows, the display's visible frame
// (View.getWindowVisibleDisplayFrame, from Display.getRectSize) ends [keyboardHeight] pixels higher, as a window resized
// around a phone's keyboard does. DeviceDriver shows it when a text field is tapped (or the app asks for it) and hides it on back.
package com.solvolio.device

import android.app.Application
import android.graphics.Rect
import android.view.Display
import android.view.inputmethod.InputMethodManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(Display::class)
class DeviceDisplay : ShadowDisplay() {
    @RealObject private lateinit var display: Display

    @Implementation
    fun getRectSize(outSize: Rect) {
        reflector(DisplayReflector::class.java, display).getRectSize(outSize)
        outSize.bottom -= keyboardHeight
    }

    @ForType(Display::class)
    private interface DisplayReflector {
        @Direct fun getRectSize(outSize: Rect)
    }

    companion object {
        /** The height of the keyboard showing, 0 when none shows. */
        @JvmStatic var keyboardHeight = 0

        /** The keyboard comes up (260dp high) and goes as the input method is asked; [changed] then lays the windows out anew. */
        fun attachKeyboard(app: Application, changed: (showing: Boolean) -> Unit) {
            shadowOf(app.getSystemService(InputMethodManager::class.java)).setSoftInputVisibilityHandler { showing ->
                keyboardHeight = if (showing) (260 * app.resources.displayMetrics.density).toInt() else 0
                changed(showing)
            }
        }
    }
}
