/*
 * Has no fields, so a receiver learns only that it was posted.
 */
package com.belnerel.bk.bus

class ProjectChangeEvent
