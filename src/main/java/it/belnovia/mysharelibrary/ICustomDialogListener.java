package it.belnovia.mysharelibrary;

/**
 * Receives the result of the library's CustomDialog. The share list reports the chosen row in
 * args.mPosition (-1 for the cancel button).
 */
public interface ICustomDialogListener {
    void CustomDialogClosed(Object sender, CustomDialogEventArgs args);
}
