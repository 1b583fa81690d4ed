/*
 * Loads and saves the settings object as pretty-printed UTF-8 JSON at one file path using Gson.
 * Every save writes a sanitized copy, or the defaults when given null. When loading, a missing or
 * empty file is replaced by the defaults. Any failure while reading or parsing first moves the bad
 * file aside under a timestamped name and then writes the defaults, so the broken content survives
 * for inspection.
 */
package com.galberia.chattranslator.client.config;

import com.galberia.chattranslator.client.util.DebugLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class ModConfigManager {
    /**
     * HTML escaping is off so characters such as <, > and & in endpoints or keys are written
     * literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Second-level precision means two failures in the same second produce the same backup name,
     * and the later move replaces the earlier backup.
     */
    private static final DateTimeFormatter BACKUP_SUFFIX = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private final Path configFile;
    private final DebugLogger logger;

    public ModConfigManager(Path configFile, DebugLogger logger) {
        this.configFile = configFile;
        this.logger = logger;
    }

    public ModConfig load() {
        ModConfig defaults = ModConfig.defaults();
        try {
            // Writing the defaults here creates the file for the user to edit; if that save fails
            // it only logs, and the defaults are still returned.
            if (!Files.exists(configFile)) {
                save(defaults);
                return defaults;
            }
            try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
                // Gson builds the object through its no-argument constructor, so keys absent from
                // the file keep their field defaults before sanitize clamps the rest.
                ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
                if (loaded == null) {
                    logger.warn("Config file {} is empty. Using defaults.", configFile);
                    save(defaults);
                    return defaults;
                }
                // The sanitized result is returned but not written back, so out-of-range values
                // stay in the file until the next save.
                return loaded.sanitize();
            }
        } catch (Exception error) {
            logger.warn("Failed to load config from {}. Falling back to defaults.", configFile);
            // The backup must come before save, since save would otherwise overwrite the broken
            // file and lose its content.
            backupBrokenConfig();
            save(defaults);
            return defaults;
        }
    }

    public void save(ModConfig config) {
        ModConfig sanitized = config == null ? ModConfig.defaults() : config.sanitize();
        try {
            // getParent is null for a bare file name, in which case there is no directory to
            // create.
            if (configFile.getParent() != null) {
                Files.createDirectories(configFile.getParent());
            }
            try (Writer writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
                GSON.toJson(sanitized, writer);
            }
        } catch (IOException error) {
            logger.error("Failed to save config to " + configFile, error);
        }
    }

    private void backupBrokenConfig() {
        try {
            if (!Files.exists(configFile)) {
                return;
            }
            // The backup sits beside the config file, named after it with a ".broken-" suffix
            // followed by the date and time.
            String backupName = configFile.getFileName().toString() + ".broken-" + BACKUP_SUFFIX.format(LocalDateTime.now());
            Path backupPath = configFile.resolveSibling(backupName);
            Files.move(configFile, backupPath, StandardCopyOption.REPLACE_EXISTING);
            logger.warn("Corrupted config moved to {}", backupPath);
        } catch (IOException backupError) {
            logger.error("Failed to backup corrupted config", backupError);
        }
    }
}
