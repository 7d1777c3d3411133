/*
 * Has no fields; unlike GroupEvent, it names no group id.
 */
package com.belnerel.bk.bus

class GroupUpdateEvent
