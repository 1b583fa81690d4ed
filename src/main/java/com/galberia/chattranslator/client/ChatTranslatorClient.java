/*
 * Sets up the client-side chat translator when Fabric calls onInitializeClient. It loads the JSON
 * config, starts a two-thread scheduler, builds the shared helpers and cache, and assembles one
 * provider-switching translation service that both the incoming-chat manager and the chat-input
 * manager receive. The instance is published through a static accessor so other code can reach the
 * managers, the overlay renderer and the config. saveConfig corrects the live config in place,
 * writes it, and empties cached state so later translations follow the new settings. Order
 * matters: config before services, the executor before providers, and createTranslationService
 * before the startup log that reads the provider field it sets.
 */
package com.galberia.chattranslator.client;

import com.galberia.chattranslator.client.cache.TranslationCache;
import com.galberia.chattranslator.client.chat.ChatInputTranslationManager;
import com.galberia.chattranslator.client.chat.IncomingChatEventAdapter;
import com.galberia.chattranslator.client.chat.IncomingChatTranslationManager;
import com.galberia.chattranslator.client.config.ModConfig;
import com.galberia.chattranslator.client.config.ModConfigManager;
import com.galberia.chattranslator.client.lang.LanguageDetector;
import com.galberia.chattranslator.client.translate.DeepLTranslationService;
import com.galberia.chattranslator.client.translate.GoogleCloudTranslationService;
import com.galberia.chattranslator.client.translate.GoogleWebTranslationService;
import com.galberia.chattranslator.client.translate.LibreTranslateTranslationService;
import com.galberia.chattranslator.client.translate.LocalStubTranslationService;
import com.galberia.chattranslator.client.translate.ProviderTranslationService;
import com.galberia.chattranslator.client.translate.TranslationProvider;
import com.galberia.chattranslator.client.translate.TranslationService;
import com.galberia.chattranslator.client.ui.ChatScreenOverlayRenderer;
import com.galberia.chattranslator.client.util.CommandDetector;
import com.galberia.chattranslator.client.util.DebugLogger;
import com.galberia.chattranslator.client.util.TextSanitizer;

