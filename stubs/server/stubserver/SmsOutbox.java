/*
 * Stand-in for the SMS gateway of the REST backend (see StubServer): a text "sent" to a phone is
 * written to the server log and kept, so tests can read the last one.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class SmsOutbox {

    /** Each text sent: {phone, text}. */
    public final List<String[]> sent = new ArrayList<>();

    public void send(String phone, String text) {
        sent.add(new String[]{phone, text});
        StubServer.log("SMS to " + phone + ": " + text);
    }

    /** The text of the last SMS, or null. */
    public String last() {
        return sent.isEmpty() ? null : sent.get(sent.size() - 1)[1];
    }

    /** The code in the last SMS: the 4 characters after its first ": ", as util/SmsReceiver reads it. */
    public String lastCode() {
        String text = last();
        return text == null ? null : text.substring(text.indexOf(':') + 2, text.indexOf(':') + 6);
    }
}
