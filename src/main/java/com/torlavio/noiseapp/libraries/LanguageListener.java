package com.torlavio.noiseapp.libraries;

/**
 * Listener interface for when Language has been updated.
 */
public interface LanguageListener {

    /**
     * Called after a new language code has been saved.
     */
    void onUpdateLanguage();
}
