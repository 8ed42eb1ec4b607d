/*
 * Robolectric tests of the app's start: the splash screen opens the home screen or the dates
 * screen, depending on the login stored in prefs() and on the service's reply. They also cover
 * signing in from the home screen, which goes through a splash before landing. Assertions read the
 * started activity, toasts, and the Cliente, Vehiculo and Reserva singletons that signing in
 * fills.
 */
package com.jaltavia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.ui.activity.ActivityHome;
import com.jaltavia.android.app.ui.activity.ActivityReservaFechas;
import com.jaltavia.android.app.ui.activity.ActivitySplashScreen;
import com.sun.net.httpserver.HttpServer;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestSupport {

    /**
     * With no stored login, the splash hands over to the home screen and finishes itself.
     */
    @Test
    public void firstStartOpensHome() throws Exception {
        ActivitySplashScreen splash = Robolectric.setupActivity(ActivitySplashScreen.class);
        idleFor(3);
        assertTrue(next(splash) instanceof ActivityHome);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedLoginOpensBookingWithTheClient() throws Exception {
        String email = newClient();
        ActivityReservaFechas fechas = signIn(email);

        // Only the first name appears in the greeting and in getNombreFormateado, but the
        // greeting's full name joins nombre and apellidos.
        assertEquals("Hola, Lucía Pérez", text(fechas, R.id.textViewUsuario));
        assertEquals("1234ABC - Seat Ibiza Rojo", Vehiculo.getInstance().get(0).toString());
        // Signing in makes the client's first vehicle the booking's vehicle, and the client id
        // that Reserva keeps matches the "id" stored in prefs.
        assertEquals(Vehiculo.getInstance().get(0), Reserva.getInstance().getVehiculo());
        assertEquals(prefs().getInt("id", 0), Reserva.getInstance().getIdCliente());
        assertEquals("Lucía", Cliente.getInstance().getNombreFormateado());
    }

    @Test
    public void refusedStoredLoginOpensHome() throws Exception {
        String email = newClient();
        // The stored password no longer matches, so the splash falls back to the home screen.
        prefs().edit().putString("email", email).putString("password", "otra").commit();
        assertTrue(afterSplash(Robolectric.setupActivity(ActivitySplashScreen.class)) instanceof ActivityHome);
    }

    @Test
    public void serviceDownOrBadReplyShowsConnectionErrorAndCloses() throws Exception {
        // down, not JSON, and JSON without the expected fields
        for (String body : new String[] {null, "<html>", "[{}]"}) {
            // For the empty case the server is stopped before the splash starts, so the request
            // finds nothing listening.
            HttpServer server = answering(body == null ? "" : body);
            if (body == null) {
                server.stop(0);
            }
            prefs().edit().putString("email", "a@correo.example").putString("password", "x").commit();
            ActivitySplashScreen splash = Robolectric.setupActivity(ActivitySplashScreen.class);
            awaitRequest();
            assertEquals(splash.getString(R.string.error_conexion), ShadowToast.getTextOfLatestToast());
            assertTrue(splash.isFinishing());
            // Resetting clears the toast so that the next body's assertion cannot pass on the
            // toast left by this one.
            ShadowToast.reset();
            // In the empty case the server was already stopped, and this second stop is harmless
            // to the loop.
            server.stop(0);
        }
    }

    @Test
    public void signInFromHomeOpensBooking() throws Exception {
        String email = newClient();
        ActivityHome home = Robolectric.setupActivity(ActivityHome.class);
        type(home, R.id.editTextEmail, email);
        type(home, R.id.editTextPassword, "secreto");
        click(home, R.id.buttonEntrar);
        // A correct pair from home passes through a splash before reaching the dates screen.
        assertTrue(afterSplash(next(home)) instanceof ActivityReservaFechas);
    }

    @Test
    public void signInWithWrongPairOrEmptyFieldStaysHome() throws Exception {
        ActivityHome home = Robolectric.setupActivity(ActivityHome.class);
        type(home, R.id.editTextEmail, "cliente@correo.example");
        // With the password empty, the empty-fields toast is shown and the home screen stays open,
        // without going to a splash.
        click(home, R.id.buttonEntrar);
        assertEquals(home.getString(R.string.campos_vacios), ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());

        type(home, R.id.editTextPassword, "mala");
        click(home, R.id.buttonEntrar);
        // A wrong pair still goes through a splash, which returns the user to the home screen.
        assertTrue(afterSplash(next(home)) instanceof ActivityHome);
    }
}
