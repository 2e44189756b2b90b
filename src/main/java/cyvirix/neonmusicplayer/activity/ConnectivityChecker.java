/*
 * Reports whether the device has an active network that is both available and connected, through
 * one shared instance. getInstance stores the given context in a static field and returns that
 * instance; isOnline asks the connectivity service of the context passed to it and keeps the
 * answer in connected, which it returns.
 */
package cyvirix.neonmusicplayer.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public final class ConnectivityChecker {
    static Context appContext;
    private static ConnectivityChecker instance = new ConnectivityChecker();
    ConnectivityManager connectivityManager;
    boolean connected = false;

    public static ConnectivityChecker getInstance(Context ctx) {
        appContext = ctx;
        return instance;
    }

    public final boolean isOnline(Context context) {
        try {
            this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = this.connectivityManager.getActiveNetworkInfo();
            // This is false when there is no active network, when it is unavailable, or when it is
            // not connected. If the lookup throws, the catch returns whatever the previous call
            // stored.
            this.connected = !(activeNetInfo == null || !activeNetInfo.isAvailable()) && activeNetInfo.isConnected();
            return this.connected;
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
            return this.connected;
        }
    }
}
