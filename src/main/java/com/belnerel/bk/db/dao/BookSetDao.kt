/*
 * Stores book sets in bk_book_set and, when a book set is created or removed, writes the rows tied
 * to it through the other DAOs of BkDb.instance. Lookups skip rows with operator_type 2, except
 * queryDeleteBookSetById, which returns only those rows, and restore, which sets them back to 1.
 * addModifyBookSet and deleteBookSet each take a result object, write every non-null part of it
 * and wrap all the writes in one runInTransaction, so they commit or roll back together.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.net.BookSetAddModifyResult
import com.belnerel.bk.bean.net.BookSetDeleteResult
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.BookSet
import io.reactivex.Single

@Dao
abstract class BookSetDao {

    /**
     * 根据bookSetId 查BookSet
     * @param bookSetId String ：账本集id
     * @return Single<BookSet>
     */
    @Query("SELECT * FROM bk_book_set WHERE book_set_id =:bookSetId AND operator_type != 2")
    abstract fun queryForBookSetId(bookSetId: String): Single<BookSet>

    /**
     * 根据groupId 查询下属的所有账本集
     * @param groupId String ：账本组id
     * @return Single<MutableList<BookSet>>
     */
    @Query("SELECT * FROM bk_book_set WHERE group_id =:groupId AND operator_type != 2")
    abstract fun queryAllBookSet(groupId: String): Single<MutableList<BookSet>>

    /**
     * 根據bookSetId查詢已刪除的賬本集
     * @param bookSetId String ：账本集id
     * @return BookSet
     */
    @Query("SELECT * FROM bk_book_set WHERE book_set_id =:bookSetId AND operator_type = 2")
    abstract fun queryDeleteBookSetById(bookSetId: String): BookSet


    /**
     * 查询同账本组下是否存在同名账本集
     * @param groupId String ：账本组id
     * @param selfBookSetId String ：账本集id
     * @param name String ：账本集名字
     * @return BookSet? ：没有同名账本集时为 null
     */
    @Query("select * from bk_book_set where group_id = :groupId and book_set_id !=:selfBookSetId and name =:name and operator_type != 2")
    abstract fun querySameNameBookSet(groupId: String, selfBookSetId: String, name: String): BookSet?



    /**
     * 将删除的账本集恢复
     * @param groupId String ：账本组id
     * @param version Long ：版本号
     * @param updateTime String ：更新时间
     * @param deleteTime String ：删除时间
     */
    @Query("update bk_book_set set operator_type = 1, version = :version,update_time = :updateTime " +
           "where operator_type = 2 " +
           "and update_time =:deleteTime " +
           "and group_id =:groupId")
    /**
     * Restores, in one statement, every book set of the group with operator_type 2 whose
     * update_time equals deleteTime exactly, so rows marked with the same timestamp come back
     * together; a timestamp string that differs in any character matches nothing.
     */
    abstract fun restore(groupId: String, version: Long, updateTime: String, deleteTime: String)

    /**
     * Throws on an existing primary key, which is Room's default abort strategy.
     */
    @Insert
    abstract fun insert(bookSet: BookSet)

    /**
     * Matches by primary key; nothing changes if the row is absent.
     */
    @Update
    abstract fun update(bookSet: BookSet)

    /**
     * 添加账本集／修改账本集，新建时一并插入账本、账单类型和项目
     * @param bookSetAddModifyResult BookSetAddModifyResult
     * @param isModify Boolean
     */
    fun addModifyBookSet(bookSetAddModifyResult: BookSetAddModifyResult, isModify: Boolean) {
        val bkDb = BkDb.instance
        // If any write throws, the transaction rolls back the book set and every child row written
        // before the failure.
        bkDb.runInTransaction {
            // A null bookSet is skipped, but the child lists below are still written.
            bookSetAddModifyResult.bookSet?.let {
                if (isModify) {
                    update(it)
                } else {
                    insert(it)
                }
            }

            // Books, bill types and the project are written only on creation; on modify they are
            // ignored even when present.
            if (!isModify) {
                val bookList = bookSetAddModifyResult.bookList
                val billTypeList = bookSetAddModifyResult.billTypeList
                val project = bookSetAddModifyResult.project
                bookList?.let {
                    bkDb.bookDao().insert(it)
                }
                billTypeList?.let {
                    bkDb.billTypeDao().insert(it)
                }
                project?.let {
                    bkDb.projectDao().insert(it)
                }
            }
        }
    }

    /**
     * 删除账本集
     * @param bookSetDeleteResult BookSetDeleteResult
     */
    fun deleteBookSet(bookSetDeleteResult: BookSetDeleteResult) {
        // Writes the book set, its books, trades and projects with whatever state the caller
        // already set on them, then adds a recycle bin entry, all in one transaction.
        BkDb.instance.runInTransaction {
            bookSetDeleteResult.bookSet?.let {
                update(it)
            }
            bookSetDeleteResult.bookList?.let {
                BkDb.instance.bookDao().update(it)
            }
            bookSetDeleteResult.tradeList?.let {
                BkDb.instance.tradeDao().update(it)
            }
            bookSetDeleteResult.projectList?.let {
                BkDb.instance.projectDao().update(it)
            }
            bookSetDeleteResult.recycleBin?.let {
                BkDb.instance.recycleBinDao().insert(it)
            }
        }
    }

}
