/*
 * Shows the privacy policy in a WebView. It loads a hosted page when ConnectivityChecker reports a
 * connection; otherwise it loads the copy bundled in assets and shows a toast asking the user to
 * connect. A progress dialog opens before each load and closes in onPageFinished, or at once if
 * loadUrl throws. Both the back key and the back image finish the activity.
 */
package cyvirix.neonmusicplayer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cyvirix.neonplayer.neonmusicplayer.R;

public class PrivacyPolicyActivity extends Activity {

    ImageView backButton;
    WebView webView;
    ProgressDialog loadingDialog;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        loadingDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        loadingDialog.setMessage("Please wait...");
        loadingDialog.setCancelable(true);
        // The dialog can be dismissed by back or by touching outside it, so a page that never
        // finishes does not leave the user stuck behind it.
        loadingDialog.setCanceledOnTouchOutside(true);

        backButton = findViewById(R.id.fback);
        webView = findViewById(R.id.webView1);

        backButton.setOnClickListener(new PrivacyBackClickListener());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public final void onReceivedError(WebView view, int errorType, String errorMessage, String failUrl) {
                // A load error only shows its description in a short toast. The progress dialog is
                // still left for onPageFinished to dismiss.
                Toast.makeText(PrivacyPolicyActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
        // Online: show the hosted policy; offline: fall back to the bundled copy.
        if (ConnectivityChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            loadingDialog.show();
            try {
                webView.loadUrl("https://policy.example/privacy");
                // These returns keep the online path from also loading the bundled copy and
                // showing the offline toast below.
                return;
            } catch (Exception e) {
                loadingDialog.dismiss();
                return;
            }
        }
        loadingDialog.show();
        try {
            webView.loadUrl("file:///android_asset/Privacypolicy.html");
        } catch (Exception e) {
            loadingDialog.dismiss();
        }
        // This toast appears after the bundled load even if loadUrl threw.
        Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
    }

    final class PrivacyBackClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            PrivacyPolicyActivity.this.onBackPressed();
        }
    }
}
