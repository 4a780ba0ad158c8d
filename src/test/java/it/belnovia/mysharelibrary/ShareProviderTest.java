/*
 * Drives the app's share feature end to end on Robolectric: a stub server and a remembered account
 * are set up, Splash is started until MainActivity is on top, and then ShareProvider.share is
 * called from it. condividi opens the share list, checks its four rows and clicks one; composer
 * also captures the single intent sent to another app. Each test then feeds back a result or
 * cancellation and compares the listener outcomes collected in esiti.
 */
package it.belnovia.mysharelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;

import it.belnovia.applications.sosalarmhouse.AppDriver;
import it.belnovia.applications.sosalarmhouse.MainActivity;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.applications.sosalarmhouse.Splash;
import it.belnovia.common.utils.helper;
import it.belnovia.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * ShareProvider.share from the main screen: the list of four targets, the composer each one
 * starts and the outcome MainActivity hands back to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareProviderTest {

    /**
     * Passed to share as the link, and expected back in every composer's EXTRA_TEXT and in the
     * Facebook feed params.
     */
    private static final String LINK = "https://www.sosalarm.example/allarme/42";

    private StubServer server;
    private AppDriver app;
    private MainActivity main;
    /**
     * Each listener callback appends one "kind resourceName message" entry. Tests compare the
     * whole list, so any extra or missing callback fails them.
     */
    private final List<String> esiti = new ArrayList<>();

    @Before
    public void avviaMain() throws Exception {
        // Port 0 lets the server take a free port. The base URL read back from it is given to
        // helper, so the app's calls reach this server.
        server = StubServer.start(0);
        helper.SERVICE_BASE_URL = server.getBaseUrl();
        // The account is created on the stub server and stored on the device before the app is
        // started by app.avvia below.
        AppDriver.registraAccount(server.getBaseUrl(), "mario.rossi@example.org", "segreta1");
        AppDriver.ricordaAccount("mario.rossi@example.org", "segreta1");
        // a device grants the manifest's INTERNET permission at install (the Facebook SDK checks it)
        // and, with no Google Play services, cannot bind the advertising id service the SDK asks for
        ShadowApplication dispositivo = shadowOf(RuntimeEnvironment.getApplication());
        dispositivo.grantPermissions(Manifest.permission.INTERNET);
        dispositivo.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        app = new AppDriver();
        app.avvia(Splash.class);
        main = app.attendi(MainActivity.class);
    }

    @After
    public void fermaServer() {
        // Each test gets a new server from avviaMain, so each one is stopped here.
        server.stop();
    }

    @Test
    public void facebookOpensItsFeedDialogAndABackedOutPostIsReportedCancelled() {
        condividi(0);
        Activity fb = app.cima();
        assertTrue(AppDriver.descrivi(fb), fb instanceof FacebookActivity);
        Bundle argomenti = NativeProtocol.getMethodArgumentsFromIntent(fb.getIntent());
        assertEquals("feed", argomenti.getString("action"));
        assertEquals(LINK, argomenti.getBundle("params").getString("link"));

        // the user backs out of the Facebook dialog
        ShadowDialog.getLatestDialog().cancel();
        // Lets the work queued by the cancel run before the outcome is checked.
        app.calma();
        assertEquals(Arrays.asList("annullato facebookimg Condivisione annullata."), esiti);
    }

    @Test
    public void twitterComposesTheLinkWithTheImageAndAPostedTweetIsReportedSent() {
        Intent tweet = composer(1, 100);
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals(LINK, tweet.getStringExtra(Intent.EXTRA_TEXT));
        // the image downloaded from the link's image address goes with it
        Uri immagine = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(immagine), new File(immagine.getPath()).length() > 0);

        // Delivers RESULT_OK with the request code of this started intent to MainActivity's
        // onActivityResult, which reports to the listener.
        shadowOf(main).receiveResult(tweet, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("riuscito twitterimg Condivisione completata."), esiti);
    }

    @Test
    public void whatsAppSendsTheLinkAndWhenNotInstalledReportsAnError() {
        Intent invio = composer(2, 101);
        assertEquals("com.whatsapp", invio.getPackage());
        assertEquals(Intent.ACTION_SEND, invio.getAction());
        assertEquals(LINK, invio.getStringExtra(Intent.EXTRA_TEXT));

        // no app answers the send: WhatsApp is not installed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        condividi(2);
        assertEquals(Arrays.asList("errore whatsapp WhatsApp NOT installed"), esiti);
    }

    @Test
    public void googlePlusOpensItsShareBoxWithTheImageAndASharedPostIsReportedSent() {
        Intent plus = composer(3, 102);
        assertEquals("com.google.android.apps.plus", plus.getPackage());
        assertEquals(LINK, plus.getStringExtra(Intent.EXTRA_TEXT));
        Uri immagine = plus.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(immagine), new File(immagine.getPath()).length() > 0);

        shadowOf(main).receiveResult(plus, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("riuscito googleplusimg Condivisione completata."), esiti);
    }

    /** Shares from the main screen and picks row p_riga of the list, checking the four rows first. */
    private void condividi(int p_riga) {
        main.getShareProvider().share(main, new IShareProvider() {
            public void onSuccess(int p_img, String p_msg) { esiti.add("riuscito " + nome(p_img) + " " + p_msg); }
            public void onCancel(int p_img, String p_msg) { esiti.add("annullato " + nome(p_img) + " " + p_msg); }
            public void onError(int p_img, String p_msg) { esiti.add("errore " + nome(p_img) + " " + p_msg); }
        }, LINK, server.getBaseUrl() + "/userarea/data/avatars/avatar_m.png");
        app.calma();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ListView lista = (ListView) dialogo.findViewById(R.id.share_list);
        String[] attese = {"facebook", "twitter", "whatsapp", "google +"};
        // The labels must appear in this order, because the index of a row is the p_riga value the
        // tests click.
        assertEquals(attese.length, lista.getAdapter().getCount());
        for (int i = 0; i < attese.length; i++)
            assertEquals(attese[i], ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.testo)).getText().toString());
        // Position and id are both p_riga. The composer request codes (100, 101 and 102 for rows
        // 1, 2 and 3) depend on this choice.
        lista.performItemClick(lista.getAdapter().getView(p_riga, null, lista), p_riga, p_riga);
        app.calma();
    }

    /** The intent another app was started with for row p_riga, checking its request code. */
    private Intent composer(int p_riga, int p_requestCode) {
        condividi(p_riga);
        List<ShadowActivity.IntentForResult> avviate = app.altreApp();
        // Exactly one activity must have been started for result toward another app. A duplicate
        // start would be caught here.
        assertEquals(1, avviate.size());
        assertEquals(p_requestCode, avviate.get(0).requestCode);
        return avviate.get(0).intent;
    }

    private String nome(int p_img) {
        // Turns the image id passed to the listener into its resource entry name, such as
        // "twitterimg", so outcomes read as text.
        return main.getResources().getResourceEntryName(p_img);
    }
}
