package com.it.helthee.residemenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.it.helthee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A side menu behind the activity's content. attachToActivity moves the content into this layout;
 * opening the menu shows the menu panel (header and item list) and shrinks the content and moves
 * it to the right, where a touch on it closes the menu again. A swipe to the right opens the menu
 * unless it starts on an ignored view.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    /** Share of the width that the open menu shows, and that a swipe must cover to open it. */
    private static final float MENU_WIDTH = 0.6f;
    private static final float SWIPE_DISTANCE = 0.25f;

    private final View menuPanel;
    private final View menuHeader;
    private final ImageView ivMenuHeader;
    private final TextView tvMenuHeaderTitle;
    private final TextView tvMenuWalletCredits;
    private final ListView lvMenu;
    private View viewActivity;
    private OnMenuListener menuListener;
    private final List<View> ignoredViews = new ArrayList<>();
    private final List<Integer> disabledSwipeDirection = new ArrayList<>();
    private float scaleValue = 0.75f;
    private boolean use3D;
    private boolean opened;
    private float downX;
    private boolean swipeIgnored;

    public ResideMenu(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.residemenu, this);
        menuPanel = findViewById(R.id.residemenu_panel);
        menuHeader = findViewById(R.id.residemenu_header);
        ivMenuHeader = (ImageView) findViewById(R.id.residemenu_header_image);
        tvMenuHeaderTitle = (TextView) findViewById(R.id.residemenu_header_title);
        tvMenuWalletCredits = (TextView) findViewById(R.id.residemenu_wallet_credits);
        lvMenu = (ListView) findViewById(R.id.residemenu_list);
    }

    /**
     * Puts the activity's content on top of the menu inside this layout, and this layout into the
     * window. Content without a background gets the window's, so the menu does not show through.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
        viewActivity = viewDecor.getChildAt(0);
        viewDecor.removeViewAt(0);
        if (viewActivity.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            viewActivity.setBackgroundDrawable(a.getDrawable(0));
            a.recycle();
        }
        addView(viewActivity);
        viewDecor.addView(this, 0);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setUse3D(boolean use3D) {
        this.use3D = use3D;
    }

    /** The size of the content, against its full size, while the menu is open. */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setSwipeDirectionDisable(int direction) {
        disabledSwipeDirection.add(direction);
    }

    /** The menu sits on the left only, so every direction opens it. */
    public void openMenu(int direction) {
        opened = true;
        menuPanel.setVisibility(VISIBLE);
        viewActivity.setPivotX(0);
        viewActivity.setPivotY(getHeight() / 2f);
        viewActivity.setScaleX(scaleValue);
        viewActivity.setScaleY(scaleValue);
        viewActivity.setTranslationX(getWidth() * MENU_WIDTH);
        viewActivity.setRotationY(use3D ? -10 : 0);
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        opened = false;
        viewActivity.setScaleX(1);
        viewActivity.setScaleY(1);
        viewActivity.setTranslationX(0);
        viewActivity.setRotationY(0);
        menuPanel.setVisibility(GONE);
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    public void addIgnoredView(View v) {
        ignoredViews.add(v);
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : ignoredViews) {
            v.getGlobalVisibleRect(rect);
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                swipeIgnored = isInIgnoredView(ev) || disabledSwipeDirection.contains(DIRECTION_LEFT);
                if (opened && ev.getX() >= viewActivity.getX()) {
                    closeMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!opened && !swipeIgnored && ev.getX() - downX > getWidth() * SWIPE_DISTANCE) {
                    openMenu(DIRECTION_LEFT);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public ListView getListViewMenu() {
        return lvMenu;
    }

    public View getMenuHeaderView() {
        return menuHeader;
    }

    public ImageView getMenuHeaderImage() {
        return ivMenuHeader;
    }

    public TextView getMenuHeaderTitle() {
        return tvMenuHeaderTitle;
    }

    public TextView getMenuWalletCredits() {
        return tvMenuWalletCredits;
    }

    public void setMenuHeaderImage(int drawableRes, int direction) {
        ivMenuHeader.setImageResource(drawableRes);
    }

    public void setMenuHeaderTitle(String title, int direction) {
        tvMenuHeaderTitle.setText(title);
    }

    public void setMenuWalletCredits(String credits, int direction) {
        tvMenuWalletCredits.setText(credits);
    }

    public interface OnMenuListener {
        /** Called when the menu opens. */
        void openMenu();

        /** Called when the menu closes. */
        void closeMenu();
    }
}
