package com.belnerel.bk.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.belnerel.bk.BkApp;
import com.belnerel.bk.bean.net.LoginResult;
import com.belnerel.bk.sync.SyncHelper;
import com.blankj.utilcode.util.SPStaticUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.shengyi.bk.R;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the job tests of traders, transfers, loans, groups and stock share. */
final class Steps {
    static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A new WeChat user on the server, as LoginByWX.login gets it: token and user id kept, data synced. */
    static LoginResult login() throws Exception {
        String wx = "wx" + System.nanoTime();
        LoginResult r = db(() -> BkApp.getApiService().loginByWx(wx, wx, wx, "", "", "").blockingFirst().getData());
        SPStaticUtils.put("SP_KEY_ACCESS_TOKEN", r.getToken());
        SPStaticUtils.put("SP_KEY_USER_ID", r.getUserId());
        assertTrue(db(() -> SyncHelper.INSTANCE.syncData(r.getUserId(), r.getGroupId())));
        return r;
    }

    /** The view of the first fragment of that type, searched through the fragments and their children. */
    static View shown(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            View v = type.isInstance(f) ? f.getView() : shown(f.getChildFragmentManager().getFragments(), type);
            if (v != null) return v;
        }
        return null;
    }

    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent started(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void type(Object in, int id, String text) {
        ((TextView) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id))).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks a view of the dialog shown last. */
    static Dialog dialogClick(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    /** Types the code a delete or confirm dialog shows back into its boxes. */
    static Dialog typeCode() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] digits = ((TextView) dialog.findViewById(R.id.tv_code)).getText().toString().split("  ");
        ViewGroup boxes = dialog.findViewById(R.id.cv_code);
        for (int i = 0; i < digits.length; i++) {
            ((EditText) boxes.getChildAt(2 * i)).setText(digits[i]);
        }
        return dialog;
    }

    static int rows(Object in, int listId) {
        RecyclerView list = in instanceof View ? ((View) in).findViewById(listId) : ((Activity) in).findViewById(listId);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter instanceof BaseQuickAdapter) { // its empty view is no row
            return ((BaseQuickAdapter<?, ?>) adapter).getHeaderLayoutCount() + ((BaseQuickAdapter<?, ?>) adapter).getData().size();
        }
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Taps a row of a list the app fills through a quick adapter. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void tapRow(RecyclerView list, int position) {
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, list, position);
    }

    /** Hands the result of the screen the activity started back to it. */
    static void result(Activity activity, Intent request, Activity picker) {
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
