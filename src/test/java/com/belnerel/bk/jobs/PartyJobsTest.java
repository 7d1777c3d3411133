/*
 * Exercises signed-in flows around other parties: traders, transfers between accounts, loans as
 * they are lent, collected, edited and settled, and groups with their members and admin role.
 * Screens are opened through the Steps helpers. The intent one screen launches is handed unchanged
 * to the next screen, and results are checked in the local database through the DAOs or against
 * the server API. Several tests sign in more than once, so that users from earlier sign-ins can be
 * joined on the server to a later user's group. A sync then pulls that membership into the local
 * tables. The helpers lendOut and pickAccount are shared setup steps. The helpers switchTo,
 * position and ledgerGroupId let the group test move between groups and read which group the
 * ledger records into.
 */
package com.belnerel.bk.jobs;

import static com.belnerel.bk.jobs.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.belnerel.bk.BkApp;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.adapter.GroupListAdapter;
import com.belnerel.bk.adapter.LoanTradeListAdapter;
import com.belnerel.bk.bean.db.GroupListItem;
import com.belnerel.bk.bean.db.LoanData;
import com.belnerel.bk.db.BkDb;
import com.belnerel.bk.db.table.Book;
import com.belnerel.bk.db.table.Trade;
import com.belnerel.bk.db.table.Trader;
import com.belnerel.bk.db.table.Transfer;
import com.belnerel.bk.page.TradeOneTimeDetailActivity;
import com.belnerel.bk.page.account.AccountActivity;
import com.belnerel.bk.page.account.TransferActivity;
import com.belnerel.bk.page.group.GroupActivity;
import com.belnerel.bk.page.group.GroupListActivity;
import com.belnerel.bk.page.group.GroupMemberManagerActivity;
import com.belnerel.bk.page.loan.LoanActivity;
import com.belnerel.bk.page.loan.LoanDetailActivity;
import com.belnerel.bk.page.loan.LoanFinishDetailActivity;
import com.belnerel.bk.page.loan.LoanSettlementActivity;
import com.belnerel.bk.page.main.MainActivity;
import com.belnerel.bk.page.main.TradeListFragment;
import com.belnerel.bk.page.trader.TraderActivity;
import com.belnerel.bk.page.trader.TraderAddActivity;
import com.belnerel.bk.sync.SyncHelper;
import com.belnerel.bk.util.DateUtils;
import com.shengyi.bk.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 24, 26, 27, 36 and 37: traders, transfers, loans, groups and their members, signed in. */
@RunWith(RobolectricTestRunner.class)
public class PartyJobsTest extends ServerTestBase {

    /**
     * Reads the current group's traders of one type by blocking on the DAO query through db.
     */
    private static List<Trader> traders(int type) throws Exception {
        return db(() -> BkDb.getInstance().traderDao().getTradersByType(BkApp.getCurrGroupId(), type).blockingGet());
    }

    /**
     * Fills in only the name and saves. The helper then returns once the add screen has finished.
     */
    private static Trader saveTrader(Intent intent, String name) throws Exception {
        TraderAddActivity a = open(TraderAddActivity.class, intent);
        type(a, R.id.name, name);
        click(a, R.id.save);
        await(a::isFinishing);
        // The type is read from the intent's PARAM_TRADER_TYPE extra, and an intent without it
        // counts as type 1. The first trader of that type is returned, which is the saved one only
        // while that type has a single trader. An empty list throws.
        return traders(intent.getIntExtra("PARAM_TRADER_TYPE", 1)).get(0);
    }

