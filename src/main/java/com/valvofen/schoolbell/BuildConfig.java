package com.valvofen.schoolbell;

/**
 * Automatic generated class, should not edit manually.
 *
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
