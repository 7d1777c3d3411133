/*
 * Declares the Retrofit endpoints the app calls on its server: start-up config, login and token
 * checks, data sync, and add, modify, reorder, delete and restore requests for each kind of record
 * named in the paths, plus VIP orders, groups and group members. Methods marked @FormUrlEncoded
 * send their @Field parameters as a form body. The rest send a single object or list as a @Body,
 * serialized by the converter the Retrofit instance is built with. The interface holds no state
 * and enforces no order between calls.
 */
package com.belnerel.bk.net

import com.belnerel.bk.bean.net.AccountAddModifyResult
import com.belnerel.bk.bean.net.AddJoinResult
import com.belnerel.bk.bean.net.BookAddModifyResult
import com.belnerel.bk.bean.net.BookSetAddModifyResult
import com.belnerel.bk.bean.net.CommodityData
import com.belnerel.bk.bean.net.InventoryRecordResult
import com.belnerel.bk.bean.net.LoanData
import com.belnerel.bk.bean.net.LoanDeleteData
import com.belnerel.bk.bean.net.LoanSettleData
import com.belnerel.bk.bean.net.LoginResult
import com.belnerel.bk.bean.net.MergeBookData
import com.belnerel.bk.bean.net.MultiRpTradeSettleData
import com.belnerel.bk.bean.net.ProjectAddModifyResult
import com.belnerel.bk.bean.net.RestoreTradeResult
import com.belnerel.bk.bean.net.StartConfig
import com.belnerel.bk.bean.net.TradeAddModifyResult
import com.belnerel.bk.bean.net.TradeData
import com.belnerel.bk.bean.net.TradeDeleteResult
import com.belnerel.bk.bean.net.TransferData
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.Commodity
import com.belnerel.bk.db.table.CommodityType
import com.belnerel.bk.db.table.CommodityUnit
import com.belnerel.bk.db.table.Group
import com.belnerel.bk.db.table.GroupMemberNew
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.db.table.Trader
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.db.table.Warehouse
import io.reactivex.Observable
import io.reactivex.Single
import java.util.HashMap
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import okhttp3.ResponseBody

/**
 * Paths with a leading slash resolve from the host root and drop any path in the Retrofit base
 * URL. userExtra/updateUserExtra has no slash, so it resolves against the base URL's path.
 * Observable and Single methods send nothing until subscribed and deliver a parsed ApiResult. Call methods
 * return the raw body, which the caller must execute or enqueue, parse and close.
 */
interface ApiService {
    /**
     * Plain GET with no parameters. With the RxJava adapter, a non-2xx status reaches onError as
     * an HttpException, so isResultOk only judges the server code inside a successful response.
     */
    @GET("/user/getConfig")
    fun getConfig(): Single<ApiResult<StartConfig>>

    /**
     * 同步数据
     */
    @FormUrlEncoded
    @POST("/sync/syncData")
    fun syncData(@Field("userId") userId: String,
                 @Field("groupId") groupId: String,
                 @Field("lastVersion") version: Long): Call<ResponseBody>

    /**
     * 检查token是否过期
     */
    @FormUrlEncoded
    @POST("/token/checkExpired")
    fun checkTokenExpired(@Field("token") token: String): Observable<ApiResult<Boolean>>

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("/login/wx")
    fun loginByWx(@Field("openId") openId: String,
                  @Field("unionId") unionId: String,
                  @Field("nickName") nickName: String,
                  @Field("icon") icon: String,
                  @Field("gender") gender: String,
                  @Field("location") location: String): Observable<ApiResult<LoginResult>>

    /**
     * 修改用户额外信息
     */
    @POST("userExtra/updateUserExtra")
    fun updateUserExtra(@Body userExtra: UserExtra): Single<ApiResult<UserExtra>>

    /**
     * Add and update take the same BookSet type and both reply with BookSetAddModifyResult, so one
     * result handler can serve both paths.
     */
    @POST("/bookSet/addBookSet")
    fun addBookSet(@Body bookSet: BookSet): Single<ApiResult<BookSetAddModifyResult>>

    @POST("/bookSet/updateBookSet")
    fun updateBookSet(@Body bookSet: BookSet): Single<ApiResult<BookSetAddModifyResult>>

