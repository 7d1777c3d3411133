/*
 * Seeds the local database with a starter data set for a new guest user and stores that user's id
 * in shared preferences. generateDefUserData runs the whole job in one Single and one database
 * transaction. It calls the add methods in dependency order: the user id feeds the group, and both
 * ids feed the book set, accounts, warehouse and commodity units. Every row gets the time string
 * from a single formatNow call. Bill types, accounts and commodity units are built from JSON raw
 * resources, and each entry gets a fresh id and the caller's owner fields before it is inserted.
 */
package com.belnerel.bk.db

import com.blankj.utilcode.util.SPStaticUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.CommodityUnit
import com.belnerel.bk.db.table.Group
import com.belnerel.bk.db.table.GroupMember
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.User
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.db.table.UserVip
import com.belnerel.bk.db.table.Warehouse
import com.belnerel.bk.util.BookCoverPicker
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.UuidGenerator
import com.fasterxml.jackson.core.type.TypeReference
import com.shengyi.bk.R
import io.reactivex.Single
import java.io.IOException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

object GenerateDefUserData {
    /**
     * Emits true once every default row is inserted. On any exception it puts SP_KEY_USER_ID back
     * to its earlier state and rethrows. Single.create routes an exception thrown by its block to
     * onError, so subscribers see an error rather than a value.
     */
    fun generateDefUserData(): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            BkDb.getInstance().runInTransaction(Runnable {
                val ab = AtomicBoolean()
                val time = DateUtils.instance.formatNow()
                // The key's presence and its value are both captured before addDefUser overwrites
                // it, because a key that was absent must be removed, not set to an empty string.
                val hadUserId = SPStaticUtils.contains("SP_KEY_USER_ID")
                val prevUserId = SPStaticUtils.getString("SP_KEY_USER_ID")
                try {
                    val userId = addDefUser(time)
                    // Every entity seeded from here on starts at version 1.
                    val groupId = addDefGroup(userId, time, 1L)
                    addDefBookSetData(groupId, userId,
                        time, 1L)
                    addDefAccount(groupId, userId, time, 1L)
                    addDefWarehouse(groupId, userId, time, 1L)
                    addDefCommodityUnit(groupId, userId, time, 1L)
                    ab.set(true)

                } catch (e: Exception) {
                    ab.set(false)
                    if (hadUserId) {
                        SPStaticUtils.put("SP_KEY_USER_ID", prevUserId)
                    } else {
                        SPStaticUtils.remove("SP_KEY_USER_ID")
                    }
                    // Rethrowing lets the exception escape runInTransaction instead of letting the
                    // block return normally after partial inserts.
                    throw  RuntimeException(e)
                }
                // Reached only when nothing threw, so the value emitted is the true set above.
                emitter.onSuccess(ab.get())
            })
        }
    }

    /**
     * Creates the guest user and its VIP row, both keyed by one generated id, then stores that id
     * under SP_KEY_USER_ID. That preference write is the side effect generateDefUserData undoes on
     * failure.
     */
    internal fun addDefUser(time: String): String {
        val user = User(UuidGenerator.instance.newId(),
                "游客",
                null,
                "",
                null,
                "",
                "",
            0,
                time,
                time,
            0,
            0,
                UserExtra(),
                UserVip()
        )
        BkDb.getInstance().userDao().insert(user)
        val userVip = UserVip(
                user.userId,
            0,
                "",
                "",
            0,
                time,
                time,
            0
        )
        BkDb.getInstance().userVipDao().insert(userVip)
        SPStaticUtils.put("SP_KEY_USER_ID", user.userId)
        return user.userId
    }

    /**
     * Inserts a group owned by userId plus a membership row for the same user, and returns the
     * group id that every later seeding step uses.
     */
    internal fun addDefGroup(userId: String, time: String, version: Long): String {
        val groupId = UuidGenerator.instance.newId()
        val myTime: String = time
        val group = Group(
                groupId,
                "默认分组",
                userId,
                myTime,
                myTime,
            version,
            0
        )
        BkDb.getInstance().groupDao().insert(group)
        val groupMember = GroupMember(
                groupId,
                userId,
                null,
                "游客",
                time,
                time,
                version,
            0
        )
        BkDb.getInstance().groupMemberDao().insert(groupMember)
        return groupId
    }

    /**
     * Counts the book set, each bill type inserted and the project: with 12 and 20 bill type
     * templates that gives 1 + 32 + 1 = 34. The book and the UserExtra row are inserted but not
     * counted, and generateDefUserData ignores the result.
     */
    internal fun addDefBookSetData(groupId: String, userId: String, time: String, version: Long): Int {
        var count = 0
        val bookSetId = UuidGenerator.instance.newId()
        val bookSet = BookSet(
                bookSetId,
                "默认账套",
                userId,
                groupId,
                time,
                time,
            version,
            0
        )
        BkDb.getInstance().bookSetDao().insert(bookSet)
        count = count + 1 + addDefBookBillType(groupId, userId,
        bookSetId, time, version) +
                addProject(groupId, userId, bookSetId, time, version)
        return count
    }

    /**
     * Creates the default book in the new book set with a random cover. It then writes a UserExtra
     * row pointing at this group, book set and book, seeds the book's bill types and returns their
     * count.
     */
    private fun addDefBookBillType(groupId: String, userId: String, bookSetId: String, time: String, version: Long): Int {
        val book = Book(UuidGenerator.instance.newId(),
                "默认账本", "",
                BookCoverPicker.instance.randomCoverName(),
                    1,
                "-1",
                bookSetId,
                userId,
                groupId,
                time,
                time,
            version,
            0
        )
        BkDb.getInstance().bookDao().insert(book)
        addDefUserExtra(userId, groupId, bookSetId, book.bookId, time)
        return addBookBillType(groupId, userId, book.bookId, time, version)
    }

    private fun addDefUserExtra(userId: String, groupId: String, bookSetId: String, bookId: String, time: String) {
        val userExtra = UserExtra(
            userId,
            groupId,
            bookSetId,
            bookId,
            null,
            1,
            0,
            null,
            0,
            time,
            time,
            0
        )
        BkDb.getInstance().userExtraDao().insert(userExtra)
    }

    /**
     * Reads bill_type_in and then bill_type_out, and the index i restarts at 0 for each list, so
     * positions repeat across the two. An IOException, which includes a Jackson parse error, is
     * only printed, and the count of rows inserted so far is returned; if the first file fails,
     * the second is not read. Database errors are not IOExceptions, so they propagate.
     */
    private fun addBookBillType(groupId: String, userId: String, bookId: String, time: String, version: Long): Int {
        var count = 0
        try {
            BkApp.appContext.resources.openRawResource(
                R.raw.bill_type_in
            ).use { inputStream ->
                val billTypeInList = BkApp.objectMapper.readValue<List<BillType>>(inputStream,
                        object : TypeReference<List<BillType>>() {

                        })
                var i = 0
                for (t in billTypeInList) {
                    val billType = newBillType(t, groupId, userId, bookId, version, i, time)
                    BkDb.getInstance().billTypeDao().insert(billType)
                    count++
                    i++
                }
            }
            BkApp.appContext.resources.openRawResource(
                R.raw.bill_type_out
            ).use { inputStream ->
                val billTypeOutList = BkApp.objectMapper.readValue<List<BillType>>(inputStream,
                        object : TypeReference<List<BillType>>() {

                        })
                var i = 0
                for (t in billTypeOutList) {
                    val billType = newBillType(t, groupId, userId, bookId, version, i, time)
                    BkDb.getInstance().billTypeDao().insert(billType)
                    count++
                    i++
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return count
    }

    /**
     * Copies only name, icon, color and type from the template. The id is new, the position
     * becomes i, and ownership, times and version come from the caller.
     */
    private fun newBillType(t: BillType, groupId: String, userId: String, bookId: String, version: Long,
                            i: Int, time: String): BillType {
        return BillType(UuidGenerator.instance.newId(),
            t.name, t.icon, t.color, t.type, i,
                groupId, userId, bookId, time, time, version,
            0
        )
    }

    /**
     * Inserts one project with a random cover in the book set, with an id taken from
     * java.util.UUID directly; always returns 1.
     */
    private fun addProject(groupId: String, userId: String, bookSetId: String, time: String, version: Long): Int {
        val projectId = UUID.randomUUID().toString()
        val cover = BookCoverPicker.instance.randomCoverName()
        val project = Project(
                projectId,
                "默认项目",
                0,
                cover,
                null,
                1,
                bookSetId,
                groupId,
                userId,
                time,
                time,
            version,
            0
        )
        BkDb.getInstance().projectDao().insert(project)
        return 1
    }

    /**
     * Unlike addBookBillType, this method does not catch a read or parse failure, so the failure
     * reaches generateDefUserData and fails the whole seeding.
     */
    internal fun addDefAccount(groupId: String, userId: String, time: String, version: Long) {
        BkApp.appContext.resources.openRawResource(R.raw.account_def).use { inputStream ->
            val list = BkApp.objectMapper.readValue<List<Account>>(inputStream,
                    object : TypeReference<List<Account>>() {

                    })
            // Any values the JSON holds for these fields are replaced. The deserialized objects
            // are changed in place and then inserted as one batch.
            for (t in list) {
                t.id = UuidGenerator.instance.newId()
                t.userId = userId
                t.groupId = groupId
                t.addTime = time
                t.updateTime = time
                t.operatorType = 0
                t.version = version
            }
            BkDb.getInstance().accountDao().insert(list.toMutableList())
        }

    }

    internal fun addDefWarehouse(groupId: String, userId: String, time: String, version: Long) {
        val warehouse = Warehouse(
                UuidGenerator.instance.newId(),
                "默认仓库",
                0,
                groupId,
                userId,
                time,
                time,
                version,
            0
        )
        BkDb.getInstance().warehouseDao().insert(warehouse)
    }

    internal fun addDefCommodityUnit(groupId: String,
                                     userId: String, time: String, version: Long) {
        // Same pattern as addDefAccount: it parses unit_type, overwrites id, owner, times,
        // operator type and version on each entry, then batch inserts, and errors are not caught.
        BkApp.appContext.resources.openRawResource(R.raw.unit_type).use { ins ->
            val list = BkApp.objectMapper.readValue<List<CommodityUnit>>(ins,
                    object : TypeReference<List<CommodityUnit>>() {

                    })
            for (t in list) {
                t.commodityUnitId = UuidGenerator.instance.newId()
                t.userId = userId
                t.groupId = groupId
                t.addTime = time
                t.updateTime = time
                t.operatorType = 0
                t.version = version
            }
            BkDb.getInstance().commodityUnitDao().insert(list)
        }
    }
}
