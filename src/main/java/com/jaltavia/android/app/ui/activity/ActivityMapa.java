/*
 * Shows a Google Map with markers for the Alicante and Mallorca branches and an options menu for
 * booking, listing bookings, reopening the map, phoning a branch, exiting or logging out. The
 * "preferencias" shared preferences hold the session: onResume closes the screen when no email is
 * stored, and logout removes email and password before returning to ActivityHome. The call dialog
 * passes the chosen branch through delegacionSeleccionada, which the list listener writes and the
 * Accept listener reads.
 */
package com.jaltavia.android.app.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Vehiculo;

public class ActivityMapa extends FragmentActivity {
	
	private GoogleMap map;
	private SharedPreferences sharedPreferences;
	private AlertDialog alertDialog;
	private Intent llamada;
	/**
	 * Index into opcionesLlamada: 0 is Alicante, 1 is Mallorca.
	 */
	private int delegacionSeleccionada;
	final CharSequence[] opcionesLlamada = { "Alicante", "Mallorca" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapa);
		sharedPreferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);

		LatLng ALICANTE = new LatLng(38.290680, -0.567649);
		LatLng MALLORCA = new LatLng(39.536541, 2.736324);
		// getMap can return null, for example when Google Play services are unavailable, so
		// markers and camera are set up only when a map comes back.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		if (map != null) {
			map.addMarker(new MarkerOptions()
					.position(ALICANTE)
					.title(getString(R.string.activity_delegacion_alicante))
					.snippet(getString(R.string.el_mejor_precio)));
			map.addMarker(new MarkerOptions()
					.position(MALLORCA)
					.title(getString(R.string.activity_delegacion_mallorca))
					.visible(true)
					.snippet(getString(R.string.el_mejor_precio)));

			// Centres on the Alicante marker at zoom level 6.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(ALICANTE, 6));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every return to the foreground, so a logout done from another screen also
		// closes this one when it comes back.
		if (sharedPreferences.getString("email", null) == null) {
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);

		// The action_settings item is reused as the logout entry, and onOptionsItemSelected shows
		// the logout dialog for it.
		MenuItem cerrarSesion = menu.findItem(R.id.action_settings);
		cerrarSesion.setTitle(getString(R.string.cerrar_sesion));

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Builds a new dialog on each call, so no choice carries over from an earlier opening.
	 */
	public void llamar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.que_numero_llamar));
		// Item 0 is shown checked, so the choice starts at 0 on every opening: Accept without
		// touching the list dials Alicante.
		delegacionSeleccionada = 0;
		builder.setSingleChoiceItems(opcionesLlamada, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						delegacionSeleccionada = item;
					}
				});
		builder.setPositiveButton(getString(R.string.aceptar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The resource text is parsed as the whole URI, so it must be in the tel:
						// form that ACTION_CALL expects.
						String tel = null;
						if (delegacionSeleccionada == 0)
							tel = getString(R.string.telefono_delegacion_alicante);
						if (delegacionSeleccionada == 1)
							tel = getString(R.string.telefono_delegacion_mallorca);
						try {
							llamada = new Intent(Intent.ACTION_CALL);
							llamada.setData(Uri.parse(tel));
							startActivity(llamada);
						} catch (ActivityNotFoundException activityException) {
							Log.e("dialing-example",
									getString(R.string.llamada_fallida),
									activityException);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancelar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The super result is ignored and true is always returned, so every item counts as handled
		// here.
		super.onOptionsItemSelected(item);
		
		if (item.getItemId() == R.id.reservar) {
			startActivity(new Intent(this, ActivityReservaFechas.class));
			// Only this item finishes the map screen; the other navigation items leave it on the
			// back stack, and mapas stacks another instance of this same activity.
			finish();
		} else if (item.getItemId() == R.id.reservas) {
			Intent i = new Intent(this, ActivityListaReservas.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.mapas) {
			Intent intent = new Intent(this, ActivityMapa.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.recogida) {
			llamar();
		} else if (item.getItemId() == R.id.salir) {
			alertDialog = new AlertDialog.Builder(ActivityMapa.this).create();
			alertDialog.setTitle(getString(R.string.desea_salir));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancelar),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
							// After finishing, the whole task is sent to the background, so the
							// app leaves the screen instead of showing the previous activity.
							moveTaskToBack(true);
						}
					});

			alertDialog.show();
		} else if (item.getItemId() == R.id.action_settings) {
			alertDialog = new AlertDialog.Builder(ActivityMapa.this).create();
			alertDialog.setTitle(getString(R.string.desea_cerrar_sesion));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancelar),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Each edit() opens a new Editor and commit() writes synchronously;
							// removing email is what the onResume check looks for.
							sharedPreferences.edit().remove("email").commit();
							sharedPreferences.edit().remove("password").commit();
							// Empties the shared Vehiculo instance so no vehicle data outlives the
							// session.
							Vehiculo.getInstance().clear();
							startActivity(new Intent(ActivityMapa.this, ActivityHome.class));
							finish();
						}
					});
			alertDialog.show();
		}
		return true;
	}

}
