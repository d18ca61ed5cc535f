/*
 * Tests the member's chat in the app against a real XMPP server on localhost, with a second Smack
 * connection playing the trainer. A test resets both users' chat accounts first (twoUsers). It may
 * then put the trainer online (partnerOnline), which collects every chat message the trainer
 * receives into got. After that it starts the app's chat service and opens MyChat. Checks read the
 * screen's texts, the member's stored rows through DBHelper, the server's presence report over
 * HTTP and the stub server's pushes. partnerOnline and partnerSays need twoUsers to have set t and
 * m first, and partnerSays needs partner to be connected.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.CONST;
import com.it.helthee.util.ChatService;
import com.it.helthee.util.DBHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Chat between a member (the app) and a trainer (driven through Smack) on the real prosody. */
public class ChatTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UserDTO trainer, member;
    /**
     * The trainer's and the member's user ids, used both as chat user names and as their
     * passwords.
     */
    private String t, m;
    private XMPPConnection partner;
    /**
     * A copy-on-write list, because Smack's listener adds to it on its own thread while the test
     * thread streams over it.
     */
    private final List<Message> got = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void chatServer() throws Exception {
        startChatServer();
    }

    /**
     * Clears BaseActivity's static connection and chat user name as well as closing both
     * connections, so the next test starts with the app not signed in to chat.
     */
    @After
    public void disconnect() {
        if (partner != null) partner.disconnect();
        if (BaseActivity.xmppConnection != null) BaseActivity.xmppConnection.disconnect();
        BaseActivity.xmppConnection = null;
        BaseActivity.chatUserName = "";
    }

    /** A trainer and a member with no chat account yet; the member is the one signed in to the app. */
    private void twoUsers() throws Exception {
        trainer = signedIn(CONST.PN_TRAINER);
        member = signedIn(CONST.PN_MEMBER);
        t = trainer.getResult().getId();
        m = member.getResult().getId();
        // For each id a login is tried with the id as both name and password. If it succeeds, the
        // account is deleted so that the chat service has to register it again. If login throws
        // because there is no account, the new connection is only closed.
        for (String id : new String[]{t, m}) {
            XMPPConnection c = connection();
            try {
                c.login(id, id);
                c.getAccountManager().deleteAccount(); // the server closes the stream
            } catch (XMPPException none) {
                c.disconnect();
            }
        }
    }

    private static XMPPConnection connection() throws Exception {
        // Plain port 5222 with service name localhost, which matches the "id@localhost" JIDs used
        // throughout.
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("localhost", 5222, "localhost"));
        c.connect();
        return c;
    }

    /** The trainer's own app, as far as chat goes: registered, signed in, "Available"; keeps what it receives. */
    private void partnerOnline() throws Exception {
        partner = connection();
        try {
            // An XMPPException here is taken to mean the account already exists, for example when
            // a test brings the trainer back online a second time, so it is ignored.
            partner.getAccountManager().createAccount(t, t);
        } catch (XMPPException exists) {
        }
        // Registered before login and presence, so nothing the server delivers once the trainer is
        // available is missed, including a message kept while the trainer was offline.
        partner.addPacketListener(p -> got.add((Message) p), new MessageTypeFilter(Message.Type.chat));
        partner.login(t, t);
        Presence p = new Presence(Presence.Type.available);
        p.setStatus("Available");
        partner.sendPacket(p);
    }

    private void partnerSays(String text) throws Exception {
        // Addressed to the member's bare JID. The body is the JSON object (msg, id, image, name)
        // that the app's own messages carry, as the tests read them back.
        Message msg = new Message(m + "@localhost", Message.Type.chat);
        msg.setBody(new JSONObject().put("msg", text).put("id", t).put("image", "")
                .put("name", trainer.getResult().getFullName()).toString());
        partner.sendPacket(msg);
    }

    private Message partnerGot(String text) {
        // Waits until some received body contains the text, then returns the first such message.
        // It returns null if none arrived, and the caller's getBody then fails.
        settle(() -> got.stream().anyMatch(g -> g.getBody() != null && g.getBody().contains(text)));
        return got.stream().filter(g -> g.getBody() != null && g.getBody().contains(text)).findFirst().orElse(null);
    }

    private static String presence(String id) throws Exception {
        // Asks the server's presence HTTP endpoint on port 9090 for the XML status of the user's
        // JID. The \A delimiter makes Scanner return the whole response as one token.
        URL url = new URL("http://localhost:9090/plugins/presence/status?jid=" + id + "@localhost&type=xml");
        try (Scanner s = new Scanner(url.openStream()).useDelimiter("\\A")) {
            return s.next();
        }
    }

    /** MainActivity starts ChatService; the host runs it. */
    private void startChatService() {
        // Robolectric records the service that MainActivity starts rather than running it. The
        // test checks which service was asked for, then builds it with that same intent and
        // delivers one start command (flags 0, start id 1).
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ChatService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
    }

    /** The chat service started; the app is signed in once prosody reports it available. */
    private void appSignedInToChat() throws Exception {
        startChatService();
        // Polls the member's presence until the server reports status Available. An exception
        // while the server isn't answering counts as not yet.
        assertTrue(settle(() -> {
            try {
                return presence(m).contains("<status>Available</status>");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** The booking's chat button (MemberBookingDetail tv_chat): MyChat with the trainer as partner. */
    private MyChat chatFromBooking() {
        return Robolectric.buildActivity(MyChat.class, chatWith(trainer)).setup().get();
    }

    /**
     * The partner's id goes into both "to" and "id", and className names the booking detail as the
     * screen that opened the chat.
     */
    private Intent chatWith(UserDTO partner) {
        Intent intent = new Intent(app, MyChat.class);
        intent.putExtra("name", partner.getResult().getFullName());
        intent.putExtra("to", partner.getResult().getId());
        intent.putExtra("id", partner.getResult().getId());
        intent.putExtra("image", partner.getResult().getUserImage());
        intent.putExtra("className", "MemberBookingDetail");
        return intent;
    }

    private void send(MyChat chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.iv_send).performClick();
    }

    /** The member's stored rows with the trainer: "message/type/send_status". */
    private String rows() {
        // Columns 3, 4 and 7 of each row are joined by '/' and each row ends with ';'. For
        // example, "See you at six/2/1;On my way/1/1;" is one received and one sent message, both
        // with send_status 1, and "Written offline/1/0;" is a sent one still unsent.
        StringBuilder out = new StringBuilder();
        try (Cursor c = new DBHelper(app).getUserChat(m, t)) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                out.append(c.getString(3)).append('/').append(c.getString(4)).append('/').append(c.getString(7)).append(';');
            }
        }
        return out.toString();
    }

    @Test
    public void chatServiceRegistersUnknownUserAndSignsIn() throws Exception {
        twoUsers();
        appSignedInToChat();
        // After the service registers and signs in, the connection's user is the member's JID with
        // the resource Smack.
        assertEquals(m + "@localhost/Smack", BaseActivity.xmppConnection.getUser());
        assertTrue(BaseActivity.xmppConnection.isAuthenticated());
    }

    @Test
    public void chatFromBookingShowsHistoryPresenceTypingSendAndReceive() throws Exception {
        twoUsers();
        partnerOnline();
        appSignedInToChat();
        // Seeds one stored message from the trainer, dated 5 Jan 2020, which the screen must show
        // under "05 Jan 2020" next to the trainer's name.
        new DBHelper(app).insert(m, t, "See you at six", "2", "2020-01-05 10:00:00", "1", "1");
        MyChat chat = chatFromBooking();
        assertTrue(settle(() -> texts(chat).contains("Online")));
        assertTrue(texts(chat).toString(), texts(chat).containsAll(List.of(trainer.getResult().getFullName(),
                "05 Jan 2020", "See you at six")));

        ((EditText) chat.findViewById(R.id.et_message)).setText("On my");
        // Only typing, with no send, must reach the trainer as a chat packet carrying a
        // jabber:state:event "state" extension whose composing value is "true".
        assertTrue(settle(() -> got.stream().anyMatch(g -> g.getExtension("state", "jabber:state:event") != null
                && "true".equals(((DefaultPacketExtension) g.getExtension("state", "jabber:state:event")).getValue("composing")))));
        send(chat, "On my way");
        JSONObject body = new JSONObject(partnerGot("On my way").getBody());
        assertEquals(m, body.getString("id"));
        // The name in the sent JSON is first and last name joined by a space, not getFullName.
        assertEquals(member.getResult().getFirstName() + " " + member.getResult().getLastName(), body.getString("name"));
        assertTrue(texts(chat).contains("On my way"));
        assertEquals("See you at six/2/1;On my way/1/1;", rows());

        partnerSays("Great, the gate is open");
        assertTrue(settle(() -> texts(chat).contains("Great, the gate is open")));
        assertTrue(rows().endsWith("Great, the gate is open/2/1;"));
        // With the trainer online, no offline-chat push may have been queued for them.
        assertTrue(server.store.takePushes(t).stream().noneMatch(p -> CONST.NT_OFFLINE_CHAT.equals(p.get("location"))));
    }

    @Test
    public void offlinePartnerIsShownOfflineGetsPushAndTheKeptMessage() throws Exception {
        twoUsers();
        partnerOnline();
        // The trainer's account now exists but is offline, so the server keeps the member's
        // message and the stub server queues a push.
        partner.disconnect();
        appSignedInToChat();
        MyChat chat = chatFromBooking();
        assertTrue(settle(() -> texts(chat).contains("Offline")));
        send(chat, "Are you coming?");
        assertTrue(settle(() -> server.store.takePushes(t).stream().anyMatch(p -> CONST.NT_OFFLINE_CHAT.equals(p.get("location")))));

        // Coming back online makes the server hand the kept message to the listener registered in
        // partnerOnline.
        partnerOnline();
        assertEquals("Are you coming?", new JSONObject(partnerGot("Are you coming?").getBody()).getString("msg"));
    }

    @Test
    public void messagesWrittenWhileNotConnectedAreSentAfterSignIn() throws Exception {
        twoUsers();
        partnerOnline();
        // The app was never signed in to chat here, so the send below stores its row with
        // send_status 0. The test then waits for delivery and for the row to turn to 1.
        MyChat chat = chatFromBooking();
        send(chat, "Written offline");
        assertEquals("Written offline/1/0;", rows());
        assertTrue(settle(() -> texts(chat).contains("Written offline")));

        assertEquals("Written offline", new JSONObject(partnerGot("Written offline").getBody()).getString("msg"));
        assertTrue(settle(() -> rows().equals("Written offline/1/1;")));
    }

    @Test
    public void messageKeptWhileSignedOffArrivesAtTheNextSignIn() throws Exception {
        twoUsers();
        partnerOnline();
        appSignedInToChat();
        // Drops the app's connection and clears the static one so that the next appSignedInToChat
        // makes a new sign-in. The wait below lets the server see the member unavailable, so the
        // trainer's message is kept rather than delivered.
        BaseActivity.xmppConnection.disconnect();
        BaseActivity.xmppConnection = null;
        assertTrue(settle(() -> {
            try {
                return !presence(m).contains("Available");
            } catch (Exception e) {
                return false;
            }
        }));
        partnerSays("Kept for you");
        appSignedInToChat();
        assertTrue(settle(() -> rows().contains("Kept for you/2/")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 101 is the one the app posts for an incoming chat; the same id is
        // checked in the last test.
        assertTrue(settle(() -> shadowOf(nm).getNotification(101) != null));
        assertTrue(texts(chatFromBooking()).contains("Kept for you"));
    }

    /** With the chat server down, the app tries once and leaves the next try to the chat service. */
    @Test
    public void aChatServerThatCantBeReachedIsNotAskedAgainAndAgain() throws Exception {
        twoUsers();
        // Stops the chat server by destroying each child process whose command line contains its
        // name, then waits until chatServerUp reports it down.
        ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("prosody"))
                .forEach(ProcessHandle::destroy);
        assertTrue(settle(() -> !chatServerUp()));
        try {
            startChatService();
            // An identity set counts distinct connection objects, so each new connection the app
            // creates counts as one more try.
            Set<XMPPConnection> tried = Collections.newSetFromMap(new IdentityHashMap<>());
            // For three seconds the closure samples BaseActivity.xmppConnection each time settle
            // evaluates it, returning true only once that time has passed.
            long end = System.currentTimeMillis() + 3000;
            settle(() -> {
                if (BaseActivity.xmppConnection != null) tried.add(BaseActivity.xmppConnection);
                return System.currentTimeMillis() > end;
            });
            assertTrue(tried.size() + " tries", tried.size() <= 1);
        } finally {
            // Restarts the server in finally, so that later tests have it even when the assertion
            // fails.
            startChatServer();
        }
    }

    /** A chat opened over the one on screen (MyChat is single-top, as a notification's tap finds it) is the
     *  one shown after the screen is recreated. */
    @Test
    public void theChatOpenedOverAnotherStaysWhenTheScreenIsRecreated() throws Exception {
        UserDTO first = signedIn(CONST.PN_TRAINER), other = signedIn(CONST.PN_TRAINER);
        signedIn(CONST.PN_MEMBER);
        ActivityController<MyChat> chat = Robolectric.buildActivity(MyChat.class, chatWith(first)).setup();
        // newIntent hands the second trainer's chat to the same instance, as single-top does. The
        // rebuild below from getIntent() shows the second trainer only if the activity kept that
        // new intent as its own.
        chat.newIntent(chatWith(other));
        chat.pause().stop().destroy();
        MyChat again = Robolectric.buildActivity(MyChat.class, chat.get().getIntent()).setup().get();   // as the system relaunches it
        assertTrue(texts(again).contains(other.getResult().getFullName()));
    }

    @Test
    public void messageFromSomeoneNotOpenShowsNotificationThatOpensTheChat() throws Exception {
        twoUsers();
        partnerOnline();
        appSignedInToChat();
        partnerSays("Running late");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(settle(() -> shadowOf(nm).getNotification(101) != null));
        Notification n = shadowOf(nm).getNotification(101);
        assertEquals("You have a new message from " + trainer.getResult().getFullName(),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The notification's content intent must open MyChat on the trainer's chat, and opening it
        // must cancel notification 101.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        MyChat chat = Robolectric.buildActivity(MyChat.class, open).setup().get();
        assertTrue(texts(chat).toString(), texts(chat).containsAll(List.of(trainer.getResult().getFullName(), "Running late")));
        assertEquals(null, shadowOf(nm).getNotification(101));
    }
}
