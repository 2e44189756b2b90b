/*
 * Lets the user pick a background skin from a three-column grid of asset images, turn the picture
 * background on or off, and set a shade opacity, saving each choice at once to shared preferences.
 * onCreate binds the views, reads the stored skin index and switch state, then attaches the
 * adapter and listeners. Tapping a grid cell stores its index, redraws the old and new cells and
 * reveals the opacity panel, which the OK text hides again. Separately, an interstitial ad is
 * requested; once it loads, a loading dialog shows and a delayed task displays the ad about three
 * seconds later.
 */
package cyvirix.neonmusicplayer.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonplayer.neonmusicplayer.LoadingDialog;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

@SuppressLint("NewApi")
public class NeonSettingPicActivity extends AppCompatActivity {
    InterstitialAd interstitialAd;
    /**
     * Created with the activity on the main looper, so runnables posted from the background task
     * run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Mirrors "skinpicopen"; it is read from preferences only in onCreate.
     */
    boolean skinPicOpen;
    LoadingDialog progressDialog;
    SwitchCompat picSwitch;
    RecyclerView skinList;
    ImageView skinPicShade;
    ImageView shade;
    ImageView backImage;
    /**
     * Both indices start from the stored "myskin" value and are set to the same value on each tap.
     * This one picks which cell loads into the large preview image.
     */
    int selectedSkin;
    /**
     * Picks which cell's checkbox is ticked during binding.
     */
    int savedSkin;
    RelativeLayout offsetLayout;
    ImageView backgroundImage;
    ImageView offsetImage;
    SeekBar offsetSeek;
    TextView okText;
    SharedPreferences prefs;
    /**
     * One editor shared by every listener; each change is followed by commit(), which writes
     * synchronously.
     */
    SharedPreferences.Editor prefsEditor;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A default Configuration is pushed into the resources before the layout is inflated, so
        // the screen is built with default values such as font scale rather than the device's
        // current ones.
        Resources res=super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        setContentView(R.layout.setting_skin_list);

        //progress dialog
        progressDialog = new LoadingDialog(this);

