/*
 * Maps the whole "dati" array of a reply, not just its first element, to tipo_warning objects with
 * Gson and exposes them as a mutable list.
 */
package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.tipo_warning;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class wsRispostaGetTipiWarning extends wsRispostaGenerica  {
    public ArrayList<tipo_warning> mListaTipi;
    public wsRispostaGetTipiWarning(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONArray dati = this.getJSONArray("dati");
            Gson gs = new Gson();
            tipo_warning[] casting = gs.fromJson(dati.toString(), tipo_warning[].class);
            mListaTipi = new ArrayList<tipo_warning>(Arrays.asList(casting));
        } else {
            mListaTipi = new ArrayList<tipo_warning>();
        }
    }
}
