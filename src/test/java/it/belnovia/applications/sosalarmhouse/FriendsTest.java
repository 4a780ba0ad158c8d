/*
 * Exercises the friends section, the building-neighbours screen and the users-around-places
 * section against a StubServer. preparaVicinato creates four accounts, each with a main place
 * named "Casa", two of them at the same address in a building group, and stores a position for
 * mario only. Each test then acts as lucia through entra, which remembers her credentials and
 * launches Splash until MainActivity appears. Results are checked on screen, through adapters, map
 * markers and info windows, and on the service through seguitiDaLucia. Markers, info windows and
 * suggestion popups are reached by reflection on private fields, so those helpers depend on the
 * field names.
 */
package it.belnovia.applications.sosalarmhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 11: Lucia's friends, the building neighbours of a friend and the users around her place.
 * The accounts and their places are set up on the stand-in service directly.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * One password for all accounts; entra logs in with it too.
     */
    private static final String PW = "segreta1";
    private StubServer server;
    private String base;
    /**
     * Login responses, used both as identities for chiamaCome and for their id_utente.
     */
    private JSONObject lucia, mario;
    /**
     * Replaced on each call to entra, so it always drives the most recent launch.
     */
    private AppDriver app;

    @Before
    public void preparaVicinato() throws Exception {
        server = StubServer.start(0);
        base = server.getBaseUrl();
        // Set before any activity starts so the app calls this test's server.
        helper.SERVICE_BASE_URL = base;
        // Mario and Anna share a building group in Via Roma 1, Lucia lives at number 9, Paolo in Turin
        lucia = account("lucia.bianchi@example.org", "Lucia", "Bianchi", "Via Roma 9, Milano", "0");
        mario = account("mario.rossi@example.org", "Mario", "Rossi", "Via Roma 1, Milano", "1");
        account("anna.verdi@example.org", "Anna", "Verdi", "Via Roma 1, Milano", "1");
        account("paolo.neri@example.org", "Paolo", "Neri", "Corso Francia 5, Torino", "0");
        // Mario's phone has told the service where he is
        AppDriver.chiamaCome(base, mario, "SendPosizione.php", "latitudine", "45.4650", "longitudine", "9.1900", "altitudine", "120");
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
        // No one is followed at first, and the suggestions hold the three other accounts, lucia
        // not among them.
        assertEquals(0, seguiti.getAdapter().getCount());
        assertEquals(3, cerca.getAdapter().getCount());

        // "ross" narrows the suggestions to one: Mario Rossi.
        cerca.setText("ross");
        app.calma();
        assertEquals(1, cerca.getAdapter().getCount());
        // Choosing a suggestion follows that user.
        scegli(cerca, 0);
        // Paolo too, who has never sent a position
        cerca.setText("neri");
        app.calma();
        scegli(cerca, 0);
        // nomi builds "nome cognome", while the info window below shows "cognome nome".
        assertEquals(List.of("Mario Rossi", "Paolo Neri"), nomi(seguiti));
        assertEquals(List.of("Mario", "Paolo"), seguitiDaLucia());
        // Followed users leave the suggestions: 3 accounts minus 2 followed leaves 1.
        assertEquals(1, cerca.getAdapter().getCount());

        // my friends on the map: Mario where his phone is, named in his info window; Paolo nowhere
        amici.getView().findViewById(R.id.txtMappa).performClick();
        app.calma();
        GoogleMap gm = ((MapFragment) amici.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // One marker only: Paolo never sent a position.
        assertEquals(1, segnaposti(gm).size());
        assertEquals("Rossi Mario", testo(finestra(gm, segnaposti(gm).get(0)), R.id.txtDescrizione).trim());

        // back on the list, unfollowed: he leaves my friends and can be found again
        amici.getView().findViewById(R.id.txtLista).performClick();
        app.calma();
        // Row 0 is Mario; his btnLink unfollows him.
        riga(seguiti, 0).findViewById(R.id.btnLink).performClick();
        app.calma();
        assertEquals(List.of("Paolo Neri"), nomi(seguiti));
        assertEquals(List.of("Paolo"), seguitiDaLucia());
        // Unfollowed, Mario is offered again: 1 plus 1 gives 2 suggestions.
        assertEquals(2, cerca.getAdapter().getCount());
    }

    @Test
    public void invitesGoByTypedAddressOrByAPhoneContactAndAnEmptyAddressSendsNothing() throws Exception {
        // Registers Rubrica under the contacts authority, so the app's contact queries are
        // answered by it.
        Robolectric.setupContentProvider(Rubrica.class, ContactsContract.AUTHORITY);
        AmiciFragment amici = amici();
        View v = amici.getView();
        v.findViewById(R.id.btnInvita).performClick();
        // The invite is sent with the address field still empty: nothing may reach the outbox.
        v.findViewById(R.id.btnInvitaInvita).performClick();
        app.calma();
        assertEquals(0, server.getOutbox().size());
        ((TextView) v.findViewById(R.id.txt_amici_cerca3)).setText("carla.gialli@example.org");
        v.findViewById(R.id.btnInvitaInvita).performClick();
        app.calma();
        assertEquals(1, server.getOutbox().size());
        // Each outbox entry is a text that starts with "A: " and the address; the entry is the
        // assertion message, so a failure shows it.
        assertTrue(server.getOutbox().get(0), server.getOutbox().get(0).startsWith("A: carla.gialli@example.org"));

        // from the phone's contacts: typing part of a name offers its address
        v.findViewById(R.id.btnRubrica).performClick();
        AutoCompleteTextView rubrica = (AutoCompleteTextView) v.findViewById(R.id.txt_amici_cerca2);
        // Rubrica compares lower case, so "gio" matches only Giovanni Bruno.
        rubrica.setText("gio");
        app.calma();
        assertEquals(1, rubrica.getAdapter().getCount());
        scegli(rubrica, 0);
        // Choosing the contact fills the field with the address, not with the name.
        assertEquals("giovanni.bruno@example.org", rubrica.getText().toString());
        v.findViewById(R.id.btnInvitaRubrica).performClick();
        app.calma();
        assertEquals(2, server.getOutbox().size());
        assertTrue(server.getOutbox().get(1), server.getOutbox().get(1).startsWith("A: giovanni.bruno@example.org"));
    }

    @Test
    public void houseIconOfAFriendListsHisBuildingNeighboursWhoAreFollowedAndUnfollowedThere() throws Exception {
        // Following Mario before the screen opens makes him row 0; daiAvatar gives him a picture.
        AppDriver.chiamaCome(base, lucia, "FollowUser.php", "id_utente_to_follow", mario.getString("id_utente"));
        AppDriver.daiAvatar(base, mario);
        AmiciFragment amici = amici();
        ListView seguiti = (ListView) amici.getView().findViewById(R.id.lvAmici);
        // The house icon shows because Mario belongs to a building group.
        View casetta = riga(seguiti, 0).findViewById(R.id.txtBuilding);
        assertEquals(View.VISIBLE, casetta.getVisibility());
        casetta.performClick();
        EditFriendshipActivity vicini = app.attendi(EditFriendshipActivity.class);
        ExpandableListView stabili = (ExpandableListView) vicini.findViewById(R.id.elvStabili);
        // One group holding two neighbours, Mario and Anna.
        assertEquals(1, stabili.getExpandableListAdapter().getGroupCount());
        assertEquals(2, stabili.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(AppDriver.descrivi(vicini), AppDriver.descrivi(vicini).contains("Verdi Anna"));
        // the row of Mario, who has a picture, bound to Anna as the list scrolls: no picture of his
        int diMario = ((utenti) stabili.getExpandableListAdapter().getChild(0, 0)).getAvatar().isEmpty() ? 1 : 0;
        // Binds Anna's child into the row view of Mario, whose row is at list position 1 plus
        // diMario because the header is row 0; the picture must fall back to R.drawable.utente.
        View figlio = stabili.getExpandableListAdapter().getChildView(0, 1 - diMario, false, riga(stabili, 1 + diMario), stabili);
        assertEquals(R.drawable.utente, shadowOf(((ImageView) figlio.findViewById(R.id.imgImage)).getDrawable()).getCreatedFromResId());

        // Anna is followed and Mario unfollowed with a tap on their rows (the group header is row 0)
        for (int riga = 1; riga <= 2; riga++) {
            stabili.performItemClick(riga(stabili, riga), riga, riga);
            app.calma();
        }
        assertEquals(List.of("Anna"), seguitiDaLucia());
        // back on my friends, the list has followed the changes
        app.indietro();
        assertEquals(List.of("Anna Verdi"), nomi(seguiti));
    }

    @Test
    public void usersAroundAChosenPlaceAreListedMappedAndFollowedAndTheSearchNeedsPlaceAndRadius() throws Exception {
        MainActivity main = entra(lucia);
        app.apriSezione(main, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
        app.calma();
        Fragment attornoLuoghi = main.getFragmentManager().findFragmentById(R.id.container);
        View v = attornoLuoghi.getView();
        // A search with no place and no radius chosen shows a dialog with
        // err_msg_attorno_luoghi_fill.
        v.findViewById(R.id.txt_search).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(main.getString(R.string.err_msg_attorno_luoghi_fill), testo(d.getWindow().getDecorView(), R.id.txt_messaggio));

        // my place "Casa" and 500 m: Mario and Anna live within, Paolo in Turin does not
        v.findViewById(R.id.txt_amici_cerca).performClick();
        app.calma();
        ListView luoghi = (ListView) v.findViewById(R.id.lvLuoghi);
        luoghi.performItemClick(riga(luoghi, 0), 0, 0);
        ((TextView) v.findViewById(R.id.txt_metri)).setText("500");
        v.findViewById(R.id.txt_search).performClick();
        app.calma();
        ListView attorno = (ListView) v.findViewById(R.id.lvAmici);
        // Mario and Anna are within 500 m of her place; Paolo is not listed.
        assertEquals(List.of("Mario Rossi", "Anna Verdi"), nomi(attorno));

        // on the map, each of their places with its owner
        v.findViewById(R.id.txtMappa).performClick();
        app.calma();
        // This section's map sits in its own child fragment, with one marker per place found.
        GoogleMap gm = ((MapFragment) attornoLuoghi.getChildFragmentManager().findFragmentById(R.id.mappa_luoghi)).getMap();
        assertEquals(2, segnaposti(gm).size());
        // Marker 1 is expected to be Anna's, as in the list's order.
        assertEquals("Anna Verdi", testo(finestra(gm, segnaposti(gm).get(1)), R.id.lbl_nome_cognome));

        // a tap on Anna's row follows her, a second one unfollows her
        v.findViewById(R.id.txtLista).performClick();
        app.calma();
        // Row 1 is Anna: the first tap follows her and the second unfollows her, each checked on
        // the service.
        attorno.performItemClick(riga(attorno, 1), 1, 1);
        app.calma();
        assertEquals(List.of("Anna"), seguitiDaLucia());
        attorno.performItemClick(riga(attorno, 1), 1, 1);
        app.calma();
        assertEquals(List.of(), seguitiDaLucia());
    }

    @Test
    public void aFriendHiddenOnTheMapLeavesTheNextFriendsInfoWindowWithPictureAndButton() throws Exception {
        // Anna, with a picture and a position, is hidden on the map; Lucia follows her and Mario
        JSONObject anna = AppDriver.accedi(base, "anna.verdi@example.org", PW);
        AppDriver.daiAvatar(base, anna);
        AppDriver.chiamaCome(base, anna, "SendPosizione.php", "latitudine", "45.4660", "longitudine", "9.1910", "altitudine", "120");
        // visibile_su_mappa "0" hides her on the map while visibile_su_lista "1" keeps her in
        // lists.
        AppDriver.chiamaCome(base, anna, "ModPreferenzeUtente.php", "riceve_warning_da", "amici", "visibile_su_mappa", "0", "visibile_su_lista", "1");
        for (JSONObject u : new JSONObject[] {mario, anna})
            AppDriver.chiamaCome(base, lucia, "FollowUser.php", "id_utente_to_follow", u.getString("id_utente"));
        AmiciFragment amici = amici();
        amici.getView().findViewById(R.id.txtMappa).performClick();
        app.calma();
        GoogleMap gm = ((MapFragment) amici.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> m = segnaposti(gm);
        // The hidden friend still has a marker, shown anonymously.
        assertEquals(2, m.size());
        String anonimo = amici.getString(R.string.label_utente_anonimo);
        // Marker order is not fixed, so diAnna is the index whose window shows the anonymous
        // label: if marker 0 shows it, diAnna is 0 and Mario's is 1.
        int diAnna = testo(finestra(gm, m.get(0)), R.id.txtDescrizione).trim().equals(anonimo) ? 0 : 1;
        View v = finestra(gm, m.get(diAnna));
        assertEquals(anonimo, testo(v, R.id.txtDescrizione).trim());
        // The anonymous window hides the follow button.
        assertEquals(View.GONE, v.findViewById(R.id.btnLink).getVisibility());
        // Opened after Anna's, Mario's window must still show his name, his button and his
        // picture.
        v = finestra(gm, m.get(1 - diAnna));
        assertEquals("Rossi Mario", testo(v, R.id.txtDescrizione).trim());
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnLink).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.imgImage).getVisibility());
    }

    @Test
    public void usersAroundSearchedWhileTheServiceIsUnreachableSayThereIsNoConnection() throws Exception {
        MainActivity main = entra(lucia);
        app.apriSezione(main, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
        app.calma();
        View v = main.getFragmentManager().findFragmentById(R.id.container).getView();
        v.findViewById(R.id.txt_amici_cerca).performClick();
        app.calma();
        ListView luoghi = (ListView) v.findViewById(R.id.lvLuoghi);
        luoghi.performItemClick(riga(luoghi, 0), 0, 0);
        ((TextView) v.findViewById(R.id.txt_metri)).setText("500");
        // Stopping the server after the fields are filled makes only the search call fail, which
        // must show err_msg_no_network as a toast.
        server.stop();
        v.findViewById(R.id.txt_search).performClick();
        app.calma();
        assertEquals(main.getString(R.string.err_msg_no_network), ShadowToast.getTextOfLatestToast());
    }

    /** The phone's contacts with an e-mail address, as the contacts provider answers the e-mail query. */
    public static class Rubrica extends ContentProvider {
        /**
         * Rows are added by position, so the projection the app asks for must list four columns in
         * this order.
         */
        private static final String[][] CONTATTI = {
                {"1", "k1", "Giovanni Bruno", "giovanni.bruno@example.org"},
                {"2", "k2", "Marta Viola", "marta.viola@example.org"}};

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            // Percent signs are removed and the text lower-cased before matching; a query without
            // selection arguments throws here.
            String cerca = selectionArgs[0].replace("%", "").toLowerCase();
            for (String[] r : CONTATTI)
                if (r[2].toLowerCase().contains(cerca))
                    c.addRow(new Object[] {r[0], r[1], r[2], r[3]});
            return c;
        }

        /**
         * Writes are not supported: insert returns null and delete and update report 0 rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private AmiciFragment amici() throws Exception {
        MainActivity main = entra(lucia);
        // Section 4 puts AmiciFragment in R.id.container.
        app.apriSezione(main, 4);
        return (AmiciFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** A tap on row p_riga of the field's suggestions. */
    private void scegli(AutoCompleteTextView p_campo, int p_riga) throws Exception {
        // showDropDown builds the popup; its list is read from AutoCompleteTextView's private
        // mPopup field.
        p_campo.showDropDown();
        Field f = AutoCompleteTextView.class.getDeclaredField("mPopup");
        f.setAccessible(true);
        ListView tendina = ((ListPopupWindow) f.get(p_campo)).getListView();
        // The row view comes from the adapter, then the click runs the selection; calma lets any
        // service call it starts finish.
        tendina.performItemClick(tendina.getAdapter().getView(p_riga, null, tendina), p_riga, p_riga);
        app.calma();
    }

    private static String testo(View p_vista, int p_id) {
        return ((TextView) p_vista.findViewById(p_id)).getText().toString();
    }

    private static View riga(ListView p_lista, int p_posizione) {
        // Positions are mapped to child views relative to the first visible row; a row off screen
        // gives null.
        return p_lista.getChildAt(p_posizione - p_lista.getFirstVisiblePosition());
    }

    /** The markers the map shows (the maps stand-in keeps them in a private field). */
    @SuppressWarnings("unchecked")
    private static List<Marker> segnaposti(GoogleMap p_mappa) throws Exception {
        // Read from the GoogleMap object's private mMarkers field.
        return (List<Marker>) campo(p_mappa, "mMarkers");
    }

    /** A tap on the marker as the map handles it: its click listener, then its info window. */
    private static View finestra(GoogleMap p_mappa, Marker p_marker) throws Exception {
        GoogleMap.OnMarkerClickListener l = (GoogleMap.OnMarkerClickListener) campo(p_mappa, "mOnMarkerClickListener");
        // The click listener runs only when one is set.
        if (l != null)
            l.onMarkerClick(p_marker);
        GoogleMap.InfoWindowAdapter a = (GoogleMap.InfoWindowAdapter) campo(p_mappa, "mInfoWindowAdapter");
        View v = a.getInfoWindow(p_marker);
        // A null info window means the default frame is used, so the contents view is returned
        // instead.
        return v != null ? v : a.getInfoContents(p_marker);
    }

    private static Object campo(Object p_oggetto, String p_nome) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = p_oggetto.getClass().getDeclaredField(p_nome);
        f.setAccessible(true);
        return f.get(p_oggetto);
    }

    private static List<String> nomi(ListView p_lista) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < p_lista.getAdapter().getCount(); i++) {
            // Each item must be a utenti; any other type throws ClassCastException.
            utenti u = (utenti) p_lista.getAdapter().getItem(i);
            l.add(u.getNome() + " " + u.getCognome());
        }
        return l;
    }

    /** The first names of the users Lucia follows, as the service has them. */
    private List<String> seguitiDaLucia() throws Exception {
        // Asked as lucia, so it reflects what the service stored, in the order it returns.
        JSONArray dati = AppDriver.chiamaCome(base, lucia, "GetUtentiCheSeguo.php").getJSONArray("dati");
        List<String> l = new ArrayList<>();
        for (int i = 0; i < dati.length(); i++)
            l.add(dati.getJSONObject(i).getString("nome"));
        return l;
    }

    private JSONObject account(String p_email, String p_nome, String p_cognome, String p_indirizzo, String p_stabile) throws Exception {
        // Created through the service with lang "it" and sesso "F"; login afterwards returns the
        // id needed below.
        AppDriver.chiama(base, "AddUtente.php", "lang", "it", "nome", p_nome, "cognome", p_cognome, "sesso", "F",
                "email", p_email, "password", PW);
        JSONObject u = AppDriver.accedi(base, p_email, PW);
        // The place is marked as main, with the given building-group flag.
        AppDriver.chiamaCome(base, u, "AddLuogo.php", "nome_luogo", "Casa", "indirizzo", p_indirizzo,
                "principale", "1", "partecipo_stabile_civico", p_stabile);
        return u;
    }

    private MainActivity entra(JSONObject p_utente) throws Exception {
        // The account is remembered before the new driver launches Splash, so Splash logs in as
        // this user.
        AppDriver.ricordaAccount(p_utente.getString("email"), PW);
        app = new AppDriver();
        app.avvia(Splash.class);
        return app.attendi(MainActivity.class);
    }

}
