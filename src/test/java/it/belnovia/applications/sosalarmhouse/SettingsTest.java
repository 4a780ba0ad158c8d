/*
 * Robolectric tests of the settings section, the privacy and terms pages, the help screen and the
 * intro shown at start. Before each test an account is registered on a new StubServer and
 * remembered; each test then starts the app from Splash itself. Results are checked in three
 * places: widget state, the account returned by a new login through accedi, and the values a new
 * PreferenceStore reads back.
 */
package it.belnovia.applications.sosalarmhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;
import it.belnovia.stubserver.StubServer;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String EMAIL = "anna.verdi@example.org";
    private static final String PASSWORD = "segreta1";

    private StubServer server;
    /**
     * Set by avviaMain or by the test itself; null until then.
     */
    private AppDriver app;

    @Before
    public void avviaServer() throws Exception {
        server = StubServer.start(0);
        helper.SERVICE_BASE_URL = server.getBaseUrl();
        AppDriver.registraAccount(server.getBaseUrl(), EMAIL, PASSWORD);
        AppDriver.ricordaAccount(EMAIL, PASSWORD);
    }

    @After
    public void fermaServer() {
        server.stop();
    }

    @Test
    public void switchesKeepTheirRulesAndProcediSavesThemOnServerAndStore() throws Exception {
        SettingsFragment s = apriImpostazioni();
        View v = s.getView();
        // as the account was created: visible on list and map, warnings from friends
        assertTrue(s.sw_01_01_visibile_su_lista.isChecked() && s.sw_01_02_visibile_su_mappa.isChecked());
        assertTrue(s.sw_03_02_amici.isChecked() && !s.sw_03_03_nessuno.isChecked());

        // Touching the help label opens a dialog whose message is hlp_msg_cose2.
        app.tocca(v.findViewById(R.id.lbl_what_is_2));
        assertEquals(s.getString(R.string.hlp_msg_cose2), testoDialogo());

        View tutti = v.findViewById(R.id.sw_visibile_a_tutti);
        Switch listaEMappa = (Switch) v.findViewById(R.id.sw_visibile_su_lista_e_mappa);
        tutti.performClick();
        tutti.performClick();
        // visibility off clears and locks list, map and both
        assertFalse(s.sw_01_01_visibile_su_lista.isChecked() || s.sw_01_02_visibile_su_mappa.isChecked());
        assertFalse(s.sw_01_01_visibile_su_lista.isEnabled());
        tutti.performClick();
        // Turning on the list-and-map switch checks both list and map.
        listaEMappa.performClick();
        assertTrue(s.sw_01_01_visibile_su_lista.isChecked() && s.sw_01_02_visibile_su_mappa.isChecked());
        // Clearing the list alone unchecks the combined switch but leaves the map on.
        s.sw_01_01_visibile_su_lista.performClick();
        assertFalse(listaEMappa.isChecked());
        assertTrue(s.sw_01_02_visibile_su_mappa.isChecked());

        // Choosing nessuno clears both tutti and amici.
        s.sw_03_03_nessuno.performClick();
        assertFalse(s.sw_03_01_tutti.isChecked() || s.sw_03_02_amici.isChecked());
        // Choosing tutti in turn clears nessuno.
        s.sw_03_01_tutti.performClick();
        assertFalse(s.sw_03_03_nessuno.isChecked());
        s.sw_02_allarmi_anche_da_non_amici.performClick();

        // The server values checked below follow from the clicks above: map on, list off, alarms
        // also from non-friends on, warnings from tutti.
        v.findViewById(R.id.btn_procedi).performClick();
        app.calma();

        // A new login returns the stored account, so it shows what procedi saved.
        JSONObject sulServer = AppDriver.accedi(server.getBaseUrl(), EMAIL, PASSWORD);
        assertEquals("1", sulServer.getString("visibile_su_mappa"));
        assertEquals("0", sulServer.getString("visibile_su_lista"));
        assertEquals("1", sulServer.getString("riceve_allarme_anche_da_non_amici"));
        assertEquals("tutti", sulServer.getString("riceve_warning_da"));
        // A new PreferenceStore over the application context reads the preferences saved on this
        // device.
        PreferenceStore salvate = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertTrue(salvate.getVisibileSuMappa() && !salvate.getVisibileSuLista());
        assertTrue(salvate.getRiceveAllarmeAncheDaNonAmici());
        assertEquals("tutti", salvate.getRiceveWarningDa());
    }

    @Test
    public void withoutSubscriptionTheEmergencyNumberOpensTheBuyDialogAndBillingAnswersUnpaid() throws Exception {
        SettingsFragment s = apriImpostazioni();
        // With no active subscription, touching the emergency number opens a dialog whose message
        // is label_frase_telefono.
        app.tocca(s.txt_numero);
        Dialog primo = ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.label_frase_telefono), testoDialogo());
        primo.findViewById(R.id.btnCancel).performClick();
        app.calma();
        assertFalse(primo.isShowing());

        // closing the dialog lets the next touch open it again
        app.tocca(s.txt_numero);
        Dialog secondo = ShadowDialog.getLatestDialog();
        // A new dialog instance is shown, not the closed one shown again.
        assertNotSame(primo, secondo);
        assertTrue(secondo.isShowing());
        // Ok goes on toward the purchase. Billing answers unpaid, so the same activity stays on
        // top and the subscription stays off, both locally and as "0" on the server.
        secondo.findViewById(R.id.btnOk).performClick();
        app.calma();

        assertSame(s.getActivity(), app.cima());
        assertFalse(((MainActivity) s.getActivity()).getPreferenceStore().getSubscriptionAttiva());
        assertEquals("0", AppDriver.accedi(server.getBaseUrl(), EMAIL, PASSWORD).getString("subscription_valida"));
    }

    @Test
    public void privacyAndTermsAreLoadedWhenTheStoreHasNoneAndHelpShowsTheSectionTopic() throws Exception {
        MainActivity main = avviaMain();
        // Removes the stored privacy and terms texts for both languages, so the sections must
        // fetch them from the service; Refresh is called after the edit.
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("privacy_it").remove("privacy_en")
                .remove("terms_it").remove("terms_en").commit();
        main.getPreferenceStore().Refresh();

        // Sections 8 and 9 are privacy and terms; each loads its HTML into the WebView of the
        // fragment.
        app.apriSezione(main, 8);
        assertTrue(paginaHtml(main), paginaHtml(main).contains("<h3>Privacy</h3>"));
        app.apriSezione(main, 9);
        assertTrue(paginaHtml(main), paginaHtml(main).contains("<h3>Terms of use</h3>"));

        // The settings menu item opens the help viewer with a single page, the topic of the
        // section now shown.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        HelpViewverActivity help = app.attendi(HelpViewverActivity.class);
        ViewPager pagine = (ViewPager) help.findViewById(R.id.viewpager);
        assertEquals(1, pagine.getAdapter().getCount());
        assertTrue(AppDriver.descrivi(help), AppDriver.descrivi(help).contains(help.getString(R.string.hlp_msg_intro_title)));
        app.indietro();
        assertSame(main, app.cima());
    }

    @Test
    public void leavingPrivacyBeforeItsTextArrivesLeavesTheAppOnTheNextSection() throws Exception {
        MainActivity main = avviaMain();
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("privacy_it").remove("privacy_en").commit();
        main.getPreferenceStore().Refresh();
        // privacy asks the service for its text; home is picked before the answer comes
        ListView menu = (ListView) main.findViewById(R.id.lv_side_menu);
        // Position 7 is menu entry 8, privacy. It is clicked directly on the list and not through
        // apriSezione, and home is opened before any reply is awaited.
        menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
        app.apriSezione(main, 1);
        assertSame(main, app.cima());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof HomeKeyboardFragment);
    }

    @Test
    public void introOptOutIsReadBackBySplashAtTheNextStart() {
        // the last session was left without logging out
        new PreferenceStore(RuntimeEnvironment.getApplication()).setIsLogged(true);
        app = new AppDriver();
        app.avvia(Splash.class);
        IntroViewerActivity intro = app.attendi(IntroViewerActivity.class);
        ViewPager pagine = (ViewPager) intro.findViewById(R.id.viewpager);
        // The intro has 4 pages; index 3 is the last one.
        assertEquals(4, pagine.getAdapter().getCount());
        pagine.setCurrentItem(3);
        assertTrue(AppDriver.descrivi(intro), AppDriver.descrivi(intro).contains(intro.getString(R.string.HELP_PRESENTATION_4_TITLE)));
        ((CheckBox) intro.findViewById(R.id.chkDontShow)).performClick();
        app.tocca(intro.findViewById(R.id.btnClose));
        app.attendi(MainActivity.class);
        // Back from MainActivity leaves nothing on top, so the app has left the screen.
        app.indietro();
        assertEquals(null, app.cima());

        // A new driver and a new start from Splash: waiting for MainActivity, not for the intro,
        // is the check that the opt-out was kept.
        app = new AppDriver();
        app.avvia(Splash.class);
        app.attendi(MainActivity.class);
    }

    @Test
    public void procediWhileTheServiceIsUnreachableSaysThereIsNoConnection() throws Exception {
        SettingsFragment s = apriImpostazioni();
        s.sw_03_03_nessuno.performClick();
        // The stub is stopped only after the settings have loaded, so only the request made by
        // procedi fails.
        server.stop();
        s.getView().findViewById(R.id.btn_procedi).performClick();
        app.calma();
        assertEquals(s.getString(R.string.err_msg_no_network), testoDialogo());
    }

    private MainActivity avviaMain() {
        app = new AppDriver();
        app.avvia(Splash.class);
        return app.attendi(MainActivity.class);
    }

    /**
     * Position 7 is SettingsFragment, as the menu order checked in MainActivityTest shows.
     */
    private SettingsFragment apriImpostazioni() {
        MainActivity main = avviaMain();
        app.apriSezione(main, 7);
        return (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }


    private static String paginaHtml(MainActivity p_main) {
        Fragment f = p_main.getFragmentManager().findFragmentById(R.id.container);
        WebView w = (WebView) f.getView().findViewById(R.id.wVMain);
        // The WebView's last load data is Base64 text, so it is decoded and read as UTF-8 before
        // the HTML is searched.
        return new String(Base64.decode(shadowOf(w).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static String testoDialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test if no dialog is showing, then returns only the text of its message
        // TextView.
        assertTrue(d != null && d.isShowing());
        return ((TextView) d.findViewById(R.id.txt_messaggio)).getText().toString();
    }
}
