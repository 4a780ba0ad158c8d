/*
 * Reads the settings reply, where the first object of the "dati" array holds one flat set of keys.
 * Each key that is present is copied as a string into a field that a getter exposes. Absent keys
 * leave their field null, and no value is parsed into a number, so callers convert intervals,
 * radii and tap counts themselves.
 */
package it.belnovia.common.communications;

import android.app.Activity;

import it.belnovia.common.datamodel.utenti;

import org.json.JSONException;
import org.json.JSONObject;

public class wsRispostaGetSettings extends wsRispostaGenerica {

    private utenti mUtente;

    /**
     * Each value is kept as the raw string from the reply; Android's getString turns a JSON number
     * into its text, so 30 becomes "30".
     */
    private String intervallo_aggiornamento, raggio_metri_nuovi_luoghi, raggio_metri_sos, raggio_metri;
    private String come_lancio, numero_tap, numero_secondi;

    public utenti getUtente() {
        return mUtente;
    }

    public String getIntervalloAggiornamento() {
        return intervallo_aggiornamento;
    }

    public String getRaggioMetri() {
        return raggio_metri;
    }

    public String getRaggioNuoviLuoghi() {
        return raggio_metri_nuovi_luoghi;
    }

    public String getRaggioMetriSOS() {
        return raggio_metri_sos;
    }

    public String getModalitaLancio() {
        return come_lancio;
    }

    public String getSecondiTap() {
        return numero_secondi;
    }

    public String getNumTap() {
        return numero_tap;
    }

    public String getPrivacyIT() {
        return privacy_it;
    }

    public String getPrivacyEN() {
        return privacy_en;
    }

    public String getTermsIT() {
        return terms_it;
    }

    public String getTermsEN() {
        return terms_en;
    }

    private String terms_it;
    private String terms_en;
    private String privacy_it;
    private String privacy_en;

    /**
     * Every key is optional and is checked with has first, because getString throws JSONException
     * for a missing key; a reply without "dati" leaves all fields null.
     */
    public wsRispostaGetSettings(Activity p_activity, String response) throws JSONException {
        super(p_activity, response);
        if (this.has("dati")) {
            // An empty "dati" array makes get(0) throw JSONException, and a first element that is
            // not an object fails the cast.
            JSONObject head = (JSONObject) this.getJSONArray("dati").get(0);
            if (head.has("intervallo_aggiornamento_posizione_secondi")) {
                intervallo_aggiornamento = head.getString("intervallo_aggiornamento_posizione_secondi");
            }
            // Key and getter names differ: max_metri_utenti_vicini feeds getRaggioNuoviLuoghi,
            // max_metri_ricevere_allarmi feeds getRaggioMetriSOS, and raggio_metri_per_warnings
            // feeds getRaggioMetri.
            if (head.has("max_metri_utenti_vicini")) {
                raggio_metri_nuovi_luoghi = head.getString("max_metri_utenti_vicini");
            }
            if (head.has("max_metri_ricevere_allarmi")) {
                raggio_metri_sos = head.getString("max_metri_ricevere_allarmi");
            }
            if (head.has("raggio_metri_per_warnings")) {
                raggio_metri = head.getString("raggio_metri_per_warnings");
            }
            if (head.has("come_lancio_allarme")) {
                come_lancio = head.getString("come_lancio_allarme");
            }
            if (head.has("num_tap_per_allarme")) {
                numero_tap = head.getString("num_tap_per_allarme");
            }
            if (head.has("secondi_tap_prolungato")) {
                numero_secondi = head.getString("secondi_tap_prolungato");
            }
            if (head.has("terms_it")) {
                terms_it = head.getString("terms_it");
            }
            if (head.has("terms_en")) {
                terms_en = head.getString("terms_en");
            }
            if (head.has("privacy_it")) {
                privacy_it = head.getString("privacy_it");
            }
            if (head.has("privacy_en")) {
                privacy_en = head.getString("privacy_en");
            }

        }
    }
}