    /**
     * The whole Book object is posted as the body, not just its id, and the reply type matches
     * updateBook's.
     */
    @POST("/book/addBook")
    fun addBook(@Body book: Book): Single<ApiResult<BookAddModifyResult>>

    @POST("/book/updateBook")
    fun updateBook(@Body book: Book): Single<ApiResult<BookAddModifyResult>>

    /**
     * Posts every Book in one body, and an empty list still triggers a request. Unlike the other
     * book calls this returns an Observable, which emits the one reply and then completes.
     */
    @POST("/book/updateBookOrder")
    fun updateBookOrder(@Body books: List<Book>): Observable<ApiResult<List<Book>>>

    /**
     * Project add and update mirror the book calls and share ProjectAddModifyResult as the reply
     * type.
     */
    @POST("/project/addProject")
    fun addProject(@Body project: Project): Single<ApiResult<ProjectAddModifyResult>>

    @POST("/project/updateProject")
    fun updateProject(@Body project: Project): Single<ApiResult<ProjectAddModifyResult>>

    /**
     * Returns a Single, whereas updateBookOrder returns an Observable, so callers handle the reply
     * in onSuccess here rather than onNext.
     */
    @POST("/project/updateProjectOrder")
    fun updateProjectOrder(@Body projects: List<Project>): Single<ApiResult<List<Project>>>

    /**
     * Account add, modify, reorder and delete return Observable, but generateDefAccount returns
     * Single, so account callers use both subscription styles.
     */
    @POST("/account/addAccount")
    fun addAccount(@Body account: Account): Observable<ApiResult<AccountAddModifyResult>>

    @POST("/account/modifyAccount")
    fun modifyAccount(@Body account: Account): Observable<ApiResult<AccountAddModifyResult>>

    /**
     * This path differs from warehouse reordering only in its /account prefix, since both end in
     * saveOrder.
     */
    @POST("/account/saveOrder")
    fun saveAccountOrder(@Body accounts: List<Account>): Observable<ApiResult<List<Account>>>

    //warehouse start
    @POST("/warehouse/addWarehouse")
    fun addWarehouse(@Body warehouse: Warehouse): Single<ApiResult<Warehouse>>

    /**
     * The reply carries a Warehouse directly rather than a wrapper result. data is nullable in
     * ApiResult, so check it before use.
     */
    @POST("/warehouse/modifyWarehouse")
    fun modifyWarehouse(@Body warehouse: Warehouse): Single<ApiResult<Warehouse>>

    /**
     * Reordering warehouses returns Observable, while warehouse add and modify return Single.
     */
    @POST("/warehouse/saveOrder")
    fun saveWarehouseOrder(@Body warehouses: List<Warehouse>): Observable<ApiResult<List<Warehouse>>>
    //warehouse end

    //trader start
    @POST("/trader/addTrader")
    fun addTrader(@Body trader: Trader): Single<ApiResult<Trader>>

    /**
     * Trader add, update and delete all return Single and carry the Trader type both ways.
     */
    @POST("/trader/updateTrader")
    fun updateTrader(@Body trader: Trader): Single<ApiResult<Trader>>
    //trader end

    //bill start
    @POST("/billType/addBillType")
    fun addBillType(@Body billType: BillType): Observable<ApiResult<BillType>>

    /**
     * Bill type add, modify and delete all use Observable, unlike the trader calls.
     */
    @POST("/billType/modifyBillType")
    fun modifyBillType(@Body billType: BillType): Observable<ApiResult<BillType>>
    //bill end

    //trade start
    @POST("/trade/addTrade")
    fun addTrade(@Body trade: TradeData): Single<ApiResult<TradeAddModifyResult>>

    /**
     * Add and update post a TradeData, while deleteTrade and deletePartSettleLoan take a plain
     * Trade, so the trade is passed in a different type depending on the call.
     */
    @POST("/trade/updateTrade")
    fun updateTrade(@Body trade: TradeData): Single<ApiResult<TradeAddModifyResult>>
    //trade end

    //transfer start
    @POST("/transfer/addTransfer")
    fun addTransfer(@Body transfer: TransferData): Single<ApiResult<TransferData>>

    /**
     * Deletion posts the full TransferData instead of an id, and the reply uses the same type as
     * add and modify.
     */
    @POST("/transfer/deleteTransfer")
    fun deleteTransfer(@Body transfer: TransferData): Single<ApiResult<TransferData>>

