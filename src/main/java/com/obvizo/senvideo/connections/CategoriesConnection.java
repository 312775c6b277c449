/*
 * Declares the Retrofit endpoint that fetches the categories list from getCategories.php as one
 * Categories object.
 */
package com.obvizo.senvideo.connections;

import com.obvizo.senvideo.model.Categories;

import retrofit2.Call;
import retrofit2.http.GET;

//Connection responsible to fetch Categories list
public class CategoriesConnection {

    public interface CategoriesRequest{
        @GET("getCategories.php")
        Call<Categories> getCategories();
    }

}
