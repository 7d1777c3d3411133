package com.belnerel.bk.view.pinLockView

/**
 * Events of PinLockView: each change of the digits entered, all of them deleted, and the PIN
 * complete.
 */
interface PinLockListener {
    fun onComplete(pin: String)

    fun onEmpty()

    fun onPinChange(pinLength: Int, intermediatePin: String)
}