    @Test
    public void traderIsAddedEditedAndDeleted() throws Exception {
        login();
        TraderActivity list = open(TraderActivity.class, TraderActivity.Companion.createIntent(false, null, 1));
        click(list, R.id.add_trader);
        // The intent the list launched for adding is what opens the add screen.
        Trader added = saveTrader(started(list), "老王");
        // Editing reuses saveTrader. Renaming 老王 to 老李 leaves one type-1 trader, now named 老李.
        assertEquals("老李", saveTrader(TraderAddActivity.Companion.newEditIntent(added), "老李").getName());
        TraderAddActivity edit = open(TraderAddActivity.class, TraderAddActivity.Companion.newEditIntent(traders(1).get(0)));
        click(edit, R.id.sub_title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(edit::isFinishing);
        assertTrue(traders(1).isEmpty());
    }

    private static void pickAccount(FragmentActivity a, int layout, int row) throws Exception {
        // Idles the looper first so pending main-thread work has run before the account row is
        // clicked.
        ShadowLooper.idleMainLooper();
        click(a, layout);
        await(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("AccountSelDialog");
            // Waits for the AccountSelDialog fragment to be resumed with more than one row, so the
            // tap below lands on a loaded list.
            return f != null && f.isResumed() && rows(f.getView(), R.id.account_list) > 1;
        });
        tapRow(a.getSupportFragmentManager().findFragmentByTag("AccountSelDialog").getView().findViewById(R.id.account_list), row);
    }

    @Test
    public void transferWithFeeStoresTwoLegsAndTheFee() throws Exception {
        login();
        // Creates two accounts so the picker has distinct out and in rows, 0 and 1.
        for (String name : new String[] {"现金", "银行卡"}) {
            AccountActivity account = open(AccountActivity.class, AccountActivity.IntentFactory.createIntent());
            type(account, R.id.account_name, name);
            click(account, R.id.sub_title);
            await(account::isFinishing);
        }
        TransferActivity a = open(TransferActivity.class, null);
        pickAccount(a, R.id.account_out_layout, 0);
        pickAccount(a, R.id.account_in_layout, 1);
        type(a, R.id.money, "100");
        type(a, R.id.fee, "2");
        click(a, R.id.save);
        await(a::isFinishing);
        Transfer t = db(() -> BkDb.getInstance().transferDao().getAllTransfer(BkApp.getCurrGroupId()).blockingGet()).get(0);
        List<Trade> legs = db(() -> BkDb.getInstance().transferDao().getTransferTrades(BkApp.getCurrGroupId(), t.getTransferId()).blockingGet());
        // Three trades belong to the transfer: two legs of 100 and the fee of 2, so the money sums
        // to 100 + 100 + 2 = 202.
        assertEquals(3, legs.size());
        assertEquals(202.0, legs.stream().mapToDouble(Trade::getMoney).sum(), 0.001);
    }

    /** Lends 100 out to a new borrower, signed in. */
    private static LoanData lendOut() throws Exception {
        login();
        // The borrower is a type-2 trader saved through the add screen before the loan screen
        // picks it.
        saveTrader(TraderAddActivity.Companion.newAddIntent(2), "小张");
        LoanActivity a = open(LoanActivity.class, null);
        click(a, R.id.person_layout);
        Intent pick = started(a);
        TraderActivity picker = open(TraderActivity.class, pick);
        // The picker is considered loaded at two rows, and row 1 is tapped.
        await(() -> rows(picker, R.id.trader_list) == 2);
        tapRow(picker.findViewById(R.id.trader_list), 1);
        // Hands the picker's result back to the loan screen that launched it.
        result(a, pick, picker);
        type(a, R.id.money, "100");
        click(a, R.id.save);
        await(a::isFinishing);
        // Returns the first of the current group's unfinished loans, the one just saved.
        return db(() -> BkDb.getInstance().loanDao().queryAllUnFinishLoanData(BkApp.getCurrGroupId(), 0).blockingGet()).get(0);
    }

