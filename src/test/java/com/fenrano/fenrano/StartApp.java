package com.fenrano.fenrano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenrano.fenrano.activity.StartPageActivity;
import com.fenrano.stub.ApiStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (README): starts the API stand-in, launches
 * StartPageActivity as the launcher does, and prints the screen that the launch opens.
 * Run with -Dtest=StartApp; the name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        ApiStubServer server = ApiStubServer.start(0);
        System.setProperty("fenrano.api.url", server.getUrl());
        try {
            Activity start = Robolectric.buildActivity(StartPageActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            Intent next = shadowOf(start).getNextStartedActivity();
            System.out.println("API stand-in: " + server.getUrl());
            System.out.println("StartPageActivity opened: " + next.getComponent().getShortClassName());
        } finally {
            server.stop();
        }
    }
}
