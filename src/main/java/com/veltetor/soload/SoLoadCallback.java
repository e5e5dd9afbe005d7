/*
 * Listener that a loader notifies with onCompile on success or onFail with an integer code.
 */
package com.veltetor.soload;

public interface SoLoadCallback {
    void onCompile();
    void onFail(int code);
}
