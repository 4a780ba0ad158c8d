/*
 * Receives a stabile check result as IStabileExistsEventArgs.
 */
package it.belnovia.applications.sosalarmhouse;

public interface IStabileExistsListener {
	void StabileChecked(Object sender, IStabileExistsEventArgs args);
}
