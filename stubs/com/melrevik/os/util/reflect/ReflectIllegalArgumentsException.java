package com.melrevik.os.util.reflect;

/**
 * Stand-in for the framework's reflection error: a null target or a field that does not exist.
 */
public class ReflectIllegalArgumentsException extends Exception {

    public ReflectIllegalArgumentsException(String message) {
        super(message);
    }
}
