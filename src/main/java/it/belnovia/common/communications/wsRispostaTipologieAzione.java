/*
 * Maps the reply's "dati" array to tipologia_azione objects with Gson and keeps only those whose
 * getAlarm_warning value equals the criterion passed to the constructor.
 */
package it.belnovia.common.communications;

import android.app.Activity;

import com.google.gson.Gson;

import it.belnovia.common.datamodel.tipologia_azione;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class wsRispostaTipologieAzione extends wsRispostaGenerica {
    public ArrayList<tipologia_azione> mListaTipi;
    public String criterio = null;
    public wsRispostaTipologieAzione(Activity p_activity, String response, String p_Criterio) throws JSONException {
        super(p_activity, response);
        // The list is created before the "dati" check, so a reply without data gives an empty
        // list.
        mListaTipi = new ArrayList<tipologia_azione>();
        if (this.has("dati")) {
            JSONArray dati = this.getJSONArray("dati");
            Gson gs = new Gson();
            tipologia_azione[] casting = gs.fromJson(dati.toString(), tipologia_azione[].class);
            for(tipologia_azione tia : casting)
                if (tia.getAlarm_warning().equals(p_Criterio)) {
                    mListaTipi.add(tia);
                }
        }

    }
}
