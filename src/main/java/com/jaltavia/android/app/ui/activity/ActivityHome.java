/*
 * Collects an email and password and stores them as the login in ActivitySplashScreen's
 * preferences file. It then hands over to the splash screen, which does the checking. The registro
 * button opens the new-user pager on top of this screen.
 */
package com.jaltavia.android.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltavia.android.app.R;

/**
 * Sign-in screen. The email and password are stored as the login and checked by
 * ActivitySplashScreen, which opens the booking screen or, when refused, this screen again.
 */
public class ActivityHome extends Activity {

	private EditText editTextEmail;
	private EditText editTextPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);

		findViewById(R.id.buttonEntrar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the email is trimmed. The password is stored exactly as typed, spaces
				// included.
				String email = editTextEmail.getText().toString().trim();
				String password = editTextPassword.getText().toString();

				if (email.isEmpty() || password.isEmpty()) {
					Toast.makeText(ActivityHome.this, getString(R.string.campos_vacios), Toast.LENGTH_LONG).show();
					return;
				}

				// commit writes synchronously, so the splash screen started on the next line
				// already reads the new login.
				getSharedPreferences(ActivitySplashScreen.PREFS_NAME, MODE_PRIVATE).edit()
						.putString("email", email)
						.putString("password", password)
						.commit();
				startActivity(new Intent(ActivityHome.this, ActivitySplashScreen.class));
				// finish takes sign-in off the back stack.
				finish();
			}
		});

		findViewById(R.id.buttonRegistro).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no finish here, so back from registration returns to this sign-in
				// screen.
				startActivity(new Intent(ActivityHome.this, ActivityPagerNuevoUsuario.class));
			}
		});
	}
}
