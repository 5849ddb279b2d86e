/*
 * Checks that parseChatMessages returns only top-level chat messages. Every reply beneath one,
 * including a reply to a reply, is gathered into a single flat list in depth-first order, and the
 * type, like and report fields are read along the way.
 */
package com.zalvonor.fan10.utils;

import com.zalvonor.fan10.entities.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    /**
     * Builds one message object; the responses and Flags keys are added only when given, so
     * passing null leaves them out entirely.
     */
    private static String message(int id, int parent, int type, String responses, String flags) {
        return "{\"id\":" + id + ",\"user_id\":\"5\",\"username\":\"ana\",\"message\":\"m" + id + "\","
                + "\"parent\":" + parent + ",\"type\":" + type + ",\"likes\":2,\"yourLike\":1,"
                + "\"timestamp\":{\"date\":\"2026-12-17 10:00:00\",\"timezone\":\"UTC\",\"timezone_type\":3}"
                + (responses == null ? "" : ",\"responses\":[" + responses + "]")
                + (flags == null ? "" : ",\"Flags\":[" + flags + "]") + "}";
    }

    @Test
    public void chatRepliesAreFlattenedUnderTheirTopMessageInOrder() {
        String nested = message(3, 2, 0, null, null);
        String reply = message(2, 1, 0, nested, null);
        // Message 1 (parent -1, type 3) holds replies 2 and 4, reply 2 holds reply 3, and message
        // 1 carries one report from user 9.
        String json = "[" + message(1, -1, 3, reply + "," + message(4, 1, 0, null, null),
                "{\"user_id\":9}") + "]";

        LinkedList<ChatMessage> messages = new JSONParser(RuntimeEnvironment.getApplication())
                .parseChatMessages(json);

        assertEquals(1, messages.size());
        ChatMessage top = messages.get(0);
        assertEquals(ChatMessage.MessageType.YOUTUBE, top.getType());
        assertTrue(top.isLiked());
        assertEquals("9", top.getUserReports().get(0));
        LinkedList<ChatMessage> replies = top.getResponses();
        assertEquals(3, replies.size());
        assertEquals(2, replies.get(0).getId());
        // Message 3 comes right after its parent 2 and before 4, the next reply of message 1.
        assertEquals(3, replies.get(1).getId());
        assertEquals(4, replies.get(2).getId());
        // A flattened reply keeps null as its responses, not an empty list, while a reply without
        // Flags gets an empty report list.
        assertNull(replies.get(0).getResponses());
        assertTrue(replies.get(2).getUserReports().isEmpty());
    }
}
