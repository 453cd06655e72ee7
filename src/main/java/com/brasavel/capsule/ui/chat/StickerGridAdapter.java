/*
 * Shows one page of the STICKERS table, working out the page's first index and size once in the
 * constructor, and as its own item click listener sends the tapped sticker through
 * ChatAdapter.send. Sticker numbers are 1-based, matching ChatAdapter.onBindViewHolder, which
 * draws number n from STICKERS[n - 1].
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.utils.CommonUtils;

/** One page of stickers (pages hold up to 8); a tap sends that sticker (type 5, msg its number). */
public class StickerGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    static final int[] STICKERS = {R.drawable.sticker_01, R.drawable.sticker_02, R.drawable.sticker_03,
            R.drawable.sticker_04, R.drawable.sticker_05, R.drawable.sticker_06, R.drawable.sticker_07,
            R.drawable.sticker_08, R.drawable.sticker_09, R.drawable.sticker_10, R.drawable.sticker_11,
            R.drawable.sticker_12};
    private static final int PAGE = 8;

    private final Context context;
    private final User user;
    private final HolderBean holder;
    private final int first;
    private final int count;

    public StickerGridAdapter(Context context, User user, HolderBean holder, int pageIndex, int pageSize) {
        this.context = context;
        this.user = user;
        this.holder = holder;
        first = pageIndex * PAGE;
        // Example: pageIndex 1 and pageSize 8 give first 8 and count min(8, 12 - 8) = 4, so that
        // page holds stickers 9 to 12.
        count = Math.min(pageSize, STICKERS.length - first);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The drawable resource id, boxed as an Integer.
        return STICKERS[first + position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        // Only a new view gets its 64dp height and scale type; a recycled one keeps them and just
        // gets the new image.
        if (view == null) {
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    CommonUtils.dip2px(context, 64)));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        view.setImageResource(STICKERS[first + position]);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: position 2 on page 1 sends "11", which ChatAdapter draws from STICKERS[10].
        ChatAdapter.send(context, user, holder, ChatAdapter.TYPE_STICKER, String.valueOf(first + position + 1));
    }
}
