package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasavel.capsule.base.App;

import java.io.File;

public class ChatDbFactory {
    private static Helper helper;

    /** from and to are the numeric user and holder ids; the table is chat_from_to. */
    public static synchronized ChatDatabase createDbWrapper(Context c, String from, String to) {
        Context app = c.getApplicationContext();
        if (helper == null || helper.context != app) {
            helper = new Helper(app);
        }
        return new ChatDatabase(helper.getWritableDatabase(), "chat_" + Long.parseLong(from) + "_" + Long.parseLong(to));
    }

    /**
     * The folder for the user's recordings to this watch. It is not one file: SilentRecord writes
     * each recording to a new file in it, so every outgoing voice row has its own path.
     */
    public static String generateFilePath(String userId, String holderId) {
        return App.getAppSDDir() + File.separator + "voice" + File.separator + userId + "_" + holderId;
    }

    private static class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, "chat.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
