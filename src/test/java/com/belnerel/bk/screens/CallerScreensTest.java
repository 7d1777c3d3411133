/*
 * Opens screens reached from the main screens as a visitor, whose data lives only in the local
 * database. Tests call Screens.visitor to set the visitor up and write trades, transfers or loans
 * straight through the DAOs' visitor methods. They then open the screen and wait for its list or
 * text to show that data. The helpers here fetch the first account of the current group and build
 * a Trade for the current book, group and user. db, await, rows and started come from Screens.
 */
package com.belnerel.bk.screens;

import static com.belnerel.bk.screens.Screens.await;
import static com.belnerel.bk.screens.Screens.click;
import static com.belnerel.bk.screens.Screens.db;
import static com.belnerel.bk.screens.Screens.rows;
import static com.belnerel.bk.screens.Screens.started;
import static com.belnerel.bk.screens.Screens.visitor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.belnerel.bk.BkApp;
import com.belnerel.bk.db.BkDb;
import com.belnerel.bk.db.table.Account;
import com.belnerel.bk.db.table.Loan;
import com.belnerel.bk.db.table.Trade;
import com.belnerel.bk.db.table.Transfer;
import com.belnerel.bk.page.AboutUsActivity;
import com.belnerel.bk.page.DayTradeListActivity;
import com.belnerel.bk.page.PrivacyProtocolActivity;
import com.belnerel.bk.page.account.AccountDetailActivity;
import com.belnerel.bk.page.account.TransferActivity;
import com.belnerel.bk.page.account.TransferListActivity;
import com.belnerel.bk.page.loan.LoanSettlementActivity;
import com.belnerel.bk.page.login.LoginByWX;
import com.belnerel.bk.page.main.MainActivity;
import com.belnerel.bk.util.DateUtils;
import com.shengyi.bk.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens opened from the main screens, on the visitor's local-only path. */
@RunWith(RobolectricTestRunner.class)
public class CallerScreensTest {

    /**
     * Takes the first account of the current group. The visitor's data must hold at least one
     * account, or get(0) throws.
     */
    private static Account firstAccount() throws Exception {
        return db(() -> BkDb.getInstance().accountDao().getAllAccount(BkApp.getCurrGroupId()).get(0));
    }

    private static Trade trade(String accountId, String billTypeId, double money) {
        Trade t = new Trade();
        // System.nanoTime gives each built trade its own id, so a test can add several.
        t.setTradeId("t" + System.nanoTime());
        t.setMoney(money);
        t.setPayTypeId(accountId);
        // The trade is dated today, so screens limited to the current day include it.
        t.setDate(DateUtils.INSTANCE.formatToday());
        // The trade goes into the current book, group and user, while its trade type stays at the
        // Trade default.
        t.setBookId(BkApp.getCurrUser().getUserExtra().getCurrBookId());
        t.setGroupId(BkApp.getCurrGroupId());
        t.setUserId(BkApp.getCurrUserId());
        t.setBillTypeId(billTypeId);
        return t;
    }

    @Test
    public void visitorEntrySeedsAVisitorAndOpensMain() throws Exception {
        LoginByWX a = Robolectric.buildActivity(LoginByWX.class).setup().get();
        // The visitor button must both start the main screen and leave a visitor user in the
        // database.
        click(a, R.id.visitor_enter);
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
        assertNotNull(db(() -> BkDb.getInstance().userDao().getVisitorUser()));
    }


    @Test
    public void accountLedgerShowsBalanceAndTrade() throws Exception {
        visitor();
        Account account = firstAccount();
        // Adds a 12.5 trade of bill type "10" on the account through the visitor DAO path, without
        // going through any screen.
        db(() -> BkDb.getInstance().tradeDao().addVisitorUserTrade(trade(account.getAccountId(), "10", 12.5)).blockingGet());
        AccountDetailActivity a = Robolectric.buildActivity(AccountDetailActivity.class,
                AccountDetailActivity.IntentFactory.createIntent(account.getAccountId())).setup().get();
        // The account's list is expected to hold three rows after this single trade.
        await(() -> rows(a, R.id.account_trade_list) == 3);
        // The balance text only has to contain 12.5.
        assertTrue(((TextView) a.findViewById(R.id.account_balance)).getText().toString().contains("12.5"));
    }

