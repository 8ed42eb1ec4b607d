/*
 * Supplies the five pages of a view pager, one fixed fragment type per position from 0 to 4. Each
 * page is created on its first request and kept in a field, so every later getItem call for that
 * position returns the same instance. The pager and outside callers share these instances: the
 * host's next-page lookup gets the same fragment object that any earlier getItem call for that
 * position returned. getCount fixes the page count. getItemPosition makes a data-set change
 * re-request every page.
 */
package com.jaltavia.android.app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.jaltavia.android.app.ui.fragment.FragmentExtraReserva;
import com.jaltavia.android.app.ui.fragment.FragmentFechasReserva;
import com.jaltavia.android.app.ui.fragment.FragmentFomUsuario;
import com.jaltavia.android.app.ui.fragment.FragmentNuevoVehiculo;
import com.jaltavia.android.app.ui.fragment.FragmentResumenReserva;

public class PagerRegistroAdapter extends FragmentPagerAdapter {

    private static final String TAG = PagerRegistroAdapter.class.getName();

    //Fragmento A
    private FragmentFomUsuario mFragmentUsuarioFirst;

    //Fragmento B
    private FragmentNuevoVehiculo mFragmentNuevoVehiculo;

    //Fragmento C
    private FragmentFechasReserva mFragmentFechasReserva;

    //Fragmento D
    private FragmentExtraReserva mFragmentExtraReserva;

    //Fragmento E
    private FragmentResumenReserva mFragmentResumenReserva;


    /*
     * Constructor
     */
    public PagerRegistroAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem: " + position);
        Fragment fragment = null;
        // Each case follows the same pattern: create and store the fragment when its field is
        // still null, otherwise return the stored one. Asking twice for position 2 therefore
        // yields one FragmentFechasReserva, not two.
        switch (position) {
            case 0:
                if (mFragmentUsuarioFirst == null)
                    fragment = mFragmentUsuarioFirst = new FragmentFomUsuario();
                else
                    fragment = mFragmentUsuarioFirst;
                break;
            case 1:
                if (mFragmentNuevoVehiculo == null)
                    fragment = mFragmentNuevoVehiculo = new FragmentNuevoVehiculo();
                else
                    fragment = mFragmentNuevoVehiculo;
                break;
            case 2:
                if (mFragmentFechasReserva == null)
                    fragment = mFragmentFechasReserva = new FragmentFechasReserva();
                else
                    fragment = mFragmentFechasReserva;
                break;
            case 3:
                if (mFragmentExtraReserva == null)
                    fragment = mFragmentExtraReserva = new FragmentExtraReserva();
                else
                    fragment = mFragmentExtraReserva;
                break;
            case 4:
                if (mFragmentResumenReserva == null)
                    fragment = mFragmentResumenReserva = new FragmentResumenReserva();
                else
                    fragment = mFragmentResumenReserva;
                break;
            // Any position outside 0 to 4 leaves fragment null, and null is returned.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem. Raising it without adding a case would make
        // the extra positions return null.
        return 5;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Reporting POSITION_NONE for every object makes the pager drop and re-request all current
        // pages whenever notifyDataSetChanged is called, instead of keeping them as they are.
        return POSITION_NONE;
    }
}
