package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** Stand-in for androidx AppCompatCheckBox (served only as an AAR): the framework's CheckBox. */
public class AppCompatCheckBox extends CheckBox {
    /**
     * Only this constructor is offered, while AppCompat's AppCompatCheckBox also takes just a
     * Context, or a default style attribute.
     */
    public AppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
