/*
 * Holds the icon, label and counter shown by one row of the side menu; the constructor sets all
 * three, and afterwards only the label and the counter can be replaced from outside.
 */
package it.belnovia.applications.sosalarmhouse.data;

/**
 * Rappresenta una riga del menu laterale
 *
 */
public class SideMenuItem {

	private String icona;
	private String testo;
	private int contatore;
	
	public SideMenuItem(String p_icona, String p_testo, int p_contatore){
		icona=p_icona;
		testo=p_testo;
		contatore=p_contatore;
	}

	private void setIcona(String valore){
		icona=valore;
	}
	public String getIcona(){
		return icona;
	}
	public void setTesto(String valore){
		testo=valore;
	}
	public void setContatore(int valore){
		contatore=valore;
	}
	public int getContatore(){
		return contatore;
	}
	public String GetTesto(){
		return testo;
	}
}
