/*
 * Shows a summary of the current booking so the user can confirm it, then submits it to a web
 * service. onCreate takes the client and booking from saved state or from the shared singletons,
 * and fills the labels from the booking and from the "preferencias" preferences. One button goes
 * back to the vehicle step. The other sends every booking field, with the stored credentials,
 * through an anonymous JSON task, and opens the final screen when the reply reports no error. The
 * options menu opens other screens, offers a call dialog, exits, or logs out, and the "email"
 * preference key marks whether a session exists.
 */
package com.jaltavia.android.app.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.request.JSON;
import com.jaltavia.android.app.utils.helpers.StringHelpers;

import java.text.DecimalFormat;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityReservaResumen extends ActionBarActivity {
    private static final String TAG = ActivityReservaResumen.class.getName();
    private TextView txtNombre;
    private TextView txtApellidos;
    private TextView txtVehiculo;
    private TextView txtLavado;
    private TextView txtFechaLlegada;
    private TextView txtHoraLlegada;
    private TextView txtFechaSalida;
    private TextView txtHoraSalida;
    private TextView txtSMS;
    private TextView txtPrecio;
    private Button btnCancelar;
    private Button btnAceptar;
    private Cliente cliente;
    private Reserva reserva;
    private SharedPreferences sharedPreferences;

    /**
     * Gives at least one integer digit and exactly two decimals with a trailing euro sign, so a
     * price of 12.5 shows as "12.50 €". The decimal separator comes from the default locale.
     */
    private DecimalFormat precioFormatter = new DecimalFormat("##0.00 €");
    /**
     * Read from the "lavado" extra in onCreate and passed back unchanged when the user returns to
     * the vehicle step, so that step keeps its wash choice.
     */
    private int tipoLavado;
    private Bundle bundle;
    private ProgressDialog progressDialog;
    /**
     * Index into opcionesLlamada chosen in the call dialog. The positive button reads it to pick
     * the phone number.
     */
    private int delegacionSeleccionada;
    private AlertDialog alertDialog;
    private Intent llamada;
    /**
     * Order matters: position 0 maps to the Alicante phone resource and position 1 to the Mallorca
     * one in llamar.
     */
    final CharSequence[] opcionesLlamada = {"Alicante", "Mallorca"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_resumen);

        // After recreation, the client and booking come back under the keys written in
        // onSaveInstanceState. On a first launch, the shared singletons are used.
        if (savedInstanceState != null){
            cliente = (Cliente) savedInstanceState.getSerializable("cliente_instance");
            reserva = (Reserva) savedInstanceState.getSerializable("book_instance");
        } else {
            cliente = Cliente.getInstance();
            reserva = Reserva.getInstance();
        }

        txtNombre = (TextView) findViewById(R.id.txtNombre);
        txtApellidos = (TextView) findViewById(R.id.txtApp);
        txtVehiculo = (TextView) findViewById(R.id.txtVehiculo);
        txtLavado = (TextView) findViewById(R.id.txtLavado);
        txtFechaLlegada = (TextView) findViewById(R.id.txtFechaLlegada);
        txtHoraLlegada = (TextView) findViewById(R.id.txtHoraLlegada);
        txtFechaSalida = (TextView) findViewById(R.id.txtFechaSalida);
        txtHoraSalida = (TextView) findViewById(R.id.txtHoraSalida);
        txtSMS = (TextView) findViewById(R.id.txtSMS);
        txtPrecio = (TextView) findViewById(R.id.txtPrecio);
        btnCancelar = (Button) findViewById(R.id.btnVolver);
        btnAceptar = (Button) findViewById(R.id.btnAceptar);
        // The launching intent must carry extras. getInt returns 0 when "lavado" is absent.
        bundle = getIntent().getExtras();
        tipoLavado = bundle.getInt("lavado");
        progressDialog = new ProgressDialog(this);
        sharedPreferences = getSharedPreferences("preferencias", MODE_PRIVATE);

        // Name and surname come from the stored profile, defaulting to empty strings, and pass
        // through StringHelpers.getToUTF before display.
        txtNombre.setText(StringHelpers.getToUTF(sharedPreferences.getString("name", "")));
        txtApellidos.setText(StringHelpers.getToUTF(sharedPreferences.getString("last_name", "")));
        txtVehiculo.setText(String.valueOf(reserva.getIdReserva()));
        txtLavado.setText(reserva.getTipoLavado());
        // The vehicle label shows the plate and the description joined by " - ".
        txtVehiculo.setText(reserva.getVehiculo().getMatricula() + " - " + reserva.getVehiculo().getMarcaModeloColor());
        // These explicit patterns are for display only. The request below uses the parameterless
        // formatter overloads for the submitted values.
        txtFechaLlegada.setText(reserva.getFormattedFechaLlegada("dd/MM/yyyy"));
        txtHoraLlegada.setText(reserva.getFormattedHoraLlegada("HH:mm"));
        txtFechaSalida.setText(reserva.getFormattedFechaSalida("dd/MM/yyyy"));
        txtHoraSalida.setText(reserva.getFormattedHoraSalida("HH:mm"));
        // The SMS flag is shown as the localized yes or no string rather than true or false.
        txtSMS.setText(reserva.getNotificacionSMS() ? getString(R.string.si) : getString(R.string.no));
        txtPrecio.setText(precioFormatter.format(reserva.getPrecio()));

        // Reopens the vehicle step with the same wash type. finish removes this summary from the
        // back stack, so Back from the vehicle step does not return here.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityReservaResumen.this, ActivityReservaVehiculo.class);
                intent.putExtra("lavado",tipoLavado);
                startActivity(intent);
                finish();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is a class-level assignment made right before each submission, so any later
                // JSON task that reads WEBSERVICE_URL sees this value.
                JSON.WEBSERVICE_URL = "https://www.reservations.example/webservice/get_reserva.php";

                    // Blocks repeat submissions while the request runs. It is re-enabled in
                    // onPostExecute, while onCancelled closes the screen instead.
                    btnAceptar.setEnabled(false);
                    // The task receives name-value pairs: the stored email and password, the
                    // client id from preferences (0 when missing), and each booking field
                    // converted to a string, including the split of lavado and parking prices and
                    // the total.
                    new JSON() {
                        @Override
                        protected void onPreExecute() {
                            progressDialog.setTitle(getString(R.string.reserva));
                            progressDialog.setMessage(getString(R.string.mensaje_procesando_reserva));
                            progressDialog.show();
                        }

                        @Override
                        protected void onCancelled() {
                            super.onCancelled();
                            Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                            finish();
                        }

                        @Override
                        protected void onPostExecute(JSONArray jsonArray) {
                            btnAceptar.setEnabled(true);
                            try {
                                progressDialog.dismiss();
                                if (!jsonArray.getJSONObject(0).getBoolean("error")) {
                                    // finish after starting the final screen so Back cannot return
                                    // to a summary that was already submitted.
                                    Intent intent = new Intent(ActivityReservaResumen.this, ActivitySplashFinal.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.mensaje_reserva_no_completa), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                                Toast.makeText(getApplicationContext(), getString(R.string.mensaje_reserva_no_completa), Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute(
                            new BasicNameValuePair("usuario", sharedPreferences.getString("email", null)),
                            new BasicNameValuePair("password", sharedPreferences.getString("password", null)),
                            new BasicNameValuePair("id_reserva", String.valueOf(reserva.getIdReserva())),
                            new BasicNameValuePair("id_vehiculo", reserva.getVehiculo().getIdVehiculo()),
                            new BasicNameValuePair("id_cliente", String.valueOf(sharedPreferences.getInt("id", 0))),
                            new BasicNameValuePair("id_delegacion", String.valueOf(reserva.getIdDelegacion())),
                            new BasicNameValuePair("fecha_reserva", reserva.getFormattedFechaReserva()),
                            new BasicNameValuePair("fecha_llegada", reserva.getFormattedFechaLlegada()),
                            new BasicNameValuePair("fecha_salida", reserva.getFormattedFechaSalida()),
                            new BasicNameValuePair("hora_llegada", reserva.getFormattedHoraLlegada()),
                            new BasicNameValuePair("hora_salida", reserva.getFormattedHoraSalida()),
                            new BasicNameValuePair("notificacion_sms", String.valueOf(reserva.getNotificacionSMS())),
                            new BasicNameValuePair("tipo_lavado", String.valueOf(reserva.getTipoLavado())),
                            new BasicNameValuePair("precio_lavado", String.valueOf(reserva.getPrecioLavado())),
                            new BasicNameValuePair("precio_parking", String.valueOf(reserva.getPrecioParking())),
                            new BasicNameValuePair("precio", String.valueOf(reserva.getPrecio())),
                            new BasicNameValuePair("servicio", String.valueOf(reserva.getServicioVip())),
                            new BasicNameValuePair("num_pasajeros", String.valueOf(reserva.getNumPasajeros())),
                            new BasicNameValuePair("num_vuelo_regreso", String.valueOf(reserva.getNumVueloReg()))
                    );
                }

        });

    }

    @Override
    protected void onResume() {
        // This runs on each return to the foreground. If the session was cleared on another screen
        // while this one was in the back stack, it closes here.
        super.onResume();
        // Close this screen if the user is no longer logged in
        if(this.sharedPreferences.getString("email",null) == null){
            finish();
        }
    }


    /**
     * Builds a single-choice dialog of delegations. Accept maps the chosen index to a phone string
     * resource and starts an ACTION_CALL intent. If no activity handles the intent, the failure is
     * only logged and the user sees nothing.
     */
    public void llamar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.que_numero_llamar));
        // Reset to 0 to match the item checked by default, so accepting without tapping an option
        // calls the first delegation.
        delegacionSeleccionada = 0;
        builder.setSingleChoiceItems(opcionesLlamada, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Se obtiene la posición.
                delegacionSeleccionada = item;
            }
        });

        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String tel = null;
                if (delegacionSeleccionada == 0) {
                    tel = getString(R.string.telefono_delegacion_alicante);
                }
                if (delegacionSeleccionada == 1) {
                    tel = getString(R.string.telefono_delegacion_mallorca);
                }

                try {
                    // tel stays null only for an index other than 0 or 1, which the two-item list
                    // never produces.
                    llamada = new Intent(Intent.ACTION_CALL);
                    llamada.setData(Uri.parse(tel));
                    startActivity(llamada);
                } catch (ActivityNotFoundException activityException) {
                    Log.e("dialing-example", getString(R.string.llamada_fallida), activityException);
                }
            }
        });

        // Cancel only closes the dialog, and no call is attempted.
        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared menu and retitles the action_settings entry as the log-out item
        // handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem cerrarSession = menu.findItem(R.id.action_settings);
        cerrarSession.setTitle(getString(R.string.cerrar_sesion));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored. This method returns true for every item, including
        // ones no branch handles.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.reservar) {
            // Restarts the booking flow at the dates step and closes this summary, so the current
            // booking is abandoned.
            Intent intent = new Intent(ActivityReservaResumen.this,ActivityReservaFechas.class);
            startActivity(intent);
            finish();
        }
        else if (item.getItemId() == R.id.reservas) {
            // The list and the map open on top, and this screen stays in the back stack.
            Intent i = new Intent(this, ActivityListaReservas.class);
            startActivity(i);


        } else if (item.getItemId() == R.id.mapas) {
            Intent intent = new Intent(ActivityReservaResumen.this,ActivityMapa.class);
            startActivity(intent);
        }
        else if (item.getItemId()==R.id.recogida) {
            llamar();
        }
        else if (item.getItemId() == R.id.salir) {
            // Exit asks for confirmation. Accept finishes this screen and then sends the whole
            // task to the background.
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.desea_salir));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    moveTaskToBack(true);

                }
            });
            alertDialog.show();

        } else if (item.getItemId() == R.id.action_settings) {

            // Log-out asks for confirmation before clearing anything.
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.desea_cerrar_sesion));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Email and password are removed in two separate commits. Removing email is
                    // what onResume and other screens treat as logged out.
                    sharedPreferences.edit().remove("email").commit();
                    sharedPreferences.edit().remove("password").commit();
                    // Clears the shared vehicle singleton so the next user does not see this
                    // session's vehicle.
                    Vehiculo.getInstance().clear();
                    // Returns to the home screen and finishes this one, so Back does not lead to a
                    // screen for a cleared session.
                    Intent intent = new Intent(ActivityReservaResumen.this, ActivityHome.class);
                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.show();
        }
            return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes both objects under the keys onCreate reads back and casts, so both must stay
        // Serializable. They are stored before calling super.
        savedInstanceState.putSerializable("cliente_instance", cliente);
        savedInstanceState.putSerializable("book_instance", reserva);
        super.onSaveInstanceState(savedInstanceState);
    }
}
