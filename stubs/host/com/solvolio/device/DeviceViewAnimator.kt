// The device's ViewAnimator/ViewFlipper runs the framework's own code: Robolectric's default shadow of it shows no
// child when the displayed index is past the end (the framework wraps it to 0), as ViewAnimator.addView asks for.
package com.solvolio.device

import android.widget.ViewAnimator
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

@Implements(ViewAnimator::class)
class DeviceViewAnimator : ShadowViewGroup()
