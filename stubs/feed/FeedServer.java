package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the feed server api.clawshorns.com, which can't be had here: an HTTPS server on
 * 127.0.0.1:443 that answers GET /signals and GET /market with the XML of the data files it is
 * given, the signals cut to per_page entries. A data file that can't be read answers 503. The JVM
 * that runs the app resolves the host name to this machine and trusts the key that
 * build/feed-cert.sh makes (system property feed.keystore).
 */
public class FeedServer {

    private static final char[] PASSWORD = "feedpass".toCharArray();

    public volatile Path signals;
    public volatile Path market;
    private final HttpsServer server;

    public FeedServer(Path signals, Path market) throws Exception {
        this.signals = signals;
        this.market = market;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("feed.keystore", "target/feed/feed.p12")))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/signals", exchange -> answer(exchange, this.signals, perPage(exchange)));
        server.createContext("/market", exchange -> answer(exchange, this.market, Integer.MAX_VALUE));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static int perPage(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("per_page=")) {
                return Integer.parseInt(parameter.substring("per_page=".length()));
            }
        }
        return Integer.MAX_VALUE;
    }

    private static void answer(HttpExchange exchange, Path file, int perPage) {
        try (exchange) {
            byte[] body;
            try {
                body = entries(file, perPage);
            } catch (Exception e) {
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception ignored) {
            // The client went away.
        }
    }

    /** The document with its first perPage entry elements. */
    private static byte[] entries(Path file, int perPage) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
        NodeList entries = document.getElementsByTagName("entry");
        for (int i = entries.getLength() - 1; i >= perPage; i--) {
            Node entry = entries.item(i);
            entry.getParentNode().removeChild(entry);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }
}