    @Test
    public void loanIsLentOutEditedAndDeleted() throws Exception {
        LoanData loan = lendOut();
        Trade lent = db(() -> BkDb.getInstance().loanDao().queryLoanTrades(BkApp.getCurrGroupId(), loan.getLoanId()).blockingGet()).get(0);
        // The loan's first trade has trade type 1.
        assertEquals(1, lent.getTradeType());
        LoanDetailActivity detail = open(LoanDetailActivity.class, new Intent().putExtra("PARAM_LOAN_DATA", loan));
        // More than one row means the loan's trades have loaded before the menu is used.
        await(() -> rows(detail, R.id.trade_list) > 1);
        click(detail, R.id.sub_title);
        dialogClick(R.id.modify_loan);
        LoanActivity edit = open(LoanActivity.class, started(detail));
        type(edit, R.id.money, "80");
        click(edit, R.id.save);
        await(edit::isFinishing);
        // The edit is checked on the stored loan: money 100 becomes 80.
        assertEquals(80.0, db(() -> BkDb.getInstance().loanDao().queryLoanData(loan.getLoanId())).getMoney(), 0);
        click(detail, R.id.sub_title);
        dialogClick(R.id.delete_loan);
        // Deletion goes through the dialog typeCode returns, and its delete button confirms it.
        typeCode().findViewById(R.id.delete).performClick();
        await(detail::isFinishing);
        assertTrue(db(() -> BkDb.getInstance().loanDao().queryAllUnFinishLoanData(BkApp.getCurrGroupId(), 0).blockingGet()).isEmpty());
    }

    @Test
    public void loanIsCollectedEditedAndSettledWithInterest() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions on this thread are collected instead of propagated, so a crash
        // inside the flows fails the final assertion with its list of exceptions.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        LoanDetailActivity detail = open(LoanDetailActivity.class, new Intent().putExtra("PARAM_LOAN_DATA", lendOut()));
        click(detail, R.id.part_settlement_money);
        LoanSettlementActivity collect = open(LoanSettlementActivity.class, started(detail));
        pickAccount(collect, R.id.loan_account_layout, 0);
        type(collect, R.id.loan_money, ".");
        // A money field holding only "." must leave the screen open, as asserted next.
        click(collect, R.id.loan_save); // a lone point is refused, not a crash
        assertTrue(!collect.isFinishing());
        type(collect, R.id.loan_money, "30");
        click(collect, R.id.loan_save);
        await(collect::isFinishing);
        // Three rows after collecting 30 shows the collection was added to the loan's trades.
        await(() -> rows(detail, R.id.trade_list) == 3);
        RecyclerView trades = detail.findViewById(R.id.trade_list);
        // Row 1 is opened when adapter item 1 has bill id "8", otherwise row 2. Rows 1 and 2 are
        // the only candidates.
        tapRow(trades, ((LoanTradeListAdapter) trades.getAdapter()).getItem(1).getData().getBillId().equals("8") ? 1 : 2);
        TradeOneTimeDetailActivity collected = open(TradeOneTimeDetailActivity.class, started(detail));
        click(collected, R.id.sub_title);
        dialogClick(R.id.modify_trade);
        LoanSettlementActivity edit = open(LoanSettlementActivity.class, started(collected));
        type(edit, R.id.loan_money, "40");
        click(edit, R.id.loan_save);
        // The detail screen shows the edited collection with two decimals, so 40 is read as
        // "40.00".
        await(() -> ((TextView) collected.findViewById(R.id.money)).getText().toString().equals("40.00"));
        click(detail, R.id.final_settlement);
        LoanSettlementActivity settle = open(LoanSettlementActivity.class, started(detail));
        pickAccount(settle, R.id.loan_account_layout, 0);
        // Final settlement enters only an interest of 20. The detail screen closing marks the loan
        // as finished.
        type(settle, R.id.loan_interest, "20");
        click(settle, R.id.loan_save);
        await(detail::isFinishing);
        LoanData settled = db(() -> BkDb.getInstance().loanDao().queryAllFinishLoanData(BkApp.getCurrGroupId(), 0).blockingGet()).get(0);
        LoanFinishDetailActivity finished = open(LoanFinishDetailActivity.class, new Intent().putExtra("PARAM_LOAN_DATA", settled));
        // The finished loan's end date is today, in the app's own date format.
        assertEquals(DateUtils.INSTANCE.formatToday(), ((TextView) finished.findViewById(R.id.end_time)).getText().toString());
        // Restores the saved handler before asserting, so the check runs with the thread back in
        // its normal state.
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void creatingAGroupNeedsVipAndJoiningTakesTheKey() throws Exception {
        // The first user's group id becomes the key that the second signed-in user types to join.
        String key = login().getGroupId();
        login();
        GroupListActivity list = open(GroupListActivity.class, null);
        click(list, R.id.add_group);
        // dialogClick returns the choice dialog, which is kept so join_group can be clicked on it
        // after the refusal.
        Dialog choice = dialogClick(R.id.add_group);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Creating was refused: an AlertDialog is the latest dialog and no screen was started.
        assertNull(shadowOf(list).getNextStartedActivity());
        choice.findViewById(R.id.join_group).performClick();
        GroupActivity join = open(GroupActivity.class, started(list));
        type(join, R.id.name, key);
        click(join, R.id.sub_title);
        await(join::isFinishing);
        // A second join through the API returns the already-member description, which shows the
        // join typed on screen took effect.
        assertEquals("您已在该群组中", db(() -> BkApp.getApiService().joinGroup(key, BkApp.getCurrUserId(), "", "").blockingGet().getDesc()));
    }

