// Plain stand-in for the weather server that the app loads its METARs and TAFs from (the real
// one can't be had). It answers from its own data file, in the two formats that
// StationWeatherCollection parses.
//
// Start from the project's root: java stubs/weather-server/WeatherServer.java <port> [data file]
// (the app's default port is 8765; the data file defaults to stubs/weather-server/reports.txt).
//
// GET /source1?type=metar|taf&stations=EHAM,EGLL
//   An HTML page: the header "</H2>...METARs form HHmm dd MMM yyyy UTC<BR>" (now, in UTC), then
//   on one line between "<!-- Data starts here -->" and "<!-- Data ends here -->" one
//   "<code>REPORT</code><br/>" per report, stations in the order asked: for a METAR the
//   station's current report first and its earlier ones after it, for a TAF "TAF EHAM ...".
// GET /source2?type=metar|taf&station=EHLE
//   Plain text: the station's current report ended by "=" ("EHLE 171225Z ...=",
//   "TAF EHLE ...="); a comma list of stations gives one line per station.
// A station with no such report in that source is left out (an empty answer if none has one).
// Another path: 404; a type other than metar or taf, or no station parameter: 400.
//
// Data file: one report a line, "<sources> <METAR|TAF> <report>", sources 1, 2 or 12; a
// station's current METAR before its earlier ones; blank lines and lines starting with # skipped.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    record Report(String sources, String type, String station, String text) {
    }

    static final List<Report> reports = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/weather-server/WeatherServer.java <port> [data file]");
            System.exit(2);
        }
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/weather-server/reports.txt");
        for (String line : Files.readAllLines(data)) {
            String[] f = line.trim().split("\\s+", 4);
            if (f.length < 4 || f[0].startsWith("#"))
                continue;
            String text = f[1].equals("TAF") ? "TAF " + f[2] + " " + f[3] : f[2] + " " + f[3];
            reports.add(new Report(f[0], f[1], f[2], text));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/source1", exchange -> answer(exchange, "1"));
        server.createContext("/source2", exchange -> answer(exchange, "2"));
        server.start();
        System.out.println("Weather server stand-in on http://localhost:" + args[0] + "/ with " + reports.size() + " reports from " + data);
    }

    static void answer(HttpExchange exchange, String source) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String type = query.getOrDefault("type", "").toUpperCase(Locale.ROOT);
        String codes = query.get(source.equals("1") ? "stations" : "station");
        int status = 200;
        String contentType = source.equals("1") ? "text/html" : "text/plain";
        String body;
        if (!exchange.getRequestURI().getPath().equals("/source" + source)) {
            status = 404;
            contentType = "text/plain";
            body = "Not found\n";
        } else if (!(type.equals("METAR") || type.equals("TAF")) || codes == null) {
            status = 400;
            contentType = "text/plain";
            body = "Needs type=metar|taf and " + (source.equals("1") ? "stations=CODE,CODE" : "station=CODE") + "\n";
        } else {
            StringBuilder found = new StringBuilder();
            for (String code : codes.toUpperCase(Locale.ROOT).split(",")) {
                for (Report report : reports) {
                    if (!report.station().equals(code.trim()) || !report.type().equals(type) || !report.sources().contains(source))
                        continue;
                    if (source.equals("2")) {
                        found.append(report.text()).append("=\n");
                        break;
                    }
                    found.append("<code>").append(report.text()).append("</code><br/>");
                }
            }
            if (source.equals("2")) {
                body = found.toString();
            } else {
                String now = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("HHmm dd MMM yyyy", Locale.ENGLISH));
                body = "<html><head><title>" + type + "s</title></head><body>\n<H2>Latest " + type + "s</H2>"
                        + type + "s form " + now + " UTC<BR>\n<!-- Data starts here -->" + found
                        + "<!-- Data ends here -->\n</body></html>\n";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
