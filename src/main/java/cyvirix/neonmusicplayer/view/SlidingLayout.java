/*
 * Tracks one finger's horizontal travel from where it went down and scrolls the layout's content
 * by that amount. On release it either reports a finished slide or snaps back.
 */
package cyvirix.neonmusicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layout whose content follows a horizontal slide on its touch view. Released past half the width,
 * the slide finishes and the listener is told; a shorter one lets the content slide back.
 */
public class SlidingLayout extends RelativeLayout implements View.OnTouchListener {
	private SlidingListener listener;
	private float downX;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSildingFinishListener(SlidingListener listener) {
		this.listener = listener;
	}

	public void setTouchView(View touchView) {
		touchView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float dx = event.getRawX() - downX;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				// scrollTo moves the viewport, so the negative offset shifts the content with the
				// finger: dragging 100 px right gives scrollTo(-100, 0).
				scrollTo(-(int) dx, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On a 1080 px wide layout, a release more than 540 px either way finishes the
				// slide. With no listener set, the content always slides back.
				if (Math.abs(dx) > getWidth() / 2f && listener != null) {
					listener.onSlidingFinish();
				} else {
					scrollTo(0, 0);
				}
				break;
		}
		// Consuming every event keeps the whole gesture coming to this listener.
		return true;
	}

	public interface SlidingListener {
		void onSlidingFinish();
	}
}
