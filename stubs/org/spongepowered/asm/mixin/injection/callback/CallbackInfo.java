/*
 * Records cancel() in a flag with no check, unlike Mixin, which throws when the injection is not
 * cancellable.
 */
package org.spongepowered.asm.mixin.injection.callback;

/** Stand-in for Mixin's callback handle. */
public class CallbackInfo {
    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
