/*
 * Contract a host implements so its fragments can share the current booking, vehicle and client
 * and control a pager.
 */
package com.jaltavia.android.app.utils.listener;

import android.support.v4.app.Fragment;

import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;

public interface FragmentInteraction {

    void setReserva(Reserva reserva);

    Reserva getReserva();

    void setVehiculo(Vehiculo vehiculo);

    Vehiculo getVehiculo();

    void setCliente(Cliente cliente);

    Cliente getCliente();

    /**
     * Takes the page index to show.
     */
    void showPager(int numberPager);

    void previous();

    void next();

    Fragment getNextFragment();

}
