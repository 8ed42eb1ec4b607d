package com.jaltavia.android.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jaltavia.android.app.ui.activity.ActivityHome;
import com.jaltavia.android.app.ui.activity.ActivitySplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestSupport {

    @Test
    public void firstStartOpensHome() throws Exception {
        ActivitySplashScreen splash = Robolectric.setupActivity(ActivitySplashScreen.class);
        idleFor(3);
        assertTrue(next(splash) instanceof ActivityHome);
        assertTrue(splash.isFinishing());
    }
}
