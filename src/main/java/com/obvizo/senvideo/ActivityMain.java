/*
 * Starts by adding a home FragmentHome, then fires two independent asynchronous requests whose
 * callbacks arrive later on the main thread. One request fills the categories field and rebuilds
 * the options menu. The other compares a server version number with the installed versionCode. The
 * menu puts each category in group Menu.FIRST with its list index as item id, and a tap on such an
 * item maps that id back into the same list to open a FragmentHome for the category's domain and
 * key.
 */
package com.obvizo.senvideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.obvizo.senvideo.connections.CategoriesConnection;
import com.obvizo.senvideo.connections.NewsConnection;
import com.obvizo.senvideo.connections.RestAdapter;
import com.obvizo.senvideo.fragment.FragmentHome;
import com.obvizo.senvideo.model.Categories;
import com.obvizo.senvideo.model.Version;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//Start screen: latest videos, categories in the menu, a newer version's notice
public class ActivityMain extends AppCompatActivity {

    /**
     * Null until the categories request answers; a failed request or an empty body leaves it null,
     * and the menu then gets no category entries.
     */
    private Categories categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreation the fragment manager restores the shown
        // fragments itself, so adding one here would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("isHome", true);
            showFragment(args);
        }

        RestAdapter.buildRestAdapter().create(CategoriesConnection.CategoriesRequest.class).getCategories().enqueue(new Callback<Categories>() {
            @Override
            public void onResponse(Call<Categories> call, Response<Categories> response) {
                categories = response.body();
                // Makes the system call onCreateOptionsMenu again, so the categories that just
                // arrived appear as menu entries.
                invalidateOptionsMenu();
            }

            @Override
            public void onFailure(Call<Categories> call, Throwable t) {
                Log.d("Error", "" + t.getMessage());
            }
        });

        RestAdapter.buildRestAdapter().create(NewsConnection.VersionInfo.class).getVersion().enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                try {
                    // Tells of an update only when the server's number is strictly greater than
                    // this install's versionCode, e.g. server 2 against installed 1 shows the
                    // toast, while equal numbers do not; a lookup failure lands in the catch and
                    // is only logged.
                    if (response.body() != null && response.body().version > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)
                        Toast.makeText(ActivityMain.this, "A newer version is available", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.d("Error", "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                Log.d("Error", "" + t.getMessage());
            }
        });
    }

    //shows a FragmentHome; the one shown before stays for Back
    private void showFragment(Bundle args) {
        Fragment fragment = new FragmentHome();
        fragment.setArguments(args);
        // Null on the first call, so the home list goes in without a back-stack entry; later calls
        // hide the current list instead of removing it, so popping the entry shows it unchanged.
        Fragment shown = getSupportFragmentManager().findFragmentById(android.R.id.content);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (shown != null)
            transaction.hide(shown).addToBackStack(null);
        transaction.add(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are list positions, e.g. the third category gets id 2; onOptionsItemSelected
        // relies on that to find the category again.
        if (categories != null && categories.categories != null)
            for (int i = 0; i < categories.categories.size(); i++)
                menu.add(Menu.FIRST, i, Menu.NONE, categories.categories.get(i).name);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Category entries are in group Menu.FIRST; items of any other group go to the default
        // handling.
        if (item.getGroupId() != Menu.FIRST)
            return super.onOptionsItemSelected(item);
        Bundle args = new Bundle();
        // The item id is the category's index, so domain and key come from the same entry, and the
        // new fragment receives them instead of isHome.
        args.putString("domain", categories.categories.get(item.getItemId()).domain);
        args.putString("key", categories.categories.get(item.getItemId()).key);
        showFragment(args);
        return true;
    }
}
