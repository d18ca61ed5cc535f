package com.it.helthee;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.it.helthee.util.GPSTracker;
import com.it.helthee.util.Utilities;

import java.io.File;

/**
 * Base of the app's screens. All navigation goes through the activity's fragment manager and
 * R.id.container, which both MainActivity and SplashActivity have.
 */
public class BaseFragment extends Fragment {

    protected GPSTracker gpsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gpsTracker = GPSTracker.getInstance(getActivity());
    }

    /**
     * Replaces the current screen; Back returns to it.
     */
    public void changeFragment(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Slides the new screen up over the current one, which keeps its view (callers get results
     * back through setTargetFragment). Back slides it down again.
     */
    public void changeFragmentWithTransaction(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_from_below_to_top, 0, 0, R.anim.slide_out_down)
                .add(R.id.container, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Replaces the current screen; Back returns to it, whose view is then built again.
     */
    public void addFragment(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Adds the new screen over the current one, which keeps its view; Back removes it.
     */
    public void addFragmentWithBack(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, tag).addToBackStack(tag).commit();
    }

    public void replaceFragment(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag).addToBackStack(tag).commit();
    }

    public void replaceFragmentWithoutBack(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag).commit();
    }

    public void clearBackStack() {
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void finishFragment() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Builds this screen's view again, so onCreateView and onViewCreated run anew.
     */
    public void refresh() {
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    public void hideKeyboard() {
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Returns false when there is no connected network or the lookup throws.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * A file in the app's picture folder that a camera app or the cropped bitmap can be written to.
     */
    public File getFile(String fileName) {
        return new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
    }

    /**
     * The file path behind a content Uri, or null when the media store has none.
     */
    public String getAbsolutePath(Uri uri) {
        String path = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public void dialogOK(Context context, String message) {
        Utilities.getInstance(context).dialogOK(context, message, false);
    }
}
