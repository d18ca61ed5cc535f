/*
 * Drives the app's launch in Robolectric: it builds SplashActivity, waits for the container
 * fragment to move from the Splash tag to SplashWelcome, and checks through AppSession that the
 * base URLs fetched during start point at the local stub server. The chat server is started once,
 * before the class's tests run.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.it.helthee.util.AppSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The start job: Splash fetches the base URLs, then SplashWelcome offers its choices. Also the start command. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /** The start command also starts the chat server when it isn't running. */
    @BeforeClass
    public static void chatServer() throws Exception {
        startChatServer();
    }

    @Test
    public void startShowsWelcomeWithBaseUrls() throws Exception {
        // setup() takes the activity through create, start and resume, so the first fragment is
        // already in the container when the next line reads its tag.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Splash", top(activity).getTag());
        assertTrue(settle(() -> "SplashWelcome".equals(top(activity).getTag())));
        AppSession session = new AppSession(activity);
        assertTrue(settle(() -> session.getUrls() != null));
        assertEquals("http://localhost:8089/api/", session.getUrls().getResult().getBaseurl());

        // Waiting for the guest choice first lets the welcome's texts appear before the list is
        // read once, printed and checked for Sign in.
        assertTrue(settle(() -> texts(activity).contains("Continue as guest")));
        List<String> shown = texts(activity);
        System.out.println("Screen: " + top(activity).getTag() + "\nTexts: " + shown
                + "\nScreenshot: " + screenshot(activity, "start").getAbsolutePath());
        assertTrue(shown.toString(), shown.contains("Sign in"));
    }

    private static Fragment top(SplashActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Fails at once with an assertion when the container holds no fragment.
        assertNotNull(f);
        return f;
    }
}
