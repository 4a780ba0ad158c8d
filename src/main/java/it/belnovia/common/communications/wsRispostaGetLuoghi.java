package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.luogo;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Places come as the whole "dati" array; mListaLuoghi is an empty list, never null, when "dati"
 * is missing. GetLuogo reads its single place as element 0 of the same list.
 */
public class wsRispostaGetLuoghi extends wsRispostaGenerica {
    public ArrayList<luogo> mListaLuoghi;

    public wsRispostaGetLuoghi(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONArray dati = this.getJSONArray("dati");
            Gson gs = new Gson();
            luogo[] casting = gs.fromJson(dati.toString(), luogo[].class);
            mListaLuoghi = new ArrayList<luogo>(Arrays.asList(casting));
        } else {
            mListaLuoghi = new ArrayList<luogo>();
        }
    }
}
