package it.belnovia.common;

/**
 * Da implementare nelle classi che aggiornano una vista partendo da una lettura asincrona di dati
 *
 */
public interface IAsyncMessages {

	/**
	 * Invocata al termine della read asincrona
	 */
	void DataRead();
	
}
