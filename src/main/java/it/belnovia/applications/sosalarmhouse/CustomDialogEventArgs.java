/*
 * Carries a caller, a function and an outcome string for a custom dialog event; caller and
 * function have getters, while mEsito is a public field.
 */
package it.belnovia.applications.sosalarmhouse;

public class CustomDialogEventArgs {

	private String mCaller;
	private String mFunction;
	public String mEsito;

	public String getCaller() {return mCaller;}
	public String getFunction() {return mFunction;}
	public CustomDialogEventArgs(String p_caller, String p_function, String p_esito) {
										setCaller(p_caller); mFunction = p_function; mEsito = p_esito;	
															 }
	public void setCaller(String mCaller) {
		this.mCaller = mCaller;
	}
}
