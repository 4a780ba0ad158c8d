package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;

import it.belnovia.common.utils.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (not a unit test): launches Splash under Robolectric, follows the screens it
 * opens and prints the one it reaches. Run alone:
 *   mvn -B test -Dtest=AppStart -Dsosalarm.server=http://127.0.0.1:PORT
 * With empty preferences Splash opens the identification form (log in or register). Adding -Dsosalarm.email=... and
 * -Dsosalarm.password=... starts with that account remembered: Splash logs in on the server and
 * MainActivity opens on home.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("web service: " + helper.SERVICE_BASE_URL);
        String email = System.getProperty("sosalarm.email");
        if (email != null)
            AppDriver.ricordaAccount(email, System.getProperty("sosalarm.password", ""));
        AppDriver app = new AppDriver();
        app.avvia(Splash.class);
        Activity schermo = app.attendi(a -> !(a instanceof Splash));
        System.out.println(AppDriver.descrivi(schermo));
    }
}
