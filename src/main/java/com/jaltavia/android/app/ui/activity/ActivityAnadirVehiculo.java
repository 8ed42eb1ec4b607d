/*
 * Adds one vehicle for the signed-in client. The form is checked by FragmentNuevoVehiculo.validar
 * and then POSTed through an anonymous JSON task, together with the login and client id from the
 * shared preferences. On an accepted reply the new Vehiculo is added to the shared list before
 * volver runs. The send button stays disabled from the tap until the task is cancelled or
 * answered.
 */
package com.jaltavia.android.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Vehiculo;
import com.jaltavia.android.app.request.JSON;
import com.jaltavia.android.app.ui.fragment.FragmentNuevoVehiculo;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a vehicle to the signed-in client's list, then opens ActivityReservaVehiculo again with the
 * wash choice it received in the "lavado" extra.
 */
public class ActivityAnadirVehiculo extends ActionBarActivity {

	private EditText edTxtMatricula, edTxtMarca, edTxtModelo, edTxtColor;
	private Button btnEnviar;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anadir_vehiculo);

		// This is the same preferences file that ActivityHome writes. The email, password and int
		// id are read from it when execute is called, and a missing id is sent as 0.
		sharedPreferences = getSharedPreferences(ActivitySplashScreen.PREFS_NAME, MODE_PRIVATE);

		edTxtMatricula = (EditText) findViewById(R.id.edTxtMatricula);
		edTxtMarca = (EditText) findViewById(R.id.edTxtMarca);
		edTxtModelo = (EditText) findViewById(R.id.edTxtModelo);
		edTxtColor = (EditText) findViewById(R.id.edTxtColor);
		btnEnviar = (Button) findViewById(R.id.btnAltaVehiculo);

		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validar is given the fragment manager and the four fields. When it returns false
				// the click ends before the button is disabled, so the form can be corrected and
				// sent again.
				if (!FragmentNuevoVehiculo.validar(ActivityAnadirVehiculo.this, getSupportFragmentManager(),
						edTxtMatricula, edTxtMarca, edTxtModelo, edTxtColor)) {
					return;
				}
				// The button is disabled so a second tap cannot start a second add while the first
				// request runs.
				btnEnviar.setEnabled(false);

				new JSON() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// WEBSERVICE_URL is a static field that every JSON task reads. It must be
						// set on each run because other screens set the same field to their own
						// endpoint.
						WEBSERVICE_URL = "https://www.reservas.example/webservice/set_vehiculo.php";
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						// JSON cancels itself on any I/O or parse failure. Enabling the button
						// again lets the user retry.
						btnEnviar.setEnabled(true);
						Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
					}

					@Override
					protected void onPostExecute(JSONArray result) {
						super.onPostExecute(result);
						btnEnviar.setEnabled(true);
						try {
							// The reply's first object holds error.Error. Only a false flag means
							// the vehicle was stored.
							if (!result.getJSONObject(0).getJSONObject("error").getBoolean("Error")) {
								JSONObject jsonVehiculo = result.getJSONObject(0).getJSONObject("vehiculo");
								// The vehicle is added to the shared instance before volver, so it
								// is already in place when ActivityReservaVehiculo is created.
								Vehiculo.getInstance().add(new Vehiculo(jsonVehiculo.getString("idCliente"), jsonVehiculo.getString("idVehiculo"),
										jsonVehiculo.getString("marcaModeloColor"), jsonVehiculo.getString("matricula")));
								volver();
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.mensaje_vehiculo_no_guardado), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A reply that lacks one of these keys is only logged. The button is
							// already enabled and the screen stays open.
							e.printStackTrace();
						}
					}
				}.execute(new BasicNameValuePair("usuario", sharedPreferences.getString("email", null)),
						new BasicNameValuePair("password", sharedPreferences.getString("password", null)),
						new BasicNameValuePair("id_cliente", String.valueOf(sharedPreferences.getInt("id", 0))),
						new BasicNameValuePair("matricula", edTxtMatricula.getText().toString()),
						new BasicNameValuePair("marca", edTxtMarca.getText().toString()),
						new BasicNameValuePair("modelo", edTxtModelo.getText().toString()),
						new BasicNameValuePair("color", edTxtColor.getText().toString()));
			}
		});

		findViewById(R.id.btnAtras).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				volver();
			}
		});
	}

	/** ActivityReservaVehiculo closed itself when it opened this screen: it opens again. */
	private void volver() {
		Intent intent = new Intent(this, ActivityReservaVehiculo.class);
		// Passes on the wash value this screen was started with, using 1 when the extra is absent.
		intent.putExtra("lavado", getIntent().getIntExtra("lavado", 1));
		startActivity(intent);
		// finish removes this screen, so back from the reopened screen does not return here.
		finish();
	}
}
