/*
 * Runs the dates step of a booking: it takes the shared booking and client from the host activity
 * and shows the arrival and departure date and time. It lets the user change them through picker
 * dialogs and choose a branch from a spinner. On the button it validates the fields, then sends
 * the branch and the formatted dates to a price web service. On a successful reply it stores the
 * passenger count and parking price in the booking and writes the two wash prices into static
 * fields of the extras fragment. It then hands booking and client back to the activity, refreshes
 * the next fragment and advances. The host must implement FragmentInteraction, and refreshView
 * must run after onViewCreated because it finds every widget through the saved root view.
 */
package com.jaltavia.android.app.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Delegacion;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.request.JSON;
import com.jaltavia.android.app.utils.listener.FragmentInteraction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class FragmentFechasReserva extends Fragment {

    private final String TAG = FragmentFechasReserva.class.getName();

    /**
     * Host activity, cast in onAttach and cleared in onDetach; the booking and client are read
     * from it and written back to it through this reference.
     */
    private FragmentInteraction listener;

    /**
     * Rebuilt on each refreshView with the same two branches, ids 2 and 3; the spinner adapter is
     * backed by this list, so spinner position 0 is the first entry.
     */
    private List<Delegacion> delegaciones;
    /**
     * Both references come from the listener in refreshView; the pickers and the spinner change
     * reserva in place, and on a successful price reply both are passed back through the listener.
     */
    private Cliente cliente;
    private Reserva reserva;

    private Button buttonComprobarFechas;
    private TextView textViewFechaLlegada;
    private TextView textViewHoraLlegada;
    private TextView textViewFechaSalida;
    private TextView textViewHoraSalida;
    private Spinner spinnerDelegacion;
    private boolean reservaClick;

    /**
     * Root view saved in onViewCreated; refreshView looks up all widgets from it, so it stays null
     * until the fragment's view exists.
     */
    private View view;
    //gestión de la barra de progreso
    private ProgressDialog progressDialog;

    //Gestión de la llamada telefonica
    private Intent llamada;
    /**
     * Index into opcionesLlamada picked in the call dialog; it starts at 0 to match the item
     * preselected there and, being a field, keeps the last choice for the next dialog.
     */
    private int delegacionSeleccionada;
    /**
     * Order matters: llamar maps index 0 to the first phone string resource and index 1 to the
     * second.
     */
    final CharSequence opcionesLlamada[] = {"Alicante", "Mallorca"};

    /**
     * One dialog shared by the validation errors and the no-availability replies; only its message
     * is changed before each show.
     */
    private AlertDialog alertDialog;
    //acumula los errores en cadena para mostrar todos de una vez
    private String errores;

    /**
     * Passenger count input; isValid only checks that it is not blank, and its text is parsed as
     * an int only after a successful price reply.
     */
    private EditText pasajero;

    /**
     * Casting here fails at attach time with a message naming the activity, rather than at the
     * first listener call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentInteraction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_form_reserva, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }

    /**
     * Rebuilds the screen from the listener's current state. Each call creates a new branch list,
     * adapter, dialogs and click listeners. It also resets the booking's branch to the first entry
     * (id 2), dropping any earlier choice.
     */
    public void refreshView() {
        reserva = listener.getReserva();
        cliente = listener.getCliente();

        delegaciones = new ArrayList<Delegacion>();

        delegaciones.add(new Delegacion(2, getString(R.string.activity_delegacion_alicante), false));
        delegaciones.add(new Delegacion(3, getString(R.string.activity_delegacion_mallorca), false));

        // Sets the default branch directly, since the spinner's initial selection is position 0,
        // which is the same entry.
        reserva.setIdDelegacion(delegaciones.get(0).getIdDelegacion());
        reservaClick = false;

        pasajero = view.findViewById(R.id.pasajero);
        textViewFechaLlegada = view.findViewById(R.id.textViewfechaLlegada);
        textViewHoraLlegada = view.findViewById(R.id.textViewHoraLlegada);
        textViewFechaSalida = view.findViewById(R.id.textViewFechaSalida);
        textViewHoraSalida = view.findViewById(R.id.textViewHoraSalida);
        spinnerDelegacion = view.findViewById(R.id.spinnerDelegacion);
        buttonComprobarFechas = view.findViewById(R.id.buttonReservar);

        // Created once per refresh and shared by the button handler and the price callbacks below.
        alertDialog = new AlertDialog.Builder(getActivity()).create();

        progressDialog = new ProgressDialog(getActivity());

        //Seteamos la información en los campos
        this.textViewFechaLlegada.setText(reserva.getFormattedFechaLlegada("dd/MM/yyyy"));
        // Dates are shown as dd/MM/yyyy and times as HH:mm; the picker callbacks format with the
        // same patterns, so the text stays consistent after an edit.
        this.textViewHoraLlegada.setText(reserva.getFormattedHoraLlegada("HH:mm"));
        this.textViewFechaSalida.setText(reserva.getFormattedFechaSalida("dd/MM/yyyy"));
        this.textViewHoraSalida.setText(reserva.getFormattedHoraSalida("HH:mm"));
        this.spinnerDelegacion.setPrompt(getString(R.string.elegir_parking));

        // The dropdown shows each Delegacion through its toString, which is how ArrayAdapter
        // renders items by default.
        ArrayAdapter<Delegacion> adapter = new ArrayAdapter<Delegacion>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, delegaciones);
        this.spinnerDelegacion.setAdapter(adapter);

        alertDialog.setTitle(getString(R.string.oops));
        // The empty handler still gives the dialog a button; AlertDialog dismisses itself after
        // any button click.
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        //region SETTERs
        spinnerDelegacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Copies the selected entry's id into the booking; for example, picking the second
                // entry sets the branch to 3.
                reserva.setIdDelegacion(((Delegacion) spinnerDelegacion.getSelectedItem()).getIdDelegacion());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //endregion

        //region Pickers
        textViewFechaLlegada.setOnClickListener(fechaLlegadaPicker);
        textViewHoraLlegada.setOnClickListener(horaLlegadaPicker);
        textViewFechaSalida.setOnClickListener(fechaSalidaPicker);
        textViewHoraSalida.setOnClickListener(horaSalidaPicker);
        //endregion

        //region BOTONES
        buttonComprobarFechas.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isValid also rebuilds errores, which the else branch shows when validation
                // fails.
                if (isValid()) {
                    Log.d(TAG, "Hora: " + reserva.getFormattedHoraLlegada());

                    // Disabled so a second request can't start while one is running; both
                    // onCancelled and onPostExecute enable it again.
                    buttonComprobarFechas.setEnabled(false);

                    Log.d(TAG, "Hora: " + reserva.getFormattedHoraLlegada());

                    // Anonymous JSON subclass whose callbacks run around the request started by
                    // execute below, with the parameters listed there.
                    JSON webservicePrecio = new JSON() {
                        //region JSON
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog.setTitle(getString(R.string.reserva));
                            progressDialog.setMessage(getString(R.string.mensaje_calculo_reserva));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // The address is written to a static field of JSON in onPreExecute, so
                            // it is shared by every JSON instance and is set before the request
                            // goes out.
                            JSON.WEBSERVICE_URL = "http://www.reservas.example/webservice/precio/";
                        }

                        @Override
                        protected void onCancelled() {
                            super.onCancelled();
                            progressDialog.dismiss();
                            buttonComprobarFechas.setEnabled(true);
                            Toast.makeText(getActivity(), getString(R.string.error_conexion),
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        protected void onPostExecute(JSONArray jsonArray) {
                            super.onPostExecute(jsonArray);
                            progressDialog.dismiss();
                            buttonComprobarFechas.setEnabled(true);

                            Log.d(TAG, jsonArray.toString());

                            try {
                                // The reply's first object must hold a boolean "error", a
                                // "precios" array whose first item has "precio", and a "lavados"
                                // object with both wash prices. A missing key throws
                                // JSONException, which shows the same no-availability message as
                                // error true.
                                if (!jsonArray.getJSONObject(0).getBoolean("error")) {
                                    reserva.setPasajero(Integer.parseInt(pasajero.getText().toString()));
                                    reserva.setPrecioParking(jsonArray.getJSONObject(0).getJSONArray("precios").getJSONObject(0).getDouble("precio"));
                                    // The wash prices go into static fields of
                                    // FragmentExtraReserva, so they are in place before that
                                    // fragment's refreshView runs a few lines below.
                                    FragmentExtraReserva.precioLavadoExterior = jsonArray.getJSONObject(0).getJSONObject("lavados").getDouble("lavado_exterior");
                                    FragmentExtraReserva.precioLavadoCompleto = jsonArray.getJSONObject(0).getJSONObject("lavados").getDouble("lavado_completo");

                                    //Comunicamos los datos con la activity principal
                                    listener.setCliente(cliente);
                                    listener.setReserva(reserva);

                                    // The next fragment must be a FragmentExtraReserva for this
                                    // cast to work; it is refreshed with the updated booking
                                    // before next() shows it.
                                    FragmentExtraReserva fragmentExtra = (FragmentExtraReserva) listener.getNextFragment();
                                    fragmentExtra.refreshView();

                                    listener.next();
                                } else {
                                    alertDialog.setMessage(getString(R.string.mensaje_sin_disponibilidad));
                                    alertDialog.show();
                                }
                            } catch (JSONException e) {
                                alertDialog.setMessage(getString(R.string.mensaje_sin_disponibilidad));
                                alertDialog.show();
                            }
                        }
                        //endregion
                    };

                    //Envío de parámetros
                    webservicePrecio.execute(
                            new BasicNameValuePair("delegacion", String.valueOf(reserva.getIdDelegacion())),
                            new BasicNameValuePair("f_llegada", reserva.getFormattedFechaLlegada()),
                            new BasicNameValuePair("h_llegada", reserva.getFormattedHoraLlegada()),
                            new BasicNameValuePair("f_salida", reserva.getFormattedFechaSalida()),
                            new BasicNameValuePair("h_salida", reserva.getFormattedHoraSalida()));
                } else {
                    // Shows every message isValid collected for this click.
                    alertDialog.setMessage(errores);
                    alertDialog.show();
                }
            }
        });
        //endregion
    }

    // Valida algún campo
    public boolean isValid() {
        // Runs all checks instead of stopping at the first failure, adding one message per failed
        // check to errores so a single dialog lists them all. For example, a blank passenger field
        // plus missing dates gives two lines.
        boolean exit = true;
        // Reset on each call so messages from earlier clicks don't pile up.
        this.errores = new String();

        if (TextUtils.isEmpty(textViewFechaLlegada.getText().toString()) ||
                TextUtils.isEmpty(textViewFechaSalida.getText().toString())) {
            exit = false;
            this.errores += getString(R.string.seleccione_fechas) + "\n";
        }
        if (TextUtils.isEmpty(textViewHoraLlegada.getText().toString()) ||
                TextUtils.isEmpty(textViewHoraSalida.getText().toString())) {
            exit = false;
            this.errores += getString(R.string.seleccione_horas) + "\n";
        }
        // This check uses the dates and times stored in the booking, not the text views.
        if (!reserva.validarFechas()) {
            exit = false;
            this.errores += getString(R.string.mensaje_fecha_hora_superior) + "\n" +
                    getString(R.string.mensaje_fecha_hora_superior_actual);
        }
        //region Validacion pasajero
        if (pasajero.getText().toString().trim().isEmpty()) {
            // The text is trimmed first, so input made only of spaces counts as empty.
            exit = false;
            this.errores += getString(R.string.validacion_pasajero) + "\n";
        }
        //endregion

        return exit;
    }

    //region FECHA
    final private View.OnClickListener fechaLlegadaPicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a date dialog inside a DialogFragment made by DialogPicker, seeded with the
            // booking's current arrival date.
            DialogFragment newFragment = DialogPicker.newInstance(new DialogPicker.Factory() {
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Starts from the current moment and replaces only year, month and
                            // day; the time of day is stored separately through setHoraLlegada.
                            // DatePicker months are zero-based like Calendar.MONTH, so March
                            // arrives as 2 and is passed on unchanged.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            reserva.setFechaLlegada(calendar);
                            textViewFechaLlegada.setText(reserva.getFormattedFechaLlegada("dd/MM/yyyy"));
                        }
                    }, reserva.getFechaLlegada().get(Calendar.YEAR),
                            reserva.getFechaLlegada().get(Calendar.MONTH),
                            reserva.getFechaLlegada().get(Calendar.DAY_OF_MONTH));
                }
            });

            // The tag names this dialog fragment inside the fragment manager.
            newFragment.show(getFragmentManager(), "fechaLlegadaPicker");
        }
    };

    final private View.OnClickListener fechaSalidaPicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same as the arrival picker, but it reads and writes the departure date.
            DialogFragment newFragment = DialogPicker.newInstance(new DialogPicker.Factory() {
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            reserva.setFechaSalida(calendar);
                            textViewFechaSalida.setText(reserva.getFormattedFechaSalida("dd/MM/yyyy"));
                        }
                    }, reserva.getFechaSalida().get(Calendar.YEAR),
                            reserva.getFechaSalida().get(Calendar.MONTH),
                            reserva.getFechaSalida().get(Calendar.DAY_OF_MONTH));
                }
            });

            newFragment.show(getFragmentManager(), "fechaSalidaPicker");
        }
    };
    //endregion

    //region HORA
    final private View.OnClickListener horaLlegadaPicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a time dialog seeded with the booking's arrival time; the 12- or 24-hour
            // layout follows the device setting.
            DialogFragment fragment = DialogPicker.newInstance(new DialogPicker.Factory() {
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Only hour, minute and second are set, so the date part is today's
                            // date; picking 9:05 gives hour 9, minute 5, second 0.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            calendar.set(Calendar.SECOND, 0);

                            reserva.setHoraLlegada(calendar);
                            textViewHoraLlegada.setText(reserva.getFormattedHoraLlegada("HH:mm"));
                        }
                    }, reserva.getHoraLlegada().get(Calendar.HOUR_OF_DAY),
                            reserva.getHoraLlegada().get(Calendar.MINUTE),
                            DateFormat.is24HourFormat(getActivity()));
                }
            });

            fragment.show(getFragmentManager(), "horaLlegadaPicker");
        }
    };

    final private View.OnClickListener horaSalidaPicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the arrival time picker, but it reads and writes the departure time.
            DialogFragment fragment = DialogPicker.newInstance(new DialogPicker.Factory() {
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            calendar.set(Calendar.SECOND, 0);

                            reserva.setHoraSalida(calendar);
                            textViewHoraSalida.setText(reserva.getFormattedHoraSalida("HH:mm"));
                        }
                    }, reserva.getHoraSalida().get(Calendar.HOUR_OF_DAY),
                            reserva.getHoraSalida().get(Calendar.MINUTE),
                            DateFormat.is24HourFormat(getActivity()));
                }
            });

            fragment.show(getFragmentManager(), "horaSalidaPicker");
        }
    };
    //endregion

    public void llamar() {

        // Builds a single-choice dialog of the two branches with the first one preselected; the
        // choice is kept in delegacionSeleccionada and read when the positive button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.que_numero_llamar));
        builder.setSingleChoiceItems(opcionesLlamada, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                delegacionSeleccionada = item;
            }
        });
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only indices 0 and 1 come from the two options, and each one chooses its
                // branch's phone string resource.
                String tel = null;

                if (delegacionSeleccionada == 0)
                    tel = getString(R.string.telefono_delegacion_alicante);
                if (delegacionSeleccionada == 1)
                    tel = getString(R.string.telefono_delegacion_mallorca);

                try {
                    // ACTION_CALL starts the call without a confirmation screen. If no activity
                    // can handle it, the exception is only logged and the user sees no message.
                    llamada = new Intent(Intent.ACTION_CALL);
                    llamada.setData(Uri.parse(tel));
                    startActivity(llamada);
                } catch (ActivityNotFoundException activityException) {
                    Log.e("dialing-example", getString(R.string.llamada_fallida), activityException);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling closes the dialog but leaves delegacionSeleccionada at the last index
                // chosen.
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment drops its reference to the activity once detached.
        this.listener = null;
    }
}
