/*
 * Runs the Room DAOs directly, with no server. Each test starts from the seeded visitor data, then
 * checks the seeded counts, month totals, settling a receivable and the recycle bin round trip.
 * seed reads the current group, book and one bill type that every test needs, and trade builds a
 * row owned by that visitor in that book.
 */
package com.belnerel.bk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belnerel.bk.BkApp;
import com.belnerel.bk.bean.db.MoneyType;
import com.belnerel.bk.bean.net.RestoreTradeResult;
import com.belnerel.bk.db.dao.TradeDao;
import com.belnerel.bk.db.table.GroupMemberNew;
import com.belnerel.bk.db.table.RecycleBin;
import com.belnerel.bk.db.table.Trade;
import com.belnerel.bk.db.table.User;
import com.belnerel.bk.db.table.UserExtra;
import com.belnerel.bk.util.DateUtils;
import com.belnerel.bk.util.UuidGenerator;
import kotlin.Pair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The seeded visitor data and the ledger rules, on the real Room database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BkApp.class)
public class DbRulesTest {
    private final BkDb db = BkDb.getInstance();
    private UserExtra extra;
    private String gid;
    private String billId;

    @Before
    public void seed() {
        // Fails the test if seeding reports false; the bill id is the first bill type of type 1 in
        // the current book, used by the trades below.
        assertTrue(GenerateDefUserData.INSTANCE.generateDefUserData().blockingGet());
        User user = db.userDao().getCurrUser();
        assertTrue(user.userIsVisitor());
        extra = db.userExtraDao().getUserExtra(user.getUserId());
        gid = extra.getCurrGroupId();
        billId = db.billTypeDao().getBookBtList(user.getUserId(), extra.getCurrBookId(), 1).blockingGet().get(0).getBillId();
    }

    /**
     * tradeType and type are passed straight through; state becomes 1 when type is 0 and 0
     * otherwise, e.g. a plain trade (type 0) gets state 1 and a receivable (type 1) gets state 0.
     */
    private Trade trade(double money, int tradeType, int type, String typeId, String date, String bill) {
        Trade t = new Trade();
        t.setTradeId(UuidGenerator.INSTANCE.newId());
        t.setMoney(money);
        t.setTradeType(tradeType);
        t.setType(type);
        t.setTypeId(typeId);
        t.setDate(date);
        t.setBookId(extra.getCurrBookId());
        t.setGroupId(gid);
        t.setUserId(extra.getUserId());
        t.setBillTypeId(bill);
        t.setState(type == 0 ? 1 : 0);
        return t;
    }

    @Test
    public void seededVisitorHasBooksTypesAccountsAndUnits() {
        // The expected counts are what visitor seeding writes: 4 bill types of type 0 in the book,
        // 10 ignoring type, 4 accounts, one warehouse, 7 default units and one project in the
        // current set.
        assertEquals(4, db.billTypeDao().getBookBtList(extra.getUserId(), extra.getCurrBookId(), 0).blockingGet().size());
        assertEquals(10, db.billTypeDao().getBookBtIgnoreTypeList(extra.getUserId(), extra.getCurrBookId()).size());
        assertEquals(4, db.accountDao().getAllAccount(gid).size());
        assertEquals(1, db.warehouseDao().getAllWarehouses(gid).size());
        assertEquals(7, db.commodityUnitDao().checkDefUnit(gid));
        assertEquals(1, db.projectDao().getProjectsInBookSet(gid, extra.getCurrBookSetId()).blockingGet().size());
        GroupMemberNew member = new GroupMemberNew();
        member.setGroupMemberId(UuidGenerator.INSTANCE.newId());
        member.setGroupId(gid);
        member.setMemberId(extra.getUserId());
        member.setMemberName("游客");
        // The member row is inserted here, before the member list is read, so the list's first
        // member is this visitor.
        db.groupMemberNewDao().insert(member);
        assertEquals("默认分组", db.groupDao().getCurrUserGroups(extra.getUserId()).blockingGet().get(0).getGroupName());
        assertEquals(extra.getUserId(), db.groupMemberNewDao().getGroupMemberList(gid).get(0).getMemberId());
    }

    @Test
    public void tradeCountsInItsMonthOnly() {
        TradeDao dao = db.tradeDao();
        dao.addVisitorUserTrade(trade(30, 1, 0, null, "2026-03-15", billId)).blockingGet();
        dao.addVisitorUserTrade(trade(50, 1, 0, null, "2026-04-01", billId)).blockingGet();
        // Queries a day inside the first trade's month with the all-money type; the trade on the
        // first day of the next month must not count, so the pair holds 0 first and 30 second, the
        // only tradeType 1 trade in that month.
        Pair<Double, Double> march = dao.getYearMonthTradeTotalMoney(gid, extra.getCurrBookId(),
                DateUtils.INSTANCE.parseDate("2026-03-10"), new MoneyType(-1, "全部")).blockingGet();
        assertEquals(0.0, march.getFirst(), 0.001);
        assertEquals(30.0, march.getSecond(), 0.001);
    }

    @Test
    public void settlementLowersWhatIsOpen() {
        TradeDao dao = db.tradeDao();
        Trade receivable = trade(500, 0, 1, UuidGenerator.INSTANCE.newId(), "2026-05-02", billId);
        dao.addVisitorUserTrade(receivable).blockingGet();
        // Before any settlement the receivable (type 1, matching the query's last argument) is
        // open in its month.
        assertEquals(1, dao.getTypeTradeUnFinishListInBook(gid, extra.getCurrBookId(), "2026-05-01", "2026-05-31", 1).size());
        // The settlement reuses the receivable's typeId, which ties it to the receivable, so the
        // back-money total for that typeId equals the 200 settled.
        dao.addVisitorUserSettleTrade(null, trade(200, 0, 1, receivable.getTypeId(), "2026-05-20", "1")).blockingGet();
        assertEquals(200.0, dao.getTradeTotalBackMoney(gid, receivable.getTradeId(), 1, receivable.getTypeId()), 0.001);
    }

    @Test
    public void recycleBinAndBack() {
        Trade t = trade(80, 1, 0, null, "2026-06-06", billId);
        db.tradeDao().addVisitorUserTrade(t).blockingGet();
        // The trade is deleted marked with operator type 2, together with a bin row; while binned
        // it is still found by the deleted-trade lookup.
        t.setOperatorType(2);
        RecycleBin bin = new RecycleBin(UuidGenerator.INSTANCE.newId(), 0, t.getTradeId(), gid, extra.getUserId(), "", "", 1, 0);
        db.tradeDao().deleteTrade(t, null, bin);
        assertEquals(1, db.recycleBinDao().getRecycleBinData(gid).blockingGet().size());
        assertEquals(t.getTradeId(), db.tradeDao().getDeleteTradeByTradeId(t.getTradeId()).getTradeId());
        // Restore takes the trade and its bin row together; afterward the bin is empty and the
        // stored trade's operator type is no longer 2.
        t.setOperatorType(1);
        bin.setOperatorType(2);
        RestoreTradeResult result = new RestoreTradeResult();
        result.setTrade(t);
        result.setRecycleBin(bin);
        db.recycleBinDao().restoreTrade(result);
        assertTrue(db.recycleBinDao().getRecycleBinData(gid).blockingGet().isEmpty());
        assertNotEquals(2, db.tradeDao().getTradeByTradeIdIgnoreDelete(t.getTradeId()).getOperatorType());
    }
}
