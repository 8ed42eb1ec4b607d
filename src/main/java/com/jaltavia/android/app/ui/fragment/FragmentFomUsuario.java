/*
 * Collects a new customer's first name, surname, postal code, mobile, email and how they heard of
 * the service, as the first step of a booking flow hosted by an activity that implements
 * FragmentInteraction. When the next button is tapped, every field is checked and all failures are
 * shown together in one DialogMessage. If nothing fails, a Cliente and an empty Reserva are handed
 * to the host, the next fragment is cast to FragmentNuevoVehiculo and refreshed, and the host
 * moves forward. Form contents survive recreation: onSaveInstanceState snapshots the fields into
 * cliente, and onViewCreated writes them back.
 */
package com.jaltavia.android.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.utils.helpers.EmailValidator;
import com.jaltavia.android.app.utils.helpers.LanguageHelpers;
import com.jaltavia.android.app.utils.listener.FragmentInteraction;

public class FragmentFomUsuario extends Fragment {

    /**
     * These fields are read on submit and on save, and their text goes into Cliente exactly as
     * typed, without trimming.
     */
    private EditText nombre, apellido, codigoPostal, movil, email;
    private Button buttonReservar;
    private Spinner spinner;
    private Cliente cliente;
    private Intent intent;
    /**
     * Host activity, set in onAttach and cleared in onDetach; the click handler below calls it on
     * every valid submit.
     */
    private FragmentInteraction mListener;
    private Reserva reserva;


