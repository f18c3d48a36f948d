package com.fenrano.fenrano;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenrano.fenrano.model.country.Country;
import com.fenrano.stub.ApiStubServer;

import io.realm.Realm;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the API stand-in once, points the app's API setting at it and empties the store before
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static ApiStubServer server;

    @Before
    public void startApi() throws Exception {
        if (server == null) {
            server = ApiStubServer.start(0);
        }
        online();
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.deleteAll();
            }
        });
    }

    protected static void online() {
        System.setProperty("fenrano.api.url", server.getUrl());
    }

    /** The host name can't be resolved, as when the device has no connection. */
    protected static void offline() {
        System.setProperty("fenrano.api.url", "http://offline.invalid/");
    }

    /** The server answers every call with 404, as a server fault would. */
    protected static void failing() {
        System.setProperty("fenrano.api.url", server.getUrl() + "broken/");
    }

    /** Runs the main looper until the condition holds: answers arrive from the io threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(getMainLooper()).idle();
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.call());
    }

    protected static Country storedCountry(String id, String name, boolean chosen) {
        final Country country = new Country();
        country.setId(id);
        country.setName(name);
        country.setSelected(chosen);
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(country);
            }
        });
        return country;
    }
}
