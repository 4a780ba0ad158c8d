package it.belnovia.mysharelibrary;

/**
 * Carries caller, function, outcome and the chosen list position of a dialog event.
 */
public class CustomDialogEventArgs {

    private String mCaller;
    private String mFunction;
    private String mEsito;
    public int mPosition;

    public CustomDialogEventArgs(String p_caller, String p_function, String p_esito, int p_position) {
        mCaller = p_caller;
        mFunction = p_function;
        mEsito = p_esito;
        mPosition = p_position;
    }
}