    // TAG
    private static final String TAG = FragmentFomUsuario.class.getName();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for any host that does not implement FragmentInteraction, and the
            // rethrown exception names that host.
            this.mListener = (FragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_nuevo_usuario, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Imprimimos el idioma
        Log.d(TAG, "Idioma: " + LanguageHelpers.getLanguage());


        nombre = (EditText) view.findViewById(R.id.nombre);
        apellido = (EditText) view.findViewById(R.id.apellido);
        codigoPostal = (EditText) view.findViewById(R.id.codigo_postal);
        movil = (EditText) view.findViewById(R.id.movil);
        email = (EditText) view.findViewById(R.id.email);
        spinner = (Spinner) view.findViewById(R.id.spinner_conocida);
        spinner.setPrompt(getString(R.string.como_conocio));
        // Items come from array_conoce; the selected 0-based position is what gets stored as
        // Cliente formaConoce and later restored with setSelection.
        spinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.array_conoce)));

        // Restoring must come after the views are looked up and the adapter is set, because
        // getDataInstance writes into these views and setSelection needs the spinner items in
        // place.
        if (savedInstanceState != null) {
            getDataInstance(savedInstanceState);
        }

        view.findViewById(R.id.btn_siguiente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gathers one line per failed check, each ending in a newline; it stays empty only
                // when the whole form is valid.
                String validacion = "";

                // Emptiness is tested on trimmed text but size on the raw text, so a name of only
                // spaces fails as empty, while 251 characters including spaces fails as too long.
                if (nombre.getText().toString().trim().isEmpty()) {
                    validacion += getString(R.string.validacion_nombre) + "\n";
                } else if (nombre.getText().toString().length() > 250) {

                    validacion += getString(R.string.validacion_nombre_size) + "\n";
                }


                if (apellido.getText().toString().trim().isEmpty()) {
                    validacion += getString(R.string.validacion_apellido) + "\n";
                } else if (apellido.getText().toString().length() > 250) {

                    validacion += getString(R.string.validacion_apellido_size) + "\n";
                }

                // The postal code limit is 10 characters, so an 11-character entry gets the size
                // message.
                if (codigoPostal.getText().toString().trim().isEmpty()) {
                    validacion += getString(R.string.validacion_codigo_postal) + "\n";
                } else if (codigoPostal.getText().toString().length() > 10) {

                    validacion += getString(R.string.validacion_codigo_postal_size) + "\n";
                }


                // validar el email
                if (email.getText().toString().trim().isEmpty()) {
                    validacion += getString(R.string.validacion_email) + "\n";
                } else if (email.getText().toString().length() > 250) {

                    validacion += getString(R.string.validacion_email_size) + "\n";
                } else if (!EmailValidator.validate(email.getText().toString())) {

                    validacion += getString(R.string.validacion_email_valido) + "\n";
                }

                // Mobile is optional: an empty value passes, and only a length over 15 is
                // reported.
                if (movil.getText().toString().length() > 15) {
                    validacion += getString(R.string.validacion_telefono_size) + "\n";
                }

                if (!validacion.isEmpty()) {
                    DialogMessage dialogMessage = new DialogMessage();
                    Bundle bundle = new Bundle();
                    // Drops the final newline, so "A\nB\n" becomes "A\nB"; validacion is non-empty
                    // here, so length - 1 is at least 0.
                    bundle.putString("message", validacion.substring(0, validacion.length() - 1));
                    dialogMessage.setArguments(bundle);
                    dialogMessage.show(getFragmentManager(), "DialogMessage");
                    // Returning here leaves the host's cliente and reserva unchanged until the
                    // form passes.
                    return;
                }

                cliente = new Cliente();
                cliente.setNombre(nombre.getText().toString());
                cliente.setApellidos(apellido.getText().toString());
                cliente.setCodigoPostal(codigoPostal.getText().toString());
                cliente.setEmail(email.getText().toString());
                cliente.setMovil(movil.getText().toString());
                cliente.setFormaConoce(spinner.getSelectedItemPosition());
                cliente.setPassword("0000"); // default

                Reserva reserva = new Reserva();
                Bundle b = new Bundle();
                b.putSerializable("cliente", cliente);
                b.putSerializable("reserva", reserva);


                // Both objects go to the host before the next fragment is refreshed, because
                // FragmentNuevoVehiculo.refreshView reads them back through getReserva and
                // getCliente.
                mListener.setCliente(cliente);
                mListener.setReserva(reserva);
                if(mListener.getNextFragment() == null )
                    Log.d(TAG,"FragmentNuevoVehiculo null");

                ((FragmentNuevoVehiculo) mListener.getNextFragment()).refreshView();
                // The host advances only after the vehicle form has been wired to the new reserva
                // and cliente.
                mListener.next();


            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onSaveInstanceState");
        // Rebuilds cliente from the current fields, so unsubmitted typing is kept, then stores it
        // together with reserva under the keys that getDataInstance reads.
        setDataInstance();
        savedInstanceState.putSerializable("cliente_instance", cliente);
        savedInstanceState.putSerializable("book_instance", reserva);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void setDataInstance() {
        cliente = new Cliente();
        cliente.setNombre(nombre.getText().toString());
        cliente.setApellidos(apellido.getText().toString());
        cliente.setCodigoPostal(codigoPostal.getText().toString());
        cliente.setEmail(email.getText().toString());
        cliente.setMovil(movil.getText().toString());
        cliente.setFormaConoce(spinner.getSelectedItemPosition());

        // The saved reserva is always a fresh empty Reserva, not the one handed to the host.
        reserva = new Reserva();
    }

    private void getDataInstance(Bundle savedInstanceState) {

        // These keys must match the ones written in onSaveInstanceState; the values are cast back
        // to Cliente and Reserva.
        cliente = (Cliente) savedInstanceState.getSerializable("cliente_instance");
        reserva = (Reserva) savedInstanceState.getSerializable("book_instance");

        nombre.setText(cliente.getNombre());
        apellido.setText(cliente.getApellidos());
        codigoPostal.setText(cliente.getCodigoPostal());
        email.setText(cliente.getEmail());
        movil.setText(cliente.getMovil());
        // formaConoce is restored as a spinner position, the inverse of getSelectedItemPosition on
        // submit.
        spinner.setSelection(cliente.getFormaConoce());

    }

}
