/*
 * Application subclass holding five news lists that start empty and live as long as the
 * application object. Each getter hands out the list itself, so changes made through it are seen
 * by every other caller.
 */
package com.obvizo.senvideo.data;

import android.app.Application;

import com.obvizo.senvideo.model.News;

import java.util.ArrayList;
import java.util.List;

public class GlobalVariable extends Application {
    private List<News> newsLatest = new ArrayList<>(), newsTrending = new ArrayList<>(), newsHighlight = new ArrayList<>(),
            newsPopular = new ArrayList<>(), newsMostview = new ArrayList<>();

    public List<News> getNewsLatest() { return newsLatest; }
    public List<News> getNewsTrending() { return newsTrending; }
    public List<News> getNewsHighlight() { return newsHighlight; }
    public List<News> getNewsPopular() { return newsPopular; }
    public List<News> getNewsMostview() { return newsMostview; }
}
