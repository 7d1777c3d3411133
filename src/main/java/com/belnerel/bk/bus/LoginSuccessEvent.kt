/*
 * Has no fields; it carries neither the user nor any login result.
 */
package com.belnerel.bk.bus

class LoginSuccessEvent
