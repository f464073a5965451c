// Stand-in for the app's PHP back end, which can't be had: the same paths and answers, storage in memory.
// It listens on 127.0.0.1, port 80 (http) and 443 (https, keystore stubs/backend.jks); stubs/hosts points the app's hosts here.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend implements HttpHandler {

    static final String UPLOADS = "/register/AndroidImageUpload/uploads/";
    static final String PROFILE_URL = "http://tutoring.example" + UPLOADS + "profile.png";
    static final String[] USER_FIELDS = {"id", "name", "cognome", "username", "email", "titolo", "sesso", "data_nascita", "comune", "url"};
    static final String[] AD_ROW = {"id", "titolo", "descrizione", "localita", "comune", "tariffa"};

    final List<Map<String, String>> users = new ArrayList<>();
    final List<Map<String, String>> ads = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    int nextUser = 1, nextAd = 1;

    /** While a test sets it, every connection is dropped unanswered, as by a server that can't be reached. */
    public static volatile boolean offline;

    /** Starts the stand-in once; when the ports are already taken it leaves them to the one that holds them. */
    public static void start() throws Exception {
        Backend backend = new Backend();
        backend.images.put("profile.png", Files.readAllBytes(Paths.get("stubs/profile.png")));
        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException taken) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", backend);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (offline) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        String type = "text/plain; charset=UTF-8";
        synchronized (this) {
            if (path.startsWith(UPLOADS) && exchange.getRequestMethod().equals("GET")) {
                body = images.get(path.substring(UPLOADS.length()));
                type = "image/png";
            } else {
                Object answer;
                try {
                    answer = answer(path, form(exchange));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
                if (answer instanceof JSONObject) {
                    type = "application/json; charset=UTF-8";
                }
            }
        }
        if (body == null) {
            status = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form fields, decoded with the request's charset (ISO-8859-1 when it names none). */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("charset=");
        String charset = at < 0 ? "ISO-8859-1" : contentType.substring(at + 8).trim();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return fields;
    }

    Object answer(String path, Map<String, String> f) throws JSONException {
        String id = f.getOrDefault("id", "");
        switch (path) {
            case "/register/select.php": {
                String regione = f.getOrDefault("regione", "");
                JSONArray rows = new JSONArray();
                for (Map<String, String> ad : ads) {
                    if (regione.isEmpty() || regione.equals(ad.get("regione"))) {
                        rows.put(adRow(ad));
                    }
                }
                return new JSONObject().put("result", rows);
            }
            case "/register/selectAnnuncioByIdUtente.php": {
                JSONArray rows = new JSONArray();
                for (Map<String, String> ad : ads) {
                    if (id.equals(ad.get("id_utente"))) {
                        rows.put(adRow(ad));
                    }
                }
                return new JSONObject().put("result", rows);
            }
            case "/register/selectAnnuncioById.php": {
                JSONObject result = new JSONObject();
                JSONArray img = new JSONArray();
                Map<String, String> ad = find(ads, "id", id);
                if (ad != null) {
                    Map<String, String> author = find(users, "id", ad.get("id_utente"));
                    JSONObject row = new JSONObject(ad);
                    row.put("nome_utente", author.get("name")).put("cognome_utente", author.get("cognome"))
                            .put("username_utente", author.get("username")).put("utente_email", author.get("email"));
                    result.put("0", row);
                    img.put(new JSONObject().put("url", author.get("url")));
                }
                return new JSONObject().put("result", result.put("img", img));
            }
            case "/register/selectAccountById.php":
                return users(find(users, "id", id));
            case "/register/login.php": {
                Map<String, String> user = find(users, "username", f.get("username"));
                boolean match = user != null && user.get("password").equals(f.get("password"));
                return users(match ? user : null);
            }
            case "/register/register.php": {
                if (find(users, "username", f.get("username")) != null) {
                    return "Username già in uso";
                }
                if (find(users, "email", f.get("email")) != null) {
                    return "E-mail già in uso";
                }
                Map<String, String> user = new HashMap<>(f);
                user.put("name", f.get("nome"));
                user.put("id", String.valueOf(nextUser++));
                user.put("url", PROFILE_URL);
                users.add(user);
                return "Registrazione completata";
            }
            case "/register/insert.php": {
                Map<String, String> author = find(users, "email", f.get("email"));
                if (author == null) {
                    return "Nessun utente con questa e-mail";
                }
                Map<String, String> ad = new HashMap<>();
                for (String key : new String[] {"titolo", "descrizione", "Materia1", "comune", "regione", "cellulare", "tariffa", "giorni"}) {
                    ad.put(key, f.getOrDefault(key, ""));
                }
                ad.put("id", String.valueOf(nextAd++));
                ad.put("id_utente", author.get("id"));
                ad.put("data_inserimento", LocalDate.now().toString());
                ads.add(ad);
                return "Annuncio pubblicato";
            }
            case "/register/delete_query/delete.php":
                return ads.remove(find(ads, "id", id)) ? "Annuncio eliminato" : "Annuncio non trovato";
            case "/register/AndroidImageUpload/upload.php": {
                Map<String, String> user = find(users, "id", id);
                if (user == null || f.get("image") == null) {
                    return "Caricamento non riuscito";
                }
                images.put(id + ".png", Base64.getMimeDecoder().decode(f.get("image")));
                user.put("url", "http://tutoring.example" + UPLOADS + id + ".png");
                return "Foto caricata";
            }
            default:
                return null;
        }
    }

    static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    static JSONObject adRow(Map<String, String> ad) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : AD_ROW) {
            row.put(key, ad.get(key.equals("localita") ? "regione" : key));
        }
        return row;
    }

    /** {"result":[user row]}, or {"result":[]} without a user. */
    static JSONObject users(Map<String, String> user) throws JSONException {
        JSONArray rows = new JSONArray();
        if (user != null) {
            JSONObject row = new JSONObject();
            for (String key : USER_FIELDS) {
                row.put(key, user.get(key));
            }
            rows.put(row);
        }
        return new JSONObject().put("result", rows);
    }
}
