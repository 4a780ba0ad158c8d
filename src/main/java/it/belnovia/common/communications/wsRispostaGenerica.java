package it.belnovia.common.communications;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every web-service reply: the object is the parsed reply itself, so subclasses read
 * "dati" with has/getJSONArray on this. The envelope is
 * {"errore":false,"messaggio":"...","dati":[...]}; an error reply has "errore":true and no "dati".
 * Malformed text throws JSONException, which every caller catches.
 */
public class wsRispostaGenerica extends JSONObject {

    /**
     * p_activity may be null (callers pass the activity of a fragment that may be detached); the
     * reply is read from the text alone.
     */
    public wsRispostaGenerica(Activity p_activity, String response) throws JSONException {
        super(response);
    }

    /**
     * A reply without the "errore" flag counts as a success.
     */
    public boolean getIsInError() {
        return this.optBoolean("errore", false);
    }

    /**
     * The text shown to the user in toasts and dialogs, on error and often on success; never null.
     */
    public String getMessaggio() {
        return this.optString("messaggio", "");
    }
}
