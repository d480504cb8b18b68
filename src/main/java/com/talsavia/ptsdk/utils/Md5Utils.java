/*
 * Computes MD5 digests of files and strings as uppercase hex, and checks a file against an
 * expected digest. getFileMd5 streams the file in 8 KB chunks into the digest and passes the bytes
 * to bytesToHex. verifyMd5 builds on it and compares the two digests case-insensitively.
 * getStringMd5 hashes a string's bytes and formats them with toHexString, which gives the same two
 * characters per byte.
 */
package com.talsavia.ptsdk.utils;

import android.util.Log;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * Returns null instead of throwing when the file can't be opened or read; once opened, the
     * stream is closed on every path.
     */
    public static String getFileMd5(String uri) {
        String value = null;
        byte[] buffer = new byte[8192];

        FileInputStream in = null;
        try {
            in = new FileInputStream(uri);
            MessageDigest digester = MessageDigest.getInstance("MD5");
            int len;

            while ((len = in.read(buffer)) != -1) {
                digester.update(buffer, 0, len);
            }

            value = bytesToHex(digester.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return value;
    }

    public static String bytesToHex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);

        for (int i = 0; i < b.length; i++) {
            // Masking with 0xF0 before the shift keeps a negative byte's sign out of the index,
            // e.g. byte -1 (0xFF) gives indexes 15 and 15, so "FF".
            sb.append(HEX_DIGITS[(b[i] & 0xF0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0F]);
        }

        return sb.toString();
    }

    public static boolean verifyMd5(String orignMD5, String uri) {
        LogUtils.logInfo("BootReceiver", "MD5check  IS >  " + orignMD5 + "     " + "uri = " + uri);

        // A null expected digest or path fails the check instead of throwing.
        if (orignMD5 == null || uri == null) {
            return false;
        }

        String value = getFileMd5(uri);

        Log.i("BootReceiver", "MD5check" + " >  " + orignMD5.toLowerCase() + "   " + value + "  " + "uri = " + uri.toLowerCase());

        if (value != null) {
            // Compared case-insensitively so an expected digest in lowercase still matches the
            // uppercase hex this class produces.
            return orignMD5.toLowerCase().equals(value.toLowerCase()) ? true : false;
        }

        return false;
    }


    public static String getStringMd5(String plainStr) {
        String result = null;
        try {
            java.security.MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md.update(plainStr.getBytes());
            byte[] b = md.digest();
            result = toHexString(b);
        } catch (NoSuchAlgorithmException e) {
        }
        // Stays null when the MD5 algorithm is unavailable.
        return result;
    }

    public static String toHexString(byte[] b) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] c = new char[b.length * 2];
        int j = 0;
        for (byte element : b) {
            // A negative byte widens to an int whose upper bits are ones, so & 0xf after the
            // unsigned shift keeps the index within 0..15, e.g. -1 gives 15.
            c[j++] = hexDigits[element >>> 4 & 0xf];
            c[j++] = hexDigits[element & 0xf];
        }
        return new String(c);
    }
}
