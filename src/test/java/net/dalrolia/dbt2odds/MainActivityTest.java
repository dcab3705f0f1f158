/*
 * Checks the app's first step: starting MainActivity must launch FlutterWavePayment for a result
 * and also send one request for the subscriber list. The subscribers.url system property points
 * that request at a local MockWebServer serving an empty JSON array. The finally block clears the
 * property and stops the server, so no later test reuses a dead address.
 */
package net.dalrolia.dbt2odds;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensThePaymentScreenAndAsksForTheSubscriberList() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("[]"));
        server.start();
        System.setProperty("subscribers.url", server.url("/subscribers.json").toString());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(FlutterWavePayment.class.getName(), started.intent.getComponent().getClassName());
            // takeRequest returns null after 5 seconds without a request, so a missing lookup
            // fails the assertion instead of blocking the test.
            RecordedRequest request = server.takeRequest(5, SECONDS);
            assertNotNull(request);
            assertEquals("/subscribers.json", request.getPath());
        } finally {
            System.clearProperty("subscribers.url");
            server.shutdown();
        }
    }
}
