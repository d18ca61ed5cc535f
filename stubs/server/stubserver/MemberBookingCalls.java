/*
 * Part of the REST backend's stand-in (see StubServer): a member's side of the booking life on
 * Store.bookings (keys and _state model: see BookingCalls). My bookings by tab, with the bookings
 * the member is invited to split (METHOD_MEMBER_BOOKING); the detail
 * with the buttons this member may use (METHOD_MEMBER_BOOKING_DETAIL); cancelling, hiring or
 * rejecting an applicant (METHOD_CHANGE_STATUS_BY_MEMBER); a hire the trainer rejected, resent or
 * opened to all (METHOD_RESEND, METHOD_OPEN_TO_ALL); the applicants (METHOD_VIEW_APPLICANT);
 * completing the payment (METHOD_COMPLETE_PAYMENT) and the receipt (METHOD_RECEIPT, also the
 * trainer's); a friend paying or declining a share (METHOD_ADD_CARD_FRIEND,
 * METHOD_REJECT_SESSION_FRIEND); the booker removing friends (METHOD_REMOVE_SESSION_FRIEND); the
 * trainers a member still has to rate (feedback_remaining of the login reply).
 *
 * Split friends (other_member_info) have status "pending", "paid", "rejected" or, once the booker
 * paid for them at completion, "paid by <booker>". Removing friends, paying a share and completing
 * the payment go through pay(): the wallet first (when the member uses it), the rest charged to a
 * saved card by Billing, one _payments row each. Completing the payment charges the booker for the
 * shares nobody paid; the rest was paid when booking.
 */
package stubserver;

import com.google.gson.Gson;
import com.it.helthee.util.CONST;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.BookingCalls.*;
import static stubserver.StubServer.map;
import static stubserver.StubServer.reply;

class MemberBookingCalls {

    /** States in which the session has not started: cancel, split shares and friends can still change. */
    static final List<String> NOT_STARTED = List.of(HIRE, REJECTED, OPEN, HIRED);

    static void register(StubServer s) {
        put(s, CONST.METHOD_MEMBER_BOOKING, r -> list(s, r));
        put(s, CONST.METHOD_MEMBER_BOOKING_DETAIL, r -> detail(s, r));
        put(s, CONST.METHOD_CHANGE_STATUS_BY_MEMBER, r -> status(s, r));
        put(s, CONST.METHOD_OPEN_TO_ALL, r -> openToAll(s, r));
        put(s, CONST.METHOD_RESEND, r -> resend(s, r));
        put(s, CONST.METHOD_VIEW_APPLICANT, r -> applicants(s, r));
        put(s, CONST.METHOD_COMPLETE_PAYMENT, r -> completePayment(s, r));
        put(s, CONST.METHOD_RECEIPT, r -> receipt(s, r));
        put(s, CONST.METHOD_ADD_CARD_FRIEND, r -> payShare(s, r));
        put(s, CONST.METHOD_REJECT_SESSION_FRIEND, r -> rejectShare(s, r));
        put(s, CONST.METHOD_REMOVE_SESSION_FRIEND, r -> removeFriends(s, r));
    }

