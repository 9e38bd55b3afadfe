package com.solvolio.architecture.keyboard

/**
 * Reports the soft keyboard of the resumed activity, as measured by [KeyboardHeightProvider]:
 * visibilityChanged gets each show or hide, heightChanged each new height while it shows. It
 * reports until close.
 */
class KeyboardVisibilityProvider(
    private val visibilityChanged: (showing: Boolean) -> Unit,
    private val heightChanged: () -> Unit = {}
) {
    var keyboardShowing = KeyboardHeightProvider.keyboardShowing
        private set

    /**
     * The last measured keyboard height in pixels; 0 until the keyboard has been measured.
     */
    val lastKeyboardHeight: Int
        get() = KeyboardHeightProvider.keyboardHeight

    private var lastHeight = KeyboardHeightProvider.keyboardHeight

    private val observer: (Boolean, Int) -> Unit = { showing, height ->
        val heightDiffers = height != lastHeight
        lastHeight = height
        if (showing != keyboardShowing) {
            keyboardShowing = showing
            visibilityChanged(showing)
        } else if (showing && heightDiffers) {
            heightChanged()
        }
    }

    init {
        KeyboardHeightProvider.addObserver(observer)
    }

    fun close() {
        KeyboardHeightProvider.removeObserver(observer)
    }
}
