/*
 * Checks how DynamicDomainManager moves requests to a backup domain after repeated timeouts.
 * Timeouts come either from real requests to a socket that never answers or from calls fed
 * straight to onFailure after a backup list is cached. The tests then watch the base domain stored
 * in UserInfoHolder. tearDown resets the singleton manager, clears its disposables and the server
 * URL override, so nothing carries into the next test.
 */
package unnamed;

import static com.app.bfb.TestSupport.quietFor;
import static com.app.bfb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.bfb.R;
import com.app.bfb.TestSupport;
import com.app.bfb.base.entities.BackupDomainInfo;
import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.user_setting.entities.ConfigurationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicDomainManagerTest {
    private final List<String> answers = new ArrayList<>();
    private final String builtIn = RuntimeEnvironment.getApplication().getString(R.string.base_domain);
    /**
     * Keeps everything from the first ':' of the built-in domain and puts localhost before it,
     * e.g. a:8443 becomes localhost:8443.
     */
    private final String localhost = "localhost" + builtIn.substring(builtIn.indexOf(':'));

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        DynamicDomainManager.getInstance().reset();
        DynamicDomainManager.getInstance().clearDisposables();
        ServerUrlManager.getInstance().setServerUrl(null);
    }

    /** Asks the server for the user agreement's URL; its answer, or "failed", lands in answers. */
    private void request() {
        CommunityApi.getInstance().getConfiguration(Collections.singletonMap("name", "url_user_agreement"),
                new ResponseCallback<BasicResult<ConfigurationInfo>>() {
                    @Override
                    public void onSuccess(BasicResult<ConfigurationInfo> response) {
                        answers.add(response.results.url_user_agreement);
                    }

                    @Override
                    public void onFailure(String error) {
                        answers.add("failed");
                    }
                });
    }

    @Test
    public void threeTimeoutsSwitchToTheFirstPassingBackupDomain() throws Exception {
        // A listening socket whose connections are never accepted still lets them open through its
        // backlog but sends nothing, so each request times out instead of being refused.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String dead = "127.0.0.1:" + silent.getLocalPort();
            UserInfoHolder.setBaseDomain(dead);
            // Three timed-out requests start the switch; both waits run while the socket is still
            // open, so all three answers are failures.
            for (int i = 0; i < 3; i++) {
                request();
            }
            waitUntil(() -> answers.size() == 3);
            waitUntil(() -> !dead.equals(UserInfoHolder.getBaseDomain()));
        }
        // The switch lands on localhost, the cached backup list has three domains, and the next
        // request is answered with a URL built on the new domain.
        assertEquals(localhost, UserInfoHolder.getBaseDomain());
        assertEquals(3, UserInfoHolder.getBackupDomainInfo().domains.size());
        request();
        waitUntil(() -> answers.size() == 4);
        assertEquals("https://" + localhost + "/files/user_agreement.html", answers.get(3));
    }

    private void cacheAndTimeOutThrice(String detections, String domains) {
        UserInfoHolder.saveBackupDomainInfo(JsonHelper.getInstance()
                .fromJson("{detections:" + detections + ",domains:" + domains + "}", BackupDomainInfo.class));
        for (int i = 0; i < 3; i++) {
            // Feeds timeouts straight to onFailure, without real requests, right after caching the
            // given detections and domains.
            DynamicDomainManager.getInstance().onFailure(new SocketTimeoutException());
        }
    }

    @Test
    public void noAnsweringDetectionStopsElseRetriesAfter5sAndOtherErrorsResetTheCount() throws Exception {
        String deadOn = "{addr:'127.0.0.1:1',enable:true}", liveOff = "{addr:'" + localhost + "',enable:false}";
        String live = "[{addr:'" + localhost + "',enable:true}]";
        // The only enabled detection is unreachable and the reachable one is disabled, so six
        // quiet seconds pass with the built-in domain kept.
        cacheAndTimeOutThrice("[" + deadOn + "," + liveOff + "]", live);
        quietFor(6000);
        assertEquals(builtIn, UserInfoHolder.getBaseDomain());

        // The count restarted after that failed switch, so three more timeouts try again.
        long start = System.currentTimeMillis();
        // Now the detection holds the reachable address: the switch comes only after at least 5 s,
        // and the domain list afterwards has three entries, not the two cached here.
        cacheAndTimeOutThrice(live, "[" + deadOn + "," + liveOff + "]");
        waitUntil(() -> localhost.equals(UserInfoHolder.getBaseDomain()));
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(3, UserInfoHolder.getBackupDomainInfo().domains.size());

        // Another error between timeouts restarts the count, so the third timeout starts no switch.
        UserInfoHolder.setBaseDomain(builtIn);
        DynamicDomainManager.getInstance().onFailure(new SocketTimeoutException());
        DynamicDomainManager.getInstance().onFailure(new SocketTimeoutException());
        // Requests to port 1 are refused, so this failure, which falls between the second and
        // third timeout, is not a timeout.
        ServerUrlManager.getInstance().setServerUrl("https://127.0.0.1:1/");
        request();
        waitUntil(() -> answers.size() == 1);
        DynamicDomainManager.getInstance().onFailure(new SocketTimeoutException());
        // Two quiet seconds pass with no switch, so the built-in domain stays.
        quietFor(2000);
        assertEquals(builtIn, UserInfoHolder.getBaseDomain());
    }
}
