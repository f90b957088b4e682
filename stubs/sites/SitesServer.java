// Stands in for the twelve manga sites (and MangaHub's API and image hosts) on 127.0.0.1:80 and :443.
//
// A small HTTP/1.1 server of its own rather than com.sun.net.httpserver: the app puts search words into
// URLs unencoded, so a request line may carry a raw space, and only a parser of our own keeps it.
// Every request is routed by its Host header first, because many sites share path shapes.

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves all the sites from one loopback listener on ports 80 and 443 under a single self-signed
 * certificate that names every host, made fresh at each start, where each real site has its own
 * address and a publicly issued certificate; the app's JVM accepts it only through the truststore
 * written next to it.
 */
public final class SitesServer {

    private static final Path HOSTS = Path.of("stubs/sites/hosts");
    private static final Path DIR = Path.of("target/sites");
    private static final String PASSWORD = "changeit";

    private final Catalog catalog = new Catalog();
    private final Map<String, Site> sites = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        new SitesServer().start();
    }

    private void start() throws Exception {
        for (Site site : List.of(new MangaReader(catalog), new MangaNelo(catalog), new MangaFox(catalog),
                new FreeMangaTo(catalog), new MangaTown(catalog), new MangaPanda(catalog),
                new ReadMangaToday(catalog), new MangaPark(catalog), new FunManga(catalog), new MangaBB(catalog),
                new GoodManga(catalog), new MangaHub(catalog))) {
            for (String host : site.hosts()) {
                sites.put(key(host), site);
            }
        }
        List<String> names = hostNames();
        for (String host : sites.keySet()) {
            if (!names.contains(host) && !names.contains("www." + host)) {
                System.out.println("warning: " + host + " is missing from " + HOSTS);
            }
        }
        SSLContext tls = makeCertificate(names);
        ServerSocket https = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getLoopbackAddress());
        ServerSocket http = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> accept(https)).start();
        new Thread(() -> accept(http)).start();
        System.out.println("manga sites stand-in: " + catalog.popular().size() + " titles on 127.0.0.1:80 and :443");
    }

    /** Site host names: every name in the hosts file except localhost. */
    private static List<String> hostNames() throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(HOSTS)) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                if (!words[i].equals("localhost")) {
                    names.add(words[i].toLowerCase(Locale.ROOT));
                }
            }
        }
        return names;
    }

    /** A fresh self-signed certificate for all host names, and a truststore holding it for the app's JVM. */
    private static SSLContext makeCertificate(List<String> names) throws Exception {
        Files.createDirectories(DIR);
        Path keystore = DIR.resolve("keystore.p12");
        Path truststore = DIR.resolve("truststore.p12");
        Path cer = DIR.resolve("sites.cer");
        Files.deleteIfExists(keystore);
        Files.deleteIfExists(truststore);
        String san = "SAN=dns:" + String.join(",dns:", names) + ",ip:127.0.0.1";
        keytool("-genkeypair", "-alias", "sites", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=manga sites stand-in", "-ext", san, "-storetype", "PKCS12",
                "-keystore", keystore.toString());
        keytool("-exportcert", "-rfc", "-alias", "sites", "-keystore", keystore.toString(), "-file", cer.toString());
        keytool("-importcert", "-noprompt", "-alias", "sites", "-file", cer.toString(), "-storetype", "PKCS12",
                "-keystore", truststore.toString());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        command.addAll(List.of("-storepass", PASSWORD));
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + command);
        }
    }

    private void accept(ServerSocket server) {
        while (true) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                System.out.println("accept: " + e);
            }
        }
    }

    /** Answers requests on one connection until the client closes it (keep-alive). */
    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                    }
                }
                String body = new String(readBody(in, headers), StandardCharsets.UTF_8);
                // Method up to the first space, version after the last: a target with raw spaces stays whole.
                int first = line.indexOf(' ');
                int last = line.lastIndexOf(' ');
                if (first < 0 || last <= first) {
                    write(out, new Site.Reply(400, "text/plain", "bad request line\n".getBytes(StandardCharsets.UTF_8)));
                    return;
                }
                String method = line.substring(0, first);
                String target = line.substring(first + 1, last);
                int q = target.indexOf('?');
                String host = headers.getOrDefault("host", "").replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
                Site.Req r = new Site.Req(method, host, Site.decode(q < 0 ? target : target.substring(0, q)),
                        q < 0 ? "" : target.substring(q + 1), headers, body);
                Site.Reply reply;
                try {
                    reply = route(r, socket.getInetAddress());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = new Site.Reply(500, "text/plain", (e + "\n").getBytes(StandardCharsets.UTF_8));
                }
                System.out.println(method + " " + host + target + " -> " + reply.status);
                write(out, reply);
                if ("close".equalsIgnoreCase(headers.get("connection")) || line.endsWith("HTTP/1.0")) {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // The client went away, failed the TLS handshake or sent a malformed request: drop the connection.
        }
    }

    /** The control request on any host, else the site of the Host header; 404 for anything unknown. */
    private Site.Reply route(Site.Req r, InetAddress from) {
        // The /__catalog/add-chapter control path answers on every host, known or not, before the
        // Host lookup; it changes the shared catalog and belongs to no real site.
        Site site = sites.get(key(r.host));
        Site.Reply reply = r.path.equals("/__catalog/add-chapter") ? addChapter(r, from)
                : site == null ? null : site.handle(r);
        return reply != null ? reply : new Site.Reply(404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
    }

    /** POST /__catalog/add-chapter?slug=…, from loopback only: the title gains a chapter on every site. */
    private Site.Reply addChapter(Site.Req r, InetAddress from) {
        if (!r.method.equals("POST") || !from.isLoopbackAddress()) {
            return new Site.Reply(403, "text/plain", "POST from loopback only\n".getBytes(StandardCharsets.UTF_8));
        }
        Catalog.Manga m = catalog.find(r.param("slug"));
        if (m == null) {
            return null;
        }
        Catalog.Chapter c = m.addChapter(LocalDate.now());
        return Site.Reply.json("{\"slug\":\"" + m.slug + "\",\"chapter\":" + c.n + ",\"pages\":" + c.pages + "}");
    }

    /** Host names match with or without "www.". */
    private static String key(String host) {
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(readLine(in).replaceAll(";.*", "").trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).replaceAll(";.*", "").trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) {
                // trailers are not used
            }
            return body.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0").trim()));
    }

    /** HTML and JSON carry max-age=1, so the app's HTTP cache never hides a catalog change for long. */
    private static void write(OutputStream out, Site.Reply reply) throws IOException {
        String reason = reply.status == 200 ? "OK" : reply.status == 404 ? "Not Found" : "Error";
        StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + " " + reason + "\r\n");
        head.append("Content-Type: ").append(reply.type).append("\r\n");
        head.append("Content-Length: ").append(reply.body.length).append("\r\n");
        if (reply.type.startsWith("text/html") || reply.type.startsWith("application/json")) {
            head.append("Cache-Control: max-age=1\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }
}
