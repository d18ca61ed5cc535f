package com.it.helthee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.it.helthee.dao.UrlDAO;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the job tests: the stub server, letting the app settle, and what the user sees. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    protected static final String PASSWORD = "secret1";

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The chat server: prosody with stubs/prosody/prosody.cfg.lua, started unless one answers on 127.0.0.1:5222,
     *  stopped when the JVM ends. Smack's debugger is the console's (no Swing here). */
    protected static void startChatServer() throws Exception {
        System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        if (chatServerUp()) return;
        new File("target/prosody").mkdirs();
        Process prosody = new ProcessBuilder("prosody", "--config", "stubs/prosody/prosody.cfg.lua")
                .redirectErrorStream(true).redirectOutput(new File("target/prosody/prosody.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { prosody.destroy(); prosody.onExit().join(); }));
        for (int i = 0; i < 100 && !chatServerUp(); i++) Thread.sleep(100);
    }

    protected static boolean chatServerUp() {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", 5222)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The host's part: an installed app is signed. */
    @Before
    public void signApp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
    }

    /** Runs the main looper and the background tasks until the condition holds (or 10 s of waiting pass). */
    protected static boolean settle(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (until.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        } while (System.currentTimeMillis() < end);
        return until.getAsBoolean();
    }

    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        settle(() -> System.currentTimeMillis() > end);
    }

    /** A new member or trainer (CONST.PN_MEMBER / PN_TRAINER) registered, verified (a trainer also with a
     *  complete profile) and signed in through the server's calls, kept in AppSession as SignIn keeps it
     *  after a login with remember me. Its password is PASSWORD. */
    protected static UserDTO signedIn(String type) {
        AppSession session = new AppSession(RuntimeEnvironment.getApplication());
        session.setUrl(new UrlDAO().getUrls());
        String base = session.getUrls().getResult().getBaseurl();
        int n = server.store.users.size() + 1;
        UserDTO user = new UserDTO();
        UserDTO.Result r = user.getResult();
        r.setEmail(type + n + "@test.example");
        r.setPassword(PASSWORD);
        r.setUserType(type);
        r.setFirstName("Test");
        r.setLastName(type + " " + n);
        r.setCountryCode("1");
        r.setPhoneNumber(String.format("555%07d", n));
        r.setDeviceType(CONST.DEVICE_TYPE);
        r.setNotificationId(FirebaseInstanceId.getInstance().getToken());  // this device's, as SignIn sends it
        UserDAO dao = new UserDAO();
        String id = dao.userRegistration(base + CONST.METHOD_USER_REGISTRATION, user).getResult().getId();
        dao.verifyPhone(base + CONST.METHOD_MOBILE_VERIFICATION, id, server.sms.lastCode());
        if (CONST.PN_TRAINER.equals(type)) {
            dao.completeProfile(base + CONST.METHOD_COMPLETE_PROFILE, id, "Personal trainer.", CONST.MALE, "01-15-1990", "[]");
        }
        UserDTO in = dao.userLogin(base + CONST.METHOD_LOGIN, user);
        session.setRememberMe(true);
        session.setLoginId(r.getEmail());
        session.setPassword(PASSWORD);
        session.setLogin(true);
        session.setUser(in);
        return in;
    }

    /** The texts shown on screen, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the first shown view with this text. */
    protected static void tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text + " in " + texts(root));
    }

    protected static void tapText(Activity a, String text) {
        tapText(a.getWindow().getDecorView(), text);
    }

    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Writes what the activity shows to target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
    protected static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
