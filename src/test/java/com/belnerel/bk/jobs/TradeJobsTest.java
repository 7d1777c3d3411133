/*
 * Drives the trade screens of a user signed in through the WeChat login screen, and checks each
 * step against the rows written to the local database. The helpers follow a user's path: login
 * posts the WeChat result to the app's event bus, record fills the take-account screen and returns
 * the new trade's id by its memo, settle opens a trade's settlement detail and saves a payment,
 * and delete goes through a detail screen's delete dialog. Queries run through db on a separate
 * thread, and sql reads one text value from them. Every wait uses await, which idles the main
 * looper between checks. Each test calls login first, because the helpers read the current user
 * and book.
 */
package com.belnerel.bk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.belnerel.bk.BkApp;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.bean.db.TradeItemData;
import com.belnerel.bk.bean.net.WXLoginResult;
import com.belnerel.bk.bus.RequestWXInfoSuccessEvent;
import com.belnerel.bk.db.BkDb;
import com.belnerel.bk.dialog.DatePickerDialog;
import com.belnerel.bk.page.MultiRPTradeSettlementActivity;
import com.belnerel.bk.page.MultiRPTradeSettlementSelActivity;
import com.belnerel.bk.page.RPTradeUnFinishActivity;
import com.belnerel.bk.page.SearchActivity;
import com.belnerel.bk.page.TakeAccountActivity;
import com.belnerel.bk.page.TradeMoreOneTimeDetailActivity;
import com.belnerel.bk.page.TradeOneTimeDetailActivity;
import com.belnerel.bk.page.TradeSettlementActivity;
import com.belnerel.bk.page.login.LoginByWX;
import com.belnerel.bk.util.DateUtils;
import com.bossbk.tablayout.QMUITabSegment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.shengyi.bk.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 12, 14-17: recording, viewing, deleting, settling and searching trades, signed in through the server. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest extends ServerTestBase {

    /**
     * Runs the work on a new single-thread executor and blocks for its result, so database calls
     * stay off the main looper thread. A failure comes back as an ExecutionException.
     */
    static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** First column of the first row, or null. */
    static String sql(String query, Object... args) throws Exception {
        // Returns null when the query has no rows. An SQL NULL in the first column of the first
        // row also comes back as null through getString, which the pay_type_id assertion relies
        // on.
        return db(() -> {
            // try-with-resources closes the cursor before the value leaves the executor.
            try (Cursor c = BkDb.getInstance().query(query, args)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        });
    }

    /**
     * Polls at most 500 times with a 10 ms sleep each, about five seconds in all, running the main
     * looper's queued work each round. If the condition still fails, the assertion ends the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits for the screen to start another one, then takes that intent off the queue, so the next
     * call sees the following start.
     */
    static Intent started(Activity a) throws InterruptedException {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Confirms the alert dialog shown last by pressing its positive button.
     */
    static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void login() throws Exception {
        // Builds the login screen through its full lifecycle before the event is posted.
        ActivityController<LoginByWX> c = Robolectric.buildActivity(LoginByWX.class).setup();
        LoginByWX login = c.get();
        // What the WeChat stand-in answers to wx_login, sent straight: the SDK's SendAuth.Req fails bytecode verification here.
        BkApp.Companion.getEventBus().post(new RequestWXInfoSuccessEvent(new WXLoginResult("open-" + System.nanoTime(), "union", "店主", "", "0", "")));
        // Each call uses a fresh open id from System.nanoTime, so every test signs in as a new
        // user. Login counts as done once the screen starts its next one.
        started(login);
        // Destroys the login screen once it has moved on, so its teardown runs before the test
        // goes on.
        c.destroy();
    }

    /** Rows of a BRVAH list, its empty view not counted. */
    static int rows(Activity a, int listId) {
        // Counts the adapter's data list, which leaves out empty and header views. The list must
        // use a BaseQuickAdapter, or the cast fails.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(listId)).getAdapter()).getData().size();
    }

    static String currBookId() {
        // Reads the current book of the signed-in user held in memory by the app.
        return BkApp.getCurrUser().getUserExtra().getCurrBookId();
    }

    /** TakeAccount as the ledger's take_account button opens it: pick the tab, the first category, the amount, save. */
    static String record(int tab, String money, String memo) throws Exception {
        // Opens the take-account screen for the current book, which is loaded from the database
        // first.
        TakeAccountActivity a = Robolectric.buildActivity(TakeAccountActivity.class, TakeAccountActivity.Companion.createBookIntent(
                db(() -> BkDb.getInstance().bookDao().queryForBookId(currBookId()).blockingGet()))).setup().get();
        ((QMUITabSegment) a.findViewById(R.id.tab_title)).selectTab(tab);
        // Idles the looper for about 300 ms after the tab change, so the work of the switch runs
        // before the list is polled and the first category tapped belongs to the chosen tab.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        RecyclerView list = a.findViewById(R.id.bill_type_list);
        // Each poll lays the list out again, because rows only get view holders once they are laid
        // out. More than one item is required before the first is tapped.
        await(() -> laidOut(a, R.id.bill_type_list).getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(0) != null);
        // Taps the first category through its item view, as a finger would.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) a.findViewById(R.id.money_input)).setText(money);
        ((EditText) a.findViewById(R.id.memo)).setText(memo);
        click(a, R.id.save);
        // The screen finishing marks the save as done.
        await(a::isFinishing);
        // The new trade is found by its memo, so each test passes a memo it uses only once.
        return sql("select trade_id from bk_trade where memo = ?", memo);
    }

    static TradeItemData item(String tradeId) throws Exception {
        // Loads the joined trade data that the detail screens take in their intents.
        return db(() -> BkDb.getInstance().tradeDao().getTradeDataByTradeId(tradeId).blockingGet());
    }

    /** The ledger row's detail screen, "编辑" then delete, confirmed. */
    static String delete(String id) throws Exception {
        // Opens the detail screen. sub_title opens the edit dialog, its delete entry asks for
        // confirmation, and the positive button confirms it.
        TradeOneTimeDetailActivity a = Robolectric.buildActivity(TradeOneTimeDetailActivity.class,
                TradeOneTimeDetailActivity.TradeLauncher.newIntent(item(id))).setup().get();
        click(a, R.id.sub_title);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_trade).performClick();
        clickPositive();
        await(a::isFinishing);
        return id;
    }

    @Test
    public void job11_expenseIsRecorded() throws Exception {
        login();
        String id = record(2, "12.5", "午饭");
        // Tab 2 stores type 0 and trade_type 1, with the money as typed. The three columns are
        // joined into one string so a single query checks them all.
        assertEquals("0,1,12.5", sql("select type || ',' || trade_type || ',' || money from bk_trade where trade_id = ?", id));
    }

    @Test
    public void job11_categoryOfTheTabLeftIsNotSaved() throws Exception {
        login();
        TakeAccountActivity a = Robolectric.buildActivity(TakeAccountActivity.class, TakeAccountActivity.Companion.createBookIntent(
                db(() -> BkDb.getInstance().bookDao().queryForBookId(currBookId()).blockingGet()))).setup().get();
        QMUITabSegment tabs = a.findViewById(R.id.tab_title);
        // The first category is picked on tab 2 before switching, so that a stale choice is
        // present.
        tabs.selectTab(2);
        RecyclerView list = a.findViewById(R.id.bill_type_list);
        await(() -> laidOut(a, R.id.bill_type_list).getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        tabs.selectTab(3); // income: the expense category is not among its categories
        // Switching to tab 3 must clear the shown category name.
        await(() -> ((TextView) a.findViewById(R.id.type_name)).getText().length() == 0);
        ((EditText) a.findViewById(R.id.money_input)).setText("9");
        click(a, R.id.save);
        // The save is refused: no trade is written, and the toast's message view holds the
        // category prompt.
        assertEquals("请选择类别", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void job12_receivableIsRecordedOpen() throws Exception {
        login();
        String id = record(4, "80", "赊货");
        // Tab 4 stores type 1 and trade_type 0, with state 0 while nothing is settled.
        assertEquals("1,0,0", sql("select type || ',' || trade_type || ',' || state from bk_trade where trade_id = ?", id));
        // No pay account is stored for the unsettled trade.
        assertNull(sql("select pay_type_id from bk_trade where trade_id = ?", id));
    }

    @Test
    public void job14_deletedTradeGoesToTheRecycleBin() throws Exception {
        login();
        // The deleted trade stays in bk_trade, marked with operator_type 2, and gets one recycle
        // bin row keyed by its id.
        String id = delete(record(2, "7", "打车"));
        assertEquals("2", sql("select operator_type from bk_trade where trade_id = ?", id));
        assertEquals("1", sql("select count(*) from bk_recycle_bin where type_id = ?", id));
    }

    @Test
    public void job15_finalSettlementClosesTheReceivableAndDeletingItOpensItAgain() throws Exception {
        login();
        String id = record(4, "100", "货款");
        // Settles the full 100 in one step.
        TradeMoreOneTimeDetailActivity settled = settle(id, R.id.final_settlement, "100");
        // State 1 marks the receivable closed.
        assertEquals("1", sql("select state from bk_trade where trade_id = ?", id));
        // The settlement is a separate trade of bill type '1' that shares the receivable's
        // type_id, which is how it is found here.
        assertEquals("1", sql("select count(*) from bk_trade where type_id = (select type_id from bk_trade where trade_id = ?) and bill_type_id = '1' and money = 100", id));
        // The settlement detail must list exactly that one settlement.
        await(() -> rows(settled, R.id.trade_list) == 1);
        Steps.tapRow(settled.findViewById(R.id.trade_list), 0); // the settlement's own detail, 编辑, delete
        // Opens the settlement trade's own detail screen with the intent the row tap started.
        TradeOneTimeDetailActivity settlement = Robolectric.buildActivity(TradeOneTimeDetailActivity.class, started(settled)).setup().get();
        click(settlement, R.id.sub_title);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_trade).performClick();
        clickPositive();
        await(settlement::isFinishing);
        // Deleting the settlement must reopen the receivable, so its state goes back to 0.
        assertEquals("0", sql("select state from bk_trade where trade_id = ?", id));
    }

    @Test
    public void job15_finalSettlementTakesTheRemainderLeftByADecimalPart() throws Exception {
        login();
        // Example: a total of 0.3 is settled as 0.1 and then 0.2. As doubles, 0.3 − 0.1 is
        // 0.19999999999999998, so a final payment of exactly 0.2 must still count as the whole
        // remainder and close the trade.
        String id = record(4, "0.3", "零头");
        settle(id, R.id.part_settlement, "0.1");
        settle(id, R.id.final_settlement, "0.2");
        assertEquals("1", sql("select state from bk_trade where trade_id = ?", id));
    }

    /** The trade's settlement detail, then 全部结清 or 部分结清 with that amount, saved; returns the detail. */
    static TradeMoreOneTimeDetailActivity settle(String id, int button, String money) throws Exception {
        // Opens the settlement detail in book mode from the trade's joined data.
        TradeMoreOneTimeDetailActivity detail = Robolectric.buildActivity(TradeMoreOneTimeDetailActivity.class,
                TradeMoreOneTimeDetailActivity.launcher.createBookModeIntent(item(id))).setup().get();
        // Either settlement button starts the settlement screen, and started hands over its
        // intent.
        click(detail, button);
        TradeSettlementActivity a = Robolectric.buildActivity(TradeSettlementActivity.class, started(detail)).setup().get();
        ((EditText) a.findViewById(R.id.money)).setText(money);
        click(a, R.id.save);
        await(a::isFinishing);
        // The detail is returned so that callers can check its trade list afterwards.
        return detail;
    }

    /** Lays a list out, so that its adapter binds the rows, as a screen shown would. */
    static RecyclerView laidOut(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        // Measures the list at exactly 1080 by 1920 pixels and lays it out, so the visible rows
        // get view holders even when the screen itself has not been laid out. It is safe to call
        // repeatedly inside an await.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void job16_oneClickSettleIsRefusedForNonVipAndSettlesAPartlyPaidPayableForVip() throws Exception {
        login();
        // Records a tab 1 trade of 50 and settles 20 of it, leaving it partly paid.
        String id = record(1, "50", "欠款");
        settle(id, R.id.part_settlement, "20");
        // Opens the unfinished list for the current book over a date range wide enough to include
        // today.
        RPTradeUnFinishActivity a = Robolectric.buildActivity(RPTradeUnFinishActivity.class,
                RPTradeUnFinishActivity.IntentFactory.newBookIntent(currBookId(), 4, "2000-01-01", "2999-12-31")).setup().get();
        await(() -> rows(a, R.id.rp_trade_list) > 0);
        click(a, R.id.settlement_multi_trade);
        // Without VIP, the button shows a dialog with the membership message.
        assertEquals("开通会员才能使用一键结清功能哦", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No screen is started while the user is not a VIP.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Sets a VIP type and an end time far ahead on the in-memory user, so the same click is
        // now allowed.
        BkApp.getCurrUser().getUserVip().setVipType(3);
        BkApp.getCurrUser().getUserVip().setEndTime("2099-12-31 23:59:59");
        click(a, R.id.settlement_multi_trade);
        MultiRPTradeSettlementSelActivity select = Robolectric.buildActivity(MultiRPTradeSettlementSelActivity.class, started(a)).setup().get();
        // Lays out the selection list and taps the first trade to select it.
        laidOut(select, R.id.rp_trade_list).findViewHolderForAdapterPosition(0).itemView.performClick();
        click(select, R.id.complete_sel);
        // complete_sel starts the settlement screen for the selected trades.
        MultiRPTradeSettlementActivity settle = Robolectric.buildActivity(MultiRPTradeSettlementActivity.class, started(select)).setup().get();
        laidOut(settle, R.id.rp_trade_list);
        // Saving opens a confirm dialog that shows a code. Steps.typeCode copies that code into
        // the input boxes before confirm is clicked.
        click(settle, R.id.sub_title);
        Steps.typeCode().findViewById(R.id.confirm).performClick();
        // A BooleanSupplier cannot throw checked exceptions, so the query's exception is rethrown
        // unchecked. The trade reaches state 1 once the batch settlement is stored.
        await(() -> { try { return "1".equals(sql("select state from bk_trade where trade_id = ?", id)); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    @Test
    public void job16_sharedSettleDateIsNotBeforeTheLatestStart() throws Exception {
        login();
        // Records two trades, then changes the dates only on the loaded objects that go into the
        // intent.
        TradeItemData late = item(record(1, "40", "晚")), early = item(record(1, "30", "早"));
        Calendar day = Calendar.getInstance();
        // late starts two days before today.
        day.add(Calendar.DAY_OF_MONTH, -2);
        late.setDate(DateUtils.INSTANCE.formatDate(day.getTime()));
        // early starts ten days before today.
        day.add(Calendar.DAY_OF_MONTH, -8);
        early.setDate(DateUtils.INSTANCE.formatDate(day.getTime()));
        day.add(Calendar.DAY_OF_MONTH, 5); // between the two starts
        // Example: with today as day D, late is D−2, early is D−10 and the picked day is D−5. D−5
        // lies before late's start, so the shown settle date must not change.
        MultiRPTradeSettlementActivity settle = Robolectric.buildActivity(MultiRPTradeSettlementActivity.class,
                MultiRPTradeSettlementActivity.Companion.createIntent(new ArrayList<>(Arrays.asList(late, early)))).setup().get();
        // Keeps the date the screen sets by itself, to compare after the pick.
        String shown = ((TextView) settle.findViewById(R.id.trade_time)).getText().toString();
        click(settle, R.id.trade_time_layout);
        ShadowLooper.idleMainLooper();
        // The picker is a fragment found by its tag once the looper has run the click's work.
        DatePickerDialog picker = (DatePickerDialog) settle.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        picker.setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(R.id.complete_sel).performClick();
        // Picking a day before the latest start must leave the shown date as it was.
        assertEquals(shown, ((TextView) settle.findViewById(R.id.trade_time)).getText().toString());
    }

    @Test
    public void job17_searchFindsTheTradeByMemo() throws Exception {
        login();
        record(2, "3", "矿泉水");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = a.findViewById(R.id.search_input);
        input.setText("矿泉");
        // Enter runs the search for part of the memo.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Two data entries are expected once the search for the single recorded trade has run.
        await(() -> rows(a, R.id.search_result_list) == 2);
    }
}
