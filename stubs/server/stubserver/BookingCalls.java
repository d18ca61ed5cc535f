/*
 * Part of the REST backend's stand-in (see StubServer): the booking store (Store.bookings) and the
 * calls that make a booking: book (METHOD_BOOK_AN_APPOINTMENT), the member's health notes
 * (METHOD_MEDICAL_HISTORY), promo codes (METHOD_PROMO_CODE, data/promo_codes.json) and friends to
 * split with (METHOD_ADD_FRIEND).
 *
 * A booking keeps every field the book call sends, under its CONST.PN_* name (workout_type_id,
 * address_lat, split_email, card_id, timezone...), and the TrainerBookingDetailDTO.Result keys that
 * are facts of the booking: appointment_id (text) and booking_id (number), member_* and trainer_*
 * (trainer_id "" until a trainer is hired), create_by, show_trainer_preference, session_type,
 * session_mode, workout_type (a CONST workout code), available_start/end_time (epoch seconds), amount
 * (the price before promo), promo_code/promo_amount, total_amount (what the session costs in all:
 * after promo, plus the extra fee when split), tax_percentage/tax_amount (tax included in the price),
 * is_split, each_friend_payment (each payer's share), other_member_info (the split friends: _id ""
 * when not a user yet, status "pending" until they pay), transaction_id (the member's card charge),
 * accept_time (epoch seconds as text, set when a trainer is hired; the detail's 10-minute cancel rule).
 * Server-only: "_state" (below), "_applicants" (ids of trainers who applied), "_payments" (one row a
 * payer: user_id, email, share, wallet, card, card_id, transaction_id). The detail, list and action
 * calls work out status/show_status and the per-viewer flags (accept, cancel, chat, you_pay...) from
 * _state and who asks.
 *
 * _state:
 *   HIRE        booked with a trainer chosen from a profile; that trainer accepts (HIRED) or rejects
 *               (REJECTED) it (METHOD_CHANGE_STATUS_HIRE_APPOINTMENT).
 *   REJECTED    the member may resend it to the trainer (HIRE) or open it to all (OPEN).
 *   OPEN        an open request: trainers within the base-URL radius of its address see it and apply
 *               (METHOD_ACCEPT_APPOINTMENT, into _applicants); the member hires one of them
 *               (METHOD_CHANGE_STATUS_BY_MEMBER ACCEPT: HIRED, trainer_* set) or rejects one.
 *   HIRED       chat on both sides; either side may cancel (CANCELLED).
 *   ON_WORKOUT  the trainer started the workout.
 *   COMPLETE    the trainer completed it and reviewed the member; the member completes the payment.
 *   PAID        the member completed the payment and rates the trainer; both see the receipt; it
 *               counts in the trainer's earnings.
 *   CANCELLED
 * The member's part (the total, or the member's share when split) is paid when booking: the wallet
 * part off wallet_balance, the rest charged to the card by Billing; a refused charge refuses the
 * booking. Friends pay their share when they accept (METHOD_ADD_CARD_FRIEND). Each step queues a
 * notification and push for the other side (store.notify, locationkey = appointment_id).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.util.CONST;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static stubserver.StubServer.map;
import static stubserver.StubServer.reply;

class BookingCalls {

    static final String HIRE = "hire";
    static final String REJECTED = CONST.REJECT;
    static final String OPEN = CONST.PN_OPEN;
    static final String HIRED = CONST.ACCEPT;
    static final String ON_WORKOUT = CONST.ON_WORKOUT;
    static final String COMPLETE = CONST.COMPLETE;
    static final String PAID = CONST.COMPLETE_PAYMENT;
    static final String CANCELLED = CONST.CANCEL;
    /** show_status of each state. */
    static final Map<String, String> SHOW_STATUS = Map.of(HIRE, "waiting for the trainer", REJECTED,
            "rejected by the trainer", OPEN, "open request", HIRED, "trainer hired", ON_WORKOUT, "on workout",
            COMPLETE, "completed, payment due", PAID, "paid", CANCELLED, "cancelled");
    /** The states in each tab of My bookings. */
    static final Map<String, List<String>> TABS = Map.of(CONST.PN_TYPE_NEW, List.of(HIRE, REJECTED, OPEN),
            CONST.PN_TYPE_CURRENT, List.of(HIRED, ON_WORKOUT, COMPLETE), CONST.PN_TYPE_HISTORY, List.of(PAID, CANCELLED));
    static final int PAGE_SIZE = 10;
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    static void register(StubServer s) throws IOException {
        s.store.promoCodes.addAll(new Gson().<List<Map<String, Object>>>fromJson(s.data("promo_codes.json"),
                new TypeToken<List<Map<String, Object>>>() {}.getType()));
        s.handlers.put(CONST.METHOD_BOOK_AN_APPOINTMENT, r -> book(s, r));
        s.handlers.put(CONST.METHOD_MEDICAL_HISTORY, r -> medicalHistory(s, r));
        s.handlers.put(CONST.METHOD_PROMO_CODE, r -> promoCode(s, r));
        s.handlers.put(CONST.METHOD_ADD_FRIEND, r -> addFriend(s, r));
    }

    private static Map<String, Object> medicalHistory(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        u.put("medical_history", r.param(CONST.PN_MEDICAL_HISTORY).trim());
        return AccountCalls.userReply("Your health notes have been saved.", u);
    }

    private static Map<String, Object> promoCode(StubServer s, Req r) {
        if (s.store.user(r.param(CONST.PN_USER_ID)) == null) return reply(CONST.SUCCESS_0, "User not found.");
        Map<String, Object> promo = promo(s, r.param(CONST.PN_PROMO_CODE));
        String problem = promoProblem(s, r.param(CONST.PN_USER_ID), promo);
        if (problem != null) return reply(CONST.SUCCESS_0, problem);
        BigDecimal off = promoAmount(promo, money(r.param(CONST.PN_AMOUNT)));
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Promo code " + promo.get("code") + ": $" + off + " off.");
        reply.put("promo_amount", off.toPlainString());
        reply.put("promo_code", promo.get("code"));
        reply.put("code_type", promo.get("type"));
        return reply;
    }

    static Map<String, Object> promo(StubServer s, String code) {
        for (Map<String, Object> p : s.store.promoCodes) {
            if (code.trim().equalsIgnoreCase((String) p.get("code"))) return p;
        }
        return null;
    }

    /** Why the member can't use this promo code, or null. */
    static String promoProblem(StubServer s, String memberId, Map<String, Object> promo) {
        if (promo == null) return "This promo code is not valid.";
        if (promo.containsKey("expires") && LocalDate.now().isAfter(LocalDate.parse((String) promo.get("expires")))) {
            return "This promo code has expired.";
        }
        for (Map<String, Object> b : s.store.bookings) {
            if (memberId.equals(b.get("member_id")) && promo.get("code").equals(b.get("promo_code"))) {
                return "You have already used this promo code.";
            }
        }
        return null;
    }

    static BigDecimal promoAmount(Map<String, Object> promo, BigDecimal amount) {
        BigDecimal value = new BigDecimal((String) promo.get("value"));
        BigDecimal off = "percent".equals(promo.get("type")) ? amount.multiply(value).divide(BigDecimal.valueOf(100)) : value;
        return off.min(amount).setScale(2, RoundingMode.HALF_UP);
    }

    private static Map<String, Object> addFriend(StubServer s, Req r) {
        String problem = friendsProblem(emails(r.param(CONST.PN_EMAIL)), r.param(CONST.PN_LOGIN_EMAIL));
        if (problem != null) return reply(CONST.SUCCESS_0, problem);
        return reply(CONST.SUCCESS_1, "Your friends will be asked to pay their share when you book.");
    }

    /** A JSON array of emails, or null. */
    private static List<String> emails(String json) {
        try {
            return new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** What is wrong with the friends' emails to split with, or null. */
    static String friendsProblem(List<String> emails, String ownEmail) {
        if (emails == null) return "Please add your friends' emails.";
        Set<String> seen = new HashSet<>();
        for (String e : emails) {
            if (e == null || !e.trim().matches(EMAIL)) return "This email is not valid: " + e;
            if (e.trim().equalsIgnoreCase(ownEmail)) return "You can't split a session with yourself.";
            if (!seen.add(e.trim().toLowerCase())) return "This friend is added twice: " + e;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> book(StubServer s, Req r) {
        Map<String, Object> member = s.store.user(r.param(CONST.PN_USER_ID));
        if (member == null) return reply(CONST.SUCCESS_0, "User not found.");
        Map<String, Object> base = UrlCall.urls(s);
        Map<String, Object> urls = (Map<String, Object>) base.get("result");
        String type = r.param(CONST.PN_SESSION_TYPE);
        String mode = r.param(CONST.PN_SESSION_MODE);
        String price = (String) urls.get(type.equals(CONST.SESSION_TYPE_SINGLE) ? "single_amount"
                : type.equals(CONST.SESSION_TYPE_PAIR) ? "pair_amount" : type.equals(CONST.SESSION_TYPE_GROUP) ? "small_group_amount" : "-");
        if (price == null) return reply(CONST.SUCCESS_0, "Please choose a single, pair or group session.");
        if (!mode.equals(CONST.SESSION_MODE_TRAINING) && !mode.equals(CONST.SESSION_MODE_YOGA)) {
            return reply(CONST.SUCCESS_0, "Please choose training or yoga.");
        }
        if (Store.find((List<Map<String, Object>>) base.get("workout_type"), "id", r.param(CONST.PN_WORKOUT_TYPE)) == null) {
            return reply(CONST.SUCCESS_0, "Please choose a workout.");
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date start;
        try {
            start = utc.parse(r.param(CONST.PN_AVAILABLE_START_TIME));
        } catch (ParseException e) {
            return reply(CONST.SUCCESS_0, "Please choose the day and start time.");
        }
        if (start.before(new Date())) return reply(CONST.SUCCESS_0, "This start time has passed. Please choose another.");
        double lat, lng;
        try {
            lat = Double.parseDouble(r.param(CONST.PN_ADDRESS_LAT));
            lng = Double.parseDouble(r.param(CONST.PN_ADDRESS_LONG));
        } catch (NumberFormatException e) {
            return reply(CONST.SUCCESS_0, "Please choose the address of the session.");
        }
        double radius = Double.parseDouble((String) base.get("radius"));
        boolean served = false;
        for (Map<String, Object> c : (List<Map<String, Object>>) base.get("radius_lat_long")) {
            served |= UrlCall.distance(lat, lng, ((Number) c.get("lat")).doubleValue(), ((Number) c.get("long")).doubleValue()) < radius;
        }
        if (!served) return reply(CONST.SUCCESS_0, "Sorry, we don't offer sessions at this address yet.");
        String trainerId = r.param(CONST.PN_TRAINER_ID);
        Map<String, Object> trainer = trainerId.isEmpty() ? null : s.store.user(trainerId);
        if (!trainerId.isEmpty() && (trainer == null || !CONST.PN_TRAINER.equals(trainer.get("user_type")))) {
            return reply(CONST.SUCCESS_0, "This trainer is not available.");
        }

        BigDecimal amount = money(price), off = BigDecimal.ZERO;
        String code = r.param(CONST.PN_PROMO_CODE);
        if (!code.isEmpty()) {
            Map<String, Object> promo = promo(s, code);
            String problem = promoProblem(s, (String) member.get("id"), promo);
            if (problem != null) return reply(CONST.SUCCESS_0, problem);
            off = promoAmount(promo, amount);
            code = (String) promo.get("code");
        }
        BigDecimal total = amount.subtract(off);
        if (!same(r.param(CONST.PN_TOTAL_AMOUNT), total)) {
            return reply(CONST.SUCCESS_0, "This session costs $" + total + ". Please book it again.");
        }
        boolean split = CONST.YES.equals(r.param(CONST.PN_IS_SPLIT));
        List<String> friends = split ? emails(r.param(CONST.PN_SPIT_EMAIL)) : List.of();
        if (split) {
            if (type.equals(CONST.SESSION_TYPE_SINGLE)) return reply(CONST.SUCCESS_0, "A single session can't be split.");
            String problem = friendsProblem(friends, (String) member.get("email"));
            if (problem != null) return reply(CONST.SUCCESS_0, problem);
            String limit = type.equals(CONST.SESSION_TYPE_PAIR) ? "pair_limit" : "group_limit";
            if (friends.isEmpty() || friends.size() > Integer.parseInt((String) urls.get(limit))) {
                return reply(CONST.SUCCESS_0, (String) urls.get(limit + "_msg"));
            }
        }
        BigDecimal full = split ? total.add(money(urls.get("Extra_fee"))) : total;
        BigDecimal share = full.divide(BigDecimal.valueOf(friends.size() + 1), 2, RoundingMode.HALF_UP);

        BigDecimal balance = money(member.get("wallet_balance")), fromWallet = BigDecimal.ZERO;
        if (CONST.YES.equals(r.param(CONST.PN_WALLET_USED))) {
            if (!same(r.param(CONST.PN_WALLET_BALANCE), balance)) {
                Map<String, Object> reply = reply(CONST.SUCCESS_2, "Your wallet balance is now $" + balance + ". Please check what is left to pay.");
                reply.put("my_wallet", member.get("wallet_balance"));
                return reply;
            }
            fromWallet = balance.min(share);
            if (!same(r.param(CONST.PN_WALLET_USED_AMOUNT), fromWallet)) {
                return reply(CONST.SUCCESS_0, "$" + fromWallet + " of your wallet goes to this booking. Please book it again.");
            }
        }
        BigDecimal byCard = share.subtract(fromWallet);
        String transaction = "";
        if (byCard.signum() > 0) {
            Map<String, Object> card = Store.find(s.store.cards, "id", r.param(CONST.PN_CARD_ID));
            if (card == null || !member.get("id").equals(card.get("_user_id"))) {
                return reply(CONST.SUCCESS_0, "Please choose a card to pay $" + byCard + ".");
            }
            transaction = Billing.charge(card.get("id"), byCard);
            if (transaction == null) return reply(CONST.SUCCESS_0, Billing.UNPAID);
        }

        String id = s.store.nextId();
        String walletBalance = fromWallet.signum() > 0
                ? WalletCalls.change(s, member, "Booking", fromWallet.negate(), "Booking " + id) : (String) member.get("wallet_balance");
        List<Map<String, Object>> others = new ArrayList<>();
        for (String email : friends) {
            Map<String, Object> f = AccountCalls.byLoginId(s, email.trim());
            others.add(map("_id", f == null ? "" : f.get("id"), "name", f == null ? email.trim() : f.get("full_name"),
                    "email", email.trim(), "image", f == null ? "" : f.get("user_image"), "status", "pending",
                    "rating", f == null ? "" : f.get("average_member_rating"), "is_delete", CONST.YES));
        }
        BigDecimal tax = new BigDecimal(UrlCall.TAX_PERCENTAGE);
        long startTime = start.getTime() / 1000;
        Map<String, Object> b = new LinkedHashMap<>(r.params);
        b.putAll(map("appointment_id", id, "booking_id", Integer.parseInt(id), "_state", trainer == null ? OPEN : HIRE,
                "create_by", CONST.PN_MEMBER, "member_id", member.get("id"), "member_name", member.get("full_name"),
                "member_image", member.get("user_image"), "member_rating", member.get("average_member_rating"),
                "trainer_id", trainerId, "trainer_name", trainer == null ? "" : trainer.get("full_name"),
                "trainer_image", trainer == null ? "" : trainer.get("user_image"),
                "trainer_rating", trainer == null ? "" : trainer.get("average_trainer_rating"),
                "show_trainer_preference", trainer == null ? CONST.YES : CONST.NO,
                "available_start_time", startTime, "available_end_time", startTime + 60 * Long.parseLong((String) urls.get("duration")),
                "duration", urls.get("duration"), "amount", text(amount), "promo_code", code, "promo_amount", text(off),
                "total_amount", text(full), "tax_percentage", UrlCall.TAX_PERCENTAGE,
                "tax_amount", text(full.multiply(tax).divide(tax.add(BigDecimal.valueOf(100)), 2, RoundingMode.HALF_UP)),
                "is_split", split ? CONST.YES : CONST.NO, "each_friend_payment", text(share),
                "wallet_used_amount", text(fromWallet), "other_member_info", others, "transaction_id", transaction,
                "_applicants", new ArrayList<String>(),
                "_payments", new ArrayList<>(List.of(map("user_id", member.get("id"), "email", member.get("email"),
                        "share", text(share), "wallet", text(fromWallet), "card", text(byCard),
                        "card_id", byCard.signum() > 0 ? r.param(CONST.PN_CARD_ID) : "", "transaction_id", transaction)))));
        b.remove(CONST.PN_USER_ID);
        b.remove(CONST.PN_FULL_NAME);
        b.remove(CONST.PN_USER_IMAGE);
        s.store.bookings.add(0, b);

        SimpleDateFormat shown = new SimpleDateFormat("EEE MMM dd 'at' hh:mm a", Locale.US);
        shown.setTimeZone(TimeZone.getTimeZone(r.param(CONST.PN_TIMEZONE)));
        String what = type + " " + mode + " session on " + shown.format(start);
        if (trainer != null) {
            s.store.notify(trainerId, CONST.NT_BOOKING_DETAIL_TRAINER, "New booking request",
                    member.get("full_name") + " wants to book a " + what + " with you.", id);
        } else {
            for (Map<String, Object> t : s.store.users) {
                try {
                    if (CONST.PN_TRAINER.equals(t.get("user_type")) && UrlCall.distance(lat, lng, Double.parseDouble(String.valueOf(t.get("latitude"))),
                            Double.parseDouble(String.valueOf(t.get("longitude")))) < radius) {
                        s.store.notify((String) t.get("id"), CONST.NT_FIND_BOOKING_REQUEST, "New booking request near you",
                                "A " + what + " needs a trainer.", id);
                    }
                } catch (NullPointerException | NumberFormatException e) {
                    // a trainer whose place is not known yet
                }
            }
        }
        for (Map<String, Object> f : others) {
            String text = member.get("full_name") + " invited you to share a " + what + ". Your share is $" + text(share) + ".";
            if (f.get("_id").equals("")) {
                s.mail.send((String) f.get("email"), "Join my Helthee session", text + " Sign up to Helthee with this email to join.");
            } else {
                s.store.notify((String) f.get("_id"), CONST.NT_BOOKING_DETAIL_MEMBER, "Split invitation", text, id);
            }
        }
        Map<String, Object> reply = reply(CONST.SUCCESS_1, trainer == null ? "Your booking request has been sent to trainers near you."
                : "Your booking request has been sent to " + trainer.get("full_name") + ".");
        reply.put("wallet_balance", walletBalance);
        return reply;
    }

    /** A booking as a TrainerBookingDTO.Result row of a member's list. */
    static Map<String, Object> row(Map<String, Object> b) {
        Object state = b.get("_state");
        return map("appointment_id", b.get("appointment_id"), "booking_id", b.get("booking_id"),
                "trainer_id", b.get("trainer_id"), "member_id", b.get("member_id"), "member_name", b.get("member_name"),
                "member_image", b.get("member_image"), "address", b.get("address"),
                "available_start_time", b.get("available_start_time"), "session_type", b.get("session_type"),
                "amount", b.get("amount"), "total_amount", b.get("total_amount"), "commission", "",
                "request_image", "".equals(b.get("trainer_id")) ? b.get("member_image") : b.get("trainer_image"),
                "show_status", SHOW_STATUS.get(state), "view_applicants",
                OPEN.equals(state) && !((List<?>) b.get("_applicants")).isEmpty() ? CONST.SHOW : CONST.HIDE);
    }

    static BigDecimal money(Object text) {
        return new BigDecimal(String.valueOf(text).trim()).setScale(2, RoundingMode.HALF_UP);
    }

    static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Whether an amount the app sent (a double as text) is this amount, to the cent. */
    private static boolean same(String sent, BigDecimal amount) {
        try {
            return new BigDecimal(sent.trim()).subtract(amount).abs().compareTo(new BigDecimal("0.01")) < 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
