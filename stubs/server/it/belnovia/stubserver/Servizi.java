// Stands in for the app's web service: the work behind every …/userarea/services/NAME.php
// endpoint, done on the in-memory state (Stato). Reply envelope:
// {"errore":false,"messaggio":"...","dati":[...]}, on error {"errore":true,"messaggio":"..."}.
package it.belnovia.stubserver;

import it.belnovia.stubserver.Stato.Acquisto;
import it.belnovia.stubserver.Stato.Azione;
import it.belnovia.stubserver.Stato.Evento;
import it.belnovia.stubserver.Stato.Luogo;
import it.belnovia.stubserver.Stato.Stabile;
import it.belnovia.stubserver.Stato.Utente;
import it.belnovia.stubserver.StubServer.Richiesta;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;

final class Servizi {

    // global configuration (GetSettings)
    static final int INTERVALLO_POSIZIONE_SECONDI = 30;
    static final int MAX_METRI_UTENTI_VICINI = 10000;
    static final int MAX_METRI_RICEVERE_ALLARMI = 5000;
    static final int RAGGIO_METRI_PER_WARNINGS = 5000;
    static final int NUM_TAP_PER_ALLARME = 3;
    static final int SECONDI_TAP_PROLUNGATO = 2;

    static final String SKU_ANNUALE = "SOS_SKU_ANNUAL_LICENSE";
    static final String SKU_PERPETUO = "SOS_SKU_LIFETIME_LICENSE";

    /** warning types: id, Italian, English */
    private static final String[][] TIPI_WARNING = {
            {"1", "Incendio", "Fire"},
            {"2", "Allagamento", "Flood"},
            {"3", "Fuga di gas", "Gas leak"},
            {"4", "Persona sospetta", "Suspicious person"},
            {"5", "Incidente stradale", "Road accident"},
            {"6", "Interruzione di corrente", "Power cut"}};

    /** reaction types: id, Italian, English, alarm/warning, repeatable */
    private static final String[][] TIPOLOGIE_AZIONE = {
            {"1", "Sto arrivando", "On my way", "alarm", "false"},
            {"2", "Ho chiamato le forze dell'ordine", "I called the police", "alarm", "false"},
            {"3", "Ho visto qualcosa di sospetto", "I saw something suspicious", "alarm", "true"},
            {"4", "Sono sul posto", "I am on the spot", "alarm", "false"},
            {"5", "Confermo la segnalazione", "I confirm this warning", "warning", "false"},
            {"6", "Non vedo nulla di strano", "I see nothing unusual", "warning", "false"},
            {"7", "Aggiornamento: la situazione continua", "Update: still going on", "warning", "true"}};

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /** An error reply with this message. */
    static final class Errore extends RuntimeException {
        Errore(String messaggio) {
            super(messaggio);
        }
    }

    private static final class Esito {
        final String messaggio;
        final List<Object> dati;

        Esito(String messaggio, List<?> dati) {
            this.messaggio = messaggio;
            this.dati = new ArrayList<>(dati);
        }
    }

    final Stato stato = new Stato();
    private final Geo geo;
    private final Map<String, Function<Richiesta, Esito>> servizi = new HashMap<>();
    private final SecureRandom caso = new SecureRandom();
    private byte[] avatarPredefinito;

    Servizi(Geo geo) {
        this.geo = geo;
        servizi.put("Login.php", this::login);
        servizi.put("AddUtente.php", this::addUtente);
        servizi.put("ModUtente.php", this::modUtente);
        servizi.put("RecuperoPassword.php", this::recuperoPassword);
        servizi.put("ModPreferenzeUtente.php", this::modPreferenzeUtente);
        servizi.put("InviteFriend.php", this::inviteFriend);
        servizi.put("GetSettings.php", this::getSettings);
        servizi.put("GetNazioni.php", r -> new Esito("", List.of(mappa("nazioni", geo.nazioni()))));
        servizi.put("GetRegioni.php", r -> new Esito("", List.of(mappa("regioni", geo.regioni(r.s("countryID"))))));
        servizi.put("GetCitta.php", r -> new Esito("", List.of(mappa("citta", geo.citta(r.s("stateID"))))));
        servizi.put("GetTipologieWarning.php", this::getTipologieWarning);
        servizi.put("GetTipologieAzioni.php", this::getTipologieAzioni);
        servizi.put("GetLuoghiUtente.php", this::getLuoghiUtente);
        servizi.put("GetLuogo.php", this::getLuogo);
        servizi.put("AddLuogo.php", this::addLuogo);
        servizi.put("ModLuogo.php", this::modLuogo);
        servizi.put("DelLuogo.php", this::delLuogo);
        servizi.put("ModOrdineLuoghiUtente.php", this::modOrdineLuoghiUtente);
        servizi.put("StabileExists.php", this::stabileExists);
        servizi.put("FindUsers.php", this::findUsers);
        servizi.put("FollowUser.php", this::followUser);
        servizi.put("UnFollowUser.php", this::unFollowUser);
        servizi.put("GetUtentiCheSeguo.php", this::getUtentiCheSeguo);
        servizi.put("GetUsersToFollow.php", this::getUsersToFollow);
        servizi.put("AttornoLuogo.php", this::attornoLuogo);
        servizi.put("SendPosizione.php", this::sendPosizione);
        servizi.put("SendAlarm.php", this::sendAlarm);
        servizi.put("GetAlarms.php", r -> elencoEventi(r, true));
        servizi.put("GetAlarm.php", r -> unEvento(r, true, "id_alarm"));
        servizi.put("ChiudiAlarm.php", this::chiudiAlarm);
        servizi.put("DeleteAlarm.php", r -> eliminaEvento(r, true, "id_alarm"));
        servizi.put("SendAlarmFeedback.php", r -> feedback(r, true, "id_allarme"));
        servizi.put("ReazioneAllarme.php", r -> reazione(r, true, "id_allarme"));
        servizi.put("SendWarning.php", this::sendWarning);
        servizi.put("GetWarnings.php", r -> elencoEventi(r, false));
        servizi.put("GetWarning.php", r -> unEvento(r, false, "id_warning"));
        servizi.put("DeleteWarning.php", r -> eliminaEvento(r, false, "id_warning"));
        servizi.put("SendWarningFeedback.php", r -> feedback(r, false, "id_warning"));
        servizi.put("ReazioneWarning.php", r -> reazione(r, false, "id_warning"));
        servizi.put("GetNumeroEventi.php", this::getNumeroEventi);
        servizi.put("ResetUltimeAzioniAllarmi.php", r -> resetLettura(r, true));
        servizi.put("ResetUltimeAzioniWarning.php", r -> resetLettura(r, false));
        servizi.put("AcquistaOggetto.php", this::acquistaOggetto);
        servizi.put("RevocaOggetto.php", this::revocaOggetto);
        servizi.put("SendDiagnostic.php", this::sendDiagnostic);
        servizi.put("SuggerisciIndirizzi.php", this::suggerisciIndirizzi);
    }

