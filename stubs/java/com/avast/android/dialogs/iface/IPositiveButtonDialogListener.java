// Stand-in for com.avast.android.dialogs (IPositiveButtonDialogListener): told when a dialog's positive button is pressed.
package com.avast.android.dialogs.iface;

public interface IPositiveButtonDialogListener {
    void onPositiveButtonClicked(int requestCode);
}
