/*
 * Requests the client's bookings as soon as the screen is created, sending the stored login.
 * toReserva turns each entry of the reply's "reservas" array into a Reserva and adds it to the
 * list the ReservaAdapter already holds. notifyDataSetChanged then shows the new rows. A tap packs
 * the chosen booking into extras for ActivityResumenListaReservas and closes the list.
 */
package com.jaltavia.android.app.ui.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.request.JSON;
import com.jaltavia.android.app.ui.adapter.ReservaAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the client's bookings from the service; a tap shows one in ActivityResumenListaReservas.
 */
public class ActivityListaReservas extends ListActivity {

	/**
	 * The adapter is built over this same list, so adding to it and notifying is how rows appear.
	 * A row's position is also its index here, which onListItemClick relies on.
	 */
	private ArrayList<Reserva> reservas = new ArrayList<Reserva>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is set before the request starts, so the list shows empty rather than absent
		// until the reply arrives.
		setListAdapter(new ReservaAdapter(this, reservas));

		SharedPreferences sharedPreferences = getSharedPreferences(ActivitySplashScreen.PREFS_NAME, MODE_PRIVATE);

		new JSON() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// This is set on every run because WEBSERVICE_URL is a static field that other
				// screens also set.
				WEBSERVICE_URL = "https://www.reservas.example/webservice/get_reservas.php";
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				super.onPostExecute(result);
				try {
					// A reply carrying the error flag shows the same message as a failed
					// connection.
					if (result.getJSONObject(0).getJSONObject("error").getBoolean("Error")) {
						Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
						return;
					}
					JSONArray jsonReservas = result.getJSONObject(0).getJSONArray("reservas");
					for (int x = 0; x < jsonReservas.length(); x++) {
						// If one entry fails to parse, the loop stops at that entry. The bookings
						// before it stay in the list and are still shown by the notify below.
						reservas.add(toReserva(jsonReservas.getJSONObject(x)));
					}
				} catch (JSONException | ParseException e) {
					e.printStackTrace();
				}
				((ReservaAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}.execute(new BasicNameValuePair("usuario", sharedPreferences.getString("email", null)),
				new BasicNameValuePair("password", sharedPreferences.getString("password", null)));
	}

	/**
	 * Builds a Reserva from one service entry, and only the vehicle's id is set on its Vehiculo.
	 * Dates must be in yyyy-MM-dd and times in HH:mm:ss; any other shape throws ParseException.
	 */
	private static Reserva toReserva(JSONObject json) throws JSONException, ParseException {
		Vehiculo vehiculo = new Vehiculo();
		vehiculo.setIdVehiculo(json.getString("id_vehiculo"));
		return new Reserva(json.getInt("id_reserva"), vehiculo, json.getInt("id_cliente"), json.getInt("id_delegacion"),
				calendar("yyyy-MM-dd", json.getString("fecha_reserva")),
				calendar("yyyy-MM-dd", json.getString("fecha_llegada")), calendar("HH:mm:ss", json.getString("hora_llegada")),
				calendar("yyyy-MM-dd", json.getString("fecha_salida")), calendar("HH:mm:ss", json.getString("hora_salida")),
				json.getBoolean("notificacion_sms"), json.getString("tipo_lavado"), json.getDouble("precio_lavado"),
				json.getDouble("precio_parking"), json.getDouble("precio"), json.getString("servicio"),
				json.getString("num_vuelo_regreso"), json.getInt("num_pasajeros"));
	}

	private static Calendar calendar(String format, String value) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		// Parsing uses the default locale and time zone. A time-only value such as "10:00:00"
		// becomes 10:00 on 1 January 1970, so only its clock part carries meaning.
		calendar.setTime(new SimpleDateFormat(format).parse(value));
		return calendar;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes reservas directly because the adapter is built on that list.
		Reserva reserva = reservas.get(position);
		Intent intent = new Intent(this, ActivityResumenListaReservas.class);
		intent.putExtra("idDelegacion", reserva.getIdDelegacion());
		intent.putExtra("vehiculo", reserva.getVehiculo().getIdVehiculo());
		intent.putExtra("lavado", reserva.getTipoLavado());
		// Dates and times are sent as display strings already formatted as dd/MM/yyyy and HH:mm,
		// while the price is sent as a number.
		intent.putExtra("fechaLlegada", reserva.getFormattedFechaLlegada("dd/MM/yyyy"));
		intent.putExtra("horaLlegada", reserva.getFormattedHoraLlegada("HH:mm"));
		intent.putExtra("fechaSalida", reserva.getFormattedFechaSalida("dd/MM/yyyy"));
		intent.putExtra("horaSalida", reserva.getFormattedHoraSalida("HH:mm"));
		intent.putExtra("precio", reserva.getPrecio());
		startActivity(intent);
		// finish closes the list, so back from the summary does not return here.
		finish();
	}
}
