/*
 * Shows the first splash screen and, after a one-second delay, always replaces itself with
 * SplashWelcome. When the view is created it opens an AppSession, starts a TaskForBaseURL fetch if
 * the network is up (otherwise shows a toast), and asks Firebase for its token. A logged-in
 * session passes PN_STATE = PN_OPEN to SplashWelcome, which triggers an automatic re-login there.
 * It also logs the app's signing-key hashes and the screen density bucket. onDestroy removes the
 * pending navigation and cancels the fetch, so neither outlives the fragment.
 */
package com.it.helthee;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Splash extends BaseFragment {
    /**
     * Delay in seconds, converted when posted: 1 * 1000 gives 1000 ms.
     */
    public static final int SPLASH_DELAY = 1;
    TaskForBaseURL taskForBaseURL;
    AppSession appSession = null;
    /**
     * Kept in a field so onDestroy can remove the delayed navigation.
     */
    Handler splashHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash, container, false);

        return view;
    }

    //Called when the fragment is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appSession = new AppSession(getActivity());

        // The delayed navigation below is posted whether or not the network check passes.
        if (isNetworkAvailable()) {
            taskForBaseURL = new TaskForBaseURL(getActivity());
            taskForBaseURL.execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }


        // The returned token is discarded here.
        FirebaseInstanceId.getInstance().getToken();
        splashHandler = new Handler();
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {


                if (appSession.isLogin()) {
                    Bundle bundle = new Bundle();
                    // Reset before SplashWelcome is built, because SplashWelcome reads its
                    // PN_STATE argument only when this static value is not 1.
                    SplashWelcome.skipStateArgument = 0;
                    bundle.putString(CONST.PN_STATE, CONST.PN_OPEN);
                    Fragment fragment = new SplashWelcome();
                    fragment.setArguments(bundle);
                    replaceFragmentWithoutBack(fragment, "SplashWelcome");
                } else {
                    // No arguments are passed, so SplashWelcome's type stays empty and it does not
                    // attempt a re-login.
                    replaceFragmentWithoutBack(new SplashWelcome(), "SplashWelcome");
                }

            }
        }, SPLASH_DELAY * 1000);


        // These run at once, not after the splash delay.
        getSHA();
        getDensityDPI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (splashHandler != null) {
            // A null token removes every callback and message on this handler, so the
            // SplashWelcome swap cannot fire after the fragment is gone.
            splashHandler.removeCallbacksAndMessages(null);
        }
        // Passing true allows the running fetch to be interrupted.
        if (taskForBaseURL != null && !taskForBaseURL.isCancelled()) {
            taskForBaseURL.cancel(true);
        }

    }

    /**
     * For each signing certificate, hashes its bytes with the "SHA" digest and logs the Base64
     * result. If the package lookup or the digest algorithm fails, the exception is caught and
     * nothing is logged.
     */
    private void getSHA() {

        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i(getClass().getName(), "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Logs a label only when densityDpi exactly equals one of the six bucket constants. An
     * in-between value such as 420 matches no case and logs nothing.
     */
    void getDensityDPI() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dens = metrics.densityDpi;

        switch (dens) {
            case DisplayMetrics.DENSITY_LOW:
                Log.i(getClass().getName(), "LDPI.................................................");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Log.i(getClass().getName(), "MDPI.................................................");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Log.i(getClass().getName(), "HDPI.................................................");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Log.i(getClass().getName(), "XHDPI.................................................");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Log.i(getClass().getName(), "XXHDPI.................................................");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                Log.i(getClass().getName(), "XXXHDPI.................................................");
                break;
        }

    }

}
