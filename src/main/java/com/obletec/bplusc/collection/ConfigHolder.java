package com.obletec.bplusc.collection;

/**
 * Holds the one CollectionLayoutConfig, made on first use.
 */
class ConfigHolder
{
    /**
     * The class is loaded on first access, which makes the instance once and without locks.
     */
    static final CollectionLayoutConfig INSTANCE = new CollectionLayoutConfig();
}
