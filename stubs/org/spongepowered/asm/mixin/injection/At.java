package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Mixin's annotation: the injection point ("HEAD", "TAIL"). */
@Retention(RetentionPolicy.RUNTIME)
public @interface At {
    String value();
}
