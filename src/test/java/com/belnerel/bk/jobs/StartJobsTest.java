/*
 * Covers start-up and account-level flows: merging a book kept in the old layout into the default
 * book at launch, logging out and returning as the visitor, the rating prompt after a trade by an
 * account older than a week, and the memo length cap. Start.launch drives a fresh start, and
 * Start.visibleTexts gathers the text shown under a view. texts applies visibleTexts to a whole
 * activity window. Shared steps such as login, record and sql come from TradeJobsTest.
 */
package com.belnerel.bk.jobs;

import static com.belnerel.bk.jobs.TradeJobsTest.await;
import static com.belnerel.bk.jobs.TradeJobsTest.click;
import static com.belnerel.bk.jobs.TradeJobsTest.db;
import static com.belnerel.bk.jobs.TradeJobsTest.login;
import static com.belnerel.bk.jobs.TradeJobsTest.record;
import static com.belnerel.bk.jobs.TradeJobsTest.sql;
import static com.belnerel.bk.jobs.TradeJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.belnerel.bk.BkApp;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.Start;
import com.belnerel.bk.db.BkDb;
import com.belnerel.bk.db.GenerateDefUserData;
import com.belnerel.bk.page.MemoActivity;
import com.belnerel.bk.page.UserCenterActivity;
import com.belnerel.bk.page.login.LoginByWX;
import com.belnerel.bk.page.main.MainActivity;
import com.shengyi.bk.R;
import io.reactivex.plugins.RxJavaPlugins;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 2, 5, 40 and 41: start-up migration, logout, the rating prompt and the memo editor. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends ServerTestBase {

    /**
     * Collects what Start.visibleTexts appends for the activity's whole decor view, as one string
     * to search.
     */
    private static String texts(Activity screen) {
        return Start.visibleTexts(screen.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    @Test
    public void job2_legacyBooksAreMergedIntoTheDefaultBookAtStart() throws Exception {
        login();
        record(2, "12.5", "午饭");
        record(3, "30", "卖货");
        // the book as an older version kept it: an expense book, no default book
        db(() -> { BkDb.getInstance().getOpenHelper().getWritableDatabase().execSQL(
                "update bk_book set book_type_id = '2', name = '支出账本' where book_type_id = '-1'"); return 0; });
        // The launch runs against the rewritten row. After it, a '-1' book exists again and is the
        // user's current book.
        Activity main = Start.launch();
        String merged = sql("select book_id from bk_book where book_type_id = '-1'");
        assertEquals(merged, sql("select curr_book_id from bk_user_extra where user_id = ?", BkApp.getCurrUserId()));
        // Amounts show with two decimals, and the expense carries a minus sign: 12.5 becomes
        // -12.50 and 30 becomes 30.00.
        await(() -> texts(main).contains("30.00") && texts(main).contains("-12.50"));
        assertTrue(texts(main).contains("默认账本"));
    }

    @Test
    public void job5_afterLogoutTheNextLaunchIsTheVisitorAndSigningInAgainWorks() throws Exception {
        db(() -> GenerateDefUserData.INSTANCE.generateDefUserData().blockingGet());
        login();
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver are collected, so a failure in the logout or relaunch fails
        // the last assertion instead of going unseen.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            click(main.get(), R.id.tab_mine_layout);
            await(() -> main.get().findViewById(R.id.user_msg) != null);
            click(main.get(), R.id.user_msg);
            ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class, started(main.get())).setup();
            click(center.get(), R.id.logout);
            Intent toLogin = started(center.get());
            assertEquals(LoginByWX.class.getName(), toLogin.getComponent().getClassName());
            // Both screens are destroyed before the next launch, so only the fresh start decides
            // which user is current.
            main.destroy();
            center.destroy();
            assertEquals(MainActivity.class, Start.launch().getClass());
            assertTrue(BkApp.getCurrUser().userIsVisitor());
            login();
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            // Resets the global handler so later tests run with RxJava's default behaviour.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void job40_ratingPromptFollowsATradeOfAnAccountOlderThanAWeek() throws Exception {
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        record(2, "7", "早饭");
        ShadowLooper.idleMainLooper();
        // The account was created today, so the first trade must not raise the good_prise dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.good_prise) == null); // signed up today
        // Backdates the sign-up ten days, for example to a date string like "2024-01-01
        // 09:00:00.000" built from LocalDate, and stores it through the user DAO.
        BkApp.getCurrUser().setAddTime(LocalDate.now().minusDays(10) + " 09:00:00.000");
        db(() -> { BkDb.getInstance().userDao().update(BkApp.getCurrUser()); return 0; });
        record(2, "8", "午饭");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.good_prise) != null);
        String prompt = Start.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(prompt, prompt.contains("去好评") && prompt.contains("我要吐槽") && prompt.contains("下次再说"));
    }

    @Test
    public void job41_memoTakesAtMost140Characters() throws Exception {
        MemoActivity a = Robolectric.buildActivity(MemoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.memo)).setText(new String(new char[150]).replace('\0', '备'));
        assertEquals(140, ((EditText) a.findViewById(R.id.memo)).length());
        assertEquals("140 / 140", ((TextView) a.findViewById(R.id.left_words)).getText().toString());
    }
}
