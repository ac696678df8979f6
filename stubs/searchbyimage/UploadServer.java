/*
 * Stand-in for the search-by-image upload server, which can't be reached here: a small HTTP
 * server on this machine's loopback address. POST /upload takes a multipart form whose field
 * encoded_image holds the photo, keeps the photo under its SHA-256 and answers 302 to
 * /result/HASH; a GET there shows a plain page naming that image and its size.
 */
package searchbyimage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadServer {
    private final HttpServer server;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", this::upload);
        server.createContext("/result/", this::result);
        server.start();
    }

    public String address() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The photo kept under this hash, or null when none was uploaded. */
    public byte[] image(String hash) {
        return images.get(hash);
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        byte[] image = at < 0 ? null : field(body, "encoded_image", ("\r\n--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1));
        if (!"POST".equals(exchange.getRequestMethod()) || image == null) {
            respond(exchange, 400, "No encoded_image in the upload");
            return;
        }
        String hash = sha256(image);
        images.put(hash, image);
        exchange.getResponseHeaders().set("Location", address() + "/result/" + hash);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void result(HttpExchange exchange) throws IOException {
        String hash = exchange.getRequestURI().getPath().substring("/result/".length());
        byte[] image = images.get(hash);
        if (image == null) {
            respond(exchange, 404, "No such image");
        } else {
            respond(exchange, 200, "<html><body><p>Image " + hash + ": " + image.length + " bytes</p></body></html>");
        }
    }

    /** The bytes of the named form field: from the blank line after its headers to the next boundary. */
    private static byte[] field(byte[] body, String name, byte[] boundary) {
        int header = indexOf(body, ("name=\"" + name + "\"").getBytes(StandardCharsets.ISO_8859_1), 0);
        int start = header < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), header);
        int end = start < 0 ? -1 : indexOf(body, boundary, start + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }

    private static String sha256(byte[] data) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] page = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }
}
