package net.minecraft.network.chat;

/** Stand-in for the signature of a signed player chat message. */
public record MessageSignature(byte[] bytes) {
}
