/*
 * Hashes m_bByte with the platform's MD5 MessageDigest and returns the 16-byte digest.
 */
package com.brilavex.peripheral;

import com.brilavex.tool.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5lib {
    public static byte[] ToMD5(byte[] m_bByte, byte[] m_bDate)
            throws NoSuchAlgorithmException {
        try {
            // 返回实现指定摘要算法的 MessageDigest 对象

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // 使用输入字节数组更新摘要

            md5.reset();
            md5.update(m_bByte);
            // 通过执行诸如填充之类的最终操作完成哈希计算。在调用此方法之后，摘要被重置。

            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5运算", e.getMessage());

            // If MD5 is unavailable, the error is logged and an empty array is returned, so the
            // declared exception never reaches callers.
            return new byte[] {};
        }
    }
}
