/*
 * Decides where the app opens. If an email and password are stored, it sends them to the client
 * web service through an async JSON task. A success reply fills the Cliente singleton, the shared
 * vehicle list and the booking's client and vehicle, rewrites the stored profile and opens the
 * dates screen; an error reply opens the home screen, and no stored credentials also means home.
 * The splash lasts about three seconds including the request, and a failed or malformed reply
 * shows a connection error and closes.
 */
package com.jaltavia.android.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.request.JSON;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplashScreen extends Activity {

	/**
	 * Name of the preferences file that other screens also open to check the login.
	 */
	public static final String PREFS_NAME = "preferencias";
	private final String TAG = ActivitySplashScreen.class.getName();
	private ArrayList<Vehiculo> vehiculos;
	private SharedPreferences sharedPreferences;
	private Reserva reserva;
	private Cliente cliente;
	private String usuario;
	private String password;
	/**
	 * Request start and end times; their difference is subtracted from the three-second splash.
	 */
	private long millis_total, millis_fin, millis_ini;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);

		cliente = Cliente.getInstance();
		reserva = Reserva.getInstance();
		vehiculos = Vehiculo.getInstance();
		// The vehicle list is a shared instance filled below, so it is emptied first to keep
		// entries from an earlier start from piling up.
		vehiculos.clear();

		sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		usuario = sharedPreferences.getString("email", null);
		password = sharedPreferences.getString("password", null);

		if (usuario != null && password != null) {

			Log.d(TAG, "USUARIO: " + usuario);

			// Los datos de usuario existen, comprobamos
			JSON json = new JSON() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					millis_ini = System.currentTimeMillis();
					// The endpoint is set here, before the request runs.
					WEBSERVICE_URL = "https://www.reservas-aparcamiento.example/webservice/get_cliente.php";
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					
					Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
					finish();
				}

				@Override
				protected void onPostExecute(JSONArray result) {
					super.onPostExecute(result);

					millis_fin = System.currentTimeMillis();
					// A request taking 1200 ms leaves an 1800 ms wait before the next screen
					// opens.
					millis_total = millis_fin - millis_ini;

					try {
						// Success means the first element's error object has Error set to false; a
						// missing field throws and ends in onCancelled.
						if (!result.getJSONObject(0).getJSONObject("error").getBoolean("Error")) {

							Log.d(TAG, result.getJSONObject(0).getJSONObject("cliente").toString());
							cliente.setCliente(result.getJSONObject(0).getJSONObject("cliente"));

							JSONArray jsonVehiculos = result.getJSONObject(0).getJSONArray("vehiculo");
							JSONObject jsonVehiculo = new JSONObject();

							reserva.setIdCliente(cliente.getCodigo());

							for (int x = 0; x < jsonVehiculos.length(); x++) {
								jsonVehiculo = jsonVehiculos.getJSONObject(x);
								vehiculos.add(new Vehiculo(jsonVehiculo.getString("idCliente"), jsonVehiculo.getString("idVehiculo"), jsonVehiculo.getString("marcaModeloColor"), jsonVehiculo.getString("matricula")));
							}

							if (!vehiculos.isEmpty()) {
								// The first vehicle becomes the booking's default; with none, the
								// booking's vehicle is left as it was.
								reserva.setVehiculo(vehiculos.get(0));
							}
							Log.d(TAG, "ID cliente: " + cliente.getCodigo());

							// Stores the raw vehicle array together with the credentials, name,
							// surnames and client code for other screens to read.
							SharedPreferences.Editor editor = sharedPreferences.edit();

							editor.putString("vehicle", jsonVehiculos.toString());
							editor.putString("email", usuario);
							editor.putString("password", password);
							editor.putString("name", cliente.getNombre());
							editor.putString("last_name", cliente.getApellidos());
							editor.putInt("id", cliente.getCodigo());
							editor.commit();

							// El splash dura 3 segundos en total, contando la consulta
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									startActivity(new Intent(ActivitySplashScreen.this, ActivityReservaFechas.class));
									finish();
								}
							}, 3000 - millis_total);
							
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									startActivity(new Intent(ActivitySplashScreen.this, ActivityHome.class));
									finish();
								}
							}, 3000 - millis_total);
						}
					} catch (JSONException exception) {
						exception.printStackTrace();
						// A reply without the expected fields counts as a failed request.
						onCancelled();
					}
				}
			};
			json.execute(new BasicNameValuePair("usuario", usuario), new BasicNameValuePair("password", password));
		} else {
			// No request ran, so millis_total is still 0 and the wait is the full 3000 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Los datos de usuario no existen
					startActivity(new Intent(ActivitySplashScreen.this, ActivityHome.class));
					finish();
				}
			}, 3000 - millis_total);
		}
	}
}
