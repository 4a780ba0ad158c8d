package it.belnovia.common.communications;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a reaction (id_reazione, data_reazione) or to a feedback (mio_feedback: "1", "0" or
 * "-1"), read as text from the first "dati" object. A key that is absent or null leaves its getter
 * null; nothing is read without "dati".
 */
public class wsRispostaFeedback extends wsRispostaGenerica {

    private String data_reazione;
    private String id_reazione;
    private String mio_feedback;

    /**
     * Callers read this before checking the error flag, so it must not throw: it is null on error.
     */
    public String getDataReazione() {
        return data_reazione;
    }

    public String getIdReazione() {
        return id_reazione;
    }

    public String getMioFeedback() {
        return mio_feedback;
    }

    public wsRispostaFeedback(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONObject head = (JSONObject) this.getJSONArray("dati").get(0);
            if (!head.isNull("data_reazione")) {
                data_reazione = head.getString("data_reazione");
            }
            if (!head.isNull("id_reazione")) {
                id_reazione = head.getString("id_reazione");
            }
            if (!head.isNull("mio_feedback")) {
                mio_feedback = head.getString("mio_feedback");
            }
        }
    }
}
