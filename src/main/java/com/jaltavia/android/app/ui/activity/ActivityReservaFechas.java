/*
 * Lets a signed-in user pick a parking branch and arrival and departure dates and times, then asks
 * a web service for the price before moving on to the vehicle step. The Reserva object is the
 * shared model: it comes from the saved state or from Reserva.getInstance(), every picker and the
 * spinner write into it, and the labels are redrawn from its formatted getters. The check button
 * first runs isValid(), then sends the stored credentials with the booking fields, stores the
 * returned prices and starts ActivityReservaVehiculo. The options menu handles navigation, a call
 * dialog, exit and logout, and onResume closes the screen once no email is stored.
 */
package com.jaltavia.android.app.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Delegacion;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.request.JSON;
import com.jaltavia.android.app.ui.fragment.DialogPicker;
import com.jaltavia.android.app.utils.helpers.StringHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityReservaFechas extends ActionBarActivity {

    private static final String TAG = ActivityReservaFechas.class.getName();

    /**
     * Holds the "preferencias" store; this screen reads the keys email, password, name and
     * last_name, and the logout action removes email and password.
     */
    private SharedPreferences sharedPreferences;
    private Button buttonComprobarFechas;
    /**
     * Shared error dialog used for validation failures and for failed or unavailable price
     * replies; its message is replaced before each show.
     */
    private AlertDialog alertDialog;

    private TextView textViewUsuario;
    private TextView textViewFechaLlegada;
    private TextView textViewFechaSalida;
    private TextView textViewHoraLlegada;
    private TextView textViewHoraSalida;
    private Spinner spinnerDelegacion;

    private Reserva reserva;
    private Cliente cliente;

    private ProgressDialog progressDialog;

    /**
     * Branches offered in the spinner, built in onCreate with ids 2 and 3 in that order, so
     * spinner positions follow this list.
     */
    private List<Delegacion> delegaciones;

    private Intent llamada;

    /**
     * Index chosen in the call dialog; llamar() resets it to 0 each time so it matches the item
     * that dialog preselects.
     */
    private int delegacionSeleccionada;

    /**
     * Labels for the call dialog; their positions must line up with the index checks in llamar(),
     * where 0 picks the Alicante phone resource and 1 the Mallorca one.
     */
    final CharSequence[] opcionesLlamada =  {"Alicante", "Mallorca"};

    /**
     * Error text built by isValid() and shown by the check button when validation fails, so
     * isValid() must run before it is read.
     */
    private String errores;

    private boolean reservaClick;

    /**
     * Opens a date dialog seeded from the booking's arrival date, so reserva.getFechaLlegada()
     * must not be null when the label is tapped.
     */
    private View.OnClickListener fechaLlegadaPicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogFragment newFragment = DialogPicker.newInstance(new DialogPicker.Factory() {

                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {

                    DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Starting from the current instant and overwriting only year, month
                            // and day keeps today's clock time in the stored Calendar; monthOfYear
                            // is zero-based like Calendar.MONTH, so it passes through unchanged,
                            // e.g. March arrives as 2.
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // The model is updated first and the label is then redrawn from it, so
                            // the label shows the stored value through the model's formatter, not
                            // the raw picker input.
                            reserva.setFechaLlegada(c);
                            textViewFechaLlegada.setText(reserva.getFormattedFechaLlegada("dd/MM/yyyy"));
                        }
                    }, reserva.getFechaLlegada().get(Calendar.YEAR), reserva.getFechaLlegada().get(Calendar.MONTH), reserva.getFechaLlegada().get(Calendar.DAY_OF_MONTH));

                    return picker;
                }
            });

            newFragment.show(ActivityReservaFechas.this.getSupportFragmentManager(), "fechaLlegadaPicker");
        }
    };

    /**
     * Same flow as the arrival date picker, but it reads and writes the departure date and its
     * label.
     */
    private View.OnClickListener fechaSalidaPicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogFragment newFragment = DialogPicker.newInstance(new DialogPicker.Factory() {

                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {

                    DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            reserva.setFechaSalida(c);
                            textViewFechaSalida.setText(reserva.getFormattedFechaSalida("dd/MM/yyyy"));

                        }
                    }, reserva.getFechaSalida().get(Calendar.YEAR), reserva.getFechaSalida().get(Calendar.MONTH), reserva.getFechaSalida().get(Calendar.DAY_OF_MONTH));

                    return picker;
                }
            });

            newFragment.show(ActivityReservaFechas.this.getSupportFragmentManager(), "fechaSalidaPicker");
        }
    };


    /**
     * Opens a time dialog seeded from the stored arrival hour and minute, in 24-hour mode only
     * when the device setting asks for it.
     */
    private View.OnClickListener horaLlegadaPicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogFragment newFragment = DialogPicker.newInstance(new DialogPicker.Factory() {

                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {

                    TimePickerDialog picker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Date fields stay at today's date; only hour and minute come from the
                            // dialog and seconds are zeroed, e.g. choosing 09:30 stores today at
                            // 09:30:00.
                            Calendar horaLlegada = Calendar.getInstance();
                            horaLlegada.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            horaLlegada.set(Calendar.MINUTE, minute);
                            horaLlegada.set(Calendar.SECOND, 0);

                            reserva.setHoraLlegada(horaLlegada);
                            textViewHoraLlegada.setText(reserva.getFormattedHoraLlegada("HH:mm"));
                        }
                    }, reserva.getHoraLlegada().get(Calendar.HOUR_OF_DAY), reserva.getHoraLlegada().get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));

                    return picker;
                }
            });

            newFragment.show(ActivityReservaFechas.this.getSupportFragmentManager(), "horaLlegadaPicker");
        }
    };

    /**
     * Mirror of the arrival time picker for the departure time and its label.
     */
    private View.OnClickListener horaSalidaPicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogFragment newFragment = DialogPicker.newInstance(new DialogPicker.Factory() {

                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {

                    TimePickerDialog picker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar horaSalida = Calendar.getInstance();
                            horaSalida.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            horaSalida.set(Calendar.MINUTE, minute);
                            horaSalida.set(Calendar.SECOND, 0);

                            reserva.setHoraSalida(horaSalida);
                            textViewHoraSalida.setText(reserva.getFormattedHoraSalida("HH:mm"));
                        }
                    }, reserva.getHoraSalida().get(Calendar.HOUR_OF_DAY), reserva.getHoraSalida().get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));

                    return picker;
                }
            });

            newFragment.show(ActivityReservaFechas.this.getSupportFragmentManager(), "horaSalidaPicker");
        }
    };

    /**
     * Builds the screen state; the model must be in place before the labels are filled, since
     * every label and picker reads from reserva.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_fechas);

        // After a configuration change the booking and client come back under the keys written in
        // onSaveInstanceState; on a fresh start the getInstance() objects are used.
        if(savedInstanceState != null) {
            cliente = (Cliente) savedInstanceState.getSerializable("cliente_instance");
            reserva = (Reserva) savedInstanceState.getSerializable("book_instance");
        }
        else {
            reserva = Reserva.getInstance();
            cliente = Cliente.getInstance();
        }

        //Inicialización ArrayList delegaciones
        delegaciones = new ArrayList<Delegacion>();
        // The first entry's id, 2, is the only one for which the price reply's valet price is
        // read.
        delegaciones.add(new Delegacion(2, getString(R.string.activity_delegacion_alicante), false));
        delegaciones.add(new Delegacion(3, getString(R.string.activity_delegacion_mallorca), false));

        // Seeds the model with the first branch so it holds a branch id even before the spinner
        // reports a selection.
        reserva.setIdDelegacion(delegaciones.get(0).getIdDelegacion());

        sharedPreferences = getSharedPreferences("preferencias", MODE_PRIVATE);

        reservaClick = false;

        alertDialog = new AlertDialog.Builder(this).create();
        progressDialog = new ProgressDialog(this);

        textViewUsuario = (TextView) findViewById(R.id.textViewUsuario);
        textViewFechaLlegada = (TextView) findViewById(R.id.textViewfechaLlegada);
        textViewHoraLlegada = (TextView) findViewById(R.id.textViewHoraLlegada);
        textViewFechaSalida = (TextView) findViewById(R.id.textViewFechaSalida);
        textViewHoraSalida = (TextView) findViewById(R.id.textViewHoraSalida);
        spinnerDelegacion = (Spinner) findViewById(R.id.spinnerDelegacion);
        buttonComprobarFechas = (Button) findViewById(R.id.buttonComprobarFechas);


        // Greets the user with name and last name from preferences; a missing value falls back to
        // an empty string, leaving just the separating spaces.
        textViewUsuario.setText(getString(R.string.saludo_usuario) + " " + StringHelpers.getToUTF(sharedPreferences.getString("name", "") + " "
                + sharedPreferences.getString("last_name", "")));
        textViewFechaLlegada.setText(reserva.getFormattedFechaLlegada("dd/MM/yyyy"));
        textViewHoraLlegada.setText(reserva.getFormattedHoraLlegada("HH:mm"));
        textViewFechaSalida.setText(reserva.getFormattedFechaSalida("dd/MM/yyyy"));
        textViewHoraSalida.setText(reserva.getFormattedHoraSalida("HH:mm"));

        spinnerDelegacion.setPrompt(getString(R.string.elegir_parking));
        // ArrayAdapter shows each Delegacion through its toString(), in the order of the list
        // built above.
        spinnerDelegacion.setAdapter(new ArrayAdapter<Delegacion>(this, android.R.layout.simple_spinner_dropdown_item, delegaciones));

        alertDialog.setTitle(getString(R.string.oops));
        // The positive button adds nothing beyond closing the dialog, which AlertDialog does on
        // any button press.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Nothing
            }
        });

        spinnerDelegacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Reads the entry from the spinner instead of the position argument; both give the
                // same item, and its branch id goes into the model used by the price request.
                reserva.setIdDelegacion((((Delegacion) spinnerDelegacion.getSelectedItem()).getIdDelegacion()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Log.d(TAG, "Delegacion: " + reserva.getIdDelegacion());

        // The labels act as buttons, each opening its matching picker.
        textViewFechaLlegada.setOnClickListener(fechaLlegadaPicker);
        textViewHoraLlegada.setOnClickListener(horaLlegadaPicker);
        textViewFechaSalida.setOnClickListener(fechaSalidaPicker);
        textViewHoraSalida.setOnClickListener(horaSalidaPicker);

        buttonComprobarFechas.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When validation fails no request is sent and the collected error text is shown
                // instead.
                if(isValid()) {
                    // Disabled for the whole request so repeated taps cannot start a second price
                    // request; both onCancelled and onPostExecute turn it back on.
                    buttonComprobarFechas.setEnabled(false);

                    JSON jsonCalculo = new JSON() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // The endpoint lives in a static field of JSON, so it is set here for
                            // this request and stays set for any later JSON request that does not
                            // overwrite it.
                            JSON.WEBSERVICE_URL = "https://www.parking-service.example/webservice/get_precio.php";

                            progressDialog.setTitle(getString(R.string.reserva));
                            progressDialog.setMessage(getString(R.string.mensaje_calculo_reserva));

                            // Non-cancelable so the user cannot dismiss the progress dialog while
                            // the request runs; only the callbacks below dismiss it.
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        // Cancellation is treated as a connection failure: the progress dialog
                        // closes, the button is re-enabled and a long toast reports the error.
                        @Override
                        protected void onCancelled() {
                            super.onCancelled();
                            progressDialog.dismiss();
                            buttonComprobarFechas.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        protected void onPostExecute(JSONArray resultadoJSON) {
                            super.onPostExecute(resultadoJSON);
                            progressDialog.dismiss();

                            buttonComprobarFechas.setEnabled(true);

                            try {
                                // The reply is read as an array whose first object holds an
                                // "error" object; a false "Error" flag means prices are available,
                                // e.g.
                                // [{"error":{"Error":false},"precios":[{"precio":12.5}],"lavados":{...}}]
                                // stores 12.5 as the parking price.
                                if(!resultadoJSON.getJSONObject(0).getJSONObject("error").getBoolean("Error")) {

                                    reserva.setPrecioParking(resultadoJSON.getJSONObject(0).getJSONArray("precios").getJSONObject(0).getDouble("precio"));

                                    // The valet price is read only for branch id 2, the first
                                    // spinner entry; for id 3 the model keeps whatever valet price
                                    // it already had.
                                    if(reserva.getIdDelegacion() == 2) {
                                        reserva.setPrecioServicioVip(resultadoJSON.getJSONObject(0).getJSONObject("lavados").getDouble("servicio_valet"));
                                    }

                                    // Wash prices reach the next screen through static fields of
                                    // ActivityReservaVehiculo, so they must be set before that
                                    // screen is started.
                                    ActivityReservaVehiculo.precioLavadoExterior = resultadoJSON.getJSONObject(0).getJSONObject("lavados").getDouble("lavado_exterior");
                                    ActivityReservaVehiculo.precioLavadoCompleto = resultadoJSON.getJSONObject(0).getJSONObject("lavados").getDouble("lavado_completo");

                                    startActivity(new Intent(ActivityReservaFechas.this, ActivityReservaVehiculo.class));
                                }
                                else {
                                    alertDialog.setMessage(getString(R.string.mensaje_sin_disponibilidad));
                                    alertDialog.show();
                                }
                            }
                            catch(JSONException e) { // Mostramos el alert en caso de que el formato del JSON en incorrecto
                                // A malformed or incomplete reply, such as one missing the
                                // "lavados" object, shows the same no-availability message as an
                                // explicit error flag.
                                alertDialog.setMessage(getString(R.string.mensaje_sin_disponibilidad));
                                alertDialog.show();
                            }

                        }

                    };

                    // Sends name-value pairs: stored email and password as credentials, the branch
                    // id as text and the four booking fields through the model's no-argument
                    // formatters rather than the display patterns used for the labels.
                    jsonCalculo.execute(new NameValuePair[]{new BasicNameValuePair("usuario", sharedPreferences.getString("email", null)), new BasicNameValuePair("password", sharedPreferences.getString("password", null)),
                            new BasicNameValuePair("delegacion",  String.valueOf(reserva.getIdDelegacion())), new BasicNameValuePair("f_llegada", reserva.getFormattedFechaLlegada()),
                            new BasicNameValuePair("h_llegada", reserva.getFormattedHoraLlegada()), new BasicNameValuePair("f_salida", reserva.getFormattedFechaSalida()),
                            new BasicNameValuePair("h_salida", reserva.getFormattedHoraSalida())});
                }
                else {
                    alertDialog.setMessage(errores);
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Finishes the screen whenever no email is stored, e.g. after the logout action removed it, so
     * this screen is not shown signed out.
     */
    protected void onResume() {
        super.onResume();
        if(sharedPreferences.getString("email", null) == null) {
            finish();
        }
    }

    /**
     * Collects every failure instead of stopping at the first, so errores can hold up to three
     * messages; e.g. empty date and hour labels give two lines, and a range rejected by
     * reserva.validarFechas() adds a third. Returns true only when no check failed.
     */
    public boolean isValid() {
        boolean exit = true;

        // Reset on each call so messages from an earlier attempt are not shown again.
        errores = new String();

        // Checks the label text, not the model, so a label left empty by the model's formatter
        // counts as missing.
        if(TextUtils.isEmpty(textViewFechaLlegada.getText().toString()) || TextUtils.isEmpty(textViewFechaSalida.getText().toString())) {
            exit = false;
            errores += getString(R.string.seleccione_fechas) + "\n";
        }

        if(TextUtils.isEmpty(textViewHoraLlegada.getText().toString()) || TextUtils.isEmpty(textViewHoraSalida.getText().toString())){
            exit = false;
            errores += getString(R.string.seleccione_horas) + "\n";
        }

        if(!reserva.validarFechas()) {
            exit = false;
            errores += getString(R.string.mensaje_fecha_hora_superior) + "\n"  + getString(R.string.mensaje_fecha_hora_superior_actual);
        }

        return exit;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);


        // The settings item is retitled as close session; onOptionsItemSelected treats it as the
        // logout action.
        MenuItem cerrarSession;

        cerrarSession = menu.findItem(R.id.action_settings);

        cerrarSession.setTitle(getString(R.string.cerrar_sesion));

        return true;
    }

    /**
     * Shows a single-choice list of branches and, on accept, starts a call intent with that
     * branch's phone resource; a missing dialer app is only logged, so the user sees no message.
     */
    public void llamar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.que_numero_llamar));
        delegacionSeleccionada = 0;
        builder.setSingleChoiceItems(opcionesLlamada, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                delegacionSeleccionada = item;
            }
        });
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String tel = null;
                if(delegacionSeleccionada == 0) {
                    tel = getString(R.string.telefono_delegacion_alicante);
                }
                if(delegacionSeleccionada == 1) {
                    tel = getString(R.string.telefono_delegacion_mallorca);
                }
                try{
                    // ACTION_CALL dials directly, and the phone resource text is parsed as the
                    // intent data as it stands, with no prefix added here.
                    llamada = new Intent(Intent.ACTION_CALL);
                    llamada.setData(Uri.parse(tel));
                    startActivity(llamada);
                }catch(ActivityNotFoundException ex){
                    Log.e("dialing-example", getString(R.string.llamada_fallida), ex);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true, so the item counts as handled whatever the superclass returned.
        super.onOptionsItemSelected(item);
        // Handle item selection
        if (item.getItemId() == R.id.reservar) {
            // Starts a fresh copy of this screen and finishes the current one so it is not left
            // beneath the new one.
            startActivity(new Intent(this, ActivityReservaFechas.class));
            finish();
        }
        else if (item.getItemId() == R.id.reservas) {
            Intent i = new Intent(this, ActivityListaReservas.class);
            startActivity(i);
        }
        else if (item.getItemId() == R.id.mapas) {
            Intent intent = new Intent(this, ActivityMapa.class);
            startActivity(intent);
        }
        else if (item.getItemId() == R.id.recogida) {
            llamar();
        }
        else if (item.getItemId() == R.id.salir) {
            // A new dialog is built here so the shared error dialog keeps its own title and
            // button.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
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
                    // Finishes this activity and then moves the whole task to the background.
                    finish();
                    moveTaskToBack(true);
                }
            });
            alertDialog.show();
        }
        else if(item.getItemId() == R.id.action_settings) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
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

                    // Removing the email is what onResume checks, so this screen closes if
                    // resumed; the shared Vehiculo data is cleared before the home screen opens
                    // and this one finishes.
                    sharedPreferences.edit().remove("email").commit();
                    sharedPreferences.edit().remove("password").commit();
                    Vehiculo.getInstance().clear();

                    startActivity(new Intent(ActivityReservaFechas.this, ActivityHome.class));

                    finish();
                }
            });
            alertDialog.show();
        }


        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys must match those read back in onCreate; both objects are stored as Serializable.
        savedInstanceState.putSerializable("cliente_instance", cliente);
        savedInstanceState.putSerializable("book_instance", reserva);
        super.onSaveInstanceState(savedInstanceState);
    }


}
