package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.net.BookAddModifyResult
import com.belnerel.bk.bean.net.BookDeleteResult
import com.belnerel.bk.bean.net.MergeBookData
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import io.reactivex.Single

@Dao
abstract class BookDao {

    /**
     * 根据bookId 查Book
     * @param bookId String ：账本id
     * @return Single<Book>
     */
    @Query("select * from bk_book where book_id = :bookId and operator_type != 2")
    abstract fun queryForBookId(bookId: String): Single<Book>

    /**
     * 查询所有账本中的新建账本  不是“旧版账本类型”也不是“隐藏账本类型”
     * @param groupId String ：账本组id
     * @return Single<MutableList<Book>>
     */
    @Query("select * from bk_book where group_id= :groupId and book_type_id = '-1' and operator_type != 2 order by order_num")
    abstract fun queryAllBook(groupId: String): Single<MutableList<Book>>

    /**
     * 根据groupId,bookSetId 查询下属的所有账本
     * @param groupId String ：账本组id
     * @param bookSetId String ：账本集id
     * @return Single<MutableList<Book>>
     */
    @Query("select * from bk_book where group_id= :groupId and book_set_id =:bookSetId and book_type_id = '-1' and operator_type != 2 order by order_num")
    abstract fun queryAllBookInBookSet(groupId: String, bookSetId: String): Single<MutableList<Book>>

    /**
     * 根据groupId,bookSetId 查询下属的所有旧版类型账本
     * @param groupId String ：账本组id
     * @param bookSetId String ：账本集id
     * @return Single<List<Book>>
     */
    @Query("select * from bk_book where group_id= :groupId and book_set_id =:bookSetId and book_type_id in ('1','2','3') and operator_type != 2 order by order_num")
    abstract fun queryAllBookInBookSetOld(groupId: String, bookSetId: String): Single<List<Book>>

    /**
     * 用groupID去book表查最大的排序号
     * @param groupId String ：账本组id
     * @return Int
     */
    @Query("select max(order_num) from bk_book where group_id = :groupId and operator_type != 2")
    abstract fun getMaxOrder(groupId: String): Int


    /**
     * 获取默认新版类型的账本
     * @return Book
     */
    @Query("select * from bk_book where book_type_id = '-1' limit 1")
    abstract fun queryDefNewTypeBook(): Book

    /**
     * 查询是否存在旧版支出账本
     * @return Book
     */
    @Query("select * from bk_book where book_type_id = '1'")
    abstract fun queryOleIncomeBook(): Book


    /**
     * 根據bookId查詢已刪除的賬本
     * @param bookId String ：账本id
     * @return Book
     */
    @Query("select * from bk_book where book_id = :bookId and operator_type = 2")
    abstract fun queryDeleteBookById(bookId: String): Book

    /**
     * 查询同账本集下是否存在同名账本
     * @param groupId String ：账本组id
     * @param bookSetId String ：账本集id
     * @param selfBookId String ：账本id
     * @param name String ：账本名字
     * @return Book? ：没有同名账本时为 null
     */
    @Query("select * from bk_book where group_id = :groupId and book_set_id =:bookSetId and book_id != :selfBookId and name =:name and book_type_id = '-1' and operator_type != 2")
    abstract fun querySameNameBook(groupId: String, bookSetId: String, selfBookId: String, name: String): Book?



    /**
     * 将删除的账本恢复
     * @param groupId String ：账本组id
     * @param version Long ：版本号
     * @param updateTime String ：更新时间
     * @param deleteTime String ：删除时间
     */
    @Query("update bk_book set operator_type = 1, version = :version,update_time = :updateTime \n" +
            "                    where operator_type = 2 \n" +
            "                    and update_time =:deleteTime \n" +
            "                    and group_id =:groupId")
    /**
     * Restores every deleted book in the group whose update_time equals deleteTime. A batch delete
     * must stamp one shared update_time for it to be restored as a unit. Restored rows get
     * operator_type 1, not 0.
     */
    abstract fun restore(groupId: String, version: Long, updateTime: String, deleteTime: String)

    @Insert
    abstract fun insert(book: Book)

    @Insert
    abstract fun insert(books: List<Book>)

    @Update
    abstract fun update(books: List<Book>)

    @Update
    abstract fun update(book: Book)


    /**
     * 添加账本／修改账本
     * @param bookAddModifyResult BookAddModifyResult
     * @param isModify Boolean
     */
    fun addModifyBook(bookAddModifyResult: BookAddModifyResult, isModify: Boolean) {
        val bkDb = BkDb.instance
        // The book and, on creation, its bill types commit together or not at all.
        bkDb.runInTransaction {
            bookAddModifyResult.book?.let {
                if (isModify) {
                    update(it)
                } else {
                    insert(it)
                }
            }
            // Bill types are inserted only for a new book. A modify touches the book row alone.
            if (!isModify) {
                bookAddModifyResult.billTypeList?.let {
                    bkDb.billTypeDao().insert(it)
                }
            }
        }
    }


    /**
     * 保存对应账本组下新的账本排序
     * @param bookList List<Book>?
     */
    fun saveOrder(bookList: List<Book>?) {
        // A null list is a no-op. Otherwise all order_num changes commit together.
        BkDb.instance.runInTransaction {
            bookList?.let {
                update(it)
            }
        }
    }

    /**
     * 删除账本
     * @param bookDeleteResult BookDeleteResult
     */
    fun deleteBook(bookDeleteResult: BookDeleteResult) {
        // The delete is soft: the book row is updated, its trades are updated, and a recycle-bin
        // entry is inserted, all in one transaction. A null part is skipped.
        BkDb.instance.runInTransaction {
            bookDeleteResult.book?.let {
                update(it)
            }
            bookDeleteResult.tradeList?.let {
                BkDb.instance.tradeDao().update(it)
            }
            bookDeleteResult.recycleBin?.let {
                BkDb.instance.recycleBinDao().insert(it)
            }
        }
    }


    /**
     * 合并账本
     * @param mergeBookData MergeBookData
     */
    fun mergeBook(mergeBookData: MergeBookData) {
        // These steps are not wrapped in runInTransaction here, so each one commits on its own.
        // Books are inserted with ABORT on a duplicate key, while trades, bill types and the user
        // extra are updated in place.
        mergeBookData.bookList?.let {
            insert(it)
        }


        mergeBookData.tradeList?.let {
            BkDb.instance.tradeDao().update(it)
        }


        mergeBookData.billTypeList?.let {
            BkDb.instance.billTypeDao().update(it)
        }

        mergeBookData.userExtra?.let {
            BkDb.instance.userExtraDao().update(it)
        }

    }

}
