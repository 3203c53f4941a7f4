/*
 * Starts App through Robolectric's full activity lifecycle and checks what start-up leaves behind:
 * the App.NativeAppInit call is logged, Starter is initialized, UIThread has an executor and
 * App.sActivity is the new activity.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.e1c.mobile.host.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRunsInitTaskAndSetsTheActivity() {
        App app = Robolectric.buildActivity(App.class).setup().get();

        assertTrue(Platform.called("App.NativeAppInit"));
        assertTrue(Starter.initialized);
        assertNotNull(UIThread.executor);
        assertSame(app, App.sActivity);
    }
}
