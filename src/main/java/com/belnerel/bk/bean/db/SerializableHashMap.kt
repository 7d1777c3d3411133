package com.belnerel.bk.bean.db

import java.io.Serializable

/**
 * Carries the selected projects of each book set through a Bundle.
 */
class SerializableHashMap(val data: HashMap<String, List<String>>) : Serializable
