/*
 * Checks CurveDataBuilder's bucketing with three fixed entries: month buckets over a quarter, and
 * day buckets over three days where line type 2 turns a negative sum positive.
 */
package com.belnerel.bk.view;

import static org.junit.Assert.assertEquals;

import com.belnerel.bk.view.curveView.CurveDataBuilder;
import com.belnerel.bk.view.curveView.CurveEntry;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CurveDataBuilderTest {

    private static CurveEntry entry(String date, double money) {
        CurveEntry e = new CurveEntry();
        e.setTime(date);
        e.setMoney(money);
        return e;
    }

    private static CurveDataBuilder.CurveChartData build(int unit, int lineType, String start, String end) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        List<CurveEntry> entries = Arrays.asList(entry("2023-01-05", 30), entry("2023-01-20", -50), entry("2023-03-01", 20));
        return CurveDataBuilder.INSTANCE.buildChartData(entries, f.parse(start), f.parse(end), unit, lineType).blockingGet();
    }

    @Test
    public void monthBucketsSumTheirEntriesAndFillGapsWithZero() throws Exception {
        CurveDataBuilder.CurveChartData data = build(CurveDataBuilder.UNIT_MONTH, 0, "2023-01-01", "2023-03-31");
        assertEquals(Arrays.asList("1月", "2月", "3月"), data.getXAxis());
        // January sums 30 and -50 to -20, February has no entry and gets 0.0, March holds the
        // single 20.
        assertEquals(Arrays.asList(-20.0, 0.0, 20.0), data.getLineDatas().get(0));
        // The largest bucket value, March's 20.
        assertEquals(20.0, data.getMaxValue(), 0);
    }

    @Test
    public void dayBucketsOfAnExpenseLineArePositive() throws Exception {
        CurveDataBuilder.CurveChartData data = build(CurveDataBuilder.UNIT_DAY, 2, "2023-01-19", "2023-01-21");
        // Only January 20 falls in the range; its -50 shows as 50, and the days either side are
        // 0.0.
        assertEquals(Arrays.asList(0.0, 50.0, 0.0), data.getLineDatas().get(0));
        assertEquals(Arrays.asList(2), data.getLineTypes());
    }
}