    @Test
    public void transferHistoryOpensFromTransferAndListsTransfers() throws Exception {
        visitor();
        TransferActivity transferScreen = Robolectric.buildActivity(TransferActivity.class).setup().get();
        // The title button of the transfer screen starts the history screen, and that intent is
        // reused below to open it.
        click(transferScreen, R.id.sub_title);
        Intent history = started(transferScreen);
        assertEquals(TransferListActivity.class.getName(), history.getComponent().getClassName());
        Account account = firstAccount();
        // Builds a transfer of 5.0 from and to the same account, dated today.
        Transfer transfer = new Transfer();
        transfer.setTransferId("tr1");
        transfer.setAccountOutId(account.getAccountId());
        transfer.setAccountInId(account.getAccountId());
        transfer.setMoney(5.0);
        transfer.setDate(DateUtils.INSTANCE.formatToday());
        transfer.setGroupId(BkApp.getCurrGroupId());
        transfer.setUserId(BkApp.getCurrUserId());
        // Stored together with two trades of bill type "5" and null as the last argument.
        db(() -> BkDb.getInstance().transferDao().addVisitorUserTransfer(transfer,
                trade(account.getAccountId(), "5", 5.0), trade(account.getAccountId(), "5", 5.0), null).blockingGet());
        // Opening the history with the started intent must list the one transfer.
        TransferListActivity a = Robolectric.buildActivity(TransferListActivity.class, history).setup().get();
        await(() -> rows(a, R.id.transfer_list) == 1);
    }

    @Test
    public void dayListShowsTodaysTrades() throws Exception {
        visitor();
        String bookId = BkApp.getCurrUser().getUserExtra().getCurrBookId();
        // Takes the first bill type the DAO returns for the current book with argument 1, so the
        // trade carries a bill id that exists.
        String billId = db(() -> BkDb.getInstance().billTypeDao().getBookBtList(BkApp.getCurrUserId(), bookId, 1)
                .blockingGet().get(0).getBillId());
        db(() -> BkDb.getInstance().tradeDao().addVisitorUserTrade(trade(firstAccount().getAccountId(), billId, 8.0)).blockingGet());
        // The day list, opened without extras, is expected to show the one trade dated today.
        DayTradeListActivity a = Robolectric.buildActivity(DayTradeListActivity.class).setup().get();
        await(() -> rows(a, R.id.day_trade_list) == 1);
    }

    @Test
    public void loanCollectionIsRecorded() throws Exception {
        visitor();
        Loan loan = new Loan();
        loan.setLoanId("loan1");
        loan.setMoney(100.0);
        loan.setAccountId(firstAccount().getAccountId());
        loan.setStartTime(DateUtils.INSTANCE.formatToday());
        loan.setGroupId(BkApp.getCurrGroupId());
        loan.setUserId(BkApp.getCurrUserId());
        // The 100 loan is stored together with its opening trade of bill type "7".
        db(() -> BkDb.getInstance().loanDao().addVisitorUserLoan(loan, trade(loan.getAccountId(), "7", 100.0)).blockingGet());
        // Opens the settlement screen in add mode for this loan.
        LoanSettlementActivity a = Robolectric.buildActivity(LoanSettlementActivity.class,
                LoanSettlementActivity.IntentFactory.createAddIntent(loan, 0)).setup().get();
        ((EditText) a.findViewById(R.id.loan_money)).setText("30");
        // Saving 30 finishes the screen once the collection is stored.
        click(a, R.id.loan_save);
        await(a::isFinishing);
        // Reads the loan's trades back for the current group, by the loan id set above.
        List<Trade> trades = db(() -> BkDb.getInstance().loanDao().queryLoanTrades(BkApp.getCurrGroupId(), "loan1").blockingGet());
        // The collection must be a trade of bill type "8" for 30 with trade type 0, next to the
        // opening trade.
        assertTrue(trades.stream().anyMatch(t -> t.getBillTypeId().equals("8") && t.getMoney() == 30.0 && t.getTradeType() == 0));
    }


    @Test
    public void agreementOpensFromAboutUsWithItsText() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The agreement row of the about screen starts the agreement screen, whose intent is
        // reused to open it.
        click(about, R.id.protocol_layout);
        Intent intent = started(about);
        PrivacyProtocolActivity a = Robolectric.buildActivity(PrivacyProtocolActivity.class, intent).setup().get();
        // The list must hold one row for each entry of the agreement string array.
        assertEquals(a.getResources().getStringArray(R.array.screens_user_agreement).length, rows(a, R.id.protocol_text_list));
    }
}
