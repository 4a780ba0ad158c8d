/*
 * Drives the whole app under Robolectric against a StubServer to check work that happens
 * off-screen: the position upload and the side menu's new-events badge, the push registration
 * saved at login, and subscriptions recorded or revoked from the purchase screen's answer. Before
 * each test the server is started, helper.SERVICE_BASE_URL is pointed at it and the ANNA account
 * is registered and remembered, so avviaMain, which launches Splash, lands on MainActivity already
 * logged in. Time moves only through lasciaPassare, which advances the main looper's clock and
 * then lets the AppDriver settle. The server is stopped after every test.
 */
package it.belnovia.applications.sosalarmhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.android.vending.billing.InAppBillingActivity;

import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;
import it.belnovia.stubserver.StubServer;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private static final String ANNA = "anna.verdi@example.org";
    private static final String BRUNO = "bruno.neri@example.org";
    /**
     * Shared by both accounts; ANNA is the account the app runs as, while BRUNO acts only through
     * direct service calls.
     */
    private static final String PASSWORD = "segreta1";

    private StubServer server;
    /**
     * Set only by avviaMain, so every test and helper that reads app or main must call it first.
     */
    private AppDriver app;
    private MainActivity main;

    @Before
    public void avviaServer() throws Exception {
        // Port 0 leaves the choice of port to the server; the address actually used comes back
        // from getBaseUrl and goes into helper.SERVICE_BASE_URL before any activity starts.
        server = StubServer.start(0);
        helper.SERVICE_BASE_URL = server.getBaseUrl();
        AppDriver.registraAccount(server.getBaseUrl(), ANNA, PASSWORD);
        // With the credentials remembered, Splash logs in on the server instead of opening the
        // identification form.
        AppDriver.ricordaAccount(ANNA, PASSWORD);
    }

    @After
    public void fermaServer() {
        // Each test starts its own server, so this one is stopped even when the test failed.
        server.stop();
    }

    @Test
    public void positionIsSentAndCountersRiseWithTheOtherAccountsAlarmAndResetWhenTheListOpens() throws Exception {
        // Bruno and Anna have places in the same street, and Anna follows Bruno
        AppDriver.registraAccount(server.getBaseUrl(), BRUNO, PASSWORD);
        // The login responses carry id_utente and serve as the identity that chiamaCome sends on
        // each account's behalf.
        JSONObject bruno = AppDriver.accedi(server.getBaseUrl(), BRUNO, PASSWORD);
        JSONObject anna = AppDriver.accedi(server.getBaseUrl(), ANNA, PASSWORD);
        // The first element of "dati" holds the id of the place just added; the alarm below is
        // sent from this place.
        String luogoBruno = AppDriver.chiamaCome(server.getBaseUrl(), bruno, "AddLuogo.php", "nome_luogo", "Casa", "indirizzo", "Via Roma 1, Milano")
                .getJSONArray("dati").getJSONObject(0).getString("id_luogo");
        AppDriver.chiamaCome(server.getBaseUrl(), anna, "AddLuogo.php", "nome_luogo", "Casa", "indirizzo", "Via Roma 5, Milano");
        // Anna follows Bruno, so the alarm he sends is one she should be told about.
        AppDriver.chiamaCome(server.getBaseUrl(), anna, "FollowUser.php", "id_utente_to_follow", bruno.getString("id_utente"));
        Application ctx = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location qui = new Location(LocationManager.GPS_PROVIDER);
        qui.setLatitude(45.4642);
        qui.setLongitude(9.19);
        qui.setTime(System.currentTimeMillis());
        // With GPS enabled and a last known fix, this location is the one the app reads and sends.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, qui);

        avviaMain();
        // Read from the app's own store, so each wait below covers one full update interval,
        // whatever its value.
        int intervallo = main.getPreferenceStore().getIntervalloAggiornamentoPosizione();
        // One second is enough for the first run: the badge is still hidden and the service
        // already holds Anna's latitude.
        lasciaPassare(1);
        assertEquals("", contatore());
        assertEquals(45.4642, AppDriver.accedi(server.getBaseUrl(), ANNA, PASSWORD).getDouble("latitudine"), 1e-6);

        AppDriver.chiamaCome(server.getBaseUrl(), bruno, "SendAlarm.php", "id_luogo", luogoBruno, "tipo_alarm", "1", "messaggio", "Aiuto");
        // After one interval the periodic run has picked up Bruno's alarm and the badge shows "1".
        lasciaPassare(intervallo);
        assertEquals("1", contatore());

        // Opening section 2 resets the badge, and another full interval must not bring it back.
        app.apriSezione(main, 2);
        assertEquals("", contatore());
        lasciaPassare(intervallo);
        assertEquals("", contatore());
    }

    @Test
    public void loginSendsThePushRegistrationAndTheSettingsSurviveANewStore() {
        avviaMain();
        // A new PreferenceStore reads only what was saved, so these checks prove the settings were
        // stored and not just held in memory.
        PreferenceStore nuovo = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertEquals(30, nuovo.getIntervalloAggiornamentoPosizione());
        assertEquals(2, nuovo.getSecondi());

        // The device record the server received for ANNA; its token and UUID must equal the
        // non-empty values stored on the phone.
        Map<String, String> dispositivo = server.getDispositivo(ANNA);
        assertFalse(nuovo.getGCMRegistrationID().isEmpty());
        assertEquals(nuovo.getGCMRegistrationID(), dispositivo.get("devicetoken"));
        assertFalse(nuovo.getGCMDeviceUUID().isEmpty());
        assertEquals(nuovo.getGCMDeviceUUID(), dispositivo.get("deviceuid"));
    }

    @Test
    public void aPaidPurchaseIsRecordedAndARefundRevokesIt() throws Exception {
        avviaMain();
        app.apriSezione(main, 7);
        // Section 7 places a SettingsFragment in R.id.container; its fields are used by compra.
        SettingsFragment impostazioni = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.container);

        // The purchase screen is not launched; its result is the one pagamento builds, first with
        // the purchased state.
        app.rispondiAlPostoDi(InAppBillingActivity.class, acquisto -> pagamento(acquisto, helper.PURCHASE_STATE_PURCHASED));
        compra(impostazioni);
        assertTrue(main.getPreferenceStore().getSubscriptionAttiva());
        // Checked on both the activity's store and a new one, and on the service through
        // subscription_valida.
        assertTrue(new PreferenceStore(main).getSubscriptionAttiva());
        assertEquals("1", AppDriver.accedi(server.getBaseUrl(), ANNA, PASSWORD).getString("subscription_valida"));

        // The same purchase answered as refunded must switch the subscription off in both stores
        // and on the server.
        app.rispondiAlPostoDi(InAppBillingActivity.class, acquisto -> pagamento(acquisto, helper.PURCHASE_STATE_REFUNDED));
        compra(impostazioni);
        assertFalse(main.getPreferenceStore().getSubscriptionAttiva());
        assertFalse(new PreferenceStore(main).getSubscriptionAttiva());
        assertEquals("0", AppDriver.accedi(server.getBaseUrl(), ANNA, PASSWORD).getString("subscription_valida"));
    }

    private void avviaMain() {
        app = new AppDriver();
        app.avvia(Splash.class);
        // Waits until MainActivity is on top and returns it, after Splash has logged in.
        main = app.attendi(MainActivity.class);
    }

    /** Lets p_secondi pass on the app's clock, so TimerService runs, and lets the app settle. */
    private void lasciaPassare(int p_secondi) {
        // The clock moves first so timed work falls due; calma then lets the app finish what that
        // work started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(p_secondi));
        app.calma();
    }

    /** The new-events badge on the side menu's alarms and warnings item; "" when hidden. */
    private String contatore() {
        ListView menu = (ListView) main.findViewById(R.id.lv_side_menu);
        // Row 1 of the side menu's adapter is the alarms and warnings item; passing null as
        // convertView builds a fresh row with the current count.
        TextView badge = (TextView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.txt_menu_colonna_3);
        // A hidden badge is returned as "", so tests compare with "" for no new events.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The test's own answer of the purchase screen (the billing stand-in always answers unpaid). */
    private static Instrumentation.ActivityResult pagamento(Intent p_acquisto, int p_stato) {
        Intent risposta = new Intent();
        risposta.putExtra(InAppBilling.RESPONSE_CODE, InAppBilling.BILLING_RESPONSE_RESULT_OK);
        // The purchase data echoes the SKU the app sent, so the answer matches its request; only
        // purchaseState changes between calls.
        risposta.putExtra(InAppBilling.INAPP_PURCHASE_DATA, "{\"productId\":\"" + p_acquisto.getStringExtra(InAppBilling.EXTRA_SKU)
                + "\",\"orderId\":\"GPA.TEST-1\",\"purchaseState\":" + p_stato + "}");
        // RESULT_OK together with BILLING_RESPONSE_RESULT_OK is what makes the app go on to read
        // the purchase data.
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, risposta);
    }

    /** Touches the emergency number and confirms the buy dialog; billing answers as the test set it. */
    private void compra(SettingsFragment p_impostazioni) {
        // Touching the emergency number opens the buy dialog; its btnOk starts the purchase, and
        // calma waits for the answer and the service call.
        app.tocca(p_impostazioni.txt_numero);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        app.calma();
    }
}
