/*
 * Exercises CommunityShareManager against the server: paging and searching posts, composing share
 * text for each goods source, generating and saving posters, saving pictures to the album,
 * building share payloads and reporting a share. Every call gets its callback from collect(), so
 * all results land in one list in arrival order. Tests read them with the 1-based await(n) and
 * clear the list when they start counting again. describe() turns a result into a status:value
 * string so whole sequences, progress messages included, compare at once.
 */
package unnamed;

import static com.app.bfb.TestSupport.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ApiResult.ResultStatus.FAILURE;
import static unnamed.ApiResult.ResultStatus.NEED_AUTH;
import static unnamed.ApiResult.ResultStatus.PROCESSING;
import static unnamed.ApiResult.ResultStatus.SUCCESS;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;

import com.app.bfb.R;
import com.app.bfb.TestSupport;
import com.app.bfb.marketing.entities.CommunityItemDataInfo2;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityShareManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Share and authorization links are expected under this origin: https plus the built-in base
     * domain.
     */
    private final String origin = "https://" + app.getString(R.string.base_domain);
    private final CommunityShareManager manager = new CommunityShareManager();
    private final List<ApiResult<?>> results = new ArrayList<>();
    private final LayoutInflater inflater = LayoutInflater.from(app);

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        ServerUrlManager.getInstance().setServerUrl(null);
    }

    private <T> CommunityShareManager.ResultCallback<T> collect() {
        // One shared sink: results from separate calls keep accumulating, so indices in a test
        // continue across calls until results is cleared.
        return results::add;
    }

    /** The n-th result (from 1) once it arrived. */
    @SuppressWarnings("unchecked")
    private <T> ApiResult<T> await(int n) throws InterruptedException {
        waitUntil(() -> results.size() >= n);
        return (ApiResult<T>) results.get(n - 1);
    }

    private List<String> ids(ApiResult<List<CommunityItemDataInfo2>> result) {
        return result.data.stream().map(item -> item.id).collect(Collectors.toList());
    }

    /** Every post of tab 1/1, loaded page by page as the list screen does. */
    private Map<String, CommunityItemDataInfo2> posts() throws InterruptedException {
        Map<String, CommunityItemDataInfo2> posts = new HashMap<>();
        // The first call passes 1 and each later one 2, and the loop goes on while the previous
        // result reports hasNext; results is cleared afterwards so callers count from 1 again.
        for (int n = 1; n == 1 || results.get(n - 2).hasNext; n++) {
            manager.loadCommunityPage(n == 1 ? 1 : 2, "1", "1", false, collect());
            this.<List<CommunityItemDataInfo2>>await(n).data.forEach(item -> posts.put(item.id, item));
        }
        results.clear();
        return posts;
    }

    private void authorize(String platform, boolean authorized) {
        // Sets the platform's flag in the server's authorized data, which later share and poster
        // calls then see.
        StubServer.data.getAsJsonObject("authorized").addProperty(platform, authorized);
    }

    private String describe(ApiResult<?> result) {
        // A Pair result is described by its second element, and FAILURE and PROCESSING use the
        // message instead of data; a failed load for category 1/9 reads "FAILURE:" plus the
        // server's message naming 1/9.
        Object data = result.data instanceof Pair ? ((Pair<?, ?>) result.data).second : result.data;
        return result.status + ":" + (result.status == FAILURE || result.status == PROCESSING ? result.message : data);
    }

    @Test
    public void pagesDropPostsWithoutGoodsAndAFailedLoadMoreStepsBack() throws Exception {
        manager.loadCommunityPage(1, "1", "1", true, collect());
        // Page 1 gives c1 and c2 and reports more pages.
        assertEquals(asList("c1", "c2"), ids(await(1)));
        assertTrue(await(1).hasNext);
        // Loading more with category 9 fails, yet the next load-more with category 1 returns c4 to
        // c6, the posts after page 1, so the failure did not move paging forward.
        manager.loadCommunityPage(2, "1", "9", true, collect());
        assertEquals("FAILURE:分类不存在: 1/9", describe(await(2)));
        manager.loadCommunityPage(2, "1", "1", true, collect());
        assertEquals(asList("c4", "c5", "c6"), ids(await(3)));

        // Search pages are given explicitly as the last argument; page 2 holds only c7 and reports
        // no further page.
        manager.searchCommunityItems("好物", 1, 1, 1, collect());
        assertEquals(asList("c2", "c3", "c6"), ids(await(4)));
        manager.searchCommunityItems("好物", 1, 1, 2, collect());
        assertEquals(asList("c7"), ids(await(5)));
        assertTrue(!await(5).hasNext);
    }

    private String shareContent(CommunityItemDataInfo2 post) throws InterruptedException {
        // Clearing first makes this call's answer always result 1.
        results.clear();
        manager.getShareContent(post, collect());
        return describe(await(1));
    }

    @Test
    public void shareContentIsThePlatformsTextOrNeedsAuthorization() throws Exception {
        Map<String, CommunityItemDataInfo2> posts = posts();
        // The text depends on the post's first goods: c1 gives its title and a copy command, c2
        // coupon and purchase links, c4 a link under /share/pdd/.
        assertTrue(shareContent(posts.get("c1")).startsWith("SUCCESS:碎花连衣裙\n复制口令 ￥"));
        assertEquals("SUCCESS:保温杯\n领券: https://coupon.m.jd.com/jd201\n购买: " + origin + "/share/jd/jd201",
                shareContent(posts.get("c2")));
        assertEquals("SUCCESS:红心猕猴桃\n拼单: " + origin + "/share/pdd/pdd301", shareContent(posts.get("c4")));
        // Dropping c2's first goods makes the next goods decide the text, here the /share/douyin/
        // link.
        posts.get("c2").goods.remove(0);
        assertEquals("SUCCESS:坚果礼盒\n复制打开抖音: " + origin + "/share/douyin/dy901", shareContent(posts.get("c2")));
        assertEquals("SUCCESS:收纳盒\n复制打开快手: " + origin + "/share/kuaishou/ks1101", shareContent(posts.get("c5")));
        assertEquals("FAILURE:" + app.getString(R.string.version_too_low), shareContent(posts.get("c7")));

        // With authorization off, the taobao post answers NEED_AUTH with a message and the pdd
        // post with an authorization URL carrying its goods_id.
        authorize("taobao", false);
        authorize("pdd", false);
        assertEquals("NEED_AUTH:请先完成淘宝授权", shareContent(posts.get("c1")));
        assertEquals("NEED_AUTH:" + origin + "/auth/pdd?goods_id=pdd301", shareContent(posts.get("c4")));
    }

    private List<String> posters(CommunityItemDataInfo2 post) throws InterruptedException {
        results.clear();
        manager.generateSharePosters(inflater, post, collect());
        // Waits past the PROCESSING progress results to the final one, then returns the whole
        // sequence described.
        waitUntil(() -> !results.isEmpty() && results.get(results.size() - 1).status != PROCESSING);
        return results.stream().map(this::describe).collect(Collectors.toList());
    }

    @Test
    public void postersPassTheGatesThenAreMadeWithTheShareLinkAndSaved() throws Exception {
        Map<String, CommunityItemDataInfo2> posts = posts();
        // c6 fails before any progress result, and c1 and c4 stop at NEED_AUTH once their
        // platforms are deauthorized.
        assertEquals(asList("FAILURE:宝贝已抢光"), posters(posts.get("c6")));
        authorize("taobao", false);
        assertEquals(asList("NEED_AUTH:请先完成淘宝授权"), posters(posts.get("c1")));
        authorize("pdd", false);
        assertEquals(asList("NEED_AUTH:" + origin + "/auth/pdd?goods_id=pdd301"), posters(posts.get("c4")));
        // Source 4 has no share link, so its only poster fails.
        assertEquals(asList("PROCESSING:正在生成第1张", "FAILURE:生成分享图片失败，请稍后重试"), posters(posts.get("c7")));

        // A JD and a Douyin goods: one poster for each image, each with its own goods' share link.
        assertEquals(asList("PROCESSING:正在生成第1张", "PROCESSING:正在生成第2张", "SUCCESS:"), posters(posts.get("c2")));
        // Result 3 is the SUCCESS whose Pair holds the poster files first: one per image of c2,
        // each directly in shareImageDir.
        List<File> files = this.<Pair<List<File>, String>>await(3).data.first;
        assertEquals(2, files.size());
        for (File file : files) {
            assertTrue(file.isFile() && file.getParent().equals(AppFileConfig.shareImageDir));
        }
        // A JD goods without a coupon is linked by its product page.
        posts.get("c2").goods.get(0).couponPrice = 0;
        posts.get("c2").goods.get(0).couponUrl = null;
        posters(posts.get("c2"));
        assertEquals(2, this.<Pair<List<File>, String>>await(3).data.first.size());

        // With authorization restored, saving c1's posters succeeds with two files, each copied
        // under the same name into albumDir.
        authorize("taobao", true);
        results.clear();
        manager.saveSharePoster(inflater, posts.get("c1"), collect());
        ApiResult<Pair<List<File>, String>> saved = await(1);
        assertEquals("SUCCESS:图片已保存至相册", describe(saved));
        assertEquals(2, saved.data.first.size());
        for (File file : saved.data.first) {
            assertTrue(new File(AppFileConfig.albumDir, file.getName()).isFile());
        }
    }

    @Test
    public void picturesAreSavedCopiedToTheAlbumSharedAndReported() throws Exception {
        CommunityItemDataInfo2 post = posts().get("c1");
        manager.generateCommunitySharePics(post, collect());
        // Two progress results precede the SUCCESS, whose data is the list of generated files.
        ApiResult<List<File>> made = await(3);
        assertEquals(asList("PROCESSING:正在生成第1张", "PROCESSING:正在生成第2张", "SUCCESS:" + made.data),
                results.stream().map(this::describe).collect(Collectors.toList()));
        // Each picture is named by the hash of its image URL plus .jpg in shareImageDir; comparing
        // sets leaves file order unchecked, and the copy below fixes an order for the index-based
        // checks.
        assertEquals(new HashSet<>(asList(new File(AppFileConfig.shareImageDir, HashUtils.hash(post.image.get(0).img) + ".jpg"),
                new File(AppFileConfig.shareImageDir, HashUtils.hash(post.image.get(1).img) + ".jpg"))), new HashSet<>(made.data));
        List<File> files = new ArrayList<>(made.data);

        manager.saveImagesToAlbum(files, collect());
        // This is result 4, after the three from generation, because results was not cleared.
        assertEquals("SUCCESS:保存成功", describe(await(4)));
        // Saving sends one broadcast per file carrying the album copy's file URI; the first one's
        // data is albumDir plus the first file's name.
        List<Intent> scans = shadowOf(app).getBroadcastIntents();
        assertEquals(2, scans.size());
        assertEquals(Uri.fromFile(new File(AppFileConfig.albumDir, files.get(0).getName())), scans.get(0).getData());
        assertTrue(new File(AppFileConfig.albumDir, files.get(1).getName()).isFile());

        manager.shareImages(SHARE_MEDIA.QZONE, files, collect());
        // For QZONE the UMImage array follows the file order, and the first image is its own
        // thumbnail.
        Pair<UMImage[], ArrayList<Uri>> qzone = this.<Pair<UMImage[], ArrayList<Uri>>>await(5).data;
        assertEquals(files.get(1), qzone.first[1].file);
        assertSame(qzone.first[0], qzone.first[0].thumb);
        manager.shareImages(SHARE_MEDIA.WEIXIN_CIRCLE, files, collect());
        // WEIXIN_CIRCLE gets no UMImage, yet broadcasts rise from 2 to 4, two more for the two
        // files.
        assertEquals(0, this.<Pair<UMImage[], ArrayList<Uri>>>await(6).data.first.length);
        assertEquals(4, shadowOf(app).getBroadcastIntents().size());
        manager.shareImages(SHARE_MEDIA.WEIXIN, files, collect());
        // For WEIXIN the second element lists the file URIs in the order of files.
        assertEquals(asList(Uri.fromFile(files.get(0)), Uri.fromFile(files.get(1))),
                this.<Pair<UMImage[], ArrayList<Uri>>>await(7).data.second);

        // Reporting share type 2 for c1 adds one record to the server's shares with that item_id
        // and type.
        manager.reportShareEvent("2", "c1");
        waitUntil(() -> StubServer.data.getAsJsonArray("shares").size() == 1);
        JsonObject share = StubServer.data.getAsJsonArray("shares").get(0).getAsJsonObject();
        assertEquals("c1/2", share.get("item_id").getAsString() + "/" + share.get("type").getAsString());
    }
}
