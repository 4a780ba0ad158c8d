/*
 * Turns a web-service reply into a list of regions: the first object of the reply's "dati" array
 * is looked up and, when it has a "regioni" array, Gson maps that array to Regione objects.
 */
package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.Regione;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class wsRispostaGetRegioni extends wsRispostaGenerica {
    public ArrayList<Regione> mListaRegioni;

    public wsRispostaGetRegioni(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONObject head = (JSONObject) this.getJSONArray("dati").get(0);
            if (head.has("regioni")) {
                Gson gs = new Gson();
                JSONArray regis = head.getJSONArray("regioni");
                Regione[] arrayRegioni = gs.fromJson(regis.toString(), Regione[].class);
                // mListaRegioni stays null when "dati" or "regioni" is missing, and an empty
                // "dati" array throws JSONException at get(0).
                mListaRegioni = new ArrayList<Regione>(Arrays.asList(arrayRegioni));
            }
        }

    }
}
