/*
 * End-to-end tests that run the mod the way a player would. Each test writes a config JSON into a
 * fresh game directory, starts a HostRun on it, and sends it text commands such as chat, open,
 * type, key, click, scroll, render and wait. Each test then checks the lines the run prints.
 * Translations finish on worker threads, so checks on translated output go through until, which
 * polls until the expected text appears. Settings are checked in the saved file and in the live
 * config, which is read from the client singleton of the latest run.
 */
package com.galberia.chattranslator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberia.chattranslator.client.ChatTranslatorClient;
import com.galberia.chattranslator.client.chat.ChatInputTranslationManager.PreviewStatus;
import com.galberia.chattranslator.client.config.ModConfig;
import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import host.HostRun;
import host.TranslationApiStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs, each from its start: the host run loads the mod from fabric.mod.json and drives it as a player would. */
class ChatTranslatorJobsTest {
    /**
     * Selects the dictionary-based local translator so no network is needed; it turns "привет
     * всем" into "hi всем" and "спасибо" into "thanks".
     */
    private static final String LOCAL_STUB = "{\"translationProvider\": \"LOCAL_STUB\"}";

    /**
     * JUnit supplies a new empty directory for each test, so every test starts with no config
     * file.
     */
    @TempDir
    Path gameDir;

    @Test
    void loadWritesDefaultsReadsASavedConfigAndMovesABrokenOneAside() throws Exception {
        // Passing null writes no file, so loading must create one filled with defaults.
        start(null);
        assertTrue(Files.readString(configFile()).contains("\"translationProvider\": \"GOOGLE_WEB_FREE\""));

        // The provider name is written in lower case and still loads as LOCAL_STUB.
        start("{\"translationProvider\": \"local_stub\", \"cacheSize\": 77}");
        assertEquals("LOCAL_STUB", config().translationProvider);
        assertEquals(77, config().cacheSize);

        // Truncated JSON that cannot be parsed; loading must fall back to defaults, rewrite the
        // file and keep the broken text.
        start("{\"cacheSize\": ");
        assertEquals(500, config().cacheSize);
        assertTrue(Files.readString(configFile()).contains("\"cacheSize\": 500"));
        try (Stream<Path> files = Files.list(configFile().getParent())) {
            // Only the prefix of the moved file's name is fixed, so the listing is searched for
            // it.
            Path moved = files.filter(file -> file.getFileName().toString().startsWith("chat-translator-fabric.json.broken-"))
                    .findFirst().orElseThrow();
            assertEquals("{\"cacheSize\": ", Files.readString(moved));
        }
    }

    @Test
    void hoverShowsTheTranslationOfLinesHandedInThroughTheHook() throws Exception {
        HostRun host = start(LOCAL_STUB);
        host.run("chat <Bob> привет всем");
        // Adds a line straight to the chat component rather than through the host's chat command,
        // so the hover translation must also cover lines added this way; it becomes the newest
        // line.
        Minecraft.getInstance().gui.getChat().addMessage(Component.literal("Server: спасибо"), null, null);
        host.run("open");

        until(host, "render 10 226", "tooltip 10,226 Translation -> EN | thanks");
        until(host, "render 10 217", "tooltip 10,217 Translation -> EN | hi всем");
        // No tooltip appears at y 200, where there is no line, or at x 330 on the newest line's
        // row.
        assertFalse(host.run("render 10 200").contains("tooltip"));
        assertFalse(host.run("render 330 226").contains("tooltip"));
    }

    @Test
    void incomingLinesThatAreNotToBeTranslatedShowNoTooltip() throws Exception {
        HostRun host = start(LOCAL_STUB);
        // Each of the first five lines must be skipped: a command, a URL, a two-letter word, a
        // 560-character line and Greek text the detector leaves unknown.
        host.run("chat /msg Bob привет всем");
        host.run("chat <Bob> смотри https://example.org/привет");
        host.run("chat <Bob> да");
        host.run("chat <Bob> " + "привет ".repeat(80));
        host.run("chat <Bob> γεια σου κόσμε");
        host.run("chat <Bob> спасибо");
        host.run("open");

        // Waiting for the newest line, спасибо, to show its translation first means the worker has
        // had time to process the earlier lines.
        until(host, "render 10 226", "| thanks");
        // Checks y 217, 208, 199, 190 and 181, the five lines above the newest one.
        for (int y = 217; y >= 181; y -= 9) {
            String out = host.run("render 10 " + y);
            assertFalse(out.contains("tooltip"), out);
        }
    }

