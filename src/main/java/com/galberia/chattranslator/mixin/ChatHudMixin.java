/*
 * Passes each message that the chat HUD has just added to the mod's incoming-chat adapter,
 * choosing the chat path or the game path by whether the message carries a signature.
 */
package com.galberia.chattranslator.mixin;

import com.galberia.chattranslator.client.ChatTranslatorClient;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatComponent.class)
public abstract class ChatHudMixin {

	// Every chat line, player or game, goes through this method on its way to the HUD
	@Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/multiplayer/chat/GuiMessageTag;)V", at = @At("TAIL"))
	private void chattranslator$onAddMessage(Component message, MessageSignature signature, GuiMessageTag tag, CallbackInfo callbackInfo) {
		ChatTranslatorClient runtime = ChatTranslatorClient.getInstance();
		// While getInstance returns null, messages are dropped here rather than queued.
		if (runtime == null) {
			return;
		}

		if (signature != null) {
			// The adapter gets only the signature's hashCode, an int, not the signature itself.
			runtime.getIncomingChatEventAdapter().onIncomingChatMessage(message, signature.hashCode());
		} else {
			runtime.getIncomingChatEventAdapter().onIncomingGameMessage(message);
		}
	}
}
