package com.obletec.bplusc.plugin;

/**
 * The ids of the plugins the app knows; each has a builder class plugin.model.Plugin&lt;id&gt;.
 */
public class PluginRegistry {
    /**
     * Kept as strings so the leading zeros stay part of the id.
     */
    public static final String[] pluginIds = { "0202", "0203", "0204", "0301", "0302", "0303", "0304", "0401", "0402" };
}
