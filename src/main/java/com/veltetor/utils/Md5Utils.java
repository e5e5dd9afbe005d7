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
   * Each index equals the nibble value it encodes; the first entry, 48, is the char '0'.
   */
  private static char[] hexDigits = { 48, '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  /**
   * 只取MD5结果的第八位至第24位字符
   */
  public static String md5Short(String id)
  {
    String idMd5 = md5Hex(id);
    // md5Hex yields 32 hex chars or "", so this returns the 16 chars at indices 8 to 23, or null
    // when hashing gave "".
    if ((!TextUtils.isEmpty(idMd5)) && (idMd5.length() > 0) && (idMd5.length() > 24))
      return idMd5.substring(8, 24);
    else
      return null;
  }

  /**
   * 对字符进行MD5加密
   */
  public static String md5Hex(String paramString)
  {
      // A null input returns "" instead of a hash, so it cannot be told apart from the failure
      // case below.
      if (paramString == null)
          return "";
      try
      {
          MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
          // getBytes() uses the platform default charset, so non-ASCII text hashes according to
          // that charset.
          localMessageDigest.update(paramString.getBytes());
          byte[] arrayOfByte = localMessageDigest.digest();
          StringBuffer localStringBuffer = new StringBuffer("");
          for (int i = 0; i < arrayOfByte.length; i++)
          {
              int j = arrayOfByte[i];
              // Bytes are signed: -1 becomes 255 and prints "ff". Values under 16 get a leading
              // zero, so 10 prints "0a", keeping each byte two chars wide.
              if (j < 0)
                  j += 256;
              if (j < 16)
                  localStringBuffer.append("0");
              localStringBuffer.append(Integer.toHexString(j));
          }
          return localStringBuffer.toString();
      }
      catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
      {
          localNoSuchAlgorithmException.printStackTrace();
      }
      return "";
  }

  /**
   * 对字节类数据进行MD5加密
   */
  public static String md5HexBytes(byte[] paramArrayOfByte)
  {
    // Any exception, including one from a null array, returns "".
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      localMessageDigest.update(paramArrayOfByte);
      byte[] arrayOfByte = localMessageDigest.digest();
      StringBuffer localStringBuffer = new StringBuffer("");
      for (int i = 0; i < arrayOfByte.length; i++)
      {
        int j = arrayOfByte[i];
        if (j < 0)
          j += 256;
        if (j < 16)
          localStringBuffer.append("0");
        localStringBuffer.append(Integer.toHexString(j));
      }
      return localStringBuffer.toString();
    }
    catch (Exception localException)
    {
        localException.printStackTrace();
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
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      fileInputStream = new FileInputStream(file);
      // The whole file is mapped in one read-only region. Any failure returns null here, not "" as
      // in the other methods.
      MappedByteBuffer localMappedByteBuffer = fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
      localMessageDigest.update(localMappedByteBuffer);
      digest = bytesToHex(localMessageDigest.digest());
    } catch (Exception localException) {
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
  private static String bytesToHex(byte[] paramArrayOfByte)
  {
    return bytesRangeToHex(paramArrayOfByte, 0, paramArrayOfByte.length);
  }

  /**
   * 将指定范围的字节转换为十六进制字符串
   */
  private static String bytesRangeToHex(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    // The third argument is a count, not an end index: offset 2 with count 3 covers indices 2 to
    // 4.
    StringBuffer localStringBuffer = new StringBuffer(paramInt2 * 2);
    int length = paramInt1 + paramInt2;
    for (int i = paramInt1; i < length; i++)
      appendHexByte(paramArrayOfByte[i], localStringBuffer);
    return localStringBuffer.toString();
  }

  /**
   * 将一个字节以两位十六进制字符追加到缓冲区
   */
  private static void appendHexByte(byte paramByte, StringBuffer paramStringBuffer)
  {
    if (paramStringBuffer != null)
    {
        // Masking before the shift drops sign extension. Byte -1 (0xFF) gives 15 and 15, so it
        // appends "ff".
        char c1 = hexDigits[((paramByte & 0xF0) >> 4)];
        char c2 = hexDigits[(paramByte & 0xF)];
        paramStringBuffer.append(c1);
        paramStringBuffer.append(c2);
    }
  }
}