    /** Each call holds the booking store's lock (BookingCalls.class), as the booking and trainer calls do. */
    private static void put(StubServer s, String method, StubServer.Handler h) {
        s.handlers.put(method, r -> {
            synchronized (BookingCalls.class) {
                return h.handle(r);
            }
        });
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> others(Map<String, Object> b) {
        return (List<Map<String, Object>>) b.get("other_member_info");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> payments(Map<String, Object> b) {
        return (List<Map<String, Object>>) b.get("_payments");
    }

    @SuppressWarnings("unchecked")
    static List<Object> applicantIds(Map<String, Object> b) {
        return (List<Object>) b.get("_applicants");
    }

    static boolean booker(Map<String, Object> b, Map<String, Object> u) {
        return b != null && u != null && u.get("id").equals(b.get("member_id"));
    }

    /** This user's split-friend row of the booking (by user id, or by email for one invited before signing up), or null. */
    static Map<String, Object> friend(Map<String, Object> b, Map<String, Object> u) {
        if (b == null || u == null) return null;
        for (Map<String, Object> f : others(b)) {
            if (u.get("id").equals(f.get("_id")) || String.valueOf(u.get("email")).equalsIgnoreCase((String) f.get("email"))) return f;
        }
        return null;
    }

    private static Map<String, Object> booking(StubServer s, Req r) {
        return Store.find(s.store.bookings, "appointment_id", r.param(CONST.PN_APPOINTMENT_ID));
    }

    private static String yes(boolean yes) {
        return yes ? CONST.YES : CONST.NO;
    }

    private static Map<String, Object> list(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        List<String> states = TABS.getOrDefault(r.param(CONST.PN_TYPE), List.of());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : s.store.bookings) {
            Map<String, Object> f = friend(b, u);
            if (!states.contains(b.get("_state")) || !booker(b, u) && f == null) continue;
            Map<String, Object> row = row(b);
            if (f != null) row.putAll(map("show_status", SHOW_STATUS.get(b.get("_state")) + ", your share " + f.get("status"),
                    "view_applicants", CONST.HIDE));
            rows.add(row);
        }
        int page = Math.max(1, (int) NearCalls.number(r.param(CONST.PN_PAGE)));
        rows = rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE));
        if (rows.isEmpty()) return reply(CONST.SUCCESS_0, page == 1 ? "No bookings here yet." : "No more bookings.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "My bookings");
        reply.put("result", rows);
        return reply;
    }

