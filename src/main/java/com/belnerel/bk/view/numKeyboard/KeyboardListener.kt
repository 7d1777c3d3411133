package com.belnerel.bk.view.numKeyboard

/**
 * The two save keys of NumKeyboardView: save and close, or save and enter the next one.
 */
interface KeyboardListener {
    fun onSave()

    fun onSaveAndContinue()
}
