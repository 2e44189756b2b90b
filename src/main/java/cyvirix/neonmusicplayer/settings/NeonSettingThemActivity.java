/*
 * Lets the user pick a background image from a horizontal list and stores the choice. The list
 * shows one row per entry in NeonPlayerMainActivity.backgroundResIds, checks the row matching the
 * index saved under "skinpicindex", and scrolls to that row when it opens. Tapping a row saves its
 * index if it differs from the saved one and then closes the screen; the back button closes
 * without saving. An interstitial ad is loaded and shown behind a loading dialog after a
 * three-second wait.
 */
package cyvirix.neonmusicplayer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonplayer.neonmusicplayer.LoadingDialog;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class NeonSettingThemActivity extends AppCompatActivity {
	ImageView backButton;
	RecyclerView themeList;
	/**
	 * Index of the checked row, 0 when nothing is stored; onBindViewHolder reads it to set each
	 * checkbox.
	 */
	int selectedIndex;
	int initialIndex;
	SharedPreferences prefs;
	Handler handler = new Handler();
	SharedPreferences.Editor prefsEditor;
	LoadingDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_theme_list);
		loadingDialog = new LoadingDialog(this);
		try {
			interstitialAd = new InterstitialAd(this,getResources().getString(R.string.fb_full));

			InterstitialAdListener myListener = new InterstitialAdListener(){

				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
				}

				@Override
				public void onError(Ad ad, AdError error) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// The dialog stays up until AdWaitTask's delayed runnable removes it.
					if(loadingDialog!=null)
						loadingDialog.show();
					new AdWaitTask().execute();
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				
			};
			interstitialAd.loadAd(
	                interstitialAd.buildLoadAdConfig()
	                              .withAdListener(myListener)
	                              .build());
		} catch (Exception e) {
		}
		getSupportActionBar().hide();
		prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		ActivityRegistry.getInstance().addActivity(this);
		
		backButton = findViewById(R.id.setting_them_list_back);
		selectedIndex = prefs.getInt("skinpicindex", 0);
		initialIndex = selectedIndex;

		themeList = findViewById(R.id.setting_them_list_list);
		themeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		themeList.setAdapter(new ThemeAdapter());
		// Scrolls so the saved choice is visible when the list opens.
		themeList.scrollToPosition(selectedIndex);
		
		backButton.setOnClickListener(new FinishClickListener());
	}
	
	InterstitialAd interstitialAd;
	
	@Override
	public void onDestroy() {
		try{
		if (interstitialAd != null)
			interstitialAd.destroy();
		}catch(Exception e){}
		super.onDestroy();
	}
	 
	/**
	 * The runnable is posted to handler, which belongs to the thread that created the activity, so
	 * it runs there rather than on the background thread. After three seconds it shows the ad if
	 * it is loaded and dismisses the dialog in either case.
	 */
	final class AdWaitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if (interstitialAd.isAdLoaded()) {
							interstitialAd.show();
							if(loadingDialog!=null)
								loadingDialog.dismiss();
						} else {
						if(loadingDialog!=null && loadingDialog.isShowing()){
								loadingDialog.dismiss();
						}
						}
					} catch (Exception e) {
					}
				}
			}, 3000);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	final class FinishClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			NeonSettingThemActivity.this.finish();
		}
	}
	
	final class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

	    @Override
	    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_theme_list_item, parent, false));
	    }

	    @Override
	    public void onBindViewHolder(ThemeViewHolder holder, int position) {
	    	// Set on every bind so that a recycled row never keeps the check of another position.
	    	holder.checkBox.setChecked(selectedIndex==position);
	    	try {

				// Thumbnails load through Glide with a signature tied to the app version, so
				// cached images are reused until the app version changes. Exceptions thrown here
				// are ignored and leave the image as it was.
				RequestManager glide = Glide.with(getApplicationContext());
				Integer bgRes = NeonPlayerMainActivity.backgroundResIds[position];
				glide.from(Integer.class).signature(ApplicationVersionSignature.obtain(getApplicationContext())).load(bgRes).centerCrop().into(holder.thumbnail);
			} catch (Exception e) {
			}
	    }

	    @Override
	    public int getItemCount() {
	        // One row per background resource, so a position indexes backgroundResIds directly.
	        return NeonPlayerMainActivity.backgroundResIds.length;
	    }

	    public final class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	        public final View itemView;
	        public final ImageView thumbnail;
	        public AppCompatCheckBox checkBox;

	        public ThemeViewHolder(View itemView) {
	            super(itemView);
	            this.itemView = itemView;
	            thumbnail = itemView.findViewById(R.id.setting_theme_item_iv);
	            checkBox = itemView.findViewById(R.id.setting_theme_item_cb);
	            this.itemView.setOnClickListener(this);
	        }

			@Override
			public void onClick(View view) {
				// Both rows rebind on a later layout pass, after selectedIndex has been updated
				// below, so the old row redraws unchecked and the new one checked. Tapping the row
				// that is already selected only closes the screen. The index is committed
				// synchronously before finish.
				if(selectedIndex != (getAdapterPosition())){
					ThemeAdapter.this.notifyItemChanged(selectedIndex);
					ThemeAdapter.this.notifyItemChanged(getAdapterPosition());
					selectedIndex = getAdapterPosition();
					prefsEditor.putInt("skinpicindex", selectedIndex);
					prefsEditor.commit();
				}
				NeonSettingThemActivity.this.finish();
			}

	    }
	}

}
