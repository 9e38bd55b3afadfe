package com.solvolio.digitallibrary;

/**
 * Told when the reader activates a macro link in a resource display.
 */
public interface MacroListener {
    void handleMacro(String macro);
}
