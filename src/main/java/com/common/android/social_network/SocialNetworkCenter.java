/*
 * A singleton creates at most one backend per network id on first request, caches it, and returns
 * that same object afterwards. init() must set the context before the first backend is built,
 * because each backend receives mContext when it is constructed. onActivityResult passes each
 * result to every backend created so far.
 */
package com.common.android.social_network;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class SocialNetworkCenter {
    protected Map<Integer, SocialNetwork> networkMap = new HashMap<Integer, SocialNetwork>();

    protected static SocialNetworkCenter    mInstance;
    protected Context              mContext;

    /**
     * Creates the single instance on first call; later calls return it.
     */
    static public SocialNetworkCenter instance() {
        if (mInstance == null) {
            synchronized (SocialNetworkCenter.class) {
                if (mInstance == null) {
                    mInstance = new SocialNetworkCenter();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context){
        this.mContext = context;
    }

    protected SocialNetworkCenter() {
    }

    /**
     * Only FACEBOOK and NATIVE are built; INSTAGRAM or any other id returns null and nothing is
     * cached.
     */
    public SocialNetwork getNetWork(int network_id) {
        SocialNetwork network = networkMap.get(network_id);
        if (network != null) {
            return network;
        }
        switch (network_id) {
            case SocialNetwork.FACEBOOK:
                network = new FaceBookNetwork(this.mContext);
                networkMap.put(SocialNetwork.FACEBOOK, network);
                break;
            case SocialNetwork.NATIVE:
                NativeNetwork nativeNetwork = new NativeNetwork(this.mContext);
                networkMap.put(SocialNetwork.NATIVE, nativeNetwork);
                network = nativeNetwork;
                break;
            default:
                break;
        }
        return network;
    }

    /**
     * Uses the same NATIVE map entry as getNetWork, so both calls return the same object.
     */
    public NativeNetwork getNativeNetWork() {
        SocialNetwork socialNetwork = networkMap.get(SocialNetwork.NATIVE);
        if (socialNetwork != null) {
            return (NativeNetwork)socialNetwork;
        }
        NativeNetwork nativeNetwork = new NativeNetwork(this.mContext);
        networkMap.put(SocialNetwork.NATIVE, nativeNetwork);
        return nativeNetwork;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backends not yet requested get no result, and each result also goes to backends it was
        // not meant for.
        for (SocialNetwork network : networkMap.values()) {
            network.onActivityResult(requestCode, resultCode, data);
        }
    }




}
