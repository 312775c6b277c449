/*
 * Answer to a comment post; a missing field leaves success false, which is read as not saved.
 */
package com.obvizo.senvideo.model;

public class Success {
    public boolean success;
}
