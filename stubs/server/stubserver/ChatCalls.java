/*
 * Part of the REST backend's stand-in (see StubServer): the chat push. MyChat calls it when the
 * presence check finds the partner offline; the partner gets a notification row and a queued
 * NT_OFFLINE_CHAT push, which makes the partner's app sign in to the chat server and take the
 * message that prosody kept for it.
 */
package stubserver;

import com.it.helthee.util.CONST;

import java.util.Map;

import static stubserver.StubServer.reply;

class ChatCalls {

    static void register(StubServer s) {
        s.handlers.put(CONST.METHOD_CHAT_NOTIFICATION, r -> chatNotification(s, r));
    }

    private static Map<String, Object> chatNotification(StubServer s, Req r) {
        String userId = r.param(CONST.PN_USER_ID);
        if (s.store.user(userId) == null) return reply(CONST.SUCCESS_0, "No such user.");
        s.store.notify(userId, CONST.NT_OFFLINE_CHAT, "New message", "You have a new chat message.", "");
        return reply(CONST.SUCCESS_1, "Notification sent.");
    }
}
