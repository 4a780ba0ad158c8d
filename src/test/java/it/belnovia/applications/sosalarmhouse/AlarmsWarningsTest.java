/*
 * End-to-end tests of alarms and warnings seen by a follower. @Before creates two accounts with
 * one home place each through direct service calls, and the second account follows the first. Each
 * test raises events by calling the service as the sender, then starts the app as the follower
 * with entra. It checks the menu counter, the lists, votes, reactions, detail screens, maps and
 * trash. Map state and listeners are reached by reflection through campo, and a tap on a marker is
 * replayed by calling the map's click listener and info window adapter in that order.
 */
package it.belnovia.applications.sosalarmhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import it.belnovia.applications.sosalarmhouse.data.SideMenuItem;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.tipologia_azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.helper;
import it.belnovia.stubserver.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 10: alarms and warnings raised by Mario reach Lucia, who follows him and lives next door.
 * Raising them (Home's jobs) and the accounts are set up on the stand-in service directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsWarningsTest {

    /**
     * One password for both accounts; entra logs in with it.
     */
    private static final String PW = "segreta1";
    private StubServer server;
    private String base;
    /**
     * Login replies from AppDriver.accedi. Their id_utente and email fields are read to follow and
     * to log in, and the objects are passed to chiamaCome to act as that user.
     */
    private JSONObject mario, lucia;
    private AppDriver app;

    @Before
    public void preparaDueAccount() throws Exception {
        server = StubServer.start(0);
        base = server.getBaseUrl();
        helper.SERVICE_BASE_URL = base;
        // Mario raises the alarm from home; Lucia lives next door and follows him
        mario = account("mario.rossi@example.org", "Mario", "Rossi", "Via Roma 1, Milano");
        lucia = account("lucia.bianchi@example.org", "Lucia", "Bianchi", "Via Roma 9, Milano");
        // Following is set up before any event is raised, so every alarm and warning from mario
        // reaches lucia.
        AppDriver.chiamaCome(base, lucia, "FollowUser.php", "id_utente_to_follow", mario.getString("id_utente"));
    }

    @After
    public void fermaServer() {
        server.stop();
    }

    @Test
    public void alarmOfMarioIsCountedListedVotedAndReactedToByLuciaThenClosedAndDeletedByMario() throws Exception {
        String idAllarme = allarmeDiMario("Ladri in casa");

        // Lucia: the new alarm is counted in the menu until the list is read
        MainActivity main = entra(lucia);
        // Side-menu item 1 counts the new alarm until section 2 is opened, then drops to 0.
        assertEquals(1, contatore(main));
        app.apriSezione(main, 2);
        assertEquals(0, contatore(main));
        ListView lista = (ListView) main.findViewById(R.id.lvAllarmi);
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(AppDriver.descrivi(main), AppDriver.descrivi(main).contains("Mario Rossi"));
        // thumbs up; the victory icon of another's alarm closes nothing
        riga(lista, 0).findViewById(R.id.imgPolliceSu).performClick();
        riga(lista, 0).findViewById(R.id.imgVictory).performClick();
        app.calma();
        assertEquals("1", ((alarm) lista.getAdapter().getItem(0)).getMioFeedback());
        assertEquals("1", allarme(mario, idAllarme).getString("numero_feedback_positivi"));
        assertEquals("", allarme(mario, idAllarme).getString("data_chiusura"));

        // the detail: a reaction chosen among the alarm's reaction types
        riga(lista, 0).findViewById(R.id.btnZoom).performClick();
        EditAlarmActivity dettaglio = app.attendi(EditAlarmActivity.class);
        assertEquals("Mario Rossi", testo(dettaglio.getWindow().getDecorView(), R.id.txtEmittente));
        dettaglio.findViewById(R.id.btn_showReaction).performClick();
        app.calma();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView tipi = (ListView) d.findViewById(R.id.lvTipiAction);
        // The reaction dialog lists four types for an alarm. Item 0 is chosen and confirmed with
        // OK, and its description becomes the text of the single reaction.
        assertEquals(4, tipi.getAdapter().getCount());
        String scelta = ((tipologia_azione) tipi.getAdapter().getItem(0)).getDescrizione_tipologia();
        tipi.performItemClick(tipi.getAdapter().getView(0, null, tipi), 0, 0);
        d.findViewById(R.id.btnOk).performClick();
        app.calma();
        ListView azioni = (ListView) dettaglio.findViewById(R.id.lvAzioni);
        assertEquals(1, azioni.getAdapter().getCount());
        assertEquals(scelta, ((azione) azioni.getAdapter().getItem(0)).getTestoReazione());

        // its map: the alarm and Lucia's reaction where she is
        app.tocca(dettaglio.findViewById(R.id.btn_showmap));
        MapDetailActivity mappaAllarme = app.attendi(MapDetailActivity.class);
        GoogleMap gm = ((MapFragment) mappaAllarme.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // Two markers: the alarm and the reaction, placed at the follower's phone position that
        // entra set to her home.
        assertEquals(2, segnaposti(gm).size());
        app.indietro();
        app.indietro();
        // After both backs the list row has picked up the reaction count and starts with "1 ".
        assertTrue(testo(riga(lista, 0), R.id.txtAzioni).startsWith("1 "));

        // the list on the map, with the info window of the alarm; back shows the list again
        ((ToggleButton) main.findViewById(R.id.txtIcona)).performClick();
        app.calma();
        assertTrue(main.currentFragment instanceof MappaFragment);
        gm = ((MapFragment) main.currentFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(2, segnaposti(gm).size());
        assertEquals("Mario Rossi : Casa", testo(finestra(gm, segnaposti(gm).get(0)), R.id.lbl_nome_luogo));
        assertEquals("Lucia Bianchi", testo(finestra(gm, segnaposti(gm).get(1)), R.id.lbl_nome_reagente));
        app.indietro();
        // Back from the map fragment clears currentFragment and brings back the list with its one
        // alarm, without leaving MainActivity.
        assertNull(main.currentFragment);
        assertEquals(1, ((ListView) main.findViewById(R.id.lvAllarmi)).getAdapter().getCount());
        // Leaving MainActivity here lets entra start the app again for the sender.
        app.indietro();

        // Mario closes his alarm and then deletes it
        main = entra(mario);
        app.apriSezione(main, 2);
        lista = (ListView) main.findViewById(R.id.lvAllarmi);
        riga(lista, 0).findViewById(R.id.imgVictory).performClick();
        app.calma();
        // As sender, the victory tap does close the alarm, which sets data_chiusura. Trash then
        // removes it from the service for the follower too.
        assertTrue(allarme(mario, idAllarme).getString("data_chiusura").length() > 0);
        riga(lista, 0).findViewById(R.id.imgTrash).performClick();
        app.calma();
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(0, AppDriver.chiamaCome(base, lucia, "GetAlarms.php").getJSONArray("dati").length());
    }

    @Test
    public void warningOfMarioReachesLuciaOnRefreshIsVotedReactedToAndHiddenOnlyForHer() throws Exception {
        MainActivity main = entra(lucia);
        app.apriSezione(main, 2);
        // btnWarning switches the list to warnings, which is empty when loaded because the warning
        // is only sent afterwards.
        main.findViewById(R.id.btnWarning).performClick();
        app.calma();
        ListView lista = (ListView) main.findViewById(R.id.lvAllarmi);
        assertEquals(0, lista.getAdapter().getCount());
        JSONObject casaMario = AppDriver.chiamaCome(base, mario, "GetLuoghiUtente.php").getJSONArray("dati").getJSONObject(0);
        // Warning type 3 is sent at the sender's home coordinates, so the follower's map can place
        // it.
        AppDriver.chiamaCome(base, mario, "SendWarning.php", "id_tipo_warning", "3", "messaggio", "Odore di gas",
                "latitudine", casaMario.getString("gmap_latitudine"), "longitudine", casaMario.getString("gmap_longitudine"), "altitudine", "0");
        String idWarning = AppDriver.chiamaCome(base, mario, "GetWarnings.php").getJSONArray("dati").getJSONObject(0).getString("id_warning");

        // pulled down, the list shows it; thumbs down twice: the second takes the vote back
        ((SwipeRefreshLayout.OnRefreshListener) campo(main.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        app.calma();
        lista = (ListView) main.findViewById(R.id.lvAllarmi);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Odore di gas", testo(riga(lista, 0), R.id.txtIndirizzoLuogo));
        // The first thumbs-down stores "-1" and one negative vote. The second tap on the same icon
        // brings the server count back to 0.
        riga(lista, 0).findViewById(R.id.imgPolliceGiu).performClick();
        app.calma();
        assertEquals("-1", ((warning) lista.getAdapter().getItem(0)).getMioFeedback());
        assertEquals("1", segnalazione(mario, idWarning).getString("numero_feedback_negativi"));
        riga(lista, 0).findViewById(R.id.imgPolliceGiu).performClick();
        app.calma();
        assertEquals("0", segnalazione(mario, idWarning).getString("numero_feedback_negativi"));

        // the detail: a reaction among the warning's types, sent with where Lucia is
        riga(lista, 0).findViewById(R.id.txtLuogo).performClick();
        EditWarningActivity dettaglio = app.attendi(EditWarningActivity.class);
        assertEquals("Odore di gas", testo(dettaglio.getWindow().getDecorView(), R.id.txtIndi));
        dettaglio.findViewById(R.id.btn_showReaction).performClick();
        app.calma();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView tipi = (ListView) d.findViewById(R.id.lvTipiAction);
        // Warnings offer three reaction types. Position 1 is picked with both the position and the
        // id set to 1.
        assertEquals(3, tipi.getAdapter().getCount());
        tipi.performItemClick(tipi.getAdapter().getView(1, null, tipi), 1, 1);
        d.findViewById(R.id.btnOk).performClick();
        app.calma();
        assertEquals(1, ((ListView) dettaglio.findViewById(R.id.lvAzioni)).getAdapter().getCount());
        app.tocca(dettaglio.findViewById(R.id.btn_showmap));
        MapWarningDetailActivity mappaWarning = app.attendi(MapWarningDetailActivity.class);
        GoogleMap gm = ((MapFragment) mappaWarning.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(2, segnaposti(gm).size());
        app.indietro();
        app.indietro();

        // the list on the map: the warning and Lucia's reaction with their info windows
        ((ToggleButton) main.findViewById(R.id.txtIcona)).performClick();
        app.calma();
        assertTrue(main.currentFragment instanceof MappaWarningFragment);
        gm = ((MapFragment) main.currentFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(2, segnaposti(gm).size());
        assertEquals("Odore di gas", testo(finestra(gm, segnaposti(gm).get(0)), R.id.lbl_indirizzo_luogo));
        assertEquals("Lucia Bianchi", testo(finestra(gm, segnaposti(gm).get(1)), R.id.lbl_nome_reagente));
        app.indietro();
        assertNull(main.currentFragment);

        // Lucia's trash takes it off her list only
        lista = (ListView) main.findViewById(R.id.lvAllarmi);
        riga(lista, 0).findViewById(R.id.imgTrash).performClick();
        app.calma();
        assertEquals(0, lista.getAdapter().getCount());
        // The follower's trash hides the row for her only: the sender still gets one warning from
        // GetWarnings.
        assertEquals(1, AppDriver.chiamaCome(base, mario, "GetWarnings.php").getJSONArray("dati").length());
    }

    @Test
    public void trashOfAnAlarmItsSenderHasAlreadyDeletedShowsTheServiceMessage() throws Exception {
        String idAllarme = allarmeDiMario("Aiuto");
        MainActivity main = entra(lucia);
        // The list is loaded while the alarm still exists. The sender deletes it only afterwards,
        // so the row is there to be trashed.
        app.apriSezione(main, 2);
        AppDriver.chiamaCome(base, mario, "DeleteAlarm.php", "id_alarm", idAllarme);
        ListView lista = (ListView) main.findViewById(R.id.lvAllarmi);
        riga(lista, 0).findViewById(R.id.imgTrash).performClick();
        app.calma();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The service's own text reaches the dialog, and the row stays in the list because the
        // delete failed.
        assertEquals("Alarm not found", testo(d.getWindow().getDecorView(), R.id.txt_messaggio));
        assertEquals(1, lista.getAdapter().getCount());
    }

    @Test
    public void reactionsSentWithoutAPositionGetNoMarkerOnTheMapsOfTheLists() throws Exception {
        String idAllarme = allarmeDiMario("Ladri in casa");
        JSONObject casaMario = AppDriver.chiamaCome(base, mario, "GetLuoghiUtente.php").getJSONArray("dati").getJSONObject(0);
        AppDriver.chiamaCome(base, mario, "SendWarning.php", "id_tipo_warning", "3", "messaggio", "Odore di gas",
                "latitudine", casaMario.getString("gmap_latitudine"), "longitudine", casaMario.getString("gmap_longitudine"), "altitudine", "0");
        String idWarning = AppDriver.chiamaCome(base, mario, "GetWarnings.php").getJSONArray("dati").getJSONObject(0).getString("id_warning");
        // Lucia reacts before her phone has ever sent where she is
        AppDriver.chiamaCome(base, lucia, "ReazioneAllarme.php", "id_allarme", idAllarme, "id_tipologia_reazione", "1", "testo_reazione", "");
        AppDriver.chiamaCome(base, lucia, "ReazioneWarning.php", "id_warning", idWarning, "id_tipologia_reazione", "5", "testo_reazione", "");

        MainActivity main = entra(lucia);
        app.apriSezione(main, 2);
        ((ToggleButton) main.findViewById(R.id.txtIcona)).performClick();
        app.calma();
        // Only the event gets a marker, on both the alarm map and the warning map, so positionless
        // reactions are left off the map.
        assertEquals(1, segnaposti(((MapFragment) main.currentFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap()).size());
        app.indietro();
        main.findViewById(R.id.btnWarning).performClick();
        app.calma();
        ((ToggleButton) main.findViewById(R.id.txtIcona)).performClick();
        app.calma();
        assertTrue(main.currentFragment instanceof MappaWarningFragment);
        assertEquals(1, segnaposti(((MapFragment) main.currentFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap()).size());
    }

    @Test
    public void rowsReusedAsTheListScrollsActOnAndShowTheirOwnAlarmAndReaction() throws Exception {
        String idMario = allarmeDiMario("Ladri in casa");
        String casaLucia = AppDriver.chiamaCome(base, lucia, "GetLuoghiUtente.php").getJSONArray("dati").getJSONObject(0).getString("id_luogo");
        // Lucia's alarm is raised after the one from mario, so it is listed first.
        AppDriver.chiamaCome(base, lucia, "SendAlarm.php", "id_luogo", casaLucia, "tipo_alarm", "2", "messaggio", "Aiuto");
        String idLucia = AppDriver.chiamaCome(base, lucia, "GetAlarms.php").getJSONArray("dati").getJSONObject(0).getString("id_allarme");
        // Lucia, with a picture, and Mario react to his alarm
        AppDriver.daiAvatar(base, lucia);
        AppDriver.chiamaCome(base, lucia, "ReazioneAllarme.php", "id_allarme", idMario, "id_tipologia_reazione", "1", "testo_reazione", "");
        AppDriver.chiamaCome(base, mario, "ReazioneAllarme.php", "id_allarme", idMario, "id_tipologia_reazione", "4", "testo_reazione", "");

        // newest first: the row of Lucia's own alarm is bound to Mario's; its victory icon closes nothing
        MainActivity main = entra(lucia);
        app.apriSezione(main, 2);
        ListView lista = (ListView) main.findViewById(R.id.lvAllarmi);
        // Binding position 1, the alarm from mario, into the view of row 0, her own alarm, as
        // convertView reproduces a scrolled row. Its victory tap must act on the alarm it now
        // shows, which she cannot close, and both alarms stay open.
        View riga = lista.getAdapter().getView(1, riga(lista, 0), lista);
        riga.findViewById(R.id.imgVictory).performClick();
        app.calma();
        assertEquals("", allarme(lucia, idLucia).getString("data_chiusura"));
        assertEquals("", allarme(mario, idMario).getString("data_chiusura"));

        // in the detail, the row of Lucia's reaction bound to Mario's shows no picture of hers
        riga(lista, 1).findViewById(R.id.btnZoom).performClick();
        EditAlarmActivity dettaglio = app.attendi(EditAlarmActivity.class);
        ListView azioni = (ListView) dettaglio.findViewById(R.id.lvAzioni);
        // Only lucia has an avatar, so the reaction with a non-empty avatar is hers. If item 0 has
        // none, hers is item 1.
        int diLucia = ((azione) azioni.getAdapter().getItem(0)).getAvatar().isEmpty() ? 1 : 0;
        // The other reaction, which has no avatar, is bound into her row's view. The picture must
        // fall back to R.drawable.utente instead of keeping hers.
        riga = azioni.getAdapter().getView(1 - diLucia, riga(azioni, diLucia), azioni);
        assertEquals(R.drawable.utente, shadowOf(((ImageView) riga.findViewById(R.id.imgProfilo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTapOnAnEventOnTheMapOfEachListDropsItsReactionPinsOneAfterAnother() throws Exception {
        String idAllarme = allarmeDiMario("Ladri in casa");
        JSONObject casaMario = AppDriver.chiamaCome(base, mario, "GetLuoghiUtente.php").getJSONArray("dati").getJSONObject(0);
        String lon = casaMario.getString("gmap_longitudine");
        AppDriver.chiamaCome(base, mario, "SendWarning.php", "id_tipo_warning", "3", "messaggio", "Odore di gas",
                "latitudine", casaMario.getString("gmap_latitudine"), "longitudine", lon, "altitudine", "0");
        String idWarning = AppDriver.chiamaCome(base, mario, "GetWarnings.php").getJSONArray("dati").getJSONObject(0).getString("id_warning");
        // Lucia reacts twice to each, from two spots
        for (String lat : new String[] {"45.47", "45.48"}) {
            AppDriver.chiamaCome(base, lucia, "ReazioneAllarme.php", "id_allarme", idAllarme, "id_tipologia_reazione", "3",
                    "testo_reazione", "", "latitudine", lat, "longitudine", lon);
            AppDriver.chiamaCome(base, lucia, "ReazioneWarning.php", "id_warning", idWarning, "id_tipologia_reazione", "7",
                    "testo_reazione", "", "latitudine", lat, "longitudine", lon);
        }

        MainActivity main = entra(lucia);
        app.apriSezione(main, 2);
        ((ToggleButton) main.findViewById(R.id.txtIcona)).performClick();
        app.calma();
        cadonoInFila(((MapFragment) main.currentFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap());
        app.indietro();

        main.findViewById(R.id.btnWarning).performClick();
        app.calma();
        ((ToggleButton) main.findViewById(R.id.txtIcona)).performClick();
        app.calma();
        cadonoInFila(((MapFragment) main.currentFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap());
    }

    private String allarmeDiMario(String p_messaggio) throws Exception {
        // Row 0 of GetLuoghiUtente is the home place, the only one account adds. Each test raises
        // at most one alarm from this account, so row 0 of GetAlarms is the new alarm.
        String casa = AppDriver.chiamaCome(base, mario, "GetLuoghiUtente.php").getJSONArray("dati").getJSONObject(0).getString("id_luogo");
        AppDriver.chiamaCome(base, mario, "SendAlarm.php", "id_luogo", casa, "tipo_alarm", "1", "messaggio", p_messaggio);
        return AppDriver.chiamaCome(base, mario, "GetAlarms.php").getJSONArray("dati").getJSONObject(0).getString("id_allarme");
    }

    private JSONObject allarme(JSONObject p_chi, String p_id) throws Exception {
        // Reads one alarm through the service as p_chi. The tests use it to check vote counts and
        // data_chiusura independently of the screen.
        return AppDriver.chiamaCome(base, p_chi, "GetAlarm.php", "id_alarm", p_id).getJSONArray("dati").getJSONObject(0);
    }

    private JSONObject segnalazione(JSONObject p_chi, String p_id) throws Exception {
        return AppDriver.chiamaCome(base, p_chi, "GetWarning.php", "id_warning", p_id).getJSONArray("dati").getJSONObject(0);
    }

    private static int contatore(MainActivity p_main) {
        // Position 1 of the side menu is the entry whose counter shows new alarms.
        ListView menu = (ListView) p_main.findViewById(R.id.lv_side_menu);
        return ((SideMenuItem) menu.getAdapter().getItem(1)).getContatore();
    }

    /** The markers the map shows (the maps stand-in keeps them in a private field). */
    @SuppressWarnings("unchecked")
    private static List<Marker> segnaposti(GoogleMap p_mappa) throws Exception {
        return (List<Marker>) campo(p_mappa, "mMarkers");
    }

    /**
     * A tap on the event's marker (the first) of p_mappa: the pins of its two reactions start
     * falling 40 ms apart, the second still on its point while the first falls.
     */
    private static void cadonoInFila(GoogleMap p_mappa) throws Exception {
        List<Marker> m = segnaposti(p_mappa);
        // Three markers: the event first, then its two reactions.
        assertEquals(3, m.size());
        ((GoogleMap.OnMarkerClickListener) campo(p_mappa, "mOnMarkerClickListener")).onMarkerClick(m.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        // After 40 ms the first reaction's anchorV is above 1, so its pin is drawn above its point
        // while falling. The second is still at 1, and starts falling after another 40 ms.
        assertTrue((float) campo(m.get(1), "mAnchorV") > 1f);
        assertEquals(1f, (float) campo(m.get(2), "mAnchorV"), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertTrue((float) campo(m.get(2), "mAnchorV") > 1f);
    }

    /** A tap on the marker as the map handles it: its click listener, then its info window. */
    private static View finestra(GoogleMap p_mappa, Marker p_marker) throws Exception {
        ((GoogleMap.OnMarkerClickListener) campo(p_mappa, "mOnMarkerClickListener")).onMarkerClick(p_marker);
        // The map asks getInfoWindow first and uses getInfoContents only when that returns null.
        // The same order is kept here.
        GoogleMap.InfoWindowAdapter a = (GoogleMap.InfoWindowAdapter) campo(p_mappa, "mInfoWindowAdapter");
        View v = a.getInfoWindow(p_marker);
        return v != null ? v : a.getInfoContents(p_marker);
    }

    private static Object campo(Object p_oggetto, String p_nome) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass is
        // not found and throws NoSuchFieldException.
        Field f = p_oggetto.getClass().getDeclaredField(p_nome);
        f.setAccessible(true);
        return f.get(p_oggetto);
    }

    private static View riga(ListView p_lista, int p_posizione) {
        // Converts a list position into a child index. A position that is not laid out yields null
        // from getChildAt.
        return p_lista.getChildAt(p_posizione - p_lista.getFirstVisiblePosition());
    }

    private static String testo(View p_vista, int p_id) {
        return ((TextView) p_vista.findViewById(p_id)).getText().toString();
    }

    private JSONObject account(String p_email, String p_nome, String p_cognome, String p_indirizzo) throws Exception {
        AppDriver.chiama(base, "AddUtente.php", "lang", "it", "nome", p_nome, "cognome", p_cognome, "sesso", "M",
                "email", p_email, "password", PW);
        // Logging in right after AddUtente gives the reply that carries id_utente and email, used
        // for the following calls.
        JSONObject u = AppDriver.accedi(base, p_email, PW);
        // principale "1" adds the home as the account's only place. Its map coordinates are where
        // entra puts the phone.
        AppDriver.chiamaCome(base, u, "AddLuogo.php", "nome_luogo", "Casa", "indirizzo", p_indirizzo, "principale", "1");
        return u;
    }

    /**
     * Starts the app with the account remembered, the phone at the account's home; the timer's
     * first round (position and new-event counts) runs.
     */
    private MainActivity entra(JSONObject p_utente) throws Exception {
        JSONObject casa = AppDriver.chiamaCome(base, p_utente, "GetLuoghiUtente.php").getJSONArray("dati").getJSONObject(0);
        Location qui = new Location(LocationManager.GPS_PROVIDER);
        // The phone is placed at the account's home, so reactions sent from the app carry that
        // position and appear on the maps.
        qui.setLatitude(casa.getDouble("gmap_latitudine"));
        qui.setLongitude(casa.getDouble("gmap_longitudine"));
        qui.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given this fix as its last known location before Splash
        // starts, so the app can read it on its first round.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, qui);
        AppDriver.ricordaAccount(p_utente.getString("email"), PW);
        // Created only once, so a second call in the same test reuses the driver.
        if (app == null)
            app = new AppDriver();
        app.avvia(Splash.class);
        MainActivity main = app.attendi(MainActivity.class);
        // 100 ms of main-looper time lets the timer's first round run. calma then settles the
        // requests that round started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        app.calma();
        return main;
    }

}
