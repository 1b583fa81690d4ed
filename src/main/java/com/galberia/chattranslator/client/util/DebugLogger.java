/*
 * Wraps a log4j Logger so each message carries a ChatTranslator tag; debug output is gated by a
 * supplier that is read on every call.
 */
package com.galberia.chattranslator.client.util;

import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;

public final class DebugLogger {

    private final Logger logger;
    private final Supplier<Boolean> debugEnabledSupplier;

    public DebugLogger(Logger logger, Supplier<Boolean> debugEnabledSupplier) {
        this.logger = logger;
        this.debugEnabledSupplier = debugEnabledSupplier;
    }

    /**
     * Logs at info level with a Debug tag, so the output appears without lowering the log4j level.
     * A change to the supplier takes effect on the next call, and the arguments fill log4j {}
     * placeholders.
     */
    public void debug(String message, Object... args) {
        if (debugEnabledSupplier.get()) {
            logger.info("[ChatTranslator/Debug] " + message, args);
        }
    }

    public void info(String message, Object... args) {
        logger.info("[ChatTranslator] " + message, args);
    }

    public void warn(String message, Object... args) {
        logger.warn("[ChatTranslator] " + message, args);
    }

    public void error(String message, Throwable error) {
        logger.error("[ChatTranslator] " + message, error);
    }
}
