/*
 * Declares one native method, getMd5, that takes a private key and a query string.
 */
package vn.syvira.tevi.jni;

public class AppJNI {

    public static native String getMd5(String privateKey, String queryStr);
}
