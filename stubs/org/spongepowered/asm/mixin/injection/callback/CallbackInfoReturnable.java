package org.spongepowered.asm.mixin.injection.callback;

/** Stand-in for Mixin's callback handle of a method that returns a value: setting one cancels the method. */
public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public void setReturnValue(R returnValue) {
        this.returnValue = returnValue;
        cancel();
    }

    public R getReturnValue() {
        return returnValue;
    }
}