import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ChatTranslatorClient implements ClientModInitializer {
    private static final Logger ROOT_LOGGER = LogManager.getLogger("ChatTranslator");
    /**
     * Volatile so threads other than the initializing one see the published instance. It stays
     * null until onInitializeClient runs.
     */
    private static volatile ChatTranslatorClient instance;

    /**
     * DebugLogger reads this flag through a supplier on each call, so flipping it in saveConfig
     * changes debug output without rebuilding the logger.
     */
    private final AtomicBoolean debugEnabled = new AtomicBoolean(false);

    private DebugLogger logger;
    private ModConfig config;
    private ModConfigManager configManager;

    private ScheduledExecutorService backgroundExecutor;
    private TranslationService translationService;
        /**
         * Assigned as a side effect of createTranslationService and kept beside translationService
         * so the concrete type can be asked for its current provider.
         */
        private ProviderTranslationService providerTranslationService;
    private TranslationCache translationCache;

    private TextSanitizer textSanitizer;
    private CommandDetector commandDetector;
    private LanguageDetector languageDetector;

    private IncomingChatTranslationManager incomingChatTranslationManager;
    private IncomingChatEventAdapter incomingChatEventAdapter;

    private ChatInputTranslationManager chatInputTranslationManager;
    private ChatScreenOverlayRenderer overlayRenderer;

    public static ChatTranslatorClient getInstance() {
        return instance;
    }

    @Override
    public void onInitializeClient() {
        // Assigned before any other field, so the getters return null for components that later
        // steps have not built yet.
        instance = this;

        this.logger = new DebugLogger(ROOT_LOGGER, debugEnabled::get);
        Path configPath = FabricLoader.getInstance()
                .getConfigDir()
                .resolve("chat-translator-fabric.json");
        this.configManager = new ModConfigManager(configPath, logger);
        this.config = configManager.load();
        // Set only after load returns, so anything logged while loading runs with debug output
        // off.
        this.debugEnabled.set(config.showDebugLogging);

        // Both workers come from TranslatorThreadFactory, so they are daemon threads and do not
        // keep the JVM alive on exit.
        this.backgroundExecutor = Executors.newScheduledThreadPool(2, new TranslatorThreadFactory());

        this.textSanitizer = new TextSanitizer();
        this.commandDetector = new CommandDetector();
        this.languageDetector = new LanguageDetector();

        // Capacity is taken from config once here; saveConfig only empties this cache and never
        // builds a new one.
        this.translationCache = new TranslationCache(config.cacheSize);
        // Must follow the executor and config setup, because every provider constructor receives
        // both.
        this.translationService = createTranslationService();

        this.incomingChatTranslationManager = new IncomingChatTranslationManager(
                translationService,
                languageDetector,
                translationCache,
                textSanitizer,
                commandDetector,
                config,
                logger
        );
        this.incomingChatEventAdapter = new IncomingChatEventAdapter(incomingChatTranslationManager);

        // Only the input manager is handed the executor directly; the incoming manager gets just
        // the service.
        this.chatInputTranslationManager = new ChatInputTranslationManager(
                translationService,
                languageDetector,
                translationCache,
                textSanitizer,
                commandDetector,
                config,
                logger,
                backgroundExecutor
        );
        this.overlayRenderer = new ChatScreenOverlayRenderer(
                chatInputTranslationManager,
                config,
                textSanitizer
        );

        // The field read here is non-null because createTranslationService ran above.
        logger.info(
            "Initialized for Minecraft {} with cache size {} and provider {}",
                "1.21.8",
                config.cacheSize,
                providerTranslationService.getCurrentProvider().name()
        );
    }

    public IncomingChatEventAdapter getIncomingChatEventAdapter() {
        return incomingChatEventAdapter;
    }

    public IncomingChatTranslationManager getIncomingChatTranslationManager() {
        return incomingChatTranslationManager;
    }

    public ChatInputTranslationManager getChatInputTranslationManager() {
        return chatInputTranslationManager;
    }

    public ChatScreenOverlayRenderer getOverlayRenderer() {
        return overlayRenderer;
    }

    public ModConfig getConfig() {
        return config;
    }

    /**
     * Does nothing if called before onInitializeClient has loaded the config.
     */
    public void saveConfig() {
        if (config == null || configManager == null) {
            return;
        }

        ModConfig sanitized = config.sanitize();
        // Copying the sanitized values back into the existing object lets every component holding
        // this same reference see the corrected values without being rebuilt.
        config.copyFrom(sanitized);
        debugEnabled.set(config.showDebugLogging);
        configManager.save(config);

        // Cached results and incoming-chat state may reflect the old provider or languages, so
        // both are dropped after saving.
        if (translationCache != null) {
            translationCache.clear();
        }
        if (incomingChatTranslationManager != null) {
            incomingChatTranslationManager.clear();
        }
    }

    /**
     * Keys, endpoints and the timeout are read from config once here and passed as values; of
     * these services, only ProviderTranslationService receives the config object itself.
     */
    private TranslationService createTranslationService() {
        LocalStubTranslationService localStubService = new LocalStubTranslationService(
            backgroundExecutor,
            logger
        );

        DeepLTranslationService deepLService = new DeepLTranslationService(
                backgroundExecutor,
                logger,
            config.translationRequestTimeoutMillis,
                config.deeplApiKey,
                config.deeplEndpoint,
                config.deeplUseFreeApi
        );

        LibreTranslateTranslationService libreService = new LibreTranslateTranslationService(
            backgroundExecutor,
            logger,
            config.translationRequestTimeoutMillis,
            config.libreTranslateApiUrl,
            config.libreTranslateApiKey
        );

        GoogleCloudTranslationService googleService = new GoogleCloudTranslationService(
            backgroundExecutor,
            logger,
            config.translationRequestTimeoutMillis,
            config.googleTranslateApiKey,
            config.googleTranslateEndpoint
        );

        GoogleWebTranslationService googleWebService = new GoogleWebTranslationService(
            backgroundExecutor,
            logger,
            config.translationRequestTimeoutMillis,
            config.googleWebEndpoint
        );

        providerTranslationService = new ProviderTranslationService(
            config,
            logger,
            localStubService,
            deepLService,
            libreService,
            googleService,
            googleWebService
        );

        // These checks only warn and change nothing. GOOGLE_WEB and LOCAL_STUB are not checked.
        TranslationProvider provider = providerTranslationService.getCurrentProvider();
        if (provider == TranslationProvider.DEEPL && config.deeplApiKey.isEmpty()) {
            logger.warn("Provider DEEPL selected but deeplApiKey is empty. Translation will fall back to LOCAL_STUB.");
        }
        // Only the URL is trimmed, so a value of "   " warns here, while an API key of "   "
        // passes the isEmpty checks for DEEPL and GOOGLE_CLOUD.
        if (provider == TranslationProvider.LIBRE_TRANSLATE && config.libreTranslateApiUrl.trim().isEmpty()) {
            logger.warn("Provider LIBRE_TRANSLATE selected but libreTranslateApiUrl is empty. Translation will fall back to LOCAL_STUB.");
        }
        if (provider == TranslationProvider.GOOGLE_CLOUD && config.googleTranslateApiKey.isEmpty()) {
            logger.warn("Provider GOOGLE_CLOUD selected but googleTranslateApiKey is empty. Translation will fall back to LOCAL_STUB.");
        }

        return providerTranslationService;
    }

    /**
     * Gives each pool thread a numbered name, chat-translator-worker-1, chat-translator-worker-2
     * and so on, for telling workers apart in logs and thread dumps.
     */
    private static final class TranslatorThreadFactory implements ThreadFactory {
        private int counter;

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            counter++;
            Thread thread = new Thread(runnable, "chat-translator-worker-" + counter);
            // Daemon status keeps in-flight translation tasks from blocking the game's shutdown.
            thread.setDaemon(true);
            return thread;
        }
    }
}
