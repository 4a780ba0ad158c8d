package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.StabileCivico;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each element of "dati" is a building group with its members in "utenti"; getStabili returns an
 * empty list, never null, when "dati" is missing.
 */
public class wsRispostaFindUsers extends wsRispostaGenerica {
    private ArrayList<StabileCivico> mStabili;

    public ArrayList<StabileCivico> getStabili() {
        return mStabili;
    }

    public wsRispostaFindUsers(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONArray dati = this.getJSONArray("dati");
            Gson gs = new Gson();
            StabileCivico[] casting = gs.fromJson(dati.toString(), StabileCivico[].class);
            mStabili = new ArrayList<StabileCivico>(Arrays.asList(casting));
        } else {
            mStabili = new ArrayList<StabileCivico>();
        }
    }
}
