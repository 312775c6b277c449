/*
 * Runs the app under Robolectric against an in-process HTTP server. Each test fills answers with
 * the JSON to return per endpoint-and-query string, drives the activities, and checks the shown
 * titles, menu and toasts and the requests recorded in asked. Unknown queries get an empty array,
 * which the tests use as an empty page. Because answers come from the server's thread and
 * callbacks queue on the paused main looper, idleUntil drains that looper repeatedly until a
 * condition holds or ten seconds pass.
 */
package com.obvizo.senvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.*;
import android.view.Menu;
import android.widget.TextView;

import com.obvizo.senvideo.adapter.AdapterNewsListWithHeader;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.*;

//The app's jobs, against a local server that answers each "endpoint?query" from a map
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Synchronized collections, since the server's handler thread writes them while the test
     * thread reads them.
     */
    final Map<String, String> answers = new Hashtable<>();
    final List<String> asked = new Vector<>();
    HttpServer server;
    /**
     * A full page of twenty items titled "0" to "19", matching limit=20, the size the tests expect
     * to lead to a request for the next page.
     */
    static final String PAGE = news(IntStream.range(0, 20).mapToObj(String::valueOf).toArray(String[]::new));

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/appapi/", x -> {
            // Drops the eight characters of "/appapi/", leaving e.g.
            // "getLatestArticles.php?startindex=0&limit=20" as the key into answers.
            String q = x.getRequestURI().toString().substring(8);
            // The request body is appended to the query, so a POST is recorded as the endpoint
            // followed directly by its JSON.
            asked.add(q + new String(x.getRequestBody().readAllBytes()));
            byte[] answer = answers.getOrDefault(q, "[]").getBytes();
            // Content-Length is set to the byte count before the body is written; close ends the
            // exchange.
            x.sendResponseHeaders(200, answer.length);
            x.getResponseBody().write(answer);
            x.close();
        });
        server.start();
        // Publishes this server's base URL, including the chosen port, under senvideo.api before
        // any activity is started.
        System.setProperty("senvideo.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/appapi/");
    }

    static String news(String... titles) {
        // Each title also serves as vkey and all items share domain "d", e.g. news("b") gives
        // [{"title":"b","domain":"d","vkey":"b"}].
        return Arrays.stream(titles).map(t -> "{\"title\":\"" + t + "\",\"domain\":\"d\",\"vkey\":\"" + t + "\"}").collect(Collectors.joining(",", "[", "]"));
    }

    static String latest(int start) {
        // The query string expected for a page of twenty items from start, e.g. latest(20) is the
        // second page.
        return "getLatestArticles.php?startindex=" + start + "&limit=20";
    }

    static String search(String q) {
        return "searchArticles.php?search_str=" + q + "&startindex=0&limit=20";
    }

    static ActivityMain start() {
        // setup takes the activity through create, start, resume and visible, so its onCreate
        // requests are already queued.
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms; the assertion fails the test once ten seconds pass without done
        // becoming true.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
            // Runs everything queued on the main looper, including response callbacks posted
            // there.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    //the shown FragmentHome's list
    static RecyclerView list(ActivityMain activity) {
        // Reads the most recently added fragment in the content container, so after a category
        // switch it is the new list.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.recyclerView);
    }

    static List<String> titles(ActivityMain activity) {
        AdapterNewsListWithHeader adapter = (AdapterNewsListWithHeader) list(activity).getAdapter();
        // An empty list while no adapter or items exist yet, so conditions can poll before the
        // first answer arrives.
        return adapter == null || adapter.items == null ? List.of() : adapter.items.stream().map(n -> n.title).collect(Collectors.toList());
    }

    static Menu menu(ActivityMain activity) {
        // The activity's action bar is a Toolbar under appcompat's action_bar id, so its menu
        // holds the entries onCreateOptionsMenu added.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    //ActivityMain

    @Test
    public void startListsLatestWithFirstAsHeader() throws Exception {
        answers.put(latest(0), news("a", "b", "c"));
        ActivityMain activity = start();
        idleUntil(() -> titles(activity).size() == 3);
        assertEquals(List.of("a", "b", "c"), titles(activity));
        assertEquals(R.layout.item_news_header, list(activity).getAdapter().getItemViewType(0));
    }

    @Test
    public void categoryFromMenuListsItsVideos() throws Exception {
        answers.put("getCategories.php", "{\"categories\":[{\"name\":\"Sport\",\"domain\":\"news\",\"key\":\"sport\"}]}");
        answers.put("getCategoryArticles.php?domain=news&key=sport&startindex=0&limit=20", news("s1"));
        answers.put(latest(0), news("a"));
        ActivityMain activity = start();
        // Waits for both the category entry and the first list, which come by separate requests in
        // either order; three entries means the one category plus two other menu items.
        idleUntil(() -> menu(activity).size() == 3 && titles(activity).size() == 1);
        assertEquals("Sport", menu(activity).getItem(0).getTitle());
        // Selecting the entry should add a list that asks getCategoryArticles with that category's
        // domain and key.
        menu(activity).performIdentifierAction(menu(activity).getItem(0).getItemId(), 0);
        idleUntil(() -> titles(activity).equals(List.of("s1")));
    }

    @Test
    public void onlyNewerVersionIsTold() throws Exception {
        answers.put("getVersionInfo.php", "{\"version\":1}");
        start();
        // The request is recorded before its answer is written, so the short sleep and the extra
        // idle let the callback run before checking that no toast appeared.
        idleUntil(() -> asked.contains("getVersionInfo.php"));
        Thread.sleep(300);
        idleUntil(() -> true);
        // Version 1 must not exceed the installed versionCode, while version 2 below must.
        assertNull(ShadowToast.getLatestToast());
        answers.put("getVersionInfo.php", "{\"version\":2}");
        start();
        idleUntil(() -> "A newer version is available".equals(ShadowToast.getTextOfLatestToast()));
    }

    //FragmentHome

    @Test
    public void scrollToEndAppendsNextPage() throws Exception {
        answers.put(latest(0), PAGE);
        answers.put(latest(20), news("20", "21"));
        ActivityMain activity = start();
        idleUntil(() -> titles(activity).size() == 20);
        list(activity).smoothScrollToPosition(19);
        idleUntil(() -> titles(activity).size() == 22);
        // The new items follow the old ones in order, e.g. "19" then "20" and "21".
        assertEquals(List.of("19", "20", "21"), titles(activity).subList(19, 22));
    }

    @Test
    public void refreshAsksFirstPageAgain() throws Exception {
        answers.put(latest(0), news("a", "b"));
        ActivityMain activity = start();
        idleUntil(() -> titles(activity).size() == 2);
        answers.put(latest(0), news("c"));
        // Refresh must empty the list at once, before the new first page arrives.
        menu(activity).performIdentifierAction(R.id.action_refresh, 0);
        assertEquals(List.of(), titles(activity));
        idleUntil(() -> titles(activity).equals(List.of("c")));
    }

    @Test
    public void eachQueryShowsItsOwnFirstPage() throws Exception {
        answers.put(search("x"), PAGE);
        answers.put(search("y"), news("y1"));
        ActivityMain activity = start();
        // The search item exists only once the fragment's menu is built.
        idleUntil(() -> menu(activity).findItem(R.id.action_search) != null);
        SearchView search = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        search.setQuery("x", true);
        idleUntil(() -> titles(activity).size() == 20);
        //scrolling on asks the next page once, and its empty answer keeps the list
        list(activity).scrollToPosition(19);
        idleUntil(() -> true);
        // Flinging past the end while already sitting there must not ask for page 20 a second
        // time.
        list(activity).fling(0, 5000);
        list(activity).stopScroll();
        idleUntil(() -> !swipe.isRefreshing());
        // Lets any late answer arrive before the number of startindex=20 requests is checked.
        Thread.sleep(300);
        idleUntil(() -> true);
        assertEquals(20, titles(activity).size());
        assertEquals(1, Collections.frequency(asked, "searchArticles.php?search_str=x&startindex=20&limit=20"));
        // A new query replaces the list instead of appending to it.
        search.setQuery("y", true);
        idleUntil(() -> titles(activity).equals(List.of("y1")));
        //no answer empties the list; a later answer's item still opens
        search.setQuery("z", true);
        idleUntil(() -> asked.contains(search("z")) && !swipe.isRefreshing());
        // search("z") has no answer, so the default "[]" leaves zero items.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        search.setQuery("y", true);
        // getChildCount counts laid-out rows, so one means y1's row is on screen and can be
        // clicked.
        idleUntil(() -> list(activity).getChildCount() == 1);
        list(activity).getChildAt(0).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedLoadStopsTheSpinner() throws Exception {
        // With the server stopped, every request fails to connect, so only the failure callbacks
        // run.
        server.stop(0);
        ActivityMain activity = start();
        idleUntil(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        list(activity).fling(0, 5000);
    }

    //ActivityNewsDetails, opened from the latest list's second row

    ActivityNewsDetails open() throws Exception {
        answers.put(latest(0), news("a", "b"));
        // Keyed by the second item's domain "d" and vkey "b".
        answers.put("getArticleDetail.php?domain=d&vkey=b", "[{\"content\":\"Story of b\"}]");
        ActivityMain activity = start();
        idleUntil(() -> list(activity).getChildCount() == 2);
        // Clicks row 1, the first row after the header, and builds the details activity from the
        // intent that click started.
        list(activity).getChildAt(1).performClick();
        return Robolectric.buildActivity(ActivityNewsDetails.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void tappedItemShowsItsArticle() throws Exception {
        ActivityNewsDetails details = open();
        assertEquals("b", ((TextView) details.findViewById(R.id.title)).getText().toString());
        // The title is set synchronously, the content only after the details answer arrives.
        idleUntil(() -> ((TextView) details.findViewById(R.id.content)).getText().toString().equals("Story of b"));
    }

    @Test
    public void commentIsPostedAndTheAnswerTold() throws Exception {
        ActivityNewsDetails details = open();
        ((TextView) details.findViewById(R.id.comment)).setText("nice");
        // The endpoint key carries no query, since the comment travels in the body.
        answers.put("saveArticleComment.php", "{\"success\":true}");
        details.findViewById(R.id.send).performClick();
        idleUntil(() -> "Comment saved".equals(ShadowToast.getTextOfLatestToast()));
        // The recorded entry is the endpoint plus the JSON body, with fields in the order domain,
        // vkey, comment.
        assertTrue(asked.contains("saveArticleComment.php{\"domain\":\"d\",\"vkey\":\"b\",\"comment\":\"nice\"}"));
        // The same text is posted again, now answered false.
        answers.put("saveArticleComment.php", "{\"success\":false}");
        details.findViewById(R.id.send).performClick();
        idleUntil(() -> "Comment not saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    //The README's start, not a test: prints what ActivityMain lists from -Dsenvideo.api
    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            // Run on its own, with no local server, so -Dsenvideo.api must name a reachable one;
            // it waits up to ten seconds for any titles and prints them.
            ActivityMain activity = AppTest.start();
            idleUntil(() -> !titles(activity).isEmpty());
            titles(activity).forEach(System.out::println);
        }
    }
}
