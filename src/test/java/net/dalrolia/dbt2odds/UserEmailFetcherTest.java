/*
 * Tests how UserEmailFetcher fills MainActivity's static subscription fields from the subscriber
 * list at subscribers.url, and tests its remainingDays arithmetic. The list arrives outside the
 * test thread, so fetch serves it from a MockWebServer and then polls a condition instead of
 * idling the looper.
 */
package net.dalrolia.dbt2odds;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UserEmailFetcherTest {
    /**
     * Marks a remainingDays value that has not been written yet, since 0 and negative values such
     * as -10 are real answers.
     */
    private static final int NOT_SET = Integer.MIN_VALUE;

    @Before
    public void resetSubscription() {
        MainActivity.subscriberName = null;
        MainActivity.subscribPeriod = 0;
        MainActivity.remainingDays = NOT_SET;
        MainActivity.mSubscribedToDailyBettingTips = false;
    }

    /**
     * Today moved back by the given number of days, in yyyyMMdd form; daysAgo(0) is today.
     * FlutterWavePaymentTest uses it too.
     */
    static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(calendar.getTime());
    }

    @Test
    public void subscriberListMarksTheSubscriptionOfThePrimaryEmail() throws Exception {
        // The list names its fields startDate and subPeriod, unlike the dateSubscribed and
        // subscriptionPeriod of Subscribers.
        String subscribers = "[{\"user\": \"Ada\", \"email\": \"ada@mail.example\", \"startDate\": \"" + daysAgo(10) + "\", \"subPeriod\": 30},"
                + " {\"user\": \"Bob\", \"email\": \"bob@mail.example\", \"startDate\": \"" + daysAgo(40) + "\", \"subPeriod\": 30}]";

        MainActivity.userPrimaryEmail = "ADA@Mail.Example";
        fetch(subscribers, () -> MainActivity.mSubscribedToDailyBettingTips);
        assertEquals("Ada", MainActivity.subscriberName);
        assertEquals(30, MainActivity.subscribPeriod);
        assertEquals(20, MainActivity.remainingDays);
        assertTrue(MainActivity.mSubscribedToDailyBettingTips);

        resetSubscription();
        MainActivity.userPrimaryEmail = "bob@mail.example";
        // Bob stays unsubscribed, so the wait is for remainingDays to leave NOT_SET; 40 days into
        // 30 gives -10.
        fetch(subscribers, () -> MainActivity.remainingDays != NOT_SET);
        assertEquals("Bob", MainActivity.subscriberName);
        assertEquals(-10, MainActivity.remainingDays);
        assertFalse(MainActivity.mSubscribedToDailyBettingTips);
    }

    private static void fetch(String subscribers, BooleanSupplier done) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(subscribers));
        server.start();
        System.setProperty("subscribers.url", server.url("/subscribers.json").toString());
        try {
            new UserEmailFetcher(RuntimeEnvironment.getApplication()).requestEmailDetails();
            assertNotNull(server.takeRequest(5, SECONDS));
            // At most 500 checks 10 ms apart, about five seconds. If done never becomes true, the
            // assertions after fetch fail.
            for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
                Thread.sleep(10);
            }
        } finally {
            System.clearProperty("subscribers.url");
            server.shutdown();
        }
    }

    @Test
    public void remainingDaysCountFromTheStartDate() {
        UserEmailFetcher fetcher = new UserEmailFetcher(RuntimeEnvironment.getApplication());
        // 5 days into 30 leaves 25. A missing start date is expected to give -4 rather than throw.
        assertEquals(25, fetcher.remainingDays(daysAgo(5), 30));
        assertEquals(-4, fetcher.remainingDays(null, 30));
    }
}
