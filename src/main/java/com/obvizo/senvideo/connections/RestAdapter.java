package com.obvizo.senvideo.connections;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

//get a Rest Adapter, configured to parse JSON responses with Gson
public class RestAdapter {
    public static Retrofit buildRestAdapter(){
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("senvideo.api", "http://videos.example/appapi/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
