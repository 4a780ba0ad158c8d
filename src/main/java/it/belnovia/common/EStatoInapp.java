package it.belnovia.common;

/**
 * Stati possibili per l'oggetto acquistabile in app
 *
 */
public enum EStatoInapp {
		
		DaComprare,
		Full,
		Scadenza,
		Disabilitato
}
