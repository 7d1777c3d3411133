/*
 * Has no fields, so it holds neither the old nor the new password value.
 */
package com.belnerel.bk.bus

class DigitalPwdUpdateEvent
