/*
 * Shows an alert with one OK button. showDialog stores the title, message and click listener, and
 * the framework reads them back later when it builds the dialog in onCreateDialog.
 */
package com.brameza.xuepay.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import brameza.commerce.R;

/**
 * 带一个按钮的提示框
 */
public class ButtonDialogFragment extends DialogFragment {
    private String title;
    private String message;
    private DialogInterface.OnClickListener listener;

    /**
     * The fields must be set before show(), because show only schedules the fragment and
     * onCreateDialog reads them afterwards. A null listener still shows the OK button, which then
     * just closes the dialog.
     */
    public void showDialog(String title, String message, DialogInterface.OnClickListener listener, FragmentManager manager) {
        this.title = title;
        this.message = message;
        this.listener = listener;
        show(manager, "ButtonDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, listener)
                .create();
    }
}
