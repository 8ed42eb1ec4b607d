/*
 * Drives the new-user pager page by page: customer form, vehicle form, dates, extras with the
 * total, and confirmation. Pages are read as fragments held by the content fragment's child
 * manager. The tests check that a full registration stores the login and a booking on the service,
 * and that a known email returns to the first page. They also check that the extras total follows
 * the wash and SMS choices, that refused availability keeps the dates button usable, and that the
 * validation dialogs list every bad field in form order.
 */
package com.jaltavia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltavia.android.app.ui.activity.ActivityPagerNuevoUsuario;
import com.jaltavia.android.app.ui.activity.ActivityReservaFechas;
import com.jaltavia.android.app.ui.activity.ActivitySplashFinal;
import com.jaltavia.android.app.ui.fragment.FragmentContentPagerRegistro;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistroTest extends AppTestSupport {

    private ActivityPagerNuevoUsuario pager;

    private FragmentContentPagerRegistro content() {
        // The pager's content fragment sits in R.id.linear_content, and its ViewPager's pages live
        // in that fragment's child manager.
        return (FragmentContentPagerRegistro) pager.getSupportFragmentManager().findFragmentById(R.id.linear_content);
    }

    private View page(int position) {
        // FragmentPagerAdapter tags each page it creates as "android:switcher:<viewpager
        // id>:<position>", which is the tag this lookup builds.
        return content().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private static void fill(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static void press(View page, int id) {
        page.findViewById(id).performClick();
        // performClick runs the listener at once, and idleFor(0) then runs what it posted, such as
        // a validation dialog.
        idleFor(0);
    }

    private static String dialogMessage() {
        // The message always comes from the most recent alert dialog, so read it right after the
        // press.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String lines(int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // Strings are joined with newlines, giving one line per failed field in the order the
            // ids are passed.
            text.append(text.length() > 0 ? "\n" : "").append(pager.getString(id));
        }
        return text.toString();
    }

    private void customer(String email) {
        pager = Robolectric.setupActivity(ActivityPagerNuevoUsuario.class);
        fill(page(0), R.id.nombre, "Ana");
        fill(page(0), R.id.apellido, "Gil");
        // The mobile field is left empty here, and formsListEachBadFieldAndBackStepsBack shows the
        // page accepts that.
        fill(page(0), R.id.codigo_postal, "03001");
        fill(page(0), R.id.email, email);
        press(page(0), R.id.btn_siguiente);
    }

    /** Fills the customer and vehicle forms and picks a one-day stay: the dates page. */
    private View toDates(String email) throws Exception {
        customer(email);
        fill(page(1), R.id.edTxtMatricula, "5678DEF");
        fill(page(1), R.id.edTxtMarca, "Renault");
        fill(page(1), R.id.edTxtModelo, "Clio");
        fill(page(1), R.id.edTxtColor, "Azul");
        press(page(1), R.id.btnAltaVehiculo);
        View fechas = page(2);
        // The stay runs from tomorrow at 10:00 to the day after at 09:00, 23 hours, for two
        // passengers.
        pickDate(fechas.findViewById(R.id.textViewfechaLlegada), day(1));
        pickTime(fechas.findViewById(R.id.textViewHoraLlegada), 10);
        pickDate(fechas.findViewById(R.id.textViewFechaSalida), day(2));
        pickTime(fechas.findViewById(R.id.textViewHoraSalida), 9);
        fill(fechas, R.id.pasajero, "2");
        return fechas;
    }

    /** The dates page priced: the extras page. */
    private View toExtras(String email) throws Exception {
        press(toDates(email), R.id.buttonReservar);
        awaitRequest();
        // Position 3 is the extras page, which the pager reaches only when the pricing reply is
        // accepted.
        assertEquals(3, content().getViewPager().getCurrentItem());
        return page(3);
    }

    @Test
    public void registerWithFirstBooking() throws Exception {
        // nanoTime makes the email new to the service, so the registration is not refused as a
        // repeat.
        String email = "nueva" + System.nanoTime() + "@correo.example";
        View extras = toExtras(email);
        // Extras open at 16.00 € for an exterior wash without SMS. Checking SMS raises the total
        // to 16.25, and that is the price the stored booking must carry.
        assertEquals("16.00 €", ((TextView) extras.findViewById(R.id.textViewPrecio)).getText().toString());
        press(extras, R.id.checkBoxNotificacionSMS);
        press(extras, R.id.buttonReservar);
        press(page(4), R.id.btnAceptar);
        awaitRequest();

        // The confirm request leads the pager to start ActivitySplashFinal, and by then the login
        // and a positive client id must be stored.
        ActivitySplashFinal splashFinal = next(pager);
        assertEquals(email, prefs().getString("email", null));
        int id = prefs().getInt("id", 0);
        assertTrue(id > 0);
        // Three seconds of looper time let the final splash open the booking screen, which greets
        // the registered name.
        idleFor(3);
        assertEquals("Hola, Ana Gil", text((ActivityReservaFechas) next(splashFinal), R.id.textViewUsuario));
        // The booking is read back from the service itself to check its price, its wash and its
        // owner.
        JSONObject reserva = post("get_reservas.php", "usuario", email).getJSONObject(0).getJSONArray("reservas").getJSONObject(0);
        assertEquals(16.25, reserva.getDouble("precio"), 0.001);
        assertEquals("Lavado exterior", reserva.getString("tipo_lavado"));
        assertEquals(id, reserva.getInt("id_cliente"));
    }

    @Test
    public void knownEmailGoesBackToFirstPage() throws Exception {
        // newClient registers this email first, so the final registration meets a known address.
        View extras = toExtras(newClient());
        press(extras, R.id.buttonReservar);
        press(page(4), R.id.btnAceptar);
        awaitRequest();
        assertEquals(0, content().getViewPager().getCurrentItem());
        assertEquals(pager.getString(R.string.mensaje_usuario_repetido), ShadowToast.getTextOfLatestToast());
        // A refused registration stores no login.
        assertEquals(null, prefs().getString("email", null));
    }

    @Test
    public void extrasKeepTheSmsThroughWashChanges() throws Exception {
        View extras = toExtras("extras@correo.example");
        TextView total = (TextView) extras.findViewById(R.id.textViewPrecio);
        // The assertions trace the total: SMS adds 0.25 (16.00 to 16.25), a complete wash costs 10
        // more than exterior (26.25), no wash costs 10 less than exterior (6.25), and unchecking
        // SMS gives 6.00.
        press(extras, R.id.checkBoxNotificacionSMS);
        assertEquals("16.25 €", total.getText().toString());
        press(extras, R.id.radioLavadoCompleto);
        assertEquals("26.25 €", total.getText().toString());
        press(extras, R.id.radioNoLavado);
        assertEquals("6.25 €", total.getText().toString());
        press(extras, R.id.checkBoxNotificacionSMS);
        assertEquals("6.00 €", total.getText().toString());

        // SMS is checked again, then back leads to the dates page and pricing runs once more. The
        // extras must reset to an exterior wash with SMS off, at 16.00.
        press(extras, R.id.checkBoxNotificacionSMS);
        pager.onBackPressed();
        press(page(2), R.id.buttonReservar);
        awaitRequest();
        assertEquals("a new visit starts from exterior wash without SMS", "16.00 €", total.getText().toString());
        assertFalse(((CheckBox) extras.findViewById(R.id.checkBoxNotificacionSMS)).isChecked());
        press(extras, R.id.checkBoxNotificacionSMS);
        assertEquals("16.25 €", total.getText().toString());
    }

    @Test
    public void noAvailabilityLetsTheDatesBeCheckedAgain() throws Exception {
        View fechas = toDates("sin.plaza@correo.example");
        // The local server answers every request with the error flag, so the pricing request is
        // refused.
        HttpServer full = answering("[{\"error\":true}]");
        press(fechas, R.id.buttonReservar);
        awaitRequest();
        full.stop(0);
        assertEquals(pager.getString(R.string.mensaje_sin_disponibilidad), dialogMessage());
        // The button must be enabled again so the dates can be checked once more.
        assertTrue(fechas.findViewById(R.id.buttonReservar).isEnabled());
    }

    @Test
    public void formsListEachBadFieldAndBackStepsBack() throws Exception {
        pager = Robolectric.setupActivity(ActivityPagerNuevoUsuario.class);
        // An empty form yields one line per required field in order: name, surname, postcode,
        // email. The mobile is optional and has no line.
        press(page(0), R.id.btn_siguiente);
        assertEquals(lines(R.string.validacion_nombre, R.string.validacion_apellido, R.string.validacion_codigo_postal,
                R.string.validacion_email), dialogMessage());

        // A 251-character string of 'a', long enough to trip the name and surname size checks.
        String tooLong = new String(new char[251]).replace('\0', 'a');
        fill(page(0), R.id.nombre, tooLong);
        fill(page(0), R.id.apellido, tooLong);
        // Eleven postcode digits and sixteen phone digits each trip their size checks, as the
        // expected lines show.
        fill(page(0), R.id.codigo_postal, "12345678901");
        fill(page(0), R.id.email, "no-es-un-email");
        fill(page(0), R.id.movil, "1234567890123456");
        press(page(0), R.id.btn_siguiente);
        assertEquals(lines(R.string.validacion_nombre_size, R.string.validacion_apellido_size,
                R.string.validacion_codigo_postal_size, R.string.validacion_email_valido,
                R.string.validacion_telefono_size), dialogMessage());
        // tooLong.substring(6) is 245 characters, and with "@mi.es" (6) the address is 251
        // characters. It is well formed, so only the email size message must appear.
        fill(page(0), R.id.email, tooLong.substring(6) + "@mi.es");
        press(page(0), R.id.btn_siguiente);
        assertTrue(dialogMessage().contains(pager.getString(R.string.validacion_email_size)));

        // A new valid customer moves the pager to page 1 even without a mobile number.
        customer("movil.opcional@correo.example");
        assertEquals(1, content().getViewPager().getCurrentItem());
        press(page(1), R.id.btnAltaVehiculo);
        assertEquals(lines(R.string.validacion_matricula, R.string.validacion_marca, R.string.validacion_modelo,
                R.string.validacion_color), dialogMessage());
        // Eleven characters trip only the plate's size check, since the other three fields are
        // valid.
        fill(page(1), R.id.edTxtMatricula, "12345678901");
        fill(page(1), R.id.edTxtMarca, "Seat");
        fill(page(1), R.id.edTxtModelo, "Leon");
        fill(page(1), R.id.edTxtColor, "Gris");
        press(page(1), R.id.btnAltaVehiculo);
        assertEquals(pager.getString(R.string.validacion_matricula_size), dialogMessage());

        // Back steps the pager to the previous page, and only on page 0 does it finish the
        // activity.
        pager.onBackPressed();
        assertEquals(0, content().getViewPager().getCurrentItem());
        assertFalse(pager.isFinishing());
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
    }
}
