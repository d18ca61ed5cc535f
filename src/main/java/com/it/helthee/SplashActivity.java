/*
 * Hosts the splash flow in R.id.container and passes its intent extras on to the first Splash
 * fragment. It reads the "isFinish" and "id" extras, which isFinish() later combines with the
 * stored user to decide whether MainActivity should be started. Back is ignored while the
 * Verification or CompleteProfile fragment is shown. Results for CONST.FACEBOOK_ACTIVITY are
 * forwarded to one registered FragmentRefreshListener.
 */
package com.it.helthee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;

public class SplashActivity extends BaseActivity {
    /**
     * Defaults to true and is overwritten from the intent in onCreate.
     */
    boolean isFinish = true;
    String id = "";
    private FragmentRefreshListener fragmentRefreshListener;

    /**
     * Returns true when the stored user has a non-empty id equal to the "id" extra; otherwise it
     * returns the "isFinish" extra. Example: stored id "42" with extra "42" gives true even if the
     * extra flag was false, while stored "42" with extra "7" returns the flag unchanged.
     */
    public boolean isFinish() {
        AppSession appSession = new AppSession(SplashActivity.this);
        if (appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getId() != null && !appSession.getUser().getResult().getId().equals("") && id != null && appSession.getUser().getResult().getId().equals(id)) {
            return true;
        } else {
            return isFinish;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_main);

        if (getIntent() != null) {
            // getBooleanExtra falls back to true when the extra is absent. getStringExtra returns
            // null in that case, which is why isFinish() checks id for null.
            isFinish = getIntent().getBooleanExtra("isFinish", true);
            id = getIntent().getStringExtra("id");
        }


        FirebaseInstanceId.getInstance().getToken();

        // On recreation the fragment manager restores Splash itself; adding it again would put a
        // second copy in the container.
        if (savedInstanceState == null) {
            Splash splash = new Splash();
            // All extras are forwarded unchanged as the Splash fragment's arguments.
            Bundle bundle = getIntent().getExtras();
            splash.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, splash, "Splash");
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        String str = fragment.getTag();

        // The empty branches consume back presses, so the user cannot leave the Verification or
        // CompleteProfile step with the back key.
        if (str != null && str.equals("Verification")) {

        } else if (str != null && str.equals("CompleteProfile")) {

        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            // Fragments added with a back-stack entry are popped one at a time before the activity
            // itself handles back.
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("requestCode", "requestCode " + requestCode);
        // Only this request code is forwarded, and only if a listener is set; other codes are just
        // logged.
        if (requestCode == CONST.FACEBOOK_ACTIVITY && getFragmentRefreshListener() != null) {
            getFragmentRefreshListener().onRefresh(requestCode, resultCode, data);
        }
    }

    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    /**
     * Only one listener is held; setting a new one replaces the previous one.
     */
    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    public interface FragmentRefreshListener {
        void onRefresh(int requestCode, int resultCode, Intent data);
    }


    @Override
    protected void onDestroy() {
        Log.i(getClass().getName(), "onDestroy.............................................");
        super.onDestroy();
    }
}