    @POST("/transfer/modifyTransfer")
    fun modifyTransfer(@Body transfer: TransferData): Single<ApiResult<TransferData>>
    //transfer end

    //loan start
    @POST("/loan/addLoan")
    fun addLoan(@Body loan: LoanData): Single<ApiResult<LoanData>>

    /**
     * Loan add and update exchange LoanData both ways, but deleteLoan takes a Loan and replies
     * with LoanDeleteData.
     */
    @POST("/loan/updateLoan")
    fun updateLoan(@Body loan: LoanData): Single<ApiResult<LoanData>>

    /**
     * Partial settlement reuses the trade types, TradeData in and TradeAddModifyResult out, so
     * only the path separates it from addTrade.
     */
    @POST("/loan/addPartSettleLoan")
    fun addPartSettleLoan(@Body trade: TradeData): Observable<ApiResult<TradeAddModifyResult>>

    /**
     * Updating a partial settlement returns Observable, whereas deleting one through
     * deletePartSettleLoan returns Single.
     */
    @POST("/loan/updatePartSettleLoan")
    fun updatePartSettleLoan(@Body trade: TradeData): Observable<ApiResult<TradeAddModifyResult>>

    /**
     * Final settlement uses LoanSettleData for both the body and the reply.
     */
    @POST("/loan/addFinalSettleLoan")
    fun addFinalSettleLoan(@Body loanSettle: LoanSettleData): Observable<ApiResult<LoanSettleData>>
    //loan end

    //commodity start
    @POST("/commodity/addCommodityUnit")
    fun addCommodityUnit(@Body commodityUnit: CommodityUnit): Single<ApiResult<CommodityUnit>>

    /**
     * Unit add, modify and delete all send and receive CommodityUnit. Deletion here is parsed into
     * ApiResult, unlike deleteCommodity's raw body.
     */
    @POST("/commodity/modifyCommodityUnit")
    fun modifyCommodityUnit(@Body commodityUnit: CommodityUnit): Single<ApiResult<CommodityUnit>>

    @POST("/commodity/deleteCommodityUnit")
    fun deleteCommodityUnit(@Body commodityUnit: CommodityUnit): Single<ApiResult<CommodityUnit>>

    /**
     * Add and modify use CommodityData, while stop, restart, delete and modifyCommodityList take
     * plain Commodity objects.
     */
    @POST("/commodity/addCommodity")
    fun addCommodity(@Body commodity: CommodityData): Single<ApiResult<CommodityData>>

    @POST("/commodity/modifyCommodity")
    fun modifyCommodity(@Body commodity: CommodityData): Single<ApiResult<CommodityData>>

    /**
     * Stopping and restarting post the whole Commodity and get the same type back in data.
     */
    @POST("/commodity/stopCommodity")
    fun stopCommodity(@Body commodity: Commodity): Single<ApiResult<Commodity>>

    @POST("/commodity/restartCommodity")
    fun restartCommodity(@Body commodity: Commodity): Single<ApiResult<Commodity>>
    //commodity end

    //inventory record start
    @POST("/inventoryRecord/addInventoryRecord")
    fun addInventoryRecord(@Body inventoryRecord: InventoryRecordResult): Single<ApiResult<InventoryRecordResult>>

    /**
     * Inventory records use InventoryRecordResult as both request body and reply for add, modify
     * and delete alike.
     */
    @POST("/inventoryRecord/modifyInventoryRecord")
    fun modifyInventoryRecord(@Body inventoryRecord: InventoryRecordResult): Single<ApiResult<InventoryRecordResult>>

    @POST("/inventoryRecord/deleteInventoryRecord")
    fun deleteInventoryRecord(@Body inventoryRecord: InventoryRecordResult): Single<ApiResult<InventoryRecordResult>>
    //inventory record end

    @POST("/book/deleteBook")
    fun deleteBook(@Body book: Book): Call<ResponseBody>

    /**
     * Book set deletion and restoreBookSet use a raw Call, so HTTP error statuses come back in the
     * Response instead of as an exception.
     */
    @POST("/bookSet/deleteBookSet")
    fun deleteBookSet(@Body bookSet: BookSet): Call<ResponseBody>

    /**
     * Replies with TradeDeleteResult, the same type deletePartSettleLoan returns.
     */
    @POST("/trade/deleteTrade")
    fun deleteTrade(@Body trade: Trade): Single<ApiResult<TradeDeleteResult>>

