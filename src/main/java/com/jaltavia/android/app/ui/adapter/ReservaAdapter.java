/*
 * Binds a list of Reserva objects to list rows, showing each booking's delegation name and its
 * arrival and departure dates. A row view is inflated only when the list passes no view to
 * recycle. A ViewHolder stored in the view's tag carries the three text views so recycled rows
 * skip the findViewById lookups.
 */
package com.jaltavia.android.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Reserva;

import java.util.ArrayList;

public class ReservaAdapter extends ArrayAdapter {

    Activity context;

    ArrayList<Reserva> datos;

    public ReservaAdapter(Activity c, ArrayList<Reserva> d) {
        super(c, R.layout.listitem_reservas, d);
        datos = d;
        context = c;
    }

    @Override
    public View getView(final int pos, View vista, ViewGroup parent) {

        View item = vista;

        ViewHolder holder;

        // A null vista means no row is available for reuse, so the layout is inflated and its
        // holder built once. Otherwise the holder comes back from the tag set below.
        if (vista == null) {

            LayoutInflater contenedor = context.getLayoutInflater();
            item = contenedor.inflate(R.layout.listitem_reservas, null);

            holder = new ViewHolder();

            holder.idDelegacion = (TextView) item.findViewById(R.id.tv_delegacion);
            holder.fechaLlegada = (TextView) item.findViewById(R.id.tv_fecha_llegada);
            holder.fechaSalida = (TextView) item.findViewById(R.id.tv_fecha_salida);

            // The tag is what lets the else branch recover the holder. A row inflated without it
            // would make that cast return null.
            item.setTag(holder);

        } else {
            holder = (ViewHolder) item.getTag();
        }

        // Only delegation ids 2 and 3 map to a name. For any other id this method does not write
        // the delegation text view.
        if (datos.get(pos).getIdDelegacion() == 2) {
            holder.idDelegacion.setText(context.getString(R.string.activity_delegacion_alicante));
        }
        else if (datos.get(pos).getIdDelegacion() == 3) {
            holder.idDelegacion.setText(context.getString(R.string.activity_delegacion_mallorca));
        }

        // Both dates use the same day/month/four-digit-year pattern, formatted by the Reserva
        // itself.
        holder.fechaLlegada.setText(datos.get(pos).getFormattedFechaLlegada("dd/MM/yyyy"));

        holder.fechaSalida.setText(datos.get(pos).getFormattedFechaSalida("dd/MM/yyyy"));
        return item;

    }

    private static class ViewHolder {

        TextView idDelegacion;
        TextView fechaLlegada;
        TextView fechaSalida;

    }
}
