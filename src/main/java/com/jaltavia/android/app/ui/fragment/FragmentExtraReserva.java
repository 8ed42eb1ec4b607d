/*
 * A booking page where the user chooses a washing option and an optional SMS notice and sees the
 * running price. refreshView pulls the shared Reserva and Cliente from the host through the
 * FragmentInteraction listener and looks up the views on the stored page view. It then resets the
 * choices and attaches listeners that recompute the price on every change. The reserve button
 * writes both objects back to the host, refreshes the summary page and advances the pager. The
 * listener is the host activity, cast in onAttach and cleared in onDetach, so refreshView and the
 * click handlers only work while the fragment is attached.
 */
package com.jaltavia.android.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.utils.listener.FragmentInteraction;

import java.text.DecimalFormat;

public class FragmentExtraReserva extends Fragment {

	private final String TAG = FragmentExtraReserva.class.getName();
	private View view;

	private RadioButton rbtnExterior;
	private RadioButton rbtnCompleto;
	private RadioButton rbtnNoLavado;
	private CheckBox checkBoxNotificacionSMS;
	private TextView textViewPrecio;
	private Button button;

	private Reserva reserva;
	private Cliente cliente;
	/**
	 * Prints at least one integer digit and exactly two decimals followed by the euro sign, using
	 * the default locale's decimal separator. For example, 25.5 prints as 25.50 €.
	 */
	private DecimalFormat precioFormatter = new DecimalFormat("##0.00 \u20ac");

	private FragmentInteraction listener;

	/**
	 * These statics are shared by every instance and hold 0.0 until assigned elsewhere.
	 * refreshView and the radio listeners read them on each use.
	 */
	public static double precioLavadoExterior;
	public static double precioLavadoCompleto;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast when the host activity does not implement FragmentInteraction, naming the
		// activity in the message.
		try {
			listener = (FragmentInteraction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FragmentInteraction");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_reserva_extra, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Stored so refreshView can look up its views after onViewCreated has returned.
		this.view = view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	/**
	 * Needs the view stored in onViewCreated, so it must run after this page's view exists. Each
	 * call resets the choice to exterior wash without the SMS notice, and the price to parking plus
	 * that wash. For example, parking 20.00 plus wash 5.00 gives 25.00.
	 */
	public void refreshView() {
		reserva = listener.getReserva();
		cliente = listener.getCliente();

		Log.d(TAG, "");

		button = (Button) view.findViewById(R.id.buttonReservar);
		rbtnExterior = (RadioButton) view.findViewById(R.id.radioLavadoExterior);
		rbtnCompleto = (RadioButton) view.findViewById(R.id.radioLavadoCompleto);
		rbtnNoLavado = (RadioButton) view.findViewById(R.id.radioNoLavado);
		checkBoxNotificacionSMS = (CheckBox) view.findViewById(R.id.checkBoxNotificacionSMS);
		textViewPrecio = (TextView) view.findViewById(R.id.textViewPrecio);

		// On a repeat call the check-change listener from the previous call is still attached. If
		// the box was checked, that listener clears the SMS flag and subtracts the SMS price on
		// the new reserva. The setPrecio call below then overwrites that price.
		checkBoxNotificacionSMS.setChecked(false);
		// setChecked does not fire the click listeners, so the exterior-wash values are written to
		// reserva directly on the next lines.
		rbtnExterior.setChecked(true);
		reserva.setTipoLavado(getString(R.string.exterior));
		reserva.setPrecio(reserva.getPrecioParking() + precioLavadoExterior);
		reserva.setPrecioLavado(precioLavadoExterior);

		// The labels concatenate the raw double rather than using precioFormatter, so a price of
		// 5.0 shows as 5.0€.
		rbtnExterior.setText(getString(R.string.exterior) + " (" + precioLavadoExterior + "\u20ac)");
		rbtnCompleto.setText(getString(R.string.completo) + " (" + precioLavadoCompleto + "\u20ac)");

		textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));

		// Changing the washing type keeps the SMS notification surcharge if it is selected
		rbtnExterior.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rbtnExterior.isChecked()) {
					reserva.setTipoLavado(getString(R.string.exterior));
					// The total is rebuilt from the parking price on every click, so switching
					// washes never stacks charges. The SMS price is added only while the box is
					// checked.
					reserva.setPrecio(reserva.getPrecioParking() + precioLavadoExterior
							+ (checkBoxNotificacionSMS.isChecked() ? Reserva.PRECIO_SMS : 0));
					reserva.setPrecioLavado(precioLavadoExterior);
					textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));
				}
			}
		});
		
		rbtnCompleto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rbtnCompleto.isChecked()) {
					reserva.setTipoLavado(getString(R.string.completo));
					// For example, parking 20.00 plus a complete wash of 12.00 with the box
					// unchecked gives 32.00.
					reserva.setPrecio(reserva.getPrecioParking() + precioLavadoCompleto
							+ (checkBoxNotificacionSMS.isChecked() ? Reserva.PRECIO_SMS : 0));
					reserva.setPrecioLavado(precioLavadoCompleto);
					textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));
				}
			}
		});

		rbtnNoLavado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rbtnNoLavado.isChecked()) {
					// With no wash the total is the parking price plus the SMS price if checked,
					// and the stored wash price is 0.
					reserva.setTipoLavado(getString(R.string.no));
					reserva.setPrecio(reserva.getPrecioParking()
							+ (checkBoxNotificacionSMS.isChecked() ? Reserva.PRECIO_SMS : 0));
					reserva.setPrecioLavado(0);
					textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));
				}
			}
		});

		checkBoxNotificacionSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unlike the wash listeners, this listener adjusts the current total instead of
				// rebuilding it. It therefore relies on the total including PRECIO_SMS exactly
				// when the box was already checked.
				reserva.setNotificacionSms(isChecked);

				if (isChecked) {
					reserva.setPrecio(reserva.getPrecio() + Reserva.PRECIO_SMS);
				} else {
					reserva.setPrecio(reserva.getPrecio() - Reserva.PRECIO_SMS);
				}
				textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				// Writes the edited objects back to the host, then refreshes the summary page
				// before moving to it. This page is at position 3, where the adapter's next page
				// is FragmentResumenReserva; any other type there would make the cast throw
				// ClassCastException.
				listener.setCliente(cliente);
                listener.setReserva(reserva);
				((FragmentResumenReserva)listener.getNextFragment()).refreshView();
				listener.next();
			}
        });

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached fragment keeps no reference to the activity.
		listener = null;
	}
}
