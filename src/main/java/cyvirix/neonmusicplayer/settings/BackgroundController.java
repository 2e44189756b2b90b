/*
 * Sets the player screen's background and shadow overlay from shared preferences, and can run an
 * endless fade between five colours. applyBackground reads the stored shadow alpha into the static
 * Volume.volume. It then picks one of three looks: the drawable background when "night" is set, an
 * asset or custom picture loaded through Glide, or the bg.jpg asset. When "skinfade" holds and
 * previousNightMode is false, it resets the views and posts the first message to
 * BackgroundHandler. The handler keeps re-posting itself only while previousNightMode stays true,
 * and each applyBackground call sets that field from "night" as its last step.
 */
package cyvirix.neonmusicplayer.settings;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.media.Volume;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.bumptech.glide.Glide;

import java.io.InputStream;

@SuppressLint("NewApi")
public final class BackgroundController {
    // Fades the background between random colours, re-posting itself every four seconds
    final class BackgroundHandler extends Handler {
        /**
         * Posting the next message before starting the animation keeps the cycle going. With a
         * 2000 ms fade and a 4000 ms period, each colour holds for about two seconds. Once
         * previousNightMode is false, the message is dropped without a re-post, which ends the
         * cycle.
         */
        @Override
        @TargetApi(18)
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (previousNightMode) {
                colorHandler.sendEmptyMessageDelayed(0, 4000L);
                // The animator calls setBackgroundColor on the ImageView through the
                // "backgroundColor" property name. Both indexes start at 0, so the first fade goes
                // from colors[0] to colors[0].
                ObjectAnimator animator = ObjectAnimator.ofInt(mainBackground, "backgroundColor", new int[] {
                    colors[currentColorIndex], colors[nextColorIndex]
                });
                animator.setInterpolator(new DecelerateInterpolator());
                // ofInt alone would interpolate the packed ARGB integer as a plain number;
                // ArgbEvaluator blends each channel separately instead.
                animator.setEvaluator(new ArgbEvaluator());
                animator.setDuration(2000L);
                animator.addListener(new ColorAnimatorListener());
                animator.start();
                currentColorIndex = nextColorIndex;
                // Math.random() is in [0, 1), so this yields 0 to 4, one value per entry of
                // colors; 0.73 gives (int)3.65 = 3. The current index can come up again, and the
                // next fade then holds one colour.
                nextColorIndex = (int)(5D * Math.random());
            }
        }

