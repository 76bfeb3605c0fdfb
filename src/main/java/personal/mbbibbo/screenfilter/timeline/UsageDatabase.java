/*
 * Stores and updates per-date usage counts in a SQLite table through an inner SQLiteOpenHelper.
 * open must run first, since it creates the connection every query uses. saveRecord is the write
 * path. It reads the chosen bucket with getBucketCount and inserts a full row when the date is
 * absent. Otherwise it increments that one column and stamps LAST_DATE. queryAll and countRows
 * serve the reading side, newest row first.
 */
package personal.mbbibbo.screenfilter.timeline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Usage counts per date, kept in five bucket columns: MIN1LESS, MIN15, MIN30, MIN60 and MINOVER,
 * selected by num 0 to 4. Each instance has its own connection from open(), closed by close().
 */
public class UsageDatabase {
    /**
     * Null until open runs, and every query method dereferences it.
     */
    public SQLiteDatabase db;
    private Context context;
    private DbHelper helper;



    //Constructor
    public UsageDatabase(Context context) {
        this.context = context;
    }



    /**
     * Local wall-clock time in the default locale, used for FIRST_DATE and LAST_DATE.
     */
    private String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDate = sdf.format(new Date());
        return currentDate;
    }



    /**
     * Returns one bucket's stored count for the date, or -1 when no row has that date; saveRecord
     * treats -1 as the signal to insert. If several rows share the date, only the first is read.
     */
    public int getBucketCount(String date, int num) {
        Cursor tc = null;
        // num must be 0 to 4; any other value leaves tc null, and moveToFirst then throws.
        switch (num) {
            case 0:
                tc = db.rawQuery("SELECT MIN1LESS from SCREEN_FILTER_TABLE_V_1_5_7 WHERE DATE = ?",
                        new String[]{String.valueOf(date)});
                break;
            case 1:
                tc = db.rawQuery("SELECT MIN15 from SCREEN_FILTER_TABLE_V_1_5_7 WHERE DATE = ?",
                        new String[]{String.valueOf(date)});
                break;
            case 2:
                tc = db.rawQuery("SELECT MIN30 from SCREEN_FILTER_TABLE_V_1_5_7 WHERE DATE = ?",
                        new String[]{String.valueOf(date)});
                break;
            case 3:
                tc = db.rawQuery("SELECT MIN60 from SCREEN_FILTER_TABLE_V_1_5_7 WHERE DATE = ?",
                        new String[]{String.valueOf(date)});
                break;
            case 4:
                tc = db.rawQuery("SELECT MINOVER from SCREEN_FILTER_TABLE_V_1_5_7 WHERE DATE = ?",
                        new String[]{String.valueOf(date)});
                break;
        }
        int count = -1;

        if (tc.moveToFirst()) {
            count = tc.getInt(0);
            tc.close();
        } else {
            tc.close();
        }
        return count;
    }


    /**
     * Inserts a row with all five bucket values as given and both timestamps set to the same
     * moment. It returns the row id from SQLiteDatabase.insert, or -1 on failure.
     */
    public long insertRecord(String date, int cup_perfect, int cup_excellent, int cup_good, int cup_late,
                             int cup_latelate) {
        ContentValues vc = new ContentValues();
        vc.put("DATE", date);
        vc.put("MIN1LESS", cup_perfect);
        vc.put("MIN15", cup_excellent);
        vc.put("MIN30", cup_good);
        vc.put("MIN60", cup_late);

        vc.put("MINOVER", cup_latelate);

        String date_timestamp = currentTimestamp();

        vc.put("FIRST_DATE", date_timestamp);
        vc.put("LAST_DATE", date_timestamp);

        Log.i("DbOpenHelper","INSERTCOLUMN date=" + date+","+ cup_perfect+","+cup_excellent+","+cup_good+","+cup_late+","+cup_latelate+","+date_timestamp + ","+date_timestamp);
             return db.insert("SCREEN_FILTER_TABLE_V_1_5_7", null, vc);


    }


    /**
     * Creates the helper and a writable connection; onCreate builds the table on first use.
     * Returning this lets construction and opening chain, as in new UsageDatabase(ctx).open().
     */
    public UsageDatabase open() {
        helper = new DbHelper(context, "SCREEN_FILTER_DB_V_1_5_7", null, 1);
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * num picks the bucket to increment when the date exists; the five cup values are used only
     * for a new row. For example, a row with MIN15 = 2 and num 1 becomes MIN15 = 3. Returns false
     * only when the insert fails, and the update path returns true.
     */
    public boolean saveRecord(String date, int num, int cup_perfect, int cup_excellent, int cup_good,
                              int cup_late, int cup_latelate) {
        int columnValue = getBucketCount(date, num);
        String query;
        if (columnValue < 0) {
            long result = insertRecord(date, cup_perfect, cup_excellent, cup_good, cup_late, cup_latelate);
            // Row ids start at 1 and a failed insert gives -1, so result > 0 means the row was
            // stored.
            return (result > 0);
        } else {
            columnValue += 1;
            // rawQuery runs the update once the cursor is first moved
            if (num == 0) {
                // The new count and timestamp go into the SQL text, while the date is bound as a
                // parameter. Every row with that date receives the same value.
                query = "UPDATE SCREEN_FILTER_TABLE_V_1_5_7 SET MIN1LESS=" + columnValue + " "
                        + ", LAST_DATE='" + currentTimestamp() + "'"
                        + " WHERE DATE=?";
                Cursor tc = db.rawQuery(query, new String[]{String.valueOf(date)});
                tc.moveToFirst();
                tc.close();
            } else if (num == 1) {
                query = "UPDATE SCREEN_FILTER_TABLE_V_1_5_7 SET MIN15=" + columnValue + " "
                        + ", LAST_DATE='" + currentTimestamp() + "'"
                        + " WHERE DATE=?";
                Cursor tc = db.rawQuery(query, new String[]{String.valueOf(date)});
                tc.moveToFirst();
                tc.close();


            } else if (num == 2) {
                query = "UPDATE SCREEN_FILTER_TABLE_V_1_5_7 SET MIN30=" + columnValue + " "
                        + ", LAST_DATE='" + currentTimestamp() + "'"
                        + " WHERE DATE=?";
                Cursor tc = db.rawQuery(query, new String[]{String.valueOf(date)});
                tc.moveToFirst();
                tc.close();
            } else if (num == 3) {
                query = "UPDATE SCREEN_FILTER_TABLE_V_1_5_7 SET MIN60=" + columnValue + " "
                        + ", LAST_DATE='" + currentTimestamp() + "'"
                        + " WHERE DATE=?";
                Cursor tc = db.rawQuery(query, new String[]{String.valueOf(date)});
                tc.moveToFirst();
                tc.close();
            } else if (num == 4) {
                query = "UPDATE SCREEN_FILTER_TABLE_V_1_5_7 SET MINOVER=" + columnValue + " "
                        + ", LAST_DATE='" + currentTimestamp() + "'"
                        + " WHERE DATE=?";
                Cursor tc = db.rawQuery(query, new String[]{String.valueOf(date)});
                tc.moveToFirst();
                tc.close();
            }


        }
        return true;
    }



    public void close() {
        db.close();
    }


    /**
     * Columns come in the order DATE then the five buckets, so indexes 1 to 5 are the buckets
     * TimelineAdapter reads. The caller must close the returned cursor.
     */
    public Cursor queryAll() {
        Cursor tc = db.query("SCREEN_FILTER_TABLE_V_1_5_7", //TABLENAME
                new String[]{"DATE", "MIN1LESS", "MIN15", "MIN30", "MIN60", "MINOVER"},
                null, null, null, null,
                "_id DESC");
        return tc;
    }

    public int countRows() {
        String countQuery = "SELECT count(*) FROM SCREEN_FILTER_TABLE_V_1_5_7";
        Cursor tc = db.rawQuery(countQuery, null);
        tc.moveToFirst();
        // count(*) yields one row, so these checks only guard against an empty result; the total
        // is in column 0.
        int rowCount = tc.getCount();
        int columnCount = tc.getColumnCount();

        if(rowCount>0 && columnCount>0) {
            int rowTotal = tc.getInt(0);
            tc.close();
            return rowTotal;
        } else {
            tc.close();
            return 0;
        }

    }



    private class DbHelper extends SQLiteOpenHelper {

        //Constructor
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String query;
            query = "create table "
                    + "SCREEN_FILTER_TABLE_V_1_5_7" + "(_id integer primary key autoincrement, "
                    + "DATE DATETIME"
                    + " , MIN1LESS INT "
                    + " , MIN15 INT"
                    + " , MIN30 INT"
                    + " , MIN60 INT"
                    + " , MINOVER INT"
                    + ", FIRST_DATE DATETIME"
                    + ", LAST_DATE DATETIME "
                    + " );";
            db.execSQL(query);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and every stored count before recreating it.
            db.execSQL("DROP TABLE IF EXISTS SCREEN_FILTER_TABLE_V_1_5_7");
            onCreate(db);
        }
    }

}
