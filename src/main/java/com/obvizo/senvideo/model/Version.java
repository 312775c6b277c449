/*
 * The server's latest version number, compared against the installed versionCode.
 */
package com.obvizo.senvideo.model;

public class Version {
    public int version;
}
