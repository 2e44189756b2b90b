/*
 * Shows an indeterminate ProgressBar as the dialog's whole content. The title feature is dropped
 * before setContentView, the only order the window accepts.
 */
package cyvirix.neonplayer.neonmusicplayer;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A plain dialog with a spinning progress indicator, shown by the settings screens while they wait.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }
}