    @Test
    public void adminGrantsAMemberTheRightToKeepBooks() throws Exception {
        String member = login().getUserId();
        String groupId = login().getGroupId();
        // The first user joins the second user's group as "B". The sync then loads that member
        // into the local tables.
        db(() -> BkApp.getApiService().joinGroup(groupId, member, "B", "").blockingGet());
        db(() -> SyncHelper.INSTANCE.syncData(BkApp.getCurrUserId(), groupId));
        GroupMemberManagerActivity a = open(GroupMemberManagerActivity.class, GroupMemberManagerActivity.Launcher.createIntent(groupId));
        RecyclerView list = a.findViewById(R.id.member_list);
        // Counts laid-out children rather than adapter rows, so both member rows exist as views to
        // search.
        await(() -> list.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // Only the row named "B" has its authority button clicked.
            if (((TextView) row.findViewById(R.id.member_name)).getText().toString().equals("B")) {
                row.findViewById(R.id.tv_op_authority).performClick();
            }
        }
        // Polls the local table until that member's hasBkAuthority turns 1.
        await(() -> BkDb.getInstance().groupMemberNewDao().getGroupMember(groupId, member).getHasBkAuthority() == 1);
    }

    @Test
    public void adminTransfersTheAdminRoleAfterAClosedPick() throws Exception {
        // Without a group id the manager screen finishes straight away.
        assertTrue(open(GroupMemberManagerActivity.class, new Intent()).isFinishing()); // no group id
        // Two sign-ins provide members b and c. The third sign-in owns the group they join.
        String b = login().getUserId(), c = login().getUserId();
        String groupId = login().getGroupId();
        db(() -> BkApp.getApiService().joinGroup(groupId, b, "B", "").blockingGet());
        db(() -> BkApp.getApiService().joinGroup(groupId, c, "C", "").blockingGet());
        db(() -> SyncHelper.INSTANCE.syncData(BkApp.getCurrUserId(), groupId));
        GroupMemberManagerActivity a = open(GroupMemberManagerActivity.class, GroupMemberManagerActivity.Launcher.createIntent(groupId));
        await(() -> rows(a, R.id.member_list) == 3);
        click(a, R.id.quit_group); // 转让管理员, then closed
        ShadowLooper.idleMainLooper();
        // Idling the looper commits the dialog fragment so its view exists. Cancel closes the pick
        // without choosing anyone.
        a.getSupportFragmentManager().findFragmentByTag("SetGroupAdminDialog").getView().findViewById(R.id.cancel).performClick();
        click(a, R.id.add_group_member); // a third member needs VIP
        ShadowLooper.idleMainLooper();
        // With three members no add-member dialog appears.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("AddGroupMemberDialog"));
        click(a, R.id.quit_group);
        ShadowLooper.idleMainLooper();
        View pick = a.getSupportFragmentManager().findFragmentByTag("SetGroupAdminDialog").getView();
        // Waits for two rows in the pick list, then taps row 0 to hand over the admin role.
        await(() -> rows(pick, R.id.member_list) == 2);
        tapRow(pick.findViewById(R.id.member_list), 0);
        // The button now reads "退出群组" and add-member is gone, both signs that the current user is
        // no longer admin.
        await(() -> ((TextView) a.findViewById(R.id.quit_group)).getText().toString().equals("退出群组"));
        assertEquals(View.GONE, a.findViewById(R.id.add_group_member).getVisibility());
    }

