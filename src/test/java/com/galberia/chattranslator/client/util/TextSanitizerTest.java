package com.galberia.chattranslator.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextSanitizerTest {
    private final TextSanitizer sanitizer = new TextSanitizer();

    @Test
    void dropsFormattingCodesControlCharactersAndExtraSpace() {
        assertEquals("Hello world", sanitizer.normalize(" \u00a7aHello\u00a7r \u0007  world\t"));
        assertEquals("look", sanitizer.toDetectionText("look https://x.org @Steve"));
        assertEquals("abcdefg...", sanitizer.truncate("abcdefghijk", 10));
    }

    @Test
    void findsTheChatBodyBehindANameOrAPrefix() {
        assertEquals("hi all", sanitizer.extractChatMessageBody("<Bob> hi all"));
        assertEquals("hi all", sanitizer.extractChatMessageBody("[VIP] Bob: hi all"));
        assertEquals("<> hi", sanitizer.extractChatMessageBody("<> hi"));
        assertEquals("so I think that we should: go", sanitizer.extractChatMessageBody("so I think that we should: go"));
    }
}
