package it.belnovia.common.communications;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to adding a place: the new place's id from the first "dati" object, as text (a JSON number
 * becomes its decimal text), null when absent or null.
 */
public class wsRispostaAddLuogo extends wsRispostaGenerica {

    private String id_luogo;

    public String getIdLuogo() {
        return id_luogo;
    }

    public wsRispostaAddLuogo(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONObject head = (JSONObject) this.getJSONArray("dati").get(0);
            if (!head.isNull("id_luogo")) {
                id_luogo = head.getString("id_luogo");
            }
        }
    }
}
