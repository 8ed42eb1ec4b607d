/*
 * Finds the launcher activity by the class named in the package's launch intent and builds it with
 * Robolectric. After idling, it walks the view tree of the screen that follows, printing each text
 * view's text or, when that is empty, its hint in brackets.
 */
package com.jaltavia.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltavia.android.app.stubs.BookingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher would, against the booking service stand-in, lets the splash run
 * out and prints the screen then shown. Run by name only (see README): it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Booking service stand-in at " + BookingService.start());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Loading the class by name keeps this in step with whichever activity the manifest marks
        // as launcher.
        Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        AppTestSupport.idleFor(3);
        Activity screen = AppTestSupport.next(splash);
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
        print(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /**
     * Walks depth-first. A TextView, including buttons and edit texts, is printed and not
     * descended into, and views that are neither a TextView nor a ViewGroup add nothing. An empty
     * field with no hint prints as "  [null]".
     */
    private static void print(View view, StringBuilder out) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(text.getText().length() > 0 ? "  " + text.getText() : "  [" + text.getHint() + "]").append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
