package com.belnerel.bk.stubs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists rest on these rules of the adapter stand-in: one layout per item type, clicks report the data index. */
@RunWith(RobolectricTestRunner.class)
public class QuickAdapterTest {
    static class Row implements MultiItemEntity {
        final int type;
        final String text;

        Row(int type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    static class RowAdapter extends BaseMultiItemQuickAdapter<Row, BaseViewHolder> {
        RowAdapter(List<Row> data) {
            super(data);
            addItemType(0, android.R.layout.simple_list_item_1);
            addItemType(1, android.R.layout.simple_list_item_2);
        }

        @Override
        protected void convert(BaseViewHolder helper, Row item) {
            helper.setText(android.R.id.text1, item.text);
        }
    }

    @Test
    public void rowsTakeTheirTypesLayoutAndClicksGiveTheDataIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RowAdapter adapter = new RowAdapter(null);
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((a, view, position) -> clicked.add(position));
        adapter.addHeaderView(new TextView(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setNewData(new ArrayList<>(Arrays.asList(new Row(0, "date"), new Row(1, "trade"))));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(3, adapter.getItemCount());
        View trade = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("trade", ((TextView) trade.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.VISIBLE, trade.findViewById(android.R.id.text2).getVisibility());
        assertEquals(null, list.findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.text2));

        trade.performClick();
        assertEquals(Arrays.asList(1), clicked);
        assertEquals("trade", adapter.getItem(clicked.get(0)).text);
    }
}
