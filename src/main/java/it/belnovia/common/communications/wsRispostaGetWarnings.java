/*
 * Maps every element of the reply's "dati" array to a warning object with Gson and exposes the
 * result in the public list mListaWArning.
 */
package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.warning;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class wsRispostaGetWarnings extends wsRispostaGenerica {
    public ArrayList<warning> mListaWArning;
    public wsRispostaGetWarnings(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONArray dati = this.getJSONArray("dati");
            Gson gs = new Gson();
            warning[] casting = gs.fromJson(dati.toString(), warning[].class);
            mListaWArning = new ArrayList<warning>(Arrays.asList(casting));
        } else {
            mListaWArning = new ArrayList<warning>();
        }
    }
}
