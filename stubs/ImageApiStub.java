/*
 * ImageApiStub: a stand-in for the upstream image API server that RequestProxySender forwards to.
 * It is not that server; it does the little the example application asks of it, on the data it
 * gets. JDK only. It speaks HTTP/1.1 on a plain ServerSocket, one request per connection, because
 * com.sun.net.httpserver sends its header names as "Content-disposition", a name that
 * RequestProxySender's Content-Disposition rewriting does not match.
 *
 *   java stubs/ImageApiStub.java PORT DIR      (PORT 0 takes a free port; the first line printed names it)
 *
 *   POST /files (multipart)  stores each file part in DIR under its filename; answers a line per part:
 *                            "name filename bytes", or "name=value" for a text part
 *   GET /files/{name}        that file, with Content-Disposition: attachment; filename=<name URL-encoded in UTF-8>;
 *                            404 when there is no such file
 *   /status/{code}           answers with that status
 *   anything else            echoes its method, path, query, Content-Type, headers and body
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ImageApiStub {

    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        Path dir = Files.createDirectories(Path.of(args[1]));
        System.out.println("ImageApiStub listening on " + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, dir)).start();
        }
    }

    static void serve(Socket socket, Path dir) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            StringBuilder echo = new StringBuilder();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                echo.append("header ").append(line).append('\n');
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            URI uri = new URI(requestLine[1]);
            String path = uri.getPath();
            String contentType = headers.getOrDefault("content-type", "");

            if (path.equals("/files") && requestLine[0].equals("POST")) {
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
                if (!boundary.find()) {
                    answer(socket, 400, "", "no multipart boundary\n".getBytes(UTF_8));
                    return;
                }
                answer(socket, 200, "", store(body, boundary.group(1), dir));
            } else if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                Path file = dir.resolve(name);
                if (!Files.isRegularFile(file)) {
                    answer(socket, 404, "", ("no file " + name + "\n").getBytes(UTF_8));
                    return;
                }
                answer(socket, 200, "Content-Type: application/octet-stream\r\nContent-Disposition: attachment; filename="
                        + URLEncoder.encode(name, UTF_8) + ";\r\n", Files.readAllBytes(file));
            } else if (path.startsWith("/status/")) {
                int status = Integer.parseInt(path.substring("/status/".length()));
                answer(socket, status, "", ("status " + status + "\n").getBytes(UTF_8));
            } else {
                String text = "method: " + requestLine[0] + "\npath: " + path + "\nquery: " + uri.getRawQuery()
                        + "\ncontent-type: " + contentType + "\n" + echo + "body: " + new String(body, UTF_8) + "\n";
                answer(socket, 200, "Content-Type: text/plain; charset=UTF-8\r\n", text.getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Splits the body on the boundary; each file part goes to DIR under its filename.
    static byte[] store(byte[] body, String boundary, Path dir) throws IOException {
        StringBuilder result = new StringBuilder();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue; // the preamble and the closing "--"
            }
            String partHeaders = new String(part.substring(0, headerEnd).getBytes(ISO_8859_1), UTF_8);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(ISO_8859_1);
            String name = dispositionParameter(partHeaders, "name");
            String filename = dispositionParameter(partHeaders, "filename");
            if (filename == null) {
                result.append(name).append('=').append(new String(content, UTF_8)).append('\n');
            } else {
                Files.write(dir.resolve(filename), content);
                result.append(name).append(' ').append(filename).append(' ').append(content.length).append('\n');
            }
        }
        return result.toString().getBytes(UTF_8);
    }

    static String dispositionParameter(String partHeaders, String key) {
        Matcher matcher = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(partHeaders);
        return matcher.find() ? matcher.group(1) : null;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(UTF_8);
    }

    static void answer(Socket socket, int status, String headers, byte[] body) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + " \r\n" + headers + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
        out.write(body);
        out.flush();
    }
}
