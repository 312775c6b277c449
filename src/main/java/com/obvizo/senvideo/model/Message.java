/*
 * Body of a comment post, pairing the comment text with the domain and vkey that identify the
 * video it belongs to.
 */
package com.obvizo.senvideo.model;

public class Message {
    public String domain;
    public String vkey;
    public String comment;

    public Message(String domain, String vkey, String comment) {
        this.domain = domain;
        this.vkey = vkey;
        this.comment = comment;
    }
}
