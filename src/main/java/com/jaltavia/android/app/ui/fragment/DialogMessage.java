/*
 * Builds a one-button alert from the "message" argument. A null listener is enough on the button,
 * because the alert closes when it is pressed.
 */
package com.jaltavia.android.app.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jaltavia.android.app.R;

/**
 * Shows the "message" argument with one button that closes it.
 */
public class DialogMessage extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Callers must set arguments that contain a "message" string before showing this dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.oops))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(getString(R.string.aceptar), null)
                .create();
    }
}
