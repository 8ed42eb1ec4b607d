/*
 * Shows a read-only summary of the customer and booking held by the host activity, then sends both
 * to a registration web service when the user accepts. The host supplies the Cliente and Reserva
 * through FragmentInteraction, so it must implement that interface. refreshView has to be called
 * after onViewCreated, because it reads the stored root view. Accepting changes the timeouts on
 * the static JSON fields, runs an async request and resets those timeouts in both end callbacks.
 * On success it saves the customer to shared preferences and opens ActivitySplashFinal; on failure
 * it shows a message or returns the pager to its first page.
 */
package com.jaltavia.android.app.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.request.JSON;
import com.jaltavia.android.app.ui.activity.ActivitySplashFinal;
import com.jaltavia.android.app.utils.helpers.LanguageHelpers;
import com.jaltavia.android.app.utils.listener.FragmentInteraction;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class FragmentResumenReserva extends Fragment {

    /**
     * Uses the fully qualified class name, so log lines carry the package as well as the class.
     */
    public final static String TAG = FragmentResumenReserva.class.getName();

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private FragmentInteraction listener;

    private TextView txtNombre, txtApellidos, txtEmail, txtVehiculo, txtLavado, txtFechaLlegada, txtHoraLlegada, txtFechaSalida, txtHoraSalida, txtSMS, txtPrecio;
    /**
     * Formats the price with two decimals and a trailing euro sign, using the default locale's
     * symbols. For example, 12.5 becomes "12.50 €" (or "12,50 €" in a comma locale), and 0 becomes
     * "0.00 €".
     */
    private DecimalFormat precioFormatter = new DecimalFormat("##0.00 €");
    private Button btnCancelar, btnAceptar;

    private ProgressDialog progressDialog;

    /**
     * Both objects are re-read from the listener on each refreshView call, so the screen shows
     * whatever the host holds at that moment.
     */
    private Reserva reserva;
    private Cliente cliente;

    /**
     * Root view captured in onViewCreated; refreshView looks up every widget from it.
     */
    private View view;

    /**
     * Fails fast with a descriptive ClassCastException if the host activity does not implement
     * FragmentInteraction.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentInteraction");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so refreshView, which the host calls later, can find widgets without needing
        // getView().
        this.view = view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_reserva_resumen, container, false);
    }

    /**
     * Each call looks up the widgets again, builds a new ProgressDialog and replaces both click
     * listeners, so calling it more than once is harmless. A null view (before onViewCreated) or a
     * null cliente or reserva throws a NullPointerException.
     */
    public void refreshView() {

        this.cliente = listener.getCliente();
        this.reserva = listener.getReserva();
        // The email block is made visible explicitly, together with txtEmail below, because this
        // summary always shows the address.
        view.findViewById(R.id.email_content).setVisibility(View.VISIBLE);

        txtNombre = (TextView) view.findViewById(R.id.txtNombre);
        txtApellidos = (TextView) view.findViewById(R.id.txtApp);
        txtEmail = (TextView) view.findViewById(R.id.txtEmail);
        txtVehiculo = (TextView) view.findViewById(R.id.txtVehiculo);
        txtLavado = (TextView) view.findViewById(R.id.txtLavado);
        txtFechaLlegada = (TextView) view.findViewById(R.id.txtFechaLlegada);
        txtHoraLlegada = (TextView) view.findViewById(R.id.txtHoraLlegada);
        txtFechaSalida = (TextView) view.findViewById(R.id.txtFechaSalida);
        txtHoraSalida = (TextView) view.findViewById(R.id.txtHoraSalida);
        txtSMS = (TextView) view.findViewById(R.id.txtSMS);
        txtPrecio = (TextView) view.findViewById(R.id.txtPrecio);

        btnCancelar = (Button) view.findViewById(R.id.btnVolver);
        btnAceptar = (Button) view.findViewById(R.id.btnAceptar);

        // Created here rather than in the click handler, so the task callbacks below share this
        // single dialog instance.
        progressDialog = new ProgressDialog(getActivity());

        txtNombre.setText(cliente.getNombre());
        txtApellidos.setText(cliente.getApellidos());
        txtEmail.setText(cliente.getEmail());
        txtEmail.setVisibility(View.VISIBLE);
        txtLavado.setText(reserva.getTipoLavado());


        // Builds one line such as "1234ABC - Seat Ibiza Rojo": plate, a dash, then make, model and
        // colour separated by spaces.
        txtVehiculo.setText(
                reserva.getVehiculo().getMatricula() + " - "
                        + reserva.getVehiculo().getMarca() + " "
                        + reserva.getVehiculo().getModelo() + " "
                        + reserva.getVehiculo().getColor()
        );

        txtFechaLlegada.setText(reserva.getFormattedFechaLlegada("dd/MM/yyyy"));
        txtHoraLlegada.setText(reserva.getFormattedHoraLlegada("HH:mm"));
        txtFechaSalida.setText(reserva.getFormattedFechaSalida("dd/MM/yyyy"));
        txtHoraSalida.setText(reserva.getFormattedHoraSalida("HH:mm"));
        // Turns the boolean flag into the localized yes or no string.
        txtSMS.setText(reserva.getNotificacionSMS() ? getString(R.string.si) : getString(R.string.no));
        txtPrecio.setText(precioFormatter.format(reserva.getPrecio()));

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back one step through the host without sending anything.
                listener.previous();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The JSON fields are static, so these values apply to every JSON task until the
                // callbacks below set the timeouts back to 10000 and 5000.
                JSON.WEBSERVICE_URL = "https://www.reservas.example/webservice/registro.php";
                JSON.CONNECTIONTIMEOUT = 1000000;
                JSON.SOTIMEOUT = 500000;

                // Disabled so another tap cannot start a second registration while this one is
                // running; both end callbacks enable it again.
                btnAceptar.setEnabled(false);

                /* Codificamos la contraseña del usuario. */
                MessageDigest md5 = null;
                try {
                    md5 = MessageDigest.getInstance("MD5");
                    String defaultPassword = "DEFAULT_PASSWORD_PLACEHOLDER";
                    md5.update(defaultPassword.getBytes());
                    byte hash[] = md5.digest();

                    StringBuffer hexString = new StringBuffer();
                    for (byte digest : hash) {
                        // Masking with 0xff turns a negative byte into 0..255 before formatting:
                        // byte -1 gives "ff" and byte 10 gives "0a". The 16-byte digest therefore
                        // becomes a 32-character lowercase hex string.
                        hexString.append(String.format("%02x", 0xff & digest));
                    }

                    // The hex digest replaces the customer's password on the shared Cliente
                    // object; on success it is the value stored under "password" in preferences.
                    cliente.setPassword(hexString.toString());

                    // The anonymous subclass only overrides the UI callbacks; the request itself
                    // is left to JSON, which hands the parsed array to onPostExecute.
                    JSON jsonAsyncTaskReserva = new JSON() {

                        @Override
                        protected void onPreExecute() {
                            Log.d(TAG, "onPreExecute");
                            progressDialog.setTitle(getString(R.string.reserva));
                            progressDialog.setMessage(getString(R.string.mensaje_procesando_reserva));
                            progressDialog.show();
                        }

                        @Override
                        protected void onCancelled() {
                            Log.d(TAG, "onCancelled");
                            super.onCancelled();
                            // Restores the shorter timeouts so later requests do not inherit the
                            // long values set for this one.
                            JSON.CONNECTIONTIMEOUT = 10000;
                            JSON.SOTIMEOUT = 5000;
                            btnAceptar.setEnabled(true);
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(),getString(R.string.error_conexion),Toast.LENGTH_LONG).show();
                        }

                        @Override
                        protected void onPostExecute(JSONArray resultJson) {
                            // Resets the timeouts, the button and the dialog before parsing, so
                            // these happen even when parsing fails.
                            JSON.CONNECTIONTIMEOUT = 10000;
                            JSON.SOTIMEOUT = 5000;
                            btnAceptar.setEnabled(true);
                            progressDialog.dismiss();
                            try {
                                // Only the first object of the response array is read. An empty
                                // array or a missing "error" key throws JSONException and ends in
                                // the generic failure toast.
                                if(!resultJson.getJSONObject(0).getBoolean("error")){
                                    // LANZAR EL NUEVO ACTIVITY
                                    SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    Log.d(TAG,"EMAIL"+cliente.getEmail());
                                    editor.putString("email",cliente.getEmail());
                                    editor.putString("password", cliente.getPassword());
                                    editor.putString("name", cliente.getNombre());
                                    editor.putString("last_name", cliente.getApellidos());
                                    // The customer id comes from the server response, not from the
                                    // local Cliente.
                                    editor.putInt("id", resultJson.getJSONObject(0).getInt("idCliente"));
                                    // commit writes synchronously, so the values are on disk
                                    // before ActivitySplashFinal starts.
                                    editor.commit();
                                    Intent i = new Intent(getActivity(),ActivitySplashFinal.class);
                                    startActivity(i);
                                }
                                else {
                                    // The server reports an already registered address with the
                                    // message "exist". That case sends the user back to the first
                                    // pager page; any other error only shows a toast.
                                    if(resultJson.getJSONObject(0).getString("message").equals("exist")) {
                                        listener.showPager(0);
                                        Toast.makeText(getActivity(),getString(R.string.mensaje_usuario_repetido),Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getActivity(),getString(R.string.mensaje_reserva_no_completa),Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed or incomplete responses are shown to the user as an
                                // incomplete booking.
                                e.printStackTrace();
                                Toast.makeText(getActivity(),getString(R.string.mensaje_reserva_no_completa),Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    // Sends one name/value pair per field. "password" carries
                    // Cliente.PASSWORD_DEFAULT rather than the hash computed above. "conocernos"
                    // indexes array_conoce with getFormaConoce, so an index outside that array
                    // throws before the request starts.
                    jsonAsyncTaskReserva.execute(
                            new BasicNameValuePair("email", cliente.getEmail()),
                            new BasicNameValuePair("nombre", cliente.getNombre()),
                            new BasicNameValuePair("apellidos", cliente.getApellidos()),
                            new BasicNameValuePair("telefono", cliente.getMovil()),
                            new BasicNameValuePair("codigoPostal", String.valueOf(cliente.getCodigoPostal())),
                            new BasicNameValuePair("password", Cliente.PASSWORD_DEFAULT),
                            new BasicNameValuePair("conocernos", getResources().getStringArray(R.array.array_conoce)[cliente.getFormaConoce()]),
                            new BasicNameValuePair("idDelegacion", String.valueOf(reserva.getIdDelegacion())),
                            new BasicNameValuePair("fechaReserva", reserva.getFormattedFechaReserva()),
                            new BasicNameValuePair("horaReserva", reserva.getFormattedHoraReserva()),
                            new BasicNameValuePair("fechaLlegada", reserva.getFormattedFechaLlegada()),
                            new BasicNameValuePair("fechaSalida", reserva.getFormattedFechaSalida()),
                            new BasicNameValuePair("horaLlegada", reserva.getFormattedHoraLlegada()),
                            new BasicNameValuePair("horaSalida", reserva.getFormattedHoraSalida()),
                            new BasicNameValuePair("notificacionSms", String.valueOf(reserva.getNotificacionSMS())),
                            new BasicNameValuePair("tipoLavado", String.valueOf(reserva.getTipoLavado())),
                            new BasicNameValuePair("precioLavado", String.valueOf(reserva.getPrecioLavado())),
                            new BasicNameValuePair("precioParking", String.valueOf(reserva.getPrecioParking())),
                            new BasicNameValuePair("precio", String.valueOf(reserva.getPrecio())),
                            new BasicNameValuePair("pasajeros", String.valueOf(reserva.getPasajero())),
                            new BasicNameValuePair("idioma", LanguageHelpers.getLanguage()),
                            new BasicNameValuePair("marca", reserva.getVehiculo().getMarca()),
                            new BasicNameValuePair("modelo", reserva.getVehiculo().getModelo()),
                            new BasicNameValuePair("color",reserva.getVehiculo().getColor()),
                            new BasicNameValuePair("matricula",String.valueOf(reserva.getVehiculo().getMatricula()))
                    );
                } catch (NoSuchAlgorithmException e) {
                    // On this path no request is sent, and the button disabled above stays
                    // disabled.
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so the detached fragment does not keep it alive.
        listener = null;
    }
}
