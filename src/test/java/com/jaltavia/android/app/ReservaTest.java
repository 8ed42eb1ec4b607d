/*
 * Robolectric tests of the booking flow: the dates screen, the vehicle screen, the VIP screen, the
 * summary, the list of past bookings, and Reserva.validarFechas called directly. Each test drives
 * real activities by typing into and clicking their views, then moves to the activity that next()
 * yields from the current one. Assertions read the shown totals, dialogs and toasts, what the
 * service returns from post(), and the Reserva and Vehiculo singletons. Those singletons carry the
 * booking being built from one screen to the next, and the stored email in prefs() identifies the
 * client.
 */
package com.jaltavia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.ui.activity.ActivityAnadirVehiculo;
import com.jaltavia.android.app.ui.activity.ActivityListaReservas;
import com.jaltavia.android.app.ui.activity.ActivityReservaFechas;
import com.jaltavia.android.app.ui.activity.ActivityReservaResumen;
import com.jaltavia.android.app.ui.activity.ActivityReservaVehiculo;
import com.jaltavia.android.app.ui.activity.ActivityResumenListaReservas;
import com.jaltavia.android.app.ui.activity.ActivityServiciosVip;
import com.jaltavia.android.app.ui.activity.ActivitySplashFinal;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReservaTest extends AppTestSupport {

    /**
     * Sets only the hour and zeroes the minute, so the day, seconds and milliseconds are those of
     * now; the date that validarFechas compares is set separately through setFechaLlegada and
     * setFechaSalida.
     */
    private static Calendar hour(int hourOfDay) {
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.HOUR_OF_DAY, hourOfDay);
        hour.set(Calendar.MINUTE, 0);
        return hour;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Books a full stay and checks the total step by step: 22.00 on the vehicle screen, plus 0.25
     * for the SMS notice, plus 15.00 for the valet, gives the 37.25 that is shown on the summary
     * and stored by the service.
     */
    @Test
    public void bookStaySignedIn() throws Exception {
        ActivityReservaVehiculo vehiculo = priced(0);
        assertEquals("22.00 €", text(vehiculo, R.id.textViewPrecio));
        click(vehiculo, R.id.checkBoxNotificacionSMS);
        click(vehiculo, R.id.buttonReservar);
        ActivityServiciosVip vip = next(vehiculo);
        click(vip, R.id.checkBoxServicioVip);
        type(vip, R.id.editTextNumPasajeros, "3");
        type(vip, R.id.editTextNumVueloReg, "IB1234");
        click(vip, R.id.buttonContinuarReserva);
        ActivityReservaResumen resumen = next(vip);
        assertEquals("37.25 €", text(resumen, R.id.txtPrecio));
        assertEquals("1234ABC - Seat Ibiza Rojo", text(resumen, R.id.txtVehiculo));
        click(resumen, R.id.btnAceptar);
        awaitRequest();

        ActivitySplashFinal splashFinal = next(resumen);
        // Index 1 is read because a newly registered client already holds one booking (see
        // listShowsTheBookingsAndOpensOne), so the booking made here is the second.
        JSONObject stored = post("get_reservas.php", "usuario", prefs().getString("email", null))
                .getJSONObject(0).getJSONArray("reservas").getJSONObject(1);
        assertEquals(37.25, stored.getDouble("precio"), 0.001);
        assertEquals("Lavado exterior", stored.getString("tipo_lavado"));
        assertTrue(stored.getBoolean("notificacion_sms"));
        assertEquals("V", stored.getString("servicio"));
        assertEquals(3, stored.getInt("num_pasajeros"));
        assertEquals("IB1234", stored.getString("num_vuelo_regreso"));
        // The final splash only hands over after idling, and it returns the user to the dates
        // screen for a new booking.
        idleFor(3);
        assertTrue(next(splashFinal) instanceof ActivityReservaFechas);
    }

    @Test
    public void departureBeforeArrivalIsRefusedBeforeAsking() throws Exception {
        ActivityReservaFechas fechas = signIn(newClient());
        pickDate(fechas.findViewById(R.id.textViewfechaLlegada), day(2));
        pickDate(fechas.findViewById(R.id.textViewFechaSalida), day(1));
        // Arrival on day 2 and departure on day 1 fail before any request is sent: no awaitRequest
        // is needed, the dialog joins the two messages with a newline, and no screen is started.
        click(fechas, R.id.buttonComprobarFechas);
        assertEquals(fechas.getString(R.string.mensaje_fecha_hora_superior) + "\n"
                + fechas.getString(R.string.mensaje_fecha_hora_superior_actual), dialogMessage());
        assertNull(shadowOf(fechas).getNextStartedActivity());
    }

    /**
     * The cases run in order on one Reserva, so each one changes only some fields and keeps the
     * others from the case before it.
     */
    @Test
    public void validarFechasRules() {
        Reserva reserva = new Reserva();
        Calendar beforeNow = Calendar.getInstance();
        beforeNow.add(Calendar.MINUTE, -1);
        // Arrival today a minute before now is refused whatever the departure is.
        reserva.setFechaLlegada(day(0));
        reserva.setHoraLlegada(beforeNow);
        reserva.setFechaSalida(day(1));
        assertFalse("arrival today before now", reserva.validarFechas());

        reserva.setFechaLlegada(day(1));
        reserva.setHoraLlegada(hour(10));
        reserva.setFechaSalida(day(1));
        reserva.setHoraSalida(hour(11));
        assertTrue("same day, later departure", reserva.validarFechas());
        // Same day at 10:00 both ways is refused, so departure must be strictly later than
        // arrival.
        reserva.setHoraSalida(hour(10));
        assertFalse("same day, same time", reserva.validarFechas());
        reserva.setFechaSalida(day(2));
        // Departure at 08:00 is earlier in the day than arrival at 10:00, but it falls on the next
        // day, so the date order decides and the stay passes.
        reserva.setHoraSalida(hour(8));
        assertTrue("longer stay", reserva.validarFechas());
        // The departure keeps hour 8 from the case before, and the arrival is still day 1 at
        // 10:00.
        reserva.setFechaSalida(day(0));
        assertFalse("departure before arrival", reserva.validarFechas());
        // Yesterday 10:00 to yesterday 11:00 is in the right order but is refused because the
        // arrival is already past.
        reserva.setFechaLlegada(day(-1));
        reserva.setFechaSalida(day(-1));
        reserva.setHoraSalida(hour(11));
        assertFalse("same past day", reserva.validarFechas());
    }

    /**
     * The totals show the price parts: 22.00 with the exterior wash, plus 0.25 for SMS gives
     * 22.25. The complete wash adds 10.00 (32.25), no wash takes off another 10.00 (12.25), and
     * removing SMS leaves 12.00, so the complete wash costs 20.00 and the exterior 10.00.
     */
    @Test
    public void vehicleScreenTotalsFollowWashAndSmsAndKeepTheWash() throws Exception {
        ActivityReservaVehiculo vehiculo = priced(0);
        click(vehiculo, R.id.checkBoxNotificacionSMS);
        assertEquals("22.25 €", text(vehiculo, R.id.textViewPrecio));
        click(vehiculo, R.id.radioLavadoCompleto);
        assertEquals("32.25 €", text(vehiculo, R.id.textViewPrecio));
        click(vehiculo, R.id.radioNoLavado);
        assertEquals("12.25 €", text(vehiculo, R.id.textViewPrecio));
        click(vehiculo, R.id.checkBoxNotificacionSMS);
        assertEquals("12.00 €", text(vehiculo, R.id.textViewPrecio));
        // The complete wash is chosen with SMS off, so 32.00 is the total expected when the screen
        // is reopened from the summary.
        click(vehiculo, R.id.radioLavadoCompleto);

        click(vehiculo, R.id.buttonReservar);
        ActivityServiciosVip vip = next(vehiculo);
        click(vip, R.id.buttonContinuarReserva);
        ActivityReservaResumen resumen = next(vip);
        // Going back from the summary builds a new vehicle screen, so the checked radio and the
        // price must come from the kept Reserva, not from the old views.
        click(resumen, R.id.btnVolver);
        vehiculo = next(resumen);
        assertTrue(((RadioButton) vehiculo.findViewById(R.id.radioLavadoCompleto)).isChecked());
        assertEquals("32.00 €", text(vehiculo, R.id.textViewPrecio));
        assertEquals("Lavado completo", Reserva.getInstance().getTipoLavado());
    }

    @Test
    public void valetOnlyInAlicanteAddedAndTakenOff() throws Exception {
        ActivityReservaVehiculo vehiculo = priced(0);
        click(vehiculo, R.id.buttonReservar);
        // The VIP screen is built through a controller from the started intent, rather than with
        // next(), so that it can be recreated.
        ActivityController<ActivityServiciosVip> controller =
                Robolectric.buildActivity(ActivityServiciosVip.class, shadowOf(vehiculo).getNextStartedActivity()).setup();
        click(controller.get(), R.id.checkBoxServicioVip);
        // The vehicle total of 22.00 plus 15.00 for the valet gives 37.00, and Reserva records the
        // service as "V".
        assertEquals("37.00 €", text(controller.get(), R.id.textViewPrecioVip));
        assertEquals("V", Reserva.getInstance().getServicioVip());
        // After recreation the total is still 37.00 and unchecking takes it back to 22.00, so the
        // choice is held in Reserva and not only in the checkbox.
        controller.recreate();
        assertEquals("37.00 €", text(controller.get(), R.id.textViewPrecioVip));
        click(controller.get(), R.id.checkBoxServicioVip);
        assertEquals("22.00 €", text(controller.get(), R.id.textViewPrecioVip));

        // For the booking priced with priced(1), the valet checkbox is disabled and the total
        // shows 24.00.
        vehiculo = priced(1);
        click(vehiculo, R.id.buttonReservar);
        ActivityServiciosVip vip = next(vehiculo);
        assertFalse(vip.findViewById(R.id.checkBoxServicioVip).isEnabled());
        assertEquals("24.00 €", text(vip, R.id.textViewPrecioVip));
    }

    /**
     * Leaving the add-vehicle screen without saving must not add an entry to the spinner. Saving
     * adds the new vehicle, selects it, shows it as "matricula - marca modelo color", and keeps
     * the complete wash at 32.00.
     */
    @Test
    public void addVehicleJoinsTheSpinnerKeepingTheWash() throws Exception {
        ActivityReservaVehiculo vehiculo = priced(0);
        click(vehiculo, R.id.radioLavadoCompleto);
        click(vehiculo, R.id.buttonAnadirVehiculo);
        ActivityAnadirVehiculo anadir = next(vehiculo);
        click(anadir, R.id.btnAtras);
        vehiculo = next(anadir);
        assertEquals(1, ((Spinner) vehiculo.findViewById(R.id.spinnerVehiculos)).getCount());

        click(vehiculo, R.id.buttonAnadirVehiculo);
        anadir = next(vehiculo);
        type(anadir, R.id.edTxtMatricula, "9999ZZZ");
        type(anadir, R.id.edTxtMarca, "Kia");
        type(anadir, R.id.edTxtModelo, "Rio");
        type(anadir, R.id.edTxtColor, "Blanco");
        click(anadir, R.id.btnAltaVehiculo);
        awaitRequest();
        vehiculo = next(anadir);
        Spinner spinner = (Spinner) vehiculo.findViewById(R.id.spinnerVehiculos);
        assertEquals(2, spinner.getCount());
        assertEquals("9999ZZZ - Kia Rio Blanco", spinner.getSelectedItem().toString());
        assertTrue(((RadioButton) vehiculo.findViewById(R.id.radioLavadoCompleto)).isChecked());
        assertEquals("32.00 €", text(vehiculo, R.id.textViewPrecio));
    }

    /**
     * A second vehicle is saved through the service before signing in, so the spinner starts with
     * two entries.
     */
    @Test
    public void vehiclesAndChoiceSurviveRotation() throws Exception {
        String email = newClient();
        post("set_vehiculo.php", "usuario", email, "matricula", "7777BBB", "marca", "Opel", "modelo", "Corsa", "color", "Verde");
        signIn(email);
        ActivityController<ActivityReservaVehiculo> controller = Robolectric.buildActivity(ActivityReservaVehiculo.class).setup();
        Spinner spinner = (Spinner) controller.get().findViewById(R.id.spinnerVehiculos);
        spinner.setSelection(1);
        // Selection is applied through the looper, so it is idled before reading.
        idleFor(0);
        String chosen = spinner.getSelectedItem().toString();

        // After recreation the spinner must still hold two entries with the same selection.
        // Vehiculo's list must also stay at two, so reloading does not add the vehicles again.
        controller.recreate();
        idleFor(0);
        spinner = (Spinner) controller.get().findViewById(R.id.spinnerVehiculos);
        assertEquals(2, spinner.getCount());
        assertEquals(chosen, spinner.getSelectedItem().toString());
        assertEquals(2, Vehiculo.getInstance().size());
    }

    /**
     * The credentials are put straight into prefs, with no client made, because only the date
     * picker is under test.
     */
    @Test
    public void openPickerSurvivesRotation() throws Exception {
        prefs().edit().putString("email", "cliente@correo.example").putString("password", "secreto").commit();
        ActivityController<ActivityReservaFechas> controller = Robolectric.buildActivity(ActivityReservaFechas.class).setup();
        // The click opens the arrival date picker. After recreation, pickDate must still reach a
        // picker, and the picked day is written as dd/MM/yyyy.
        click(controller.get(), R.id.textViewfechaLlegada);
        controller.recreate();
        idleFor(0);
        pickDate(controller.get().findViewById(R.id.textViewfechaLlegada), day(5));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(day(5).getTime()),
                text(controller.get(), R.id.textViewfechaLlegada));
    }

    /**
     * A newly registered client has exactly one booking, in Alicante from 10/01/2030 to 12/01/2030
     * with arrival at 10:00 and a total of 22.00 €. The row views are built from the adapter
     * directly to read their fields.
     */
    @Test
    public void listShowsTheBookingsAndOpensOne() throws Exception {
        ActivityReservaFechas fechas = signIn(newClient());
        shadowOf(fechas).clickMenuItem(R.id.reservas);
        ActivityListaReservas lista = next(fechas);
        awaitRequest();
        ListView list = lista.getListView();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alicante", ((TextView) row.findViewById(R.id.tv_delegacion)).getText().toString());
        assertEquals("10/01/2030", ((TextView) row.findViewById(R.id.tv_fecha_llegada)).getText().toString());
        assertEquals("12/01/2030", ((TextView) row.findViewById(R.id.tv_fecha_salida)).getText().toString());

        // Clicking the row opens its summary, and the back button returns to the list screen.
        shadowOf(list).performItemClick(0);
        ActivityResumenListaReservas resumen = next(lista);
        assertEquals("1234ABC - Seat Ibiza Rojo", text(resumen, R.id.txtVehiculo));
        assertEquals("Lavado exterior", text(resumen, R.id.txtLavado));
        assertEquals("10:00", text(resumen, R.id.txtHoraLlegada));
        assertEquals("22.00 €", text(resumen, R.id.txtPrecio));
        click(resumen, R.id.btnVolver);
        assertTrue(next(resumen) instanceof ActivityListaReservas);
    }

    @Test
    public void refusalsOfTheServiceAreShown() throws Exception {
        // The stored email belongs to no client, so the date check comes back with the
        // no-availability dialog and no screen is started.
        prefs().edit().putString("email", "nadie@correo.example").putString("password", "x").commit();
        ActivityReservaFechas fechas = Robolectric.setupActivity(ActivityReservaFechas.class);
        pickDate(fechas.findViewById(R.id.textViewfechaLlegada), day(1));
        pickDate(fechas.findViewById(R.id.textViewFechaSalida), day(2));
        click(fechas, R.id.buttonComprobarFechas);
        awaitRequest();
        assertEquals(fechas.getString(R.string.mensaje_sin_disponibilidad), dialogMessage());
        assertNull(shadowOf(fechas).getNextStartedActivity());

        signIn(newClient());
        // A Vehiculo built locally, not loaded for the signed-in client, makes the booking request
        // fail. The summary then shows the incomplete-booking toast and stays open.
        Reserva.getInstance().setVehiculo(new Vehiculo("0", "999", "Otro coche", "0000XXX"));
        ActivityReservaResumen resumen = Robolectric.buildActivity(ActivityReservaResumen.class,
                new Intent().putExtra("lavado", 1)).setup().get();
        click(resumen, R.id.btnAceptar);
        awaitRequest();
        assertEquals(resumen.getString(R.string.mensaje_reserva_no_completa), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(resumen).getNextStartedActivity());
    }
}
