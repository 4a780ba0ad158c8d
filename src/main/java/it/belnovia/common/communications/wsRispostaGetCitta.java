package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.Citta;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the city list from the "citta" array of the first "dati" object, like
 * wsRispostaGetRegioni; mListaCitta is an empty list, never null, when either key is absent.
 */
public class wsRispostaGetCitta extends wsRispostaGenerica {
    public ArrayList<Citta> mListaCitta = new ArrayList<Citta>();

    public wsRispostaGetCitta(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONObject head = (JSONObject) this.getJSONArray("dati").get(0);
            if (head.has("citta")) {
                Gson gs = new Gson();
                JSONArray citta = head.getJSONArray("citta");
                Citta[] arrayCitta = gs.fromJson(citta.toString(), Citta[].class);
                mListaCitta = new ArrayList<Citta>(Arrays.asList(arrayCitta));
            }
        }
    }
}
