/*
 * Carries no fields, so a receiver learns only that the event happened.
 */
package com.belnerel.bk.bus

class BookChangeEvent
