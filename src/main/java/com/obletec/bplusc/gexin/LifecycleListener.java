package com.obletec.bplusc.gexin;

/**
 * The host activity's lifecycle, passed on to a view that needs it.
 */
public interface LifecycleListener {
    /**
     * Each method mirrors the host activity's callback of the same name.
     */
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();
}
