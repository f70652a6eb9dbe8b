/*
 * Checked exception that ApkUtil throws when the APK Signing Block is missing or its sizes or
 * entries are out of range.
 */
package com.briritra.wxtt;

/**
 * APK中没有APK Signing Block(或格式不对)
 */
public class SignatureNotFoundException extends Exception {

    public SignatureNotFoundException(String message) {
        super(message);
    }
}
