/*
 * Holds the reply of a sync request as Jackson reads it from JSON, with each Kotlin property bound
 * to the key named in its @JsonProperty. The outer object carries a status code, an optional
 * description, a sync version number and the nested table payload. When the object is built in
 * Kotlin without arguments, code is 1, syncVersion is 0 and desc and syncData are null. The nested
 * SyncData groups the returned rows by table, so a caller reads one typed list per table instead
 * of walking raw JSON.
 */
package com.belnerel.bk.sync

import com.belnerel.bk.db.table.Account
import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.Commodity
import com.belnerel.bk.db.table.CommodityType
import com.belnerel.bk.db.table.CommodityUnit
import com.belnerel.bk.db.table.Group
import com.belnerel.bk.db.table.GroupMember
import com.belnerel.bk.db.table.GroupMemberNew
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.InventoryRecord
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.db.table.Trader
import com.belnerel.bk.db.table.Transfer
import com.belnerel.bk.db.table.User
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.db.table.UserVip
import com.belnerel.bk.db.table.Warehouse
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 同步接口返回的数据，syncData 中按表名存放各表的记录
 */
data class SyncJsonObject(
        @JsonProperty("code") val code: Int = 1,
        @JsonProperty("desc") val desc: String? = null,
        @JsonProperty("syncVersion") val syncVersion: Long = 0,
        @JsonProperty("syncData") val syncData: SyncData? = null) {

    /**
     * Each of the 22 properties binds one table key to a list of that table's row type, for
     * example "bk_trade" to tradeList of Trade. Both "bk_group_member" and "bk_group_member_new"
     * are read, each into its own list type. A table missing from the payload leaves its list
     * null, which is distinct from an empty list. Because every property is a var, a caller can
     * replace a list after parsing.
     */
    data class SyncData(
            @JsonProperty("bk_user") var userList: List<User>? = null,
            @JsonProperty("bk_user_extra") var userExtraList: List<UserExtra>? = null,
            @JsonProperty("bk_user_vip") var userVipList: List<UserVip>? = null,
            @JsonProperty("bk_group") var groupList: List<Group>? = null,
            @JsonProperty("bk_group_member") var groupMemberList: List<GroupMember>? = null,
            @JsonProperty("bk_book_set") var bookSetList: List<BookSet>? = null,
            @JsonProperty("bk_book") var bookList: List<Book>? = null,
            @JsonProperty("bk_project") var projectList: List<Project>? = null,
            @JsonProperty("bk_trade") var tradeList: List<Trade>? = null,
            @JsonProperty("bk_bill_type") var billTypeList: List<BillType>? = null,
            @JsonProperty("bk_trader") var traderList: List<Trader>? = null,
            @JsonProperty("bk_image") var imageList: List<Image>? = null,
            @JsonProperty("bk_recycle_bin") var recycleBinList: List<RecycleBin>? = null,
            @JsonProperty("bk_account") var accountList: List<Account>? = null,
            @JsonProperty("bk_transfer") var transferList: List<Transfer>? = null,
            @JsonProperty("bk_loan") var loanList: List<Loan>? = null,
            @JsonProperty("bk_warehouse") var warehouseList: List<Warehouse>? = null,
            @JsonProperty("bk_commodity") var commodityList: List<Commodity>? = null,
            @JsonProperty("bk_commodity_type") var commodityTypeList: List<CommodityType>? = null,
            @JsonProperty("bk_commodity_unit") var commodityUnitList: List<CommodityUnit>? = null,
            @JsonProperty("bk_inventory_record") var inventoryRecordList: List<InventoryRecord>? = null,
            @JsonProperty("bk_group_member_new") var groupMemberNewList: List<GroupMemberNew>? = null)
}