    /** The reply of service NAME.php; null when there is no such service. */
    Map<String, Object> esegui(String nome, Richiesta r) {
        Function<Richiesta, Esito> s = servizi.get(nome);
        if (s == null) return null;
        try {
            Esito e = s.apply(r);
            return mappa("errore", false, "messaggio", e.messaggio, "dati", e.dati);
        } catch (Errore e) {
            return errore(e.getMessage());
        }
    }

    static Map<String, Object> errore(String messaggio) {
        return mappa("errore", true, "messaggio", messaggio);
    }

    static Map<String, Object> mappa(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- helpers -------------------------------------------------------------------------

    private static int intero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Double decimale(String s) {
        try {
            double v = Double.parseDouble(s.trim().replace(',', '.'));
            return Double.isFinite(v) ? v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String flag(String s) {
        return "1".equals(s) ? "1" : "0";
    }

    private static String ora() {
        return LocalDateTime.now().format(DATA);
    }

    private static String descr(Richiesta r, String[] riga) {
        return r.italiano() ? riga[1] : riga[2];
    }

    private static Esito ok(String messaggio) {
        return new Esito(messaggio, List.of());
    }

    private void posta(String a, String oggetto, String testo) {
        // Mail is not delivered by this stub: each message is only kept in stato.posta and printed
        // to standard output, so the password reset, the invitation and the new-nearby-user
        // notices never reach a real mailbox, although their replies say the mail was sent.
        String mail = "A: " + a + " | Oggetto: " + oggetto + " | " + testo;
        stato.posta.add(mail);
        System.out.println("[posta in uscita] " + mail);
    }

    /** The caller named by id_utente, when email and token match the ones of its last Login. */
    private Utente autentica(Richiesta r) {
        Utente u = stato.utenti.get(intero(r.s("id_utente")));
        if (u == null || u.token == null || !u.token.equals(r.s("token")) || !u.email.equalsIgnoreCase(r.s("email")))
            throw new Errore(r.t("Sessione non valida: accedi di nuovo", "Invalid session: please log in again"));
        if (!"1".equals(u.utenteAttivo))
            throw new Errore(r.t("Account non attivo", "Account not active"));
        return u;
    }

    private Luogo mioLuogo(Utente u, String id, Richiesta r) {
        Luogo l = stato.luoghi.get(intero(id));
        if (l == null || l.idUtente != u.id) throw new Errore(r.t("Luogo non trovato", "Place not found"));
        return l;
    }

    private Geo.Indirizzo geocodifica(String indirizzo, Richiesta r) {
        Geo.Indirizzo pos = geo.geocodifica(indirizzo);
        if (pos == null)
            throw new Errore(r.t("Indirizzo non trovato: indica anche la città (es. Via Roma 1, Milano)",
                    "Address not found: include the city (e.g. Via Roma 1, Milano)"));
        return pos;
    }

    private boolean subscriptionValida(Utente u) {
        long adesso = System.currentTimeMillis();
        for (Acquisto a : stato.acquisti)
            if (a.idUtente == u.id && !a.revocato && (a.scadenza == null || a.scadenza > adesso)) return true;
        return false;
    }

    private boolean haStabile(Utente u) {
        for (Luogo l : stato.luoghiDi(u.id)) if (l.idStabile != null) return true;
        return false;
    }

    private Map<String, Object> luogoJson(Luogo l, boolean mio) {
        Map<String, Object> m = mappa("id_luogo", l.id, "nome_luogo", l.nome, "indirizzo", l.indirizzo,
                "fk_id_utente", l.idUtente, "principale", l.principale);
        Utente proprietario = stato.utenti.get(l.idUtente);
        m.put("nome_cognome_proprietario", proprietario == null ? "" : proprietario.nomeCompleto());
        l.pos.scriviGmap(m);
        Stabile s = l.idStabile == null ? null : stato.stabili.get(l.idStabile);
        if (s != null) {
            m.put("id_stabile_civico", String.valueOf(s.id));
            m.put("nome_stabile_civico", s.nome);
        }
        if (mio) {
            m.put("ordine_luoghi_utente", l.ordine);
            m.put("riceve_avvisi_nuovi_utenti_in_zona", l.riceveAvvisi);
            m.put("avviso_app_installata_entro_metri", l.avvisoMetri);
            m.put("ricevo_allarmi_da_questo_luogo_entro_metri", l.allarmiMetri);
            m.put("ricevo_warning_da_questo_luogo_entro_metri", String.valueOf(RAGGIO_METRI_PER_WARNINGS));
        }
        return m;
    }

    /** A user as seen by chi; completo = the caller's own profile (Login, ModUtente). */
    private Map<String, Object> utenteJson(Utente u, Utente chi, boolean completo, List<Luogo> luoghi) {
        Map<String, Object> m = mappa("id_utente", u.id, "nome", u.nome, "cognome", u.cognome, "nickname", u.nickname,
                "sesso", u.sesso, "avatar", u.avatar, "visibile_su_mappa", u.visibileMappa, "visibile_su_lista", u.visibileLista);
        Geo.Citta c = u.cityID == null ? null : geo.cittaPerId(u.cityID);
        Geo.Citta reg = u.stateID == null ? null : geo.regionePerId(u.stateID);
        Geo.Citta naz = u.countryID == null ? null : geo.nazionePerId(u.countryID);
        m.put("city_name", c == null ? "" : c.cityName);
        m.put("state_name", reg == null ? "" : reg.stateName);
        m.put("country_name", naz == null ? "" : naz.countryName);
        m.put("latitudine", u.lat);
        m.put("longitudine", u.lon);
        m.put("altitudine", u.alt);
        m.put("show_house", haStabile(u) ? "1" : "0");
        if (completo) {
            m.put("utente_attivo", u.utenteAttivo);
            m.put("data_registrazione", u.dataRegistrazione);
            m.put("email", u.email);
            m.put("eula_accettato", "1");
            m.put("condizioni_uso_accettate", "1");
            m.put("privacy_accettata", "1");
            m.put("riceve_allarme_anche_da_non_amici", u.allarmiDaNonAmici);
            m.put("riceve_warning_da", u.warningDa);
            m.put("fk_id_classe_reputazione", 1);
            m.put("fk_id_tipologia_utente", 1);
            m.put("cityID", u.cityID);
            m.put("stateID", u.stateID);
            m.put("countryID", u.countryID);
            m.put("indirizzo", u.indirizzo);
            m.put("unique_token", u.token);
            m.put("telefono_emergenze", u.telefono);
            m.put("subscription_valida", subscriptionValida(u) ? "1" : "0");
            m.put("num_tap_per_allarme", u.numTap);
        } else {
            m.put("followed", chi.seguiti.contains(u.id) ? "1" : "0");
        }
        if (luoghi != null) {
            List<Object> l = new ArrayList<>();
            for (Luogo x : luoghi) l.add(luogoJson(x, completo));
            m.put("luoghi", l);
        }
        return m;
    }

    private Esito conUtente(String messaggio, Utente u) {
        return new Esito(messaggio, List.of(mappa("utente", List.of(utenteJson(u, u, true, stato.luoghiDi(u.id))))));
    }

    private String salvaAvatar(Utente u, Richiesta r) {
        byte[] img = r.file.get("immagine");
        if (img == null || img.length == 0) return null;
        String nome = "u" + u.id + "/" + stato.nuovoId();
        stato.avatar.put(nome, img);
        return nome;
    }

    /** The image served at /userarea/data/avatars/NAME; null when unknown. */
    byte[] immagine(String nome) {
        if (nome.equals("avatar_m.png") || nome.equals("avatar_f.png")) {
            if (avatarPredefinito == null) avatarPredefinito = disegnaAvatar();
            return avatarPredefinito;
        }
        return stato.avatar.get(nome);
    }

    private static byte[] disegnaAvatar() {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xB0BEC5));
        g.fillOval(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(30, 16, 36, 36);
        g.fillOval(16, 56, 64, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private String nuovaParola(int lunghezza) {
        String alfabeto = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lunghezza; i++) sb.append(alfabeto.charAt(caso.nextInt(alfabeto.length())));
        return sb.toString();
    }

    // ---- accounts ------------------------------------------------------------------------

    private Esito login(Richiesta r) {
        Utente u = stato.utentePerEmail(r.s("email"));
        String password = r.campi.getOrDefault("password", "");
        if (u == null || !u.password.equals(password))
            throw new Errore(r.t("E-mail o password errati", "Wrong e-mail or password"));
        if (!"1".equals(u.utenteAttivo)) throw new Errore(r.t("Account non attivo", "Account not active"));
        if (u.token == null) u.token = nuovaParola(32);
        for (String k : new String[]{"deviceuid", "devicetoken", "devicemodel", "deviceversion", "development", "gcm"})
            u.dispositivo.put(k, r.s(k));
        return conUtente(r.t("Benvenuto " + u.nome, "Welcome " + u.nome), u);
    }

    private Esito addUtente(Richiesta r) {
        String email = r.s("email");
        String password = r.campi.getOrDefault("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Errore(r.t("Indirizzo e-mail non valido", "Invalid e-mail address"));
        if (password.length() < 5)
            throw new Errore(r.t("La password deve avere almeno 5 caratteri", "The password needs at least 5 characters"));
        if (stato.utentePerEmail(email) != null)
            throw new Errore(r.t("Indirizzo e-mail già registrato", "E-mail address already registered"));
        Utente u = new Utente();
        u.id = stato.nuovoId();
        u.email = email;
        u.password = password;
        u.nome = r.s("nome");
        u.cognome = r.s("cognome");
        u.sesso = r.s("sesso").isEmpty() ? "M" : r.s("sesso").substring(0, 1).toUpperCase(Locale.ROOT);
        u.numTap = String.valueOf(NUM_TAP_PER_ALLARME);
        u.dataRegistrazione = ora();
        u.letturaAllarmi = u.letturaWarning = stato.sequenzaAttuale();
        String avatar = salvaAvatar(u, r);
        if (avatar != null) u.avatar = avatar;
        stato.utenti.put(u.id, u);
        return ok(r.t("Registrazione completata: ora puoi accedere con e-mail e password",
                "Registration complete: you can now log in with e-mail and password"));
    }

    private Esito modUtente(Richiesta r) {
        Utente u = autentica(r);
        String password = r.campi.getOrDefault("password", "");
        if (!password.isEmpty()) {
            if (password.length() < 5)
                throw new Errore(r.t("La password deve avere almeno 5 caratteri", "The password needs at least 5 characters"));
            u.password = password;
        }
        if (!r.s("nome").isEmpty()) u.nome = r.s("nome");
        if (!r.s("cognome").isEmpty()) u.cognome = r.s("cognome");
        if (!r.s("sesso").isEmpty()) u.sesso = r.s("sesso").substring(0, 1).toUpperCase(Locale.ROOT);
        u.nickname = r.s("nickname");
        u.indirizzo = r.s("indirizzo");
        Geo.Citta c = geo.cittaPerId(r.s("citta"));
        Geo.Citta reg = geo.regionePerId(r.s("regione"));
        Geo.Citta naz = geo.nazionePerId(r.s("nazione"));
        if (c != null) {
            u.cityID = c.cityID; u.stateID = c.stateID; u.countryID = c.countryID;
        } else if (reg != null) {
            u.cityID = null; u.stateID = reg.stateID; u.countryID = reg.countryID;
        } else {
            u.cityID = null; u.stateID = null; u.countryID = naz == null ? null : naz.countryID;
        }
        String avatar = salvaAvatar(u, r);
        if (avatar != null) u.avatar = avatar;
        return conUtente(r.t("Profilo aggiornato", "Profile updated"), u);
    }

    private Esito recuperoPassword(Richiesta r) {
        Utente u = stato.utentePerEmail(r.s("email"));
        if (u == null) throw new Errore(r.t("Nessun account con questo indirizzo e-mail", "No account with this e-mail address"));
        u.password = nuovaParola(8);
        posta(u.email, r.t("Nuova password", "New password"),
                r.t("La tua nuova password è: ", "Your new password is: ") + u.password);
        return ok(r.t("Ti abbiamo inviato una nuova password all'indirizzo " + u.email,
                "We sent a new password to " + u.email));
    }

    private Esito modPreferenzeUtente(Richiesta r) {
        Utente u = autentica(r);
        String da = r.s("riceve_warning_da");
        if (!da.equals("tutti") && !da.equals("amici") && !da.equals("nessuno"))
            throw new Errore(r.t("Valore non valido per riceve_warning_da", "Invalid value for riceve_warning_da"));
        u.visibileMappa = flag(r.s("visibile_su_mappa"));
        u.visibileLista = flag(r.s("visibile_su_lista"));
        u.allarmiDaNonAmici = flag(r.s("allarmi_da_non_amici"));
        u.warningDa = da;
        u.telefono = r.s("telefono_emergenze");
        return ok(r.t("Preferenze salvate", "Preferences saved"));
    }

    private Esito inviteFriend(Richiesta r) {
        Utente u = autentica(r);
        String dest = r.s("email_destinatario");
        if (!dest.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Errore(r.t("Indirizzo e-mail non valido", "Invalid e-mail address"));
        posta(dest, r.t("Invito da " + u.nomeCompleto(), "Invitation from " + u.nomeCompleto()),
                r.t(u.nomeCompleto() + " ti invita a installare l'app e a registrarti per ricevere i suoi allarmi.",
                        u.nomeCompleto() + " invites you to install the app and sign up to receive their alarms."));
        return ok(r.t("Invito inviato a " + dest, "Invitation sent to " + dest));
    }

    // ---- catalogues ----------------------------------------------------------------------

    private Esito getSettings(Richiesta r) {
        return new Esito("", List.of(mappa(
                "intervallo_aggiornamento_posizione_secondi", INTERVALLO_POSIZIONE_SECONDI,
                "max_metri_utenti_vicini", MAX_METRI_UTENTI_VICINI,
                "max_metri_ricevere_allarmi", MAX_METRI_RICEVERE_ALLARMI,
                "raggio_metri_per_warnings", RAGGIO_METRI_PER_WARNINGS,
                "come_lancio_allarme", "tap",
                "num_tap_per_allarme", NUM_TAP_PER_ALLARME,
                "secondi_tap_prolungato", SECONDI_TAP_PROLUNGATO,
                "terms_it", "<h3>Condizioni d'uso</h3><p>Il servizio inoltra i tuoi allarmi e le tue segnalazioni agli utenti"
                        + " che si trovano entro il raggio scelto. Usalo solo per situazioni reali: gli abusi comportano"
                        + " la sospensione dell'account.</p><p>Il servizio non sostituisce i numeri di emergenza.</p>",
                "terms_en", "<h3>Terms of use</h3><p>The service forwards your alarms and warnings to the users within"
                        + " the chosen radius. Use it for real situations only: misuse leads to the suspension of the"
                        + " account.</p><p>The service does not replace the emergency numbers.</p>",
                "privacy_it", "<h3>Privacy</h3><p>Conserviamo nome, e-mail, luoghi e ultima posizione solo per recapitare"
                        + " allarmi e segnalazioni. Puoi nasconderti da mappa ed elenchi nelle impostazioni.</p>",
                "privacy_en", "<h3>Privacy</h3><p>We keep name, e-mail, places and last position only to deliver alarms"
                        + " and warnings. You can hide from the map and the lists in the settings.</p>")));
    }

    private Esito getTipologieWarning(Richiesta r) {
        List<Object> l = new ArrayList<>();
        for (String[] t : TIPI_WARNING)
            l.add(mappa("id_tipo_warning", Integer.parseInt(t[0]), "descrizione_tipo", descr(r, t),
                    "descrizione_tipo_it", t[1], "descrizione_tipo_en", t[2]));
        return new Esito("", l);
    }

    private Esito getTipologieAzioni(Richiesta r) {
        List<Object> l = new ArrayList<>();
        for (String[] t : TIPOLOGIE_AZIONE)
            l.add(mappa("id_tipologia_azione", Integer.parseInt(t[0]), "descrizione_tipologia", descr(r, t),
                    "descrizione_tipologia_it", t[1], "descrizione_tipologia_en", t[2],
                    "alarm_warning", t[3], "ripetibilita", Boolean.parseBoolean(t[4])));
        return new Esito("", l);
    }

    private Esito suggerisciIndirizzi(Richiesta r) {
        Set<String> noti = new LinkedHashSet<>();
        for (Luogo l : stato.luoghi.values()) noti.add(l.indirizzo);
        List<Object> l = new ArrayList<>();
        for (String s : geo.suggerisci(r.s("input"), noti)) l.add(mappa("indirizzo", s));
        return new Esito("", l);
    }

    // ---- places and building groups ------------------------------------------------------

    private Esito getLuoghiUtente(Richiesta r) {
        Utente u = autentica(r);
        List<Object> l = new ArrayList<>();
        for (Luogo x : stato.luoghiDi(u.id)) l.add(luogoJson(x, true));
        return new Esito("", l);
    }

    private Esito getLuogo(Richiesta r) {
        Utente u = autentica(r);
        return new Esito("", List.of(luogoJson(mioLuogo(u, r.s("id_luogo"), r), true)));
    }

    private Esito addLuogo(Richiesta r) {
        Utente u = autentica(r);
        if (r.s("nome_luogo").isEmpty()) throw new Errore(r.t("Indica il nome del luogo", "Enter the name of the place"));
        Luogo l = new Luogo();
        l.pos = geocodifica(r.s("indirizzo"), r);
        l.id = stato.nuovoId();
        l.idUtente = u.id;
        l.nome = r.s("nome_luogo");
        l.indirizzo = r.s("indirizzo");
        int ordine = 0;
        for (Luogo x : stato.luoghiDi(u.id)) ordine = Math.max(ordine, x.ordine);
        l.ordine = ordine + 1;
        stato.luoghi.put(l.id, l);
        impostaPrincipale(l, flag(r.s("principale")));
        partecipa(l, r);
        avvisaVicini(u, l);
        return new Esito(r.t("Luogo aggiunto", "Place added"), List.of(mappa("id_luogo", String.valueOf(l.id))));
    }

    private Esito modLuogo(Richiesta r) {
        Utente u = autentica(r);
        Luogo l = mioLuogo(u, r.s("id_luogo"), r);
        if (r.s("nome_luogo").isEmpty()) throw new Errore(r.t("Indica il nome del luogo", "Enter the name of the place"));
        // an empty radius is a switched-off one: the edit screen clears the field of a 0 radius
        int avviso = r.s("avviso_app_installata_entro_metri").isEmpty() ? 0 : intero(r.s("avviso_app_installata_entro_metri"));
        int allarmi = r.s("ricevo_allarmi_da_questo_luogo_entro_metri").isEmpty() ? 0 : intero(r.s("ricevo_allarmi_da_questo_luogo_entro_metri"));
        if (avviso < 0 || allarmi < 0) throw new Errore(r.t("Raggio non valido", "Invalid radius"));
        l.pos = geocodifica(r.s("indirizzo"), r);
        l.nome = r.s("nome_luogo");
        l.indirizzo = r.s("indirizzo");
        l.riceveAvvisi = flag(r.s("riceve_avvisi_nuovi_utenti_in_zona"));
        l.avvisoMetri = String.valueOf(avviso);
        l.allarmiMetri = String.valueOf(allarmi);
        impostaPrincipale(l, flag(r.s("principale")));
        partecipa(l, r);
        return ok(r.t("Luogo aggiornato", "Place updated"));
    }

    private Esito delLuogo(Richiesta r) {
        Utente u = autentica(r);
        Luogo l = mioLuogo(u, r.s("id_luogo"), r);
        stato.luoghi.remove(l.id);
        pulisciStabili();
        return ok(r.t("Luogo eliminato", "Place deleted"));
    }

    /** Exchanges the stored orders of the two places (the client sends stale orders after a swap). */
    private Esito modOrdineLuoghiUtente(Richiesta r) {
        Utente u = autentica(r);
        Luogo a = mioLuogo(u, r.s("id_luogo_1"), r), b = mioLuogo(u, r.s("id_luogo_2"), r);
        int t = a.ordine;
        a.ordine = b.ordine;
        b.ordine = t;
        return ok(r.t("Ordine aggiornato", "Order updated"));
    }

    /** Only one main place per user. */
    private void impostaPrincipale(Luogo l, String principale) {
        l.principale = principale;
        if (principale.equals("1"))
            for (Luogo x : stato.luoghiDi(l.idUtente)) if (x != l) x.principale = "0";
    }

    private Stabile stabilePerChiave(String chiave) {
        for (Stabile s : stato.stabili.values()) if (s.chiave.equals(chiave)) return s;
        return null;
    }

    /** partecipo_stabile_civico=1: join the given group, else the one at this address, else create it. */
    private void partecipa(Luogo l, Richiesta r) {
        if (flag(r.s("partecipo_stabile_civico")).equals("1")) {
            Stabile s = stato.stabili.get(intero(r.s("id_stabile_civico")));
            if (s == null) s = stabilePerChiave(l.pos.chiave());
            if (s == null) {
                s = new Stabile();
                s.id = stato.nuovoId();
                s.nome = r.s("nome_stabile_civico").isEmpty() ? l.pos.viaNumero() + ", " + l.pos.citta.cityName : r.s("nome_stabile_civico");
                s.indirizzo = l.indirizzo;
                s.chiave = l.pos.chiave();
                s.lat = l.pos.lat;
                s.lon = l.pos.lon;
                stato.stabili.put(s.id, s);
            }
            l.idStabile = s.id;
        } else {
            l.idStabile = null;
        }
        pulisciStabili();
    }

    private void pulisciStabili() {
        Set<Integer> usati = new LinkedHashSet<>();
        for (Luogo l : stato.luoghi.values()) if (l.idStabile != null) usati.add(l.idStabile);
        stato.stabili.keySet().retainAll(usati);
    }

    /** Mail to the owners of places that asked to be told of new users within their radius. */
    private void avvisaVicini(Utente nuovo, Luogo l) {
        for (Luogo q : new ArrayList<>(stato.luoghi.values())) {
            if (q.idUtente == nuovo.id || !q.riceveAvvisi.equals("1")) continue;
            int raggio = Math.min(intero(q.avvisoMetri), MAX_METRI_UTENTI_VICINI);
            Utente proprietario = stato.utenti.get(q.idUtente);
            if (raggio > 0 && proprietario != null && Geo.distanza(q.pos.lat, q.pos.lon, l.pos.lat, l.pos.lon) <= raggio)
                posta(proprietario.email, "Nuovo utente vicino a " + q.nome,
                        nuovo.nomeCompleto() + " usa l'app entro " + raggio + " metri da " + q.nome + ".");
        }
    }

    private Esito stabileExists(Richiesta r) {
        Utente u = autentica(r);
        String indirizzo = r.s("indirizzo");
        if (indirizzo.isEmpty()) throw new Errore(r.t("Indirizzo mancante", "Address missing"));
        Geo.Indirizzo pos = geo.geocodifica(indirizzo);
        String chiave = pos == null ? "?" + Geo.normalizza(indirizzo) : pos.chiave();
        int idLuogo = intero(r.s("id_luogo"));
        boolean presente = false;
        for (Luogo l : stato.luoghi.values())
            if (l.id != idLuogo && l.idUtente != u.id && l.pos.chiave().equals(chiave)) presente = true;
        Stabile s = stabilePerChiave(chiave);
        Map<String, Object> m = mappa("stabile_civico_esiste", s != null ? "1" : "0", "indirizzo_gia_presente", presente ? "1" : "0",
                "indirizzo", indirizzo);
        if (s != null) {
            m.put("id_stabile_civico", String.valueOf(s.id));
            m.put("descrizione", s.nome);
            m.put("nome_stabile", s.nome);
            m.put("gmap_latitudine", Geo.gradi(s.lat));
            m.put("gmap_longitudine", Geo.gradi(s.lon));
        }
        return new Esito("", List.of(m));
    }

    /** The building groups of the clicked user, each with its members (the caller excluded). */
    private Esito findUsers(Richiesta r) {
        Utente u = autentica(r);
        Utente cliccato = stato.utenti.get(intero(r.s("id_utente_cliccato")));
        if (cliccato == null) throw new Errore(r.t("Utente non trovato", "User not found"));
        Set<Integer> gruppi = new LinkedHashSet<>();
        for (Luogo l : stato.luoghiDi(cliccato.id)) if (l.idStabile != null) gruppi.add(l.idStabile);
        List<Object> out = new ArrayList<>();
        for (int id : gruppi) {
            Stabile s = stato.stabili.get(id);
            Set<Integer> membri = new LinkedHashSet<>();
            for (Luogo l : stato.luoghi.values()) if (Integer.valueOf(id).equals(l.idStabile) && l.idUtente != u.id) membri.add(l.idUtente);
            List<Object> utenti = new ArrayList<>();
            for (int m : membri) utenti.add(utenteJson(stato.utenti.get(m), u, false, null));
            out.add(mappa("id_stabile_civico", String.valueOf(s.id), "nome_stabile", s.nome, "descrizione", s.nome,
                    "indirizzo", s.indirizzo, "gmap_latitudine", Geo.gradi(s.lat), "gmap_longitudine", Geo.gradi(s.lon),
                    "utenti", utenti));
        }
        return new Esito("", out);
    }

    // ---- following -----------------------------------------------------------------------

    private Esito followUser(Richiesta r) {
        Utente u = autentica(r);
        Utente altro = stato.utenti.get(intero(r.s("id_utente_to_follow")));
        if (altro == null || altro == u) throw new Errore(r.t("Utente non trovato", "User not found"));
        u.seguiti.add(altro.id);
        return ok(r.t("Ora segui " + altro.nomeCompleto(), "You now follow " + altro.nomeCompleto()));
    }

    private Esito unFollowUser(Richiesta r) {
        Utente u = autentica(r);
        Utente altro = stato.utenti.get(intero(r.s("id_utente_to_unfollow")));
        if (altro == null) throw new Errore(r.t("Utente non trovato", "User not found"));
        u.seguiti.remove(altro.id);
        return ok(r.t("Non segui più " + altro.nomeCompleto(), "You no longer follow " + altro.nomeCompleto()));
    }

    private Esito getUtentiCheSeguo(Richiesta r) {
        Utente u = autentica(r);
        List<Object> l = new ArrayList<>();
        for (int id : u.seguiti) {
            Utente x = stato.utenti.get(id);
            if (x != null && x.utenteAttivo.equals("1")) l.add(utenteJson(x, u, false, null));
        }
        return new Esito("", l);
    }

    /** Listed users I do not follow yet, optionally whose name contains search_string. */
    private Esito getUsersToFollow(Richiesta r) {
        Utente u = autentica(r);
        String cerca = r.s("search_string").toLowerCase(Locale.ROOT);
        List<Object> l = new ArrayList<>();
        for (Utente x : stato.utenti.values()) {
            if (x == u || u.seguiti.contains(x.id) || !x.utenteAttivo.equals("1") || !x.visibileLista.equals("1")) continue;
            String nomi = (x.nome + " " + x.cognome + " " + x.nickname).toLowerCase(Locale.ROOT);
            if (cerca.isEmpty() || nomi.contains(cerca)) l.add(utenteJson(x, u, false, null));
        }
        return new Esito("", l);
    }

    /** Other users with places within raggio metres of one of my places, each with those places. */
    private Esito attornoLuogo(Richiesta r) {
        Utente u = autentica(r);
        Luogo mio = mioLuogo(u, r.s("id_luogo"), r);
        int raggio = intero(r.s("raggio"));
        if (raggio <= 0) throw new Errore(r.t("Raggio non valido", "Invalid radius"));
        List<Object> out = new ArrayList<>();
        for (Utente x : stato.utenti.values()) {
            if (x == u || !x.utenteAttivo.equals("1")) continue;
            List<Luogo> vicini = new ArrayList<>();
            for (Luogo l : stato.luoghiDi(x.id))
                if (Geo.distanza(mio.pos.lat, mio.pos.lon, l.pos.lat, l.pos.lon) <= raggio) vicini.add(l);
            if (!vicini.isEmpty()) out.add(utenteJson(x, u, false, vicini));
        }
        return new Esito("", out);
    }

    private Esito sendPosizione(Richiesta r) {
        Utente u = autentica(r);
        Double lat = decimale(r.s("latitudine")), lon = decimale(r.s("longitudine")), alt = decimale(r.s("altitudine"));
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180)
            throw new Errore(r.t("Posizione non valida", "Invalid position"));
        u.lat = Geo.gradi(lat);
        u.lon = Geo.gradi(lon);
        u.alt = alt == null ? "0" : Geo.gradi(alt);
        return ok("");
    }

    // ---- alarms and warnings -------------------------------------------------------------

    /** Y counts X as a friend when Y follows X. */
    private static boolean amico(Utente destinatario, Utente mittente) {
        return destinatario.seguiti.contains(mittente.id);
    }

    private static boolean vede(Evento e, Utente u) {
        return (e.idEmittente == u.id || e.destinatari.contains(u.id)) && !e.nascostoA.contains(u.id);
    }

    private Evento evento(Richiesta r, Utente u, boolean allarme, String campo) {
        Evento e = stato.eventi.get(intero(r.s(campo)));
        if (e == null || e.allarme != allarme || !vede(e, u))
            throw new Errore(allarme ? r.t("Allarme non trovato", "Alarm not found") : r.t("Segnalazione non trovata", "Warning not found"));
        return e;
    }

    private String[] tipoWarning(String id) {
        for (String[] t : TIPI_WARNING) if (t[0].equals(id)) return t;
        return null;
    }

    private Map<String, Object> eventoJson(Evento e, Utente chi, Richiesta r) {
        Utente em = stato.utenti.get(e.idEmittente);
        int positivi = 0, negativi = 0;
        for (String v : e.voti.values()) {
            if (v.equals("1")) positivi++;
            if (v.equals("-1")) negativi++;
        }
        List<Object> azioni = new ArrayList<>();
        for (Azione a : e.azioni) {
            Utente ru = stato.utenti.get(a.idUtente);
            azioni.add(mappa("id_azione", String.valueOf(a.id), "id_tipologia_azione", a.idTipologia,
                    "id_utente_che_reagisce", String.valueOf(a.idUtente),
                    "nome_utente_che_reagisce", ru == null ? "" : ru.nome, "cognome_utente_che_reagisce", ru == null ? "" : ru.cognome,
                    "avatar", ru == null ? "" : ru.avatar, "data_reazione", a.data, "testo_reazione", a.testo,
                    "gmap_latitudine_utente_che_reagisce", a.lat, "gmap_longitudine_utente_che_reagisce", a.lon));
        }
        Map<String, Object> m = mappa(e.allarme ? "id_allarme" : "id_warning", String.valueOf(e.id),
                "id_utente_emittente", String.valueOf(e.idEmittente), "nome", em == null ? "" : em.nomeCompleto(),
                "avatar", em == null ? "" : em.avatar, "data_apertura", e.apertura, "data_chiusura", e.chiusura,
                "indirizzo", e.indirizzo, "latitudine", Geo.gradi(e.lat), "longitudine", Geo.gradi(e.lon),
                "numero_azioni_intrarprese", String.valueOf(e.azioni.size()),
                "numero_feedback_positivi", String.valueOf(positivi), "numero_feedback_negativi", String.valueOf(negativi),
                "mio_feedback", e.voti.getOrDefault(chi.id, "0"),
                "fk_id_stabile_civico", e.idStabile == null ? 0 : e.idStabile, "testo_chiusura", "", "azioni", azioni);
        if (e.allarme) {
            m.put("id_luogo", String.valueOf(e.idLuogo));
            m.put("nome_luogo", e.nomeLuogo);
            m.put("principale", e.principale);
            m.put("tipo_alarm", e.tipo);
            m.put("testo_segnalazione", e.testo);
        } else {
            String[] t = tipoWarning(e.tipo);
            m.put("id_tipo_warning", Integer.parseInt(e.tipo));
            m.put("nome_luogo", descr(r, t));
            m.put("descrizione_tipo", descr(r, t));
            m.put("messaggio", e.testo);
        }
        return m;
    }

    /** An alarm for one of my places, delivered to the users whose places lie within their alarm radius. */
    private Esito sendAlarm(Richiesta r) {
        Utente u = autentica(r);
        Luogo l = mioLuogo(u, r.s("id_luogo"), r);
        String tipo = r.s("tipo_alarm");
        if (!tipo.equals("1") && !tipo.equals("2")) throw new Errore(r.t("Tipo di allarme non valido", "Invalid alarm type"));
        Evento e = new Evento();
        e.id = stato.nuovoId();
        e.allarme = true;
        e.idEmittente = u.id;
        e.idLuogo = l.id;
        e.idStabile = l.idStabile;
        e.nomeLuogo = l.nome;
        e.indirizzo = l.indirizzo;
        e.principale = l.principale;
        e.lat = l.pos.lat;
        e.lon = l.pos.lon;
        e.tipo = tipo;
        e.testo = r.s("messaggio");
        e.apertura = ora();
        e.seq = stato.nuovaSequenza();
        for (Utente y : stato.utenti.values()) {
            if (y == u || !y.utenteAttivo.equals("1") || !(amico(y, u) || y.allarmiDaNonAmici.equals("1"))) continue;
            for (Luogo q : stato.luoghiDi(y.id)) {
                int raggio = Math.min(intero(q.allarmiMetri), MAX_METRI_RICEVERE_ALLARMI);
                if (raggio > 0 && Geo.distanza(q.pos.lat, q.pos.lon, e.lat, e.lon) <= raggio) {
                    e.destinatari.add(y.id);
                    break;
                }
            }
        }
        stato.eventi.put(e.id, e);
        return ok(r.t("Allarme inviato a " + e.destinatari.size() + " utenti", "Alarm sent to " + e.destinatari.size() + " users"));
    }

    /** A warning at a position, delivered by the warning radius and each user's riceve_warning_da. */
    private Esito sendWarning(Richiesta r) {
        Utente u = autentica(r);
        String[] t = tipoWarning(r.s("id_tipo_warning"));
        if (t == null) throw new Errore(r.t("Tipo di segnalazione non valido", "Invalid warning type"));
        Double lat = decimale(r.s("latitudine")), lon = decimale(r.s("longitudine"));
        if (lat == null || lon == null) {
            lat = u.lat == null ? null : decimale(u.lat);
            lon = u.lon == null ? null : decimale(u.lon);
        }
        if (lat == null || lon == null) throw new Errore(r.t("Posizione sconosciuta", "Unknown position"));
        Evento e = new Evento();
        e.id = stato.nuovoId();
        e.idEmittente = u.id;
        e.tipo = t[0];
        e.testo = r.s("messaggio").isEmpty() ? descr(r, t) : r.s("messaggio");
        e.lat = lat;
        e.lon = lon;
        e.indirizzo = geo.piuVicina(lat, lon).cityName;
        e.apertura = ora();
        e.seq = stato.nuovaSequenza();
        for (Utente y : stato.utenti.values()) {
            if (y == u || !y.utenteAttivo.equals("1") || y.warningDa.equals("nessuno")) continue;
            if (y.warningDa.equals("amici") && !amico(y, u)) continue;
            boolean vicino = y.lat != null && y.lon != null
                    && Geo.distanza(decimale(y.lat), decimale(y.lon), lat, lon) <= RAGGIO_METRI_PER_WARNINGS;
            for (Luogo q : stato.luoghiDi(y.id))
                if (Geo.distanza(q.pos.lat, q.pos.lon, lat, lon) <= RAGGIO_METRI_PER_WARNINGS) vicino = true;
            if (vicino) e.destinatari.add(y.id);
        }
        stato.eventi.put(e.id, e);
        return ok(r.t("Segnalazione inviata a " + e.destinatari.size() + " utenti", "Warning sent to " + e.destinatari.size() + " users"));
    }

    /** My own and the received ones, newest first. */
    private Esito elencoEventi(Richiesta r, boolean allarmi) {
        Utente u = autentica(r);
        List<Evento> l = new ArrayList<>();
        for (Evento e : stato.eventi.values()) if (e.allarme == allarmi && vede(e, u)) l.add(e);
        Collections.reverse(l);
        List<Object> out = new ArrayList<>();
        for (Evento e : l) out.add(eventoJson(e, u, r));
        return new Esito("", out);
    }

    private Esito unEvento(Richiesta r, boolean allarme, String campo) {
        Utente u = autentica(r);
        return new Esito("", List.of(eventoJson(evento(r, u, allarme, campo), u, r)));
    }

    private Esito chiudiAlarm(Richiesta r) {
        Utente u = autentica(r);
        Evento e = evento(r, u, true, "id_alarm");
        if (e.idEmittente != u.id)
            throw new Errore(r.t("Solo chi ha lanciato l'allarme può chiuderlo", "Only the sender can close the alarm"));
        if (e.chiusura.isEmpty()) e.chiusura = ora();
        return new Esito(r.t("Allarme chiuso", "Alarm closed"), List.of(mappa("data_chiusura", e.chiusura)));
    }

    /** The sender deletes it for everyone; a recipient hides it from their own list. */
    private Esito eliminaEvento(Richiesta r, boolean allarme, String campo) {
        Utente u = autentica(r);
        Evento e = evento(r, u, allarme, campo);
        if (e.idEmittente == u.id) stato.eventi.remove(e.id);
        else e.nascostoA.add(u.id);
        return ok(allarme ? r.t("Allarme eliminato", "Alarm deleted") : r.t("Segnalazione eliminata", "Warning deleted"));
    }

    /** positivo: 1 thumbs up, -1 thumbs down, 0 none; replies the stored vote. */
    private Esito feedback(Richiesta r, boolean allarme, String campo) {
        Utente u = autentica(r);
        Evento e = evento(r, u, allarme, campo);
        String voto = r.s("positivo");
        if (!voto.equals("1") && !voto.equals("0") && !voto.equals("-1")) throw new Errore(r.t("Valutazione non valida", "Invalid feedback"));
        if (voto.equals("0")) e.voti.remove(u.id);
        else e.voti.put(u.id, voto);
        Map<String, Object> j = eventoJson(e, u, r);
        return new Esito("", List.of(mappa("mio_feedback", j.get("mio_feedback"),
                "numero_feedback_positivi", j.get("numero_feedback_positivi"), "numero_feedback_negativi", j.get("numero_feedback_negativi"))));
    }

    private Esito reazione(Richiesta r, boolean allarme, String campo) {
        Utente u = autentica(r);
        Evento e = evento(r, u, allarme, campo);
        if (!e.chiusura.isEmpty()) throw new Errore(r.t("L'allarme è chiuso", "The alarm is closed"));
        String[] tipo = null;
        for (String[] t : TIPOLOGIE_AZIONE)
            if (t[0].equals(r.s("id_tipologia_reazione")) && t[3].equals(allarme ? "alarm" : "warning")) tipo = t;
        if (tipo == null) throw new Errore(r.t("Reazione non valida", "Invalid reaction"));
        if (!Boolean.parseBoolean(tipo[4]))
            for (Azione a : e.azioni)
                if (a.idUtente == u.id && a.idTipologia == Integer.parseInt(tipo[0]))
                    throw new Errore(r.t("Hai già inviato questa reazione", "You already sent this reaction"));
        Azione a = new Azione();
        a.id = stato.nuovoId();
        a.idUtente = u.id;
        a.idTipologia = Integer.parseInt(tipo[0]);
        a.testo = r.s("testo_reazione").isEmpty() ? descr(r, tipo) : r.s("testo_reazione");
        a.data = ora();
        a.seq = stato.nuovaSequenza();
        Double lat = decimale(r.s("latitudine")), lon = decimale(r.s("longitudine"));
        if (lat != null && lon != null && (lat != 0 || lon != 0)) {
            a.lat = Geo.gradi(lat);
            a.lon = Geo.gradi(lon);
        } else if (u.lat != null && u.lon != null) {
            a.lat = u.lat;
            a.lon = u.lon;
        }
        e.azioni.add(a);
        return new Esito(r.t("Reazione inviata", "Reaction sent"),
                List.of(mappa("id_reazione", String.valueOf(a.id), "id_azione", String.valueOf(a.id), "data_reazione", a.data)));
    }

    /** New alarms/warnings received and new reactions of others, since the last reset. */
    private int nuoviEventi(Utente u, boolean allarmi) {
        long dal = allarmi ? u.letturaAllarmi : u.letturaWarning;
        int n = 0;
        for (Evento e : stato.eventi.values()) {
            if (e.allarme != allarmi || !vede(e, u)) continue;
            if (e.idEmittente != u.id && e.seq > dal) n++;
            for (Azione a : e.azioni) if (a.idUtente != u.id && a.seq > dal) n++;
        }
        return n;
    }

    private Esito getNumeroEventi(Richiesta r) {
        Utente u = autentica(r);
        return new Esito("", List.of(mappa("numero_allarmi", nuoviEventi(u, true), "numero_warning", nuoviEventi(u, false))));
    }

    private Esito resetLettura(Richiesta r, boolean allarmi) {
        Utente u = autentica(r);
        if (allarmi) u.letturaAllarmi = stato.sequenzaAttuale();
        else u.letturaWarning = stato.sequenzaAttuale();
        return ok("");
    }

    // ---- purchases and diagnostics -------------------------------------------------------

    private Esito acquistaOggetto(Richiesta r) {
        Utente u = autentica(r);
        String sku = r.s("sku"), orderid = r.s("orderid");
        if (!sku.equals(SKU_ANNUALE) && !sku.equals(SKU_PERPETUO)) throw new Errore(r.t("Prodotto sconosciuto", "Unknown product"));
        if (orderid.isEmpty()) throw new Errore(r.t("Ordine mancante", "Order id missing"));
        for (Acquisto a : stato.acquisti)
            if (a.idUtente == u.id && a.orderid.equals(orderid)) return ok(r.t("Acquisto già registrato", "Purchase already recorded"));
        Acquisto a = new Acquisto();
        a.idUtente = u.id;
        a.sku = sku;
        a.orderid = orderid;
        a.data = System.currentTimeMillis();
        a.scadenza = sku.equals(SKU_ANNUALE) ? a.data + 365L * 24 * 3600 * 1000 : null;
        stato.acquisti.add(a);
        return ok(r.t("Acquisto registrato", "Purchase recorded"));
    }

    private Esito revocaOggetto(Richiesta r) {
        Utente u = autentica(r);
        boolean trovato = false;
        for (Acquisto a : stato.acquisti)
            if (a.idUtente == u.id && a.sku.equals(r.s("sku")) && !a.revocato) {
                a.revocato = true;
                trovato = true;
            }
        if (!trovato) throw new Errore(r.t("Nessun acquisto da revocare", "No purchase to revoke"));
        return ok(r.t("Acquisto revocato", "Purchase revoked"));
    }

    private Esito sendDiagnostic(Richiesta r) {
        // Diagnostics are only kept in the in-memory list and printed to standard output, together
        // with the time they arrived.
        Map<String, String> d = new LinkedHashMap<>(r.campi);
        d.put("data", ora());
        stato.diagnostiche.add(d);
        System.out.println("[diagnostica] " + d);
        return ok("");
    }
}
