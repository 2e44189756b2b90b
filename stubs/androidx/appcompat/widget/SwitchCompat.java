package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** Stand-in for androidx SwitchCompat (served only as an AAR): the framework's Switch. */
public class SwitchCompat extends Switch {
    /**
     * Extends the framework Switch, whereas AppCompat's SwitchCompat extends CompoundButton and
     * draws its own thumb and track.
     */
    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
