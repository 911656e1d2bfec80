package com.obletec.bplusc.plugin;

/**
 * How a plugin is packaged: an apk to install, a zip to unzip, or a zip of fonts.
 */
public enum PluginType {
    /**
     * Only APK_PLUG_IN waits in CAN_INSTALL after downloading (see HandlerCallback).
     */
    APK_PLUG_IN, ZIP_PLUG_IN, FONT
}
