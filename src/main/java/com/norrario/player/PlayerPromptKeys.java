/*
 * Holds four public, non-final static string keys, named for play, network-change, library-load
 * and network-unavailable prompts.
 */
package com.norrario.player;

public class PlayerPromptKeys {

    //netPlayeVideoPrompt
    public static String netPlayVideoPrompt = "netPlayeVideoPrompt";
    public static String netChangedOnPlayingType = "netChangedOnPlayingType";
    //loadLibsPrompt
    public static String loadLibsPrompt = "loadLibsPrompt";
    public static String netUnableType = "netUnableType";

}
