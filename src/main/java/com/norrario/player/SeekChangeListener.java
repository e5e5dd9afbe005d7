/*
 * Callback that receives a new seek progress value as an int.
 */
package com.norrario.player;

public interface SeekChangeListener {
    void onSeekChange(int progress);
}
