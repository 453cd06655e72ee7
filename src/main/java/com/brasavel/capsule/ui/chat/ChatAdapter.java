/*
 * Binds ChatMsgBean rows to item_chat views, choosing per message between a text bubble and an
 * image, and owns the one MediaPlayer used for voice messages. notifyDataSetChanged(List) replaces
 * the list, storing null as an empty list so getItemCount never fails, and release stops playback
 * before emptying it. Outgoing text and sticker messages are built by the static send and handed
 * to AmrManager, which also loads the history and fetches voice files tapped before they have a
 * local path.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation rows. Message types: 1 voice (3 file, shown as voice), 6 image, 2 text,
 * 5 sticker (msg is its number, 1..12), 4/8/10/20 details; any other type shows msg as text.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    static final int TYPE_TEXT = 2;
    static final int TYPE_STICKER = 5;

    private final Context context;
    private List<ChatMsgBean> data;
    /**
     * Set only while a voice message plays; playingPath holds that message's file so a second tap
     * on it can be recognised as a stop.
     */
    private MediaPlayer player;
    private String playingPath;

    public ChatAdapter(Context context, List<ChatMsgBean> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<>() : data;
    }

    /** Sends a text or sticker message from the user to the watch. */
    static void send(Context c, User user, HolderBean holder, int type, String msg) {
        ChatMsgBean m = new ChatMsgBean();
        m.setFrom(String.valueOf(user.getId()));
        m.setTo(String.valueOf(holder.getHolderId()));
        m.setMsgType(type);
        m.setMsg(msg);
        m.setMsgTime(System.currentTimeMillis());
        // The sender is the user id and the receiver the holder id, both as decimal strings; the
        // device type check and the user's mobile go to AmrManager with the message.
        AmrManager.getManager().sendMessage(c, m, App.isAndroidDevice(holder.getDevicetype()), user.getMobile());
    }

    public void notifyDataSetChanged(List<ChatMsgBean> messages) {
        data = messages == null ? new ArrayList<>() : messages;
        notifyDataSetChanged();
    }

    /** Shows the stored messages at once (onLoading), then fetches the watch's new ones. */
    public void initData(User user, HolderBean holder) {
        AmrManager manager = AmrManager.getManager();
        manager.onLoading();
        manager.getChatMsgList(context, String.valueOf(holder.getHolderId()), true);
    }

    public void stopPlayVoice() {
        if (player != null) {
            player.release();
            player = null;
            playingPath = null;
        }
    }

    /** Stops playing and empties the list (the watch changes or the view goes). */
    public void release() {
        stopPlayVoice();
        notifyDataSetChanged(null);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        ChatMsgBean m = data.get(position);
        // Direction 1 marks an outgoing message: it is aligned to the end and drawn on gray_ccc;
        // any other direction is start-aligned on gray_white.
        boolean out = m.getDirection() == 1;
        int state = m.getState();
        ((LinearLayout) h.itemView).setGravity((out ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        h.text.setBackgroundResource(out ? R.color.gray_ccc : R.color.gray_white);
        // States 0 and 4 show the sending indicator, 1 and 6 the failure mark; any other state
        // shows neither.
        h.sending.setVisibility(state == 0 || state == 4 ? View.VISIBLE : View.GONE);
        h.failed.setVisibility(state == 1 || state == 6 ? View.VISIBLE : View.GONE);
        // Rows are recycled, so text visibility, the click listener and the image are reset here
        // before each case sets only what it needs.
        h.text.setVisibility(View.VISIBLE);
        h.text.setOnClickListener(null);
        h.image.setVisibility(View.GONE);
        // Parsed for every type but used only by the sticker case; a non-numeric msg gives 0,
        // which falls outside the sticker range.
        int sticker = StringUtil.toInt(m.getMsg(), 0);
        switch (m.getMsgType()) {
            case 1:
            case 3:
                h.text.setText(context.getString(R.string.chat_voice_length, m.getLength()));
                h.text.setOnClickListener(v -> onVoiceClick(m));
                return;
            case 6:
                showImage(h);
                GlideUtil.showImage(context, m.getPath(), h.image, R.drawable.icon_image_load_failed);
                return;
            case TYPE_STICKER:
                // A sticker number outside 1..12 breaks out and shows msg as plain text: "3" shows
                // STICKERS[2], while "13" shows the text 13.
                if (sticker >= 1 && sticker <= StickerGridAdapter.STICKERS.length) {
                    showImage(h);
                    h.image.setImageResource(StickerGridAdapter.STICKERS[sticker - 1]);
                    return;
                }
                break;
            case 4:
            case 8:
            case 10:
            case 20:
                ChatMsgBean.MessageDetail d = m.getDetail();
                h.text.setText(join(d.getTitle(), d.getContent(), d.getAddress()));
                return;
            default:
                break;
        }
        h.text.setText(m.getMsg());
    }

    private static void showImage(Holder h) {
        h.text.setVisibility(View.GONE);
        h.image.setVisibility(View.VISIBLE);
    }

    /**
     * Example: join("A", "", "C") gives "A\nC"; a newline goes before a part only when something
     * is already written, so there is no leading or trailing break.
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!StringUtil.isEmpty(p)) {
                sb.append(sb.length() > 0 ? "\n" : "").append(p);
            }
        }
        return sb.toString();
    }

    /** Plays the voice file; a tap on the playing one stops it, one not yet downloaded is fetched. */
    private void onVoiceClick(ChatMsgBean m) {
        String path = m.getPath();
        if (StringUtil.isEmpty(path)) {
            AmrManager.getManager().download(context, m);
            return;
        }
        // Read before stopPlayVoice, which clears playingPath; a tap on the playing file therefore
        // only stops it, while a tap on another file stops the current one and starts the new one.
        boolean again = path.equals(playingPath);
        stopPlayVoice();
        if (again) {
            return;
        }
        MediaPlayer p = new MediaPlayer();
        try {
            p.setDataSource(path);
            p.prepare();
        } catch (IOException e) {
            p.release();
            return;
        }
        // When playback ends the player is released and playingPath cleared, so the next tap on
        // that message plays it again instead of counting as a stop.
        p.setOnCompletionListener(mp -> stopPlayVoice());
        p.start();
        player = p;
        playingPath = path;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final View sending;
        final View failed;
        final TextView text;
        final ImageView image;

        Holder(View v) {
            super(v);
            sending = v.findViewById(R.id.chat_item_sending);
            failed = v.findViewById(R.id.chat_item_failed);
            text = v.findViewById(R.id.chat_item_text);
            image = v.findViewById(R.id.chat_item_image);
        }
    }
}
