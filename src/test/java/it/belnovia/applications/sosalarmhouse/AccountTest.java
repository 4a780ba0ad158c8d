/*
 * End-to-end Robolectric tests of the account flows: first-start registration, form validation,
 * login with the one-time help screen, remember-me, lost password, profile editing, a picked
 * avatar and an unreachable service. Each test drives the real activities through AppDriver
 * against a StubServer started in @Before, and the service URL is pointed at that server before
 * any screen opens. The private helpers at the bottom fill the RegistraAccediFragment form, log
 * in, and answer the gallery picker through a ContentProvider registered under the "media"
 * authority. Outcomes are read from the latest dialog's txt_messaggio, from PreferenceStore, and
 * from direct calls to the server.
 */
package it.belnovia.applications.sosalarmhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;
import it.belnovia.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Used both for typing into the form and for the direct AppDriver calls, so the UI and the
     * server-side checks refer to the same account.
     */
    private static final String EMAIL = "mario.rossi@example.org";
    private static final String PASSWORD = "segreta1";

    private StubServer server;
    private AppDriver app;
    private Context ctx;

    @Before
    public void avvia() {
        // The base URL is read back from the running server rather than built here, so whatever
        // port start(0) ends up on is the one the app uses.
        server = StubServer.start(0);
        // SERVICE_BASE_URL is a static field, so it outlives a test; each @Before must overwrite
        // it before Splash starts, or the app would call the previous test's stopped server.
        helper.SERVICE_BASE_URL = server.getBaseUrl();
        ctx = RuntimeEnvironment.getApplication();
        app = new AppDriver();
    }

    @After
    public void fermaServer() {
        server.stop();
    }

    @Test
    public void firstStartRegistersWithAPickedAvatarAfterReadingTermsAndPrivacy() throws Exception {
        app.avvia(Splash.class);
        LoaderActivity loader = app.attendi(LoaderActivity.class);
        RegistraAccediFragment form = form(loader);
        // Registration mode is entered with btnRegistra on the loader. The fragment instance
        // fetched just before stays the one that gets filled and confirmed.
        loader.findViewById(R.id.btnRegistra).performClick();
        app.calma();

        app.tocca(loader.findViewById(R.id.lbl_leggi_1));
        assertTrue(app.attendi(ReadTermsActivity.class).getFragmentManager().findFragmentById(R.id.container) instanceof TermsConditionFragment);
        app.indietro();
        // Back from the terms screen must return to the very same loader, otherwise the form
        // filled next would not be the one on screen.
        assertSame(loader, app.cima());
        app.tocca(loader.findViewById(R.id.lbl_leggi_2));
        assertTrue(app.attendi(ReadTermsActivity.class).getFragmentManager().findFragmentById(R.id.container) instanceof PrivacyFragment);
        app.indietro();

        scegliAvatar(loader);
        compila(form, "Mario", "Rossi", EMAIL, PASSWORD);
        loader.findViewById(R.id.chk_Termini).performClick();
        loader.findViewById(R.id.chk_Privacy).performClick();
        form.mBtnConferma.performClick();
        app.calma();

        // The success text comes from the dialog, then the local flag and the server account are
        // checked separately, so the test only passes if both sides were updated.
        assertEquals("Registrazione completata: ora puoi accedere con e-mail e password", messaggio());
        assertTrue(new PreferenceStore(ctx).isRegistrato());
        // Logging in directly against the server proves the account exists with the typed surname
        // and an avatar file name.
        JSONObject account = AppDriver.accedi(server.getBaseUrl(), EMAIL, PASSWORD);
        assertEquals("Rossi", account.getString("cognome"));
        assertAvatarSulServer(account.getString("avatar"));
    }

    @Test
    public void anEmptyOrWrongFieldGetsTheFormsOwnMessagesAndNothingIsSent() throws Exception {
        app.avvia(Splash.class);
        LoaderActivity loader = app.attendi(LoaderActivity.class);
        RegistraAccediFragment form = form(loader);
        loader.findViewById(R.id.btnRegistra).performClick();
        app.calma();
        // Empty first name, an address with no domain and only the terms box checked. Surname, sex
        // and the repeated password are valid, so exactly three errors are expected.
        compila(form, "", "Rossi", "mario.rossi", PASSWORD);
        loader.findViewById(R.id.chk_Termini).performClick();
        form.mBtnConferma.performClick();
        app.calma();

        // The errors are listed in lv_contenuto of a single dialog. They are collected from the
        // adapter and compared as an ordered List, so the order the form checks its fields is part
        // of the test.
        ListView errori = (ListView) dialogo().findViewById(R.id.lv_contenuto);
        List<Object> elenco = new ArrayList<>();
        for (int i = 0; i < errori.getAdapter().getCount(); i++)
            elenco.add(errori.getAdapter().getItem(i));
        assertEquals(List.of(String.format(ctx.getString(R.string.err_msg_mandatory), ctx.getString(R.string.registrati_nome)),
                ctx.getString(R.string.err_msg_invalid_email), ctx.getString(R.string.err_msg_terms_not_checked)), elenco);
        // nothing reached the service: the address is still free
        AppDriver.registraAccount(server.getBaseUrl(), EMAIL, PASSWORD);
    }

    @Test
    public void loginShowsTheHelpOnceThenGoesStraightHome() throws Exception {
        AppDriver.registraAccount(server.getBaseUrl(), EMAIL, PASSWORD);
        // With first start off and registration marked done, Splash shows the login form instead
        // of the first-start path.
        accountNonRicordato();
        app.avvia(Splash.class);
        accedi(app.attendi(LoaderActivity.class), PASSWORD);
        IntroViewerActivity intro = app.attendi(IntroViewerActivity.class);
        PreferenceStore store = new PreferenceStore(ctx);
        assertTrue(store.getIsLogged());
        // The login reply fills the store: the Italian terms text and a warning radius of 5000
        // metres.
        assertTrue(store.getTermsIT().contains("Condizioni d'uso"));
        assertEquals(5000, store.getRaggioMetriPerWanings());
        // Ticking chkDontShow before leaving the help is what makes the second login, from an
        // empty stack, go straight to MainActivity.
        intro.findViewById(R.id.chkDontShow).performClick();
        app.indietro();
        // leave the app from home, then log in again: no help this time
        app.attendi(MainActivity.class);
        app.indietro();
        // Back from home empties the activity stack, so the next Splash is a fresh start.
        assertNull(app.cima());
        app.avvia(Splash.class);
        accedi(app.attendi(LoaderActivity.class), PASSWORD);
        app.attendi(MainActivity.class);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndForgetsRememberMe() throws Exception {
        AppDriver.registraAccount(server.getBaseUrl(), EMAIL, PASSWORD);
        accountNonRicordato();
        app.avvia(Splash.class);
        LoaderActivity loader = app.attendi(LoaderActivity.class);
        // Remember-me is ticked before the failed login so the test can see it cleared afterwards,
        // in both the store and the checkbox.
        form(loader).edit_part_ricordami.performClick();
        accedi(loader, "sbagliata");
        assertEquals("E-mail o password errati", messaggio());
        assertSame(loader, app.cima());
        PreferenceStore store = new PreferenceStore(ctx);
        assertFalse(store.getIsLogged());
        assertFalse(store.isRicordami());
        assertFalse(form(loader).edit_part_ricordami.isChecked());
    }

    @Test
    public void aRememberedStartLogsInByItselfAndLeavesWhenOffline() throws Exception {
        AppDriver.registraAccount(server.getBaseUrl(), EMAIL, PASSWORD);
        AppDriver.ricordaAccount(EMAIL, PASSWORD);
        // A remembered account with the startup help off lets Splash log in and open MainActivity
        // without showing the form.
        new PreferenceStore(ctx).setMostraHelpAvvio(false);
        app.avvia(Splash.class);
        app.attendi(MainActivity.class);
        app.indietro();
        // The automatic login has registered a device for this address on the server.
        assertFalse(server.getDispositivo(EMAIL).isEmpty());

        // With no active network info, NetUtils.isNetworkAvailable returns false, so the second
        // start takes the no-network path.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.avvia(Splash.class);
        // The dialog appears without any tap, so the test waits for it instead of calling calma.
        app.attendi(a -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ctx.getString(R.string.err_msg_no_network), messaggio());
        ok();
        // After OK the app is gone: no activity on top. AppDriver.descrivi of what is left serves
        // as the failure message.
        assertNull(AppDriver.descrivi(app.cima()), app.cima());
        assertFalse(new PreferenceStore(ctx).getIsLogged());
    }

    @Test
    public void aLostPasswordIsMailedAndTheLinkLeadsBackToLogin() throws Exception {
        AppDriver.registraAccount(server.getBaseUrl(), EMAIL, PASSWORD);
        accountNonRicordato();
        app.avvia(Splash.class);
        app.attendi(LoaderActivity.class).findViewById(R.id.txt_lost_password).performClick();
        RecuperaPasswordActivity recupera = app.attendi(RecuperaPasswordActivity.class);
        ((TextView) recupera.findViewById(R.id.txt_mail)).setText(EMAIL);
        recupera.findViewById(R.id.btn_procedi).performClick();
        app.calma();
        assertEquals("Ti abbiamo inviato una nuova password all'indirizzo " + EMAIL, messaggio());
        // Exactly one mail sits in the server's outbox, and its first line names the address the
        // password was sent to.
        assertEquals(1, server.getOutbox().size());
        assertTrue(server.getOutbox().get(0).startsWith("A: " + EMAIL));
        ok();
        // The recovery screen has its own txt_lost_password link, which leads back to the login
        // form.
        recupera.findViewById(R.id.txt_lost_password).performClick();
        app.attendi(LoaderActivity.class);
    }

    @Test
    public void theProfileIsEditedWithANewAvatarAndTheStoreFollowsTheReply() throws Exception {
        AppDriver.registraAccount(server.getBaseUrl(), EMAIL, PASSWORD);
        AppDriver.ricordaAccount(EMAIL, PASSWORD);
        new PreferenceStore(ctx).setMostraHelpAvvio(false);
        app.avvia(Splash.class);
        MainActivity main = app.attendi(MainActivity.class);
        // Section 3 of the side menu opens the same LoaderActivity as the profile form. It is
        // prefilled from the account, and the email field is disabled.
        app.apriSezione(main, 3);
        LoaderActivity loader = app.attendi(LoaderActivity.class);
        RegistraAccediFragment form = form(loader);
        assertEquals("Mario", form.edit_part_nome.getText().toString());
        assertEquals(EMAIL, form.edit_part_email.getText().toString());
        assertFalse(form.edit_part_email.isEnabled());

        form.edit_part_cognome.setText("Bianchi");
        scegliAvatar(loader);
        form.mBtnConferma.performClick();
        app.calma();
        assertEquals("Profilo aggiornato", messaggio());
        PreferenceStore store = new PreferenceStore(ctx);
        JSONObject account = AppDriver.accedi(server.getBaseUrl(), EMAIL, PASSWORD);
        assertEquals("Bianchi", account.getString("cognome"));
        assertEquals("Bianchi", store.getCognome());
        // The store keeps the avatar name the server replied with, and that name must resolve to a
        // real file on the server.
        assertEquals(account.getString("avatar"), store.getAvatar());
        assertAvatarSulServer(store.getAvatar());
        // back to home, still logged in
        app.indietro();
        // Back from the profile returns to the same MainActivity instance, and the session
        // survives.
        assertSame(main, app.cima());
        assertTrue(new PreferenceStore(ctx).getIsLogged());
    }

    @Test
    public void aPictureTheGalleryHasNoFileForGetsAMessageAndTheFormStays() throws Exception {
        app.avvia(Splash.class);
        LoaderActivity loader = app.attendi(LoaderActivity.class);
        loader.findViewById(R.id.btnRegistra).performClick();
        app.calma();
        // the media store finds no row for the picked picture
        Robolectric.setupContentProvider(GalleriaVuota.class, "media");
        loader.findViewById(R.id.immagine_utente).performClick();
        app.calma();
        // The last intent handed to another app is the picker. receiveResult then delivers the
        // picked URI to the loader as that picker's result.
        Intent scelta = app.altreApp().get(app.altreApp().size() - 1).intent;
        shadowOf(loader).receiveResult(scelta, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        app.calma();
        assertEquals("Impossibile caricare file dalla funzione richiesta", ShadowToast.getTextOfLatestToast());
        assertSame(loader, app.cima());
    }

    @Test
    public void aRegistrationSentWhileTheServiceIsUnreachableSaysThereIsNoConnection() throws Exception {
        app.avvia(Splash.class);
        LoaderActivity loader = app.attendi(LoaderActivity.class);
        RegistraAccediFragment form = form(loader);
        loader.findViewById(R.id.btnRegistra).performClick();
        app.calma();
        compila(form, "Mario", "Rossi", EMAIL, PASSWORD);
        loader.findViewById(R.id.chk_Termini).performClick();
        loader.findViewById(R.id.chk_Privacy).performClick();
        // Stopping the server while the network stays up separates an unreachable service from a
        // missing connection. The app must still report no network and must not mark the
        // registration done.
        server.stop();
        form.mBtnConferma.performClick();
        app.calma();
        assertEquals(ctx.getString(R.string.err_msg_no_network), messaggio());
        assertFalse(new PreferenceStore(ctx).isRegistrato());
    }

    @Test
    public void aProfileSavedWhileTheServiceIsUnreachableSaysThereIsNoConnection() throws Exception {
        RegistraAccediFragment form = profilo();
        form.edit_part_cognome.setText("Bianchi");
        server.stop();
        form.mBtnConferma.performClick();
        app.calma();
        assertEquals(ctx.getString(R.string.err_msg_no_network), messaggio());
        // The stored surname keeps its old value, because the store follows only a reply that
        // arrived.
        assertEquals("Rossi", new PreferenceStore(ctx).getCognome());
    }

    @Test
    public void aProfileReplyArrivingAfterTheUserWentBackHomeStillReachesTheStore() throws Exception {
        RegistraAccediFragment form = profilo();
        form.edit_part_cognome.setText("Bianchi");
        // the tasks are held back until the user is home again
        List<Runnable> trattenuti = new ArrayList<>();
        // The executor queues the AsyncTask bodies instead of running them, so the request can
        // only finish once the user is back on MainActivity.
        ShadowPausedAsyncTask.overrideExecutor(trattenuti::add);
        form.mBtnConferma.performClick();
        app.indietro();
        assertTrue(app.cima() instanceof MainActivity);
        trattenuti.forEach(Runnable::run);
        // Running the queued tasks and then idling the main looper delivers the reply after the
        // profile screen is gone. The store must still take the new surname.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bianchi", new PreferenceStore(ctx).getCognome());
    }

    // ---- the user's hands -----------------------------------------------------------------

    /** Logs in with the account remembered and opens its profile form. */
    private RegistraAccediFragment profilo() throws Exception {
        // The account is registered and remembered with the help off, so Splash lands directly on
        // MainActivity, and section 3 opens the profile.
        AppDriver.registraAccount(server.getBaseUrl(), EMAIL, PASSWORD);
        AppDriver.ricordaAccount(EMAIL, PASSWORD);
        new PreferenceStore(ctx).setMostraHelpAvvio(false);
        app.avvia(Splash.class);
        app.apriSezione(app.attendi(MainActivity.class), 3);
        return form(app.attendi(LoaderActivity.class));
    }

    /**
     * The form is a framework fragment looked up by its container id, so every helper reaches the
     * same instance the activity shows.
     */
    private static RegistraAccediFragment form(LoaderActivity p_loader) {
        return (RegistraAccediFragment) p_loader.getFragmentManager().findFragmentById(R.id.fr_registraaccedi);
    }

    /**
     * Sex is always "Maschio" and the password is repeated in the confirmation field, so these
     * inputs never cause validation errors.
     */
    private static void compila(RegistraAccediFragment p_form, String p_nome, String p_cognome, String p_email, String p_password) {
        p_form.edit_part_nome.setText(p_nome);
        p_form.edit_part_cognome.setText(p_cognome);
        p_form.edit_part_sesso.setText("Maschio");
        p_form.edit_part_email.setText(p_email);
        p_form.edit_part_password.setText(p_password);
        p_form.edit_part_riscrivi_password.setText(p_password);
    }

    private void accedi(LoaderActivity p_loader, String p_password) {
        RegistraAccediFragment form = form(p_loader);
        form.edit_part_email.setText(EMAIL);
        form.edit_part_password.setText(p_password);
        form.mBtnConferma.performClick();
        app.calma();
    }

    /**
     * Marks the app as already started and registered without remembering the account, so Splash
     * asks for credentials.
     */
    private void accountNonRicordato() {
        PreferenceStore p = new PreferenceStore(ctx);
        p.setPrimo_avvio(false);
        p.setRegistrato(true);
    }

    /** Taps the avatar, and the gallery answers with a picture of its media store. */
    private void scegliAvatar(LoaderActivity p_loader) throws Exception {
        // A 64x48 PNG is written to the cache dir. The static field lets the provider instance
        // that Robolectric creates find the file when it is queried.
        Galleria.foto = new File(ctx.getCacheDir(), "IMG_0001.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", Galleria.foto);
        // Registering again under "media" replaces any provider left by an earlier call, so each
        // pick is answered by Galleria.
        Robolectric.setupContentProvider(Galleria.class, "media");
        p_loader.findViewById(R.id.immagine_utente).performClick();
        app.calma();
        Intent scelta = app.altreApp().get(app.altreApp().size() - 1).intent;
        shadowOf(p_loader).receiveResult(scelta, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        app.calma();
    }

    private void assertAvatarSulServer(String p_nome) throws Exception {
        assertFalse(p_nome.isEmpty());
        byte[] jpeg = new URL(server.getBaseUrl() + "/userarea/data/avatars/" + p_nome).openStream().readAllBytes();
        // The stored avatar must start with the JPEG start-of-image marker FF D8, although the
        // picked file was a PNG.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
    }

    private static Dialog dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails with a readable message instead of a NullPointerException when no dialog is
        // showing.
        assertTrue("no dialog on screen", d != null && d.isShowing());
        return d;
    }

    private static String messaggio() {
        return ((TextView) dialogo().findViewById(R.id.txt_messaggio)).getText().toString();
    }

    /**
     * Taps the dialog's OK button and lets the resulting work settle before the caller checks
     * anything.
     */
    private void ok() {
        dialogo().findViewById(R.id.btnOk).performClick();
        app.calma();
    }

    /** A media store with no row for the picture asked for. */
    public static class GalleriaVuota extends Galleria {
        @Override
        public Cursor query(Uri p_uri, String[] p_colonne, String p_where, String[] p_args, String p_ordine) {
            return new MatrixCursor(p_colonne);
        }
    }

    /** The device's media store as the gallery's answer is read: one picture, its file in DATA. */
    public static class Galleria extends ContentProvider {
        static File foto;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri p_uri, String[] p_colonne, String p_where, String[] p_args, String p_ordine) {
            MatrixCursor c = new MatrixCursor(p_colonne);
            // Each query gets one row with a single value, the file path, so it fits a projection
            // of one column such as DATA.
            c.addRow(new Object[] {foto.getAbsolutePath()});
            return c;
        }

        @Override
        public String getType(Uri p_uri) {
            // Reports the picture as PNG, matching the file written in scegliAvatar.
            return "image/png";
        }

        @Override
        public Uri insert(Uri p_uri, ContentValues p_valori) {
            return null;
        }

        @Override
        public int delete(Uri p_uri, String p_where, String[] p_args) {
            return 0;
        }

        @Override
        public int update(Uri p_uri, ContentValues p_valori, String p_where, String[] p_args) {
            return 0;
        }
    }
}
