package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/** Stand-in for androidx AppCompatCheckedTextView (served only as an AAR): the framework's CheckedTextView. */
public class AppCompatCheckedTextView extends CheckedTextView {
    /**
     * Only this constructor is offered, while AppCompat's class also takes just a Context, or a
     * default style attribute.
     */
    public AppCompatCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
