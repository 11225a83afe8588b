/*
 * Stand-in for the packs server (test source root): a small HTTP server on this machine that serves the
 * files of stubs/packs/data/ (catalogue, sticker and frame packs, thumbnails, memes) by plain GET, at the
 * port of the app's one setting, the string packs_server_url.
 */
package packs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PacksServer {
    /**
     * Starts the server once per process (a system property marks it, since each Robolectric sandbox
     * loads this class anew); later calls do nothing, nor does a call while another process on this
     * machine serves the port already.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("packs.server") != null) return;
        String strings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"packs_server_url\">([^<]+)<").matcher(strings);
        if (!m.find()) throw new IllegalStateException("string packs_server_url not found");
        final File root = new File("stubs/packs/data").getCanonicalFile();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(m.group(1).trim()).getPort()), 0);
        } catch (BindException inUse) {
            return;
        }
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(root.getPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("packs.server", "started");
    }
}