        // Any failure while building or loading the ad is caught, and the screen carries on
        // without an ad.
        try {
            interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_full));
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                // Fires only on a successful load. The dialog covers the screen until the delayed
                // task shows the ad or gives up. onError does nothing, so on a failed load no
                // dialog appears.
                @Override
                public void onAdLoaded(Ad ad) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    new AdDelayTask().execute();
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());
        } catch (Exception e) {

        }

        getSupportActionBar().hide();
        ActivityRegistry.getInstance().addActivity(this);
        // The file is named after the package, and every key on this screen is written here with
        // commit().
        this.prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.picSwitch = findViewById(R.id.setting_pic_off);
        this.backImage = findViewById(R.id.set_skinpic_back);
        this.skinList = findViewById(R.id.set_skinpic_list);
        this.skinPicShade = findViewById(R.id.set_skinpic_shade);
        this.shade = findViewById(R.id.set_shade);
        //offset
        this.offsetLayout = findViewById(R.id.relative_offset);
        // The opacity panel stays hidden until a grid cell is tapped.
        this.offsetLayout.setVisibility(View.GONE);
        this.okText = findViewById(R.id.ok_text);
        this.okText.setOnClickListener(new HideOffsetListener());
        this.backgroundImage = findViewById(R.id.background_image);
        this.offsetImage = findViewById(R.id.offset_image);
        this.offsetSeek = findViewById(R.id.offset_seek);
        // The bar range 0–100 maps to an alpha of 0.0–1.0; the thumb starts at 20, which is 0.2.
        this.offsetSeek.setMax(100);
        this.offsetSeek.setProgress(20);
        this.offsetSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applied only when the drag ends. Releasing at 35 sets the overlay alpha to 0.35f
                // and stores the same value under "shadowfloat".
                NeonSettingPicActivity.this.offsetImage.setAlpha(this.progress / 100.0f);
                prefsEditor.putFloat("shadowfloat", this.progress / 100.0f);
                NeonSettingPicActivity.this.prefsEditor.commit();
            }
        });
        // set the selected item
        this.selectedSkin = this.prefs.getInt("myskin", 0);
        this.savedSkin = selectedSkin;
        this.skinPicOpen = this.prefs.getBoolean("skinpicopen", false);
        this.skinList.setLayoutManager(new GridLayoutManager(this, 3));
        this.skinList.setAdapter(new SkinListAdapter());

        this.picSwitch.setChecked(this.skinPicOpen);
        // The two shade overlays are forced visible only when the picture background is off;
        // otherwise they keep the layout's own visibility.
        if (!this.skinPicOpen) {
            this.skinPicShade.setVisibility(View.VISIBLE);
            this.shade.setVisibility(View.VISIBLE);
        }
        // A click listener runs after the switch has toggled, so isChecked() inside it reads the
        // new state.
        this.picSwitch.setOnClickListener(new PicSwitchListener());
        this.backImage.setOnClickListener(new BackButtonListener());

    }

    @Override
    public void onDestroy() {
        // Releases the ad. Any exception is caught so that super.onDestroy() still runs.
        try {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final class BackButtonListener implements View.OnClickListener {
        BackButtonListener() {
        }

        public void onClick(View v) {
            NeonSettingPicActivity.this.finish();
        }
    }

    /**
     * Cells map one-to-one onto NeonPlayerMainActivity.backgroundNames, so positions run from 0 to
     * length − 1.
     */
    final class SkinListAdapter extends RecyclerView.Adapter {
        SkinListAdapter() {
        }

        public NeonSettingPicActivity.SkinListAdapter.SkinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SkinViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_skin_list_item, parent, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            NeonSettingPicActivity.SkinListAdapter.SkinViewHolder holder=(SkinViewHolder) viewHolder;
            // The checkbox is set both ways on every bind, so a recycled cell never keeps a tick
            // from another position.
            holder.itemCheckBox.setChecked(NeonSettingPicActivity.this.savedSkin == position);
            Glide.with(NeonSettingPicActivity.this.getApplicationContext()).load("file:///android_asset/" + NeonPlayerMainActivity.backgroundNames[position] + ".jpg").centerCrop().into(holder.itemImage);
            // The preview behind the shade shows the selected skin only.
            if (position == NeonSettingPicActivity.this.selectedSkin)
                Glide.with(NeonSettingPicActivity.this.getApplicationContext()).load("file:///android_asset/" + NeonPlayerMainActivity.backgroundNames[position] + ".jpg").centerCrop().into(NeonSettingPicActivity.this.backgroundImage);

        }

        public int getItemCount() {
            return NeonPlayerMainActivity.backgroundNames.length;
        }

        public final class SkinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final View itemView;
            public final ImageView itemImage;
            public AppCompatCheckBox itemCheckBox;

            public SkinViewHolder(View view) {
                super(view);
                this.itemView = view;
                this.itemImage = this.itemView.findViewById(R.id.main_skin_item_iv);
                this.itemCheckBox = this.itemView.findViewById(R.id.main_skin_item_cb);
                this.itemView.setOnClickListener(this);
            }

            public void onClick(View v) {
                // The panel opens on every tap, including a tap on the already selected cell.
                NeonSettingPicActivity.this.offsetLayout.setVisibility(View.VISIBLE);
                // notifyItemChanged is called with the old selection, then selectedSkin changes, then it is called
                // again with the new one. This order must be kept.
                SkinListAdapter.this.notifyItemChanged(NeonSettingPicActivity.this.selectedSkin);
                NeonSettingPicActivity.this.selectedSkin = getAdapterPosition();
                SkinListAdapter.this.notifyItemChanged(NeonSettingPicActivity.this.selectedSkin);
                // Kept equal to selectedSkin so the ticked checkbox and the preview name the same
                // cell.
                NeonSettingPicActivity.this.savedSkin = NeonSettingPicActivity.this.selectedSkin;
                // Stores the index immediately, so leaving the screen needs no separate save.
                NeonSettingPicActivity.this.prefsEditor.putInt("myskin", NeonSettingPicActivity.this.selectedSkin);
                NeonSettingPicActivity.this.prefsEditor.commit();
            }
        }
    }

    final class HideOffsetListener implements View.OnClickListener {
        HideOffsetListener() {
        }

        public void onClick(View v) {
            NeonSettingPicActivity.this.offsetLayout.setVisibility(View.GONE);
        }
    }

    final class PicSwitchListener implements View.OnClickListener {
        PicSwitchListener() {
        }

        public void onClick(View v) {
            // Turning the picture switch either way clears the custom-picture and skin-colour
            // flags. On clears the night flag; off sets it, so the plain background returns.
            NeonSettingPicActivity.this.prefsEditor.putBoolean("skinpicopen", NeonSettingPicActivity.this.picSwitch.isChecked());
            NeonSettingPicActivity.this.prefsEditor.putBoolean("skinpiccustomopen", false);
            NeonSettingPicActivity.this.prefsEditor.putBoolean("myskincoloropen", false);
            NeonSettingPicActivity.this.prefsEditor.putBoolean("night", false);
            // Turning the picture on also clears "skinfade" and hides both shade overlays. Turning
            // it off shows them again.
            if (NeonSettingPicActivity.this.picSwitch.isChecked()) {
                NeonSettingPicActivity.this.prefsEditor.putBoolean("skinfade", false);
                NeonSettingPicActivity.this.skinPicShade.setVisibility(View.GONE);
                NeonSettingPicActivity.this.shade.setVisibility(View.GONE);
            } else {
                NeonSettingPicActivity.this.prefsEditor.putBoolean("night", true);
                NeonSettingPicActivity.this.skinPicShade.setVisibility(View.VISIBLE);
                NeonSettingPicActivity.this.shade.setVisibility(View.VISIBLE);
            }
            // One commit writes all the flags set above together.
            NeonSettingPicActivity.this.prefsEditor.commit();
        }
    }

    /**
     * Runs only after the ad has loaded, and exists only to schedule the show.
     */
    final class AdDelayTask extends AsyncTask {
        AdDelayTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The background thread only posts the runnable. The 3000 ms wait and the show both happen
         * on the main thread through handler.
         */
        protected Object doInBackground(Object[] params) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The ad is checked again when the delay ends. If it is shown, the dialog
                        // is dismissed; if it is not ready, the dialog is dismissed only when it
                        // is still showing.
                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }, 3000);
            // No result is needed, since the work happens in the posted runnable.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

        }


    }
}