    /** What this user paid for the booking (the sum of their payment rows). */
    private static BigDecimal paid(Map<String, Object> b, Object userId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> p : payments(b)) {
            if (userId.equals(p.get("user_id"))) sum = sum.add(money(p.get("share")));
        }
        return sum;
    }

    private static Map<String, Object> detail(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID)), b = booking(s, r), f = friend(b, u);
        boolean booker = booker(b, u);
        if (!booker && f == null) return reply(CONST.SUCCESS_0, "This booking is not yours.");
        Object state = b.get("_state");
        boolean notStarted = NOT_STARTED.contains(state);
        Map<String, Object> mine = TrainerCalls.reviewOf(s, b, CONST.PN_TRAINER), theirs = TrainerCalls.reviewOf(s, b, CONST.PN_MEMBER);
        Map<String, Object> result = new LinkedHashMap<>();
        b.forEach((k, v) -> { if (!k.startsWith("_")) result.put(k, v); });
        Map<String, Object> t = s.store.user((String) b.get("trainer_id"));
        if (t != null) result.putAll(map("trainer_name", t.get("full_name"), "trainer_image", t.get("user_image"),
                "trainer_rating", t.get("average_trainer_rating")));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : others(b)) {
            Map<String, Object> row = new LinkedHashMap<>(o);
            row.put("is_delete", yes(booker && notStarted && !"paid".equals(o.get("status"))));
            rows.add(row);
        }
        result.putAll(map("other_member_info", rows, "status", state,
                "show_status", SHOW_STATUS.get(state) + (f == null ? "" : ", your share " + f.get("status")),
                "you_pay", f == null ? text(paid(b, u.get("id"))) : b.get("each_friend_payment"),
                "resend", TrainerCalls.flag(booker && REJECTED.equals(state)),
                "open_to_all", TrainerCalls.flag(booker && REJECTED.equals(state)),
                "cancel", TrainerCalls.flag(booker && notStarted),
                "view_applicants", TrainerCalls.flag(booker && OPEN.equals(state) && !applicantIds(b).isEmpty()),
                "chat", TrainerCalls.flag(booker && List.of(HIRED, ON_WORKOUT, COMPLETE).contains(state)),
                "complete_payment", TrainerCalls.flag(booker && COMPLETE.equals(state)),
                "give_feedback", TrainerCalls.flag(booker && PAID.equals(state) && mine == null),
                "payment_detail", TrainerCalls.flag(PAID.equals(state) && (booker || "paid".equals(f.get("status")))),
                "rebook_status", TrainerCalls.flag(booker && t != null && List.of(PAID, CANCELLED).contains(state)),
                "split_accept_btn", TrainerCalls.flag(f != null && notStarted && "pending".equals(f.get("status"))),
                "your_review", mine == null ? "" : mine.get("member_review"), "your_comment", mine == null ? "" : mine.get("member_comment"),
                "trainer_review", theirs == null ? "" : theirs.get("member_review"),
                "trainer_comment", theirs == null ? "" : theirs.get("member_comment")));
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Booking detail");
        reply.put("result", result);
        return reply;
    }

    /** Each payer's share goes back to their wallet. */
    private static void refund(StubServer s, Map<String, Object> b) {
        for (Map<String, Object> p : payments(b)) {
            Map<String, Object> payer = s.store.user((String) p.get("user_id"));
            if (payer != null && money(p.get("share")).signum() > 0) {
                WalletCalls.change(s, payer, "Refund", money(p.get("share")), "Booking " + b.get("booking_id") + " cancelled");
            }
        }
    }

    /** CANCEL a booking not started yet; ACCEPT (hire) or REJECT an applicant (PN_TRAINER_ID) of an open request. */
    private static Map<String, Object> status(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID)), b = booking(s, r);
        if (!booker(b, u)) return reply(CONST.SUCCESS_0, "This booking is not yours.");
        String type = r.param(CONST.PN_TYPE), id = (String) b.get("appointment_id"), trainerId = r.param(CONST.PN_TRAINER_ID);
        Object state = b.get("_state");
        if (CONST.CANCEL.equals(type) && NOT_STARTED.contains(state)) {
            b.put("_state", CANCELLED);
            refund(s, b);
            String what = u.get("full_name") + " cancelled the booking " + b.get("booking_id") + ".";
            if (HIRE.equals(state) || HIRED.equals(state)) {
                s.store.notify((String) b.get("trainer_id"), CONST.NT_BOOKING_DETAIL_TRAINER, "Booking cancelled", what, id);
            }
            for (Map<String, Object> f : others(b)) {
                if ("paid".equals(f.get("status"))) s.store.notify((String) f.get("_id"), CONST.NT_BOOKING_DETAIL_MEMBER,
                        "Booking cancelled", what + " Your share is back in your wallet.", id);
            }
            return reply(CONST.SUCCESS_1, "Your booking has been cancelled. What you paid is back in your wallet.");
        }
        Map<String, Object> t = s.store.user(trainerId);
        if (!OPEN.equals(state) || t == null || !applicantIds(b).contains(trainerId)
                || !CONST.ACCEPT.equals(type) && !CONST.REJECT.equals(type)) {
            return reply(CONST.SUCCESS_0, "This booking can't be changed that way now.");
        }
        if (CONST.REJECT.equals(type)) {
            applicantIds(b).remove(trainerId);
            s.store.notify(trainerId, CONST.NT_BOOKING_DETAIL_TRAINER, "Not chosen",
                    u.get("full_name") + " chose another trainer for booking " + b.get("booking_id") + ".", id);
            return reply(CONST.SUCCESS_1, "You have rejected " + t.get("full_name") + ".");
        }
        b.putAll(map("_state", HIRED, "accept_time", String.valueOf(System.currentTimeMillis() / 1000),
                "trainer_id", trainerId, "trainer_name", t.get("full_name"),
                "trainer_image", t.get("user_image"), "trainer_rating", t.get("average_trainer_rating")));
        s.store.notify(trainerId, CONST.NT_BOOKING_DETAIL_TRAINER, "You're hired",
                u.get("full_name") + " hired you for booking " + b.get("booking_id") + ".", id);
        return reply(CONST.SUCCESS_1, "You have hired " + t.get("full_name") + ".");
    }

    /** A hire the trainer rejected becomes an open request, which trainers near its address are told of. */
    private static Map<String, Object> openToAll(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID)), b = booking(s, r);
        if (!booker(b, u) || !REJECTED.equals(b.get("_state"))) return reply(CONST.SUCCESS_0, "This booking can't be opened to all now.");
        b.putAll(map("_state", OPEN, "trainer_id", "", "trainer_name", "", "trainer_image", "", "trainer_rating", "",
                "show_trainer_preference", CONST.YES));
        double radius = NearCalls.number(UrlCall.urls(s).get("radius"));
        for (Map<String, Object> t : s.store.users) {
            if (CONST.PN_TRAINER.equals(t.get("user_type")) && NearCalls.number(t.get("latitude")) != 0
                    && UrlCall.distance(NearCalls.number(b.get(CONST.PN_ADDRESS_LAT)), NearCalls.number(b.get(CONST.PN_ADDRESS_LONG)),
                    NearCalls.number(t.get("latitude")), NearCalls.number(t.get("longitude"))) < radius) {
                s.store.notify((String) t.get("id"), CONST.NT_FIND_BOOKING_REQUEST, "New booking request near you",
                        "Booking " + b.get("booking_id") + " needs a trainer.", (String) b.get("appointment_id"));
            }
        }
        return reply(CONST.SUCCESS_1, "Your booking request has been sent to trainers near you.");
    }

    private static Map<String, Object> resend(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID)), b = booking(s, r);
        if (!booker(b, u) || !REJECTED.equals(b.get("_state"))) return reply(CONST.SUCCESS_0, "This booking can't be resent now.");
        b.put("_state", HIRE);
        s.store.notify((String) b.get("trainer_id"), CONST.NT_BOOKING_DETAIL_TRAINER, "Booking request",
                u.get("full_name") + " asks you again to take booking " + b.get("booking_id") + ".", (String) b.get("appointment_id"));
        return reply(CONST.SUCCESS_1, "Your booking request has been sent to " + b.get("trainer_name") + " again.");
    }

    /** The trainers who applied to the member's open request (ViewApplicantDTO.Result keys). */
    private static Map<String, Object> applicants(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID)), b = booking(s, r);
        if (!booker(b, u)) return reply(CONST.SUCCESS_0, "This booking is not yours.");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : applicantIds(b)) {
            Map<String, Object> t = s.store.user((String) id);
            rows.add(map("trainer_id", id, "full_name", t.get("full_name"), "gender", t.get("gender"),
                    "average_rating", t.get("average_trainer_rating"), "user_image", t.get("user_image"),
                    "trainer_status", t.get("trainer_status"), "show_status", SHOW_STATUS.get(b.get("_state")),
                    "button_hide", TrainerCalls.flag(OPEN.equals(b.get("_state"))), "booking_id", b.get("booking_id")));
        }
        if (rows.isEmpty()) return reply(CONST.SUCCESS_0, "No trainer has applied yet.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Applicants");
        reply.put("result", rows);
        return reply;
    }

    /** Takes amount for the booking from the user's wallet (when used), the rest from their card through Billing,
     *  as one payment row; an error reply, or null once paid. */
    private static Map<String, Object> pay(StubServer s, Map<String, Object> u, Map<String, Object> b, BigDecimal amount,
                                           boolean wallet, Object cardId) {
        BigDecimal fromWallet = wallet ? money(u.get("wallet_balance")).max(BigDecimal.ZERO).min(amount) : BigDecimal.ZERO;
        BigDecimal byCard = amount.subtract(fromWallet);
        String transaction = "";
        if (byCard.signum() > 0) {
            Map<String, Object> card = Store.find(s.store.cards, "id", String.valueOf(cardId));
            if (card == null || !u.get("id").equals(card.get("_user_id"))) {
                return reply(CONST.SUCCESS_0, "Please choose a card to pay $" + text(byCard) + ".");
            }
            transaction = Billing.charge(card.get("id"), byCard);
            if (transaction == null) return reply(CONST.SUCCESS_0, Billing.UNPAID);
        }
        if (fromWallet.signum() > 0) WalletCalls.change(s, u, "Booking", fromWallet.negate(), "Booking " + b.get("booking_id"));
        payments(b).add(map("user_id", u.get("id"), "email", u.get("email"), "share", text(amount), "wallet", text(fromWallet),
                "card", text(byCard), "card_id", byCard.signum() > 0 ? cardId : "", "transaction_id", transaction));
        return null;
    }

    /** The reply when the app's wallet balance (PN_WALLET_BALANCE) is no longer the user's, or null. */
    private static Map<String, Object> walletChanged(Map<String, Object> u, Req r) {
        if (!CONST.YES.equals(r.param(CONST.PN_WALLET_USED))
                || money(r.param(CONST.PN_WALLET_BALANCE)).compareTo(money(u.get("wallet_balance"))) == 0) return null;
        Map<String, Object> reply = reply(CONST.SUCCESS_2, "Your wallet balance is now $" + u.get("wallet_balance") + ". Please check what is left to pay.");
        reply.put("my_wallet", u.get("wallet_balance"));
        return reply;
    }

    private static Map<String, Object> paidReply(String msg, Map<String, Object> u) {
        Map<String, Object> reply = reply(CONST.SUCCESS_1, msg);
        reply.put("wallet_balance", u.get("wallet_balance"));
        return reply;
    }

    /** The booker pays the shares nobody paid (wallet first, then the card booked with or a saved one); the booking is PAID. */
    private static Map<String, Object> completePayment(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID)), b = booking(s, r);
        if (!booker(b, u) || !COMPLETE.equals(b.get("_state"))) {
            return reply(CONST.SUCCESS_0, "The payment can be completed once the trainer has completed the session.");
        }
        List<Map<String, Object>> due = new ArrayList<>();
        for (Map<String, Object> f : others(b)) if (!"paid".equals(f.get("status"))) due.add(f);
        if (!due.isEmpty()) {
            Object card = b.getOrDefault(CONST.PN_CARD_ID, "");
            Map<String, Object> saved = Store.find(s.store.cards, "_user_id", (String) u.get("id"));
            Map<String, Object> problem = pay(s, u, b, money(b.get("each_friend_payment")).multiply(BigDecimal.valueOf(due.size())),
                    true, "".equals(card) && saved != null ? saved.get("id") : card);
            if (problem != null) return problem;
            for (Map<String, Object> f : due) f.put("status", "paid by " + u.get("full_name"));
        }
        b.put("_state", PAID);
        s.store.notify((String) b.get("trainer_id"), CONST.NT_BOOKING_DETAIL_TRAINER, "Payment complete",
                u.get("full_name") + " completed the payment for booking " + b.get("booking_id") + ".", (String) b.get("appointment_id"));
        return paidReply("Thank you, the payment is complete. Please rate your trainer.", u);
    }

    /** What the asking member paid for a paid booking, or, for its trainer, what all paid (UserDTO.Result keys). */
    private static Map<String, Object> receipt(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID)), b = booking(s, r);
        if (u == null || b == null || !PAID.equals(b.get("_state"))) return reply(CONST.SUCCESS_0, "The receipt is ready once the payment is complete.");
        boolean trainer = u.get("id").equals(b.get("trainer_id"));
        BigDecimal amount = BigDecimal.ZERO, wallet = BigDecimal.ZERO;
        List<String> transactions = new ArrayList<>();
        for (Map<String, Object> p : payments(b)) {
            if (!trainer && !u.get("id").equals(p.get("user_id"))) continue;
            amount = amount.add(money(p.get("share")));
            wallet = wallet.add(money(p.get("wallet")));
            if (!"".equals(p.get("transaction_id"))) transactions.add((String) p.get("transaction_id"));
        }
        if (amount.signum() == 0) return reply(CONST.SUCCESS_0, "You have paid nothing for this booking.");
        @SuppressWarnings("unchecked")
        Map<String, Object> workout = Store.find((List<Map<String, Object>>) UrlCall.urls(s).get("workout_type"), "id",
                (String) b.get(CONST.PN_WORKOUT_TYPE));
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Receipt");
        reply.put("result", map("booking_id", String.valueOf(b.get("booking_id")), "session_type", b.get("session_type"),
                "workout_type", workout == null ? b.get(CONST.PN_WORKOUT_TYPE) : workout.get("title"),
                "available_start_time", String.valueOf(b.get("available_start_time")), "amount", text(amount),
                "you_pay", text(amount), "is_split", b.get("is_split"), "wallet_used", yes(wallet.signum() > 0),
                "wallet_used_amount", text(wallet), "transaction_id", String.join(", ", transactions)));
        return reply;
    }

    /** An invited friend pays their share (PN_WALLET_USED, PN_CARD_ID) and joins the booking. */
    private static Map<String, Object> payShare(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID)), b = booking(s, r), f = friend(b, u);
        if (f == null) return reply(CONST.SUCCESS_0, "You are not invited to this booking.");
        if (!"pending".equals(f.get("status")) || !NOT_STARTED.contains(b.get("_state"))) {
            return reply(CONST.SUCCESS_0, "This share can't be paid now (" + f.get("status") + ").");
        }
        Map<String, Object> problem = walletChanged(u, r);
        if (problem == null) problem = pay(s, u, b, money(b.get("each_friend_payment")), CONST.YES.equals(r.param(CONST.PN_WALLET_USED)),
                r.param(CONST.PN_CARD_ID));
        if (problem != null) return problem;
        f.putAll(map("_id", u.get("id"), "name", u.get("full_name"), "image", u.get("user_image"),
                "rating", u.get("average_member_rating"), "status", "paid"));
        s.store.notify((String) b.get("member_id"), CONST.NT_BOOKING_DETAIL_MEMBER, "Share paid",
                u.get("full_name") + " paid their share of booking " + b.get("booking_id") + ".", (String) b.get("appointment_id"));
        return paidReply("Thank you, your share of $" + b.get("each_friend_payment") + " is paid.", u);
    }

    private static Map<String, Object> rejectShare(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID)), b = booking(s, r), f = friend(b, u);
        if (f == null || !"pending".equals(f.get("status"))) return reply(CONST.SUCCESS_0, "This invitation is no longer open.");
        f.putAll(map("_id", u.get("id"), "status", "rejected"));
        s.store.notify((String) b.get("member_id"), CONST.NT_BOOKING_DETAIL_MEMBER, "Share declined", u.get("full_name")
                + " can't join booking " + b.get("booking_id") + ". You may remove them and pay their share.", (String) b.get("appointment_id"));
        return reply(CONST.SUCCESS_1, "You have declined this session.");
    }

    /** The booker removes friends who haven't paid (PN_REMOVE_EMAIL, a JSON array) and pays their shares. */
    private static Map<String, Object> removeFriends(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID)), b = booking(s, r);
        if (!booker(b, u) || !NOT_STARTED.contains(b.get("_state"))) return reply(CONST.SUCCESS_0, "This booking can't be changed now.");
        List<Map<String, Object>> gone = new ArrayList<>();
        for (String email : new Gson().fromJson(r.param(CONST.PN_REMOVE_EMAIL), String[].class)) {
            Map<String, Object> f = null;
            for (Map<String, Object> o : others(b)) if (email.equalsIgnoreCase((String) o.get("email"))) f = o;
            if (f == null || "paid".equals(f.get("status"))) return reply(CONST.SUCCESS_0, email + " can't be removed: they have paid.");
            gone.add(f);
        }
        if (gone.isEmpty()) return reply(CONST.SUCCESS_0, "Please choose the friends to remove.");
        Map<String, Object> problem = walletChanged(u, r);
        if (problem == null) problem = pay(s, u, b, money(b.get("each_friend_payment")).multiply(BigDecimal.valueOf(gone.size())),
                CONST.YES.equals(r.param(CONST.PN_WALLET_USED)), r.param(CONST.PN_CARD_ID));
        if (problem != null) return problem;
        others(b).removeAll(gone);
        for (Map<String, Object> f : gone) {
            if (!"".equals(f.get("_id"))) s.store.notify((String) f.get("_id"), CONST.NT_BOOKING_DETAIL_MEMBER, "Removed from a session",
                    u.get("full_name") + " removed you from booking " + b.get("booking_id") + ".", (String) b.get("appointment_id"));
        }
        return paidReply(gone.size() + " removed; you paid their share.", u);
    }

    /** The login reply's feedback_remaining: the trainers of the member's paid bookings not yet rated. */
    static Map<String, Object> withFeedback(StubServer s, Map<String, Object> u, Map<String, Object> reply) {
        List<Map<String, Object>> owed = new ArrayList<>();
        synchronized (BookingCalls.class) {
            for (Map<String, Object> b : s.store.bookings) {
                Map<String, Object> t = s.store.user((String) b.get("trainer_id"));
                if (booker(b, u) && PAID.equals(b.get("_state")) && t != null && TrainerCalls.reviewOf(s, b, CONST.PN_TRAINER) == null) {
                    owed.add(map("appointment_id", b.get("appointment_id"), "trainer_id", t.get("id"),
                            "trainer_name", t.get("full_name"), "trainer_image", t.get("user_image")));
                }
            }
        }
        reply.put("feedback_remaining", owed);
        return reply;
    }
}
