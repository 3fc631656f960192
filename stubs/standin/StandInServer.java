// Stand-in for the Vallalia content server (which cannot be had): plain HTTP on localhost. Each
// POST carries a request batch as the client writes it; the answer is 200 with Content-Length and
// frames ending in EOS, computed from the request, the site files (see Site) and the clients it
// remembers (see ClientState). It serves a single user: a batch without a login frame belongs to
// the client that logged in last (with none since the server started, it gets LOGINFAULT).
//
// Settings (system properties, or the same keys in the properties file named by standin.settings):
//   standin.port   HTTP port (8765, as vallalia.jad's service and start_url)
//   standin.site   the site folder (stubs/site)
//   standin.state  the state file (target/standin-state.properties)
// Other HTTP paths: GET / lists the clients it knows (codes, phone numbers: its "web site");
// POST or GET /sms?to=NUMBER&text=TEXT delivers an SMS to it; GET /control?status=503[&count=N]
// answers the next N batches with that HTTP status, /control?status=break breaks them instead.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.zip.Deflater;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {
    public static final String PAGE_TYPE = "bin/squaceml";
    public static final String GARAGE = "vallalia:garage";
    public static final String PROMOTION = "vallalia:promotion";

    private final Site site;
    private final ClientState state;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private volatile boolean quiet;
    /** The client of the last login frame. */
    private String client;
    private String failStatus;
    private int failCount;
    private final List<List<String>> batches = new ArrayList<List<String>>();
    private final List<Map<String, String>> getUrls = new ArrayList<Map<String, String>>();

    public StandInServer(int port, File siteDir, File stateFile) throws IOException {
        this.site = new Site(siteDir);
        this.state = new ClientState(stateFile);
        this.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    /** Starts the server with the settings (system properties, standin.settings file). */
    public static StandInServer fromSettings() throws IOException {
        Properties s = settings();
        StandInServer server = new StandInServer(Integer.parseInt(s.getProperty("standin.port", "8765")),
                new File(s.getProperty("standin.site", "stubs/site")),
                new File(s.getProperty("standin.state", "target/standin-state.properties")));
        server.start();
        return server;
    }

    static Properties settings() throws IOException {
        Properties s = new Properties();
        String file = System.getProperty("standin.settings");
        if (file != null) {
            InputStream in = new FileInputStream(file);
            try {
                s.load(in);
            } finally {
                in.close();
            }
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("standin.")) {
                s.setProperty(key, System.getProperty(key));
            }
        }
        return s;
    }

    /** Runs the server alone. */
    public static void main(String[] args) throws IOException {
        StandInServer server = fromSettings();
        System.out.println("Vallalia stand-in server: http://localhost:" + server.port() + "/service, site "
                + server.site.dir.getAbsolutePath());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    /** The next count batches are answered with that HTTP status ("404", "500"...) or broken ("break"). */
    public synchronized void failNext(String status, int count) {
        this.failStatus = status;
        this.failCount = count;
    }

    /** The uuid of the client that logged in last, or null. */
    public synchronized String client() {
        return client;
    }

    /** The frame tags of each batch served so far, oldest first. */
    public synchronized List<List<String>> batches() {
        return new ArrayList<List<String>>(batches);
    }

    /** Each GETURL served so far, oldest first: its parameters, and its target under "url". */
    public synchronized List<Map<String, String>> getUrls() {
        return new ArrayList<Map<String, String>>(getUrls);
    }

    public ClientState state() {
        return state;
    }

    private void log(String s) {
        if (!quiet) {
            System.out.println("[stand-in server] " + s);
        }
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/sms")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery() + "&" + new String(body, "UTF-8"));
                receiveSms(q.get("to"), q.get("text"));
                reply(ex, 200, "text/plain", "ok\n".getBytes("UTF-8"));
            } else if (path.equals("/control")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String count = q.get("count");
                failNext(q.get("status"), count == null ? 1 : Integer.parseInt(count));
                reply(ex, 200, "text/plain", ("next " + failCount + " batches: " + failStatus + "\n").getBytes("UTF-8"));
            } else if ("POST".equals(ex.getRequestMethod())) {
                String host = ex.getRequestHeaders().getFirst("Host");
                Batch b = new Batch("http://" + (host != null ? host : "localhost:" + port()) + "/",
                        ex.getRequestHeaders().getFirst("X_VALLALIA_VERSION"));
                synchronized (this) {
                    if (failCount > 0) {
                        failCount--;
                        b.status = failStatus;
                    }
                    handle(b, Wire.readBatch(body));
                    batches.add(b.in);
                }
                log(path + ": " + b.in + " -> " + (b.status != null ? "HTTP " + b.status : b.out.tags()));
                if (b.status != null && b.status.equals("break")) {
                    ex.close();
                } else if (b.status != null) {
                    reply(ex, Integer.parseInt(b.status), "text/plain", ("Error " + b.status + "\n").getBytes("UTF-8"));
                } else {
                    reply(ex, 200, "application/octet-stream", b.out.end());
                }
            } else {
                reply(ex, 200, "text/plain; charset=utf-8", overview().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            log("error: " + e);
            e.printStackTrace();
            reply(ex, 500, "text/plain", ("stand-in server error: " + e + "\n").getBytes("UTF-8"));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    // ---- a request batch ----------------------------------------------------------------------

    private final class Batch {
        final String base;
        final String version;
        final Wire.Response out = new Wire.Response();
        final List<String> in = new ArrayList<String>();
        final Set<String> imagesSent = new LinkedHashSet<String>();
        String status;
        boolean stop;

        Batch(String base, String version) {
            this.base = base;
            this.version = version;
        }
    }

    private void handle(Batch b, List<Wire.Frame> frames) throws IOException {
        for (Wire.Frame f : frames) {
            b.in.add(f.tag);
        }
        // After a restart no client is signed in: a batch without a login frame is refused.
        if (client() == null && !b.in.contains("UIDMESSAGE") && !b.in.contains("AUTH")) {
            loginFault(b, "Not signed in");
        }
        for (Wire.Frame f : frames) {
            if (b.stop || b.status != null) {
                return;
            }
            DataInputStream in = f.in();
            String tag = f.tag.toUpperCase();
            if (tag.equals("UIDMESSAGE")) {
                uid(b, in.readUTF());
            } else if (tag.equals("AUTH")) {
                auth(b, in.readUTF(), in.readUTF(), in.readUTF());
            } else if (tag.equals("CONFIGURATION")) {
                configuration(b, in);
            } else if (tag.equals("GETSKIN")) {
                // A client that owes a code gets it before its skin (it asks again once verified).
                if (needsVerification(b)) {
                    continue;
                }
                final byte[] zip = SkinCompiler.bundle(new File(site.dir, "skin"));
                b.out.frame(f.id, "SKINBUNDLE", new Wire.Body() {
                    public void write(java.io.DataOutputStream o) throws IOException {
                        o.write(zip);
                    }
                });
            } else if (tag.equals("GETURL")) {
                String url = in.readUTF();
                Map<String, String> params = new LinkedHashMap<String, String>();
                for (int n = in.readInt(); n > 0; n--) {
                    params.put(in.readUTF(), in.readUTF());
                }
                Map<String, String> seen = new LinkedHashMap<String, String>(params);
                seen.put("url", url);
                getUrls.add(seen);
                if (!needsVerification(b)) {
                    getUrl(b, f.id, url, params);
                }
            } else if (tag.equals("VERIFICATIONCODE")) {
                verificationCode(b, in.readUTF(), in.readUTF(), in.readBoolean());
            } else if (tag.equals("VERIFICATIONREQ")) {
                verifyAccount(b, client());
            } else if (tag.equals("VERIFICATIONPOLL")) {
                verificationPoll(b);
            } else if (tag.equals("ALTVERIFICATIONREQ")) {
                String uuid = in.readUTF();
                String phone = in.readUTF();
                state.put("phone." + uuid, phone);
                log("manual registration of " + uuid + ": phone number " + phone);
            } else {
                // LOGQUIETLY, LOGOUT and anything else: nothing to answer.
                log("noted " + f);
            }
        }
    }

    private void uid(Batch b, String uuid) throws IOException {
        if ("--INVALID--".equals(uuid)) {
            uuid = newClient();
            login(uuid);
            b.out.frame(-1, "UMCUUID", utf(uuid));
            log("new client " + uuid);
        } else if (state.knows(uuid)) {
            login(uuid);
            b.out.frame(-1, "LOGINOK", utf(uuid, session()));
        } else {
            loginFault(b, "Unknown client " + uuid);
            return;
        }
        afterLogin(b, uuid);
    }

    /** A uuid for a new client, which owes the verifications that verify.code / verify.sms ask of new clients. */
    private String newClient() throws IOException {
        String uuid = UUID.randomUUID().toString();
        state.put("uuid." + uuid, "new client");
        for (String kind : new String[] { "code", "sms" }) {
            if ("new".equals(site.setting("verify." + kind, ""))) {
                state.put("needs." + uuid, kind);
            }
        }
        return uuid;
    }

    private void auth(Batch b, String hash, String user, String password) throws IOException {
        String stored = state.get("account." + user + ".password");
        if (stored == null) {
            stored = site.setting("account." + user, "");
            if (stored.length() == 0) {
                stored = null;
            }
        }
        if (stored == null || !password.equals(hashed(hash, stored))) {
            loginFault(b, "Wrong user name or password");
            return;
        }
        String uuid = state.get("account." + user + ".uuid");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            state.put("account." + user + ".password", stored);
            state.put("account." + user + ".uuid", uuid);
            state.put("uuid." + uuid, "account " + user);
        }
        login(uuid);
        b.out.frame(-1, "LOGINOK", utf(uuid, session()));
        afterLogin(b, uuid);
    }

    private static String hashed(String hash, String password) {
        if (hash == null || hash.equalsIgnoreCase("PLAIN")) {
            return password;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance(hash).digest(password.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", x & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized void login(String uuid) {
        client = uuid;
    }

    private String session() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private void loginFault(Batch b, String text) throws IOException {
        b.out.frame(-1, "LOGINFAULT", utf(text));
        b.stop = true;
        log("login fault: " + text);
    }

    /** The upgrade check and the verification a client still owes, once per login. */
    private void afterLogin(Batch b, String uuid) throws IOException {
        String newest = site.setting("version.newest", "");
        String oldest = site.setting("version.oldest", "");
        if (b.version != null && newest.length() > 0 && compareVersions(b.version, newest) < 0) {
            boolean forced = oldest.length() > 0 && compareVersions(b.version, oldest) < 0;
            String link = Site.absolute(b.base, site.setting("upgrade.url", "download/vallalia.jad"));
            b.out.frame(-1, "UPGRADE", utf("Vallalia " + newest, link, forced));
            log("client version " + b.version + " is older than " + newest + (forced ? " and than " + oldest : ""));
        }
        String needs = needs(uuid);
        if ("sms".equals(needs)) {
            verifyAccount(b, uuid);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9].*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "code" or "sms" while the client owes that verification, else null. */
    private String needs(String uuid) throws IOException {
        if (uuid == null || state.get("verified." + uuid) != null) {
            return null;
        }
        for (String kind : new String[] { "code", "sms" }) {
            for (String listed : site.setting("verify." + kind, "").split(",")) {
                if (listed.trim().equals(uuid) || listed.trim().equals("all")) {
                    return kind;
                }
            }
        }
        return state.get("needs." + uuid);
    }

    /** A client that owes a code gets VERIFICATION_CODE instead of pages, until it sends the code. */
    private boolean needsVerification(Batch b) throws IOException {
        String uuid = client();
        if (!"code".equals(needs(uuid))) {
            return false;
        }
        String code = state.get("code." + uuid);
        if (code == null) {
            code = String.valueOf(100000 + random.nextInt(900000));
            state.put("code." + uuid, code);
        }
        log("verification code of " + uuid + ": " + code);
        b.out.frame(-1, "VERIFICATION_CODE", utf(site.setting("verify.code.text",
                "You should see the code on the web site.")));
        b.stop = true;
        return true;
    }

    private void verificationCode(Batch b, String uuid, String code, boolean undo) throws IOException {
        if (undo) {
            state.forget(uuid);
            uuid = newClient();
            log("registration undone: the client registers again as " + uuid);
            b.out.frame(-1, "VERIFICATION_CODE_OK", utf(false));
            // the login answer after an undone registration: the client halts and keeps the new
            // uuid, with which it is a new client at its restart
            b.out.frame(-1, "LOGINOK", utf(uuid, session()));
            return;
        }
        boolean ok = code.equals(state.get("code." + uuid));
        if (ok) {
            state.put("verified." + uuid, "code");
            state.put("code." + uuid, null);
        }
        log("verification code " + code + " of " + uuid + (ok ? " is right" : " is wrong"));
        b.out.frame(-1, "VERIFICATION_CODE_OK", utf(ok));
        if (!ok) {
            // asked again, as long as the client owes the code
            needsVerification(b);
        }
    }

    private void verifyAccount(Batch b, String uuid) throws IOException {
        String text = state.get("smstext." + uuid);
        if (text == null) {
            text = "VALLALIA " + Integer.toString(100000 + random.nextInt(900000));
            state.put("smstext." + uuid, text);
        }
        state.put("sms." + uuid, null);
        boolean mandatory = Boolean.parseBoolean(site.setting("verify.sms.mandatory", "false"));
        b.out.frame(-1, "VERIFY_ACCOUNT", utf(mandatory, site.setting("sms.number", "+4700000000"), text));
    }

    private synchronized void receiveSms(String to, String text) throws IOException {
        String uuid = client;
        log("SMS to " + to + " from client " + uuid + ": " + text);
        if (uuid != null) {
            state.put("sms." + uuid, (to == null ? "" : to) + " | " + (text == null ? "" : text));
        }
    }

    private void verificationPoll(Batch b) throws IOException {
        String uuid = client();
        String sms = state.get("sms." + uuid);
        String expected = site.setting("sms.number", "+4700000000") + " | " + state.get("smstext." + uuid);
        int status;
        String message;
        if (sms == null) {
            status = 0;
            message = "No SMS has arrived yet.";
        } else if (sms.equals(expected)) {
            status = 1;
            message = "Your phone number is verified.";
            state.put("verified." + uuid, "sms");
        } else {
            status = -1;
            message = "The SMS did not carry the right text.";
        }
        b.out.frame(-1, "VERIFICATION_STATUS", utf(status, message));
    }

    private void configuration(Batch b, DataInputStream in) throws IOException {
        String platform = in.readUTF();
        int height = in.readInt();
        int width = in.readInt();
        in.readInt();
        in.readInt();
        in.readInt();
        boolean keyTable = in.readBoolean();
        String locale = in.readUTF();
        log("configuration: " + platform + ", display " + height + "," + width + ", " + locale + (keyTable ? ", key table wanted" : ""));
        if (keyTable) {
            final List<String[]> pairs = KeyTable.pairs();
            b.out.frame(-1, "KEYTABLE", new Wire.Body() {
                public void write(java.io.DataOutputStream o) throws IOException {
                    o.writeInt(pairs.size());
                    for (String[] p : pairs) {
                        o.writeUTF(p[0]);
                        o.writeUTF(p[1]);
                    }
                }
            });
        }
    }

    /** A body of UTF strings, booleans and ints, in order. */
    private static Wire.Body utf(final Object... values) {
        return new Wire.Body() {
            public void write(java.io.DataOutputStream o) throws IOException {
                for (Object v : values) {
                    if (v instanceof Boolean) {
                        o.writeBoolean((Boolean) v);
                    } else if (v instanceof Integer) {
                        o.writeInt((Integer) v);
                    } else if (v instanceof Long) {
                        o.writeLong((Long) v);
                    } else {
                        o.writeUTF(String.valueOf(v));
                    }
                }
            }
        };
    }

    // ---- pages --------------------------------------------------------------------------------

    private void getUrl(Batch b, long id, String url, Map<String, String> params) throws IOException {
        String uuid = client();
        String lower = url.toLowerCase();
        String home = site.setting("home", "index");
        if (lower.equals("vallalia:initial")) {
            String start = params.get("X_VALLALIA_START_URL");
            String path = start == null ? null : Site.path(start);
            sitePage(b, id, url, path == null || path.length() == 0 ? home : path);
            sendGarage(b, uuid);
        } else if (lower.equals("vallalia:home")) {
            sitePage(b, id, url, home);
        } else if (lower.equals(PROMOTION)) {
            sitePage(b, id, PROMOTION, site.setting("promotion", "promotion"));
        } else if (lower.equals(GARAGE)) {
            sendGarage(b, uuid);
        } else if (lower.equals("vallalia:help")) {
            sitePage(b, id, url, site.setting("help", "help"));
        } else if (lower.equals("vallalia:share")) {
            String shared = params.get("squaceshareurl");
            String description = params.get("squacesharedescription");
            log("client " + uuid + " shared " + shared + " (" + description + ")");
            generated(b, id, url, "Shared", "<h2>Shared</h2><p>You shared <a href=\"" + html(shared) + "\">"
                    + html(description) + "</a></p><p>" + html(shared) + "</p>", null);
        } else if (lower.equals("vallalia:userinfo")) {
            generated(b, id, url, "My account", userInfo(uuid), null);
        } else if (lower.equals("vallalia:search")) {
            search(b, id, url, params.get("query"));
        } else if (lower.equals("vallalia:form")) {
            formAnswer(b, id, url, params);
        } else if (lower.startsWith("action:")) {
            action(b, uuid, url);
        } else {
            String path = Site.path(url);
            if (path != null && path.length() == 0) {
                path = home;
            }
            if (path == null || !sitePage(b, id, url, path)) {
                notFound(b, id, url);
            }
        }
    }

    /** Sends the site page as the answer to id, under url; false when the site has no such page. */
    private boolean sitePage(Batch b, long id, String url, String name) throws IOException {
        SitePage page = site.page(name);
        if (page == null) {
            return false;
        }
        boolean special = url.toLowerCase().startsWith("vallalia:") && !url.equalsIgnoreCase("vallalia:initial")
                && !url.equalsIgnoreCase("vallalia:home");
        // Relative links in the content resolve against the key: the page's own address, except for
        // the vallalia: pages (garage, promotion, help), whose key must be their url.
        String pageUrl = Site.absolute(b.base, name);
        String key = special ? url : (url.toLowerCase().startsWith("http") ? url : pageUrl);
        if (special && page.content != null) {
            page.content = absoluteLinks(page.content, pageUrl);
        }
        if (page.status != null) {
            b.status = page.status;
            return true;
        }
        PageTree tree = page.toTree(site, pageUrl, site.actions("square.actions"));
        sendImages(b, tree, page.content, pageUrl);
        sendPage(b, id, url, key, tree, page.cache);
        notices(b, page, pageUrl);
        return true;
    }

    private void generated(Batch b, long id, String url, String title, String content, PageTree squares)
            throws IOException {
        PageTree tree = squares != null ? squares : new PageTree("squaceml");
        tree.children.add(0, new PageTree("title"));
        tree.children.get(0).text = title;
        if (content != null) {
            tree.add("content").text = content;
        }
        sendPage(b, id, url, url, tree, "no-cache");
    }

    private void notFound(Batch b, long id, String url) throws IOException {
        log("no page for " + url);
        generated(b, id, url, "Not found", "<h2>Not found</h2><p>This site has no page <b>" + html(url)
                + "</b>.</p><p><a href=\"" + b.base + site.setting("home", "index") + "\">Home</a></p>", null);
    }

    private void sendPage(Batch b, long id, final String url, final String key, PageTree tree, String cache)
            throws IOException {
        final byte[] bytes = tree.encode();
        final String cacheControl = cache != null ? cache : site.setting("cache", "max-age=300");
        final boolean compress = Boolean.parseBoolean(site.setting("compress", "false"));
        b.out.frame(id, compress ? "ZDATA" : "DATA", new Wire.Body() {
            public void write(java.io.DataOutputStream o) throws IOException {
                o.writeUTF(url);
                o.writeUTF(key);
                o.writeInt(2);
                o.writeUTF("Content-type");
                o.writeUTF(PAGE_TYPE);
                o.writeUTF("cache-control");
                o.writeUTF(cacheControl);
                o.write(compress ? deflate(bytes) : bytes);
            }
        });
    }

    /** Raw DEFLATE (no zlib header), as the client's ZDATA reader wants. */
    private static byte[] deflate(byte[] data) {
        Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    /** DATA for the images a page names: its icon and background, and each img src of its content. */
    private void sendImages(Batch b, PageTree tree, String content, String pageUrl) throws IOException {
        List<String[]> images = new ArrayList<String[]>();
        for (PageTree n : tree.children) {
            for (String[] a : n.attributes) {
                if (a[0].equals("iconsrc") || a[0].equals("bgimage")) {
                    images.add(new String[] { a[1], a[1] });
                }
            }
        }
        if (content != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("<img\\s[^>]*?src\\s*=\\s*[\"']([^\"']*)[\"']", java.util.regex.Pattern.CASE_INSENSITIVE)
                    .matcher(content);
            while (m.find()) {
                images.add(new String[] { m.group(1), Site.absolute(pageUrl, m.group(1)) });
            }
        }
        for (String[] image : images) {
            final String key = image[0];
            String path = Site.path(image[1]);
            File file = path == null ? null : site.file(null, path);
            if (file == null || !file.isFile()) {
                log("no image " + key);
                continue;
            }
            if (!b.imagesSent.add(key)) {
                continue;
            }
            final byte[] bytes = Files.readAllBytes(file.toPath());
            final String type = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
            final String cache = site.setting("image.cache", "max-age=3600");
            b.out.frame(-1, "DATA", new Wire.Body() {
                public void write(java.io.DataOutputStream o) throws IOException {
                    o.writeUTF(key);
                    o.writeUTF(key);
                    o.writeInt(2);
                    o.writeUTF("Content-type");
                    o.writeUTF(type);
                    o.writeUTF("cache-control");
                    o.writeUTF(cache);
                    o.write(bytes);
                }
            });
        }
    }

    private void notices(Batch b, SitePage page, String pageUrl) throws IOException {
        for (String[] n : page.notices) {
            String kind = n[0];
            String a = n.length > 1 ? n[1] : "";
            String c = n.length > 2 ? n[2] : "";
            if (kind.equals("message")) {
                b.out.frame(-1, "MESSAGE", utf(a, c));
            } else if (kind.equals("popup")) {
                b.out.frame(-1, "POPUP", utf(a, Long.valueOf(c.length() > 0 ? Long.parseLong(c) : 3000L), 0, 0));
            } else if (kind.equals("expunge")) {
                b.out.frame(-1, "EXPUNGE", utf(Site.absolute(pageUrl, a)));
            } else if (kind.equals("serviceaddress")) {
                b.out.frame(-1, "SERVICEADDRESS", utf(Site.absolute(b.base, a)));
            } else if (kind.equals("exturl")) {
                b.out.frame(-1, "EXTURL", utf(a));
            }
        }
    }

    /** The client's My Stuff, pushed as vallalia:garage. */
    private void sendGarage(Batch b, String uuid) throws IOException {
        PageTree tree = new PageTree("squaceml");
        tree.add("title").text = site.setting("garage.title", "My Stuff");
        PageTree grid = tree.add("squaregrid");
        List<String[]> actions = site.actions("garage.actions");
        for (String[] e : state.garage(uuid)) {
            PageTree s = grid.add("square").attr("title", e[0]).attr("link", e[1])
                    .attr("accesskey", e[0].length() > 0 ? e[0].substring(0, 1) : null)
                    .attr("color", site.setting("garage.color", "FF8800"));
            for (String[] a : actions) {
                s.add("action").attr("title", a[0]).attr("link", a[1]);
            }
        }
        sendPage(b, -1, GARAGE, GARAGE, tree, "no-cache");
    }

    /** action:add:WHERE:squaretitle=T:squarelink=L and action:remove:WHERE:...: My Stuff changes. */
    private void action(Batch b, String uuid, String url) throws IOException {
        String[] parts = url.split(":");
        String verb = parts.length > 1 ? parts[1] : "";
        String title = null;
        String link = null;
        for (String p : parts) {
            if (p.startsWith("squaretitle=")) {
                title = unescape(p.substring(12));
            } else if (p.startsWith("squarelink=")) {
                link = unescape(p.substring(11));
            }
        }
        List<String[]> garage = state.garage(uuid);
        String message;
        if (verb.equals("add") && link != null) {
            boolean present = false;
            for (String[] e : garage) {
                present |= e[1].equals(link);
            }
            if (!present) {
                garage.add(new String[] { title != null ? title : link, link });
            }
            message = present ? title + " is already in My Stuff" : "Added " + title + " to My Stuff";
        } else if (verb.equals("remove") && (link != null || title != null)) {
            boolean removed = false;
            for (int i = 0; i < garage.size(); i++) {
                if ((link != null && garage.get(i)[1].equals(link)) || (link == null && garage.get(i)[0].equals(title))) {
                    garage.remove(i--);
                    removed = true;
                }
            }
            message = removed ? "Removed " + title + " from My Stuff" : title + " is not in My Stuff";
        } else {
            message = "Unknown action " + url;
        }
        state.setGarage(uuid, garage);
        log(message);
        b.out.frame(-1, "MESSAGE", utf("action", message));
        sendGarage(b, uuid);
    }

    /** Undoes the client's %XX escapes (one char per escape). */
    static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: kept as it is
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private void search(Batch b, long id, String url, String query) throws IOException {
        if (query == null || query.trim().length() == 0) {
            generated(b, id, url, "Search", "<p>Please type a word to search for.</p>", null);
            return;
        }
        PageTree tree = new PageTree("squaceml");
        PageTree grid = tree.add("squaregrid");
        for (String name : site.pageNames()) {
            SitePage p = site.page(name);
            if (p.title != null && p.title.toLowerCase().contains(query.trim().toLowerCase())) {
                grid.add("square").attr("title", p.title).attr("link", Site.absolute(b.base, name))
                        .attr("accesskey", p.title.substring(0, 1));
            }
        }
        log("search '" + query + "': " + grid.children.size() + " pages");
        if (grid.children.isEmpty()) {
            generated(b, id, url, "Search: " + query, "<p>Nothing was found for <b>" + html(query) + "</b>.</p>", null);
        } else {
            generated(b, id, url, "Search: " + query, null, tree);
        }
    }

    private void formAnswer(Batch b, long id, String url, Map<String, String> params) throws IOException {
        StringBuilder s = new StringBuilder("<h2>Form received</h2><p>Action: " + html(params.get("x_vallalia_form_url"))
                + "<br/>Method: " + html(params.get("x_vallalia_form_method")) + "</p><table><tr><th>Field</th><th>Value</th></tr>");
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getKey().startsWith("x_vallalia_form_item_")) {
                s.append("<tr><td>").append(html(p.getKey().substring(21))).append("</td><td>")
                        .append(html(p.getValue())).append("</td></tr>");
            }
        }
        log("form " + params);
        generated(b, id, url, "Form received", s.append("</table>").toString(), null);
    }

    private String userInfo(String uuid) {
        StringBuilder s = new StringBuilder("<h2>My account</h2><p>Client id: ").append(html(uuid)).append("</p>");
        String code = state.get("code." + uuid);
        if (code != null) {
            s.append("<p>Verification code: <b>").append(code).append("</b></p>");
        }
        String verified = state.get("verified." + uuid);
        s.append("<p>Verified: ").append(verified != null ? html(verified) : "no").append("</p>");
        String phone = state.get("phone." + uuid);
        if (phone != null) {
            s.append("<p>Phone number (manual registration): ").append(html(phone)).append("</p>");
        }
        String sms = state.get("sms." + uuid);
        if (sms != null) {
            s.append("<p>SMS received: ").append(html(sms)).append("</p>");
        }
        s.append("<p>My Stuff: ").append(state.garage(uuid).size()).append(" squares</p>");
        return s.toString();
    }

    /** The plain-text overview at GET /: the clients and what they owe. */
    private String overview() throws IOException {
        StringBuilder s = new StringBuilder("Vallalia stand-in server. POST request batches to /service.\n\n");
        java.util.TreeSet<String> keys = new java.util.TreeSet<String>();
        for (String name : site.pageNames()) {
            keys.add("page " + name);
        }
        String uuid = client();
        s.append("Current client: ").append(uuid).append("\n");
        if (uuid != null) {
            s.append("Verification code: ").append(state.get("code." + uuid)).append("\n");
            s.append("Phone number: ").append(state.get("phone." + uuid)).append("\n");
            s.append("SMS text expected: ").append(state.get("smstext." + uuid)).append("\n");
        }
        s.append("\nPages:\n");
        for (String k : keys) {
            s.append("  ").append(k).append("\n");
        }
        return s.toString();
    }

    /** Relative href/src values of HTML made absolute against a page URL. */
    private static String absoluteLinks(String html, String pageUrl) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("((?:href|src)\\s*=\\s*\")([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(html);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(m.group(1) + Site.absolute(pageUrl, m.group(2)) + "\""));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String html(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
