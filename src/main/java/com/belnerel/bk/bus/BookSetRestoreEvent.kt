/*
 * Carries no fields; RefreshBookSetEvent is another name for this same class.
 */
package com.belnerel.bk.bus

class BookSetRestoreEvent
