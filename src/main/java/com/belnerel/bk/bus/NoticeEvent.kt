/*
 * Event class with no fields; receivers can tell it apart only by its type.
 */
package com.belnerel.bk.bus

class NoticeEvent
