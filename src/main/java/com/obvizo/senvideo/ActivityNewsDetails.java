/*
 * Reads the News passed in the launching intent, shows its title at once and asks the server for
 * the article by the item's domain and vkey, filling the content view from the first element of
 * the answer. The send button posts whatever text the comment field holds, together with the same
 * domain and vkey, as a JSON Message, and reports the server's success flag in a toast.
 */
package com.obvizo.senvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.senvideo.connections.NewsConnection;
import com.obvizo.senvideo.connections.RestAdapter;
import com.obvizo.senvideo.model.Article;
import com.obvizo.senvideo.model.Message;
import com.obvizo.senvideo.model.News;
import com.obvizo.senvideo.model.Success;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//Details screen: a video's title and article, and a comment on it
public class ActivityNewsDetails extends AppCompatActivity {

    private News news;

    public static void navigate(Activity activity, View image, News news) {
        // Passes the whole news item as a Serializable extra under "news", the key onCreate reads
        // it back from.
        activity.startActivity(new Intent(activity, ActivityNewsDetails.class).putExtra("news", news));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        // The intent must carry a News under "news"; without one this is null and setting the
        // title throws.
        news = (News) getIntent().getSerializableExtra("news");
        ((TextView) findViewById(R.id.title)).setText(news.title);

        RestAdapter.buildRestAdapter().create(NewsConnection.DetailsRequest.class).getArticle(news.domain, news.vkey).enqueue(new Callback<List<Article>>() {
            @Override
            public void onResponse(Call<List<Article>> call, Response<List<Article>> response) {
                // An empty list or a missing body leaves the content view as it was; only the
                // first article is used.
                if (response.body() != null && response.body().size() > 0)
                    ((TextView) findViewById(R.id.content)).setText(response.body().get(0).content);
            }

            @Override
            public void onFailure(Call<List<Article>> call, Throwable t) {
                Log.d("Error", "" + t.getMessage());
            }
        });

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reads the field at that moment and sends its own request, so two taps
                // post the text twice.
                String comment = ((TextView) findViewById(R.id.comment)).getText().toString();
                RestAdapter.buildRestAdapter().create(NewsConnection.CommentRequest.class).postComment("application/json", new Message(news.domain, news.vkey, comment)).enqueue(new Callback<Success>() {
                    @Override
                    public void onResponse(Call<Success> call, Response<Success> response) {
                        // A missing body counts as not saved, as does success false; a failed
                        // connection shows no toast and is only logged.
                        boolean saved = response.body() != null && response.body().success;
                        Toast.makeText(ActivityNewsDetails.this, saved ? "Comment saved" : "Comment not saved", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<Success> call, Throwable t) {
                        Log.d("Error", "" + t.getMessage());
                    }
                });
            }
        });
    }
}
