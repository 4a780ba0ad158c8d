// Stands in for the app's web service: the in-memory data it keeps (accounts, places, building
// groups, alarms and warnings with their reactions, purchases, outgoing mail, diagnostics, avatars).
package it.belnovia.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Stato {

    static final class Utente {
        int id;
        String email, password, nome, cognome, sesso, nickname = "", indirizzo = "", telefono = "", avatar = "";
        String token, dataRegistrazione, utenteAttivo = "1";
        String visibileMappa = "1", visibileLista = "1", allarmiDaNonAmici = "0", warningDa = "amici", numTap;
        String cityID, stateID, countryID;
        String lat, lon, alt;
        final Set<Integer> seguiti = new LinkedHashSet<>();
        final Map<String, String> dispositivo = new HashMap<>();
        /** event sequence number at the last ResetUltimeAzioni* call */
        long letturaAllarmi, letturaWarning;

        String nomeCompleto() {
            return (nome + " " + cognome).trim();
        }
    }

    static final class Luogo {
        int id, idUtente, ordine;
        String nome, indirizzo, principale = "0";
        String riceveAvvisi = "0", avvisoMetri = "0", allarmiMetri = "1000";
        Integer idStabile;
        Geo.Indirizzo pos;
    }

    /** A building group (stabile civico): the users who have a place at the same address. */
    static final class Stabile {
        int id;
        String nome, indirizzo, chiave;
        double lat, lon;
    }

    /** An alarm (allarme) or a warning. */
    static final class Evento {
        int id;
        boolean allarme;
        int idEmittente;
        Integer idLuogo, idStabile;
        String nomeLuogo, indirizzo, principale, tipo, testo, apertura, chiusura = "";
        double lat, lon;
        long seq;
        final Set<Integer> destinatari = new LinkedHashSet<>();
        final Set<Integer> nascostoA = new HashSet<>();
        final Map<Integer, String> voti = new HashMap<>();
        final List<Azione> azioni = new ArrayList<>();
    }

    static final class Azione {
        int id, idUtente, idTipologia;
        String testo, data, lat = "", lon = "";
        long seq;
    }

    static final class Acquisto {
        int idUtente;
        String sku, orderid;
        long data;
        Long scadenza;
        boolean revocato;
    }

    final Map<Integer, Utente> utenti = new LinkedHashMap<>();
    final Map<Integer, Luogo> luoghi = new LinkedHashMap<>();
    final Map<Integer, Stabile> stabili = new LinkedHashMap<>();
    final Map<Integer, Evento> eventi = new LinkedHashMap<>();
    final List<Acquisto> acquisti = new ArrayList<>();
    final List<String> posta = new ArrayList<>();
    final List<Map<String, String>> diagnostiche = new ArrayList<>();
    final Map<String, byte[]> avatar = new HashMap<>();
    private int prossimoId;
    private long sequenza;

    int nuovoId() {
        return ++prossimoId;
    }

    long nuovaSequenza() {
        return ++sequenza;
    }

    long sequenzaAttuale() {
        return sequenza;
    }

    Utente utentePerEmail(String email) {
        for (Utente u : utenti.values()) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    List<Luogo> luoghiDi(int idUtente) {
        List<Luogo> l = new ArrayList<>();
        for (Luogo x : luoghi.values()) if (x.idUtente == idUtente) l.add(x);
        l.sort((a, b) -> a.ordine != b.ordine ? Integer.compare(a.ordine, b.ordine) : Integer.compare(a.id, b.id));
        return l;
    }
}
