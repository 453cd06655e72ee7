package com.brasavel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.brasavel.capsule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the helpers that callers use, run under Robolectric with the app's own resources. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void deviceTypeLabelsAndAppResources() {
        assertEquals("(S19)", DeviceTypeUtil.getDeviceType(46));
        assertEquals("(CANDY1)", DeviceTypeUtil.getDeviceType(14));
        assertNull(DeviceTypeUtil.getDeviceType(5));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Capsule", context.getString(R.string.app_name));
    }
}
