/*
 * Callbacks for a loaded utenti list and for an id chosen for deletion.
 */
package it.belnovia.applications.sosalarmhouse;

import it.belnovia.common.datamodel.utenti;

import java.util.ArrayList;

public interface IUtentiListener {
	void UtentiCaricati(ArrayList<utenti> p_listaUtenti);
	void UtenteDaEliminare(String p_IdUtenteDaEliminare);
}
