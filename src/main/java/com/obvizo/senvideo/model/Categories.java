/*
 * The categories answer: a list of entries whose name labels a menu item, while domain and key
 * select that category's videos.
 */
package com.obvizo.senvideo.model;

import java.util.List;

public class Categories {
    public List<Category> categories;

    public static class Category {
        public String name;
        public String domain;
        public String key;
    }
}
