/*
 * Room data access for inventory records. It inserts and updates rows in bk_inventory_record and
 * reads them joined with commodity, unit, warehouse and image rows into InventoryRecordData. Every
 * read leaves out rows whose operator_type is 2. The list reads page by calendar day: a subquery
 * picks the newest distinct dates before endDate. Writes that touch several rows or tables run
 * inside one BkDb transaction, so a thrown insert rolls back everything written before it.
 * addVisitorUserInventoryRecord stamps times and version itself before inserting, while
 * addModifyInventoryRecord stores the records as given.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.db.InventoryRecordData
import com.belnerel.bk.bean.net.InventoryRecordResult
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.InventoryRecord
import com.belnerel.bk.util.DateUtils
import io.reactivex.Single

@Dao
abstract class InventoryRecordDao {

    @Insert
    abstract fun insert(inventoryRecord: InventoryRecord)

    @Insert
    abstract fun insert(inventoryRecords: List<InventoryRecord>)

    @Update
    abstract fun update(inventoryRecord: InventoryRecord)

    @Update
    abstract fun update(inventoryRecords: List<InventoryRecord>)

    /**
     * Returns every record dated on the last queryDayCount distinct dates strictly before endDate,
     * so the caller pages backwards by passing the oldest date it holds as the next endDate.
     * Example: dates 06, 05, 05, 03 with endDate 06 and queryDayCount 2 select days 05 and 03.
     * Only the outer query requires a null type_id, so a day holding only typed records still uses
     * up one counted day but adds no rows. Inner joins drop records whose commodity, unit or
     * warehouse row is missing, and a commodity with several bk_image rows yields one row per
     * image.
     */
    @Query("select i.inventory_record_id,c.commodity_id,c.name as commodity_name,im.image_name as cover,\n" +
            "                    c.specification,cu.commodity_unit_id as unit_id,cu.name as unit_name,i.amount,\n" +
            "                    i.date,i.trade_id,i.type,i.type_id,i.memo,i.same_group_id,w.warehouse_id,w.name as warehouse_name\n" +
            "                from bk_inventory_record i \n" +
            "                inner join bk_commodity as c on i.commodity_id = c.commodity_id\n" +
            "                inner join bk_commodity_unit as cu on c.unit_id = cu.commodity_unit_id\n" +
            "                inner join bk_warehouse w on i.warehouse_id = w.warehouse_id\n" +
            "                left join bk_image im on c.commodity_id = im.foreign_id\n" +
            "                 INNER JOIN (\n" +
            "                SELECT DISTINCT ti.date\n" +
            "                            FROM bk_inventory_record ti\n" +
            "                            WHERE ti.group_id = :groupId\n" +
            "                                AND ti.date < :endDate\n" +
            "                                AND ti.operator_type != 2\n" +
            "                            ORDER BY ti.date DESC\n" +
            "                            LIMIT :queryDayCount\n" +
            "                            ) t ON t.date = i.date \n" +
            "                where i.group_id = :groupId\n" +
            "                 and i.type_id is null\n" +
            "                 and i.operator_type != 2\n" +
            "                 order by i.add_time desc\n" +
            "    ")
    abstract fun queryAllInventoryRecord(groupId: String, queryDayCount:Int,endDate:String): Single<List<InventoryRecordData>>

    /**
     * Loads the joined records that share one same_group_id, again only those with a null type_id,
     * newest added first.
     */
    @Query("select i.inventory_record_id,c.commodity_id,c.name as commodity_name,im.image_name as cover,\n" +
            "                    c.specification,cu.commodity_unit_id as unit_id,cu.name as unit_name,i.amount,\n" +
            "                    i.date,i.trade_id,i.type,i.type_id,i.memo,i.same_group_id,w.warehouse_id,w.name as warehouse_name\n" +
            "                from bk_inventory_record i \n" +
            "                inner join bk_commodity as c on i.commodity_id = c.commodity_id\n" +
            "                inner join bk_commodity_unit as cu on c.unit_id = cu.commodity_unit_id\n" +
            "                inner join bk_warehouse w on i.warehouse_id = w.warehouse_id\n" +
            "                left join bk_image im on c.commodity_id = im.foreign_id\n" +
            "                where i.group_id = :groupId\n" +
            "                 and i.same_group_id = :sameGroupId\n" +
            "                 and i.type_id is null\n" +
            "                 and i.operator_type != 2\n" +
            "                 order by i.add_time desc\n" +
            "    ")
    abstract fun queryInventoryRecordDataBySameGroupId(
        groupId: String,
        sameGroupId: String
    ): Single<List<InventoryRecordData>>

    /**
     * Same filter as the method above but returns raw table rows without joins and without the
     * type_id condition, so records whose commodity or warehouse row is gone are still returned.
     */
    @Query("select * from bk_inventory_record where group_id = :groupId and same_group_id = :sameGroupId and operator_type != 2")
    abstract fun queryInventoryRecordBySameGroupId(
        groupId: String,
        sameGroupId: String
    ): Single<List<InventoryRecord>>

    /**
     * Deferred: nothing is written until the Single is subscribed. Every record gets the same
     * addTime, updateTime and version, read once before the loop, plus operatorType 0, so one call
     * forms a batch with identical stamps. The list's objects are changed in place, so the caller
     * sees the stamped values afterwards.
     */
    fun addVisitorUserInventoryRecord(inventoryRecords: List<InventoryRecord>): Single<Boolean> {
        return Single.create { emitter ->
            try {
                val now = DateUtils.formatNow()
                val version = System.currentTimeMillis()
                for (inventoryRecord in inventoryRecords){
                    inventoryRecord.apply {
                        addTime = now
                        updateTime = now
                        this.version = version
                        operatorType = 0
                    }
                }
                insert(inventoryRecords)
                emitter.onSuccess(true)
            } catch (e: Exception) {
                // Subscribers see false on failure and the exception is not delivered further.
                emitter.onSuccess(false)
                emitter.tryOnError(RuntimeException("addVisitorUserCommodityUnit failed->", e))
            }
        }
    }

    /**
     * Full history of one commodity in one warehouse, with no day paging and no type_id filter,
     * newest added first.
     */
    @Query("select i.inventory_record_id,c.commodity_id,c.name as commodity_name,im.image_name as cover,\n" +
            "                    c.specification,cu.commodity_unit_id as unit_id,cu.name as unit_name,\n" +
            "                    i.amount,i.date,i.trade_id,i.type,i.type_id,i.memo,i.same_group_id,w.warehouse_id,w.name as warehouse_name\n" +
            "                from bk_inventory_record i \n" +
            "                inner join bk_commodity as c on i.commodity_id = c.commodity_id\n" +
            "                inner join bk_commodity_unit as cu on c.unit_id = cu.commodity_unit_id \n" +
            "                inner join bk_warehouse w on i.warehouse_id = w.warehouse_id\n" +
            "                left join bk_image im on c.commodity_id = im.foreign_id        \n" +
            "                where i.group_id = :groupId\n" +
            "                 and i.warehouse_id = :warehouseId\n" +
            "                 and i.commodity_id = :commodityId\n" +
            "                 and i.operator_type != 2\n" +
            "                 order by i.add_time desc\n" +
            "    ")
    abstract fun queryCommodityInventoryRecord(groupId: String, commodityId: String,warehouseId: String): Single<List<InventoryRecordData>>


    /**
     * Warehouse variant of the day-paged query. Both the date subquery and the outer query are
     * limited to warehouseId, so queryDayCount counts only days that have records in that
     * warehouse. Rows are sorted by date and then add time, both descending, unlike the group-wide
     * query, which sorts by add time alone.
     */
    @Query("select i.inventory_record_id,c.commodity_id,c.name as commodity_name,im.image_name as cover,\n" +
            "                    c.specification,cu.commodity_unit_id as unit_id,cu.name as unit_name,\n" +
            "                    i.amount,i.date,i.trade_id,i.type,i.type_id,i.memo,i.same_group_id,w.warehouse_id,w.name as warehouse_name\n" +
            "                from bk_inventory_record i \n" +
            "                inner join bk_commodity as c on i.commodity_id = c.commodity_id\n" +
            "                inner join bk_commodity_unit as cu on c.unit_id = cu.commodity_unit_id\n" +
            "                inner join bk_warehouse w on i.warehouse_id = w.warehouse_id\n" +
            "                left join bk_image im on c.commodity_id = im.foreign_id\n" +
            "                INNER JOIN (\n" +
            "                SELECT DISTINCT ti.date\n" +
            "                            FROM bk_inventory_record ti\n" +
            "                            WHERE ti.group_id = :groupId\n" +
            "                                AND ti.date < :endDate\n" +
            "                                AND ti.warehouse_id = :warehouseId\n" +
            "                                AND ti.operator_type != 2\n" +
            "                            ORDER BY ti.date DESC\n" +
            "                            LIMIT :queryDayCount\n" +
            "                            ) t ON t.date = i.date \n" +
            "                where i.group_id = :groupId\n" +
            "                 and i.warehouse_id = :warehouseId\n" +
            "                 and i.operator_type != 2\n" +
            "                 order by i.date desc,i.add_time desc\n" +
            "    ")
    abstract fun queryWarehouseInventoryRecord(groupId: String, warehouseId: String,queryDayCount:Int,endDate:String): Single<List<InventoryRecordData>>

    /**
     * Returns null when no row has this id. Unlike the list queries it does not exclude
     * operator_type 2, so a row marked that way still counts as existing.
     */
    @Query("select * from bk_inventory_record where inventory_record_id = :inventoryRecordId")
    abstract fun queryForId(inventoryRecordId: String): InventoryRecord?

    fun addModifyInventoryRecord(inventoryRecordResult: InventoryRecordResult, isModify: Boolean) {
        // Stores the result in one transaction. When isModify is false every record and image is
        // inserted without a lookup, so with Room's default abort strategy an existing key makes
        // the insert throw and rolls back the whole result. When true, each row is looked up
        // first, then updated if present or inserted if not.
        BkDb.getInstance().runInTransaction {
            for (inventoryRecord in inventoryRecordResult.inventoryRecords) {
                if (!isModify) {
                    insert(inventoryRecord)
                } else {
                    // Existence is checked by inventoryRecordId, including rows with operator_type
                    // 2, so such a row is overwritten rather than inserted again.
                    if (queryForId(inventoryRecord.inventoryRecordId) == null) {
                        insert(inventoryRecord)
                    } else {
                        update(inventoryRecord)
                    }
                }
            }

            // Images are optional in the result: null skips this block, while an empty list
            // reaches the inserts with nothing to write.
            val images = inventoryRecordResult.images
            if (images != null) {
                val imageDao = BkDb.getInstance().imageDao()
                if (!isModify) {
                    imageDao.insert(images)
                } else {
                    for (image in images) {
                        // Images are matched by imageName, not by the record's own id.
                        if (imageDao.queryImageByName(image.imageName) == null) {
                            imageDao.insert(image)
                        } else {
                            imageDao.update(image)
                        }
                    }
                }
            }
        }
    }
}
