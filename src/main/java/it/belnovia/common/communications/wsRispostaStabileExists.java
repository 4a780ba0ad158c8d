/*
 * Reads a StabileCivico from the first object of a reply's "dati" array by handing that object's
 * JSON text to Gson.
 */
package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.StabileCivico;

import org.json.JSONException;
import org.json.JSONObject;

public class wsRispostaStabileExists extends wsRispostaGenerica {
    protected StabileCivico mStabileCivico;
    public wsRispostaStabileExists(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            Gson gs = new Gson();
            JSONObject dato = (JSONObject) this.getJSONArray("dati").get(0);
            // mStabileCivico stays null when "dati" is absent; an empty array throws JSONException
            // at get(0).
            mStabileCivico = gs.fromJson(dato.toString(), StabileCivico.class);
        }
    }
}
