// Stands in for the app's web service: an HTTP server on 127.0.0.1 answering
// POST /userarea/services/NAME.php (url-encoded or multipart bodies) and
// GET /userarea/data/avatars/NAME from its own in-memory state (see Servizi).
package it.belnovia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final String SERVIZI = "/userarea/services/";
    private static final String AVATAR = "/userarea/data/avatars/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService esecutore;
    private final Servizi servizi;

    private StubServer(int porta) throws IOException {
        servizi = new Servizi(Geo.carica());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        esecutore = Executors.newFixedThreadPool(4);
        http.setExecutor(esecutore);
        http.createContext("/", this::gestisci);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int porta) {
        try {
            return new StubServer(porta);
        } catch (IOException e) {
            throw new IllegalStateException("porta " + porta + " non disponibile", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for helper.SERVICE_BASE_URL / -Dsosalarm.server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Mail the service has sent (password recovery, invitations, new-user notices), oldest first. */
    public List<String> getOutbox() {
        synchronized (servizi) {
            return new ArrayList<>(servizi.stato.posta);
        }
    }

    /** What the account's last Login told of its device (deviceuid, devicetoken, ...); empty when none. */
    public Map<String, String> getDispositivo(String email) {
        synchronized (servizi) {
            Stato.Utente u = servizi.stato.utentePerEmail(email);
            return u == null ? new LinkedHashMap<>() : new LinkedHashMap<>(u.dispositivo);
        }
    }

    public void stop() {
        http.stop(0);
        esecutore.shutdownNow();
    }

    public static void main(String[] args) {
        int porta = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        StubServer s = start(porta);
        System.out.println("Stand-in web service on " + s.getBaseUrl() + " (pass -Dsosalarm.server=" + s.getBaseUrl() + " to the app)");
    }

    private void gestisci(HttpExchange ex) throws IOException {
        try {
            byte[] corpo = leggiTutto(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(AVATAR)) {
                byte[] img;
                synchronized (servizi) {
                    img = servizi.immagine(path.substring(AVATAR.length()));
                }
                if (img == null) {
                    rispondi(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    rispondi(ex, 200, tipoImmagine(img), ex.getRequestMethod().equals("HEAD") ? new byte[0] : img);
                }
                return;
            }
            Map<String, Object> risposta;
            int stato = 200;
            if (path.startsWith(SERVIZI)) {
                Richiesta r = analizza(ex.getRequestHeaders().getFirst("Content-Type"), corpo);
                synchronized (servizi) {
                    risposta = servizi.esegui(path.substring(SERVIZI.length()), r);
                }
            } else {
                risposta = Servizi.errore("Servizio sconosciuto: " + path);
            }
            if (risposta == null) {
                stato = 404;
                risposta = Servizi.errore("Servizio sconosciuto: " + path);
            }
            rispondi(ex, stato, "application/json; charset=utf-8", (GSON.toJson(risposta) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> err = Servizi.errore("Errore interno: " + e);
            rispondi(ex, 200, "application/json; charset=utf-8", (GSON.toJson(err) + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void rispondi(HttpExchange ex, int stato, String tipo, byte[] dati) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(stato, dati.length == 0 ? -1 : dati.length);
        if (dati.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(dati);
            }
        }
    }

    private static String tipoImmagine(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') return "image/webp";
        return "image/jpeg";
    }

    private static byte[] leggiTutto(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- request bodies ------------------------------------------------------------------

    private static final Pattern PARAM = Pattern.compile(";\\s*([A-Za-z0-9_-]+)\\s*=\\s*(\"[^\"]*\"|[^;]*)");

    private static String parametro(String header, String nome) {
        if (header == null) return null;
        Matcher m = PARAM.matcher(header);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(nome)) {
                String v = m.group(2).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    static Richiesta analizza(String contentType, byte[] corpo) {
        Richiesta r = new Richiesta();
        String tipo = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (tipo.startsWith("multipart/")) {
            String confine = parametro(contentType, "boundary");
            if (confine != null) multipart(r, corpo, confine);
        } else {
            // UrlEncodedFormEntity without a charset sends ISO-8859-1
            String cs = parametro(contentType, "charset");
            Charset charset = cs != null && Charset.isSupported(cs) ? Charset.forName(cs) : StandardCharsets.ISO_8859_1;
            String testo = new String(corpo, StandardCharsets.ISO_8859_1);
            for (String coppia : testo.split("&")) {
                if (coppia.isEmpty()) continue;
                int uguale = coppia.indexOf('=');
                String k = uguale < 0 ? coppia : coppia.substring(0, uguale);
                String v = uguale < 0 ? "" : coppia.substring(uguale + 1);
                r.campi.put(decodifica(k, charset), decodifica(v, charset));
            }
        }
        return r;
    }

    private static String decodifica(String s, Charset charset) {
        try {
            return URLDecoder.decode(s, charset.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data: text parts into campi (last one wins), file parts into file. */
    private static void multipart(Richiesta r, byte[] corpo, String confine) {
        byte[] delim = ("--" + confine).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indice(corpo, delim, 0);
        while (pos >= 0) {
            int inizio = pos + delim.length;
            if (inizio + 1 < corpo.length && corpo[inizio] == '-' && corpo[inizio + 1] == '-') break;
            if (inizio + 1 < corpo.length && corpo[inizio] == '\r' && corpo[inizio + 1] == '\n') inizio += 2;
            int fineTesta = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inizio);
            if (fineTesta < 0) break;
            byte[] delimSeguente = ("\r\n--" + confine).getBytes(StandardCharsets.ISO_8859_1);
            int fine = indice(corpo, delimSeguente, fineTesta + 4);
            if (fine < 0) break;
            String testa = new String(corpo, inizio, fineTesta - inizio, StandardCharsets.UTF_8);
            String disposizione = null, tipoParte = null;
            for (String riga : testa.split("\r\n")) {
                int due = riga.indexOf(':');
                if (due < 0) continue;
                String nomeHeader = riga.substring(0, due).trim();
                if (nomeHeader.equalsIgnoreCase("Content-Disposition")) disposizione = riga.substring(due + 1);
                if (nomeHeader.equalsIgnoreCase("Content-Type")) tipoParte = riga.substring(due + 1).trim();
            }
            byte[] contenuto = Arrays.copyOfRange(corpo, fineTesta + 4, fine);
            String nome = parametro(disposizione, "name");
            String nomeFile = parametro(disposizione, "filename");
            if (nome != null) {
                if (nomeFile != null) {
                    r.file.put(nome, contenuto);
                    r.nomiFile.put(nome, nomeFile);
                } else {
                    String cs = parametro(tipoParte, "charset");
                    Charset charset = cs != null && Charset.isSupported(cs) ? Charset.forName(cs) : StandardCharsets.UTF_8;
                    r.campi.put(nome, new String(contenuto, charset));
                }
            }
            pos = fine + 2;
        }
    }

    private static int indice(byte[] dati, byte[] cerca, int da) {
        outer:
        for (int i = Math.max(0, da); i <= dati.length - cerca.length; i++) {
            for (int j = 0; j < cerca.length; j++) if (dati[i + j] != cerca[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** One request: its form fields (last value wins) and uploaded files. */
    static final class Richiesta {
        final Map<String, String> campi = new LinkedHashMap<>();
        final Map<String, byte[]> file = new LinkedHashMap<>();
        final Map<String, String> nomiFile = new LinkedHashMap<>();

        /** The field, trimmed; "" when absent. */
        String s(String nome) {
            String v = campi.get(nome);
            return v == null ? "" : v.trim();
        }

        boolean italiano() {
            String l = s("lang");
            return l.isEmpty() || l.toLowerCase(Locale.ROOT).startsWith("it");
        }

        /** The message in the caller's language. */
        String t(String it, String en) {
            return italiano() ? it : en;
        }
    }
}
