/*
 * Maps every element of the reply's "dati" array to a utenti object with Gson and keeps them in
 * the list that getUtenti returns.
 */
package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.utenti;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class wsRispostaGetUtenti extends wsRispostaGenerica {
    private ArrayList<utenti> mUtenti;

    public ArrayList<utenti> getUtenti() {
        return mUtenti;
    }

    public wsRispostaGetUtenti(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONArray arra = this.getJSONArray("dati");
            Gson gs = new Gson();
            utenti[] arrayUtenti = gs.fromJson(arra.toString(), utenti[].class);
            // When the reply has no "dati", mUtenti stays null, so getUtenti returns null rather
            // than an empty list.
            mUtenti = new ArrayList<utenti>(Arrays.asList(arrayUtenti));
        }
    }
}
