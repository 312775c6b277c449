/*
 * One element of the details answer; only its content text is read, as the article body.
 */
package com.obvizo.senvideo.model;

public class Article {
    public String content;
}
