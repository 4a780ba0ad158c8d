/*
 * Tests the home keyboard section, opened as section 1, for SOS from a place and for warnings,
 * with the app run as mario against a StubServer. Setup creates lucia with a main place, makes her
 * follow mario, then launches the app remembered as mario; PlacesTest.aggiungiLuogo adds places
 * through the app, and each becomes a button row in mLVLuoghi. Effects are read from dialogs and
 * toasts on mario's side, and delivery is checked on the service as lucia or in her own app
 * session. posizioneNota gives GPS a known fix, and stopping the server mid-test drives the
 * no-network path.
 */
package it.belnovia.applications.sosalarmhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.utils.helper;
import it.belnovia.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String MARIO = "mario.rossi@example.org";
    private static final String LUCIA = "lucia.bianchi@example.org";
    private static final String PW = "segreta1";
    private StubServer server;
    private String base;
    /**
     * Lucia's login response, used to read what she receives.
     */
    private JSONObject lucia;
    private AppDriver app;
    private MainActivity main;

    @Before
    public void entra() throws Exception {
        server = StubServer.start(0);
        base = server.getBaseUrl();
        helper.SERVICE_BASE_URL = base;
        // Lucia lives next door to Mario's home and follows him
        AppDriver.chiama(base, "AddUtente.php", "lang", "it", "nome", "Lucia", "cognome", "Bianchi", "email", LUCIA, "password", PW);
        lucia = AppDriver.accedi(base, LUCIA, PW);
        AppDriver.chiamaCome(base, lucia, "AddLuogo.php", "nome_luogo", "Casa", "indirizzo", "Via Roma 9, Milano", "principale", "1");
        AppDriver.registraAccount(base, MARIO, PW);
        // Lucia follows Mario, so his alarms and warnings are ones she receives.
        AppDriver.chiamaCome(base, lucia, "FollowUser.php", "id_utente_to_follow",
                AppDriver.accedi(base, MARIO, PW).getString("id_utente"));
        AppDriver.ricordaAccount(MARIO, PW);
        app = new AppDriver();
        app.avvia(Splash.class);
        main = app.attendi(MainActivity.class);
    }

    @After
    public void fermaServer() {
        server.stop();
    }

    @Test
    public void sosFromThePlaceButtonReachesTheNeighbourThenOffersTheEmergencyCall() throws Exception {
        PlacesTest.aggiungiLuogo(app, main, "Casa", "Via Roma 1, Mil");
        HomeKeyboardFragment home = apriHome();
        assertEquals(String.format(main.getString(R.string.HKB_label_titolo), 3, 4),
                ((TextView) home.getView().findViewById(R.id.home_keyboard_txt_titolo)).getText().toString());
        // One place added gives one button row.
        assertEquals(1, home.mLVLuoghi.getChildCount());

        // The first place's button opens the SOS dialog with btnAiuto.
        bottone(home, 0).performClick();
        app.calma();
        Dialog sos = ShadowDialog.getLatestDialog();
        assertTrue(sos.findViewById(R.id.btnAiuto).isShown());
        sos.findViewById(R.id.btnAiuto).performClick();
        app.calma();
        // without a subscription the emergency call is offered for purchase
        Dialog chiamata = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.label_compra_chiamate),
                ((TextView) chiamata.findViewById(R.id.txt_messaggio_di_spiegazione)).getText().toString());
        assertEquals(View.VISIBLE, chiamata.findViewById(R.id.btnOk2).getVisibility());
        assertFalse(chiamata.findViewById(R.id.btnOk).isEnabled());

        // Mario leaves the app; Lucia opens hers and finds the alarm among her alarms
        app.indietro();
        assertTrue(app.cima() == null);
        AppDriver.ricordaAccount(LUCIA, PW);
        // A second driver runs Lucia's own session after Mario's has ended.
        AppDriver suo = new AppDriver();
        suo.avvia(Splash.class);
        MainActivity mainLucia = suo.attendi(MainActivity.class);
        // Section 2 lists her alarms in lvAllarmi.
        suo.apriSezione(mainLucia, 2);
        ListView allarmi = (ListView) mainLucia.findViewById(R.id.lvAllarmi);
        assertEquals(1, allarmi.getAdapter().getCount());
        alarm ricevuto = (alarm) allarmi.getAdapter().getItem(0);
        assertEquals("Casa", ricevuto.getNomeLuogo());
        // The alarm carries the place name, type "2" and the issuer's full name.
        assertEquals("2", ricevuto.getTipo_alarm());
        assertEquals("Mario Rossi", ricevuto.getNomeEmittente());
    }

    @Test
    public void withoutSubscriptionTheSecondPlaceOpensTheBuyDialogAndSendsNothing() throws Exception {
        PlacesTest.aggiungiLuogo(app, main, "Casa", "Via Roma 1, Mil");
        PlacesTest.aggiungiLuogo(app, main, "Ufficio", "Via Dante 3, Ber");
        HomeKeyboardFragment home = apriHome();
        assertEquals(2, home.mLVLuoghi.getChildCount());

        // The second place's button opens the buy dialog instead of sending anything.
        bottone(home, 1).performClick();
        app.calma();
        Dialog compra = ShadowDialog.getLatestDialog();
        assertTrue(compra.findViewById(R.id.txt_icona).isShown());
        // The toast count is saved to prove no message is shown.
        int avvisi = ShadowToast.shownToastCount();
        compra.findViewById(R.id.btnOk).performClick();
        // the billing stand-in answers that the user cancelled: back on Home, no message, still closed
        assertSame(main, app.attendi(MainActivity.class));
        assertEquals(avvisi, ShadowToast.shownToastCount());
        assertFalse(main.getPreferenceStore().getSubscriptionAttiva());
        // Neither account has an alarm on the service.
        assertEquals(0, AppDriver.chiamaCome(base, lucia, "GetAlarms.php").getJSONArray("dati").length());
        assertEquals(0, AppDriver.chiamaCome(base, AppDriver.accedi(base, MARIO, PW), "GetAlarms.php").getJSONArray("dati").length());
    }

    @Test
    public void warningWithAKnownLocationSendsTheChosenType() throws Exception {
        posizioneNota();
        HomeKeyboardFragment home = apriHome();
        home.getView().findViewById(R.id.btnWarning).performClick();
        app.calma();
        Dialog tipi = ShadowDialog.getLatestDialog();
        ListView lista = (ListView) tipi.findViewById(R.id.lvTipiWarning);
        // The types dialog uses the activity's own mTipoWarningAdapter instance.
        assertSame(main.mTipoWarningAdapter, lista.getAdapter());
        // Position 2 is chosen and is expected to arrive on the service as id_tipo_warning 3.
        lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 2);
        tipi.findViewById(R.id.btnOk).performClick();
        app.calma();

        JSONArray ricevuti = AppDriver.chiamaCome(base, lucia, "GetWarnings.php").getJSONArray("dati");
        assertEquals(1, ricevuti.length());
        assertEquals(3, ricevuti.getJSONObject(0).getInt("id_tipo_warning"));
        // The latitude reaches the service as posizioneNota set it, all six decimals.
        assertEquals("45.464211", ricevuti.getJSONObject(0).getString("latitudine"));
    }

    @Test
    public void warningWithoutLocationOffersTheLocationSettingsAndOfflineDoesNothing() throws Exception {
        HomeKeyboardFragment home = apriHome();
        // While online, the no-connection banner stays hidden.
        assertEquals(View.GONE, home.getView().findViewById(R.id.llo_no_connection).getVisibility());
        home.getView().findViewById(R.id.btnWarning).performClick();
        app.calma();
        Dialog domanda = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.err_msg_no_position),
                ((TextView) domanda.findViewById(R.id.txt_messaggio)).getText().toString());
        // Accepting opens the location settings in another app: the first intent sent outside
        // carries that action.
        domanda.findViewById(R.id.btnOk).performClick();
        app.calma();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.altreApp().get(0).intent.getAction());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; the home section reopened then shows the banner.
        shadowOf(cm).setActiveNetworkInfo(null);
        home = apriHome();
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.llo_no_connection).getVisibility());
        // The latest dialog is kept so that the check below proves the warning button opened no
        // new one.
        Dialog prima = ShadowDialog.getLatestDialog();
        home.getView().findViewById(R.id.btnWarning).performClick();
        app.calma();
        assertSame(prima, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sosAndWarningSentWhileTheServiceIsUnreachableSayThereIsNoConnection() throws Exception {
        PlacesTest.aggiungiLuogo(app, main, "Casa", "Via Roma 1, Mil");
        posizioneNota();
        HomeKeyboardFragment home = apriHome();
        // Stopped after the screen is ready, so only the sends fail.
        server.stop();

        bottone(home, 0).performClick();
        app.calma();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAiuto).performClick();
        app.calma();
        Dialog avviso = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.err_msg_no_network), ((TextView) avviso.findViewById(R.id.txt_messaggio)).getText().toString());
        // The error is dismissed before trying the warning.
        avviso.findViewById(R.id.btnOk).performClick();

        home.getView().findViewById(R.id.btnWarning).performClick();
        app.calma();
        Dialog tipi = ShadowDialog.getLatestDialog();
        ListView lista = (ListView) tipi.findViewById(R.id.lvTipiWarning);
        lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 2);
        tipi.findViewById(R.id.btnOk).performClick();
        app.calma();
        avviso = ShadowDialog.getLatestDialog();
        // The error arrives in a new dialog, not in the types dialog.
        assertNotSame(tipi, avviso);
        assertEquals(main.getString(R.string.err_msg_no_network), ((TextView) avviso.findViewById(R.id.txt_messaggio)).getText().toString());
    }

    /** The phone knows where it is: next to Via Roma 1, Milano. */
    private void posizioneNota() {
        Location qui = new Location(LocationManager.GPS_PROVIDER);
        qui.setLatitude(45.464211);
        qui.setLongitude(9.191383);
        // The fix is timestamped now.
        qui.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, qui);
    }

    private HomeKeyboardFragment apriHome() {
        app.apriSezione(main, 1);
        // Each call reopens the section and looks the fragment up again, so the returned instance
        // is the one now showing.
        return (HomeKeyboardFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }

    private static View bottone(HomeKeyboardFragment p_home, int p_posizione) {
        // Positions map to child views relative to the first visible row, as FriendsTest.riga
        // does.
        return p_home.mLVLuoghi.getChildAt(p_posizione - p_home.mLVLuoghi.getFirstVisiblePosition());
    }
}
