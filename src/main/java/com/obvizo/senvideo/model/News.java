/*
 * One video in a list; Serializable so it can travel whole in an Intent extra.
 */
package com.obvizo.senvideo.model;

import java.io.Serializable;

public class News implements Serializable {
    public String title;
    public String domain;
    public String vkey;
}
