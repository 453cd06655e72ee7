/*
 * Keeps the app's watches (holders) and received push messages in SQLite, getting the shared
 * database from DBHelper.open on every call. A holder row stores the whole HolderBean as Gson JSON
 * in its data column. Beside it sit holder_id, imei and is_current, which exist only so rows can
 * be filtered and sorted. Every holder read goes through holders(), which decodes that JSON, and
 * every holder write goes through values(). saveHolders reads the current holder before it wipes
 * the table, so the is_current mark can be carried over. Push rows are appended by savePushData
 * and later looked up by holder, message id, date or time text.
 */
package com.brasavel.capsule.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.PushMessageData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** Holders (as Gson JSON, ordered by holder id) and received push messages. */
public class DBAdapter {
    /**
     * One Gson instance serves both the encoding in values() and the decoding in holders().
     */
    private static final Gson GSON = new Gson();

    public static HolderBean getHolderById(Context c, long holderId) {
        List<HolderBean> list = holders(c, "WHERE holder_id = ?", String.valueOf(holderId));
        return list.isEmpty() ? null : list.get(0);
    }

    public static HolderBean getHolderByIMEI(Context c, String imei) {
        List<HolderBean> list = holders(c, "WHERE imei = ?", imei);
        // The schema puts no uniqueness rule on imei, so if several rows match, this returns
        // whichever row SQLite yields first.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The holder marked current, else the first one, else null. */
    public static HolderBean getCurrentHolder(Context c) {
        // is_current DESC puts a row marked 1 first, and ties fall to the lowest holder_id. For
        // example, unmarked ids 7 and 3 give holder 3.
        List<HolderBean> list = holders(c, "ORDER BY is_current DESC, holder_id LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<HolderBean> getHolders(Context c) {
        return holders(c, "ORDER BY holder_id");
    }

    /** Replaces the stored holders; the current mark stays on the same holder id if it is kept. */
    public static void saveHolders(Context c, List<HolderBean> holders) {
        SQLiteDatabase db = DBHelper.open(c);
        // This must be read before the delete below, because afterwards no mark is left to copy.
        HolderBean current = getCurrentHolder(c);
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so other connections never see the
            // table half rebuilt. An exception before setTransactionSuccessful rolls all of it
            // back in endTransaction.
            db.delete("holder", null, null);
            for (HolderBean h : holders) {
                ContentValues cv = values(h);
                // values() leaves out the key, so it is added here. A second entry with the same
                // id conflicts with the primary key and is not stored.
                cv.put("holder_id", h.getHolderId());
                // If the old current id is absent from the new list, no row is marked, and
                // getCurrentHolder then falls back to the lowest id.
                cv.put("is_current", current != null && current.getHolderId() == h.getHolderId() ? 1 : 0);
                db.insert("holder", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void setCurrentHolder(Context c, long holderId) {
        // The comparison gives 1 for the matching row and 0 for every other row, so one statement
        // both sets and clears the mark. An id that is not stored clears all marks.
        DBHelper.open(c).execSQL("UPDATE holder SET is_current = (holder_id = ?)", new Object[]{holderId});
    }

    public static void updateHolder(Context c, HolderBean h) {
        // Only imei and the JSON are rewritten; holder_id and is_current keep their values.
        // Nothing changes if the id is not stored.
        DBHelper.open(c).update("holder", values(h), "holder_id = ?", new String[]{String.valueOf(h.getHolderId())});
    }

    public static void delHolder(Context c, HolderBean h) {
        // Removes the holder row only; that holder's push_message rows remain.
        DBHelper.open(c).delete("holder", "holder_id = ?", new String[]{String.valueOf(h.getHolderId())});
    }

    public static void delAllData(Context c) {
        SQLiteDatabase db = DBHelper.open(c);
        db.delete("holder", null, null);
        // The app_set table is left as it is.
        db.delete("push_message", null, null);
    }

    /** The newest push of that holder that carries a position, else null. */
    public static HolderPositionDto getLastPosition(Context c, long holderId) {
        // The coordinates are stored as text, so empty strings mark pushes without a position.
        // NULL coordinates are excluded too, since NULL <> '' is not true. _id is AUTOINCREMENT,
        // so DESC picks the most recently stored row.
        Cursor cursor = DBHelper.open(c).rawQuery("SELECT latitude, longitude, address FROM push_message"
                + " WHERE holder_id = ? AND latitude <> '' AND longitude <> '' ORDER BY _id DESC LIMIT 1",
                new String[]{String.valueOf(holderId)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Text that is not a number makes parseDouble throw NumberFormatException to the
            // caller; the finally block still closes the cursor.
            return new HolderPositionDto(Double.parseDouble(cursor.getString(0)),
                    Double.parseDouble(cursor.getString(1)), cursor.getString(2));
        } finally {
            cursor.close();
        }
    }

    public static void updateIsReadBy(Context c, String time, long holderId) {
        // Marks every message of that holder whose datatime text equals time exactly.
        DBHelper.open(c).execSQL("UPDATE push_message SET is_read = 1 WHERE datatime = ? AND holder_id = ?",
                new Object[]{time, holderId});
    }

    public static void updateMessageAdress(Context c, String address, PushMessageData data) {
        // Matches on message_id alone, across all holders and types.
        DBHelper.open(c).execSQL("UPDATE push_message SET address = ? WHERE message_id = ?",
                new Object[]{address, data.getMessageId()});
    }

    public static boolean isHasPushMessage(Context c, PushMessageData data) {
        // The four columns together form the duplicate test; savePushData itself inserts without
        // checking.
        return DatabaseUtils.longForQuery(DBHelper.open(c), "SELECT COUNT(*) FROM push_message"
                + " WHERE type = ? AND holder_id = ? AND message_id = ? AND date = ?", new String[]{
                String.valueOf(data.getType()), String.valueOf(data.getHolderId()),
                String.valueOf(data.getMessageId()), data.getDate()}) > 0;
    }

    public static void savePushData(Context c, PushMessageData data) {
        // Each bean field goes to the column of the same name; is_read is stored as the bean holds
        // it.
        ContentValues cv = new ContentValues();
        cv.put("type", data.getType());
        cv.put("holder_id", data.getHolderId());
        cv.put("message_id", data.getMessageId());
        cv.put("name", data.getName());
        cv.put("address", data.getAddress());
        cv.put("datatime", data.getDatatime());
        cv.put("date", data.getDate());
        cv.put("latitude", data.getLatitude());
        cv.put("longitude", data.getLongitude());
        cv.put("msg", data.getMsg());
        cv.put("is_read", data.getIsRead());
        DBHelper.open(c).insert("push_message", null, cv);
    }

    private static ContentValues values(HolderBean h) {
        ContentValues cv = new ContentValues();
        cv.put("imei", h.getImei());
        // The JSON holds the whole bean, including its id and imei, so reads need only this
        // column.
        cv.put("data", GSON.toJson(h));
        return cv;
    }

    private static List<HolderBean> holders(Context c, String clause, String... args) {
        // clause is appended as raw SQL, so values must come in through ? placeholders and args,
        // as every caller here does.
        Cursor cursor = DBHelper.open(c).rawQuery("SELECT data FROM holder " + clause, args);
        List<HolderBean> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(GSON.fromJson(cursor.getString(0), HolderBean.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
