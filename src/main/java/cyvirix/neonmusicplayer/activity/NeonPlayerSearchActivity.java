/*
 * Lets the user type a query and lists matching tracks from MediaLibrary, while playback goes
 * through NeonPlayerService. onCreate starts the service so it outlives this screen, and
 * onStart/onStop bind and unbind it. The first connection registers the activity as song-start and
 * index listener and builds a SongManager and SongListAdapter wired to the service. Each text
 * change reruns the search and, once the adapter exists, swaps the results into it; the service
 * callbacks then only redraw the list.
 */
package cyvirix.neonmusicplayer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonmusicplayer.media.MediaLibrary;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.util.List;

public class NeonPlayerSearchActivity extends AppCompatActivity implements NeonPlayerService.SongStartListener, NeonPlayerService.IndexListener {
  Intent serviceIntent;
  MediaLibrary searcher;
  RecyclerView resultList;
  NeonPlayerService service;
  List<SongInfo> results;
  SongListAdapter adapter;
  private SongManager songManager;
  String tag = "SearchActivity";
  private ServiceConnection serviceConnection = new SearchServiceConnection();

  /**
   * Later connections reassign service and the listeners, but the adapter's and manager's
   * playerService stay as first set, because both are built only while songManager is null.
   */
  final class SearchServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
      service = ((NeonPlayerService.LocalBinder)binder).getService();
      if (service !=null ){
        service.playbackListener = NeonPlayerSearchActivity.this;
        service.indexListener = NeonPlayerSearchActivity.this;
        if (songManager == null) {
          songManager = new SongManager(NeonPlayerSearchActivity.this);
          adapter = new SongListAdapter(NeonPlayerSearchActivity.this,songManager);
          adapter.playerService = service;
          songManager.playerService = service;
          songManager.songListPage = adapter;
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

    }
  }
  @Override
  public final void onSongStart(SongInfo song) {
    // Both service callbacks just redraw every row; they rely on adapter, which the same
    // connection callback that registers them creates.
    adapter.notifyDataSetChanged();

  }

  @Override
  public final void onIndexChanged(int index) {
    adapter.notifyDataSetChanged();

  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Resets the resource configuration to defaults before inflation, as the lock-screen player
    // does.
    Resources res = super.getResources();
    Configuration config = new Configuration();
    config.setToDefaults();
    res.updateConfiguration(config, res.getDisplayMetrics());
    setContentView(R.layout.search);
    getSupportActionBar().hide();
    ActivityRegistry.getInstance().addActivity(this);
    serviceIntent = new Intent(this, NeonPlayerService.class);
    // Started as well as bound, so the service keeps running after this activity unbinds in
    // onStop.
    startService(serviceIntent);
    resultList = findViewById(R.id.search_list);
    resultList.setLayoutManager(new LinearLayoutManager(this));
    searcher = new MediaLibrary(NeonPlayerSearchActivity.this);
    final EditText searchInput = findViewById(R.id.search_et);
    ImageView back = findViewById(R.id.search_bk);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // With an empty query, back hides the keyboard and closes; otherwise it only clears the
        // field, which fires onTextChanged and shows the empty-query toast.
        if(TextUtils.isEmpty(searchInput.getText().toString())) {
          InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
          }
          finish();
        }else {
          searchInput.setText("");
        }
      }
    });
    searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String searchText = searchInput.getText().toString();
        if(TextUtils.isEmpty(searchText)) {
          Toast.makeText(NeonPlayerSearchActivity.this, getText(R.string.eq_empty),
            Toast.LENGTH_SHORT).show();
        }else {
          // Queries on every keystroke, so typing "ab" runs getTracks(6, "a", "") and then
          // getTracks(6, "ab", "").
          results = searcher.getTracks(6, searchText, "");
          // No match shows a toast and leaves the previous results on screen; results that arrive
          // before the service connects are not shown, because adapter is still null.
          if(results.size() == 0){

            Toast.makeText(NeonPlayerSearchActivity.this, getText(R.string.search_foundnot), Toast.LENGTH_SHORT).show();
          } else if (adapter != null)
          {
            // Stores the query's type, key and argument on the adapter alongside the songs they
            // produced.
            adapter.songs = results;
            adapter.listType = 6;
            adapter.listKey = searchText;
            adapter.listArg = "";
            adapter.notifyDataSetChanged();
            resultList.setAdapter(adapter);
          }
        }
      }

      @Override
      public final void afterTextChanged(Editable s) {

      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }
  @Override
  public void onStart() {
    super.onStart();
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Matches the bind in onStart; the service keeps running because onCreate also started it.
    unbindService(serviceConnection);
  }

}
