/*
 * One test drives three outcomes through the same callback path against the test watch service: a
 * call that is answered, a call the service refuses with an error code, and a call made after the
 * service is stopped. Recorder captures what onApiResult receives, and waitFor runs the main
 * looper until done flips, so each group of assertions runs only after its callback. The
 * stopped-service case has to come last, because the service is not restarted.
 */
package com.brasavel.capsule.http;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.WatchAudioModelBean;
import com.brasavel.watchservice.WatchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rule every screen rests on: how a call's answer reaches onApiResult. */
@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {

    /**
     * Keeps only the last onApiResult arguments, but records every onStart, so the test can count
     * how often onStart fired for one call.
     */
    private static class Recorder extends BaseApi.SampleCallback {
        final List<ApiEnum> started = new ArrayList<>();
        boolean done, success;
        String message;
        ReturnBean<?> result;

        @Override
        public void onStart(ApiEnum api, Object param) {
            started.add(api);
        }

        @Override
        public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object tag) {
            this.done = true;
            this.success = success;
            this.message = message;
            this.result = result;
        }
    }

    @Test
    public void answeredRefusedAndUnreachableCalls() throws Exception {
        WatchService service = TestSupport.startService();
        WatchService.Account account = service.addAccount("ann@example.com", "x", "1");
        WatchService.Watch watch = service.addWatch("1", "Mia", "18");
        // Set after addWatch so the fetched model must carry this non-default value, 2, which the
        // first assertion reads back.
        watch.audioTypes = 2;
        TestSupport.login(service, account);

        Recorder answered = new Recorder();
        SWHttpApi.getWatchModel(answered, watch.holderId);
        waitFor("the answer", () -> answered.done);
        assertTrue(answered.success);
        assertEquals(2, ((WatchAudioModelBean) answered.result.getObject()).getAudioTypes());
        assertEquals(1, answered.started.size());

        Recorder refused = new Recorder();
        // This login name was never added to the service, so the login is refused; the test
        // expects success false, code 20002 in result and the service's text in message.
        SWHttpApi.oauth2TokenLogin(refused, "id", "secret", "bob@example.com", "x", "v", "en", "UTC", 2);
        waitFor("the refusal", () -> refused.done);
        assertFalse(refused.success);
        assertEquals("20002", refused.result.getCode());
        assertEquals("no such member", refused.message);

        // Stopped before the call so the request cannot connect; the failure must still reach
        // onApiResult, with success false and a null result.
        service.stop();
        Recorder unreachable = new Recorder();
        SWHttpApi.getWatchModel(unreachable, watch.holderId);
        waitFor("the failure", () -> unreachable.done);
        assertFalse(unreachable.success);
        assertNull(unreachable.result);
    }
}
