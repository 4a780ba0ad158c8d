package it.belnovia.applications.sosalarmhouse;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.belnovia.common.TimerService;
import it.belnovia.common.utils.PreferenceStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric as Android would: starts a screen, then follows every activity a
 * screen starts (built with its intent and put on top, the one below paused and stopped), hands a
 * finished screen's result back to its caller when it was started for a result, binds
 * TimerService for real, runs AsyncTasks on real threads and idles the main looper until the app
 * is quiet. Used by AppStart and the job tests.
 */
public final class AppDriver {

    private static final long ATTESA_MS = 20000;

    private enum Stato { CREATO, ATTIVO, FERMO }

    private static final class Schermo {
        final ActivityController<? extends Activity> controller;
        final Schermo chiamante;
        final Intent intent;
        final int requestCode;
        Stato stato = Stato.CREATO;

        Schermo(ActivityController<? extends Activity> controller, Schermo chiamante, Intent intent, int requestCode) {
            this.controller = controller;
            this.chiamante = chiamante;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Schermo> schermi = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> altreApp = new ArrayList<>();
    private final java.util.Map<Class<?>, java.util.function.Function<Intent, android.app.Instrumentation.ActivityResult>> alPosto = new java.util.HashMap<>();
    private final AtomicInteger taskInCorso = new AtomicInteger();
    private final ExecutorService fili = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AppDriver task");
        t.setDaemon(true);
        return t;
    });

