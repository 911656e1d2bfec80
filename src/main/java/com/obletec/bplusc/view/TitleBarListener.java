package com.obletec.bplusc.view;

/** The screen under a CMTitleBar: each title bar button calls one of these. */
public interface TitleBarListener
{
    /**
     * Called only when the bar's context implements this interface; otherwise a button click does
     * nothing.
     */
    void onBackClickListener();

    void onSettingClickListener();

    void onWeatherClickListener();

    void onListeningClickListener();

    void onBookStoreClickListener();

    void onSearchClickListener();

    void onMenuClickListener();

    void onCatalogClickListener();

    void onWlanRegistClickListener();
}
