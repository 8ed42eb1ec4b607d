/*
 * Shows the main data of one reservation, taken from the launching intent's extras. The delegation
 * id is turned into a name, the vehicle id is looked up in the shared Vehiculo list, and the wash,
 * dates, times and price are copied into the layout's text views. The Volver button opens the
 * reservation list and closes this screen. The intent must carry extras, since the bundle is read
 * without a null check.
 */
package com.jaltavia.android.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Vehiculo;

import java.text.DecimalFormat;

/**
 * Se visualizan los datos más importantes de cada una de las reservas
 */
public class ActivityResumenListaReservas extends Activity {

    //declaración de variables
    private Bundle bundle;
    private TextView txtDelegacion, txtVehiculo, txtLavado;
    private TextView txtFechaLlegada, txtHoraLlegada;
    private TextView txtFechaSalida, txtHoraSalida;
    /**
     * Receives the "precio" extra through precioFormatter, so 32.5 is shown as "32.50 €".
     */
    private TextView txtPrecio;
    private Button btnVolver;
    // formateardor de precio
    private DecimalFormat precioFormatter = new DecimalFormat("##0.00 €");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_lista_reservas);

        /* Identificación de los elementos del layout */
        txtDelegacion = (TextView) findViewById(R.id.txtDelegacion);
        txtVehiculo = (TextView) findViewById(R.id.txtVehiculo);
        txtLavado = (TextView) findViewById(R.id.txtLavado);
        txtFechaLlegada = (TextView) findViewById(R.id.txtFechaLlegada);
        txtHoraLlegada = (TextView) findViewById(R.id.txtHoraLlegada);
        txtFechaSalida = (TextView) findViewById(R.id.txtFechaSalida);
        txtHoraSalida = (TextView) findViewById(R.id.txtHoraSalida);
        txtPrecio = (TextView) findViewById(R.id.txtPrecio);
        btnVolver = (Button) findViewById(R.id.btnVolver);


        /* Identificación de los elementos recibidos en el intent */
        bundle  = getIntent().getExtras();

        // Only ids 2 and 3 are mapped, to Alicante and Mallorca. Any other id leaves the
        // delegation text as the layout set it.
        if (bundle.getInt("idDelegacion") == 2) {
            txtDelegacion.setText(getString(R.string.activity_delegacion_alicante));
        } else if (bundle.getInt("idDelegacion") == 3) {
            txtDelegacion.setText(getString(R.string.activity_delegacion_mallorca));

        }

        // Compares the "vehiculo" extra with every vehicle id, so that extra must be present. When
        // no id matches, the text keeps its layout value. When several match, the last one wins.
        for (Vehiculo v : Vehiculo.getInstance()){
            if (bundle.getString("vehiculo").equals(v.getIdVehiculo())) {
                 txtVehiculo.setText(v.toString());
            } 
        }

        txtLavado.setText(bundle.getString("lavado"));

        txtFechaLlegada.setText(bundle.getString("fechaLlegada"));
        txtHoraLlegada.setText(bundle.getString("horaLlegada"));
        txtFechaSalida.setText(bundle.getString("fechaSalida"));
        txtHoraSalida.setText(bundle.getString("horaSalida"));

        // Formatea las cifras y se transforman a  un formato de tipo String
        txtPrecio.setText(precioFormatter.format(bundle.getDouble("precio")));

        //execution of listener in the button "VOLVER"
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lanza la activity ListaReservas
                Intent intent = new Intent(ActivityResumenListaReservas.this, ActivityListaReservas.class);
                // A new list activity is started and this one is finished, so Back from the list
                // does not return to this summary.
                startActivity(intent);
                // finaliza la activity
                finish();
            }
        });
    }
}
