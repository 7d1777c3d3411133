/*
 * Holds the database table names as compile-time constants, each a lowercase name with the bk_
 * prefix. Because const values are inlined where they are used, changing one changes the table
 * name at every place that refers to it, but only once that code is recompiled.
 */
package com.belnerel.bk.db

object TableName {
    const val TB_NAME_USER = "bk_user"

    const val TB_NAME_REMIND = "bk_remind"

    const val TB_NAME_RECYCLE_BIN = "bk_recycle_bin"

    const val TB_NAME_USER_VIP = "bk_user_vip"

    const val TB_NAME_GROUP = "bk_group"

    const val TB_NAME_TRADE = "bk_trade"

    const val TB_NAME_TRADER = "bk_trader"

    const val TB_NAME_TRANSFER = "bk_transfer"

    const val TB_NAME_IMAGE = "bk_image"

    const val TB_NAME_LOAN = "bk_loan"

    const val TB_NAME_GROUP_MEMBER = "bk_group_member"

    const val TB_NAME_ACCOUNT = "bk_account"

    const val TB_NAME_BILL_TYPE = "bk_bill_type"

    const val TB_NAME_PROJECT = "bk_project"

    const val TB_NAME_BOOK = "bk_book"

    const val TB_NAME_BOOK_SET = "bk_book_set"

    const val TB_NAME_USER_EXTRA = "bk_user_extra"

    const val TB_NAME_WAREHOUSE = "bk_warehouse"

    const val TB_NAME_COMMODITY = "bk_commodity"

    const val TB_NAME_COMMODITY_TYPE = "bk_commodity_type"

    const val TB_NAME_COMMODITY_UNIT = "bk_commodity_unit"

    const val TB_NAME_INVENTORY_RECORD = "bk_inventory_record"

    const val TB_NAME_EXPORT_DATA = "bk_export_data"

    const val TB_NAME_SYNC = "bk_sync"
}
