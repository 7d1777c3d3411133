package com.belnerel.bk.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.liyu.sqlitetoexcel.SQLiteToExcel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

/** The data export rests on this: the .xls holds the query's column names and then its rows. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteToExcelTest {
    @Test
    public void writesTheQueryRowsToXls() throws Exception {
        File dbFile = RuntimeEnvironment.getApplication().getDatabasePath("export.db");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE t (name TEXT, money REAL, date TEXT)");
        db.execSQL("INSERT INTO t VALUES ('书', 12.5, '2020-01-02'), ('笔', 3, '2020-01-01'), ('x', 1, '2019-12-31')");
        db.close();

        final String[] result = new String[1];
        final Exception[] error = new Exception[1];
        new SQLiteToExcel.Builder(RuntimeEnvironment.getApplication())
                .setDataBase(dbFile.getPath())
                .setOutputFileName("out.xls")
                .setSQL("SELECT name as '账本', money as '金额' FROM t WHERE date >= '2020-01-01' ORDER BY date")
                .start(new SQLiteToExcel.ExportListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted(String filePath) {
                        result[0] = filePath;
                    }

                    @Override
                    public void onError(Exception e) {
                        error[0] = e;
                    }
                });
        for (int i = 0; i < 500 && result[0] == null && error[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(error[0]);
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(result[0]))) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("账本", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("金额", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("笔", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals(3.0, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
            assertEquals("书", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals(12.5, sheet.getRow(2).getCell(1).getNumericCellValue(), 0);
        }
    }
}
