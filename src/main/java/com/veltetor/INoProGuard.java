package com.veltetor;

/**
 * Classes that implement it (mostly JSON entities) keep their names through obfuscation.
 */
public interface INoProGuard {
}
