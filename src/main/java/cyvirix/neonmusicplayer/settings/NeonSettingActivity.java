/*
 * Builds the settings menu screen: each row starts its own settings activity on top of this one,
 * and the back button finishes it.
 */
package cyvirix.neonmusicplayer.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonplayer.neonmusicplayer.R;

/**
 * Settings screen: a back button and one row each for the player themes, the skin pictures and the
 * media scan.
 */
public class NeonSettingActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getSupportActionBar().hide();
		// Registered so that ActivityRegistry.closeAll finishes this screen together with the
		// others.
		ActivityRegistry.getInstance().addActivity(this);
		findViewById(R.id.setting_back).setOnClickListener(new BackClickListener());
		findViewById(R.id.setting_theme).setOnClickListener(new OpenClickListener(NeonSettingThemActivity.class));
		findViewById(R.id.setting_skin).setOnClickListener(new OpenClickListener(NeonSettingPicActivity.class));
		findViewById(R.id.setting_scan).setOnClickListener(new OpenClickListener(NeonSettingScanActivity.class));
	}

	final class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			NeonSettingActivity.this.finish();
		}
	}

	/**
	 * One listener type serves all three rows. Each instance keeps the activity class its row
	 * opens, so a new row needs only one line in onCreate.
	 */
	final class OpenClickListener implements View.OnClickListener {
		final Class<?> screen;

		OpenClickListener(Class<?> screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View view) {
			startActivity(new Intent(NeonSettingActivity.this, screen));
		}
	}
}
