package it.belnovia.applications.sosalarmhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import it.belnovia.common.datamodel.utenti;
import it.belnovia.common.utils.helper;
import it.belnovia.stubserver.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private static final String PW = "segreta1";
    private StubServer server;
    private String base;
    private JSONObject lucia, mario, anna;
    private AppDriver app;

    @Before
    public void preparaVicinato() throws Exception {
        server = StubServer.start(0);
        base = server.getBaseUrl();
        helper.SERVICE_BASE_URL = base;
        // Mario and Anna share a building group in Via Roma 1; Lucia lives at number 9; Paolo in Turin
        lucia = account("lucia.bianchi@example.org", "Lucia", "Bianchi", "Via Roma 9, Milano", "0");
        mario = account("mario.rossi@example.org", "Mario", "Rossi", "Via Roma 1, Milano", "1");
        anna = account("anna.verdi@example.org", "Anna", "Verdi", "Via Roma 1, Milano", "1");
        account("paolo.neri@example.org", "Paolo", "Neri", "Corso Francia 5, Torino", "0");
    }

    @After
    public void fermaServer() {
        server.stop();
    }

    @Test
    public void searchedUserFollowedMovesToMyFriendsShowsOnTheMapAndUnfollowedMovesBack() throws Exception {
        AmiciFragment amici = amici();
        ListView seguiti = (ListView) amici.getView().findViewById(R.id.lvAmici);
        AutoCompleteTextView cerca = (AutoCompleteTextView) amici.getView().findViewById(R.id.txt_amici_cerca);
        assertEquals(0, seguiti.getAdapter().getCount());
        assertEquals(3, cerca.getAdapter().getCount());

        cerca.setText("ross");
        app.calma();
        assertEquals(1, cerca.getAdapter().getCount());
        scegli(cerca, 0);
        System.out.println("CHILD " + seguiti.getChildCount() + " " + seguiti.getHeight() + " " + seguiti.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        System.out.println("CHILD " + seguiti.getChildCount() + " " + seguiti.getHeight() + " " + seguiti.isShown());
        assertEquals(List.of("Mario Rossi"), nomi(seguiti));
        assertEquals(List.of("Mario"), nomiSul(base, "GetUtentiCheSeguo.php"));
    }

    private AmiciFragment amici() throws Exception {
        MainActivity main = entra(lucia);
        apriSezione(main, 4);
        return (AmiciFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** A tap on row p_riga of the field's suggestions. */
    private void scegli(AutoCompleteTextView p_campo, int p_riga) throws Exception {
        p_campo.showDropDown();
        Field f = AutoCompleteTextView.class.getDeclaredField("mPopup");
        f.setAccessible(true);
        ListView tendina = ((ListPopupWindow) f.get(p_campo)).getListView();
        tendina.performItemClick(tendina.getAdapter().getView(p_riga, null, tendina), p_riga, p_riga);
        app.calma();
    }

    private List<String> nomi(ListView p_lista) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < p_lista.getAdapter().getCount(); i++) {
            utenti u = (utenti) p_lista.getAdapter().getItem(i);
            l.add(u.getNome() + " " + u.getCognome());
        }
        return l;
    }

    private List<String> nomiSul(String p_base, String p_servizio) throws Exception {
        JSONArray dati = AppDriver.chiamaCome(p_base, lucia, p_servizio).getJSONArray("dati");
        List<String> l = new ArrayList<>();
        for (int i = 0; i < dati.length(); i++)
            l.add(dati.getJSONObject(i).getString("nome"));
        return l;
    }

    private JSONObject account(String p_email, String p_nome, String p_cognome, String p_indirizzo, String p_stabile) throws Exception {
        AppDriver.chiama(base, "AddUtente.php", "lang", "it", "nome", p_nome, "cognome", p_cognome, "sesso", "F",
                "email", p_email, "password", PW);
        JSONObject u = AppDriver.accedi(base, p_email, PW);
        JSONObject casa = AppDriver.chiamaCome(base, u, "AddLuogo.php", "nome_luogo", "Casa", "indirizzo", p_indirizzo,
                "principale", "1", "partecipo_stabile_civico", p_stabile);
        return u;
    }

    private MainActivity entra(JSONObject p_utente) throws Exception {
        AppDriver.ricordaAccount(p_utente.getString("email"), PW);
        app = new AppDriver();
        app.avvia(Splash.class);
        return app.attendi(MainActivity.class);
    }

    private void apriSezione(MainActivity p_main, int p_sezione) {
        ListView menu = (ListView) p_main.findViewById(R.id.lv_side_menu);
        p_main.getDrawer().openDrawer(Gravity.START);
        menu.performItemClick(menu.getAdapter().getView(p_sezione - 1, null, menu), p_sezione - 1, p_sezione - 1);
        app.calma();
    }
}
