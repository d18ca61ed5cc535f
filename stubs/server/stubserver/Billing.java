/*
 * Stand-in for the card payment processor behind the REST backend (see StubServer). Asked to charge
 * a saved card, it answers unpaid, as billing stand-ins here must; only a test sets paid, and then
 * each charge goes through with a new transaction id.
 */
package stubserver;

import java.math.BigDecimal;

public class Billing {

    /** Whether charges go through: false, unless a test sets it. */
    public static boolean paid;
    public static final String UNPAID = "Your card could not be charged. Please try another card.";
    private static int transactions;

    /** Charges amount to the card; its transaction id, or null when the charge is not paid. */
    static synchronized String charge(Object cardId, BigDecimal amount) {
        if (!paid) return null;
        StubServer.log("Billing: card " + cardId + " charged " + amount);
        return "txn_" + (++transactions);
    }
}
