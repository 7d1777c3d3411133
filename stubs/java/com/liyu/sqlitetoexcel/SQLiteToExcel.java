// Stand-in for com.liyu.sqlitetoexcel.SQLiteToExcel (SQLiteToExcel, which no registry here serves); only the
// members the app calls: Builder(Context).setDataBase(path).setOutputFileName(name).setSQL(sql).start(listener)
// runs the query on the database file and writes its rows, under a row of column names, to an .xls sheet
// with Apache POI, off the main thread; the listener hears back on the main thread.
package com.liyu.sqlitetoexcel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Exports one query to a spreadsheet. start calls onStart on the caller's thread, then a new
 * thread runs export, and the result path or any thrown exception is posted to the main looper.
 * export opens the database read-only, writes the column names in row 0 and each result row below
 * them, and closes the database, cursor and workbook even on failure. With no output name set, a
 * database at data/app.db gives app.db.xls in the external files folder, or in the internal one
 * when that is unavailable.
 */
public class SQLiteToExcel {
    private final Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SQLiteToExcel(Builder builder) {
        this.builder = builder;
    }

    public interface ExportListener {
        void onStart();

        void onCompleted(String filePath);

        void onError(Exception e);
    }

    public static class Builder {
        private final Context context;
        private String dataBasePath;
        private String outputFileName;
        private String sql;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDataBase(String dataBasePath) {
            this.dataBasePath = dataBasePath;
            return this;
        }

        public Builder setOutputFileName(String outputFileName) {
            this.outputFileName = outputFileName;
            return this;
        }

        public Builder setSQL(String sql) {
            this.sql = sql;
            return this;
        }

        public void start(ExportListener listener) {
            new SQLiteToExcel(this).start(listener);
        }
    }

    private void start(final ExportListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        new Thread(() -> {
            try {
                final String path = export();
                if (listener != null) {
                    mainHandler.post(() -> listener.onCompleted(path));
                }
            } catch (final Exception e) {
                if (listener != null) {
                    mainHandler.post(() -> listener.onError(e));
                }
            }
        }, "SQLiteToExcel").start();
    }

    private File outputDir() {
        File dir = builder.context.getExternalFilesDir(null);
        return dir != null ? dir : builder.context.getFilesDir();
    }

    private String export() throws Exception {
        if (builder.dataBasePath == null || builder.sql == null) {
            throw new IllegalArgumentException("database and SQL must be set");
        }
        String name = builder.outputFileName != null ? builder.outputFileName
                : new File(builder.dataBasePath).getName() + ".xls";
        File file = new File(outputDir(), name);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(builder.dataBasePath, null, SQLiteDatabase.OPEN_READONLY);
        try (HSSFWorkbook workbook = new HSSFWorkbook(); Cursor cursor = db.rawQuery(builder.sql, null)) {
            Sheet sheet = workbook.createSheet("Sheet1");
            Row header = sheet.createRow(0);
            String[] columns = cursor.getColumnNames();
            for (int i = 0; i < columns.length; i++) {
                header.createCell(i).setCellValue(columns[i]);
            }
            int rowIndex = 1;
            while (cursor.moveToNext()) {
                Row row = sheet.createRow(rowIndex++);
                for (int i = 0; i < columns.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.createCell(i).setCellValue(cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.createCell(i).setCellValue(cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.createCell(i).setCellValue(cursor.getString(i));
                            break;
                        default:
                            // NULL and BLOB values leave the cell empty
                    }
                }
            }
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
        } finally {
            db.close();
        }
        return file.getPath();
    }
}
