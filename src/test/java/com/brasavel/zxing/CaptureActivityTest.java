/*
 * Drives the bind-a-watch flow under Robolectric against a local WatchService with a logged-in
 * account. The scan button leads to the privacy policy, and agreeing starts CaptureActivity. A
 * synthetic camera frame is decoded, and the result returns to AddCapsuleActivity, whose bind
 * button reaches the service. frame() draws a ZXing-encoded code into a blank preview buffer, so
 * decode can be called without a camera. The last test shows how ZxingConfig's full-screen and
 * bar-code flags change what decode accepts.
 */
package com.brasavel.zxing;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.EditText;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.PrivacyPolicyActivity;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.utils.MD5;
import com.brasavel.watchservice.WatchService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;

/** Privacy policy, QR scan and adding a watch. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private static final int W = 640;
    private static final int H = 480;
    private WatchService service;
    private WatchService.Account account;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.startService();
        account = service.addAccount("ann@example.com", MD5.MD5Hash("secret"), "5551234");
        TestSupport.login(service, account);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** A preview frame (luminance plane) with the code drawn at x, y. */
    private static byte[] frame(BarcodeFormat format, String text, int x, int y) throws Exception {
        BitMatrix code = new MultiFormatWriter().encode(text, format, 150, 150);
        // W * H * 3 / 2 is the size of a YUV 4:2:0 buffer: a W by H luminance plane followed by
        // half as many chroma bytes. Only the luminance plane is drawn on.
        byte[] frame = new byte[W * H * 3 / 2];
        // Filling with 255 makes the frame white, so only the code's set modules, written as 0,
        // show dark.
        Arrays.fill(frame, (byte) 255);
        for (int i = 0; i < code.getWidth(); i++) {
            for (int j = 0; j < code.getHeight(); j++) {
                if (code.get(i, j)) {
                    // The luminance plane is indexed row by row, so x plus the code width must
                    // stay within W and y plus its height within H. For a 150-pixel code at 245,
                    // 165, it spans 245 to 394 across and 165 to 314 down, centred on the frame's
                    // middle at 320, 240.
                    frame[(y + j) * W + x + i] = 0;
                }
            }
        }
        return frame;
    }

    private static CaptureActivity capture(ZxingConfig config) {
        return Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra(CaptureActivity.EXTRA_CONFIG, config)).setup().get();
    }

    @Test
    public void policyThenScanFillsTheImeiAndBindingOpensMain() throws Exception {
        // The watch must exist on the service for binding to succeed; its members map is checked
        // at the end.
        WatchService.Watch watch = service.addWatch("860000000000002", "Mia", "18");
        ActivityController<AddCapsuleActivity> add = Robolectric.buildActivity(AddCapsuleActivity.class,
                new Intent().putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, false)).setup();
        add.get().findViewById(R.id.add_capsule_btn_scan).performClick();
        // The scan button does not open the scanner directly; the activity it starts is the
        // privacy policy.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(add.get()).getNextStartedActivity()).setup().get();
        WebView web = policy.findViewById(R.id.webview);
        assertEquals("file:///android_asset/WikyTR.html", shadowOf(web).getLastLoadedUrl());
        policy.findViewById(R.id.button_en).performClick();
        assertEquals("file:///android_asset/WikyEN.html", shadowOf(web).getLastLoadedUrl());

        policy.findViewById(R.id.button_agree).performClick();
        Intent scan = shadowOf(policy).getNextStartedActivity();
        ZxingConfig config = (ZxingConfig) scan.getSerializableExtra(CaptureActivity.EXTRA_CONFIG);
        assertTrue(config.isPlayBeep() && config.isShake() && !config.isFullScreenScan());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // A QR code centred in the frame lies in the default scan area. It decodes, and the
        // activity finishes after one beep and a 200 ms vibration.
        assertTrue(capture.decode(frame(BarcodeFormat.QR_CODE, "860000000000002", 245, 165), W, H));
        assertTrue(capture.isFinishing());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(200, shadowOf((Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The scanner's result comes back to AddCapsuleActivity as a new intent, which fills the
        // IMEI field.
        add.newIntent(shadowOf(capture).getNextStartedActivity());
        assertEquals("860000000000002",
                ((EditText) add.get().findViewById(R.id.add_capsule_edt_imei)).getText().toString());
        add.get().findViewById(R.id.add_capsule_btn_bind).performClick();
        // Binding waits on the service, so the test polls. Peeking leaves the started intent in
        // place for the get below.
        waitFor("the main screen", () -> shadowOf(add.get()).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(add.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Boolean.TRUE, watch.members.get(account.memberId));
    }

    @Test
    public void disagreeClosesAndWrongImeisAreRefused() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        policy.findViewById(R.id.button_disagree).performClick();
        assertTrue(policy.isFinishing());

        AddCapsuleActivity add = Robolectric.buildActivity(AddCapsuleActivity.class,
                new Intent().putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, false)).setup().get();
        add.findViewById(R.id.add_capsule_btn_bind).performClick();
        // An empty IMEI is refused at once with a toast, so no wait is needed here.
        assertEquals(add.getString(R.string.add_capsule_imei_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_capsule_edt_imei)).setText("869999999999999");
        add.findViewById(R.id.add_capsule_btn_bind).performClick();
        // An IMEI the service does not know is refused with the service's message shown as the
        // toast, which arrives later.
        waitFor("the refusal", () -> "no such watch".equals(ShadowToast.getTextOfLatestToast()));
        // With EXTRA_CAN_GO_BACK false, back neither finishes the screen nor starts another.
        add.onBackPressed();
        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void configDecidesWhereAndWhatIsRead() throws Exception {
        ZxingConfig config = new ZxingConfig();
        byte[] corner = frame(BarcodeFormat.QR_CODE, "860000000000003", 0, 0);
        CaptureActivity framed = capture(config);
        // With the default config, a code in the corner is outside the scanned area, so nothing is
        // decoded and nothing is started.
        assertFalse(framed.decode(corner, W, H));
        assertNull(shadowOf(framed).getNextStartedActivity());
        byte[] barCode = frame(BarcodeFormat.CODE_128, "860000000000003", 245, 165);
        // A centred CODE_128 is refused while bar-code decoding is off.
        assertFalse(framed.decode(barCode, W, H));

        // The config is changed in place, and each capture below is built after the change, so it
        // gets the new flags.
        config.setFullScreenScan(true);
        assertTrue(capture(config).decode(corner, W, H));
        config.setDecodeBarCode(true);
        assertTrue(capture(config).decode(barCode, W, H));
    }
}
