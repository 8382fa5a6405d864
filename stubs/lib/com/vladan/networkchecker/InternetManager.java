// Stand-in for the network-checker library's InternetManager: follows the default network through
// ConnectivityManager and feeds NetworkLiveData with whether one is connected.
package com.vladan.networkchecker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class InternetManager {

    private final ConnectivityManager connectivityManager;
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            NetworkLiveData.get().update(true);
        }

        @Override
        public void onLost(Network network) {
            NetworkLiveData.get().update(false);
        }
    };

    private InternetManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * One manager for the given context's application; the app asks once, when it starts.
     */
    public static InternetManager getInternetManager(Context context) {
        return new InternetManager(context.getApplicationContext());
    }

    /**
     * Publishes the current state at once, then each change of the default network.
     */
    public void registerInternetMonitor() {
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        NetworkLiveData.get().update(active != null && active.isConnected());
        connectivityManager.registerDefaultNetworkCallback(callback);
    }
}
