package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for androidx CardView (served only as an AAR): a plain FrameLayout. */
public class CardView extends FrameLayout {
    /**
     * No rounded corners, card background or elevation shadow is drawn, unlike the real CardView.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
