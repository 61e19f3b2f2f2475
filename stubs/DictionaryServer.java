/*
 * Stand-in for the online dictionary (Sesli Sözlük, English to Turkish) that sesliSozluk() reads, and for the
 * Google translation service behind the Language API stand-in. Start it from the project's root with
 * `java stubs/DictionaryServer.java`; it listens on port 8099 and reads stubs/dictionary.txt: a headword, a tab,
 * and its Turkish meanings separated by ". ".
 *   GET /?word=W                       a page holding the meanings of the headword W, if it is one
 *   GET /translate?q=W&callback=C      JSONP: the headword among whose meanings the Turkish word W stands
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DictionaryServer {
  static final Map<String, String> meanings = new LinkedHashMap<>();

  public static void main(String[] args) throws IOException {
    for (String line : Files.readAllLines(Paths.get("stubs/dictionary.txt"), StandardCharsets.UTF_8)) {
      String[] entry = line.split("\t", 2);
      if (entry.length == 2) meanings.put(entry[0].trim().toLowerCase(), entry[1].trim());
    }
    HttpServer server = HttpServer.create(new InetSocketAddress(8099), 0);
    server.createContext("/", DictionaryServer::lookUp);
    server.createContext("/translate", DictionaryServer::translate);
    server.start();
  }

  static void lookUp(HttpExchange exchange) throws IOException {
    String found = meanings.get(query(exchange).getOrDefault("word", "").trim().toLowerCase());
    String page = "<html><head><title>Sözlük</title></head><body>"
        + (found == null ? "<p>No entry.</p>" : "<table id=\"dr_en_tr\"><tbody>" + found + "</tbody></table>")
        + "</body></html>";
    reply(exchange, "text/html; charset=UTF-8", page);
  }

  static void translate(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    // Only q and callback are read: langpair is ignored, and a Turkish word always gives back its
    // headword, unlike the Google service, which translates between the two given languages.
    String word = query.getOrDefault("q", "").trim();
    String json = "{\"error\":\"no translation\"}";
    for (Map.Entry<String, String> entry : meanings.entrySet()) {
      if (Arrays.stream(entry.getValue().split("\\. ")).anyMatch(word::equalsIgnoreCase)) {
        json = "{\"translatedText\":\"" + entry.getKey() + "\"}";
        break;
      }
    }
    reply(exchange, "application/javascript; charset=UTF-8", query.getOrDefault("callback", "callback") + "(" + json + ");");
  }

  static Map<String, String> query(HttpExchange exchange) {
    Map<String, String> query = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return query;
  }

  static void reply(HttpExchange exchange, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
