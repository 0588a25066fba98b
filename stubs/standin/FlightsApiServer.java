// Stand-in for the flights API server, on a free loopback port. It answers from the data files
// in the folder it is given: flights.json (both kinds, filtered by each flight's "kind"),
// extras.json (one extra per flight id; "${base}" stands for this server's base URL) and any other
// file under the folder (airline logos, ad images); 404 for what it does not hold.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FlightsApiServer {
    private final File dataDir;
    private final HttpServer server;

    public FlightsApiServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(exchange.getRequestURI().getPath().substring("/v1/".length()));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] answer(String path) throws IOException {
        if (path.startsWith("taoyuan/")) {
            String key = path.substring("taoyuan/".length());
            if (key.equals("passenger") || key.equals("cargo")) {
                JsonArray flights = new JsonArray();
                for (JsonElement flight : read("flights.json").getAsJsonArray()) {
                    if (key.equals(flight.getAsJsonObject().get("kind").getAsString())) {
                        flights.add(flight);
                    }
                }
                return toBytes(flights);
            }
            JsonElement extra = read("extras.json").getAsJsonObject().get(key);
            return extra == null ? null : toBytes(extra);
        }
        File file = new File(dataDir, path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private JsonElement read(String name) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    private byte[] toBytes(JsonElement json) {
        return json.toString().replace("${base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
    }
}
