/*
 * Shows a paged news list in a RecyclerView, either latest articles (argument isHome true) or one
 * category's articles (domain and key arguments), with pull-to-refresh, a refresh menu item and a
 * search box that switches the list to search results. getNews picks search or browse mode;
 * fetchLatestNews and startSearch enqueue Retrofit calls whose results go to displayListNews,
 * which builds the adapter on the first non-empty page and appends or replaces items afterwards. A
 * scroll listener calls getNews when the last row is fully visible, guarded by isFetching. Page
 * counters set the offset as limit times page, and refreshItems resets them and leaves search
 * mode.
 */
package com.obvizo.senvideo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.senvideo.ActivityNewsDetails;
import com.obvizo.senvideo.R;
import com.obvizo.senvideo.adapter.AdapterNewsListWithHeader;
import com.obvizo.senvideo.connections.NewsConnection;
import com.obvizo.senvideo.connections.RestAdapter;
import com.obvizo.senvideo.data.GlobalVariable;
import com.obvizo.senvideo.model.News;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//Fragment is used to display list of items for each category. Support infinite loading of items by scrolling to the end of list
public class FragmentHome extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TabLayout tabLayout;
    private View root_view;
    private SearchView searchView;
    private AdView mAdView;
    private GlobalVariable global;
    /**
     * Page size and offset multiplier: offset = limit * page, so page 3 starts at item 60.
     */
    private  int limit=20;
    /**
     * Count of browse pages answered with a non-null body; advanced in onResponse, reset to 0 by
     * refreshItems.
     */
    private int currpage =0;
    /**
     * Same count for search; set to 0 on each submitted query so the list is cleared and the
     * offset restarts at 0.
     */
    private int currSearchPage = 0;
    /**
     * True while a request is in flight; the scroll listener skips getNews while it is set so
     * repeated scroll events don't enqueue the same page twice. Both onResponse and onFailure
     * clear it.
     */
    private boolean isFetching=false;
    /**
     * Makes getNews continue searchQuery instead of browsing; set by startSearch and cleared only
     * by refreshItems.
     */
    private boolean isSearchNow =false;
    private String searchQuery ="";



    public FragmentHome(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_home, null);

        // Required for onCreateOptionsMenu to run, which adds the search view and refresh item.
        setHasOptionsMenu(true);


        // Only getNewsByCategory reads this application object.
        global = ((GlobalVariable) getActivity().getApplication());

        // hide tabs layout
        root_view.findViewById(R.id.tabs).setVisibility(View.GONE);

        recyclerView = root_view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeRefreshLayout = root_view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the list and reloads browse page 0, ending any search.
                refreshItems();
            }
        });

        //initiate fetching news
        getNews();


        // load ads
        mAdView = root_view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        //listener to provide infinite scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked on each scroll state change rather than each scrolled pixel; when the
                // last row is fully visible and nothing is loading, the next page is requested.
                if(isLastItemDisplaying(recyclerView)){
                    Log.d("info","Scrolled in end");
                    if(!isFetching){
                        getNews();
                    }
                }
                else
                    {
                    Log.d("info","Not in end");
                }
            }
        });

        return root_view;
    }



    /**
     * Clears the adapter's list in place instead of replacing the adapter, so displayListNews
     * later appends into the emptied list; then resets both counters, leaves search mode and loads
     * browse page 0.
     */
    void refreshItems() {

        //remove existing items from recycler view
        if(recyclerView.getAdapter()!=null) {
            AdapterNewsListWithHeader mAdapter = (AdapterNewsListWithHeader) recyclerView.getAdapter();
            if(mAdapter.items!=null)
                mAdapter.items.clear();
            mAdapter.notifyDataSetChanged();
        }

        currpage=0;
        currSearchPage=0;
        isSearchNow=false;
        getNews();
    }


    /**
     * In search mode the saved query is rerun, and currSearchPage decides both the offset and
     * whether the list is cleared (only at 0); otherwise the fragment arguments choose latest or
     * category.
     */
    private void getNews(){

        Bundle args = getArguments();

        Log.d("Params",String.valueOf(args));


        //check if search is going on - if yes - then initiate fetching search results else get latest/category news
        if(isSearchNow){
            Log.d("getNews","Search");
            startSearch(searchQuery);
        }else {
            Log.d("getNews","latest or cat");
            fetchLatestNews(args,currpage);
        }
    }


    //check if the last item of list is currently displaying
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        // A missing or empty adapter counts as not at the end, so scrolling can't load pages
        // before the first results arrive.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0) {
            // Assumes a LinearLayoutManager; only a completely visible last row counts, e.g. with
            // 20 items position 19 must be fully shown.
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }


    //method fetch news based on selected category using retrofit
    private void fetchLatestNews(Bundle args, final int start) {

        isFetching=true;
        mSwipeRefreshLayout.setRefreshing(true);

        // isHome true selects latest articles; any other non-null arguments are read as a category
        // identified by domain and key.
        if (args != null && args.getBoolean("isHome")) {


            NewsConnection.LatestRequest fetcher =RestAdapter.buildRestAdapter().create(NewsConnection.LatestRequest.class);

            Call<List<News>> req = fetcher.getLatest(limit*start,limit);
            req.enqueue(new Callback<List<News>>() {
                @Override
                public void onResponse(Call<List<News>> call, Response<List<News>> response) {
                    Log.d("onResponse", "News received "+(response.body()!=null ? response.body().size() : 0));
                    // A null body, which Retrofit gives for a non-2xx response, leaves currpage
                    // unchanged so the next load retries the same offset; an empty list still
                    // advances it.
                    if(response.body()!=null) currpage++;
                    displayListNews(response.body());
                    isFetching=false;
                }


                @Override
                public void onFailure(Call<List<News>> call, Throwable t) {
                    Log.d("Error", "" + t.getMessage());
                    // Failure only resets the spinner and flag; currpage is unchanged, so the next
                    // scroll to the end retries this page.
                    mSwipeRefreshLayout.setRefreshing(false);
                    isFetching=false;
                }
            });



        }
           else if(args!=null){
            Log.d("Action" ,"some category");
            NewsConnection.CategoryArticlesRequest catArticles = RestAdapter.buildRestAdapter().create(NewsConnection.CategoryArticlesRequest.class);
            Call<List<News>> req = catArticles.getArticles(args.getString("domain"),
                    args.getString("key"),limit*start, limit);



            req.enqueue(new Callback<List<News>>() {
                @Override
                public void onResponse(Call<List<News>> call, Response<List<News>> response) {
                    Log.d("onResponse", "News received "+(response.body()!=null ? response.body().size() : 0));
                    displayListNews(response.body());
                    if(response.body()!=null) currpage++;
                    isFetching=false;
                }


                @Override
                public void onFailure(Call<List<News>> call, Throwable t) {
                    Log.d("Error", "" + t.getMessage());
                    mSwipeRefreshLayout.setRefreshing(false);
                    isFetching=false;
                }
            });
        }
    }

    //Allow to search for articles by filter
    public void startSearch(String q) {
        // Saving the query and setting search mode makes later scroll loads continue this search
        // through getNews.
        this.searchQuery=q;

        this.isSearchNow=true;

        //remove existing items from recycler view when starting a new search
        if( recyclerView.getAdapter()!=null) {
            AdapterNewsListWithHeader mAdapter = (AdapterNewsListWithHeader) recyclerView.getAdapter();
            // Only the first search page (currSearchPage 0) clears the list; later pages keep the
            // rows already shown.
            if (mAdapter.items != null && currSearchPage==0)
                mAdapter.items.clear();
            mAdapter.notifyDataSetChanged();
        }

        isFetching=true;
        mSwipeRefreshLayout.setRefreshing(true);

        NewsConnection.SearchRequest fetcher =RestAdapter.buildRestAdapter().create(NewsConnection.SearchRequest.class);

        // Offset follows the search counter, e.g. the second search page requests items 20 to 39.
        Call<List<News>> req = fetcher.searchArticles(q,currSearchPage*limit,limit);
        req.enqueue(new Callback<List<News>>() {
            @Override
            public void onResponse(Call<List<News>> call, Response<List<News>> response) {
                Log.d("onResponse", "News received from search "+(response.body()!=null ? response.body().size() : 0));

                // Must run before displayListNews, which recognises the first search page by
                // currSearchPage == 1 and replaces the data at once; after the call, the first
                // page would be appended instead.
                if(response.body()!=null) currSearchPage++;
                displayListNews(response.body());
                isFetching=false;
            }


            @Override
            public void onFailure(Call<List<News>> call, Throwable t) {
                Log.d("Error", "" + t.getMessage());
                mSwipeRefreshLayout.setRefreshing(false);
                isFetching=false;

            }
        });
    }

    //display search view & refresh button
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_home, menu);

        menu.findItem(R.id.action_search);

        MenuItem RefreshItem =  menu.findItem(R.id.action_refresh);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // The view is opened and then collapsed again below, so it starts as an icon.
        searchView.setIconified(false);
        searchView.setQueryHint("Search...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("Search",query);
                // Resetting before startSearch makes a new query clear the list and fetch from
                // offset 0.
                currSearchPage=0;
                startSearch(query);
                // Returning false lets the SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; only submitting a query does.
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        searchView.onActionViewCollapsed();


        RefreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Same reset as pull-to-refresh; the spinner is also switched on here.
                refreshItems();
                mSwipeRefreshLayout.setRefreshing(true);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Always stops the spinner. A non-empty result is merged into an existing adapter that holds a
     * list, or else becomes a new adapter with its first item as header. A null or empty result
     * changes nothing while rows are shown, and installs an empty adapter when none are.
     */
    private void displayListNews(List<News> result) {

        //hide loading indicator
        mSwipeRefreshLayout.setRefreshing(false);

        //check if any results came
        if(result!=null&&result.size()>0) {

            if (recyclerView.getAdapter() != null && ((AdapterNewsListWithHeader) recyclerView.getAdapter()).items != null) {
                AdapterNewsListWithHeader mAdapter = (AdapterNewsListWithHeader) recyclerView.getAdapter();

                for (int i = 0; i < result.size(); i++) {
                    if(mAdapter.items==null) {
                        mAdapter.updateData(result.get(0), result);
                        break;
                    }
                    else {

                        // First page of a search replaces all data with the result, first item as
                        // header; the loop stops because updateData already got the whole list.
                        if (this.isSearchNow&&currSearchPage==1) {
                            Log.d("in", "at once");
                            mAdapter.updateData(result.get(0), result);

                            break;
                        } else {
                            Log.d("in", "one by one");
                            // Browse pages and later search pages are appended item by item to the
                            // adapter's list.
                            mAdapter.items.add(result.get(i));
                        }
                    }

                }

                mAdapter.notifyDataSetChanged();


            } else {

                // result.get(0) is passed as the header item together with the full result list.
                AdapterNewsListWithHeader mAdapter = new AdapterNewsListWithHeader(getActivity(), result.get(0), result);
                recyclerView.setAdapter(mAdapter);


                mAdapter.setOnItemClickListener(new AdapterNewsListWithHeader.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, News obj, int position) {
                        // Opens the details screen, passing the row's image view for the
                        // transition.
                        ActivityNewsDetails.navigate(getActivity(), v.findViewById(R.id.image), obj);
                    }
                });
            }
        }
   else if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0){
            Log.d("Rec","remove all");
            // Its items are null, so the next non-empty result fails the check at the top and
            // builds a fresh adapter.
            AdapterNewsListWithHeader mAdapter = new AdapterNewsListWithHeader(getActivity(), null, null);
            recyclerView.setAdapter(mAdapter);
        }
    }


    /**
     * Maps a flag, ignoring case, to one of GlobalVariable's stored lists, e.g. "most view" gives
     * getNewsMostview(); unknown flags give a new empty list.
     */
    private List<News> getNewsByCategory(String flag){
        if(flag.equalsIgnoreCase("LATEST")){
            return global.getNewsLatest();
        }else if(flag.equalsIgnoreCase("TRENDING")){
            return global.getNewsTrending();
        }else if(flag.equalsIgnoreCase("HIGHLIGHT")){
            return global.getNewsHighlight();
        }else if(flag.equalsIgnoreCase("POPULAR")){
            return global.getNewsPopular();
        }else if(flag.equalsIgnoreCase("MOST VIEW")){
            return global.getNewsMostview();
        }else{
            return new ArrayList<>();
        }
    }
}
