/*
 * Lets the user add the valet service to the current booking, enter the passenger count and flight
 * number, and move on to the booking summary. On a fresh start the booking and client come from
 * their singletons; after recreation they come from the saved bundle, where onSaveInstanceState
 * writes the same three keys that onCreate reads back. The checkbox listener keeps the booking
 * price and service flag in step with the box, and the price label shows the running total. The
 * options menu offers navigation, a call picker, exit and logout, and onResume closes the screen
 * once no login email is stored.
 */
package com.jaltavia.android.app.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltavia.android.app.R;
import com.jaltavia.android.app.classes.Cliente;
import com.jaltavia.android.app.classes.Delegacion;
import com.jaltavia.android.app.classes.Reserva;
import com.jaltavia.android.app.classes.Vehiculo;

import java.text.DecimalFormat;
import java.util.List;

public class ActivityServiciosVip extends ActionBarActivity {

	private static final String TAG = ActivityServiciosVip.class.getName();
	private TextView textViewPrecio;
	private CheckBox checkBoxServicioVip;
	private EditText editTextNumVueloReg;
	private EditText editTextNumPasajeros;
	private Reserva reserva;
	private Cliente cliente;
	private SharedPreferences sharedPreferences;
	private Button buttonContinuarReserva;
	/**
	 * Holds whichever confirmation dialog the menu built last; the exit and logout dialogs both
	 * reuse it.
	 */
	private AlertDialog alertDialog;
	/**
	 * Index of the option ticked in the call dialog: llamar resets it to 0, the dialog's list
	 * listener updates it, and the Accept button reads it.
	 */
	private int delegacionSeleccionada;
	private List<Delegacion> delegaciones;
	final CharSequence [] opcionesLlamada = {"Alicante", "Mallorca"}; 
	/**
	 * Two decimals and a euro sign, so 5.5 formats as 5.50 €.
	 */
	private DecimalFormat precioFormatter = new DecimalFormat("##0.00 \u20AC");
	private Intent llamada;
	private String errores;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicios_vip);
		
		if(savedInstanceState != null) {
			cliente = (Cliente)savedInstanceState.getSerializable("cliente_instance");
			reserva = (Reserva)savedInstanceState.getSerializable("book_instance");
		} else {
			reserva = Reserva.getInstance();
			cliente = Cliente.getInstance();
		}
		
		sharedPreferences = this.getSharedPreferences(ActivitySplashScreen.PREFS_NAME, MODE_PRIVATE);
		
		textViewPrecio = (TextView)findViewById(R.id.textViewPrecioVip);
		checkBoxServicioVip = (CheckBox)findViewById(R.id.checkBoxServicioVip);
		buttonContinuarReserva = (Button)findViewById(R.id.buttonContinuarReserva);
		editTextNumVueloReg = (EditText)findViewById(R.id.editTextNumVueloReg);
		editTextNumPasajeros = (EditText)findViewById(R.id.editTextNumPasajeros);
		
		
		// Only delegation id 2 offers valet. Any other id disables the box with an unavailable
		// notice, so the price listener cannot fire there; id 2 shows the valet price in the
		// label.
		if(reserva.getIdDelegacion() != 2) {
			
			checkBoxServicioVip.setText("VIP Valet   (*Solo Dispobible En Alicante)");
			checkBoxServicioVip.setEnabled(false);
		} else {
			checkBoxServicioVip.setText("VIP Valet   ("+precioFormatter.format(reserva.getPrecioServicioVip())+")");
		}
		
		// The restored booking already holds the valet price: the box gets its saved state before
		// the listener, so that restoring it adds nothing.
		if(savedInstanceState != null) {
			checkBoxServicioVip.setChecked(savedInstanceState.getBoolean("vip_instance"));
		}
		
		// Each check adds the valet price to the booking total and sets the service flag to V, and
		// each uncheck subtracts it and sets P. With a total of 40.00 and a valet price of 15.00,
		// checking shows 55.00 € and unchecking returns to 40.00 €.
		checkBoxServicioVip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					reserva.setPrecio(reserva.getPrecio()+reserva.getPrecioServicioVip());
					reserva.setServicioVip("V");
				} else {
					reserva.setPrecio(reserva.getPrecio()-reserva.getPrecioServicioVip());
					reserva.setServicioVip("P");
				}
				
				textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));
			}
		});
		
		buttonContinuarReserva.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				
				// Blank fields leave the booking's existing passenger count or flight number
				// untouched; only non-blank text is written.
				if(editTextNumPasajeros.getText().toString().trim().length() > 0) {
					reserva.setNumPasajeros(Integer.parseInt(editTextNumPasajeros.getText().toString()));
				}
				
				if(editTextNumVueloReg.getText().toString().trim().length() > 0) {
					reserva.setNumVueloReg(editTextNumVueloReg.getText().toString());
				}
				
				
				intent = new Intent(ActivityServiciosVip.this,ActivityReservaResumen.class);
				// Forwards the lavado value from the intent that started this screen, so that
				// intent must carry extras.
				intent.putExtra("lavado", getIntent().getExtras().getInt("lavado"));
				startActivity(intent);
			}
		});
		
		// Shows the total after any restored checkbox state has been set, without going through
		// the listener.
		textViewPrecio.setText(precioFormatter.format(reserva.getPrecio()));
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Closes this screen whenever it returns to the front with no stored email, as happens
		// after the logout below.
		if(sharedPreferences.getString("email", null) == null) {
			finish();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		// Reuses the settings item of the shared menu as the logout entry.
		MenuItem cerrarSession = menu.findItem(R.id.action_settings);
		cerrarSession.setTitle(getString(R.string.cerrar_sesion));
		return true;
	}
	
	public void llamar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.que_numero_llamar));
		// Starts at 0 to match the preselected first option, so pressing Accept without a tap
		// dials the first number.
		delegacionSeleccionada = 0;
		builder.setSingleChoiceItems(opcionesLlamada, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				delegacionSeleccionada = item;
			}
			
		});
		
		builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               
            	String tel = null;
            	
            	// Option 0 maps to the Alicante phone string and option 1 to the Mallorca one, in
            	// the order of opcionesLlamada.
            	if(delegacionSeleccionada == 0) {
            		tel = getString(R.string.telefono_delegacion_alicante);
            	}
            	
            	if (delegacionSeleccionada == 1) {
            		tel = getString(R.string.telefono_delegacion_mallorca);
				}
            	
    			try {                                    
    				llamada = new Intent(Intent.ACTION_CALL);
    				llamada.setData(Uri.parse(tel));
    				startActivity(llamada);
    			}
    			catch (ActivityNotFoundException activityException) {
    				Log.e("dialing-example", getString(R.string.llamada_fallida), activityException);
    			} 
            }
        });
		
		builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		if (item.getItemId() == R.id.reservar) {
			// The new-booking item restarts the flow at the dates screen and drops this one.
			startActivity(new Intent(ActivityServiciosVip.this, ActivityReservaFechas.class));
			finish();
		} else if(item.getItemId() == R.id.reservas) {
			Intent i = new Intent(this, ActivityListaReservas.class);
			startActivity(i);
		} else if(item.getItemId() == R.id.mapas) {
			Intent intent = new Intent(this,ActivityMapa.class);
			startActivity(intent);
		} else if(item.getItemId() == R.id.recogida) {
			llamar();
		} else if(item.getItemId() == R.id.salir) {
			alertDialog = new AlertDialog.Builder(ActivityServiciosVip.this).create();
			alertDialog.setTitle(getString(R.string.desea_salir));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancelar), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Exit finishes this screen and then sends the whole task to the background.
					finish();
					moveTaskToBack(true);
				}
			});
			alertDialog.show();
		} else if(item.getItemId() == R.id.action_settings) {
			alertDialog = new AlertDialog.Builder(ActivityServiciosVip.this).create();
			alertDialog.setTitle(getString(R.string.desea_cerrar_sesion));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancelar), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout removes the stored credentials, which makes this class's onResume
					// finish any instance that comes back. It then empties the shared vehicle list
					// before opening the home screen.
					sharedPreferences.edit().remove("email").commit();
					sharedPreferences.edit().remove("password").commit();
					Vehiculo.getInstance().clear();
					startActivity(new Intent(ActivityServiciosVip.this, ActivityHome.class));
					finish();
				}
			});
			alertDialog.show();
		}

		// Reports every item as handled, including any that no branch matches.
		return true;
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // These keys must match the ones onCreate reads back: cliente_instance, book_instance and
	    // vip_instance.
	    savedInstanceState.putSerializable("cliente_instance", cliente); 
	    savedInstanceState.putSerializable("book_instance", reserva); 
	    savedInstanceState.putBoolean("vip_instance", checkBoxServicioVip.isChecked());
	    
	    super.onSaveInstanceState(savedInstanceState);
	}
}
