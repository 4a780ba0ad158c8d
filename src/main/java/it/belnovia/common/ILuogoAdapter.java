package it.belnovia.common;

import it.belnovia.common.datamodel.luogo;

import java.util.List;

/**
 * Interfaccia da implementare in tuti i DAO dei Luoghi
 *
 */
public interface ILuogoAdapter {
	
	/**
	 * Setta la lista dei Luoghi che l'implementazione utilizza
	 * @param p_list
	 */
	public void setListaLuoghi(List<luogo> p_list);
}