    public AppDriver() {
        // Every AsyncTask runs on a real thread, counted so that quiet means "no task running"
        ShadowPausedAsyncTask.overrideExecutor(compito -> {
            taskInCorso.incrementAndGet();
            fili.execute(() -> {
                try {
                    compito.run();
                } finally {
                    taskInCorso.decrementAndGet();
                }
            });
        });
        Application app = RuntimeEnvironment.getApplication();
        TimerService timer = Robolectric.setupService(TimerService.class);
        Intent perTimer = new Intent(app, TimerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(perTimer,
                new ComponentName(app, TimerService.class), timer.onBind(perTimer));
    }

    /**
     * As on Android, a screen hands back the result it had when finish() was first called: a later
     * setResult changes nothing. Registered for every test in robolectric.properties.
     */
    @Implements(Activity.class)
    public static class RisultatoAllaChiusura extends ShadowActivity {
        @Implementation
        @Override
        protected void setResult(int p_codice, Intent p_dati) {
            if (!isFinishing())
                super.setResult(p_codice, p_dati);
        }

        @Implementation
        @Override
        protected void setResult(int p_codice) {
            setResult(p_codice, null);
        }
    }

    /** Starts p_classe as the launcher does and returns it; attendi or calma then let the app run. */
    public <T extends Activity> T avvia(Class<T> p_classe) {
        Intent lancio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), p_classe);
        apri(p_classe, lancio, null, -1);
        return p_classe.cast(schermi.get(0).controller.get());
    }

    /** The screen on top, the one the user sees; null once every screen has closed. */
    public Activity cima() {
        return schermi.isEmpty() ? null : schermi.get(schermi.size() - 1).controller.get();
    }

    /** From now on a started p_classe is not opened: its caller gets the answer p_risposta gives. */
    public void rispondiAlPostoDi(Class<? extends Activity> p_classe,
            java.util.function.Function<Intent, android.app.Instrumentation.ActivityResult> p_risposta) {
        alPosto.put(p_classe, p_risposta);
    }

    /** Picks side menu section p_sezione (1 to 9) of p_main as the user does, and lets the app settle. */
    public void apriSezione(MainActivity p_main, int p_sezione) {
        android.widget.ListView menu = (android.widget.ListView) p_main.findViewById(R.id.lv_side_menu);
        p_main.getDrawer().openDrawer(Gravity.START);
        menu.performItemClick(menu.getAdapter().getView(p_sezione - 1, null, menu), p_sezione - 1, p_sezione - 1);
        calma();
    }

    /** The screens of other apps the app started (not followed), oldest first. */
    public List<ShadowActivity.IntentForResult> altreApp() {
        return altreApp;
    }

    /** Runs the app until the screen on top is a p_classe and the app is quiet; fails otherwise. */
    public <T extends Activity> T attendi(Class<T> p_classe) {
        Activity a = attendi(p_classe::isInstance);
        if (!p_classe.isInstance(a))
            throw new AssertionError("expected " + p_classe.getSimpleName() + ", on screen: " + descrivi(a));
        return p_classe.cast(a);
    }

    /**
     * Runs the app until the screen on top meets p_condizione with no task running and nothing
     * changing, or the deadline passes; returns the screen on top either way.
     */
    public Activity attendi(Predicate<Activity> p_condizione) {
        long limite = System.currentTimeMillis() + ATTESA_MS;
        while (true) {
            boolean cambiato = passo();
            if (!cambiato && taskInCorso.get() == 0 && cima() != null && p_condizione.test(cima()))
                return cima();
            if (System.currentTimeMillis() > limite)
                return cima();
            if (!cambiato)
                pausa();
        }
    }

    /** Runs the app until no task is running and no screen changes. */
    public void calma() {
        long limite = System.currentTimeMillis() + ATTESA_MS;
        while (passo() || taskInCorso.get() > 0) {
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("the app does not settle; on screen: " + descrivi(cima()));
            pausa();
        }
    }

    /** Scrolls p_vista into sight and taps it as its window gets it (down, then up, at its centre); the app settles. */
    public void tocca(View p_vista) {
        p_vista.requestRectangleOnScreen(new Rect(0, 0, p_vista.getWidth(), p_vista.getHeight()), true);
        int[] punto = new int[2];
        p_vista.getLocationInWindow(punto);
        float x = punto[0] + p_vista.getWidth() / 2f, y = punto[1] + p_vista.getHeight() / 2f;
        p_vista.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        p_vista.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        calma();
    }

    /** Presses back on the screen on top and lets the app settle. */
    public void indietro() {
        cima().onBackPressed();
        calma();
    }

    private static void pausa() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One round: run what the main looper has, follow started screens, close finished ones. */
    private boolean passo() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean cambiato = false;
        ShadowActivity.IntentForResult avviata;
        while (cima() != null && (avviata = shadowOf(cima()).getNextStartedActivityForResult()) != null) {
            segui(avviata);
            cambiato = true;
        }
        for (Schermo s : new ArrayList<>(schermi)) {
            if (s.controller.get().isFinishing()) {
                chiudi(s);
                cambiato = true;
            }
        }
        if (cambiato)
            shadowOf(Looper.getMainLooper()).idle();
        return cambiato;
    }

    /** A screen started by the one on top: it goes on top, unless it belongs to another app. */
    private void segui(ShadowActivity.IntentForResult p_avviata) {
        ComponentName c = p_avviata.intent.getComponent();
        Class<? extends Activity> classe = null;
        try {
            if (c != null)
                classe = Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            classe = null;
        }
        if (classe == null) {
            System.out.println("[AppDriver] screen of another app, not followed: " + p_avviata.intent);
            altreApp.add(p_avviata);
            return;
        }
        if (alPosto.containsKey(classe)) {
            android.app.Instrumentation.ActivityResult r = alPosto.get(classe).apply(p_avviata.intent);
            shadowOf(cima()).receiveResult(p_avviata.intent, r.getResultCode(), r.getResultData());
            return;
        }
        apri(classe, p_avviata.intent, schermi.get(schermi.size() - 1), p_avviata.requestCode);
    }

    private void apri(Class<? extends Activity> p_classe, Intent p_intent, Schermo p_chiamante, int p_requestCode) {
        Schermo s = new Schermo(Robolectric.buildActivity(p_classe, p_intent), p_chiamante, p_intent, p_requestCode);
        schermi.add(s);
        s.controller.create();
        if (s.controller.get().isFinishing())
            return;
        Schermo sotto = schermi.size() > 1 ? schermi.get(schermi.size() - 2) : null;
        if (sotto != null && sotto.stato == Stato.ATTIVO) {
            sotto.controller.pause().stop();
            sotto.stato = Stato.FERMO;
        }
        s.controller.start().postCreate(null).resume().visible();
        s.stato = Stato.ATTIVO;
    }

    /** A finished screen: the one below comes back and its caller receives the result. */
    private void chiudi(Schermo s) {
        boolean eraInCima = s == schermi.get(schermi.size() - 1);
        schermi.remove(s);
        Activity a = s.controller.get();
        if (s.stato == Stato.ATTIVO)
            s.controller.pause().stop();
        s.controller.destroy();
        Schermo sotto = schermi.isEmpty() ? null : schermi.get(schermi.size() - 1);
        boolean riprendi = eraInCima && sotto != null && sotto.stato == Stato.FERMO;
        if (riprendi)
            sotto.controller.restart();
        if (s.requestCode >= 0 && s.chiamante != null && schermi.contains(s.chiamante))
            shadowOf(s.chiamante.controller.get()).receiveResult(s.intent,
                    shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        if (riprendi) {
            sotto.controller.resume();
            sotto.stato = Stato.ATTIVO;
        }
    }

    /** The screen as the user sees it: class, action bar title, header, dialog and visible texts. */
    public static String descrivi(Activity a) {
        if (a == null)
            return "(no screen: the app has closed)";
        StringBuilder sb = new StringBuilder(a.getClass().getName());
        ActionBar barra = a.getActionBar();
        if (barra != null && barra.isShowing())
            sb.append("\n  action bar: ").append(barra.getTitle());
        if (a instanceof TopLevelActivity) {
            TextView header = ((TopLevelActivity) a).getHeader();
            if (header != null && header.isShown())
                sb.append("\n  header: ").append(header.getText());
        }
        sb.append("\n  texts:");
        testi(a.getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("\n  dialog:");
            testi(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void testi(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append("\n    ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View figlio = g.getChildAt(i);
                // a closed drawer is off screen
                if (g instanceof DrawerLayout && figlio.getLayoutParams() instanceof DrawerLayout.LayoutParams
                        && ((DrawerLayout.LayoutParams) figlio.getLayoutParams()).gravity != Gravity.NO_GRAVITY
                        && !((DrawerLayout) g).isDrawerVisible(figlio))
                    continue;
                testi(figlio, sb);
            }
        }
    }

    /** Creates an account on the web service at p_base, as the registration form does. */
    public static void registraAccount(String p_base, String p_email, String p_password) throws Exception {
        chiama(p_base, "AddUtente.php", "lang", "it", "nome", "Mario", "cognome", "Rossi", "sesso", "M",
                "email", p_email, "password", p_password);
    }

    /**
     * Posts the name/value pairs p_campi to service p_servizio (e.g. "SendAlarm.php") of the web
     * service at p_base, as another device would, and returns the reply; fails on an error reply.
     */
    public static JSONObject chiama(String p_base, String p_servizio, String... p_campi) throws Exception {
        StringBuilder corpo = new StringBuilder();
        for (int i = 0; i < p_campi.length; i += 2)
            corpo.append(i == 0 ? "" : "&").append(p_campi[i]).append('=').append(URLEncoder.encode(p_campi[i + 1], "UTF-8"));
        return invia(p_base, p_servizio, "application/x-www-form-urlencoded", corpo.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Posts p_corpo, of content type p_tipo, to service p_servizio; returns the reply, fails on an error reply. */
    private static JSONObject invia(String p_base, String p_servizio, String p_tipo, byte[] p_corpo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(p_base + "/userarea/services/" + p_servizio).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", p_tipo);
        try (OutputStream os = c.getOutputStream()) {
            os.write(p_corpo);
        }
        JSONObject risposta = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        if (risposta.getBoolean("errore"))
            throw new AssertionError(p_servizio + " refused: " + risposta);
        return risposta;
    }

    /**
     * Logs in at p_base as another device would and returns the account as the service sends it
     * (id_utente, unique_token, the preferences, subscription_valida...).
     */
    public static JSONObject accedi(String p_base, String p_email, String p_password) throws Exception {
        return chiama(p_base, "Login.php", "lang", "it", "email", p_email, "password", p_password)
                .getJSONArray("dati").getJSONObject(0).getJSONArray("utente").getJSONObject(0);
    }

    /**
     * As chiama, on behalf of p_utente (the account accedi returned): adds lang, email, token and
     * id_utente as the app's tasks do (e.g. AddLuogo.php, SendAlarm.php, FollowUser.php).
     */
    public static JSONObject chiamaCome(String p_base, JSONObject p_utente, String p_servizio, String... p_campi) throws Exception {
        String[] tutti = java.util.Arrays.copyOf(credenziali(p_utente), 8 + p_campi.length);
        System.arraycopy(p_campi, 0, tutti, 8, p_campi.length);
        return chiama(p_base, p_servizio, tutti);
    }

    /**
     * Gives p_utente (the account accedi returned) a picture as avatar, as its profile form would:
     * ModUtente.php with the picture as file part "immagine".
     */
    public static void daiAvatar(String p_base, JSONObject p_utente) throws Exception {
        java.io.ByteArrayOutputStream corpo = new java.io.ByteArrayOutputStream();
        String[] campi = credenziali(p_utente);
        for (int i = 0; i < campi.length; i += 2)
            corpo.write(("--confine\r\nContent-Disposition: form-data; name=\"" + campi[i] + "\"\r\n\r\n" + campi[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        corpo.write("--confine\r\nContent-Disposition: form-data; name=\"immagine\"; filename=\"avatar.png\"\r\n\r\n"
                .getBytes(StandardCharsets.UTF_8));
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", corpo);
        corpo.write("\r\n--confine--\r\n".getBytes(StandardCharsets.UTF_8));
        invia(p_base, "ModUtente.php", "multipart/form-data; boundary=confine", corpo.toByteArray());
    }

    /** lang, email, token and id_utente of p_utente, as the app's tasks send them. */
    private static String[] credenziali(JSONObject p_utente) throws Exception {
        return new String[] {"lang", "it", "email", p_utente.getString("email"),
                "token", p_utente.getString("unique_token"), "id_utente", p_utente.getString("id_utente")};
    }

    /** Stores the account as a login with "remember me" leaves it, so Splash logs in by itself. */
    public static void ricordaAccount(String p_email, String p_password) {
        PreferenceStore p = new PreferenceStore(RuntimeEnvironment.getApplication());
        p.setPrimo_avvio(false);
        p.setRegistrato(true);
        p.setIsRicordami(true);
        p.setEmail(p_email);
        p.setPassword(p_password);
    }
}
