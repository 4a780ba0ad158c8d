package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.alarm;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Alarms come as the whole "dati" array; mListaAllarmi is an empty list, never null, when "dati"
 * is missing. GetAlarm reads its single alarm as element 0 of the same list.
 */
public class wsRispostaGetAlarms extends wsRispostaGenerica {
    public ArrayList<alarm> mListaAllarmi;

    public wsRispostaGetAlarms(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            JSONArray dati = this.getJSONArray("dati");
            Gson gs = new Gson();
            alarm[] casting = gs.fromJson(dati.toString(), alarm[].class);
            mListaAllarmi = new ArrayList<alarm>(Arrays.asList(casting));
        } else {
            mListaAllarmi = new ArrayList<alarm>();
        }
    }
}
