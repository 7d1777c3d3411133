/*
 * Drives the stock screens of a signed-in user through Robolectric. Each test starts with
 * Steps.login, so it works on a new server user whose data has been synced. The private helpers
 * chain screens the way a user does: warehouse adds a warehouse and reads its id back from the
 * database, product opens the add screen for that warehouse, goes through the unit picker and
 * hands its result back, and products reads the warehouse's products. Database reads go through
 * Steps.db. Every wait on the UI goes through Steps.await, which idles the main looper until a
 * condition holds.
 */
package com.belnerel.bk.jobs;

import static com.belnerel.bk.jobs.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.belnerel.bk.BkApp;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.bean.db.CommodityData;
import com.belnerel.bk.db.BkDb;
import com.belnerel.bk.db.table.CommodityUnit;
import com.belnerel.bk.db.table.Image;
import com.belnerel.bk.page.commodity.CommodityAddActivity;
import com.belnerel.bk.page.commodity.CommodityTypeActivity;
import com.belnerel.bk.page.commodity.CommodityTypeManageActivity;
import com.belnerel.bk.page.commodity.CommodityUnitActivity;
import com.belnerel.bk.page.commodity.InventoryRecordAddActivity;
import com.belnerel.bk.page.commodity.WarehouseActivity;
import com.belnerel.bk.page.commodity.WarehouseDetailActivity;
import com.bossbk.tablayout.QMUITabSegment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.shengyi.bk.R;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 29 to 33: warehouses, products, units, product categories and stock records, signed in. */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest extends ServerTestBase {

    /**
     * Adds a warehouse through its edit screen and waits until saving finishes the screen. It then
     * returns the id of the first warehouse of the current group, relying on the one just added
     * being first in that list.
     */
    private static String warehouse(String name) throws Exception {
        WarehouseActivity a = open(WarehouseActivity.class, null);
        type(a, R.id.name, name);
        click(a, R.id.sub_title);
        await(a::isFinishing);
        return db(() -> BkDb.getInstance().warehouseDao().getAllWarehouses(BkApp.getCurrGroupId()).get(0).getWarehouseId());
    }

    private static List<CommodityData> products(String warehouseId) throws Exception {
        return db(() -> BkDb.getInstance().commodityDao().getWarehouseCommodityData(BkApp.getCurrGroupId(), warehouseId, 20, 0).blockingGet());
    }

    /** Adds a product from the warehouse, its unit picked from the units the first use seeds. */
    private static void product(String warehouseId, String name) throws Exception {
        // The add intent ties the new product to the given warehouse.
        CommodityAddActivity a = open(CommodityAddActivity.class, CommodityAddActivity.Companion.newAddIntent(warehouseId));
        type(a, R.id.name, name);
        type(a, R.id.price_in, "2.5");
        // Clicking the unit row starts the unit picker for a result. started waits for that
        // intent, and opening the picker with that same intent lets result match the answer to
        // this request.
        click(a, R.id.unit_layout);
        Intent pick = started(a);
        CommodityUnitActivity units = open(CommodityUnitActivity.class, pick);
        // The unit list fills asynchronously, so a tap made before any row exists would hit
        // nothing.
        await(() -> rows(units, R.id.unit_list) > 0);
        // Fires the adapter's item listener as a tap on the first seeded unit would, and the
        // picker sets its result from that.
        tapRow(units.findViewById(R.id.unit_list), 0);
        // Copies the picker's result code and intent into the add screen; the later check that the
        // product has a unit name depends on this step.
        result(a, pick, units);
        click(a, R.id.save);
        // Waiting for the screen to finish makes sure the save has run before callers query the
        // database.
        await(a::isFinishing);
    }

    @Test
    public void warehouseIsAddedAndRenamed() throws Exception {
        login();
        String id = warehouse("一号仓");
        WarehouseDetailActivity detail = open(WarehouseDetailActivity.class,
                new Intent().putExtra("PARAM_WAREHOUSE_ID", id));
        // The edit button opens a dialog of actions, and its rename entry starts the warehouse
        // screen again for renaming.
        click(detail, R.id.edit);
        dialogClick(R.id.modify_warehouse);
        WarehouseActivity rename = open(WarehouseActivity.class, started(detail));
        type(rename, R.id.name, "总仓");
        click(rename, R.id.sub_title);
        await(rename::isFinishing);
        // The detail screen must pick up the new name by itself, without being reopened.
        await(() -> ((TextView) detail.findViewById(R.id.warehouse)).getText().toString().equals("总仓"));
        // The database row is checked too, so a label changed only on screen would not pass.
        assertEquals("总仓", db(() -> BkDb.getInstance().warehouseDao().queryForId(id).getName()));
    }

    @Test
    public void productIsAddedWithItsUnit() throws Exception {
        login();
        String w = warehouse("一号仓");
        product(w, "螺丝");
        CommodityData p = products(w).get(0);
        assertEquals("螺丝", p.getName());
        assertFalse(p.getUnitName().isEmpty());
        String id = p.getCommodityId(); // its picture replaced in the edit screen: the old row stays
        // Runs through Steps.db off the main thread; the lambda returns null only because a
        // Callable must return a value.
        db(() -> { BkDb.getInstance().imageDao().insert(Arrays.asList(new Image("old.jpg", id, 1, "", "", "", "", 0, 0), new Image("new.jpg", id, 1, "", "", "", "", 0, 0))); return null; });
        // The warehouse query must still give one row for the product, not one row per image row
        // attached to it.
        assertEquals(1, products(w).size());
        product(w, "10086"); // a product code as its name
        // A numeric name still yields a second product, so the count grows to two.
        assertEquals(2, products(w).size());
    }

    @Test
    public void unitIsAdded() throws Exception {
        login();
        CommodityUnitActivity a = open(CommodityUnitActivity.class, null);
        // The unit list is seeded on first use, so before counts those seeded units.
        await(() -> rows(a, R.id.unit_list) > 0);
        int before = rows(a, R.id.unit_list);
        // A unit with the same name but another group id is put straight into the database first.
        // Adding that name in this group must still succeed, so the count has to grow by exactly
        // one.
        db(() -> { BkDb.getInstance().commodityUnitDao().insert(new CommodityUnit("u1", "托盘", "another group", "someone", "", "", 0, 0)); return null; });
        // The title button opens the add-unit dialog, which is then the latest dialog to type
        // into.
        click(a, R.id.sub_title);
        type(ShadowDialog.getLatestDialog(), R.id.et_unit, "托盘");
        dialogClick(R.id.save);
        await(() -> rows(a, R.id.unit_list) == before + 1);
        RecyclerView list = a.findViewById(R.id.unit_list);
        BaseQuickAdapter<?, ?> units = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The new unit is expected at position before, just after the rows counted earlier; a long
        // press on it opens the delete dialog.
        units.getOnItemLongClickListener().onItemLongClick(units, list, before);
        dialogClick(R.id.delete_unit);
        // Deleting brings the count back to what it was.
        await(() -> rows(a, R.id.unit_list) == before);
    }

    @Test
    public void productCategoryIsAdded() throws Exception {
        login();
        CommodityTypeActivity a = open(CommodityTypeActivity.class, null);
        click(a, R.id.sub_title);
        type(ShadowDialog.getLatestDialog(), R.id.et_commodity_type, "五金");
        dialogClick(R.id.save);
        // Exactly one row after one add shows the dialog's save stored the category and nothing
        // else.
        await(() -> rows(a, R.id.commodity_type_list) == 1);
        assertEquals("五金", db(() -> BkDb.getInstance().commodityTypeDao().queryAllCommodityTypes(BkApp.getCurrGroupId()).blockingGet()).get(0).getName());
        String w = warehouse("一号仓");
        product(w, "螺丝");
        // The manage screen works on the given warehouse's products; its complete button shows
        // once the screen has loaded.
        CommodityTypeManageActivity classify = open(CommodityTypeManageActivity.class, new Intent().putExtra("PARAM_WAREHOUSE_ID", w));
        await(() -> classify.findViewById(R.id.select_complete).getVisibility() == View.VISIBLE);
        // Selects the first product, so that select_complete then asks for a category.
        tapRow(classify.findViewById(R.id.commodity_list), 0);
        click(classify, R.id.select_complete);
        // The category picker is looked up fresh on each pass. The first answer is the negative
        // button, after which the picker must come back for another choice. The second answer is
        // the positive button, which confirms.
        for (int answer : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) { // 重新选择, then 确定
            ShadowLooper.idleMainLooper();
            // The picker is found by its fragment tag only after the looper has run, since it is
            // added as a fragment and not shown at once.
            DialogFragment picker = (DialogFragment) classify.getSupportFragmentManager().findFragmentByTag("MonthPickerDialog");
            // Waits until the picker is resumed and its list shows the single category added
            // above.
            await(() -> picker != null && picker.isResumed() && rows(picker.getView(), R.id.type_list) == 1);
            tapRow(picker.getView().findViewById(R.id.type_list), 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        }
        // The complete button hides again once the chosen category is applied.
        await(() -> classify.findViewById(R.id.select_complete).getVisibility() == View.GONE);
    }

    @Test
    public void stockGoesInButNotOutBeyondStock() throws Exception {
        login();
        String w = warehouse("一号仓");
        product(w, "螺丝");
        InventoryRecordAddActivity a = open(InventoryRecordAddActivity.class, InventoryRecordAddActivity.IntentFactory.newIntent(w));
        click(a, R.id.add_commodity_layout);
        // The search box appears only after the add-product row is clicked.
        await(() -> a.findViewById(R.id.search_input) != null);
        type(a, R.id.search_input, "螺");
        // Sends an Enter key down on the box to run the search for the typed text.
        a.findViewById(R.id.search_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = a.findViewById(R.id.commodity_search_list);
        // Only the one product added above matches.
        await(() -> found.getAdapter().getItemCount() == 1);
        tapRow(found, 0);
        click(a, R.id.select_complete);
        RecyclerView chosen = a.findViewById(R.id.sel_commodity_list);
        // The rows are counted as child views, so a row must be laid out before its amount field
        // can be filled.
        await(() -> chosen.getChildCount() == 1);
        ((TextView) chosen.getChildAt(0).findViewById(R.id.amount)).setText("."); // typing begins with a point
        ((TextView) chosen.getChildAt(0).findViewById(R.id.amount)).setText("5");
        // The first save, on the tab the screen opens on, must leave the screen open: the product
        // has no stock yet, and by the test's name stock cannot go out beyond it.
        click(a, R.id.save);
        assertFalse(a.isFinishing());
        ((QMUITabSegment) a.findViewById(R.id.tab_title)).selectTab(1);
        // After switching to tab index 1, the same amount of 5 saves and finishes the screen.
        click(a, R.id.save);
        await(a::isFinishing);
        // The stored amount of 5 shows that only the second save was stored.
        assertEquals(5.0, products(w).get(0).getAmount(), 0);
    }
}
