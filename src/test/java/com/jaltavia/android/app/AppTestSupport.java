package com.jaltavia.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jaltavia.android.app.request.JSON;
import com.jaltavia.android.app.stubs.BookingService;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts the booking service stand-in and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    static int clients;

    @Before
    public void startService() throws Exception {
        BookingService.start();
    }

    /** Waits for the request in flight to answer, then runs what the main thread has to do. */
    static void awaitRequest() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        looper.idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the screen that activity started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** POSTs to the service through the app's own JSON task. */
    static JSONArray post(String path, String... pairs) throws Exception {
        JSON.WEBSERVICE_URL = "https://www.reservas.example/webservice/" + path;
        NameValuePair[] values = new NameValuePair[pairs.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new BasicNameValuePair(pairs[2 * i], pairs[2 * i + 1]);
        }
        return new JSON().execute(values).get(10, TimeUnit.SECONDS);
    }

    /** Registers a new client, with one vehicle and one booking, and returns its email. */
    static String newClient() throws Exception {
        String email = "cliente" + (++clients) + "@correo.example";
        post("registro.php", "email", email, "nombre", "Lucía", "apellidos", "Pérez", "password", "secreto",
                "matricula", "1234ABC", "marca", "Seat", "modelo", "Ibiza", "color", "Rojo", "idDelegacion", "2",
                "fechaLlegada", "2030-01-10", "horaLlegada", "10:00:00", "fechaSalida", "2030-01-12",
                "horaSalida", "09:00:00", "tipoLavado", "Lavado exterior", "precio", "22.0");
        return email;
    }
}
