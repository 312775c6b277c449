/*
 * Groups Retrofit service interfaces for the news backend: article details, paged category, latest
 * and search lists, comment posting and version info. Each is turned into an implementation with
 * Retrofit.create and returns a Call that the caller enqueues or executes; the paged methods take
 * a startindex offset plus a limit count.
 */
package com.obvizo.senvideo.connections;

import com.obvizo.senvideo.model.Article;
import com.obvizo.senvideo.model.Message;
import com.obvizo.senvideo.model.News;
import com.obvizo.senvideo.model.Success;
import com.obvizo.senvideo.model.Version;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class NewsConnection {

    public interface DetailsRequest{
        @GET("getArticleDetail.php")
        Call<List<Article>> getArticle(@Query("domain") String domain,
                                       @Query("vkey") String vkey);
    }

    /**
     * FragmentHome passes limit*page as startindex, so with limit 20 the third page (page index 2)
     * sends startindex=40 and limit=20.
     */
    public interface CategoryArticlesRequest{
        @GET("getCategoryArticles.php")
        Call<List<News>> getArticles(@Query("domain") String domain,
                                     @Query("key") String key,
                                     @Query("startindex") int startindex,
                                     @Query("limit") int limit);
    }

    public interface LatestRequest{
        @GET("getLatestArticles.php")
        Call<List<News>> getLatest(@Query("startindex") int startindex,
                                   @Query("limit") int limit);
    }

    public interface SearchRequest{
        @GET("searchArticles.php")
        Call<List<News>> searchArticles(@Query("search_str") String q,
                                     @Query("startindex") int startindex,
                                     @Query("limit") int limit);
    }

    /**
     * The Content-Type value is given by the caller on each call, not fixed by an annotation; with
     * RestAdapter's Gson converter the Message is serialized as the request body.
     */
    public interface CommentRequest {
        @POST("saveArticleComment.php")
        Call<Success> postComment(@Header("Content-Type") String contentType,
                                  @Body Message message);
    }

    public interface  VersionInfo{
        @GET("getVersionInfo.php")
        Call<Version> getVersion();
    }
}
