/*
 * Hooks the vanilla chat screen so the input translation manager tracks the text field: it
 * receives the current text after init and after each edit, and is told when the screen is
 * removed. At the start of keyPressed the configured key is intercepted. With Ctrl or Super held
 * it cycles the target language; otherwise it asks the manager for a translation that replaces the
 * field text through a callback. After each render-state extraction it draws the input preview and
 * any hover tooltip for incoming chat translations. Every hook returns quietly when the client
 * singleton is null.
 */
package com.galberia.chattranslator.mixin;

import com.galberia.chattranslator.client.ChatTranslatorClient;
import com.galberia.chattranslator.client.config.ModConfig;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin extends Screen {

	/**
	 * Shadowed chat input field, read by the hooks and written by the replace callback.
	 */
	@Shadow protected EditBox input;

	/**
	 * Only satisfies the Screen superclass constructor; the mixin class is never constructed on
	 * its own.
	 */
	protected ChatScreenMixin(Component title) {
		super(title);
	}

	@Inject(method = "init", at = @At("TAIL"))
	private void chattranslator$onInit(CallbackInfo callbackInfo) {
		ChatTranslatorClient runtime = ChatTranslatorClient.getInstance();
		if (runtime == null || input == null) {
			return;
		}
		// Seeds the manager with whatever text the field already holds when the screen opens.
		runtime.getChatInputTranslationManager().onInputChanged(input.getValue());
	}

	@Inject(method = "onEdited", at = @At("TAIL"))
	private void chattranslator$onChatFieldUpdate(String input, CallbackInfo callbackInfo) {
		ChatTranslatorClient runtime = ChatTranslatorClient.getInstance();
		if (runtime == null) {
			return;
		}

		runtime.getChatInputTranslationManager().onInputChanged(input);
	}

	@Inject(method = "removed", at = @At("TAIL"))
	private void chattranslator$onRemoved(CallbackInfo callbackInfo) {
		ChatTranslatorClient runtime = ChatTranslatorClient.getInstance();
		if (runtime == null) {
			return;
		}

		runtime.getChatInputTranslationManager().onScreenClosed();
	}

	@Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
	private void chattranslator$onKeyPressed(KeyEvent keyInput, CallbackInfoReturnable<Boolean> cir) {
		ChatTranslatorClient runtime = ChatTranslatorClient.getInstance();
		if (runtime == null || input == null) {
			return;
		}
		if (keyInput == null) {
			return;
		}

		int keyCode = keyInput.key();
		int modifiers = keyInput.modifiers();
		ModConfig config = runtime.getConfig();
		// Falls back to Tab when no config is available.
		int translateReplaceKeyCode = config == null ? GLFW.GLFW_KEY_TAB : config.getTabTranslateReplaceKeyCode();
		if (keyCode != translateReplaceKeyCode) {
			return;
		}

		// Ctrl (or Cmd on macOS) + key cycles the target language instead of replacing
		boolean isControlLikeDown = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0 || (modifiers & GLFW.GLFW_MOD_SUPER) != 0;
		if (isControlLikeDown) {
			// If cycling for this input changes nothing, the global preferred language is cycled
			// instead.
			boolean changed = runtime.getChatInputTranslationManager().cycleTargetLanguageForInput(input.getValue());
			if (!changed) {
				runtime.getChatInputTranslationManager().cyclePreferredTargetLanguageGlobal();
			}
			// Re-sends the unchanged text so the manager handles it under the new language choice.
			runtime.getChatInputTranslationManager().onInputChanged(input.getValue());
			// Returning true cancels vanilla keyPressed, so the key has no further effect.
			cir.setReturnValue(true);
			return;
		}

		// The callback may run after this method returns, so it re-checks the field before
		// replacing the text and moving the cursor to the end.
		boolean consumed = runtime.getChatInputTranslationManager().requestTabTranslationReplace(input.getValue(), translated -> {
			if (input == null) {
				return;
			}
			input.setValue(translated);
			input.moveCursorToEnd(false);
		});
		// When the manager declines, the key falls through to vanilla handling.
		if (consumed) {
			cir.setReturnValue(true);
		}
	}

	@Inject(method = "extractRenderState", at = @At("TAIL"))
	private void chattranslator$onRenderStateExtracted(GuiGraphicsExtractor drawContext, int mouseX, int mouseY, float delta, CallbackInfo callbackInfo) {
		ChatTranslatorClient runtime = ChatTranslatorClient.getInstance();
		if (runtime == null || minecraft == null || minecraft.font == null) {
			return;
		}

		// Injected at TAIL, so the preview is added after the screen's own render state.
		runtime.getOverlayRenderer().renderInputPreview(drawContext, width, height, minecraft.font);
		List<Component> hoverLines = runtime.getIncomingChatTranslationManager().getTooltipLinesForHover(minecraft, mouseX, mouseY);
		if (!hoverLines.isEmpty()) {
			drawContext.setComponentTooltipForNextFrame(minecraft.font, hoverLines, mouseX, mouseY);
		}
	}
}
