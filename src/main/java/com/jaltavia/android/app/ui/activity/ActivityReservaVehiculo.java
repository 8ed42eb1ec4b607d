package com.jaltavia.android.app.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Formulario para el regisgtro de una reserva, utiliza Cliente y Reserva para temportales la informacion
 */
public class ActivityReservaVehiculo extends ActionBarActivity {

    /**
     * Static, so every instance of this screen reads the same wash prices. They are added to the
     * parking price whenever a wash option is chosen.
     */
    public static double precioLavadoExterior;
    public static double precioLavadoCompleto;
    //instanacia de cliente
    private Cliente cliente;
    //instancia de reserva
    private Reserva reserva;
    //preferencias para sabes si entro un usuario ya registrado
    private SharedPreferences sharedPreferences;
    //lista de vehiculos
    private ArrayList<Vehiculo> vehiculos;
    //formateardor de precio
    private DecimalFormat precioFormatter = new DecimalFormat("##0.00 €");

    //referencias a elemntos de interfaz
    private Button buttonReservar;
    private ImageButton buttonAnadirVehiculo;
    private Spinner spinnerVehiculos;
    private CheckBox checkBoxNotificacionSMS;
    private RadioButton rbtnExterior;
    private RadioButton rbtnCompleto;
    private RadioButton rbtnNoLavado;
    private TextView textViewPrecio;

    //varibles de tipo reserva
    private int delegacion;         //Reserva.getIdDelegacion()
    private String fechaLlegada;    //Reserva.getFormattedFechaLlegada()
    private String horaLlegada;     //Reserva.getFormattedHoraLlegada()
    private String fechaSalida;     //Reserva.getFormattedFechaSalida()
    private String horaSalida;      //Reserva.getFormattedHoraSalida()

    //dialog para salir y cerrar sesion
    private AlertDialog alertDialog;

    private static final String TAG = ActivityReservaVehiculo.class.getName();
    //consante para saber a que numero se quiere llamar
    final CharSequence[] opcionesLlamada = { "Alicante", "Mallorca" };

    // valor para mantener seleccionada la opcion del dailog
    private int delegacionSeleccionada;