    @POST("/loan/deleteLoan")
    fun deleteLoan(@Body loan: Loan): Single<ApiResult<LoanDeleteData>>

    @POST("/loan/deletePartSettleLoan")
    fun deletePartSettleLoan(@Body trade: Trade): Single<ApiResult<TradeDeleteResult>>

    @POST("/trader/deleteTrader")
    fun deleteTrader(@Body trader: Trader): Single<ApiResult<Trader>>

    @POST("/billType/deleteBillType")
    fun deleteBillType(@Body billType: BillType): Observable<ApiResult<BillType>>

    /**
     * Account deletion replies with the Account type itself in data.
     */
    @POST("/account/deleteAccount")
    fun deleteAccount(@Body account: Account): Observable<ApiResult<Account>>

    /**
     * Warehouse, commodity and project deletions use a raw Call, while deleteTrader and
     * deleteBillType are parsed, so each delete needs the handling its return type requires.
     */
    @POST("/warehouse/deleteWarehouse")
    fun deleteWarehouse(@Body warehouse: Warehouse): Call<ResponseBody>

    @POST("/commodity/deleteCommodity")
    fun deleteCommodity(@Body commodity: Commodity): Call<ResponseBody>

    @POST("/project/deleteProject")
    fun deleteProject(@Body project: Project): Call<ResponseBody>

