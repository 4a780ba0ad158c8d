package it.belnovia.common.communications;

/**
 * Da implementare in chi lancia un task di comunicazione e vuole conoscerne gli errori
 *
 */
public interface ICommunication {

	/**
	 * Invocata quando il server risponde con un errore
	 * @param Message il messaggio d'errore restituito dal server
	 */
	void CommunicationError(String Message);

}
