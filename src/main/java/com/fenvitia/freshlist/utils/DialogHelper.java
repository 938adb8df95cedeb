/*
 * Every show and dismiss variant leads to one of three private methods. A single ProgressDialog is
 * created on first use and reused, so any show call with a dialog already up only changes its
 * text, and any dismiss call closes it, whatever names were used. Titled messages are a new
 * AlertDialog each time and are not tracked, so two calls open two dialogs.
 */
package com.fenvitia.freshlist.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The screens' dialogs: one progress dialog, shown and closed under several names, and titled
 * messages with an OK button.
 */
public class DialogHelper {

    private static final String DEFAULT_PROGRESS_TEXT = "Loading...";

    private final Context context;
    private ProgressDialog progressDialog;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public void showLoadingDialog() {
        showProgressText(DEFAULT_PROGRESS_TEXT);
    }

    public void showLoadingDialog(String text) {
        showProgressText(text);
    }

    public void showProgressDialog() {
        showProgressText(DEFAULT_PROGRESS_TEXT);
    }

    public void showProgressDialog(String text) {
        showProgressText(text);
    }

    public void showProgress() {
        showProgressText(DEFAULT_PROGRESS_TEXT);
    }

    public void showProgress(String text) {
        showProgressText(text);
    }

    public void showLoading() {
        showProgressText(DEFAULT_PROGRESS_TEXT);
    }

    /**
     * Despite the name, this one-argument form shows the non-cancelable progress dialog with this
     * text. The two-argument overload shows a titled message with an OK button.
     */
    public void showMessageDialog(String text) {
        showProgressText(text);
    }

    public void dismissLoadingDialog() {
        dismissProgress();
    }

    public void hideLoadingDialog() {
        dismissProgress();
    }

    public void dismissProgressDialog() {
        dismissProgress();
    }

    public void hideProgressDialog() {
        dismissProgress();
    }

    public void hideProgress() {
        dismissProgress();
    }

    public void hideLoading() {
        dismissProgress();
    }

    /**
     * Closes the progress dialog only; alert dialogs from the titled-message methods are
     * untouched.
     */
    public void dismissMessageDialog() {
        dismissProgress();
    }

    public void showCustomMessage(String title, String message) {
        showTitledMessage(title, message);
    }

    public void showAlertDialog(String title, String message) {
        showTitledMessage(title, message);
    }

    public void showAlert(String title, String message) {
        showTitledMessage(title, message);
    }

    public void showMessage(String title, String message) {
        showTitledMessage(title, message);
    }

    public void showMessageDialog(String title, String message) {
        showTitledMessage(title, message);
    }

    public void showWarningMessage(String title, String message) {
        showTitledMessage(title, message);
    }

    public void showWarningDialog(String title, String message) {
        showTitledMessage(title, message);
    }

    /**
     * The terms text is fixed here rather than fetched.
     */
    public void showTermsAndConditions() {
        showTitledMessage("Terms and Conditions",
                "1. We deliver food only in Pune City.\n"
                + "2. Orders are delivered from 8:00AM to 8:00PM.\n"
                + "3. Pay online or cash on delivery.\n"
                + "4. The price of an order is the price shown when it is placed.");
    }

    private void showProgressText(String text) {
        if (progressDialog == null) {
            // Built once per helper and kept. Being non-cancelable, Back does not close it, so
            // every show needs a matching dismiss call.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(text);
        // A second show without a dismiss in between only replaces the message; one dismiss then
        // closes it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Does nothing when no dialog was ever created or it is already closed, so extra dismiss
        // calls have no effect.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showTitledMessage(String title, String message) {
        // The OK button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
