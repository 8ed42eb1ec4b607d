/*
 * Shared base for the Robolectric UI tests. Before each test it starts BookingService, routes
 * every AsyncTask through a counting executor so awaitRequest can wait for requests in flight, and
 * resets the singletons' static INSTANCE fields. The helpers sign in through the real splash
 * screen, set the date and time pickers, click, and build each next activity from the intent its
 * predecessor started. post calls the service through the app's own JSON task, and answering can
 * replace the service with a local server that returns a single fixed body.
 */
package com.jaltavia.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.request.JSON;
import com.jaltavia.android.app.stubs.BookingService;
import com.jaltavia.android.app.ui.activity.ActivityReservaFechas;
import com.jaltavia.android.app.ui.activity.ActivityReservaVehiculo;
import com.jaltavia.android.app.ui.activity.ActivitySplashScreen;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the booking service stand-in and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * newClient raises this before every use, so each call registers a different email.
     */
    static int clients;

    /** Requests (AsyncTasks) started and not yet answered. */
    private static final AtomicInteger requests = new AtomicInteger();

    /** Each test starts as a new process would: the app's shared objects are new. */
    @Before
    public void startService() throws Exception {
        BookingService.start();
        // Each submitted task is counted before it goes to AsyncTask's thread pool and uncounted
        // in finally after it has run, even when it throws. So the count reaches zero only once
        // every doInBackground has returned.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            requests.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    command.run();
                } finally {
                    requests.decrementAndGet();
                }
            });
        });
        // Writes fresh values into the static INSTANCE fields: a new Reserva, an empty vehicle
        // list and no client. This keeps one test's state from carrying into the next.
        reset(Reserva.class, new Reserva());
        reset(Vehiculo.class, new ArrayList<Vehiculo>());
        reset(Cliente.class, null);
    }

    private static void reset(Class<?> type, Object instance) throws Exception {
        // getDeclaredField finds only a field declared in that class itself. setAccessible allows
        // a private field to be written, and the null target is what a static field takes.
        Field field = type.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        field.set(null, instance);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(ActivitySplashScreen.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Starts the app with a stored login of that email, as a returning customer starts it: the screen it opens. */
    static <T extends Activity> T signIn(String email) throws Exception {
        // The password matches the one newClient registers with, so clients made there can sign
        // in.
        prefs().edit().putString("email", email).putString("password", "secreto").commit();
        return afterSplash(Robolectric.setupActivity(ActivitySplashScreen.class));
    }

    /** Lets the splash check the stored login and run out: the screen it opens. */
    static <T extends Activity> T afterSplash(Activity splash) throws Exception {
        // awaitRequest lets the splash's login request finish and its reply be handled. idleFor(3)
        // then moves the main looper's clock three seconds, so anything the splash posted with a
        // delay of up to three seconds runs.
        awaitRequest();
        idleFor(3);
        return next(splash);
    }

    /** Signs a new client in and prices a stay from tomorrow 10:00 to two days later 09:00. */
    static ActivityReservaVehiculo priced(int officePosition) throws Exception {
        // signIn returns whatever screen the splash opened. For a freshly registered client it is
        // used as ActivityReservaFechas.
        ActivityReservaFechas fechas = signIn(newClient());
        // Worked example: arrival is tomorrow at 10:00 and departure is day(3) at 09:00, a stay of
        // 47 hours.
        pickDate(fechas.findViewById(R.id.textViewfechaLlegada), day(1));
        pickTime(fechas.findViewById(R.id.textViewHoraLlegada), 10);
        pickDate(fechas.findViewById(R.id.textViewFechaSalida), day(3));
        pickTime(fechas.findViewById(R.id.textViewHoraSalida), 9);
        ((Spinner) fechas.findViewById(R.id.spinnerDelegacion)).setSelection(officePosition);
        // Pricing is a request. awaitRequest waits for the reply and its main-thread handling
        // before next reads the screen that was started.
        click(fechas, R.id.buttonComprobarFechas);
        awaitRequest();
        return next(fechas);
    }

    static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so day(1) on 31 December gives 1 January.
        // The time of day stays the current one.
        day.add(Calendar.DATE, fromToday);
        return day;
    }

    static void pickDate(View view, Calendar date) {
        view.performClick();
        // The first idle shows the dialog the click opened, so getLatestDialog finds it. The idle
        // after the button click runs the date listener.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(View view, int hour) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minutes are always set to 0, since the tests choose only whole hours.
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the requests in flight to answer, then runs what the main thread has to do. */
    static void awaitRequest() throws InterruptedException {
        // Polls every 10 ms for at most 1000 rounds, about ten seconds, and then carries on even
        // if requests remain. The idle that follows runs the onPostExecute or onCancelled that
        // finished tasks posted.
        for (int i = 0; i < 1000 && requests.get() > 0; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        // Advances the looper clock so posts delayed up to that time run. idleFor(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the screen that activity started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity activity) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so calling next twice on one
        // activity reads the intent started after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The same intent is handed to the built activity so its extras reach onCreate. setup then
        // takes the activity through create, start and resume.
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

    /** A server on this machine that answers every request with that body; the app is pointed at it. */
    static HttpServer answering(String body) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // body.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // While this property is set, JSON.doInBackground swaps the origin of every request URL
        // for this host and keeps the path, so all requests reach this server.
        System.setProperty("webservice.host", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** POSTs to the service through the app's own JSON task. */
    static JSONArray post(String path, String... pairs) throws Exception {
        // When answering has set webservice.host, only the path of this URL is used.
        JSON.WEBSERVICE_URL = "https://www.reservas.example/webservice/" + path;
        // pairs alternates names and values. Integer division drops a trailing name that has no
        // value; for example, 5 strings give 2 pairs.
        NameValuePair[] values = new NameValuePair[pairs.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new BasicNameValuePair(pairs[2 * i], pairs[2 * i + 1]);
        }
        // get blocks the test thread for up to ten seconds until doInBackground returns, and it
        // does not wait for onPostExecute. A failed request cancels the task, so get then throws
        // CancellationException.
        return new JSON().execute(values).get(10, TimeUnit.SECONDS);
    }

    /** Registers a new client, with one vehicle and one booking, and returns its email. */
    static String newClient() throws Exception {
        String email = "cliente" + (++clients) + "@correo.example";
        // The registration carries one vehicle and one booking. The booking's dates are fixed
        // values and do not depend on today.
        post("registro.php", "email", email, "nombre", "Lucía", "apellidos", "Pérez", "password", "secreto",
                "matricula", "1234ABC", "marca", "Seat", "modelo", "Ibiza", "color", "Rojo", "idDelegacion", "2",
                "fechaReserva", "2029-12-20", "fechaLlegada", "2030-01-10", "horaLlegada", "10:00:00", "fechaSalida", "2030-01-12",
                "horaSalida", "09:00:00", "notificacionSms", "false", "tipoLavado", "Lavado exterior", "precioLavado", "10.0",
                "precioParking", "12.0", "precio", "22.0", "pasajeros", "1");
        return email;
    }
}
