/*
 * Covers screens outside the ledger flow: the start lock, a manual sync, the per-trader
 * drill-down, the about screen's copy action and the settings reminder row. Each test seeds what
 * it needs through Room or the in-process server and opens screens through Steps or a Robolectric
 * controller. Asynchronous results are polled with await before assertions on views, toasts, the
 * clipboard or the next started intent.
 */
package com.belnerel.bk.jobs;

import static com.belnerel.bk.jobs.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belnerel.bk.BkApp;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.Start;
import com.belnerel.bk.bean.db.BarViewListData;
import com.belnerel.bk.bean.db.TradeItemData;
import com.belnerel.bk.bean.db.TradeListData;
import com.belnerel.bk.bean.net.TradeData;
import com.belnerel.bk.db.BkDb;
import com.belnerel.bk.db.GenerateDefUserData;
import com.belnerel.bk.db.table.Trade;
import com.belnerel.bk.db.table.UserExtra;
import com.belnerel.bk.page.AboutUsActivity;
import com.belnerel.bk.page.BvdTradeActivity;
import com.belnerel.bk.page.SetupActivity;
import com.belnerel.bk.page.StartLockActivity;
import com.belnerel.bk.page.main.MainActivity;
import com.belnerel.bk.page.main.MineFragment;
import com.belnerel.bk.page.main.TradeListFragment;
import com.belnerel.bk.page.remind.RemindListActivity;
import com.blankj.utilcode.util.SPStaticUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.shengyi.bk.R;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 20, 23 and 39: unlock at start, sync, trader drill-down, copying the WeChat id. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest extends ServerTestBase {

    /**
     * Builds but does not store a trade dated today in the current book, with the first type-0
     * bill type; callers decide whether it goes to Room or only to the server.
     */
    private static Trade trade(String traderId, double money, String memo) throws Exception {
        Trade t = new Trade();
        t.setTradeId("t" + System.nanoTime());
        t.setMoney(money);
        t.setMemo(memo);
        t.setDate(LocalDate.now().toString());
        t.setTraderId(traderId);
        t.setBookId(BkApp.getCurrUser().getUserExtra().getCurrBookId());
        t.setGroupId(BkApp.getCurrGroupId());
        t.setUserId(BkApp.getCurrUserId());
        t.setBillTypeId(db(() -> BkDb.getInstance().billTypeDao()
                .getBookBtList(BkApp.getCurrUserId(), t.getBookId(), 0).blockingGet().get(0).getBillId()));
        return t;
    }

    @Test
    public void job3_wrongPinIsRefusedAndTheRightOneOpensMain() throws Exception {
        // The visitor is seeded with no server sign-in, and the PIN saved on its extra makes the
        // launch end at the lock screen.
        db(() -> GenerateDefUserData.INSTANCE.generateDefUserData().blockingGet());
        UserExtra extra = BkApp.getCurrUser().getUserExtra();
        extra.setDigitalPwd("1234");
        db(() -> BkDb.getInstance().userExtraDao().updateUserExtra(extra).blockingGet());
        // Fingerprint hardware and one enrolled finger make the device fingerprint-capable, so the
        // test can show that a touch is ignored when the lock asked for none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager finger = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        Activity lock = Start.launch();
        assertEquals(StartLockActivity.class, lock.getClass());
        MoreJobsTest.pin(lock, "9999");
        // After one wrong PIN the hint must show exactly this error text, including its count of
        // remaining attempts.
        assertEquals("密码输入错误，还剩4次机会，请重试！", ((TextView) lock.findViewById(R.id.error_hint)).getText().toString());
        try {
            finger.authenticationSucceeds(); // a finger on the sensor, with the fingerprint lock off
        } catch (IllegalStateException noRequest) {
            // the lock asked for no fingerprint
        }
        // Neither the wrong PIN nor the finger touch may start a screen.
        assertNull(shadowOf(lock).peekNextStartedActivity());
        MoreJobsTest.pin(lock, "1234");
        // Only the right PIN starts Main.
        assertEquals(MainActivity.class.getName(), started(lock).getComponent().getClassName());
    }

    @Test
    public void job20_tradeAddedOnAnotherDeviceShowsAfterTheSyncIcon() throws Exception {
        login();
        // A controller is used instead of open so the activity can be recreated and cycled through
        // its lifecycle.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Switching to the report tab and back first means the recreate restores a state in which
        // the report fragment was created.
        click(home.get(), R.id.tab_analysis_layout);
        click(home.get(), R.id.tab_book_layout);
        MainActivity main = home.recreate().get(); // turned, with the report page restored
        await(() -> shown(main.getSupportFragmentManager().getFragments(), TradeListFragment.class) != null);
        View ledger = shown(main.getSupportFragmentManager().getFragments(), TradeListFragment.class);
        TextView totalIn = ledger.findViewById(R.id.total_in_money);
        // A freshly signed-in user has no trades, so the ledger starts at 0.00 income.
        await(() -> "0.00".equals(totalIn.getText().toString()));
        home.pause().stop().restart().resume(); // Home, then back to the same screen
        // the same user's other phone: straight to the server, nothing stored here
        Trade elsewhere = trade(null, 77, "别的手机");
        // Sent only to the server, so the 77 can reach the ledger only through the sync.
        db(() -> BkApp.getApiService().addTrade(new TradeData(elsewhere)).blockingGet());
        ledger.findViewById(R.id.sync_data).performClick();
        Dialog syncing = ShadowDialog.getLatestDialog();
        // Waits for both the new total and the sync dialog closing before reading the toast.
        await(() -> "77.00".equals(totalIn.getText().toString()) && !syncing.isShowing());
        assertEquals("数据同步成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void job23_traderDrillDownListsThatTradersTrades() throws Exception {
        login();
        // Two trades for tr1 and one for tr2, all of 10 today; only tr1's memos may come back.
        for (String[] row : new String[][]{{"tr1", "货款一"}, {"tr1", "货款二"}, {"tr2", "别家"}}) {
            Trade t = trade(row[0], 10, row[1]);
            db(() -> { BkDb.getInstance().tradeDao().insert(t); return 0; });
        }
        String today = LocalDate.now().toString();
        // Opens the drill-down for tr1 over today only, in the current book and with the set's
        // no-project key, which matches these trades since none has a project.
        BvdTradeActivity a = open(BvdTradeActivity.class, BvdTradeActivity.BvdIntentBuilder.newIntent(
                new BarViewListData("tr1", "老王", 20, 0, 0, 0f, 0f),
                new ArrayList<>(Arrays.asList(BkApp.getCurrUser().getUserExtra().getCurrBookId())),
                new ArrayList<>(Arrays.asList(BkApp.getCurrUser().getUserExtra().getCurrBookSetId() + "_noProject")),
                today, today, 0));
        // More than one row is awaited because the list mixes header rows, whose getData is null,
        // with trade rows.
        await(() -> rows(a, R.id.bvd_trade_list) > 1);
        RecyclerView list = a.findViewById(R.id.bvd_trade_list);
        List<String> memos = ((BaseQuickAdapter<TradeListData<TradeItemData>, ?>) list.getAdapter()).getData().stream()
                .filter(row -> row.getData() != null).map(row -> row.getData().getMemo()).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("货款一", "货款二"), memos);
    }

    @Test
    public void job39_aboutCopiesTheWeChatId() throws Exception {
        server.config().put("weiXin", "bk_kefu");
        login();
        MainActivity main = open(MainActivity.class, null);
        // The server's config value reaches the app when Main starts; it is awaited in preferences
        // before the about screen reads it.
        await(() -> "bk_kefu".equals(SPStaticUtils.getString("SP_KEY_WEIXIN")));
        click(main, R.id.tab_mine_layout);
        await(() -> shown(main.getSupportFragmentManager().getFragments(), MineFragment.class) != null);
        shown(main.getSupportFragmentManager().getFragments(), MineFragment.class).findViewById(R.id.about_us_layout).performClick();
        AboutUsActivity about = open(AboutUsActivity.class, started(main));
        click(about, R.id.weixin_layout);
        ClipboardManager clipboard = about.getSystemService(ClipboardManager.class);
        // Tapping the row copies the id, so the first clip item must hold it.
        assertEquals("bk_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void job38_settingsReminderRowOpensTheReminders() throws Exception {
        login();
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.tab_mine_layout);
        await(() -> shown(main.getSupportFragmentManager().getFragments(), MineFragment.class) != null);
        shown(main.getSupportFragmentManager().getFragments(), MineFragment.class).findViewById(R.id.setup).performClick();
        // The settings row starts SetupActivity, which is opened here from the started intent.
        SetupActivity setup = open(SetupActivity.class, started(main));
        click(setup, R.id.remind_layout);
        // Nothing is awaited, so the reminder row must start RemindListActivity within the click
        // itself.
        assertEquals(RemindListActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }
}
