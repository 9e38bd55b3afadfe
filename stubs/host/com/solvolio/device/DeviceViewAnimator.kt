// Stand-in for the device's ViewAnimator (ViewFlipper), used by DeviceDriver: the framework's own code runs.
// Robolectric's shadow would not wrap setDisplayedChild, so after a first addView no child would show.
package com.solvolio.device

import android.widget.ViewAnimator
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

@Implements(ViewAnimator::class)
class DeviceViewAnimator : ShadowViewGroup()
