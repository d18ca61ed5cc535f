// Stand-in for the android-wheel widget (pk.wheel.widget): told when the user starts and stops
// moving a WheelView.
package pk.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
