/*
 * Drives the app's screens through Robolectric as a signed-in user served by the in-process
 * backend, using the Steps helpers for sign-in, opening screens, clicks, dialog picks and polling.
 * Most tests reach MainActivity and then work through its start drawer's book and project lists,
 * its plus menu, the ledger and the analysis fragments. They check both the text shown and the
 * rows in Room. Sign-in, sync and drawer switches finish asynchronously, so each result is polled
 * with await, and direct database work is wrapped in Steps.db.
 */
package com.belnerel.bk.jobs;

import static com.belnerel.bk.jobs.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.belnerel.bk.BkApp;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.db.BkDb;
import com.belnerel.bk.db.table.Book;
import com.belnerel.bk.db.table.BookSet;
import com.belnerel.bk.db.table.Image;
import com.belnerel.bk.db.table.Project;
import com.belnerel.bk.db.table.Trade;
import com.belnerel.bk.db.table.UserExtra;
import com.belnerel.bk.page.CvdTradeActivity;
import com.belnerel.bk.page.ImageActivity;
import com.belnerel.bk.page.SharePreviewActivity;
import com.belnerel.bk.page.TradeImageLoader;
import com.belnerel.bk.page.TradeOneTimeDetailActivity;
import com.belnerel.bk.page.book.BookActivity;
import com.belnerel.bk.page.book.BookSetActivity;
import com.belnerel.bk.page.RecyclerBinActivity;
import com.belnerel.bk.page.main.AnalysisFragment;
import com.belnerel.bk.page.main.FilterFragment;
import com.belnerel.bk.page.main.MainActivity;
import com.belnerel.bk.page.main.ProjectFragment;
import com.belnerel.bk.page.main.TradeListFragment;
import com.belnerel.bk.page.project.ProjectActivity;
import com.belnerel.bk.util.ImageStorage;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.chrisbanes.photoview.PhotoView;
import com.shengyi.bk.R;
import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8, 9 (and 4's PIN across a switch), 13, 19, 21 and 22: book sets, books, projects, the ledger, receipt images, the reports and sharing them, signed in through the server. */
@RunWith(RobolectricTestRunner.class)
public class LedgerJobsTest extends ServerTestBase {
    /**
     * Set by plusMenu, seedTrades or the test itself; drawer, row and text read from it, so they
     * work only after Main is open.
     */
    private MainActivity main;

    private static UserExtra extra() {
        return BkApp.getCurrUser().getUserExtra();
    }

    /** Signs in, opens Main and picks an entry of its "+" menu; gives the intent that entry starts. */
    private Intent plusMenu(int entry) throws Exception {
        // Waits for the drawer's book list to fill before the plus click; the returned intent is
        // the one the chosen entry started, for the test to open itself.
        login();
        main = open(MainActivity.class, null);
        await(() -> rows(main, R.id.book_list) > 0);
        click(main, R.id.add);
        dialogClick(entry);
        return started(main);
    }

    /** Position of the named book or project in a drawer list, or -1. */
    /** A list of the start drawer (the filter sheet reuses its ids). */
    private RecyclerView drawer(int listId) {
        // Takes the drawer layout's last child and searches only inside it, so ids shared with
        // other parts of the layout are not matched there.
        ViewGroup layout = main.findViewById(R.id.drawer_layout);
        return layout.getChildAt(layout.getChildCount() - 1).findViewById(listId);
    }

    private int row(int listId, String name) {
        return row(drawer(listId), name);
    }

    /**
     * Matches names across the row types the drawer and popup lists hold: Book, BookSet, otherwise
     * Project; returns the first match, or -1, e.g. once a terminated project leaves the list.
     */
    private static int row(RecyclerView list, String name) {
        List<?> data = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            Object o = data.get(i);
            if (name.equals(o instanceof Book ? ((Book) o).getName() : o instanceof BookSet ? ((BookSet) o).getName() : ((Project) o).getProjectName())) return i;
        }
        return -1;
    }

    /**
     * Null while the fragment has no shown view, so awaits on this helper keep polling until the
     * fragment appears.
     */
    private String text(Class<?> fragment, int id) {
        View v = shown(main.getSupportFragmentManager().getFragments(), fragment);
        return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Inserts straight into Room with no server call and returns the id; the bill type is the
     * first one of the same tradeType in the current book, and the nanoTime suffix gives each call
     * its own id.
     */
    private static String trade(int tradeType, double money, String date) throws Exception {
        Trade t = new Trade();
        t.setTradeId("t" + System.nanoTime());
        t.setTradeType(tradeType);
        t.setMoney(money);
        t.setDate(date);
        t.setBookId(extra().getCurrBookId());
        t.setGroupId(BkApp.getCurrGroupId());
        t.setUserId(BkApp.getCurrUserId());
        t.setBillTypeId(db(() -> BkDb.getInstance().billTypeDao()
                .getBookBtList(BkApp.getCurrUserId(), t.getBookId(), tradeType).blockingGet().get(0).getBillId()));
        db(() -> { BkDb.getInstance().tradeDao().insert(t); return 0; });
        return t.getTradeId();
    }

    /** Signs in and records income 500 and expense 200 this month, and expense 50 a year ago. */
    private void seedTrades() throws Exception {
        login();
        // Two trades today give income 500 and expense 200, a balance of 300 for this month; the
        // expense dated a year back must stay out of every this-month total.
        String today = LocalDate.now().toString();
        trade(0, 500, today);
        trade(1, 200, today);
        trade(1, 50, LocalDate.now().minusYears(1).toString());
        // Main opens only after the rows exist, so its first load already includes them.
        main = open(MainActivity.class, null);
    }

    @Test
    public void job7_bookSetIsAddedOnceAndCanBeSwitchedTo() throws Exception {
        Intent add = plusMenu(R.id.add_book_set);
        BookSetActivity a = open(BookSetActivity.class, add);
        type(a, R.id.name, "二店");
        click(a, R.id.sub_title);
        // A successful save finishes the screen.
        await(a::isFinishing);
        BookSetActivity again = open(BookSetActivity.class, add);
        type(again, R.id.name, "二店");
        click(again, R.id.sub_title);
        // Saving the same name again shows a saving dialog and then leaves the screen open, which
        // is how the duplicate is refused.
        Dialog saving = ShadowDialog.getLatestDialog();
        await(() -> !saving.isShowing());
        assertFalse(again.isFinishing());
        List<BookSet> sets = db(() -> BkDb.getInstance().bookSetDao().queryAllBookSet(BkApp.getCurrGroupId()).blockingGet());
        // reduce throws if two sets carry the name, so get proves the set was stored exactly once.
        BookSet set = sets.stream().filter(s -> s.getName().equals("二店")).reduce((x, y) -> { throw new AssertionError("twice"); }).get();
        click(main, R.id.book_set_layout);
        // The book-set switcher is a popup window, so its list is found through the latest popup
        // rather than Main's view tree.
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.book_set_list);
        tapRow(list, row(list, "二店"));
        dialogClick(R.id.sel_book_set);
        // The switch is checked both in the stored extra and in Main's header text.
        await(() -> set.getBookSetId().equals(extra().getCurrBookSetId()));
        await(() -> "二店".equals(((TextView) main.findViewById(R.id.book_set)).getText().toString()));
        shown(main.getSupportFragmentManager().getFragments(), TradeListFragment.class).findViewById(R.id.take_account).performClick();
        // The ledger's record button must start the entry screen with the current book of the new
        // set.
        assertEquals(extra().getCurrBookId(), started(main).<Book>getParcelableExtra("PARAM_BOOK").getBookId());
    }

    @Test
    public void job8_addedBookJoinsTheDrawerAndOpensInTheLedgerAndADeletedOneIsRestoredToIt() throws Exception {
        BookActivity a = open(BookActivity.class, plusMenu(R.id.add_book));
        type(a, R.id.name, "进货本");
        click(a, R.id.save);
        await(a::isFinishing);
        // Reads the new book from Room within the current set, so its id can be checked once it
        // becomes current.
        Book book = db(() -> BkDb.getInstance().bookDao().queryAllBookInBookSet(BkApp.getCurrGroupId(), extra().getCurrBookSetId())
                .blockingGet()).stream().filter(b -> b.getName().equals("进货本")).findFirst().get();
        await(() -> row(R.id.book_list, "进货本") >= 0);
        tapRow(drawer(R.id.book_list), row(R.id.book_list, "进货本"));
        dialogClick(R.id.select_book);
        await(() -> book.getBookId().equals(extra().getCurrBookId()));
        // the drawer posts the switch 200 ms after the server answers
        await(() -> { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); return "进货本".equals(text(TradeListFragment.class, R.id.book_name)); });
        tapRow(drawer(R.id.book_list), row(R.id.book_list, "默认账本")); // job 34: deleted, then restored from the bin
        // Deleting asks for a typed code; typeCode gives that view, and its delete button
        // confirms.
        dialogClick(R.id.delete_book);
        typeCode().findViewById(R.id.delete).performClick();
        // The book leaves the drawer list once deleted, and the recycle bin then holds exactly
        // that one entry.
        await(() -> row(R.id.book_list, "默认账本") < 0);
        RecyclerBinActivity bin = open(RecyclerBinActivity.class, null);
        await(() -> rows(bin, R.id.recycle_bin_list) == 1);
        // The restore button of the bin row brings the book back into the drawer.
        MoreJobsTest.rowView(bin, R.id.tv_reduction).performClick();
        await(() -> row(R.id.book_list, "默认账本") >= 0);
    }

    @Test
    public void job4_pinStaysWhenTheProjectIsSwitched() throws Exception {
        login();
        extra().setDigitalPwd("2468");
        // The PIN is written only locally, and the update time is kept as a baseline to detect the
        // server's copy arriving.
        db(() -> BkDb.getInstance().userExtraDao().updateUserExtra(extra()).blockingGet());
        String before = extra().getUpdateTime();
        main = open(MainActivity.class, null);
        await(() -> row(R.id.project_list, "默认项目") >= 0);
        tapRow(drawer(R.id.project_list), row(R.id.project_list, "默认项目"));
        dialogClick(R.id.select_project);
        await(() -> !before.equals(BkDb.getInstance().userExtraDao().getUserExtra(BkApp.getCurrUserId()).getUpdateTime())); // the server's copy is stored
        // Raw SQL reads the stored column: the PIN must survive the server's copy of the extra
        // replacing the local row.
        assertEquals("2468", TradeJobsTest.sql("select digital_pwd from bk_user_extra where user_id = ?", BkApp.getCurrUserId()));
    }

    @Test
    public void job9_addedProjectCanBeTerminated() throws Exception {
        ProjectActivity a = open(ProjectActivity.class, plusMenu(R.id.add_project));
        type(a, R.id.name, "装修");
        click(a, R.id.sub_title);
        await(a::isFinishing);
        await(() -> row(R.id.project_list, "装修") >= 0);
        tapRow(drawer(R.id.project_list), row(R.id.project_list, "装修"));
        dialogClick(R.id.finish_project);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> row(R.id.project_list, "装修") < 0);
        List<Project> all = db(() -> BkDb.getInstance().projectDao().getProjectsInBookSet(BkApp.getCurrGroupId(), extra().getCurrBookSetId()).blockingGet());
        // The terminated project leaves the drawer but stays in Room once, with state 1.
        assertEquals(1, all.stream().filter(p -> p.getProjectName().equals("装修") && p.getProjectState() == 1).count());
    }

    @Test
    public void job13_ledgerShowsThisMonthsTotals() throws Exception {
        seedTrades();
        // Totals load asynchronously, so income is awaited first and the other two are read once
        // it shows: 500 - 200 = 300, with the year-old 50 left out.
        await(() -> "500.00".equals(text(TradeListFragment.class, R.id.total_in_money)));
        assertEquals("-200.00", text(TradeListFragment.class, R.id.total_out_money));
        assertEquals("300.00", text(TradeListFragment.class, R.id.total_left_money));
    }

    @Test
    public void job13_projectLedgerOpensTheMonthPicker() throws Exception {
        login();
        main = open(MainActivity.class, null);
        await(() -> row(R.id.project_list, "默认项目") >= 0);
        tapRow(drawer(R.id.project_list), row(R.id.project_list, "默认项目"));
        dialogClick(R.id.select_project);
        // Each poll advances the main looper 100 ms, letting the delayed switch run until the
        // project fragment shows.
        await(() -> { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); return shown(main.getSupportFragmentManager().getFragments(), ProjectFragment.class) != null; });
        shown(main.getSupportFragmentManager().getFragments(), ProjectFragment.class).findViewById(R.id.month_layout).performClick();
        // Idling lets the fragment transaction commit before the tag lookup.
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MonthPickerDialog") != null);
    }

    /** A small JPEG, as the camera or the report capture writes one. */
    private static File picture() throws Exception {
        File picture = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 bitmap written as JPEG at quality 90; the temp file is left for the
            // caller.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    /** Opens the viewer the trade detail's thumbnail starts; waits for the picture and saves it to the album. */
    private static void viewAndSave(Intent viewer) throws Exception {
        ImageActivity a = open(ImageActivity.class, viewer);
        PhotoView photo = ((ViewPager) a.findViewById(R.id.viewpager)).findViewById(R.id.photo_view);
        // The viewer loads the picture asynchronously, so the save click waits until the PhotoView
        // has a drawable.
        await(() -> photo.getDrawable() != null);
        click(a, R.id.iv_download);
        // The toast text is the success message the viewer shows after saving to the album.
        assertEquals("保存本地图库成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void job19_receiptImageOpensFromItsCopyAndFromOss() throws Exception {
        login();
        String tradeId = trade(1, 30, LocalDate.now().toString());
        Application app = RuntimeEnvironment.getApplication();
        // saveImage copies the picture into app storage under the name and getImageFile returns
        // that copy; the upload puts the same name on the in-process OSS, so the picture exists in
        // both places.
        ImageStorage.INSTANCE.saveImage(app, picture().getPath(), "receipt.jpg");
        File copy = ImageStorage.INSTANCE.getImageFile(app, "receipt.jpg");
        Image image = new Image();
        image.setImageName("receipt.jpg");
        image.setForeignId(tradeId);
        // The Image row links the name to the trade through foreignId.
        db(() -> { BkApp.getImageUploader().uploadFile("receipt.jpg", copy.getPath()); BkDb.getInstance().imageDao().insert(image); return 0; });
        // The detail intent carries the trade data after TradeImageLoader has attached its images.
        TradeOneTimeDetailActivity detail = open(TradeOneTimeDetailActivity.class, TradeOneTimeDetailActivity.TradeLauncher.newIntent(
                db(() -> TradeImageLoader.Companion.getInstance().apply(BkDb.getInstance().tradeDao().getTradeDataByTradeId(tradeId).blockingGet()))));
        ViewGroup thumbnails = detail.findViewById(R.id.image_layout);
        await(() -> thumbnails.getChildCount() == 1);
        thumbnails.getChildAt(0).performClick();
        Intent viewer = started(detail);
        // Storage permissions are granted before the save to the album.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewAndSave(viewer);
        // The second view runs with the local copy deleted, so the picture has to come from the
        // OSS endpoint.
        assertTrue(copy.delete());
        viewAndSave(viewer);
    }

    @Test
    public void job21_reportTotalsAndTheDayDrillDownCoverTheChosenMonth() throws Exception {
        seedTrades();
        click(main, R.id.tab_analysis_layout);
        await(() -> "500.00".equals(text(AnalysisFragment.class, R.id.total_in_money)));
        assertEquals("-200.00", text(AnalysisFragment.class, R.id.total_out_money));
        assertEquals("300.00", text(AnalysisFragment.class, R.id.total_money));
        // The analysis tab also shows the filter fragment's filter button.
        assertTrue(shown(main.getSupportFragmentManager().getFragments(), FilterFragment.class).findViewById(R.id.filter).isShown());
        click(main, R.id.sel_curve);
        RecyclerView curve = main.findViewById(R.id.pie_view_data_list);
        // The curve list holds one row, since both of this month's trades share today's date.
        await(() -> ((BaseQuickAdapter<?, ?>) curve.getAdapter()).getData().size() == 1);
        tapRow(curve, 0);
        // Tapping the row starts the day drill-down, which is opened here from that intent.
        CvdTradeActivity day = open(CvdTradeActivity.class, started(main));
        await(() -> rows(day, R.id.cvd_trade_list) == 3); // the day's header, income 500 and expense 200, none with a project
    }

    @Test
    public void job22_reportIsSharedThroughWeChat() throws Exception {
        SharePreviewActivity share = open(SharePreviewActivity.class, SharePreviewActivity.Launcher.createIntent(picture().getPath()));
        click(share, R.id.share_weixin);
        // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent sent = started(share).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share must target the messaging app's image-share activity and carry the picture as
        // EXTRA_STREAM.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        assertTrue(sent.hasExtra(Intent.EXTRA_STREAM));
    }
}
