/*
 * Hosts a multi-step registration pager: onCreate puts a FragmentContentPagerRegistro into
 * linear_content, and the activity implements FragmentInteraction so the step fragments share one
 * Cliente, Vehiculo and Reserva and can move between pages. Navigation calls are passed to the
 * container fragment, so they need onCreate to have run first, because the field is null until
 * then. Back goes to the previous page, except on the first page.
 */
package com.jaltavia.android.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.ui.fragment.FragmentContentPagerRegistro;
import com.jaltavia.android.app.utils.listener.FragmentInteraction;

public class ActivityPagerNuevoUsuario extends ActionBarActivity implements FragmentInteraction {

	private static final String TAG = ActivityPagerNuevoUsuario.class.getName();

	private Cliente cliente;
	private Vehiculo vehiculo;
	private Reserva reserva;

	private FragmentContentPagerRegistro fragmentContentPagerRegistro;

	/**
	 * Creating the objects up front means the getters return non-null values before any setter is
	 * called, unless a setter is given null.
	 */
	public ActivityPagerNuevoUsuario() {
		cliente = new Cliente();
		vehiculo = new Vehiculo();
		reserva = new Reserva();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager_registro);

		// Each onCreate, including after recreation, replaces whatever is in linear_content with a
		// new instance, and the field keeps a reference to that new instance.
		getSupportFragmentManager().beginTransaction().replace(R.id.linear_content, fragmentContentPagerRegistro = new FragmentContentPagerRegistro()).commit();
	}

	@Override
	public Cliente getCliente() {
		return this.cliente;
	}

	@Override
	public Vehiculo getVehiculo() {
		return this.vehiculo;
	}

	@Override
	public Reserva getReserva() {
		return this.reserva;
	}

	@Override
	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	@Override
	public void setVehiculo(Vehiculo vehiculo) {
		this.vehiculo = vehiculo;
	}

	@Override
	public void setReserva(Reserva reserva) {
		this.reserva = reserva;
	}

	@Override
	public void next() {
		fragmentContentPagerRegistro.next();
	}

	@Override
	public void previous() {
		fragmentContentPagerRegistro.previous();
	}

    @Override
	public Fragment getNextFragment() {
        return fragmentContentPagerRegistro.getNextFragment();
	}

    @Override
    public void showPager(int position) {
        fragmentContentPagerRegistro.showPager(position);
    }

	@Override
	public void onBackPressed() {
		// Page index 0 is the first registration step.
		if (fragmentContentPagerRegistro.getViewPager().getCurrentItem() == 0) {
			// On the first step, let the system handle the Back button.
			super.onBackPressed();
		} else {
			// Otherwise, select the previous step.
			previous();
		}
	}

    @Override
    protected void onStop() {
        super.onStop();
    }
}
