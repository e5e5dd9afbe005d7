package com.veltetor.utils;

/**
 * Every method body is empty, so calls discard their arguments and produce no log output.
 */
public final class Logger
{
  public static void print(String paramString)
  {
  }

  public static void info(String paramString1, String paramString2)
  {
  }

  public static void debug(String paramString1, String paramString2)
  {
  }

  public static void warn(String paramString1, String paramString2)
  {
  }

  public static void verbose(String paramString1, String paramString2)
  {
  }

  public static void error(String paramString1, String paramString2)
  {
  }
}
