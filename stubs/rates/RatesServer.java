/*
 * Stand-in for the currency rates server that QuickConvert.getCurrencies downloads from, which
 * can't be had here. It serves GET /~currencies.json as {"base": "USD", "rates": {"USD": 1, ...}},
 * built from the rates table beside it (rates.tsv: a currency code and its rate against one US
 * dollar, a line each), read anew on each request. It listens on 127.0.0.1 only.
 *
 *     java stubs/rates/RatesServer.java [port, 8765] [table, stubs/rates/rates.tsv]
 */
package rates;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RatesServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path table = Paths.get(args.length > 1 ? args[1] : "stubs/rates/rates.tsv");
        HttpServer server = start(port, table);
        System.out.println("Rates from " + table + " on http://127.0.0.1:"
                + server.getAddress().getPort() + "/~currencies.json");
    }

    /** Starts serving the table on 127.0.0.1 (port 0 picks a free one). */
    public static HttpServer start(int port, Path table) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/~currencies.json", exchange -> {
            byte[] body = json(table).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String json(Path table) throws IOException {
        StringBuilder rates = new StringBuilder();
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            String[] field = line.trim().split("\\s+");
            if (field.length < 2 || field[0].startsWith("#")) continue;
            rates.append(rates.length() > 0 ? ", " : "").append('"').append(field[0]).append("\": ").append(field[1]);
        }
        return "{\"base\": \"USD\", \"rates\": {" + rates + "}}";
    }
}
