package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for Mixin's annotation: the handler runs in the target method at the given point. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Inject {
    /**
     * Mixin takes arrays for method and at; this stub takes a single value for each.
     */
    String method();

    At at();

    boolean cancellable() default false;
}
