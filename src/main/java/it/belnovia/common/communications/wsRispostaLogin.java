/*
 * Extracts the logged-in user from a login reply: the first object of "dati" holds a "utente"
 * array, Gson maps it to utenti objects, and only its first element is kept for getUtente.
 */
package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.utenti;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class wsRispostaLogin extends wsRispostaGenerica {
    private utenti mUtente;

    public utenti getUtente()
    {return mUtente;}

    public wsRispostaLogin(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        // getUtente returns null when the reply lacks "dati" or its first object lacks "utente".
        if (this.has("dati")) {
            JSONArray arra = this.getJSONArray("dati");
            JSONObject head = (JSONObject) arra.get(0);
            if (head.has("utente")) {
                Gson gs = new Gson();
                // getJSONArray throws JSONException if "utente" is present but is not an array.
                JSONArray utente = head.getJSONArray("utente");
                utenti[] arrayUtenti = gs.fromJson(utente.toString(), utenti[].class);
                arrayUtenti[0].toString();
                // Only the first user is kept; an empty "utente" array throws
                // ArrayIndexOutOfBoundsException at arrayUtenti[0].
                mUtente = arrayUtenti[0];
            }
        }

    }
}
