/*
 * Second step of the booking flow: collects a vehicle's plate, make, model and colour and attaches
 * the vehicle to the Reserva held by the host through FragmentInteraction. The buttons do nothing
 * until refreshView runs. The previous step calls it before moving forward, and onViewCreated
 * calls it after a restore; it pulls the current reserva and cliente from the host and wires the
 * send and back buttons. On send, the static validar checks the four fields; on success the
 * vehicle is stored in the reserva, both objects go back to the host, the next fragment is
 * refreshed and the host advances.
 */
package com.jaltavia.android.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.utils.listener.FragmentInteraction;

public class FragmentNuevoVehiculo extends Fragment {

    /**
     * One object is reused across sends, and each valid send overwrites its fields; setVehiculo
     * replaces it with a fresh object when state is saved.
     */
    private Vehiculo vehiculo = new Vehiculo();
    private EditText edTxtMatricula, edTxtMarca, edTxtModelo, edTxtColor;
    private Button btnEnviar, btnAtras;
    private View view;
    private FragmentInteraction listener;
    private Reserva reserva;
    private Cliente cliente;

    private static final String TAG = FragmentNuevoVehiculo.class.getName();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails for any host that does not implement FragmentInteraction, and the rethrown
            // exception names that host.
            this.listener = (FragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentInteraction");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        edTxtMatricula = (EditText) view.findViewById(R.id.edTxtMatricula);
        edTxtMarca = (EditText) view.findViewById(R.id.edTxtMarca);
        edTxtModelo = (EditText) view.findViewById(R.id.edTxtModelo);
        edTxtColor = (EditText) view.findViewById(R.id.edTxtColor);
        btnEnviar = (Button) view.findViewById(R.id.btnAltaVehiculo);
        btnAtras = (Button) view.findViewById(R.id.btnAtras);

        // On restore, the fields are refilled from the saved Vehiculo and then refreshView wires
        // the buttons; listener is already set, because onAttach runs before the view is created.
        if(savedInstanceState != null) {
            getVehiculo(savedInstanceState);
            // actualizar la vista con los datos
            refreshView();
        }

    }

    /**
     * The button listeners are attached only here, so the form cannot be sent until this has run;
     * each call replaces any earlier listeners.
     */
    public void refreshView() {

        // The current objects are fetched from the host on every call, so each call picks up
        // whatever FragmentFomUsuario set last.
        this.reserva = listener.getReserva();
        this.cliente = listener.getCliente();


        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Si existe algun error, validar muestra un diálogo
                if (validar(getActivity(), getFragmentManager(), edTxtMatricula, edTxtMarca, edTxtModelo, edTxtColor)) {
                    // No hay errores en el formulario

                    vehiculo.setColor(edTxtColor.getText().toString());
                    vehiculo.setMarca(edTxtMarca.getText().toString());
                    vehiculo.setModelo(edTxtModelo.getText().toString());
                    vehiculo.setMatricula(edTxtMatricula.getText().toString());

                    // reserva is the host's object fetched in refreshView; the vehicle is attached
                    // to it before it is handed back.
                    reserva.setVehiculo(vehiculo);
                    listener.setReserva(reserva);
                    listener.setCliente(cliente);

                    ((FragmentFechasReserva) listener.getNextFragment()).refreshView();

                    // The host advances only after the next fragment, cast to
                    // FragmentFechasReserva, has been refreshed.
                    listener.next();

                }
            }
        });

        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back neither validates nor saves the current edits.
                listener.previous();
            }
        });
    }

    /**
     * The vehicle form's checks, also run by ActivityAnadirVehiculo. Every failed check is listed
     * in one DialogMessage; true when the form passes.
     */
    public static boolean validar(Context context, FragmentManager fragmentManager, EditText edTxtMatricula,
                                  EditText edTxtMarca, EditText edTxtModelo, EditText edTxtColor) {
        // Gathers one line per failed check; for example, an 11-character plate and an empty
        // colour give two lines.
        String validacion = "";

        // validar si la matricula viene vacia
        if (edTxtMatricula.getText().toString().trim().isEmpty()) {
            // The plate's emptiness is tested on trimmed text, but its 10-character limit is
            // tested on the raw text.
            validacion += context.getString(R.string.validacion_matricula) + "\n";
        } else if (edTxtMatricula.getText().toString().length() > 10) {
            validacion += context.getString(R.string.validacion_matricula_size) + "\n";
        }


        // VALIDAR QUE LA MARCA VENGA INFORMADA
        if (edTxtMarca.getText().toString().trim().isEmpty()) {
            // Make, model and colour are checked only for emptiness, with no length limit.
            validacion += context.getString(R.string.validacion_marca) + "\n";
        }

        //VALIDAR QUE EL MODELO VENGA INFORMADO
        if (edTxtModelo.getText().toString().trim().isEmpty()) {
            validacion += context.getString(R.string.validacion_modelo) + "\n";
        }

        //VALIDAR QUE EL COLOR VENGA INFORMADO
        if (edTxtColor.getText().toString().trim().isEmpty()) {
            validacion += context.getString(R.string.validacion_color) + "\n";
        }


        // Si existe algun error, mostrar un diálogo
        if (!validacion.isEmpty()) {
            DialogMessage dialogMessage = new DialogMessage();
            Bundle bundle = new Bundle();
            // Removes the trailing newline; validacion is non-empty here, so the substring end is
            // at least 0.
            bundle.putString("message", validacion.substring(0, validacion.length() - 1));
            dialogMessage.setArguments(bundle);
            dialogMessage.show(fragmentManager, "DialogMessage");
        }
        // True exactly when no check failed; the dialog is shown only in the other case.
        return validacion.isEmpty();
    }

    /**
     * Snapshots the current field text into a new Vehiculo; only onSaveInstanceState calls this.
     */
    private void setVehiculo() {
        vehiculo = new Vehiculo();
        vehiculo.setMatricula(edTxtMatricula.getText().toString());
        vehiculo.setMarca(edTxtMarca.getText().toString());
        vehiculo.setModelo(edTxtModelo.getText().toString());
        vehiculo.setColor(edTxtColor.getText().toString());
    }

    private void getVehiculo(Bundle savedInstanceState) {
        // The key matches the one written in onSaveInstanceState.
        vehiculo = (Vehiculo) savedInstanceState.getSerializable("vehicle_instance");

        edTxtMatricula.setText(vehiculo.getMatricula());
        edTxtMarca.setText(vehiculo.getMarca());
        edTxtModelo.setText(vehiculo.getModelo());
        edTxtColor.setText(vehiculo.getColor());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onSaveInstanceState");
        // The snapshot is taken before storing it, so edits that were never sent are saved too.
        setVehiculo();
        savedInstanceState.putSerializable("vehicle_instance", vehiculo);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_anadir_vehiculo, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
