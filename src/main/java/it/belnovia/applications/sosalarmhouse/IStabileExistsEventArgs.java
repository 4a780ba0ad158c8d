/*
 * Immutable result of a stabile check: whether the stabile and the address exist, plus the
 * stabile's id and name. It is set once in the constructor and has no setters, and the Boolean
 * fields may hold null.
 */
package it.belnovia.applications.sosalarmhouse;

public class IStabileExistsEventArgs {

	 private Boolean stabile_exists;
	 private Boolean address_exists;
	 private String id_stabile;
	 private String stabile_name;
	 
	 public Boolean getIsStabileExisting(){
	     return stabile_exists;
	 }
	 public Boolean getIsIndririzzoExisting(){
	     return address_exists;
	 }
	 public String getIDStabile(){
		 return id_stabile;
	 }
	 public String getStabileName(){
		 return stabile_name;
	 }
	 
	 public IStabileExistsEventArgs(Boolean p_stabile_exists, Boolean p_indirizzo_exists, String p_id_stabile, String p_stabile_name){
		 stabile_exists = p_stabile_exists;
		 address_exists = p_indirizzo_exists;
		 stabile_name = p_stabile_name;
		 id_stabile = p_id_stabile;
	 } 
}
