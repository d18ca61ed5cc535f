/*
 * Robolectric tests that sign in as a member and drive the saved-cards, wallet and address-book
 * screens of MainActivity through its reside menu. Each check looks at two things: what the user
 * sees, and the records in the stub server's store. member() signs in, builds the activity and
 * stores userId, which cards() and addresses() then use to pick out this user's rows. Navigation
 * helpers find visible text and tap it, then call settle(); some calls pass settle() a condition
 * that a later state must satisfy. freshProcess empties the screens' static lists before each
 * test.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.it.helthee.residemenu.ResideMenuItem;
import com.it.helthee.util.CONST;
import com.it.helthee.util.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/** Saved cards (typed, scanned, removed), wallet and gift codes, address book: from the signed-in app's menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// card.io's classes carry no stack map frames; instrumented, Robolectric writes them so the JVM verifies them.
@Config(instrumentedPackages = "io.card.payment")
public class CardsWalletAddressTest extends AppTest {

    /**
     * Read once when the class loads. Expiry years are given relative to it, so test cards stay in
     * the future whatever year the run happens in.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Set only by member(), so every test must call member() before cards(), addresses() or
     * mine().
     */
    private String userId;

    /** A new process: the screens' static caches start empty. */
    @Before
    public void freshProcess() {
        // Both lists are static and outlive a fragment. If they were not cleared, a test would
        // open onto the cards or addresses an earlier test left behind.
        CardList.list = null;
        AddressList.list = null;
    }

    @Test
    public void savedCardsAddTypedAndRemove() throws Exception {
        MainActivity a = member();
        openFromProfile(a, "Saved cards");
        assertTrue(settle(() -> texts(a).contains("No saved cards yet. Tap + to add one.")));
        // Month "09" with YEAR + 2 is always a future expiry, so only the holder, number and CVV
        // are checked.
        addTyped(a, "Ann Lee", "4242424242424242", "09", "" + (YEAR + 2), "123");
        assertTrue(settle(() -> texts(a).contains("XXXX - XXXX - XXXX - 4242")));
        assertTrue(texts(a).contains("Ann Lee"));
        assertEquals("Your card has been added.", dialogText().get(0));
        Map<String, Object> held = cards().get(0);
        assertEquals("Visa", held.get("brand"));
        assertEquals("4242", held.get("last4"));
        // The stored record must hold only the brand and last four digits, never a twelve-digit
        // run of the card number.
        assertFalse(held.toString(), held.toString().contains("424242424242"));
        addTyped(a, "Ann Lee", "5555555555554444", "01", "" + (YEAR + 1), "456");
        assertTrue(settle(() -> texts(a).contains("XXXX - XXXX - XXXX - 4444")));
        screenshot(a, "cards-saved");

        // Remove the first card, the one selected to pay with: the remaining card becomes the one.
        CardList list = (CardList) top(a);
        ListView rows = a.findViewById(R.id.lv_list);
        // getChildAt indexes visible rows, so this relies on the list having been laid out by the
        // earlier settle.
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertTrue(dialogText().contains(a.getString(R.string.card_delete_confirm)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(settle(() -> cards().size() == 1));
        assertTrue(settle(() -> !texts(a).contains("XXXX - XXXX - XXXX - 4242")));
        assertEquals("Your card has been removed.", dialogText().get(0));
        assertEquals("4444", cards().get(0).get("last4"));
        // The fragment's current card must be the remaining one, both by server id and by the
        // selected flag in the static list.
        assertEquals(cards().get(0).get("id"), list.cardDTO.getId());
        assertTrue(CardList.list.get(0).isSelect());
        openFromProfile(a, "Saved cards");  // again: the kept list, no spinner over it
        // A second open reuses the static CardList.list, so no loading spinner shows.
        assertFalse(top(a).getView().findViewById(R.id.pb_loading).isShown());
    }

    @Test
    public void scannedCardFillsTheForm() throws Exception {
        MainActivity a = member();
        openFromProfile(a, "Saved cards");
        a.findViewById(R.id.tv_option_header).performClick();
        settle();
        click(a, "Scan card");
        // This pops the intent the screen passed to startActivityForResult, here the card.io
        // scanner.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false));
        assertTrue(camera.intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false));
        // The host plays the camera: card.io hands back the card it read.
        Intent scanned = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("5555555555554444", 3, YEAR + 1, "321", null, null));
        // Delivers the scan to the activity's onActivityResult as if the camera returned.
        shadowOf(a).receiveResult(camera.intent, CardIOActivity.RESULT_CARD_INFO, scanned);
        settle();
        assertEquals("5555555555554444", text(a, R.id.et_card_number));
        assertEquals("321", text(a, R.id.et_cvv));
        // These are positions, not labels: month 3 sits at position 3 and YEAR + 1 at position 2.
        // Any change to the spinners' lists shifts them.
        assertEquals(3, ((Spinner) a.findViewById(R.id.spn_exp_month)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) a.findViewById(R.id.spn_exp_year)).getSelectedItemPosition());
        type(a, R.id.et_card_holder_name, "Bo Ray");
        click(a, "Save");
        assertTrue(settle(() -> texts(a).contains("XXXX - XXXX - XXXX - 4444")));
        assertEquals("MasterCard", cards().get(0).get("brand"));

        // Backing out of the camera leaves the form as it was.
        a.findViewById(R.id.tv_option_header).performClick();
        settle();
        click(a, "Scan card");
        camera = shadowOf(a).getNextStartedActivityForResult();
        // A cancelled scan shows a "Cancel" toast and leaves the new form's number field empty.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.et_card_number));
    }

    @Test
    public void cardChecksRefuseBadFields() throws Exception {
        MainActivity a = member();
        openFromProfile(a, "Saved cards");
        a.findViewById(R.id.tv_option_header).performClick();
        settle();
        click(a, "Save");
        // An empty form yields one dialog listing each failed check, one per line, in this order.
        assertEquals(strings(a, R.string.card_holder_name_empty, R.string.card_no_empty, R.string.exp_month_select,
                R.string.exp_year_select, R.string.cvv_empty), lines(dialogText()));
        ShadowDialog.getLatestDialog().dismiss();
        // Calendar.MONTH counts from 0, so its value read as a 1-based month is last month. In May
        // it is 4, giving "04", which with this year is already expired. In January it is 0, so
        // December of this year is used instead; that date is valid and no expiry message is
        // expected.
        int month = Calendar.getInstance().get(Calendar.MONTH); // 0-based: the month before this one, 1-based
        List<String> expected = new ArrayList<>(strings(a, R.string.card_no_invalid, R.string.cvv_invalid));
        // The expiry message sits between the number and CVV messages, at index 1.
        if (month > 0) expected.add(1, a.getString(R.string.card_expired));
        // A number one digit off the valid test card, and a two-digit CVV, each fail their own
        // check.
        addTyped(a, "Ann Lee", "4242424242424241", month > 0 ? String.format("%02d", month) : "12", "" + YEAR, "12");
        assertEquals(expected, lines(dialogText()));
        assertTrue(cards().isEmpty());
        screenshot(a, "cards-add");
    }

    @Test
    public void walletRedeemGiftCode() throws Exception {
        MainActivity a = member();
        menu(a, "Settings");
        click(a, "View wallet");
        // A new member's wallet starts at zero.
        assertTrue(settle(() -> texts(a).contains("$0.00")));
        // Typed in lower case; the history below shows it as WELCOME25, so the case of the code
        // does not matter.
        redeem(a, "welcome25");
        assertTrue(settle(() -> texts(a).contains("$25.00")));
        assertTrue(dialogText().contains("$25 has been added to your wallet."));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("Gift code") && shown.contains("+ $25")
                && shown.contains("Gift code WELCOME25 redeemed"));
        // The server keeps the balance as the string "25", not as a number.
        assertEquals("25", server.store.user(userId).get("wallet_balance"));
        screenshot(a, "wallet");
    }

    @Test
    public void giftCodeIsUsedOnceAndMustBeKnown() throws Exception {
        MainActivity a = member();
        TextView credits = a.getResideMenu().getMenuWalletCredits();
        // The wallet credits line in the side menu is a second way into WalletList.
        credits.performClick();
        assertTrue(settle(() -> top(a) instanceof WalletList));
        // A code of only spaces counts as empty and shows the prompt, without contacting the
        // server.
        redeem(a, "  ");
        assertTrue(dialogText().contains(a.getString(R.string.please_enter_gift_code)));
        redeem(a, "SPRING10");
        assertTrue(settle(() -> texts(a).contains("$10.00")));
        // The menu formats the balance differently from the wallet screen ("$10.0" against
        // "$10.00"), so only the ending is checked.
        assertTrue(credits.getText().toString(), credits.getText().toString().endsWith("$10.0"));
        // A code already redeemed and an unknown code are both refused, and the balance stays at
        // 10.
        redeem(a, "SPRING10");
        assertTrue(settle(() -> dialogText().contains("This gift code has already been used.")));
        redeem(a, "NOSUCHCODE");
        assertTrue(settle(() -> dialogText().contains("This gift code is not valid.")));
        assertEquals("10", server.store.user(userId).get("wallet_balance"));
    }

    @Test
    public void walletPagesTenRowsAtATime() throws Exception {
        MainActivity a = member();
        for (int i = 1; i <= 12; i++) {
            // Twelve rows are inserted at the front of the stub wallet. The day 1 + i % 9 cycles
            // from 1 to 9, so every date string has a single-digit day after "0".
            server.store.wallet.add(0, stubserver.StubServer.map("_user_id", userId, "type", "Referral", "text_type", "+",
                    "wallet_amount", "1", "description", "Row " + i, "date", "2024-05-0" + (1 + i % 9) + " 10:00:00"));
        }
        menu(a, "Settings");
        click(a, "View wallet");
        android.support.v7.widget.RecyclerView rv = a.findViewById(R.id.rv_list);
        // Waits until the first page has loaded, with more than ten items in the adapter.
        assertTrue(settle(() -> rv.getAdapter().getItemCount() >= 11));
        // Reaching position 10 loads the next page. The count settles at 13 only once that page
        // arrives.
        rv.scrollToPosition(10);
        assertTrue(settle(() -> rv.getAdapter().getItemCount() == 13));
    }

    @Test
    public void addressBookAddWithSuggestionAndEdit() throws Exception {
        MainActivity a = member();
        openFromProfile(a, "Address book");
        assertTrue(settle(() -> texts(a).contains("No addresses yet. Tap + to add one.")));
        a.findViewById(R.id.tv_option_header).performClick();
        settle();
        type(a, R.id.et_title, "Home");
        AutoCompleteTextView address = a.findViewById(R.id.actv_address);
        address.requestFocus();
        // The text is set in two steps, one change per character as typing would make. The popup
        // is awaited after the second.
        address.setText("F");
        address.setText("Fe");
        assertTrue(settle(address::isPopupShowing));
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Picks the first suggestion, which fills the field with the full place text.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("1 Ferry Building, San Francisco, CA 94111, USA", address.getText().toString());
        // The picked suggestion is kept in the local autocomplete table. The cursor is closed so
        // the test holds no database handle.
        android.database.Cursor cached = new DBHelper(a).getAutocomplete();
        assertTrue(cached.getCount() > 0);
        cached.close();
        click(a, "Save");
        assertTrue(settle(() -> texts(a).contains("1 Ferry Building, San Francisco, CA 94111, USA")));
        assertTrue(texts(a).contains("Home"));
        Map<String, Object> held = addresses().get(0);
        // The coordinates and city come from looking up the chosen place, not from the typed text.
        assertEquals(37.7955, (Double) held.get("latitude"), 1e-6);
        assertEquals("San Francisco", held.get("city"));
        screenshot(a, "address-book");

        ListView rows = a.findViewById(R.id.lv_list);
        // Edit opens the form already filled from this row.
        rows.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        settle();
        assertEquals("Home", text(a, R.id.et_title));
        type(a, R.id.et_apt_or_room, "Suite 5");
        click(a, "Save");
        // The apartment or room is shown before the street address, joined by a comma.
        assertTrue(settle(() -> texts(a).contains("Suite 5, 1 Ferry Building, San Francisco, CA 94111, USA")));
        assertEquals(1, addresses().size());
        assertEquals("Suite 5", addresses().get(0).get("apt_or_room"));
        // Editing updates the same record, keeping its address_id; it does not add a new one.
        assertEquals(held.get("address_id"), addresses().get(0).get("address_id"));
        openFromProfile(a, "Address book");
        assertFalse(top(a).getView().findViewById(R.id.pb_loading).isShown());
    }

    @Test
    public void addressMustBeGivenAndFound() throws Exception {
        MainActivity a = member();
        openFromProfile(a, "Address book");
        a.findViewById(R.id.tv_option_header).performClick();
        settle();
        click(a, "Save");
        assertTrue(dialogText().contains(a.getString(R.string.title_address_empty_)));
        type(a, R.id.actv_address, "99 Nowhere Lane");
        click(a, "Save");
        // An address the server cannot locate is refused with location_msg and nothing is stored.
        assertTrue(settle(() -> dialogText().contains(a.getString(R.string.location_msg))));
        assertTrue(addresses().isEmpty());
        screenshot(a, "address-add");
    }

    @Test
    public void addressEditedToAPlaceNotFoundKeepsItsCityStateAndCountry() throws Exception {
        MainActivity a = member();
        openFromProfile(a, "Address book");
        a.findViewById(R.id.tv_option_header).performClick();
        settle();
        // Typed in full without picking a suggestion, this text is still looked up and saved.
        type(a, R.id.actv_address, "1 Ferry Building, San Francisco, CA 94111, USA");
        click(a, "Save");
        assertTrue(settle(() -> texts(a).contains("1 Ferry Building, San Francisco, CA 94111, USA")));
        ListView rows = a.findViewById(R.id.lv_list);
        rows.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        settle();
        type(a, R.id.actv_address, "99 Nowhere Lane");
        click(a, "Save");
        // An edit to an unknown place is still saved. The city, state and country from before are
        // kept.
        assertTrue(settle(() -> texts(a).contains("99 Nowhere Lane")));
        Map<String, Object> held = addresses().get(0);
        assertEquals("San Francisco", held.get("city"));
        assertEquals("California", held.get("state"));
        assertEquals("United States", held.get("country"));
    }

    @Test
    public void backWhileSuggestionsLoadReturnsToAddressBook() throws Exception {
        MainActivity a = member();
        openFromProfile(a, "Address book");
        a.findViewById(R.id.tv_option_header).performClick();
        settle();
        // A single character is typed and back is pressed before any suggestions settle.
        type(a, R.id.actv_address, "F");
        a.onBackPressed();
        settle();
        // Back returns to the address list, which still shows its empty message.
        assertTrue(top(a) instanceof AddressList);
        assertTrue(texts(a).contains("No addresses yet. Tap + to add one."));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity member() {
        // Signs in with the member role and keeps the user's id for filtering the store.
        userId = signedIn(CONST.PN_MEMBER).getResult().getId();
        // setup() runs the create-to-resume steps. Window focus is then given explicitly, as a
        // real window would receive it.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        settle();
        return a;
    }

    private static void menu(MainActivity a, String title) {
        ListView items = a.getResideMenu().getListViewMenu();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by exact title. performItemClick runs with a null view, so the
            // item handler must not need the row view.
            if (title.equals(((ResideMenuItem) items.getAdapter().getItem(i)).getTitle())) {
                items.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // Fails the test with the missing title, rather than carrying on in the wrong screen.
        throw new AssertionError("no menu item " + title);
    }

    private static void openFromProfile(MainActivity a, String entry) {
        menu(a, "View profile");
        click(a, entry);
    }

    private static void addTyped(MainActivity a, String name, String number, String month, String year, String cvv) {
        // After a failed save the form stays open, so a second addTyped fills it again instead of
        // opening another.
        if (!(top(a) instanceof AddCard)) {
            a.findViewById(R.id.tv_option_header).performClick();
            settle();
        }
        type(a, R.id.et_card_holder_name, name);
        type(a, R.id.et_card_number, number);
        type(a, R.id.et_cvv, cvv);
        select(a.findViewById(R.id.spn_exp_month), month);
        select(a.findViewById(R.id.spn_exp_year), year);
        click(a, "Save");
    }

    private static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Spinner items are UtilitiesDTO objects matched by name exactly, so months must be
            // zero-padded ("09", not "9").
            if (name.equals(((com.it.helthee.dto.UtilitiesDTO) spinner.getItemAtPosition(i)).getName())) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static void redeem(MainActivity a, String code) {
        click(a, "Redeem a gift code");
        // The gift-code form opens as the newest dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_gift_code)).setText(code);
        d.findViewById(R.id.tv_submit).performClick();
        settle();
    }

    private List<Map<String, Object>> cards() {
        // Cards and addresses use different owner keys: "_user_id" here, "user_id" for addresses.
        return mine(server.store.cards, "_user_id");
    }

    private List<Map<String, Object>> addresses() {
        return mine(server.store.addresses, "user_id");
    }

    private List<Map<String, Object>> mine(List<Map<String, Object>> all, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Comparing from userId means a map without the key is simply skipped, but userId itself
        // must already be set.
        for (Map<String, Object> m : all) if (userId.equals(m.get(key))) out.add(m);
        return out;
    }

    private static Fragment top(MainActivity a) {
        // The fragment in the container is the screen currently shown; the assertion fails if none
        // is attached.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(f);
        return f;
    }

    /** Taps the shown view with this text (or the clickable view holding it). */
    private static void click(Activity a, String text) {
        // The search starts from the decor view, so only this activity's window is searched, not
        // dialogs.
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text + " not shown in " + texts(a), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
        // Hidden subtrees are skipped, so text on a screen behind the current one never matches.
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // Children are scanned from last to first because later children are drawn over
            // earlier ones, so the view on top wins.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the dialog shown last. */
    private static List<String> dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog, or one already dismissed, the result is an empty list, so contains
        // checks fail rather than throw.
        return d == null || !d.isShowing() ? List.of() : texts(d.getWindow().getDecorView());
    }

    private static List<String> strings(Activity a, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(a.getString(id));
        return out;
    }

    /** A validation dialog's message, line by line. */
    private static List<String> lines(List<String> dialog) {
        // In a validation dialog the second text holds every message joined by newlines.
        return List.of(dialog.get(1).split("\n"));
    }
}
