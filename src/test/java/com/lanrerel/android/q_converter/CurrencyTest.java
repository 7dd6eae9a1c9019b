/*
 * Checks that QuickConvert downloads currency rates at start, stores them and converts with them.
 * serve runs a loopback HTTP server that answers with JSON built from a rates table file, and
 * points the app at it through the system property rates.url. After each test the server is
 * stopped and the property's earlier value is put back.
 */
package com.lanrerel.android.q_converter;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import rates.RatesServer;

public class CurrencyTest extends AppTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final String url = System.getProperty("rates.url");
    private HttpServer server;
    private Path table;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
        if (url != null) System.setProperty("rates.url", url);
    }

    /**
     * Port 0 takes a free port. The server is made once per test, but the table is rewritten on
     * every call. The server reads the table on each request, so a later call changes what the
     * next download gets.
     */
    private void serve(String rates) throws Exception {
        if (server == null) {
            table = folder.newFile("rates.tsv").toPath();
            server = RatesServer.start(0, table);
            System.setProperty("rates.url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/~currencies.json");
        }
        Files.write(table, rates.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void storesTheDownloadedRatesAndConvertsWithThem() throws Exception {
        serve("USD 1\nEUR 0.5\nJPY 150\nXXX 9\n");
        start();
        DatabaseHelper dh = new DatabaseHelper(app);
        assertEquals(Arrays.asList("US Dollar (USD)", "Euro (EUR)", "Japanese Yen (JPY)"), dh.selectAllCurrencies());
        assertEquals(Arrays.asList("1", "0.5", "150"), dh.selectAllCurrency_Values());
        dh.close();
        // Type position 17 from unit 0 to unit 1 is US dollars to euros here: 100 × 0.5 = 50.
        convert(17, 0, 1);
        type("100");
        assertEquals("100 USD = 50 EUR", output());
    }

    @Test
    public void replacesTheStoredRatesWhenTheyAreOverAnHourOld() throws Exception {
        serve("USD 1\nEUR 0.5\n");
        start();
        DatabaseHelper dh = new DatabaseHelper(app);
        // Moves the stored download time two hours back, so the next start finds the rates over an
        // hour old and replaces 0.5 with 0.8.
        dh.updateCurrency_date(Long.toString(System.currentTimeMillis() - 2 * 3600 * 1000L));
        serve("USD 1\nEUR 0.8\n");
        start();
        assertEquals(Arrays.asList("1", "0.8"), dh.selectAllCurrency_Values());
        dh.close();
    }

    @Test
    public void refusesCurrencyWithoutRates() {
        // Nothing answers on port 1 here, so the download fails; picking the currency type then
        // shows the network error and leaves the type at 0.
        System.setProperty("rates.url", "http://127.0.0.1:1/~currencies.json");
        start();
        pick(1, 17);
        assertEquals(app.getString(R.string.network_error), toast());
        assertEquals(0, app.type_position);
    }
}
