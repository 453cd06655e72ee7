/*
 * capture flushes the main looper, paints the window's decor view into an ARGB bitmap of that
 * view's size and writes it out as PNG. visibleTexts walks the same view tree depth first, parent
 * before children, and collects the text of each non-empty TextView it reaches. Only capture idles
 * the looper, so calling it first also settles layout before the texts are listed.
 */
package com.brasavel.capsule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: draw an activity to a PNG (needs @GraphicsMode(NATIVE)), list the visible texts. */
public final class Screens {
    private Screens() {}

    public static Bitmap capture(Activity activity, File png) throws IOException {
        shadowOf(Looper.getMainLooper()).idle(); // pending layout/draw work
        View root = activity.getWindow().getDecorView();
        // Width and height come from the last layout; if the view was never laid out they are
        // zero, and createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile comes first so that a bare relative name such as app.png still has a
        // parent, the working directory, instead of a null parent.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    public static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return; // hidden or off screen
        // Buttons and EditTexts extend TextView, so their labels are listed too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // A hidden group already returned above, so none of its children are visited.
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