    /**
     * Each restore sends only the recycle-bin id as a form field. restoreBook, restoreBookSet and
     * restoreProject return raw bodies, but restoreTrade is parsed into RestoreTradeResult.
     */
    @FormUrlEncoded
    @POST("/recycleBin/restoreBook")
    fun restoreBook(@Field("recycleBinId") recycleBinId: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/recycleBin/restoreBookSet")
    fun restoreBookSet(@Field("recycleBinId") recycleBinId: String): Call<ResponseBody>

    /**
     * Removes recycle-bin entries in bulk by posting the RecycleBin objects themselves as a list
     * body.
     */
    @POST("/recycleBin/deleteRecycleList")
    fun deleteRecycleList(@Body recycles: List<RecycleBin>): Single<ApiResult<List<RecycleBin>>>

    @FormUrlEncoded
    @POST("/recycleBin/restoreTrade")
    fun restoreTrade(@Field("recycleBinId") recycleBinId: String): Single<ApiResult<RestoreTradeResult>>

    @FormUrlEncoded
    @POST("/recycleBin/restoreProject")
    fun restoreProject(@Field("recycleBinId") recycleBinId: String): Call<ResponseBody>

    /**
     * Settlement posts TradeData and reads TradeAddModifyResult, the same pair addTrade uses.
     */
    @POST("/trade/settlementTrade")
    fun settlementTrade(@Body trade: TradeData): Single<ApiResult<TradeAddModifyResult>>

    /**
     * Both parameters are Strings taken as groupId then userId, so swapping them still compiles.
     * The default-generation calls for warehouses, units and group members start with that same
     * pair.
     */
    @FormUrlEncoded
    @POST("/account/generateDefAccount")
    fun generateDefAccount(@Field("groupId") groupId: String, @Field("userId") userId: String): Single<ApiResult<List<Account>>>

    /**
     * The account and unit variants reply with lists, but this yields a single Warehouse and
     * returns Observable.
     */
    @FormUrlEncoded
    @POST("/warehouse/generateDefWarehouse")
    fun generateDefWarehouse(@Field("groupId") groupId: String, @Field("userId") userId: String): Observable<ApiResult<Warehouse>>

    @FormUrlEncoded
    @POST("/commodity/generateDefCommodityUnit")
    fun generateDefCommodityUnit(@Field("groupId") groupId: String, @Field("userId") userId: String): Single<ApiResult<List<CommodityUnit>>>

    /**
     * Takes only userId and replies with a LoginResult, the same type loginByWx returns.
     */
    @FormUrlEncoded
    @POST("/user/dataClean")
    fun dataClean(@Field("userId") userId: String): Single<ApiResult<LoginResult>>

    /**
     * MergeBookData goes out as the body and comes back in data.
     */
    @POST("/book/mergeBook")
    fun mergeBook(@Body merge: MergeBookData): Single<ApiResult<MergeBookData>>

    /**
     * Retrofit writes the Int vipType as decimal text, so 3 is sent as vipType=3. data is a map
     * from String to String.
     */
    @FormUrlEncoded
    @POST("/vip/buyVip")
    fun buyVip(@Field("userId") userId: String, @Field("vipType") vipType: Int): Single<ApiResult<HashMap<String, String>>>

    /**
     * Each subscription sends a fresh request, so subscribing again repeats the check rather than
     * replaying the earlier answer.
     */
    @FormUrlEncoded
    @POST("/vip/checkOrderSuccess")
    fun checkOrderSuccess(@Field("orderId") orderId: String): Observable<ApiResult<Boolean>>

    /**
     * startTime and endTime are sent exactly as the strings passed in. Retrofit only form-encodes
     * them and applies no date formatting.
     */
    @FormUrlEncoded
    @POST("/vip/sentVip")
    fun sentVip(@Field("nickname") nickname: String, @Field("vipType") vipType: Int,
                @Field("startTime") startTime: String, @Field("endTime") endTime: String): Single<ApiResult<Boolean>>

    /**
     * 一键结清：待结清账单与新生成的结清账单一并提交
     */
    @POST("/trade/multiRpTradeSettle")
    fun multiRpTradeSettle(@Body settle: MultiRpTradeSettleData): Single<ApiResult<MultiRpTradeSettleData>>

    //commodity type start
    @POST("/commodity/addCommodityType")
    fun addCommodityType(@Body commodityType: CommodityType): Single<ApiResult<CommodityType>>

    /**
     * Commodity type add, modify and delete all send and receive CommodityType through Single.
     */
    @POST("/commodity/modifyCommodityType")
    fun modifyCommodityType(@Body commodityType: CommodityType): Single<ApiResult<CommodityType>>

    @POST("/commodity/deleteCommodityType")
    fun deleteCommodityType(@Body commodityType: CommodityType): Single<ApiResult<CommodityType>>

    /**
     * Posts a list of Commodity and replies with a list, so several commodities change in one
     * request.
     */
    @POST("/commodity/modifyCommodityList")
    fun modifyCommodityList(@Body commodities: List<Commodity>): Single<ApiResult<List<Commodity>>>
    //commodity type end

    //group start
    @FormUrlEncoded
    @POST("/group/addGroup")
    fun addGroup(@Field("groupId") groupId: String, @Field("groupName") groupName: String,
                 @Field("userId") userId: String, @Field("nickname") nickname: String,
                 @Field("icon") icon: String): Single<ApiResult<AddJoinResult>>

    /**
     * joinGroup sends the same fields as addGroup except groupName, and both reply with
     * AddJoinResult.
     */
    @FormUrlEncoded
    @POST("/group/joinGroup")
    fun joinGroup(@Field("groupId") groupId: String, @Field("userId") userId: String,
                  @Field("nickname") nickname: String, @Field("icon") icon: String): Single<ApiResult<AddJoinResult>>

    /**
     * Group modify and delete post the whole Group and receive one back in data.
     */
    @POST("/group/modifyGroup")
    fun modifyGroup(@Body group: Group): Single<ApiResult<Group>>

    @POST("/group/deleteGroup")
    fun deleteGroup(@Body group: Group): Single<ApiResult<Group>>
    //group end

    //group member start
    @FormUrlEncoded
    @POST("/groupMember/generateDefGroupMemberNew")
    fun generateDefGroupMemberNew(@Field("groupId") groupId: String, @Field("userId") userId: String,
                                  @Field("nickname") nickname: String, @Field("icon") icon: String): Single<ApiResult<GroupMemberNew>>

    /**
     * Member modify and delete post GroupMemberNew, the type generateDefGroupMemberNew also
     * returns.
     */
    @POST("/groupMember/modifyGroupMember")
    fun modifyGroupMember(@Body groupMember: GroupMemberNew): Single<ApiResult<GroupMemberNew>>

    @POST("/groupMember/deleteGroupMember")
    fun deleteGroupMember(@Body groupMember: GroupMemberNew): Single<ApiResult<GroupMemberNew>>

    /**
     * data is 1 while the user is a member of the group, 0 once removed.
     */
    @FormUrlEncoded
    @POST("/groupMember/checkUserInGroupState")
    fun checkUserInGroupState(@Field("groupId") groupId: String, @Field("userId") userId: String): Single<ApiResult<Int>>
    //group member end
}
