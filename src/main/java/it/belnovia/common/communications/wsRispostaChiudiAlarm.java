package it.belnovia.common.communications;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to closing an alarm: the closing date from the first "dati" object, null when absent.
 * The app treats the alarm as closed only when this date is non-empty.
 */
public class wsRispostaChiudiAlarm extends wsRispostaGenerica {

    private String data_chiusura;

    public String getDataChiusuraAlarm() {
        return data_chiusura;
    }

    public wsRispostaChiudiAlarm(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONObject head = (JSONObject) this.getJSONArray("dati").get(0);
            if (!head.isNull("data_chiusura")) {
                data_chiusura = head.getString("data_chiusura");
            }
        }
    }
}
