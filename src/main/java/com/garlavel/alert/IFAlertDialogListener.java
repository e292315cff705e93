/*
 * Callbacks for IFAlertDialog's buttons, each fired just before the dialog dismisses.
 */
package com.garlavel.alert;

public interface IFAlertDialogListener {
    public void onConfirm();
    public void onCancel();
}
