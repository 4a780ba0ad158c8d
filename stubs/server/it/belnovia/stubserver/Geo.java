// Stands in for the app's web service: its geographic tables (nations, regions, cities from geo.tsv)
// and a plain geocoding stand-in that places an address by the city it names.
package it.belnovia.stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

final class Geo {

    static final class Citta {
        String countryID, countryName, stateID, stateName, cityID, cityName, provincia, sigla, cap;
        double lat, lon;
    }

    /** An address placed on the map. */
    static final class Indirizzo {
        Citta citta;
        String via = "", numero = "";
        double lat, lon;

        /** Same key = same building (city, street, number), whatever the spelling of the text. */
        String chiave() {
            return citta.cityID + "|" + normalizza(via) + "|" + normalizza(numero);
        }

        String viaNumero() {
            return numero.isEmpty() ? via : via + " " + numero;
        }

        void scriviGmap(Map<String, Object> m) {
            String formattato = (via.isEmpty() ? "" : via + (numero.isEmpty() ? "" : ", " + numero) + ", ")
                    + citta.cap + " " + citta.cityName + " " + citta.sigla + ", " + citta.countryName;
            m.put("gmap_formatted_address", formattato);
            m.put("gmap_route", via);
            m.put("gmap_street_number", numero);
            m.put("gmap_via_numero", viaNumero());
            m.put("gmap_latitudine", gradi(lat));
            m.put("gmap_longitudine", gradi(lon));
            m.put("gmap_postal_code", citta.cap);
            m.put("gmap_locality", citta.cityName);
            m.put("gmap_state", citta.stateName);
            m.put("gmap_country", citta.countryName);
            m.put("gmap_country_code", citta.countryID);
            m.put("gmap_administrative_area_1", citta.stateName);
            m.put("gmap_administrative_area_2", citta.provincia);
            m.put("gmap_administrative_area_2_short", citta.sigla);
            m.put("gmap_administrative_area_3", citta.cityName);
        }
    }

    final List<Citta> citta = new ArrayList<>();

    static Geo carica() {
        Geo g = new Geo();
        try (InputStream in = apri(); BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String riga;
            while ((riga = r.readLine()) != null) {
                if (riga.isBlank() || riga.startsWith("#")) continue;
                String[] c = riga.split("\t");
                Citta ci = new Citta();
                ci.countryID = c[0]; ci.countryName = c[1]; ci.stateID = c[2]; ci.stateName = c[3];
                ci.cityID = c[4]; ci.cityName = c[5]; ci.provincia = c[6]; ci.sigla = c[7]; ci.cap = c[8];
                ci.lat = Double.parseDouble(c[9]); ci.lon = Double.parseDouble(c[10]);
                g.citta.add(ci);
            }
        } catch (IOException e) {
            throw new IllegalStateException("geo.tsv non leggibile", e);
        }
        return g;
    }

    /** From the class path when the build copies it there, else from the source tree (working dir = project root). */
    private static InputStream apri() throws IOException {
        InputStream in = Geo.class.getResourceAsStream("geo.tsv");
        if (in != null) return in;
        Path p = Paths.get("stubs/server/it/belnovia/stubserver/geo.tsv");
        if (!Files.exists(p)) throw new IOException("geo.tsv non trovato (classpath o " + p.toAbsolutePath() + ")");
        return Files.newInputStream(p);
    }

    List<Map<String, Object>> nazioni() {
        Map<String, Map<String, Object>> m = new LinkedHashMap<>();
        for (Citta c : citta) m.computeIfAbsent(c.countryID, k -> Servizi.mappa("countryID", c.countryID, "countryName", c.countryName));
        return new ArrayList<>(m.values());
    }

    List<Map<String, Object>> regioni(String countryID) {
        Map<String, Map<String, Object>> m = new LinkedHashMap<>();
        for (Citta c : citta)
            if (c.countryID.equalsIgnoreCase(countryID))
                m.computeIfAbsent(c.stateID, k -> Servizi.mappa("stateID", c.stateID, "stateName", c.stateName));
        return new ArrayList<>(m.values());
    }