        /**
         * Records each started animator so applyBackground can cancel the running fade; the other
         * callbacks do nothing.
         */
        final class ColorAnimatorListener
            implements Animator.AnimatorListener {

            @Override
            public final void onAnimationCancel(Animator animator)
            {
            }

            @Override
            public final void onAnimationEnd(Animator animator)
            {
            }

            @Override
            public final void onAnimationRepeat(Animator animator)
            {
            }

            @Override
            public final void onAnimationStart(Animator animator)
            {
                currentAnimator = animator;
            }
        }
    }


    ImageView mainBackground;
    ImageView shadowImage;
    Context context;
    String logTag;
    /**
     * Built with Handler's no-argument constructor, so it runs on the looper of the thread that
     * created this controller.
     */
    Handler colorHandler;
    /**
     * Five entries, matching the factor 5 used to pick the next index; changing the length means
     * changing that factor too.
     */
    public int colors[] = {
        0xff0000ff, 0xff00ff00, 0xffff0000, 0xffffff00, 0xff888888
    };
    int currentColorIndex;
    int nextColorIndex;
    Animator currentAnimator;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Set from the "night" preference at the end of applyBackground; it gates both the colour
     * cycle and whether a new cycle is started.
     */
    boolean previousNightMode;

    public BackgroundController(ImageView mainBackground, ImageView shadowImage, Context context, SharedPreferences prefs) {
        logTag = "BackgroundColorAnim--";
        colorHandler = new BackgroundHandler();
        this.mainBackground = mainBackground;
        this.shadowImage = shadowImage;
        this.context = context;
        this.prefs = prefs;
    }
    public final void applyBackground() {
        // Shadow overlay alpha; the default is stored on first use
        if (prefs.contains("shadowfloat")) {
            Volume.volume = prefs.getFloat("shadowfloat", 0.7F);
        } else {
            // commit writes synchronously, so the default is stored before the method goes on.
            editor = prefs.edit();
            editor.putFloat("shadowfloat", 0.7F);
            editor.commit();
            Volume.volume = 0.7F;
        }
        if (prefs.getBoolean("night", false)) {
            // Drops pending colour steps and any Glide load into the same view, so neither can
            // overwrite the drawable set next.
            colorHandler.removeCallbacksAndMessages(null);
            Glide.clear(mainBackground);
            if (currentAnimator != null)
                currentAnimator.cancel();
            mainBackground.clearAnimation();
            mainBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.background));
            try {
                InputStream inputStream = context.getAssets().open("bg.jpg");
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                shadowImage.setImageDrawable(drawable);
                shadowImage.setAlpha(Volume.volume);
                inputStream.close();
            } catch (Exception e) {
                Log.d("Shadow", "Failed To Load");
            }
        } else {
            if (!prefs.getBoolean("myskincoloropen", false)) {
                if (prefs.getBoolean("skinpicopen", false)) {
                    try {
                        // A "myskin" index outside backgroundNames throws, and the empty catch
                        // then leaves both views as they were.
                        Glide.with(context.getApplicationContext()).load("file:///android_asset/" + NeonPlayerMainActivity.backgroundNames[prefs.getInt("myskin", 0)] + ".jpg").centerCrop().into(mainBackground);
                        InputStream inputStream = context.getAssets().open("bg.jpg");
                        Drawable drawable = Drawable.createFromStream(inputStream, null);
                        shadowImage.setImageDrawable(drawable);
                        inputStream.close();
                        shadowImage.setAlpha(Volume.volume);
                    } catch (Exception e) { }
                } else
                if (prefs.getBoolean("skinpiccustomopen", false))
                    try {
                        // Glide takes the stored "skinpiccustom" string as its model; this catch
                        // only sees exceptions raised while building the request or reading
                        // bg.jpg.
                        Glide.with(context.getApplicationContext()).load(prefs.getString("skinpiccustom", "")).centerCrop().into(mainBackground);
                        InputStream inputStream = context.getAssets().open("bg.jpg");
                        Drawable drawable = Drawable.createFromStream(inputStream, null);
                        shadowImage.setImageDrawable(drawable);
                        inputStream.close();
                        shadowImage.setAlpha(Volume.volume);
                    } catch (Exception e) { }
            } else {
                // Here bg.jpg becomes the main background itself rather than the shadow. Only the
                // current fade is cancelled; pending handler messages are not removed in this
                // branch.
                Glide.clear(mainBackground);
                if (currentAnimator != null)
                    currentAnimator.cancel();
                mainBackground.clearAnimation();
                try {
                    InputStream inputStream = context.getAssets().open("bg.jpg");
                    Drawable drawable = Drawable.createFromStream(inputStream, null);
                    mainBackground.setImageDrawable(drawable);
                    inputStream.close();
                } catch (Exception e) {
                    Log.d("Shadow", "Failed To Load");
                }
            }
        }
        // Equivalent to "skinfade" being true while previousNightMode is false. On the first call
        // previousNightMode is false, so a default setup enters here. Later calls made while
        // "night" was true skip this, so a running cycle is not restarted.
        if (previousNightMode != prefs.getBoolean("skinfade", true) && prefs.getBoolean("skinfade", true)) {
            colorHandler.removeCallbacksAndMessages(null);
            Glide.clear(mainBackground);
            if (currentAnimator != null)
                currentAnimator.cancel();
            mainBackground.clearAnimation();
            mainBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.background));
            try {
                InputStream inputStream = context.getAssets().open("bg.jpg");
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                shadowImage.setImageDrawable(drawable);
                shadowImage.setAlpha(Volume.volume);
                inputStream.close();
            } catch (Exception e) {
                Log.d("Shadow", "Failed To Load");
            }
            // The first message starts the colour cycle, which then re-posts itself.
            colorHandler.sendEmptyMessage(0);
        }
        // Read with default true, whereas the branch above defaults "night" to false. The value feeds both
        // the next call and the colour handler.
        previousNightMode = prefs.getBoolean("night", true);
    }

}
