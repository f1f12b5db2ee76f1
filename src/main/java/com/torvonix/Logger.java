/*
 * Writes formatted messages to the Android log under one fixed tag, and hashes argument lists to
 * MD5 hex strings. Each log method formats with String.format and logs the literal "null" for a
 * null pattern. It catches any Throwable, such as a format mismatch, and prints its stack trace,
 * so logging never throws.
 */
package com.torvonix;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Logger {
	
	public static void logError(String pattern, Object ... args) {
		try {
			if(pattern == null) Log.e("ultra-voice-changer", "null");
			else
				Log.e("ultra-voice-changer", String.format(pattern, args));
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}

	public static void logInfo(String pattern, Object ... args) {
		try {
			if(pattern == null) Log.i("ultra-voice-changer", "null");
			else
				Log.i("ultra-voice-changer", String.format(pattern, args));
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	public static void logWarning(String pattern, Object ... args) {
		try {
			if(pattern == null) Log.w("ultra-voice-changer", "null");
			else 
				Log.w("ultra-voice-changer", String.format(pattern, args));
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Appends each String.valueOf with a trailing "-", so [1, null] hashes "1-null-"; an empty
	 * array gives an empty string and so null.
	 */
	public static String hashArgs(Object[] args) {
		StringBuilder sb = new StringBuilder();
		for(Object obj : args) {
			sb.append(String.valueOf(obj));
			sb.append("-");
		}
		return md5(sb.toString());
	}

    /**
     * Returns 32 uppercase hex digits, zero-padded by %032X. Null or empty input gives null, and
     * without MD5 support it returns the first 32 characters or the whole input.
     */
    private static String md5(String in) {
        MessageDigest digest;
        String result = null;
        if(in != null && in.length() > 0) { 
	        try {
	            digest = MessageDigest.getInstance("MD5");
	            digest.update(in.getBytes());
	            result = String.format("%032X", new BigInteger(1, digest.digest()));
	        } catch (NoSuchAlgorithmException e) {
	            if(in.length() >= 32) {
	            	result = in.substring(0, 32);
	            }
	            else {
	            	result = in;
	            }
	        }
        }
        return result;
    }
}