    List<Map<String, Object>> citta(String stateID) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Citta c : citta)
            if (c.stateID.equals(stateID)) l.add(Servizi.mappa("cityID", c.cityID, "cityName", c.cityName));
        return l;
    }

    Citta cittaPerId(String cityID) {
        for (Citta c : citta) if (c.cityID.equals(cityID)) return c;
        return null;
    }

    Citta regionePerId(String stateID) {
        for (Citta c : citta) if (c.stateID.equals(stateID)) return c;
        return null;
    }

    Citta nazionePerId(String countryID) {
        for (Citta c : citta) if (c.countryID.equalsIgnoreCase(countryID)) return c;
        return null;
    }

    Citta piuVicina(double lat, double lon) {
        Citta best = null;
        for (Citta c : citta)
            if (best == null || distanza(lat, lon, c.lat, c.lon) < distanza(lat, lon, best.lat, best.lon)) best = c;
        return best;
    }

    private static final Pattern VIA_NUMERO = Pattern.compile("^(.*?)[\\s,]+(\\d+[A-Za-z]?(?:/[A-Za-z0-9]+)?)$");
    private static final Pattern NUMERO = Pattern.compile("^\\d+[A-Za-z]?(?:/[A-Za-z0-9]+)?$");

    /**
     * Finds the city the address names (the last one named, whole words) and places the street
     * around its centre: a fixed direction and distance (200-2000 m) per street name, plus 4 m per
     * house number. Returns null when no known city is named.
     */
    Indirizzo geocodifica(String testo) {
        if (testo == null) return null;
        String basso = testo.toLowerCase(Locale.ITALIAN);
        Citta trovata = null;
        int posizione = -1;
        for (Citta c : citta) {
            Matcher m = Pattern.compile("(?<![\\p{L}])" + Pattern.quote(c.cityName.toLowerCase(Locale.ITALIAN)) + "(?![\\p{L}])").matcher(basso);
            while (m.find()) {
                if (nomeDiStrada(basso, m.start(), m.end())) continue;
                if (m.start() > posizione || (m.start() == posizione && c.cityName.length() > trovata.cityName.length())) {
                    trovata = c;
                    posizione = m.start();
                }
            }
        }
        if (trovata == null) return null;
        Indirizzo ind = new Indirizzo();
        ind.citta = trovata;
        // the street is what comes before the city, without the postal code
        String strada = testo.substring(0, posizione).replaceAll("\\b\\d{4,5}\\s*$", "").replaceAll("[\\s,]+$", "").trim();
        String[] parti = strada.split("\\s*,\\s*");
        String via = parti[0].trim();
        String numero = "";
        Matcher vn = VIA_NUMERO.matcher(via);
        if (vn.matches() && !vn.group(1).isBlank()) {
            via = vn.group(1).trim();
            numero = vn.group(2);
        } else if (parti.length > 1 && NUMERO.matcher(parti[1].trim()).matches()) {
            numero = parti[1].trim();
        }
        ind.via = via;
        ind.numero = numero;
        ind.lat = trovata.lat;
        ind.lon = trovata.lon;
        if (!via.isEmpty()) {
            CRC32 crc = new CRC32();
            crc.update(normalizza(via).getBytes(StandardCharsets.UTF_8));
            long h = crc.getValue();
            double angolo = Math.toRadians((h % 3600) / 10.0);
            double metri = 200 + (h / 3600) % 1800;
            int civico = 0;
            Matcher cifre = Pattern.compile("^\\d+").matcher(numero);
            if (cifre.find()) civico = Integer.parseInt(cifre.group()) % 250;
            double nord = metri * Math.cos(angolo) - 4.0 * civico * Math.sin(angolo);
            double est = metri * Math.sin(angolo) + 4.0 * civico * Math.cos(angolo);
            ind.lat = trovata.lat + nord / 111320.0;
            ind.lon = trovata.lon + est / (111320.0 * Math.cos(Math.toRadians(trovata.lat)));
        }
        return ind;
    }

    private static final Pattern PRIMA_DI_STRADA = Pattern.compile(
            "(?:^|[\\s,])(via|viale|corso|piazza|piazzale|largo|vicolo|strada|lungomare|rue|avenue|boulevard|place)\\s+$");

    /** A city name used as a street name: "Via Roma", "Piazza Milano", "Corso Como 3" (a number after it, before any comma). */
    private static boolean nomeDiStrada(String testo, int inizio, int fine) {
        String dopo = testo.substring(fine).trim();
        String prima = testo.substring(0, inizio);
        int virgola = prima.lastIndexOf(',');
        if (virgola < 0 && !prima.isBlank() && !dopo.isEmpty() && Character.isDigit(dopo.charAt(0))) return true;
        return PRIMA_DI_STRADA.matcher(prima.substring(virgola + 1)).find();
    }

    /** Addresses for the autocomplete: known ones containing the input, then the input completed with matching city names. */
    List<String> suggerisci(String input, Collection<String> noti) {
        Set<String> out = new LinkedHashSet<>();
        String in = input == null ? "" : input.trim();
        if (in.isEmpty()) return new ArrayList<>(out);
        String basso = in.toLowerCase(Locale.ITALIAN);
        for (String n : noti) if (n != null && n.toLowerCase(Locale.ITALIAN).contains(basso)) out.add(n);
        int virgola = in.lastIndexOf(',');
        String prima = virgola < 0 ? "" : in.substring(0, virgola).trim();
        String pezzo = (virgola < 0 ? in : in.substring(virgola + 1)).trim().toLowerCase(Locale.ITALIAN);
        for (Citta c : citta) {
            String nome = c.cityName.toLowerCase(Locale.ITALIAN);
            if (pezzo.isEmpty() ? !prima.isEmpty() : nome.startsWith(pezzo))
                out.add(prima.isEmpty() ? c.cityName : prima + ", " + c.cityName);
        }
        List<String> l = new ArrayList<>(out);
        return l.size() > 10 ? l.subList(0, 10) : l;
    }

    static String normalizza(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ITALIAN).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    static String gradi(double v) {
        return String.format(Locale.ROOT, "%.6f", v);
    }

    /** Metres between two points (haversine). */
    static double distanza(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
