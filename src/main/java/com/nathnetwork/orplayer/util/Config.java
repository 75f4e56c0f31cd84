package com.nathnetwork.orplayer.util;

/**
 * Changing BUNDLE_ID points the settings at a different, empty preferences file.
 */
public class Config {

    /** The app's package id: the name of its settings file and of its data folder. */
    public static final String BUNDLE_ID = "com.dmplay.player";
}
