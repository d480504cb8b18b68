/*
 * Callback pair the update prompt invokes: onConfirm for the update choice and onCancel for the
 * cancel choice.
 */
package com.talsavia.ptsdk.ui;

public interface UpdateListener {
    void onConfirm();
    void onCancel();
}
