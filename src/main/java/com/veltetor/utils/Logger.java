/*
 * Offers tag-and-message logging entry points whose bodies are empty, so every call returns at
 * once and nothing is written anywhere.
 */
package com.veltetor.utils;

public final class Logger
{
  public static void print(String msg)
  {
  }

  public static void info(String tag, String msg)
  {
  }

  public static void debug(String tag, String msg)
  {
  }

  public static void warn(String tag, String msg)
  {
  }

  public static void verbose(String tag, String msg)
  {
  }

  public static void error(String tag, String msg)
  {
  }
}
