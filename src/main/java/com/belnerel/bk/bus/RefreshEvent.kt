/*
 * Has no fields and names nothing to refresh; receivers decide what to reload.
 */
package com.belnerel.bk.bus

class RefreshEvent