    @Test
    void typingShowsTheTranslationPreview() throws Exception {
        HostRun host = start(LOCAL_STUB);
        host.run("open");
        host.run("type привет всем");

        // In the preview, the direction header is drawn at y 230 and the translated text below it
        // at y 240.
        String out = until(host, "render", "text 13,240 hi всем");
        assertTrue(out.contains("text 13,230 Translation RU -> EN"), out);
        assertEquals(PreviewStatus.READY,
                ChatTranslatorClient.getInstance().getChatInputTranslationManager().getSnapshot().getStatus());

        // Japanese mixes kanji with kana: the kana make it Japanese, not Chinese.
        host.run("type 今日は雨です");
        until(host, "render", "Translation JA -> EN");
    }

    @Test
    void replaceKeyPutsTheTranslationInTheInput() throws Exception {
        HostRun host = start(LOCAL_STUB);
        host.run("open");
        host.run("type спасибо");

        // The replace key defaults to key code 258, which is Tab.
        assertTrue(host.run("key 258").contains("key 258: handled"));
        until(host, "render", "input: thanks");
    }

    @Test
    void replaceKeyHonoursItsKeyAndDirectionSettings() throws Exception {
        // Moves the replace key to code 71 (G) and limits it to Russian-to-English only.
        HostRun host = start("{\"translationProvider\": \"LOCAL_STUB\", \"tabTranslateReplaceKeyCode\": 71,"
                + " \"tabTranslateBothDirections\": false, \"tabTranslateRuToEnOnly\": true}");
        host.run("open");
        host.run("type спасибо");
        assertTrue(host.run("key 258").contains("not handled"));
        assertTrue(host.run("key 71").contains("key 71: handled"));
        until(host, "render", "input: thanks");

        // Under these settings, English input is refused, and so is a Russian message inside a
        // command.
        host.run("type thank you");
        assertTrue(host.run("key 71").contains("not handled"));
        host.run("type /msg Bob привет");
        assertTrue(host.run("key 71").contains("not handled"));
    }

    @Test
    void ctrlWithTheKeyCyclesTheTargetForTheInputThenTheGlobalOne() throws Exception {
        HostRun host = start("{\"translationProvider\": \"LOCAL_STUB\","
                + " \"enabledTargetLanguages\": [\"ENGLISH\", \"RUSSIAN\", \"GERMAN\"]}");
        host.run("open");
        host.run("type спасибо");
        // Russian input lists only the enabled targets other than Russian, with the selected one
        // in brackets.
        until(host, "render", "Targets: [EN] | DE  (Ctrl+Tab)");
        // Two Ctrl+Tab presses leave German selected for this input.
        host.run("key 258 ctrl");
        host.run("key 258 ctrl");
        String out = until(host, "render", "Translation RU -> DE");
        assertTrue(out.contains("Targets: EN | [DE]"), out);

        // With one target for the input, the preferred target of incoming chat moves instead.
        host = start(LOCAL_STUB);
        host.run("open");
        host.run("type спасибо");
        // With the default targets, Russian input has one target, so Ctrl+Tab changes the
        // preferred target for incoming chat; the assertions pin its value after each press.
        host.run("key 258 ctrl");
        assertEquals(DetectedLanguage.ENGLISH, config().getPreferredTargetLanguageEnum());
        assertTrue(host.run("key 258 ctrl").contains("handled"));
        assertEquals(DetectedLanguage.RUSSIAN, config().getPreferredTargetLanguageEnum());
    }

    @Test
    void settingsSaveWritesTheConfigAndCancelLeavesIt() throws Exception {
        HostRun host = start(LOCAL_STUB);
        host.run("settings");
        // After a click in the target list, the click at 138,242 saves and closes the screen,
        // which the "screen: none" output shows.
        host.run("click 394 71");
        assertTrue(host.run("click 138 242").contains("screen: none"));
        assertEquals("[\"ENGLISH\"]", savedConfig().get("enabledTargetLanguages").toString());

        host.run("settings");
        // Another toggle followed by the click at 242,242 cancels; both the file and the in-memory
        // config keep the saved list.
        host.run("click 394 93");
        host.run("click 242 242");
        assertEquals("[\"ENGLISH\"]", savedConfig().get("enabledTargetLanguages").toString());
        assertEquals(List.of("ENGLISH"), config().enabledTargetLanguages);
    }

