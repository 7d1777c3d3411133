/*
 * Has no fields, so receivers get no user data from it.
 */
package com.belnerel.bk.bus

class UserLoginEvent
