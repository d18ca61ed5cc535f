/*
 * Stand-in for the mail sender of the REST backend (see StubServer): a mail "sent" is written to
 * the server log and kept, so tests can read the last one.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class MailOutbox {

    /** Each mail sent: {to, subject, text}. */
    public final List<String[]> sent = new ArrayList<>();

    public void send(String to, String subject, String text) {
        sent.add(new String[]{to, subject, text});
        StubServer.log("Mail to " + to + ": " + subject + "\n" + text);
    }

    /** The last mail {to, subject, text}, or null. */
    public String[] last() {
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }
}
