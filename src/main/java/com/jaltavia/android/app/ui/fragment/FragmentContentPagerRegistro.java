/*
 * Hosts the view pager that steps through the five registration pages and keeps the Cliente,
 * Vehiculo and Reserva objects those pages share. Pages read and replace the shared objects
 * through the getters and setters, and move the pager with next, previous or showPager. next also
 * hides the soft keyboard before advancing. The page adapter is built on the child fragment
 * manager, so the pages live inside this fragment.
 */
package com.jaltavia.android.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.ui.adapter.PagerRegistroAdapter;
import com.jaltavia.android.app.ui.customviews.NonSwipeableViewPager;
import com.jaltavia.android.app.utils.listener.FragmentInteraction;

public class FragmentContentPagerRegistro extends Fragment {

    private static final String TAG = FragmentContentPagerRegistro.class.getName();

    private PagerRegistroAdapter adapter = null;

    /**
     * Created up front so the getters return an object even before any page has called a setter.
     */
    private Cliente cliente = new Cliente();
    private Vehiculo vehiculo = new Vehiculo();
    private Reserva reserva = new Reserva();

    private NonSwipeableViewPager viewPager;

    private FragmentInteraction listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_content_pager_registro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onCreate");

        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.viewpager);

        /*
         * Pager adapter
         */
        adapter = new PagerRegistroAdapter(getChildFragmentManager());
        // Keeps up to two pages on each side of the current one alive with their views. A page's
        // view must already exist before its refreshView runs, and the extra page refreshes the
        // following page just before calling next.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    public Cliente getCliente() {
        return cliente;
    }

    public Vehiculo getVehiculo() {
        return vehiculo;
    }

    public Reserva getReserva() {
        return reserva;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setVehiculo(Vehiculo vehiculo) {
        this.vehiculo = vehiculo;
    }

    public void setReserva(Reserva reserva) {
        this.reserva = reserva;
    }

    /**
     * The keyboard is hidden first so it does not stay open over the next page. ViewPager clamps
     * the target, so calling this on the last page leaves it there.
     */
    public void next() {
        onCloseTeclado();
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * On the first page the target is -1, which ViewPager clamps to 0.
     */
    public void previous() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /**
     * adapter.getItem returns the cached instance for that position, so a caller can prepare the
     * page before next() shows it. From the last page, position 4, this asks for position 5 and
     * gets null.
     */
    public Fragment getNextFragment() {
        return adapter.getItem(viewPager.getCurrentItem() +1);
    }

    public void showPager(int position) {
        viewPager.setCurrentItem(position);
    }

    public NonSwipeableViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Needs the fragment to be attached, since getActivity() is dereferenced directly. When no
     * view has focus there is no window token, and nothing is hidden.
     */
    public void onCloseTeclado() {
        InputMethodManager inputManager =
                (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = getActivity().getCurrentFocus();
        if (inputManager != null && currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(),
                    0);
        }
    }
}
