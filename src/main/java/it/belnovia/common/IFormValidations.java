package it.belnovia.common;

import java.util.ArrayList;

/**
 * Da implementare per validare i campi obbligatori nei fragment
 * che li utilizzano.
 *
 */
public interface IFormValidations {
	
	/**
	 * 
	 * @return L'elenco degli errori di validazione che la chiamata
	 * all'implementore ha generato
	 */
	ArrayList<String> ValiDaSchermata();
}