    //intent para lanzar la llamada
    private Intent llamada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_vehiculo);

        /** TRATAMIENTO PARA LA ROTACION **/
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. The vehicle list is
            // stored as a JSON string and rebuilt through Vehiculo.makeArrayList.
            cliente = (Cliente) savedInstanceState.getSerializable("cliente_instance");
            reserva = (Reserva) savedInstanceState.getSerializable("book_instance");
            vehiculos = Vehiculo.makeArrayList(savedInstanceState.getString("vehicle_instance"));
            Log.d(TAG,savedInstanceState.getString("vehicle_instance"));
        } else {
            cliente = Cliente.getInstance();
            reserva = Reserva.getInstance();
            vehiculos = Vehiculo.getInstance();
            //Sale el primero creado (una lista restaurada ya se guardó en ese orden)
            Collections.reverse(vehiculos);
        }

        //para mantener las preferencias con su clave y valor
        sharedPreferences = getSharedPreferences(
                "preferencias", Context.MODE_PRIVATE);

        //asignamos la vista con su controlador
        spinnerVehiculos            = (Spinner) findViewById(R.id.spinnerVehiculos);
        buttonAnadirVehiculo        = (ImageButton) findViewById(R.id.buttonAnadirVehiculo);
        rbtnExterior                = (RadioButton) findViewById(R.id.radioLavadoExterior);
        rbtnCompleto                = (RadioButton) findViewById(R.id.radioLavadoCompleto);
        rbtnNoLavado                = (RadioButton) findViewById(R.id.radioNoLavado);
        checkBoxNotificacionSMS     = (CheckBox) findViewById(R.id.checkBoxNotificacionSMS);
        textViewPrecio              = (TextView) findViewById(R.id.textViewPrecio);
        buttonReservar              = (Button) findViewById(R.id.buttonReservar);

        //asignamos por defualt los elementos de la reserva anterior
        delegacion = reserva.getIdDelegacion();
        fechaLlegada = reserva.getFormattedFechaLlegada();
        horaLlegada = reserva.getFormattedHoraLlegada();
        fechaSalida = reserva.getFormattedFechaSalida();
        horaSalida = reserva.getFormattedHoraSalida();

        //Ponemos al spinner una label y mostramos los vehiculos
        spinnerVehiculos.setPrompt(getString(R.string.seleccionar_vehiculo));
        // The adapter shows the vehicles list itself, so its order after the reverse above is the
        // order shown.
        spinnerVehiculos.setAdapter(
                new ArrayAdapter<Vehiculo>(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        vehiculos));

        //la opcion por defecto que va a tener de inicio
        rbtnExterior.setChecked(true);
        reserva.setTipoLavado(getString(R.string.exterior));
        // The total is rebuilt from the parking price plus the wash. For example, parking 20.00
        // plus exterior 5.00 gives 25.00. Any earlier wash or SMS amount held in precio is
        // replaced.
        reserva.setPrecio(reserva.getPrecioParking() + ActivityReservaVehiculo.precioLavadoExterior);
        reserva.setPrecioLavado(ActivityReservaVehiculo.precioLavadoExterior);

        //Los tipos de lavado se muestran con su precio correspondiente
        rbtnExterior.setText(getString(R.string.exterior) + " (" + ActivityReservaVehiculo.precioLavadoExterior + "€)");
        // This concatenates the raw double, not precioFormatter output. For example, 5.0 shows as
        // "(5.0€)".
        rbtnCompleto.setText(getString(R.string.completo) + " (" + ActivityReservaVehiculo.precioLavadoCompleto + "€)");

        /** LISTENERs **/
        //listen spinner por si se selecciona otro vehiculo diferente a uno de principio
        spinnerVehiculos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner also reports its first selection after layout, so reserva gets the first
                // vehicle without a tap. With an empty list this is never called.
                reserva.setVehiculo((Vehiculo) spinnerVehiculos.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //listen añadir vehiculo
        buttonAnadirVehiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityReservaVehiculo.this, ActivityAnadirVehiculo.class);

                //dependiento de la seleccion de lavado abra un extra
                if (rbtnExterior.isChecked()) {
                    // Wash codes passed between screens: 1 is exterior, 2 is complete and 3 is no
                    // wash. The same codes are read back further down in onCreate.
                    intent.putExtra("lavado", 1);
                } else if (rbtnCompleto.isChecked()) {
                    intent.putExtra("lavado", 2);
                } else if (rbtnNoLavado.isChecked()) {
                    intent.putExtra("lavado", 3);
                }

                startActivity(intent);

                // This screen closes here. The wash choice survives only through the "lavado"
                // extra.
                finish();
            }
        });

        /** LISTENERS PARA EL TIPO DE LAVADO **/
        rbtnExterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only on a click that leaves the button checked. Checking it from code does
                // not trigger this.
                if (rbtnExterior.isChecked()) {
                    //Seteamos la reserva con su tipo de lavado
                    reserva.setTipoLavado(getString(R.string.exterior));
                    //ponemos su precio a la precio dela reserva nueva
                    reserva.setPrecio(reserva.getPrecioParking() + ActivityReservaVehiculo.precioLavadoExterior
                            + (checkBoxNotificacionSMS.isChecked() ? Reserva.PRECIO_SMS : 0));
                    //seteamos el valor del lavado
                    reserva.setPrecioLavado(ActivityReservaVehiculo.precioLavadoExterior);
                    //mostramos en el views el precio formateado
                    textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));
                }
            }
        });
        rbtnCompleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is parking plus complete wash, plus the SMS notice when it is
                // checked. For example, parking 20.00 and complete 12.00 show as "32.00 €".
                if (rbtnCompleto.isChecked()) {
                    reserva.setTipoLavado(getString(R.string.completo));

                    //ponemos su precio a la precio dela reserva nueva
                    reserva.setPrecio(reserva.getPrecioParking() + ActivityReservaVehiculo.precioLavadoCompleto
                            + (checkBoxNotificacionSMS.isChecked() ? Reserva.PRECIO_SMS : 0));

                    //seteamos el valor del lavado
                    reserva.setPrecioLavado(ActivityReservaVehiculo.precioLavadoCompleto);

                    //mostramos en el views el precio formateado
                    textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));
                }
            }
        });
        rbtnNoLavado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no wash the total falls back to the parking price (and the SMS notice), and
                // precioLavado is set to 0.0.
                if (rbtnNoLavado.isChecked()) {
                    reserva.setTipoLavado(getString(R.string.no));

                    //ponemos el precio de la reserva nueva por su precio alojamiento
                    reserva.setPrecio(reserva.getPrecioParking()
                            + (checkBoxNotificacionSMS.isChecked() ? Reserva.PRECIO_SMS : 0));

                    //seteamos el valor del precio del lavado
                    reserva.setPrecioLavado(0.0);

                    //mostramos en el views el precio formateado
                    textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));
                }
            }
        });
        // The surcharge is applied as a delta on the current total, so the box must change state
        // exactly once per real change. This listener is attached before setChecked below, so
        // restoring a saved SMS choice also adds its 0.25.
        checkBoxNotificacionSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reserva.setNotificacionSms(isChecked);

                /** Suma o resta 0.25€ dependiendo del check **/
                if(isChecked){
                    // For example, 25.00 becomes 25.25, and unchecking brings it back to 25.00.
                    reserva.setPrecio(reserva.getPrecio()+Reserva.PRECIO_SMS);
                }else{
                    reserva.setPrecio(reserva.getPrecio()-Reserva.PRECIO_SMS);
                }

                //mostramos en el views el precio formateado
                textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));
            }
        });


        /** PAQUETES **/
        Bundle bundle = getIntent().getExtras();

        /**Selccinamos el tipo de lavado segun el Extra enviado.*/
        if (getIntent().hasExtra("lavado")) {
            // hasExtra returned true, so bundle is not null here. performClick checks the button
            // and runs its click listener, so the wash type, precio and precioLavado follow it.
            if (bundle.getInt("lavado") == 1) {
                rbtnExterior.performClick();
            } else if (bundle.getInt("lavado") == 2) {
                rbtnCompleto.performClick();
            } else if (bundle.getInt("lavado") == 3) {
                rbtnNoLavado.performClick();
            }
        }
        //Seleccionamos msg
        checkBoxNotificacionSMS.setChecked(reserva.getNotificacionSMS());

        //Formateamos el precio para mostrarlo.
        textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));

        //Al pulsar el boton se ejecuta esta accion
        buttonReservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //abra una nueva activity
                Intent intent = new Intent(ActivityReservaVehiculo.this, ActivityServiciosVip.class);

                //dependiento de la seleccion de lavado abra un extra
                if (rbtnExterior.isChecked()) {
                    // Same wash codes as for ActivityAnadirVehiculo.
                    intent.putExtra("lavado", 1);
                } else if (rbtnCompleto.isChecked()) {
                    intent.putExtra("lavado", 2);
                } else if (rbtnNoLavado.isChecked()) {
                    intent.putExtra("lavado", 3);
                }

                // No finish() here, so this screen stays on the back stack behind
                // ActivityServiciosVip.
                startActivity(intent);
            }
        });
    }

    /**
     * Se ejecta al reanudar la activity
     */
    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Si la preferencia de email existe getString() entonces usuario registrado
         * Si la preferencia de email no existe, es porque no hizo ningun registro entonces
         * que termine.
         */
        if (sharedPreferences.getString("email", null) != null) {

        } else {
            // Only the presence of the "email" key is checked. Without it this screen closes every
            // time it resumes, including after logout.
            finish();
        }
    }

    /**
     * Offers the two delegations and calls the one chosen. Indices follow the order of
     * opcionesLlamada: 0 is Alicante and 1 is Mallorca.
     */
    public void llamar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.que_numero_llamar));

        // Item 0 is shown preselected, so delegacionSeleccionada starts at 0 on every opening and
        // changes only when an item is tapped.
        delegacionSeleccionada = 0;
        builder.setSingleChoiceItems(opcionesLlamada, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                //Identificaremos el RadioButton seleccionado
                delegacionSeleccionada = item;
            }
        });

        //al pulsar aceptar se llama a la delegacion seleccionada
        builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                /**
                 * Encuentre el telefono al que se va a llamar
                 */
                String tel = null;

                if (delegacionSeleccionada == 0)
                    tel = getString(R.string.telefono_delegacion_alicante);

                if (delegacionSeleccionada == 1)
                    tel = getString(R.string.telefono_delegacion_mallorca);


                /**
                 * Try-Catch encargado de realizar la llamada
                 */
                try {
                    llamada = new Intent(Intent.ACTION_CALL);
                    // No scheme is added here, so the string resources must already be call URIs
                    // for ACTION_CALL to dial them.
                    llamada.setData(Uri.parse(tel));
                    startActivity(llamada);
                } catch (ActivityNotFoundException activityException) {
                    // Only a missing dialer is caught. It is logged and the user sees nothing.
                    Log.e("dialing-example", getString(R.string.llamada_fallida), activityException);
                }
            }
        });
        //añadimos su funcionamiento al pulsar el boton cancelar
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        //mostraramos el dialogo
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Inflará el item del menu a la action bar, si esta presente
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        //Añadimos el texto para cerrar la sesion
        MenuItem cerrarSession = menu.findItem(R.id.action_settings);
        // The action_settings item is reused as the log-out entry.
        cerrarSession.setTitle(getString(R.string.cerrar_sesion));
        return true;
    }

    /**
     * Metodo encargado de las acciones que se ejecutaran al pulsar un elemento
     * delmenu
     *
     * @param item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Booking again restarts the date step and closes this screen.
        if (item.getItemId() == R.id.reservar) {
            startActivity(new Intent(this, ActivityReservaFechas.class));
            finish();
        } else if (item.getItemId() == R.id.reservas) {
            //abre ventana ActivityLista Reservas
            Intent i = new Intent(this, ActivityListaReservas.class);
            startActivity(i);

        } else if (item.getItemId() == R.id.mapas) {
            Intent intent = new Intent(this, ActivityMapa.class);
            startActivity(intent);

        } else if (item.getItemId() == R.id.recogida) {
            llamar();

        } else if (item.getItemId() == R.id.salir) {
            // Crear nuevo AlertDialog
            alertDialog = new AlertDialog.Builder(this).create();
            // Título del AlertDialog
            alertDialog.setTitle(getString(R.string.desea_salir));
            // Incluir los dos botones. Esto se tiene que hacer antes del show()
            // Botón Cancelar
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.cancelar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Botón Aceptar
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After closing this screen, the whole task is sent to the background.
                            ActivityReservaVehiculo.this.finish();
                            ActivityReservaVehiculo.this.moveTaskToBack(true);
                        }
                    });
            alertDialog.show();

        } else if (item.getItemId() == R.id.action_settings) {
            // Crear nuevo AlertDialog
            alertDialog = new AlertDialog.Builder(this).create();
            // Título del AlertDialog
            alertDialog.setTitle(getString(R.string.desea_cerrar_sesion));
            // Incluir los dos botones. Esto se tiene que hacer antes del show()
            // Botón Cancelar
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.cancelar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Botón Aceptar
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Eliminamos las clave/valor 'email' y 'password'
                            sharedPreferences.edit().remove("email").commit();
                            // Removing both credentials makes onResume close any screen that
                            // checks for "email".
                            sharedPreferences.edit().remove("password").commit();
                            // Limpiamos la lista de vehiculos guardada, session cerrada
                            Vehiculo.getInstance().clear();
                            // Lanzamos la activity 'ActivityHome', que solicitara
                            // nuevamente las credenciales de acceso.
                            startActivity(new Intent(ActivityReservaVehiculo.this, ActivityHome.class));
                            finish();
                        }
                    });
            alertDialog.show();
        }
        // Every item is reported as handled, including unknown ids.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        Log.d(TAG, Vehiculo.toJSONArray(vehiculos).toString());

        // The vehicles are saved as a JSON string under the key that onCreate reads back. super is
        // called last, so the view state is also saved.
        savedInstanceState.putSerializable("vehicle_instance", Vehiculo.toJSONArray(vehiculos).toString());
        savedInstanceState.putSerializable("cliente_instance", cliente);
        savedInstanceState.putSerializable("book_instance",reserva);
        super.onSaveInstanceState(savedInstanceState);
    }
}
