package it.belnovia.common.communications;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts of new alarms and warnings from the first "dati" object; a count that is absent or null
 * reads as 0. A numeric string is accepted as well as a number.
 */
public class wsRispostaGetEvents extends wsRispostaGenerica {

    private int numero_allarmi = 0;
    private int numero_warning = 0;

    public int getNumeroAllarmi() {
        return numero_allarmi;
    }

    public int getNumeroWarning() {
        return numero_warning;
    }

    public wsRispostaGetEvents(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONObject head = (JSONObject) this.getJSONArray("dati").get(0);
            if (!head.isNull("numero_allarmi")) {
                numero_allarmi = head.getInt("numero_allarmi");
            }
            if (!head.isNull("numero_warning")) {
                numero_warning = head.getInt("numero_warning");
            }
        }
    }
}
