// Stand-in for the android-wheel widget (pk.wheel.widget, not on any registry): told when the
// current item of a WheelView changes.
package pk.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
