/*
 * Carries the whole Group row rather than just its id, unlike GroupEvent.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Group

class GroupSwitchEvent(val group: Group)