    /** Switches to the group through its row of the list. */
    private static void switchTo(GroupListActivity list, String groupId) throws Exception {
        // Waits until the group shows up in the adapter.
        await(() -> position(list, groupId) >= 0);
        RecyclerView rows = list.findViewById(R.id.group_list);
        rows.scrollToPosition(position(list, groupId));
        // Scrolls and idles so the row's view holder is bound. An off-screen position would give
        // no holder.
        ShadowLooper.idleMainLooper();
        rows.findViewHolderForAdapterPosition(position(list, groupId)).itemView.findViewById(R.id.click_view).performClick();
        // Confirms the switch in the dialog that the row click opens.
        dialogClick(R.id.select_group);
    }

    /**
     * Linear scan of the adapter data. Returns the first matching index, or -1 when the id is
     * absent.
     */
    private static int position(GroupListActivity list, String groupId) {
        List<GroupListItem> items = ((GroupListAdapter) ((RecyclerView) list.findViewById(R.id.group_list)).getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGroup().getGroupId().equals(groupId)) return i;
        }
        return -1;
    }

    /** The group of the book the ledger's 记一笔 records in. */
    private static String ledgerGroupId(MainActivity main) {
        // Presses 记一笔 on the TradeListFragment currently shown in the main screen.
        shown(main.getSupportFragmentManager().getFragments(), TradeListFragment.class).findViewById(R.id.take_account).performClick();
        // getNextStartedActivity consumes the intent. Each await poll therefore clicks again and
        // reads the book from the intent its own click launched.
        return shadowOf(main).getNextStartedActivity().<Book>getParcelableExtra("PARAM_BOOK").getGroupId();
    }

    @Test
    public void vipCreatesAGroupSwitchesToItAndToAGroupItWasAddedToAndTheLedgerFollows() throws Exception {
        String home = login().getGroupId();
        // A VIP type and an end time far ahead, set on the in-memory current user, let group
        // creation through.
        BkApp.getCurrUser().getUserVip().setVipType(3);
        BkApp.getCurrUser().getUserVip().setEndTime("2099-12-31 23:59:59");
        GroupListActivity list = open(GroupListActivity.class, null);
        click(list, R.id.add_group);
        dialogClick(R.id.add_group);
        GroupActivity create = open(GroupActivity.class, started(list));
        type(create, R.id.name, "分店");
        click(create, R.id.sub_title);
        await(() -> rows(list, R.id.group_list) == 2);
        // The new group is adapter item 1, after the home group at item 0.
        GroupListItem added = ((GroupListAdapter) ((RecyclerView) list.findViewById(R.id.group_list)).getAdapter()).getItem(1);
        assertEquals("分店", added.getGroup().getGroupName());
        String branch = added.getGroup().getGroupId();
        MainActivity main = open(MainActivity.class, null);
        switchTo(list, branch);
        await(() -> branch.equals(ledgerGroupId(main)));
        // System.nanoTime makes the login id unique, so each run signs in a user not seen before.
        String me = BkApp.getCurrUserId(), wx = "wx" + System.nanoTime();
        String wang = db(() -> BkApp.getApiService().loginByWx(wx, wx, "老王", "", "", "").blockingFirst().getData()).getGroupId();
        // Adds the current user to 老王's group on the server. The sync_data press then brings it
        // into the app.
        db(() -> BkApp.getApiService().joinGroup(wang, me, "我", "").blockingGet()); // 老王 adds this user from his phone
        shown(main.getSupportFragmentManager().getFragments(), TradeListFragment.class).findViewById(R.id.sync_data).performClick();
        switchTo(list, wang);
        await(() -> wang.equals(ledgerGroupId(main)));
        String trade = TradeJobsTest.record(2, "9", "老王店"); // 记一笔 in 老王's book shows this user's categories
        // The trade just recorded belongs to 老王's group, so the ledger records into the group
        // switched to.
        assertEquals(wang, TradeJobsTest.sql("select group_id from bk_trade where trade_id = ?", trade));
        // Switching back must return the ledger to the signed-in user's own group.
        switchTo(list, home);
        await(() -> home.equals(ledgerGroupId(main)));
    }
}
