/*
 * Answers whether the device currently has a connected active network.
 */
package cyvora.com.diya.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    /**
     * True when the active network is connected.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the manager returns null, which reads as not connected; being
        // connected does not mean the server can be reached.
        return networkInfo != null && networkInfo.isConnected();
    }
}
