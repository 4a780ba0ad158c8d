/*
 * Robolectric tests of place management: adding, checking mandatory fields, reordering, editing,
 * deleting, and behaviour once the stub service is stopped. Before each test a StubServer starts,
 * one account is registered and remembered, and MainActivity is reached through Splash; the stub
 * stops after the test. Other users and their places are created by calling the stub's PHP
 * endpoints directly through AppDriver. The helpers at the bottom work the UI as a user would:
 * open section 5, type a name, pick the first address suggestion, press add, then read list rows
 * and dialog texts.
 */
package it.belnovia.applications.sosalarmhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import it.belnovia.common.datamodel.luogo;
import it.belnovia.common.utils.helper;
import it.belnovia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Credentials of the account every test works as; PW is also used for the second user, Lucia.
     */
    private static final String EMAIL = "mario.rossi@example.org";
    private static final String PW = "segreta1";
    private StubServer server;
    private AppDriver app;
    private MainActivity main;

    @Before
    public void entra() throws Exception {
        server = StubServer.start(0);
        helper.SERVICE_BASE_URL = server.getBaseUrl();
        AppDriver.registraAccount(server.getBaseUrl(), EMAIL, PW);
        AppDriver.ricordaAccount(EMAIL, PW);
        app = new AppDriver();
        app.avvia(Splash.class);
        main = app.attendi(MainActivity.class);
    }

    @After
    public void fermaServer() {
        server.stop();
    }

    @Test
    public void addPlaceBySuggestedAddressNamesAGroupWhereOthersLiveAndTheFirstIsTheMainOne() throws Exception {
        // a neighbour already has a place at the address
        AppDriver.chiama(server.getBaseUrl(), "AddUtente.php", "lang", "it", "nome", "Lucia", "cognome", "Bianchi",
                "email", "lucia@example.org", "password", PW);
        // The result of accedi for Lucia is passed to chiamaCome, so AddLuogo.php runs with her
        // login. principale "1" marks her place as her main one.
        AppDriver.chiamaCome(server.getBaseUrl(), AppDriver.accedi(server.getBaseUrl(), "lucia@example.org", PW),
                "AddLuogo.php", "nome_luogo", "Casa", "indirizzo", "Via Roma 1, Milano", "principale", "1");

        // The account has no places yet, so the main-place switch is expected to be on for the
        // first one.
        ManageLuoghiFragment f = apriLuoghi(app, main);
        assertTrue(((Switch) f.getView().findViewById(R.id.sw_principale)).isChecked());
        ((TextView) f.getView().findViewById(R.id.txt_name)).setText("Casa");
        // Only the start of the address is typed; the full "Via Roma 1, Milano" comes from the
        // service's first suggestion.
        scegliIndirizzo(app, f, "Via Roma 1, Mil");
        assertEquals("Via Roma 1, Milano", f.mIndirizzoLuogo.getText().toString());
        // the building check found other users there: join them in a new group
        assertEquals(View.VISIBLE, f.lloCisono.getVisibility());
        assertEquals(main.getString(R.string.label_ci_sono_altri), testo(f.getView(), R.id.txt_cisono));
        assertTrue(((Switch) f.getView().findViewById(R.id.sw_sino_cisono)).isChecked());
        ((TextView) f.getView().findViewById(R.id.txt_stabile_name)).setText("Condominio Roma 1");
        // Adds with the group switch on and a group name, so the new place is sent joined to a
        // group named "Condominio Roma 1".
        f.getView().findViewById(R.id.btn_aggiungi).performClick();
        app.calma();
        assertEquals(1, f.mAdapter.getCount());
        assertEquals("Casa", ((luogo) f.mAdapter.getItem(0)).getNome());

        // listed again from the server: the main place, in the group
        f = apriLuoghi(app, main);
        // Reopening the section loads the list from the server again. The title of a main place
        // carries its label in brackets, e.g. "Casa [label]".
        assertEquals("Casa [" + main.getString(R.string.label_main_place) + "]", testo(riga(f.mLVLuoghi, 0), R.id.txt_nome));
        luogo casa = (luogo) f.mAdapter.getItem(0);
        assertEquals("Condominio Roma 1", casa.get_nome_stabile_civico());
    }

    @Test
    public void emptyNameOrAddressIsRefusedWithTheirMessagesAndNothingIsSent() {
        // With both fields empty, one dialog holds both messages, each made by formatting
        // err_msg_mandatory with that field's label.
        ManageLuoghiFragment f = apriLuoghi(app, main);
        f.getView().findViewById(R.id.btn_aggiungi).performClick();
        app.calma();
        String dialogo = testiDialogo();
        assertTrue(dialogo, dialogo.contains(String.format(main.getString(R.string.err_msg_mandatory),
                main.getString(R.string.manage_luoghi_nome_luogo))));
        assertTrue(dialogo, dialogo.contains(String.format(main.getString(R.string.err_msg_mandatory),
                main.getString(R.string.manage_luoghi_indirizzo_luogo))));
        // Closes the first warning before the next attempt.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        ((TextView) f.getView().findViewById(R.id.txt_name)).setText("Casa");
        f.getView().findViewById(R.id.btn_aggiungi).performClick();
        app.calma();
        dialogo = testiDialogo();
        // Only the name is filled now, so only the address message may remain.
        assertFalse(dialogo, dialogo.contains(main.getString(R.string.manage_luoghi_nome_luogo)));
        assertTrue(dialogo, dialogo.contains(main.getString(R.string.manage_luoghi_indirizzo_luogo)));
        // Nothing was added to the local list, and a fresh load of the section shows that nothing
        // was stored on the server either.
        assertEquals(0, f.mAdapter.getCount());
        assertEquals(0, apriLuoghi(app, main).mAdapter.getCount());
    }

    @Test
    public void reorderSwapsTwoPlacesAndHomeFollows() {
        // Places are added in this order: Casa ends up at row 0 and Ufficio at row 1.
        aggiungiLuogo(app, main, "Casa", "Via Roma 1, Mil");
        ManageLuoghiFragment f = aggiungiLuogo(app, main, "Ufficio", "Via Dante 3, Ber");
        // The first row's up button is hidden (INVISIBLE, so it still takes layout space).
        assertEquals(View.INVISIBLE, riga(f.mLVLuoghi, 0).findViewById(R.id.btn_up).getVisibility());
        // Moving row 0 down swaps it with row 1, so Ufficio becomes first.
        riga(f.mLVLuoghi, 0).findViewById(R.id.btn_down).performClick();
        app.calma();
        assertEquals("Ufficio", ((luogo) f.mAdapter.getItem(0)).getNome());

        // Home is menu position 1 and lists the places in the new order, so the reorder also holds
        // outside this section.
        app.apriSezione(main, 1);
        HomeKeyboardFragment home = (HomeKeyboardFragment) main.getFragmentManager().findFragmentById(R.id.container);
        assertEquals(2, home.mAdapter.getCount());
        assertEquals("Ufficio", ((luogo) home.mAdapter.getItem(0)).getNome());
        assertEquals("Casa", ((luogo) home.mAdapter.getItem(1)).getNome());
    }

    @Test
    public void editLoadsThePlaceChecksTheRadiiAgainstTheSettingsAndSaves() {
        ManageLuoghiFragment f = aggiungiLuogo(app, main, "Casa", "Via Roma 1, Mil");
        riga(f.mLVLuoghi, 0).findViewById(R.id.btn_edit).performClick();
        EditLuogoActivity e = app.attendi(EditLuogoActivity.class);
        assertEquals("Casa", e.mNomeLuogo.getText().toString());
        assertEquals("Via Roma 1, Milano", e.mIndirizzoLuogo.getText().toString());
        // A newly added place shows an alarm radius of 1000 in the editor.
        assertEquals("1000", e.mRaggioAlarms.getText().toString());

        e.mNomeLuogo.setText("Casa di Mario");
        e.mRaggioAlarms.setText("6000");
        e.findViewById(R.id.btn_modifica).performClick();
        app.calma();
        // 6000 is over the limit of 5000 named in err_sos_radius_too_big, so the save is refused
        // with that message.
        assertTrue(testiDialogo(), testiDialogo().contains(String.format(e.getString(R.string.err_sos_radius_too_big), 5000)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // more digits than a number holds: over the limit as well
        e.mRaggioAlarms.setText("12345678901");
        e.findViewById(R.id.btn_modifica).performClick();
        app.calma();
        assertTrue(testiDialogo(), testiDialogo().contains(String.format(e.getString(R.string.err_sos_radius_too_big), 5000)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        // 800 is within the limit, so the save goes through; indietro then returns to the places
        // list f.
        e.mRaggioAlarms.setText("800");
        e.findViewById(R.id.btn_modifica).performClick();
        app.calma();
        app.indietro();
        // The regex removes a trailing " [...]" main-place label so only the name is compared:
        // "Casa di Mario [label]" becomes "Casa di Mario".
        assertEquals("Casa di Mario", testo(riga(f.mLVLuoghi, 0), R.id.txt_nome).replaceAll(" \\[.*", ""));
        // Opening the editor again shows 800, which proves the radius was stored.
        riga(f.mLVLuoghi, 0).findViewById(R.id.btn_edit).performClick();
        e = app.attendi(EditLuogoActivity.class);
        assertEquals("800", e.mRaggioAlarms.getText().toString());
    }

    @Test
    public void editMovedFromAGroupsAddressToOneWithoutAnySendsNoGroup() throws Exception {
        // Lucia's place at Via Roma 1 is in a group
        AppDriver.chiama(server.getBaseUrl(), "AddUtente.php", "lang", "it", "nome", "Lucia", "cognome", "Bianchi",
                "email", "lucia@example.org", "password", PW);
        // Lucia's place is sent with partecipo_stabile_civico "1" and a group name, so her address
        // has a group.
        AppDriver.chiamaCome(server.getBaseUrl(), AppDriver.accedi(server.getBaseUrl(), "lucia@example.org", PW),
                "AddLuogo.php", "nome_luogo", "Casa", "indirizzo", "Via Roma 1, Milano", "principale", "1",
                "partecipo_stabile_civico", "1", "nome_stabile_civico", "Condominio Roma 1");
        // Mario's only place is at another address, Via Dante, so it is row 0.
        ManageLuoghiFragment f = aggiungiLuogo(app, main, "Ufficio", "Via Dante 3, Ber");
        riga(f.mLVLuoghi, 0).findViewById(R.id.btn_edit).performClick();
        EditLuogoActivity e = app.attendi(EditLuogoActivity.class);
        // Keeps the address the suggestion filled in, so it can be typed back later.
        String suo = e.mIndirizzoLuogo.getText().toString();

        // Typing Lucia's address and leaving the field shows the group row.
        scriviIndirizzo(e, "Via Roma 1, Milano");
        assertEquals(View.VISIBLE, e.lloCisono.getVisibility());
        // back to its own address: no group and no one else there, so the save sends no group id
        scriviIndirizzo(e, suo);
        assertEquals(View.GONE, e.lloCisono.getVisibility());
        // The group id is reset to an empty string rather than kept from the previous address.
        assertEquals("", e.mIdStabile);
    }

    @Test
    public void deleteAsksForConfirmationThenRemovesThePlace() {
        ManageLuoghiFragment f = aggiungiLuogo(app, main, "Casa", "Via Roma 1, Mil");
        // Delete does not remove the place at once; it first shows a confirmation dialog.
        riga(f.mLVLuoghi, 0).findViewById(R.id.btn_delete).performClick();
        app.calma();
        assertTrue(testiDialogo().contains(main.getString(R.string.label_confermi_cancellazione_luogo)));
        // Only confirming with Ok removes the place, both from the list and, after a fresh load,
        // from the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        app.calma();
        assertEquals(0, f.mAdapter.getCount());
        assertEquals(0, apriLuoghi(app, main).mAdapter.getCount());
    }

    @Test
    public void whileTheServiceIsUnreachableTheReorderAndTheBuildingCheckSayThereIsNoConnection() {
        aggiungiLuogo(app, main, "Casa", "Via Roma 1, Mil");
        ManageLuoghiFragment f = aggiungiLuogo(app, main, "Ufficio", "Via Dante 3, Ber");
        // The stub is stopped after both places exist, so only the requests made after this point
        // find no service.
        server.stop();
        riga(f.mLVLuoghi, 0).findViewById(R.id.btn_down).performClick();
        app.calma();
        // A reorder without the service shows a dialog saying there is no network.
        Dialog avviso = ShadowDialog.getLatestDialog();
        assertTrue(avviso.isShowing());
        assertTrue(testiDialogo(), testiDialogo().contains(main.getString(R.string.err_msg_no_network)));
        avviso.findViewById(R.id.btnOk).performClick();

        // an address typed for a new place, then the name: the building check cannot be made
        f.mIndirizzoLuogo.requestFocus();
        f.mIndirizzoLuogo.setText("Via Verdi 5, Milano");
        // Moving focus from the address to the name is what starts the building check.
        f.getView().findViewById(R.id.txt_name).requestFocus();
        app.calma();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(testiDialogo(), testiDialogo().contains(main.getString(R.string.err_msg_no_network)));
    }

    /**
     * Makes a place through the app: section "places", name, address picked among the suggestions
     * for p_inizioIndirizzo, then "add". Returns the places section.
     */
    static ManageLuoghiFragment aggiungiLuogo(AppDriver p_app, MainActivity p_main, String p_nome, String p_inizioIndirizzo) {
        ManageLuoghiFragment f = apriLuoghi(p_app, p_main);
        ((TextView) f.getView().findViewById(R.id.txt_name)).setText(p_nome);
        scegliIndirizzo(p_app, f, p_inizioIndirizzo);
        f.getView().findViewById(R.id.btn_aggiungi).performClick();
        p_app.calma();
        // Returns the section opened again rather than f, so its list shows what the server holds.
        return apriLuoghi(p_app, p_main);
    }

    /** Types the start of an address, then picks the first suggestion the service gives. */
    private static void scegliIndirizzo(AppDriver p_app, ManageLuoghiFragment p_f, String p_inizio) {
        AutoCompleteTextView indirizzo = p_f.mIndirizzoLuogo;
        indirizzo.requestFocus();
        indirizzo.setText(p_inizio);
        // The condition given to attendi is that the adapter holds at least one suggestion;
        // without it there would be no row 0 to pick.
        p_app.attendi(a -> indirizzo.getAdapter().getCount() > 0);
        // the list drops down as the suggestions arrive (Robolectric gives the window no focus)
        indirizzo.showDropDown();
        p_app.calma();
        // Selects row 0, then performCompletion puts that suggestion's text into the field.
        indirizzo.setListSelection(0);
        p_app.calma();
        indirizzo.performCompletion();
        p_app.calma();
    }

    /** Types p_indirizzo as the place's address and moves on to the name: the building check runs. */
    private void scriviIndirizzo(EditLuogoActivity p_e, String p_indirizzo) {
        p_e.mIndirizzoLuogo.requestFocus();
        p_e.mIndirizzoLuogo.setText(p_indirizzo);
        p_e.mNomeLuogo.requestFocus();
        app.calma();
    }

    /**
     * Menu position 5 holds ManageLuoghiFragment, as the order checked in MainActivityTest shows.
     * Callers use the fragment returned here, as after reopening the section a test carries on
     * with that one rather than the earlier one.
     */
    static ManageLuoghiFragment apriLuoghi(AppDriver p_app, MainActivity p_main) {
        p_app.apriSezione(p_main, 5);
        return (ManageLuoghiFragment) p_main.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * A ListView has child views only for visible rows, so the adapter position is shifted by the
     * first visible position; e.g. position 3 with first visible 2 is child 1. getChildAt gives
     * null for rows that are not shown.
     */
    private static View riga(ListView p_lista, int p_posizione) {
        return p_lista.getChildAt(p_posizione - p_lista.getFirstVisiblePosition());
    }

    private static String testo(View p_vista, int p_id) {
        return ((TextView) p_vista.findViewById(p_id)).getText().toString();
    }

    /**
     * Gathers the text of every TextView in the latest dialog's window, one per line, so tests can
     * check with contains.
     */
    private static String testiDialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        testi(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Depth-first: a view's own text is added before its children's texts.
     */
    private static void testi(View v, StringBuilder sb) {
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                testi(((android.view.ViewGroup) v).getChildAt(i), sb);
    }
}
