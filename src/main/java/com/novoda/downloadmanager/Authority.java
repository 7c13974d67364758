/*
 * Exposes one public string constant for other classes to reference.
 */
package com.novoda.downloadmanager;

public class Authority {
    public static final String AUTHORITY = "com.nct.tevi";
}
