/*
 * Turns strings, byte arrays and files into lowercase 32-character MD5 hex digests. Strings and
 * byte arrays go through a per-byte conversion loop. Files are memory-mapped and hashed, then
 * encoded through bytesToHex, bytesRangeToHex and appendHexByte using the shared hexDigits table.
 */
package com.veltetor.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 提供字符串MD5加密的方法
 */
public class Md5Utils
{
  /**
   * Lookup table indexed by a nibble value from 0 to 15, giving the lowercase hex character for
   * that nibble.
   */
  private static char[] hexDigits = { 48, '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  /**
   * 只取MD5结果的第八位至第24位字符
   */
  public static String md5Short(String id)
  {
    // md5Hex yields either "" (for null input) or 32 hex characters, so for any non-null id the
    // check passes and the result is the 16 characters at indices 8 to 23; a null id gives null.
    String idMd5 = md5Hex(id);
    if ((!TextUtils.isEmpty(idMd5)) && (idMd5.length() > 0) && (idMd5.length() > 24))
      return idMd5.substring(8, 24);
    else
      return null;
  }

  /**
   * 对字符进行MD5加密
   */
  public static String md5Hex(String text)
  {
      if (text == null)
          return "";
      try
      {
          MessageDigest digest = MessageDigest.getInstance("MD5");
          // The bytes come from the platform default charset, so the same text gives the same
          // digest only when it is encoded the same way.
          digest.update(text.getBytes());
          byte[] hash = digest.digest();
          StringBuffer hex = new StringBuffer("");
          for (int i = 0; i < hash.length; i++)
          {
              // Java bytes are signed, so -1 becomes 255 and prints "ff", while 5 is below 16 and
              // gets a leading zero to print "05"; every byte therefore yields exactly two
              // characters.
              int j = hash[i];
              if (j < 0)
                  j += 256;
              if (j < 16)
                  hex.append("0");
              hex.append(Integer.toHexString(j));
          }
          return hex.toString();
      }
      catch (NoSuchAlgorithmException e)
      {
          e.printStackTrace();
      }
      return "";
  }

  /**
   * 对字节类数据进行MD5加密
   */
  public static String md5HexBytes(byte[] bytes)
  {
    // Any exception, including one from a null array reaching digest.update, is caught and turned
    // into an empty string.
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(bytes);
      byte[] hash = digest.digest();
      StringBuffer hex = new StringBuffer("");
      for (int i = 0; i < hash.length; i++)
      {
        int j = hash[i];
        if (j < 0)
          j += 256;
        if (j < 16)
          hex.append("0");
        hex.append(Integer.toHexString(j));
      }
      return hex.toString();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    return "";
  }

  /**
   * 对文件进行MD5加密的方法
   */
  public static String md5HexFile(File file)
  {
    if (file == null)
      return null;
    String digest = null;
    FileInputStream fileInputStream = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      fileInputStream = new FileInputStream(file);
      // Maps the whole file read-only and hashes it in one update. Any failure, such as a missing
      // file or a read error, leaves digest null, and the finally block closes the stream either
      // way.
      MappedByteBuffer buffer = fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
      md.update(buffer);
      digest = bytesToHex(md.digest());
    } catch (Exception e) {
    } finally {
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (Exception closeException) {
        }
      }
    }
    return digest;
  }

  /**
   * 将字节类型转换为String类型
   */
  private static String bytesToHex(byte[] bytes)
  {
    return bytesRangeToHex(bytes, 0, bytes.length);
  }

  /**
   * 将指定范围的字节转换为十六进制字符串
   */
  private static String bytesRangeToHex(byte[] bytes, int offset, int count)
  {
    StringBuffer hex = new StringBuffer(count * 2);
    int length = offset + count;
    for (int i = offset; i < length; i++)
      appendHexByte(bytes[i], hex);
    return hex.toString();
  }

  /**
   * 将一个字节以两位十六进制字符追加到缓冲区
   */
  private static void appendHexByte(byte b, StringBuffer buffer)
  {
    if (buffer != null)
    {
        // Masking with 0xF0 before the shift drops the sign extension of negative bytes, so both
        // indexes stay in 0..15; for example, byte 0xAB gives 'a' then 'b'.
        char c1 = hexDigits[((b & 0xF0) >> 4)];
        char c2 = hexDigits[(b & 0xF)];
        buffer.append(c1);
        buffer.append(c2);
    }
  }
}
