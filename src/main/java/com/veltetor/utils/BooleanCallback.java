/*
 * Callback interface that hands a single boolean result back to its caller.
 */
package com.veltetor.utils;

public interface BooleanCallback {
    void onResult(boolean result);
}
