/*
 * Part of the REST backend's stand-in (see StubServer): the wallet. The balance is the user
 * record's "wallet_balance"; each change is a row (WalletDTO.Result keys, newest first). Gift codes
 * come from data/gift_codes.json and each can be redeemed once.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.util.CONST;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;
import static stubserver.StubServer.reply;

class WalletCalls {

    static final int PAGE_SIZE = 10;

    static void register(StubServer s) throws IOException {
        s.store.giftCodes.addAll(new Gson().<List<Map<String, Object>>>fromJson(s.data("gift_codes.json"),
                new TypeToken<List<Map<String, Object>>>() {}.getType()));
        s.handlers.put(CONST.METHOD_WALLET_AMOUNT, r -> list(s, r));
        s.handlers.put(CONST.METHOD_REDEEM_GIFT_CODE, r -> redeem(s, r));
    }

    /** Adds amount (negative to take it) to the user's balance and writes the row; returns the new balance. */
    static synchronized String change(StubServer s, Map<String, Object> user, String type, BigDecimal amount, String description) {
        BigDecimal balance = new BigDecimal(String.valueOf(user.get("wallet_balance"))).add(amount);
        user.put("wallet_balance", text(balance));
        s.store.wallet.add(0, map("_user_id", user.get("id"), "type", type, "text_type", amount.signum() < 0 ? "-" : "+",
                "wallet_amount", text(amount.abs()), "description", description,
                "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return String.valueOf(user.get("wallet_balance"));
    }

    static String text(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    private static Map<String, Object> list(StubServer s, Req r) {
        Map<String, Object> user = s.store.user(r.param(CONST.PN_USER_ID));
        if (user == null) return reply(CONST.SUCCESS_0, "User not found.");
        int page = r.param(CONST.PN_PAGE).isEmpty() ? 1 : Integer.parseInt(r.param(CONST.PN_PAGE));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> w : s.store.wallet) {
            if (user.get("id").equals(w.get("_user_id"))) rows.add(w);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> w : rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE))) {
            Map<String, Object> row = map();
            row.putAll(w);
            row.remove("_user_id");
            result.add(row);
        }
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Wallet");
        reply.put("wallet_balance", user.get("wallet_balance"));
        reply.put("result", result);
        return reply;
    }

    private static Map<String, Object> redeem(StubServer s, Req r) {
        Map<String, Object> user = s.store.user(r.param(CONST.PN_USER_ID));
        if (user == null) return reply(CONST.SUCCESS_0, "User not found.");
        Map<String, Object> code = null;
        for (Map<String, Object> g : s.store.giftCodes) {
            if (r.param(CONST.PN_GIFT_CODE).equalsIgnoreCase((String) g.get("code"))) code = g;
        }
        if (code == null) return reply(CONST.SUCCESS_0, "This gift code is not valid.");
        synchronized (code) {
            if (code.containsKey("_used_by")) return reply(CONST.SUCCESS_0, "This gift code has already been used.");
            code.put("_used_by", user.get("id"));
        }
        String balance = change(s, user, "Gift code", new BigDecimal((String) code.get("amount")), "Gift code " + code.get("code") + " redeemed");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "$" + code.get("amount") + " has been added to your wallet.");
        reply.put("wallet_balance", balance);
        return reply;
    }
}
