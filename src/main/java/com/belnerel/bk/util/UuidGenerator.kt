/*
 * Creates random UUIDs as 32-character hex strings with hyphens stripped.
 */
package com.belnerel.bk.util

import java.util.UUID

/**
 * @func uuid generator
 */
object UuidGenerator {

    val instance: UuidGenerator get() = this

    fun newId(): String = UUID.randomUUID().toString().replace("-", "")
}
