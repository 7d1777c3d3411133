/*
 * Opens single screens with Robolectric and checks what they show or store: a visitor saves a new
 * account, a signed-in user adds a bill type through a dialog, the reminder list shows its empty
 * view, and the privacy screen lists its text. Database work goes through Screens.db and
 * asynchronous results are waited for with await, so each check sees finished work.
 */
package com.belnerel.bk.screens;

import static com.belnerel.bk.screens.Screens.await;
import static com.belnerel.bk.screens.Screens.click;
import static com.belnerel.bk.screens.Screens.db;
import static com.belnerel.bk.screens.Screens.rows;
import static com.belnerel.bk.screens.Screens.visitor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.belnerel.bk.BkApp;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.bean.net.LoginResult;
import com.belnerel.bk.db.BkDb;
import com.belnerel.bk.page.PrivacyProtocolActivity;
import com.belnerel.bk.page.account.AccountActivity;
import com.belnerel.bk.page.billtype.ManageBillTypeActivity;
import com.belnerel.bk.page.remind.RemindListActivity;
import com.belnerel.bk.sync.SyncHelper;
import com.blankj.utilcode.util.SPStaticUtils;
import com.shengyi.bk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screens that need none of the main screens: account editor, categories, reminders, privacy text. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTestBase {

    @Test
    public void visitorAddsAnAccount() throws Exception {
        // Default visitor data must exist first, since the final query reads accounts by the
        // current group id.
        visitor();
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class, AccountActivity.IntentFactory.createIntent()).setup().get();
        ((EditText) a.findViewById(R.id.account_name)).setText("备用金");
        click(a, R.id.sub_title);
        // Saving finishes the activity, so isFinishing marks the point where the account has been
        // written.
        await(a::isFinishing);
        assertTrue(db(() -> BkDb.getInstance().accountDao().getAllAccount(BkApp.getCurrGroupId()))
                .stream().anyMatch(it -> it.getName().equals("备用金")));
    }

    @Test
    public void addedBillTypeIsStored() throws Exception {
        // Signs in through the API directly instead of the login screen, then stores the token and
        // user id under the keys the app reads, so BkApp reports this user as current.
        LoginResult user = db(() -> BkApp.getApiService().loginByWx("o1", "u1", "n", "", "1", "").blockingFirst().getData());
        SPStaticUtils.put("SP_KEY_ACCESS_TOKEN", user.getToken());
        SPStaticUtils.put("SP_KEY_USER_ID", user.getUserId());
        // Runs to completion on another thread before the current book id is read on the next
        // line.
        db(() -> SyncHelper.syncData(user.getUserId(), user.getGroupId()));
        String bookId = BkApp.getCurrUser().getUserExtra().getCurrBookId();
        ManageBillTypeActivity a = Robolectric.buildActivity(ManageBillTypeActivity.class,
                ManageBillTypeActivity.IntentFactory.createIntent(bookId, 1)).setup().get();
        // The list fills asynchronously; counting before it has rows would make before wrong.
        await(() -> rows(a, R.id.bill_type_manage_list) > 0);
        int before = rows(a, R.id.bill_type_manage_list);
        click(a, R.id.sub_title);
        // The dialog opened by the sub_title click; its positive button submits the typed name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.screens_name_input)).setText("样品费");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(a, R.id.bill_type_manage_list) == before + 1);
        // Exactly one stored bill type of this name: the click must add it once, not twice.
        assertEquals(1, (long) db(() -> BkDb.getInstance().billTypeDao().getBookBtList(BkApp.getCurrUserId(), bookId, 1)
                .blockingGet().stream().filter(b -> b.getName().equals("样品费")).count()));
    }

    @Test
    public void remindListSaysThereAreNoReminders() {
        RemindListActivity a = Robolectric.buildActivity(RemindListActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.remind_empty).getVisibility());
    }

    @Test
    public void privacyPolicyShowsItsTextAndTheSdkLink() {
        PrivacyProtocolActivity a = Robolectric.buildActivity(PrivacyProtocolActivity.class,
                PrivacyProtocolActivity.IntentFactory.createIntent(0)).setup().get();
        // One row per string of the privacy array plus one more row.
        assertEquals(a.getResources().getStringArray(R.array.screens_privacy_policy).length + 1, rows(a, R.id.protocol_text_list));
    }
}
