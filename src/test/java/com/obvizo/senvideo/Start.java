package com.obvizo.senvideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//The README's start, not a test: prints the titles that ActivityMain lists from the API that -Dsenvideo.api names
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ActivityMain activity = AppTest.start();
        AppTest.idleUntil(() -> !AppTest.titles(activity).isEmpty());
        AppTest.titles(activity).forEach(System.out::println);
    }
}
