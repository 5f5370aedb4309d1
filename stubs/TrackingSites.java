/*
 * Stand-in for the two carriers' tracking pages, for machines that reach neither site: the JVM's
 * HTTP and HTTPS proxy, serving pages made from a tab-separated parcels file.
 * Start: java stubs/TrackingSites.java PARCELS PORT
 */
package stubs;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackingSites {

    private static final String CORREIOS = "www.linkcorreios.com.br";
    private static final String JADLOG = "http://www.jadlog.com.br/siteInstitucional/tracking_dev.jad?cte=";

    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]), Integer.parseInt(args[1]));
    }

    /**
     * Serves the pages of the parcels file on port (0 for a free one) and returns the port.
     */
    public static int start(Path parcels, int port) throws Exception {
        List<String[]> events = new ArrayList<>();
        for (String line : Files.readAllLines(parcels)) {
            // Site, code, time, from, to, status, document; a line that ends early leaves the rest null.
            events.add(Arrays.copyOf(line.split("\t"), 7));
        }
        SSLContext tls = tls(Path.of("target", "sites.p12"));
        ServerSocket server = new ServerSocket(port);
        new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    answer(socket, events, tls);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return server.getLocalPort();
    }

    // A key and certificate for the Correios host, made with keytool at the first start.
    private static SSLContext tls(Path store) throws Exception {
        char[] password = "changeit".toCharArray();
        if (!Files.exists(store)) {
            Files.createDirectories(store.getParent());
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            new ProcessBuilder(keytool, "-genkeypair", "-alias", "sites", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=" + CORREIOS, "-ext", "SAN=dns:" + CORREIOS,
                    "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "changeit")
                    .inheritIO().start().waitFor();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(store.toFile(), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    private static void answer(Socket socket, List<String[]> events, SSLContext tls) throws IOException {
        String[] request = request(socket);
        if (request[0].equals("CONNECT") && request[1].equals(CORREIOS + ":443")) {
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            try (Socket secure = tls.getSocketFactory().createSocket(socket, null, true)) {
                String path = request(secure)[1];
                respond(secure, path.matches("/[^/]+") ? correios(events, path.substring(1)) : null);
            }
        } else {
            boolean jadlog = request[0].equals("GET") && request[1].startsWith(JADLOG);
            respond(socket, jadlog ? jadlog(events, request[1].substring(JADLOG.length())) : null);
        }
    }

    // The method and target of a request, read up to its blank line.
    private static String[] request(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        String[] request = in.readLine().split(" ");
        while (!in.readLine().isEmpty()) {
            // The headers are not needed.
        }
        return request;
    }

    private static void respond(Socket socket, String page) throws IOException {
        byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
        String head = (page == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static List<String[]> eventsOf(List<String[]> events, String site, String code) {
        return events.stream().filter(event -> event[0].equals(site) && code.equals(event[1])).toList();
    }

    private static String correios(List<String[]> events, String code) {
        List<String[]> found = eventsOf(events, "correios", code);
        if (found.isEmpty()) {
            return "<html><body></body></html>\n";
        }
        StringBuilder page = new StringBuilder("<html><body>\n<div class=\"singlepost\">\n<div>" + code + "</div>\n");
        for (String[] event : found) {
            page.append("<ul class=\"events\">\n");
            item(page, "Status", event[5]);
            item(page, "Data", event[2] == null ? null : event[2].replace(" ", " | <b>Hora:</b> "));
            if (event[3] != null && event[3].equals(event[4])) {
                item(page, "Local", event[3]);
            } else {
                item(page, "Origem", event[3]);
                item(page, "Destino", event[4]);
            }
            page.append("</ul>\n");
        }
        return page.append("</div>\n</body></html>\n").toString();
    }

    private static void item(StringBuilder page, String name, String value) {
        if (value != null) {
            page.append("<li><b>").append(name).append(":</b> ").append(value).append("</li>\n");
        }
    }

    private static String jadlog(List<String[]> events, String code) {
        StringBuilder page = new StringBuilder("<html><body>\n<table>\n"
                + "<tr><th>Data</th><th>Origem</th><th>Status</th><th>Destino</th><th>Documento</th></tr>\n");
        for (String[] event : eventsOf(events, "jadlog", code)) {
            page.append("<tr>");
            // Cells stand by position: time, origin, status, destination, document. An absent
            // field ends the row.
            for (int field : new int[]{2, 3, 5, 4, 6}) {
                if (event[field] == null) {
                    break;
                }
                page.append("<td><span>").append(event[field]).append("</span></td>");
            }
            page.append("</tr>\n");
        }
        return page.append("</table>\n</body></html>\n").toString();
    }

}
