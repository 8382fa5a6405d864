// Stand-in for the network-checker library's NetworkLiveData: the one LiveData that holds whether
// the device has a network connection (true) or not (false), as InternetManager reports it.
package com.vladan.networkchecker;

import androidx.lifecycle.LiveData;

public class NetworkLiveData extends LiveData<Boolean> {

    private static final NetworkLiveData INSTANCE = new NetworkLiveData();

    private NetworkLiveData() {
    }

    public static NetworkLiveData get() {
        return INSTANCE;
    }

    void update(boolean connected) {
        postValue(connected);
    }
}
