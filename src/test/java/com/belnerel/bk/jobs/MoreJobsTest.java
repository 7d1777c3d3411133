/*
 * Drives four app flows under Robolectric: restoring and purging trades in the recycle bin,
 * refusing data export to a non-member, setting, changing and removing the PIN lock, and placing a
 * VIP order that stays unpaid. Each test either signs in or generates default user data, builds
 * its screens directly and then checks both the UI and the stored rows or server answers behind
 * it. The shared steps come from TradeJobsTest. Three local helpers support the PIN and
 * recycle-bin tests: one finds a labelled key by tree search, one presses keys to enter a PIN, and
 * one lays out the recycle-bin list so its first row can be clicked.
 */
package com.belnerel.bk.jobs;

import static com.belnerel.bk.jobs.TradeJobsTest.await;
import static com.belnerel.bk.jobs.TradeJobsTest.click;
import static com.belnerel.bk.jobs.TradeJobsTest.db;
import static com.belnerel.bk.jobs.TradeJobsTest.delete;
import static com.belnerel.bk.jobs.TradeJobsTest.login;
import static com.belnerel.bk.jobs.TradeJobsTest.record;
import static com.belnerel.bk.jobs.TradeJobsTest.rows;
import static com.belnerel.bk.jobs.TradeJobsTest.sql;
import static com.belnerel.bk.jobs.TradeJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belnerel.bk.BkApp;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.db.GenerateDefUserData;
import com.belnerel.bk.page.AccountPwdActivity;
import com.belnerel.bk.page.DataExportActivity;
import com.belnerel.bk.page.PinLockActivity;
import com.belnerel.bk.page.RecyclerBinActivity;
import com.belnerel.bk.page.vip.VipActivity;
import com.blankj.utilcode.util.SPStaticUtils;
import com.shengyi.bk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 34, 35, 4 and 6: recycle bin, Excel export, PIN lock, VIP purchase. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest extends ServerTestBase {

    /**
     * Depth-first, pre-order search for the first TextView whose text equals the string exactly. A
     * view that is not a group fails the loop condition at once, and null comes back when nothing
     * in the tree matches.
     */
    static View key(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Searches only inside the PIN pad. A character without a key of that label makes key return
     * null, and the click then throws a NullPointerException.
     */
    static void pin(Activity a, String digits) {
        for (char c : digits.toCharArray()) key(a.findViewById(R.id.pin_lock_view), String.valueOf(c)).performClick();
    }

    static View rowView(RecyclerBinActivity a, int id) {
        RecyclerView list = a.findViewById(R.id.recycle_bin_list);
        // Measuring and laying out at a fixed 1080 by 1920 makes the list bind its visible rows,
        // so a holder exists for position 0. Only the first row is ever reached.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void job34_recycleBinRestoresOneTradeAndDeletesAnother() throws Exception {
        login();
        // The returned values serve as trade ids in the SQL below: one for the trade that gets
        // restored, one for the trade that gets purged.
        String kept = delete(record(2, "5", "留下"));
        String gone = delete(record(2, "6", "删掉"));
        RecyclerBinActivity a = Robolectric.buildActivity(RecyclerBinActivity.class).setup().get();
        await(() -> rows(a, R.id.recycle_bin_list) == 2);
        rowView(a, R.id.tv_reduction).performClick();
        await(() -> rows(a, R.id.recycle_bin_list) == 1);
        assertEquals("1", sql("select count(*) from bk_trade where trade_id in (?, ?) and operator_type != 2", kept, gone));
        rowView(a, R.id.tv_delete).performClick();
        await(() -> rows(a, R.id.recycle_bin_list) == 0);
        // The count stays at 1, so purging from the bin does not bring the other trade back under
        // this query.
        assertEquals("1", sql("select count(*) from bk_trade where trade_id in (?, ?) and operator_type != 2", kept, gone));
        // A freshly built screen also shows an empty bin, so the purge is read from storage and
        // not only from the first screen's adapter.
        assertEquals(0, rows(Robolectric.buildActivity(RecyclerBinActivity.class).setup().get(), R.id.recycle_bin_list));
    }

    @Test
    public void job35_exportIsRefusedForNonVip() throws Exception {
        login();
        DataExportActivity a = Robolectric.buildActivity(DataExportActivity.class).setup().get();
        click(a, R.id.export);
        assertEquals("开通会员才能导出数据哦", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No activity was started, so export stops at the refusal dialog.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void job4_pinIsSetThenChanged() throws Exception {
        // There is no sign-in here. The default user data supplies the current user whose
        // bk_user_extra row is checked below.
        db(() -> GenerateDefUserData.INSTANCE.generateDefUserData().blockingGet());
        AccountPwdActivity settings = Robolectric.buildActivity(AccountPwdActivity.class).setup().get();
        TextView label = settings.findViewById(R.id.digital_pwd);
        click(settings, R.id.digital_pwd_layout);
        PinLockActivity set = Robolectric.buildActivity(PinLockActivity.class, started(settings)).setup().get();
        // Eight presses go in at once, yet the stored value asserted next is 1234.
        pin(set, "12341234");
        await(set::isFinishing);
        assertEquals("1234", sql("select digital_pwd from bk_user_extra where user_id = ?", BkApp.getCurrUserId()));
        await(() -> "已设置".equals(label.getText().toString()));
        click(settings, R.id.digital_pwd_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_pwd).performClick();
        PinLockActivity change = Robolectric.buildActivity(PinLockActivity.class, started(settings)).setup().get();
        // A first code other than the current 1234 is rejected, and the error hint becomes
        // visible.
        pin(change, "9999");
        assertEquals(View.VISIBLE, change.findViewById(R.id.error_hint).getVisibility());
        // Twelve presses: the current 1234 followed by 5678 twice, after which 5678 is the stored
        // PIN.
        pin(change, "123456785678");
        await(change::isFinishing);
        assertEquals("5678", sql("select digital_pwd from bk_user_extra where user_id = ?", BkApp.getCurrUserId()));
        click(settings, R.id.digital_pwd_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_pwd).performClick();
        PinLockActivity remove = Robolectric.buildActivity(PinLockActivity.class, started(settings)).setup().get();
        pin(remove, "5678");
        await(() -> "未设置".equals(label.getText().toString()));
    }

    @Test
    public void job6_vipPurchaseStaysUnpaid() throws Exception {
        login();
        VipActivity a = Robolectric.buildActivity(VipActivity.class).setup().get();
        click(a, R.id.vip_year_layout);
        click(a, R.id.open_vip);
        // Waits until the purchase has stored a non-empty order id under SP_KEY_VIP_ORDER_ID.
        await(() -> !SPStaticUtils.getString("SP_KEY_VIP_ORDER_ID", "").isEmpty());
        String order = SPStaticUtils.getString("SP_KEY_VIP_ORDER_ID");
        // Nothing in the test pays the order, so the server reports it unpaid and the user stays a
        // non-member.
        assertFalse(db(() -> BkApp.getApiService().checkOrderSuccess(order).blockingFirst().getData()));
        assertFalse(BkApp.getCurrUser().isUserVip());
    }
}
