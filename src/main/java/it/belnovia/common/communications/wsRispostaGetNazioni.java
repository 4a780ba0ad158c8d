package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.Nazione;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the country list from the "nazioni" array of the first "dati" object, like
 * wsRispostaGetRegioni; mListaNazioni is an empty list, never null, when either key is absent.
 */
public class wsRispostaGetNazioni extends wsRispostaGenerica {
    public ArrayList<Nazione> mListaNazioni = new ArrayList<Nazione>();

    public wsRispostaGetNazioni(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONObject head = (JSONObject) this.getJSONArray("dati").get(0);
            if (head.has("nazioni")) {
                Gson gs = new Gson();
                JSONArray nazio = head.getJSONArray("nazioni");
                Nazione[] arrayNazioni = gs.fromJson(nazio.toString(), Nazione[].class);
                mListaNazioni = new ArrayList<Nazione>(Arrays.asList(arrayNazioni));
            }
        }
    }
}
