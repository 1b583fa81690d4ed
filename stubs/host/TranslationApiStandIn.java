package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the translation APIs (DeepL, LibreTranslate, Google Cloud v2, Google web), which can't be reached
 * from here: one HTTP server on 127.0.0.1 that takes each API's request form at its own path, translates word by
 * word from a small ru/en table (unknown words are kept) and prints one line a request.
 */
public final class TranslationApiStandIn {
    private static final String[][] WORDS = {
        {"привет", "hello"}, {"всем", "everyone"}, {"как", "how"}, {"ты", "you"}, {"где", "where"},
        {"иди", "come"}, {"сюда", "here"}, {"спасибо", "thanks"}, {"да", "yes"}, {"нет", "no"},
        {"хорошая", "good"}, {"игра", "game"}, {"помоги", "help"}, {"мне", "me"}, {"мир", "world"}
    };
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    private TranslationApiStandIn() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        OUT.println("translation API stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + " (/deepl, /libre, /google-cloud, /google-web)");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Headers are not read, so no auth key is checked, unlike DeepL. The reply lacks DeepL's
        // detected source language, and a repeated text field keeps only its last value, where
        // DeepL translates each one.
        server.createContext("/deepl", exchange -> {
            Map<String, String> form = decodeForm(body(exchange));
            respond(exchange, translations("text",
                    translate("DeepL", form.get("source_lang"), form.get("target_lang"), form.get("text"))).toString());
        });
        server.createContext("/libre", exchange -> {
            JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("translatedText", translate("LibreTranslate", request.get("source").getAsString(),
                    request.get("target").getAsString(), request.get("q").getAsString()));
            respond(exchange, answer.toString());
        });
        // No API key is read here, unlike Google Cloud, which requires one.
        server.createContext("/google-cloud", exchange -> {
            Map<String, String> form = decodeForm(body(exchange));
            JsonObject answer = new JsonObject();
            answer.add("data", translations("translatedText",
                    translate("Google Cloud", form.get("source"), form.get("target"), form.get("q"))));
            respond(exchange, answer.toString());
        });
        // Only one [translation, original] segment inside the outer arrays is sent; Google's web
        // reply carries more entries after it, such as the detected language.
        server.createContext("/google-web", exchange -> {
            Map<String, String> query = decodeForm(exchange.getRequestURI().getRawQuery());
            JsonArray segment = new JsonArray();
            segment.add(translate("Google web", query.get("sl"), query.get("tl"), query.get("q")));
            segment.add(query.get("q"));
            JsonArray segments = new JsonArray();
            segments.add(segment);
            JsonArray answer = new JsonArray();
            answer.add(segments);
            respond(exchange, answer.toString());
        });
        server.start();
        return server;
    }

    private static String translate(String api, String source, String target, String text) {
        String from = source == null ? "" : source.toLowerCase(Locale.ROOT);
        String to = target == null ? "" : target.toLowerCase(Locale.ROOT);
        Map<String, String> table = new HashMap<>();
        for (String[] pair : WORDS) {
            if (from.equals("ru") && to.equals("en")) {
                table.put(pair[0], pair[1]);
            } else if (from.equals("en") && to.equals("ru")) {
                table.put(pair[1], pair[0]);
            }
        }

        StringBuilder translated = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            String bare = word.replaceAll("[!?.,]+$", "");
            String known = table.get(bare.toLowerCase(Locale.ROOT));
            translated.append(translated.length() == 0 ? "" : " ")
                    .append(known == null ? word : known + word.substring(bare.length()));
        }
        OUT.println(api + " " + from + " -> " + to + ": \"" + text + "\" -> \"" + translated + "\"");
        return translated.toString();
    }

    // {"translations": [{field: text}]}, the answer of DeepL and the data of Google Cloud
    private static JsonObject translations(String field, String text) {
        JsonObject translation = new JsonObject();
        translation.addProperty(field, text);
        JsonArray translations = new JsonArray();
        translations.add(translation);
        JsonObject answer = new JsonObject();
        answer.add("translations", translations);
        return answer;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> decodeForm(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String field : (form == null ? "" : form).split("&")) {
            String[] parts = field.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void respond(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
