/*
 * Runs once per message: copies the URL stream into a local file, then, whether the copy worked or
 * not, removes its task entry from AmrManager by URL and saves the message through
 * updateInMessageById.
 */
package com.brasavel.capsule.ui.chat;

import android.net.Uri;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a received message's file into the app folder's "chat" folder and stores the path
 * and length through AmrManager; a failed download stores no path (state 1).
 */
class DownloadTask implements Runnable {
    private final ChatMsgBean msg;

    DownloadTask(ChatMsgBean msg) {
        this.msg = msg;
    }

    @Override
    public void run() {
        File dir = new File(App.getAppSDDir(), "chat");
        dir.mkdirs();
        // Example: message id 42 and a URL ending in /v/a.amr give the file 42_a.amr, so messages
        // whose URLs end in the same name are kept apart by their ids.
        File file = new File(dir, msg.getMessageId() + "_" + Uri.parse(msg.getUrl()).getLastPathSegment());
        try (InputStream in = new URL(msg.getUrl()).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            msg.setPath(file.getAbsolutePath());
            msg.setLength(Utility.getFileDuration(file.getAbsolutePath()));
        } catch (IOException e) {
            // The partly written file is deleted so no path points at an incomplete copy.
            file.delete();
            msg.setPath(null);
        }
        AmrManager manager = AmrManager.getManager();
        manager.removeDownloadTask(msg.getUrl());
        manager.updateInMessageById(App.appContext, msg);
    }
}
