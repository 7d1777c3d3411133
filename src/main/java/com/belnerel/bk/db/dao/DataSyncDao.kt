package com.belnerel.bk.db.dao

import androidx.room.Dao

/**
 * BkDb_Impl hands out this DAO; it declares no queries.
 */
@Dao
abstract class DataSyncDao