    @Test
    void settingsScrollCaptureTheKeyCycleTheTargetAndResetSelections() throws Exception {
        HostRun host = start(LOCAL_STUB);
        host.run("settings");
        // The language list is paged; the page indicator starts at 1/11.
        assertTrue(host.run("render").contains("text 260,56 1/11"));
        host.run("scroll 100 100 -1");
        assertTrue(host.run("render").contains("text 18,77 Английский"));
        host.run("click 292 52");
        host.run("scroll 100 100 1");
        assertTrue(host.run("render").contains("text 260,56 1/11"));

        // Clicking at 10,200 starts key capture. Esc (code 256) cancels it and keeps Tab, while
        // the second capture takes G (code 71).
        host.run("click 10 200");
        assertTrue(host.run("render").contains("[Press any key... (Esc to cancel)]"));
        host.run("key 256");
        assertTrue(host.run("render").contains("[Replace key: Tab]"));
        host.run("click 10 200");
        host.run("key 71");
        // The click at 10,178 cycles the incoming-chat target to Russian.
        host.run("click 10 178");
        String out = host.run("render");
        assertTrue(out.contains("[Replace key: G]"), out);
        assertTrue(out.contains("[Incoming chat translation target: Русский (RU)]"), out);

        // The clicks on row 216 reset the selections, so the save writes the captured key with
        // English as the preferred target and English plus Russian as targets.
        host.run("click 186 216");
        assertFalse(host.run("render").contains("[To [x]]"));
        host.run("click 10 216");
        host.run("click 138 242");
        JsonObject saved = savedConfig();
        assertEquals(71, saved.get("tabTranslateReplaceKeyCode").getAsInt());
        assertEquals("ENGLISH", saved.get("preferredTargetLanguage").getAsString());
        assertEquals("[\"ENGLISH\",\"RUSSIAN\"]", saved.get("enabledTargetLanguages").toString());
    }

    @Test
    void eachHttpProviderAnswersThroughItsRequestForm() throws Exception {
        // Port 0 lets the system choose a free port, which is then passed to every provider's
        // config.
        HttpServer api = TranslationApiStandIn.start(0);
        try {
            for (String provider : List.of("DEEPL", "LIBRE_TRANSLATE", "GOOGLE_CLOUD", "GOOGLE_WEB_FREE")) {
                HostRun host = start(providerConfig(provider, api.getAddress().getPort(), false));
                host.run("chat <Bob> привет всем");
                host.run("open");
                // "hello everyone" comes from the local HTTP server, not from the dictionary
                // translator, so it shows that each provider sent its own request form and parsed
                // the answer.
                until(host, "render 10 226", "Translation -> EN | hello everyone");
            }
        } finally {
            // Stops the server even when an assertion fails, so the port is freed.
            api.stop(0);
        }
    }

    @Test
    void aFailingProviderFallsBackToTheStubOnlyWhenAllowed() throws Exception {
        // Nothing listens on port 1 of this machine.
        HostRun host = start(providerConfig("LIBRE_TRANSLATE", 1, true));
        host.run("chat <Bob> привет всем");
        host.run("open");
        // With fallback allowed, the refused connection yields the dictionary result "hi всем".
        until(host, "render 10 226", "Translation -> EN | hi всем");

        host = start(providerConfig("LIBRE_TRANSLATE", 1, false));
        host.run("chat <Bob> привет всем");
        host.run("open");
        host.run("type привет всем");
        // Without fallback, both the hover tooltip and the typing preview show the failure text.
        until(host, "render 10 226", "Translation -> EN | Translation unavailable");
        until(host, "render", "text 13,240 Translation unavailable");
    }

    /**
     * Each call builds a new HostRun, so a test can restart the mod with a different config in the
     * same game directory.
     */
    private HostRun start(String configJson) throws Exception {
        if (configJson != null) {
            Files.createDirectories(configFile().getParent());
            // Overwrites any file left by an earlier start in the same test.
            Files.writeString(configFile(), configJson);
        }
        return new HostRun(gameDir);
    }

    private Path configFile() {
        return gameDir.resolve("config").resolve("chat-translator-fabric.json");
    }

    private JsonObject savedConfig() throws Exception {
        return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
    }

    private static ModConfig config() {
        return ChatTranslatorClient.getInstance().getConfig();
    }

    /**
     * Points every provider endpoint at one host and port, with fixed keys and a 2000 ms timeout,
     * so whichever provider is named sends its request to a matching path.
     */
    private static String providerConfig(String provider, int port, boolean fallback) {
        String base = "http://127.0.0.1:" + port;
        return "{\"translationProvider\": \"" + provider + "\", \"fallbackToStubOnError\": " + fallback + ","
                + " \"translationRequestTimeoutMillis\": 2000,"
                + " \"deeplApiKey\": \"local-key\", \"deeplEndpoint\": \"" + base + "/deepl/v2/translate\","
                + " \"libreTranslateApiUrl\": \"" + base + "/libre/translate\","
                + " \"googleTranslateApiKey\": \"local-key\","
                + " \"googleTranslateEndpoint\": \"" + base + "/google-cloud/language/translate/v2\","
                + " \"googleWebEndpoint\": \"" + base + "/google-web/translate_a/single\"}";
    }

    // Runs the command again, a moment later each time, until what it prints holds the expected text.
    private static String until(HostRun host, String command, String expected) throws InterruptedException {
        String out = host.run(command);
        // At most 250 extra tries with 20 ms waits, about 5000 ms in all, before the final
        // assertion fails with the last output as its message.
        for (int tries = 0; !out.contains(expected) && tries < 250; tries++) {
            host.run("wait 20");
            out = host.run(command);
        }
        assertTrue(out.contains(expected), out);
        return out;
    }
}
