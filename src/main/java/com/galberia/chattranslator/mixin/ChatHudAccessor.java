/*
 * Exposes the chat HUD's private wrapped-line list and scroll offset, and its scale, width and
 * line-height getters, through Mixin-generated accessor and invoker methods.
 */
package com.galberia.chattranslator.mixin;

import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChatComponent.class)
public interface ChatHudAccessor {
	/**
	 * Mixin returns the field's own list object, so changes made through it alter the chat HUD's
	 * lines.
	 */
	@Accessor("trimmedMessages")
	List<GuiMessage.Line> chattranslator$getVisibleMessages();

	@Accessor("chatScrollbarPos")
	int chattranslator$getScrolledLines();

	@Invoker("getScale")
	double chattranslator$invokeGetScale();

	@Invoker("getWidth")
	int chattranslator$invokeGetWidth();

	@Invoker("getLineHeight")
	int chattranslator$invokeGetLineHeight();
}
