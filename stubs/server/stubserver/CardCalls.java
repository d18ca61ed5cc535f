/*
 * Part of the REST backend's stand-in (see StubServer): saved cards. A card keeps only its brand
 * and last four digits (taken from the number) and the holder's name; the number, expiry and CVV
 * are checked as a card processor would and then dropped.
 */
package stubserver;

import com.it.helthee.util.CONST;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;
import static stubserver.StubServer.reply;

class CardCalls {

    static void register(StubServer s) {
        s.handlers.put(CONST.METHOD_CARD_LIST, r -> list(s, r));
        s.handlers.put(CONST.METHOD_ADD_CARD, r -> add(s, r));
        s.handlers.put(CONST.METHOD_REMOVE_CREDIT_CARD, r -> remove(s, r));
    }

    /** The user's cards as CardDTO.Result rows (id, name, brand, last4). */
    static List<Map<String, Object>> cards(StubServer s, String userId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.store.cards) {
            if (userId.equals(c.get("_user_id"))) rows.add(map("id", c.get("id"), "name", c.get("name"),
                    "brand", c.get("brand"), "last4", c.get("last4")));
        }
        return rows;
    }

    private static Map<String, Object> list(StubServer s, Req r) {
        if (s.store.user(r.param(CONST.PN_USER_ID)) == null) return reply(CONST.SUCCESS_0, "User not found.");
        List<Map<String, Object>> rows = cards(s, r.param(CONST.PN_USER_ID));
        if (rows.isEmpty()) return reply(CONST.SUCCESS_0, "No saved cards yet. Tap + to add one.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Card list");
        reply.put("result", rows);
        return reply;
    }

    private static Map<String, Object> add(StubServer s, Req r) {
        String userId = r.param(CONST.PN_USER_ID);
        if (s.store.user(userId) == null) return reply(CONST.SUCCESS_0, "User not found.");
        String number = r.param(CONST.PN_CARD_NUMBER).replaceAll("[ -]", "");
        if (!luhn(number)) return reply(CONST.SUCCESS_0, "Your card number is incorrect.");
        int month, year;
        try {
            month = Integer.parseInt(r.param(CONST.PN_EXP_MONTH));
            year = 2000 + Integer.parseInt(r.param(CONST.PN_EXP_YEAR));
        } catch (NumberFormatException e) {
            return reply(CONST.SUCCESS_0, "Your card's expiration date is invalid.");
        }
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return reply(CONST.SUCCESS_0, "Your card has expired.");
        }
        if (!r.param(CONST.PN_CVV).matches("[0-9]{3,4}")) return reply(CONST.SUCCESS_0, "Your card's security code is invalid.");
        Map<String, Object> card = map("_user_id", userId, "id", s.store.nextId(),
                "name", r.param(CONST.PN_CARD_HOLDER_NAME), "brand", brand(number),
                "last4", number.substring(number.length() - 4));
        s.store.cards.add(card);
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Your card has been added.");
        reply.put("result", cards(s, userId));
        return reply;
    }

    private static Map<String, Object> remove(StubServer s, Req r) {
        Map<String, Object> card = Store.find(s.store.cards, "id", r.param(CONST.PN_CARD_ID));
        if (card == null || !r.param(CONST.PN_USER_ID).equals(card.get("_user_id"))) {
            return reply(CONST.SUCCESS_0, "Card not found.");
        }
        s.store.cards.remove(card);
        return reply(CONST.SUCCESS_1, "Your card has been removed.");
    }

    static boolean luhn(String digits) {
        if (!digits.matches("[0-9]{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The brand names CardListAdapter knows, from the number's leading digits. */
    static String brand(String n) {
        int two = Integer.parseInt(n.substring(0, 2));
        int four = Integer.parseInt(n.substring(0, 4));
        if (n.startsWith("4")) return "Visa";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "MasterCard";
        if (two == 34 || two == 37) return "American Express";
        if (two == 36 || two == 38 || (four >= 3000 && four <= 3059)) return "Diners Club";
        if (n.startsWith("6011") || two == 65 || (four >= 6440 && four <= 6499)) return "Discover";
        if (four >= 3528 && four <= 3589) return "JCB";
        return "Unknown";
    }
}
