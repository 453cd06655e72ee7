/* Stand-in of the Agora RTC SDK (see io.agora.rtc.RtcEngine): where a video would be drawn. */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public VideoCanvas(View view) {
    }

    public VideoCanvas(View view, int renderMode, int uid) {
    }
}
