/*
 * Shows a closing splash layout for three seconds, then opens the booking dates screen and
 * finishes itself, so Back does not return here.
 */
package com.jaltavia.android.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;

import com.jaltavia.android.app.R;

public class ActivitySplashFinal extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_final);

		// Runs 3000 ms with 1000 ms ticks; onTick does nothing and only onFinish acts.
		new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				startActivity(new Intent(ActivitySplashFinal.this, ActivityReservaFechas.class));
				finish();
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_splash_final, menu);
		return true;
	}
}
