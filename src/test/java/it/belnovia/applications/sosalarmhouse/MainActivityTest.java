/*
 * Robolectric test that starts the app from Splash, with an account registered on a StubServer and
 * remembered, and reaches MainActivity. It then opens side-menu entries 1 to 9 in turn and checks
 * what fills the container. A new StubServer is started before each test and stopped after it, and
 * its base URL is written into the static helper.SERVICE_BASE_URL.
 */
package it.belnovia.applications.sosalarmhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import it.belnovia.common.utils.helper;
import it.belnovia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

    @Before
    public void avviaServer() {
        server = StubServer.start(0);
        // SERVICE_BASE_URL is static, so it is set again for each new server.
        helper.SERVICE_BASE_URL = server.getBaseUrl();
    }

    @After
    public void fermaServer() {
        server.stop();
    }

    @Test
    public void rememberedAccountReachesHomeAndEverySideMenuSectionOpens() throws Exception {
        // The account is registered and remembered before Splash starts, so the test expects
        // Splash to lead straight to MainActivity with Home shown.
        AppDriver.registraAccount(server.getBaseUrl(), "mario.rossi@example.org", "segreta1");
        AppDriver.ricordaAccount("mario.rossi@example.org", "segreta1");
        AppDriver app = new AppDriver();
        app.avvia(Splash.class);
        MainActivity main = app.attendi(MainActivity.class);
        assertTrue(sezione(main) instanceof HomeKeyboardFragment);

        // Expected content for menu positions 1 to 9 in order: attese[i] belongs to
        // apriSezione(main, i + 1). Positions 8 and 9 both show an HTMLFragment.
        Class<?>[] attese = {HomeKeyboardFragment.class, AlarmWarningListFragment.class, LoaderActivity.class,
                AmiciFragment.class, ManageLuoghiFragment.class, AttornoLuoghiFragment.class,
                SettingsFragment.class, HTMLFragment.class, HTMLFragment.class};
        for (int i = 0; i < attese.length; i++) {
            app.apriSezione(main, i + 1);
            // Position 3 opens an activity, not a fragment, so it is checked on top of the
            // activity stack rather than in the container.
            if (attese[i] == LoaderActivity.class) {
                // the profile is edited in LoaderActivity; back returns to the main screen
                assertTrue(AppDriver.descrivi(app.cima()), app.cima() instanceof LoaderActivity);
                app.indietro();
                // assertSame proves that back returns to the same MainActivity instance, not to a
                // new one.
                assertSame(main, app.cima());
            } else {
                assertTrue(attese[i].getSimpleName() + " " + AppDriver.descrivi(main), attese[i].isInstance(sezione(main)));
            }
        }
        // The loop ends on entry 9, so the header must show the terms-and-conditions title in
        // upper case.
        assertEquals(main.getString(R.string.side_menu_09_terms_conditions).toUpperCase(), main.getHeader().getText().toString());
    }

    /**
     * Reads the fragment now held in R.id.container; findFragmentById gives null if none is
     * attached there.
     */
    private static Fragment sezione(MainActivity p_main) {
        return p_main.getFragmentManager().findFragmentById(R.id.container);
    }
}
