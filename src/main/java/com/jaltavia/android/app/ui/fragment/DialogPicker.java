package com.jaltavia.android.app.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows the dialog that its Factory builds. The support library refuses to show an anonymous
 * DialogFragment, so the date and time pickers are built through this public class.
 */
public class DialogPicker extends DialogFragment {

    /** Builds the dialog; getActivity() is the activity that shows it. */
    public abstract static class Factory {

        private Activity activity;

        public Activity getActivity() {
            return activity;
        }

        public abstract Dialog onCreateDialog(Bundle savedInstanceState);
    }

    private Factory factory;

    public static DialogPicker newInstance(Factory factory) {
        DialogPicker dialogPicker = new DialogPicker();
        dialogPicker.factory = factory;
        return dialogPicker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (after a rotation) without its Factory: it closes, and a tap
        // opens the picker again.
        if (factory == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        factory.activity = getActivity();
        return factory.onCreateDialog(savedInstanceState);
    }
}
