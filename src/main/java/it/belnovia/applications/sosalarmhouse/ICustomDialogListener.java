/*
 * Receives the outcome of a CustomDialog when it closes.
 */
package it.belnovia.applications.sosalarmhouse;

public interface ICustomDialogListener {
	void CustomDialogClosed(Object sender, CustomDialogEventArgs args);
}
