/*
 * Backs a grid of emoji cells that insert into the EditText passed in, plus a last cell that
 * sends; the send cell and the field's editor action both go through sendText, which hands the
 * trimmed text to ChatAdapter.send as a text message and then clears the field.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.utils.CommonUtils;

/**
 * 19 emoji and, at position 19, a send key: a tapped emoji goes into the text field at the caret;
 * the send key and the field's editor action send the text (type 2).
 */
public class EmojiGridAdapter extends RecyclerView.Adapter<EmojiGridAdapter.Holder> implements TextView.OnEditorActionListener {
    private static final int SEND = 19;

    private final Context context;
    private final User user;
    private final HolderBean holder;
    private final EditText editText;

    public EmojiGridAdapter(Context context, User user, HolderBean holder, EditText editText) {
        this.context = context;
        this.user = user;
        this.holder = holder;
        this.editText = editText;
    }

    @Override
    public int getItemCount() {
        // Positions 0..18 are emoji and SEND (19) is the send key, giving 20 cells.
        return SEND + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtils.dip2px(context, 44)));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        TextView view = (TextView) h.itemView;
        if (position == SEND) {
            view.setTextSize(16);
            view.setText(R.string.chat_send);
            view.setOnClickListener(v -> sendText());
        } else {
            // Code point 0x1F600 plus the position, so position 0 gives U+1F600 and position 18
            // gives U+1F612; these lie above U+FFFF, so toChars returns a surrogate pair.
            String emoji = new String(Character.toChars(0x1F600 + position));
            view.setTextSize(24);
            view.setText(emoji);
            // getSelectionStart is -1 when the field has no cursor, so the emoji is then put at
            // the start instead of failing.
            view.setOnClickListener(v -> editText.getText().insert(Math.max(editText.getSelectionStart(), 0), emoji));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Sends for any action id or key event and returns true, so the editor's default action is
        // not run.
        sendText();
        return true;
    }

    private void sendText() {
        String text = editText.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the field as it is.
        if (!text.isEmpty()) {
            ChatAdapter.send(context, user, holder, ChatAdapter.TYPE_TEXT, text);
            editText.setText("");
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView v) {
            super(v);
        }
    }
}
