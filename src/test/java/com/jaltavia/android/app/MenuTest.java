/*
 * Checks the options menu shared by the booking screens: the map's contents, the pickup-call
 * dialog, leaving, signing out, and the items that open screens. Most tests build a screen from a
 * stored login alone. menuScreens instead signs a new client in, which fills the shared vehicle
 * list, and then builds the other menu screens. Dialog buttons are clicked directly, and the main
 * looper is idled so their listeners run.
 */
package com.jaltavia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.ui.activity.ActivityHome;
import com.jaltavia.android.app.ui.activity.ActivityListaReservas;
import com.jaltavia.android.app.ui.activity.ActivityMapa;
import com.jaltavia.android.app.ui.activity.ActivityReservaFechas;
import com.jaltavia.android.app.ui.activity.ActivityReservaResumen;
import com.jaltavia.android.app.ui.activity.ActivityReservaVehiculo;
import com.jaltavia.android.app.ui.activity.ActivityServiciosVip;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends AppTestSupport {

    /**
     * Stores a login without running the splash, so no request is made before the screen is built.
     */
    private static ActivityReservaFechas bookingScreen() {
        prefs().edit().putString("email", "cliente@correo.example").putString("password", "secreto").commit();
        return Robolectric.setupActivity(ActivityReservaFechas.class);
    }

    /**
     * Returns the latest alert dialog. That is the item's dialog only when the item opened one.
     */
    private static AlertDialog menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void accept(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs what the button click posted to the main looper.
        idleFor(0);
    }

    /** A signed-in client with a vehicle, and each screen that has the menu. */
    private static List<Activity> menuScreens() throws Exception {
        // The first screen comes from signIn of a fresh client, which is how the shared vehicle
        // list gets filled. The summary screen is given a lavado extra of 1.
        return Arrays.asList(signIn(newClient()), Robolectric.setupActivity(ActivityReservaVehiculo.class),
                Robolectric.setupActivity(ActivityServiciosVip.class),
                Robolectric.buildActivity(ActivityReservaResumen.class, new Intent().putExtra("lavado", 1)).setup().get(),
                Robolectric.setupActivity(ActivityMapa.class));
    }

    private static Class<?> started(Activity activity) throws ClassNotFoundException {
        // This consumes the next started intent, so each call checks a newer one.
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapShowsBothOfficesOnAlicante() throws Exception {
        ActivityReservaFechas fechas = bookingScreen();
        shadowOf(fechas).clickMenuItem(R.id.mapas);
        ActivityMapa mapa = next(fechas);
        TextView map = (TextView) mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Both offices are listed with their coordinates, and the camera sits on the first,
        // Alicante, at zoom 6. In these tests the map fragment's view is a TextView.
        assertEquals("Alicante - El mejor precio para su aparcamiento (38.29068, -0.567649)\n"
                + "Mallorca - El mejor precio para su aparcamiento (39.536541, 2.736324)\n"
                + "camera (38.29068, -0.567649) zoom 6.0", map.getText().toString());
    }

    @Test
    public void callsTheChosenOfficeThenTheOneShownChecked() throws Exception {
        for (Activity screen : menuScreens()) {
            // Picks the entry at index 1 and accepts, so the call must go to that office's number.
            AlertDialog dialog = menu(screen, R.id.recogida);
            shadowOf(dialog).clickOnItem(1);
            accept(dialog);
            assertEquals("tel:+34971000003", shadowOf(screen).getNextStartedActivity().getDataString());
            // A fresh dialog accepted without a pick must call the item it shows checked. The
            // assertion fixes that number as +34965000002, not the number chosen before.
            accept(menu(screen, R.id.recogida));
            Intent call = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            // The screen's class name is the assertion message, so a failure names the screen.
            assertEquals(screen.getClass().getSimpleName(), "tel:+34965000002", call.getDataString());
        }
    }

    @Test
    public void leaveClosesAndMovesTheTaskBack() throws Exception {
        ActivityReservaFechas fechas = bookingScreen();
        // Cancelling leave, and then an error dialog caused by an arrival (day 2) after the
        // departure (day 1), must both leave the screen running.
        menu(fechas, R.id.salir).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pickDate(fechas.findViewById(R.id.textViewfechaLlegada), day(2));
        pickDate(fechas.findViewById(R.id.textViewFechaSalida), day(1));
        click(fechas, R.id.buttonComprobarFechas);
        accept(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse("the dates' error dialog leaves nothing", fechas.isFinishing());
        accept(menu(fechas, R.id.salir));
        assertTrue(fechas.isFinishing());
        // Accepting leave both finishes the screen and moves its task to the back.
        assertTrue(shadowOf(fechas).isTaskMovedToBack());
    }

    @Test
    public void signOutForgetsTheLoginAndClosesScreensOnResume() throws Exception {
        ActivityReservaFechas fechas = signIn(newClient());
        // This screen is built and then paused, as if left in the back stack. When resumed it must
        // see the cleared login and finish.
        ActivityController<ActivityServiciosVip> vip = Robolectric.buildActivity(ActivityServiciosVip.class).setup().pause();
        accept(menu(fechas, R.id.action_settings));
        // Signing out removes the email and password keys and empties the shared vehicle list.
        assertNull(prefs().getString("email", null));
        assertNull(prefs().getString("password", null));
        assertTrue(Vehiculo.getInstance().isEmpty());
        assertEquals(ActivityHome.class, started(fechas));
        assertTrue(fechas.isFinishing());
        assertTrue(vip.resume().get().isFinishing());
    }

    @Test
    public void cancelledSignOutKeepsTheSession() throws Exception {
        for (Activity screen : menuScreens()) {
            // The negative button must leave the vehicle list filled by menuScreens and the screen
            // itself as they were.
            menu(screen, R.id.action_settings).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertFalse(screen.getClass().getSimpleName(), Vehiculo.getInstance().isEmpty());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void menuOpensItsScreens() throws Exception {
        ActivityReservaFechas fechas = bookingScreen();
        shadowOf(fechas).clickMenuItem(R.id.reservas);
        // Bookings and map open on top of the booking screen, while reservar starts
        // ActivityReservaFechas again and finishes the current one.
        assertEquals(ActivityListaReservas.class, started(fechas));
        shadowOf(fechas).clickMenuItem(R.id.mapas);
        assertEquals(ActivityMapa.class, started(fechas));
        assertFalse(fechas.isFinishing());
        shadowOf(fechas).clickMenuItem(R.id.reservar);
        assertEquals(ActivityReservaFechas.class, started(fechas));
        assertTrue(fechas.isFinishing());

        ActivityServiciosVip vip = Robolectric.setupActivity(ActivityServiciosVip.class);
        shadowOf(vip).clickMenuItem(R.id.reservar);
        assertEquals(ActivityReservaFechas.class, started(vip));
    }
}
