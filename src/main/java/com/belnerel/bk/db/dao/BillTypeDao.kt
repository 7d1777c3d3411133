package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.util.DateUtils
import io.reactivex.Single

/**
 * Bill types belong to one book. Reads skip rows with operator_type 2.
 */
@Dao
abstract class BillTypeDao {

    @Insert
    abstract fun insert(billType: BillType)

    @Insert
    abstract fun insert(billTypes: List<BillType>)

    @Update
    abstract fun update(billType: BillType)

    @Update
    abstract fun update(billTypes: List<BillType>)

    /**
     * The bill types of one book with the given type (0 income, 1 expense), in their saved order.
     */
    @Query("select * from bk_bill_type where user_id = :userId and book_id = :bookId and type = :type and operator_type != 2 order by order_num")
    abstract fun getBookBtList(userId: String, bookId: String, type: Int): Single<List<BillType>>

    @Query("select * from bk_bill_type where user_id = :userId and book_id = :bookId and operator_type != 2 order by order_num")
    abstract fun getBookBtIgnoreTypeList(userId: String, bookId: String): List<BillType>

    @Query("select bill_id from bk_bill_type where book_id in (:bookIds) and name = :name and operator_type != 2")
    abstract fun getBillIdsInBooksWithName(bookIds: List<String>, name: String): List<String>

    /**
     * Stores each bill type's position in the list as its order_num, in one transaction. Emits the
     * number of rows written.
     */
    fun saveBtOrder(billTypes: List<BillType>): Single<Int> = Single.create<Int> {
        val date = DateUtils.instance.formatNow()
        val now = System.currentTimeMillis()
        BkDb.getInstance().runInTransaction {
            billTypes.forEachIndexed { index, billType ->
                billType.orderNum = index
                billType.updateTime = date
                billType.version = now
                billType.operatorType = 1
            }
            update(billTypes)
        }
        it.onSuccess(billTypes.size)
    }
}
