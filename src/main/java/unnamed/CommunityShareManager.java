/*
 * Wraps the community feed requests and the share-image pipeline in callback-style methods that
 * report through ResultCallback with an ApiResult status of SUCCESS, FAILURE, NEED_AUTH or
 * PROCESSING. loadCommunityPage and searchCommunityItems share one page counter, so paging in one
 * moves the page the other sends unless loadMode 1 resets it. Poster runs go from
 * generateSharePosters through an optional authorization request to generateSharePics. That method
 * launches an Rx chain for each image, or counts it as failed straight away, and every outcome
 * feeds the shared tempFiles list and failCount into reportPosterProgress, which sends the final
 * result. Because those counters live on the instance and are reset when a run starts, a run's
 * totals hold only while no other run on the same manager is under way.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;

import com.app.bfb.R;
import com.app.bfb.base.MainApplication;
import com.app.bfb.base.entities.BasicInfo;
import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.goods.entities.DouYinLinkInfo;
import com.app.bfb.goods.entities.JDTransferUrlInfo;
import com.app.bfb.goods.entities.KuaiShouLinkInfo;
import com.app.bfb.goods.entities.PTUrlInfo;
import com.app.bfb.goods.entities.TaoCommandInfo;
import com.app.bfb.marketing.entities.CommunityItemDataInfo2;
import com.app.bfb.share.activity.ShareCommodityActivity;
import com.app.bfb.share.entities.ShareInfo;
import com.blankj.utilcode.util.SizeUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 社区图片生成&分享管理类
 */
public class CommunityShareManager {

    /**
     * 社群页码
     */
    private int pageNumber = 1;

    /**
     * 下载内部tab
     */
    public void loadCommunityPage(final int loadMode, String outsideTab, String insideTab, final boolean isRemoveEmptyItems, final ResultCallback<List<CommunityItemDataInfo2>> callback) {
        // loadMode 1 restarts paging: the counter is set to 0 here and incremented before it is
        // sent, so the request asks for page 1. Any other mode asks for the next page, e.g. 3
        // becomes 4. The counter is the same field searchCommunityItems uses.
        if(loadMode == 1)
            pageNumber = 0;
        Map<String, String> paramsMap = new TreeMap<>();
        // The increment is stored before the request goes out, so pageNumber holds the last page
        // asked for, whether or not it arrives.
        paramsMap.put("page", String.valueOf(pageNumber += 1));
        paramsMap.put("outside_tab_id", outsideTab);
        paramsMap.put("inside_tab_id", insideTab);

        // The callback may be null, in which case results are dropped but the page counter still
        // moves as described.
        CommunityApi.getInstance().getCommunityList(paramsMap, new ResponseCallback<BasicResult<List<CommunityItemDataInfo2>>>() {
            @Override
            public void onSuccess(BasicResult<List<CommunityItemDataInfo2>> jsonObject) {
                // Only meta.code 200 counts as success; any other code becomes FAILURE carrying
                // meta.msg.
                if (jsonObject.meta.code == 200) {
                    // Filtering happens in place on jsonObject.results before the caller sees the
                    // list, so the delivered data is the already trimmed list.
                    removeEmptyItems(jsonObject.results);

                    if (callback != null) {
                        ApiResult<List<CommunityItemDataInfo2>> apiResult = new ApiResult<>();
                        apiResult.status = ApiResult.ResultStatus.SUCCESS;
                        // hasNext is copied from meta.has_next, letting the caller decide whether
                        // another next-page load makes sense.
                        apiResult.hasNext = jsonObject.meta.has_next;
                        apiResult.data = jsonObject.results;
                        callback.onResult(apiResult);
                    }
                } else {
                    // Only mode 2 rolls back, so a retried next-page load asks for the same page
                    // again. A failed mode 1 load leaves the counter at 1, because it was set to 0
                    // and then incremented.
                    if(loadMode == 2){
                        pageNumber --;
                    }
                    if (callback != null) {
                        ApiResult<List<CommunityItemDataInfo2>> apiResult = new ApiResult<>();
                        apiResult.status = ApiResult.ResultStatus.FAILURE;
                        apiResult.message = jsonObject.meta.msg;
                        callback.onResult(apiResult);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A transport failure rolls the page back in the same way as a non-200 code.
                if(loadMode == 2){
                    pageNumber --;
                }
                if (callback != null) {
                    ApiResult<List<CommunityItemDataInfo2>> apiResult = new ApiResult<>();
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = errorMsg;
                    callback.onResult(apiResult);
                }
            }

            // Runs only when the caller asked for filtering and the list is non-null, and drops
            // every entry whose goods list is empty. The iterator's remove lets the list shrink
            // while it is being walked. Each entry must have a non-null goods list, since isEmpty
            // is called on it.
            private void removeEmptyItems(List<CommunityItemDataInfo2> jsonObject) {
                if (isRemoveEmptyItems && jsonObject != null) {
                    Iterator<CommunityItemDataInfo2> iterator = jsonObject.iterator();
                    while (iterator.hasNext()) {
                        CommunityItemDataInfo2 itemDataInfo = iterator.next();
                        if (itemDataInfo.goods.isEmpty()) {
                            iterator.remove();
                        }
                    }
                }
            }
        });
    }

    /**
     * 搜索说点什么
     */
    public void searchCommunityItems(String outsideBarId, int out, int in, @IntRange(from = 1, to = 2) final int loadMode, final ResultCallback<List<CommunityItemDataInfo2>> callback) {
        // Shares pageNumber with loadCommunityPage, so alternating between browsing and searching
        // continues from the page the other call last reached unless loadMode 1 resets it.
        // outsideBarId is sent as the search text under content, while out and in are sent as the
        // tab ids.
        Map<String, String> paramsMap = new TreeMap<>();
        if(loadMode == 1)
            pageNumber = 0;
        // Pre-increment, so after a mode 1 reset this sends page 1.
        paramsMap.put("page", String.valueOf(++pageNumber));
        paramsMap.put("outside_tab_id", String.valueOf(out));
        paramsMap.put("inside_tab_id", String.valueOf(in));
        paramsMap.put("content", outsideBarId);

        CommunityApi.getInstance().searchCommunity(paramsMap, new ResponseCallback<BasicResult<List<CommunityItemDataInfo2>>>() {
            @Override
            public void onSuccess(BasicResult<List<CommunityItemDataInfo2>> jsonObject) {
                // A single ApiResult is filled in by either branch and delivered once at the end,
                // and only when callback is non-null.
                ApiResult<List<CommunityItemDataInfo2>> apiResult = new ApiResult<>();
                if (jsonObject.meta.code == 200) {
                    apiResult.status = ApiResult.ResultStatus.SUCCESS;
                    apiResult.hasNext = jsonObject.meta.has_next;
                    apiResult.data = jsonObject.results;
                } else {
                    // As in loadCommunityPage, only a failed mode 2 request gives the page back.
                    if(loadMode == 2){
                        pageNumber --;
                    }
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = jsonObject.meta.msg;
                }
                if (callback != null)
                    callback.onResult(apiResult);
            }

            @Override
            public void onFailure(String errorMsg) {
                if(loadMode == 2){
                    pageNumber --;
                }
                ApiResult<List<CommunityItemDataInfo2>> apiResult = new ApiResult<>();
                apiResult.status = ApiResult.ResultStatus.FAILURE;
                apiResult.message = errorMsg;
                if (callback != null)
                    callback.onResult(apiResult);
            }
        });
    }

    /**
     * 保存分享海报至相册
     *
     * @param item 数据
     */
    public void saveSharePoster(LayoutInflater inflater, CommunityItemDataInfo2 item, final ResultCallback<Pair<List<File>, String>> callback) {
        // Chains poster generation into the album save. NEED_AUTH and FAILURE from generation are
        // passed on unchanged, PROCESSING updates fall into the default branch and are not
        // forwarded, and only SUCCESS leads to saveImagesToAlbum.
        generateSharePosters(inflater, item, result -> {
            switch (result.status) {
                case NEED_AUTH:
                case FAILURE:
                    if (callback != null) {
                        callback.onResult(result);
                    }
                    break;
                case SUCCESS:
                    // result.data.first is the manager's own tempFiles list rather than a copy, so
                    // starting another generation on this manager before the save finishes would
                    // clear it.
                    saveImagesToAlbum(result.data.first, saveResult -> {
                        switch (saveResult.status) {
                            case FAILURE:
                                if (callback != null) {
                                    ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                                    apiResult.message = saveResult.message;
                                    callback.onResult(apiResult);
                                }
                                break;
                            case SUCCESS:
                                if (callback != null) {
                                    ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                                    apiResult.status = ApiResult.ResultStatus.SUCCESS;
                                    // The caller gets back the same file list paired with a fixed
                                    // confirmation text; saveResult.data itself is not passed on.
                                    apiResult.data = new Pair<>(result.data.first, "图片已保存至相册");
                                    callback.onResult(apiResult);
                                }
                                break;
                            default:
                                break;
                        }
                    });
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 获取对应平台的分享文案
     *
     * @param dataInfo 数据
     */
    public void getShareContent(CommunityItemDataInfo2 dataInfo, final ResultCallback<String> callback) {
        // Picks the share-text request from the first goods entry's itemSource. Values 1, 2, 3, 9
        // and 11 each go to their own fetcher, and any other value fails at once with the
        // version_too_low string. goods must hold at least one entry, since get(0) is read before
        // any check.
        switch (dataInfo.goods.get(0).itemSource) {
            case 1:
                getTaobaoShareCommand(dataInfo.goods.get(0), callback);
                break;
            case 2:
                getJdShareText(dataInfo.goods.get(0), callback);
                break;
            case 3:
                getPinduoduoShareText(dataInfo.goods.get(0), callback);
                break;
            case 9:
                getDouyinShareText(dataInfo.goods.get(0), callback);
                break;
            case 11:
                getKuaishouShareText(dataInfo.goods.get(0), callback);
                break;
            default:
                if (callback != null) {
                    ApiResult<String> apiResult = new ApiResult<>();
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = MainApplication.instance.getString(R.string.version_too_low);
                    callback.onResult(apiResult);
                }
                break;
        }
    }

    /**
     * 获取淘口令
     */
    private void getTaobaoShareCommand(CommunityItemDataInfo2.Goods goods, final ResultCallback<String> callback) {
        // coupon_id is sent only when non-empty, while bizSceneId is put as it is, null included.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("shopid", goods.commodityID);
        paramsMap.put("tag", "2");
        if (!TextUtils.isEmpty(goods.coupon_id))
            paramsMap.put("coupon_id", goods.coupon_id);
        paramsMap.put("bizSceneId", goods.sceneId);

        CommunityApi.getInstance().getTaoCommand(paramsMap, new ResponseCallback<BasicResult<TaoCommandInfo>>() {
            @Override
            public void onSuccess(BasicResult<TaoCommandInfo> jsonObject) {
                ApiResult<String> apiResult = new ApiResult<>();
                if (jsonObject.meta.code == 200) {
                    apiResult.status = ApiResult.ResultStatus.SUCCESS;
                    apiResult.data = jsonObject.results.command_word_text;
                } else if (jsonObject.meta.code == -10004) {
                    apiResult.status = ApiResult.ResultStatus.NEED_AUTH;
                    apiResult.data = jsonObject.meta.msg;
                } else {
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = jsonObject.meta.msg;
                }
                if (callback != null)
                    callback.onResult(apiResult);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (callback != null) {
                    ApiResult<String> apiResult = new ApiResult<>();
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = errorMsg;
                    callback.onResult(apiResult);
                }
            }
        });
    }


    /**
     * 获取分享文案
     */
    private void getJdShareText(CommunityItemDataInfo2.Goods goods, final ResultCallback<String> callback) {
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("tag", "2");
        paramsMap.put("item_id", goods.commodityID);
        // The product page URL goes out instead of coupon_url when StringUtils.isZero reports the
        // coupon price as zero or the coupon URL is empty. For example, a zero price with a
        // couponUrl present still sends item_url.
        if (StringUtils.isZero(goods.couponPrice) || TextUtils.isEmpty(goods.couponUrl)) {
            paramsMap.put("item_url", String.format("https://item.m.jd.com/product/%s.html", goods.commodityID));
        } else {
            paramsMap.put("coupon_url", goods.couponUrl);
        }

        CommunityApi.getInstance().getJdTransferUrl(paramsMap, new ResponseCallback<BasicResult<JDTransferUrlInfo>>() {
            @Override
            public void onSuccess(BasicResult<JDTransferUrlInfo> jsonObject) {
                ApiResult<String> apiResult = new ApiResult<>();
                if (jsonObject.meta.code == 200) {
                    apiResult.status = ApiResult.ResultStatus.SUCCESS;
                    apiResult.data = jsonObject.results.share_text;
                } else {
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = jsonObject.meta.msg;
                }
                if (callback != null)
                    callback.onResult(apiResult);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (callback != null) {
                    ApiResult<String> apiResult = new ApiResult<>();
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = errorMsg;
                    callback.onResult(apiResult);
                }
            }
        });
    }

    /**
     * 拼多多
     */
    private void getPinduoduoShareText(CommunityItemDataInfo2.Goods goods, final ResultCallback<String> callback) {
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("shopid", goods.commodityID);
        // fanli_je carries goods.getCommission() as text; type and check are fixed values for this
        // request.
        paramsMap.put("fanli_je", String.valueOf(goods.getCommission()));
        paramsMap.put("type", "2");
        paramsMap.put("check", "1");
        if (!TextUtils.isEmpty(goods.goods_sign))
            paramsMap.put("goods_sign", goods.goods_sign);
        if (!TextUtils.isEmpty(goods.zs_duo_id))
            paramsMap.put("zs_duo_id", goods.zs_duo_id);
        CommunityApi.getInstance().getPddUrl(paramsMap, new ResponseCallback<BasicResult<PTUrlInfo>>() {
            @Override
            public void onSuccess(BasicResult<PTUrlInfo> jsonObject) {
                ApiResult<String> apiResult = new ApiResult<>();
                if (jsonObject.meta.code == 200) {
                    apiResult.status = ApiResult.ResultStatus.SUCCESS;
                    apiResult.data = jsonObject.results.shareText;
                } else if (jsonObject.meta.code == -10004) {
                    apiResult.status = ApiResult.ResultStatus.NEED_AUTH;
                    if (AppInstallChecker.isInstalled(MainApplication.instance, "com.xunmeng.pinduoduo")) {
                        apiResult.data = jsonObject.results.schema_url;
                    } else {
                        apiResult.data = jsonObject.results.mobile_url;
                    }
                } else {
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = jsonObject.meta.msg;
                }
                if (callback != null)
                    callback.onResult(apiResult);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (callback != null) {
                    ApiResult<String> apiResult = new ApiResult<>();
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = errorMsg;
                    callback.onResult(apiResult);
                }
            }
        });
    }

    /**
     * 抖音
     */
    private void getDouyinShareText(CommunityItemDataInfo2.Goods goods, final ResultCallback<String> callback) {
        // This request uses the BasicInfo envelope, so success is judged by isSuccess() rather
        // than a meta code, and the error text comes from msg.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("buyType", "2");
        paramsMap.put("goodsId", goods.commodityID);
        CommunityApi.getInstance().getDouYinLink(paramsMap, new ResponseCallback<BasicInfo<DouYinLinkInfo>>() {
            @Override
            public void onSuccess(BasicInfo<DouYinLinkInfo> jsonObject) {
                ApiResult<String> apiResult = new ApiResult<>();
                if (jsonObject.isSuccess()) {
                    apiResult.status = ApiResult.ResultStatus.SUCCESS;
                    apiResult.data = jsonObject.data.commandWordText;
                } else {
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = jsonObject.msg;
                }
                if (callback != null)
                    callback.onResult(apiResult);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (callback != null) {
                    ApiResult<String> apiResult = new ApiResult<>();
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = errorMsg;
                    callback.onResult(apiResult);
                }
            }
        });
    }

    /**
     * 快手
     */
    private void getKuaishouShareText(CommunityItemDataInfo2.Goods goods, final ResultCallback<String> callback) {
        // Same request shape and result handling as getDouyinShareText, sent through
        // getKuaiShouLink; success yields commandWordText.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("buyType", "2");
        paramsMap.put("goodsId", goods.commodityID);
        CommunityApi.getInstance().getKuaiShouLink(paramsMap, new ResponseCallback<BasicInfo<KuaiShouLinkInfo>>() {

            @Override
            public void onSuccess(BasicInfo<KuaiShouLinkInfo> jsonObject) {
                ApiResult<String> apiResult = new ApiResult<>();
                if (jsonObject.isSuccess()) {
                    apiResult.status = ApiResult.ResultStatus.SUCCESS;
                    apiResult.data = jsonObject.data.commandWordText;
                } else {
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = jsonObject.msg;
                }
                if (callback != null)
                    callback.onResult(apiResult);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (callback != null) {
                    ApiResult<String> apiResult = new ApiResult<>();
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = errorMsg;
                    callback.onResult(apiResult);
                }
            }
        });
    }

    /**
     * 生成分享图-第一步
     *
     * @param item 数据
     */
    public void generateSharePosters(LayoutInflater inflater, CommunityItemDataInfo2 item, final ResultCallback<Pair<List<File>, String>> callback) {
        // Resets the shared run state first, so this run's saved and failed counts start from
        // zero.
        int soldOutCount = 0;
        tempFiles.clear();
        failCount = 0;
        // Counts goods whose goods_status is false. When that count reaches the list size the run
        // fails with a sold-out message before any request is made; this includes an empty goods
        // list, since 0 >= 0.
        for (CommunityItemDataInfo2.Goods goods : item.goods) {
            if (!goods.goods_status) {
                soldOutCount += 1;
            }
        }
        if (soldOutCount >= item.goods.size()) {
            if (callback != null) {
                ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                apiResult.status = ApiResult.ResultStatus.FAILURE;
                apiResult.message = "宝贝已抢光";
                callback.onResult(apiResult);
            }
            return;
        }
        // Walks goods in order and stops at the first match. An available itemSource 1 or 3 entry
        // triggers that source's authorization request, an unavailable 1 or 3 entry is skipped,
        // and the first entry with any other source goes straight to generateSharePics. For
        // example, [source 1 unavailable, source 3 available] calls generatePinduoduoPoster for
        // the second entry. The sold-out check above ensures some entry matches.
        for (int index = 0; index < item.goods.size(); index++) {
            if (item.goods.get(index).itemSource == 1) {
                if (item.goods.get(index).goods_status) {
                    generateTaobaoPoster(inflater, item, item.goods.get(index), callback);
                    break;
                }
            } else if (item.goods.get(index).itemSource == 3) {
                if (item.goods.get(index).goods_status) {
                    generatePinduoduoPoster(inflater, item, item.goods.get(index), callback);
                    break;
                }
            } else {
                generateSharePics(inflater, item, callback);
                break;
            }
        }
    }

    /**
     * 生成淘宝分享海报（需要授权换淘口令通过后生成）
     */
    private void generateTaobaoPoster(LayoutInflater inflater, CommunityItemDataInfo2 item, CommunityItemDataInfo2.Goods goods, final ResultCallback<Pair<List<File>, String>> callback) {
        // Sends the same request as getTaobaoShareCommand but only as an authorization check. The
        // returned command is not used, and code 200 moves on to generateSharePics with the whole
        // item.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("shopid", goods.commodityID);
        paramsMap.put("tag", "2");
        if (!TextUtils.isEmpty(goods.coupon_id))
            paramsMap.put("coupon_id", goods.coupon_id);
        paramsMap.put("bizSceneId", goods.sceneId);

        CommunityApi.getInstance().getTaoCommand(paramsMap, new ResponseCallback<BasicResult<TaoCommandInfo>>() {
            @Override
            public void onSuccess(BasicResult<TaoCommandInfo> jsonObject) {
                if (jsonObject.meta.code == 200) {
                    generateSharePics(inflater, item, callback);
                } else if (jsonObject.meta.code == -10004) {
                    if (callback != null) {
                        ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                        apiResult.status = ApiResult.ResultStatus.NEED_AUTH;
                        apiResult.data = new Pair<>(new ArrayList<>(), jsonObject.meta.msg);
                        callback.onResult(apiResult);
                    }
                } else {
                    if (callback != null) {
                        ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                        apiResult.status = ApiResult.ResultStatus.FAILURE;
                        apiResult.message = jsonObject.meta.msg;
                        callback.onResult(apiResult);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (callback != null) {
                    ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = errorMsg;
                    callback.onResult(apiResult);
                }
            }
        });
    }

    /**
     * 生成拼多多分享海报（需要授权换海报通过后生成）
     */
    private void generatePinduoduoPoster(LayoutInflater inflater, CommunityItemDataInfo2 item, CommunityItemDataInfo2.Goods goods, final ResultCallback<Pair<List<File>, String>> callback) {
        // Authorization check before rendering. This request always sends fanli_je from
        // getCommission and check=1, and adds goods_sign and zs_duo_id when they are non-empty.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("shopid", goods.commodityID);
        paramsMap.put("fanli_je", String.valueOf(goods.getCommission()));
        paramsMap.put("type", "2");
        paramsMap.put("check", "1");
        if (!TextUtils.isEmpty(goods.goods_sign))
            paramsMap.put("goods_sign", goods.goods_sign);
        if (!TextUtils.isEmpty(goods.zs_duo_id))
            paramsMap.put("zs_duo_id", goods.zs_duo_id);

        CommunityApi.getInstance().getPddUrl(paramsMap, new ResponseCallback<BasicResult<PTUrlInfo>>() {
            @Override
            public void onSuccess(BasicResult<PTUrlInfo> jsonObject) {
                if (jsonObject.meta.code == 200) {
                    generateSharePics(inflater, item, callback);
                } else if (jsonObject.meta.code == -10004) {
                    if (callback != null) {
                        ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                        apiResult.status = ApiResult.ResultStatus.NEED_AUTH;
                        if (AppInstallChecker.isInstalled(MainApplication.instance, "com.xunmeng.pinduoduo")) {
                            apiResult.data = new Pair<>(new ArrayList<>(), jsonObject.results.schema_url);
                        } else {
                            apiResult.data = new Pair<>(new ArrayList<>(), jsonObject.results.mobile_url);
                        }
                        callback.onResult(apiResult);
                    }
                } else {
                    if (callback != null) {
                        ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                        apiResult.status = ApiResult.ResultStatus.FAILURE;
                        apiResult.message = jsonObject.meta.msg;
                        callback.onResult(apiResult);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (callback != null) {
                    ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                    apiResult.status = ApiResult.ResultStatus.FAILURE;
                    apiResult.message = errorMsg;
                    callback.onResult(apiResult);
                }
            }
        });
    }

    /**
     * 其它品牌暂不需要授权即可生成图片
     */
    private void generateSharePics(LayoutInflater inflater, CommunityItemDataInfo2 item, final ResultCallback<Pair<List<File>, String>> callback) {
        // Image 1 is announced before anything else, so the caller sees a PROCESSING update even
        // when the run fails right after on a missing image list.
        if (callback != null) {
            ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
            apiResult.status = ApiResult.ResultStatus.PROCESSING;
            apiResult.message = "正在生成第1张";
            callback.onResult(apiResult);
        }
        // With no images the loop below would never call reportPosterProgress, so this early
        // FAILURE is the only answer the caller gets.
        if (item.image == null || item.image.isEmpty()) {
            if (callback != null) {
                ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                apiResult.status = ApiResult.ResultStatus.FAILURE;
                apiResult.message = "生成分享图片失败，请稍后重试";
                callback.onResult(apiResult);
            }
            return;
        }
        // Handles each image on its own. With several goods, image i is checked against goods i,
        // so the goods list must be at least as long as the image list. With a single goods entry,
        // every image uses that entry's status.
        for (int index = 0; index < item.image.size(); index++) {
            if (((item.goods.size() > 1) ? item.goods.get(index).goods_status : item.goods.get(0).goods_status)) {
                // Images after the first for a single goods entry are downloaded and stored
                // unchanged, with no QR code. The file name is HashUtils.hash of the image URL
                // plus .jpg, so the same URL maps to the same file name each time.
                if (item.goods.size() == 1 && index != 0) {//如果只有一个商品并且不是第一张图片
                    final int finalIndex = index;
                    ShareCommodityActivity.loadBitmap(item.image.get(index).img)
                            .flatMap(bitmap -> ShareCommodityActivity.saveBitmap(bitmap, AppFileConfig.shareImageDir, HashUtils.hash(item.image.get(finalIndex).img) + ".jpg", 1024))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(file -> onSharePicSaved(item, callback, file), throwable -> onSharePicFailed(item, callback, throwable));
                } else {
                    final int finalIndex = index;
                    // Poster path: the image download and the share-link-to-QR chain are zipped,
                    // so both must emit and a failure in either fails the image. The zipped pair
                    // feeds composePoster, and the poster is saved under a name that includes the
                    // current time. subscribeOn(io) also moves the blocking share-link request off
                    // the calling thread.
                    Observable.zip(ImageLoader.loadBitmap(item.image.get(index).img),
                            fetchShareLink(item, index).flatMap(shareLink -> createQrCode(shareLink)),
                            Pair::create)
                            .flatMap(pair -> composePoster(inflater, item, finalIndex, pair))
                            .flatMap(bitmap -> saveCompressedPoster(item, finalIndex, bitmap))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(file -> onPosterSaved(item, callback, file), throwable -> onPosterFailed(item, callback, throwable));
                }
            } else {
                // An unavailable goods entry is counted as failed at once, without a request, so
                // saved plus failed can still reach the image count.
                failCount += 1;
                reportPosterProgress(item, tempFiles, failCount, callback);
            }
        }
    }

    /**
     * observeOn(mainThread) in the chain makes this run on the main thread.
     */
    private void onSharePicSaved(CommunityItemDataInfo2 item, ResultCallback<Pair<List<File>, String>> callback, File file) throws Exception {
        tempFiles.add(file);
        reportPosterProgress(item, tempFiles, failCount, callback);
    }

    /**
     * A failed plain save counts against the run exactly like a failed poster.
     */
    private void onSharePicFailed(CommunityItemDataInfo2 item, ResultCallback<Pair<List<File>, String>> callback, Throwable throwable) throws Exception {
        Logger.e(throwable, "createShareInfo");
        failCount += 1;
        reportPosterProgress(item, tempFiles, failCount, callback);
    }

    /**
     * The QR side is 87 dp, converted to pixels for the device's screen density by SizeUtils.
     */
    private static ObservableSource<Bitmap> createQrCode(String shareLink) throws Exception {
        return ImageLoader.createQrCode(shareLink, SizeUtils.dp2px(87));
    }

    /**
     * pair.first is the downloaded product image and pair.second is the QR code, in the order the
     * zip built them. Goods are read at the image index.
     */
    private static ObservableSource<Bitmap> composePoster(LayoutInflater inflater, CommunityItemDataInfo2 item, int finalIndex, Pair<Bitmap, Bitmap> pair) throws Exception {
        return ImageLoader.createPoster(inflater, pair.first, pair.second, ShareInfo.create(item.goods.get(finalIndex)));
    }

    /**
     * Hashing the URL together with System.currentTimeMillis() gives each saved poster a new file
     * name, unlike the plain-save path, which reuses the URL hash.
     */
    private static ObservableSource<File> saveCompressedPoster(CommunityItemDataInfo2 item, int finalIndex, Bitmap bitmap) throws Exception {
        return ImageLoader.saveBitmap(bitmap, AppFileConfig.shareImageDir, HashUtils.hash(item.image.get(finalIndex).img + System.currentTimeMillis()) + ".jpg", 1024);
    }

    /**
     * Files are added in the order the chains finish, not in image order.
     */
    private void onPosterSaved(CommunityItemDataInfo2 item, ResultCallback<Pair<List<File>, String>> callback, File file) throws Exception {
        tempFiles.add(file);
        reportPosterProgress(item, tempFiles, failCount, callback);
    }

    /**
     * The Throwable is logged, and the image is counted as failed so the run can still finish.
     */
    private void onPosterFailed(CommunityItemDataInfo2 item, ResultCallback<Pair<List<File>, String>> callback, Throwable throwable) throws Exception {
        Logger.e(throwable, "createShareInfo");
        failCount += 1;
        reportPosterProgress(item, tempFiles, failCount, callback);
    }

    /**
     * The blocking fetch runs when the Observable is subscribed, on the subscribing scheduler; in
     * generateSharePics that is Schedulers.io().
     */
    private Observable<String> fetchShareLink(CommunityItemDataInfo2 item, int index) {
        return Observable.create(emitter -> fetchShareLinkToEmitter(item, index, emitter));
    }

    /**
     * Makes the synchronous request that matches the itemSource of the goods entry at this image
     * index. On success it emits one share URL and completes. A null response, a non-success code
     * or an unknown source each end in an error carrying a bare Throwable with no message.
     */
    private static void fetchShareLinkToEmitter(CommunityItemDataInfo2 item, int index, ObservableEmitter<String> emitter) throws Exception {
        CommunityItemDataInfo2.Goods goods = item.goods.get(index);
        Map<String, String> paramsMap = new TreeMap<>();
        switch (goods.itemSource) {

            // -10004 and -10005 are tested on their own, but they end in the same plain error as
            // any other non-200 code.
            case 1: {
                paramsMap.put("shopid", goods.commodityID);
                paramsMap.put("tag", "2");
                if (!TextUtils.isEmpty(goods.coupon_id))
                    paramsMap.put("coupon_id", goods.coupon_id);
                paramsMap.put("bizSceneId", goods.sceneId);
                BasicResult<TaoCommandInfo> jsonObject = CommunityApi.getInstance().getTaoCommandSync(paramsMap);
                if (jsonObject != null) {
                    if (jsonObject.meta.code == 200) {
                        // The QR code encodes shareUrl, not the command text that
                        // getTaobaoShareCommand delivers.
                        emitter.onNext(jsonObject.results.shareUrl);
                        emitter.onComplete();
                    } else if (jsonObject.meta.code == -10004 || jsonObject.meta.code == -10005) {
                        emitter.onError(new Throwable());
                    } else {
                        emitter.onError(new Throwable());
                    }
                } else {
                    emitter.onError(new Throwable());
                }
                break;
            }

            case 2: {
                paramsMap.put("tag", "2");
                paramsMap.put("item_id", goods.commodityID);
                // A non-zero coupon price sends couponUrl as coupon_url, and a zero one sends the
                // product page URL.
                if (!StringUtils.isZero(goods.couponPrice)) {
                    paramsMap.put("coupon_url", goods.couponUrl);
                } else {
                    paramsMap.put("item_url", String.format("https://item.m.jd.com/product/%s.html", goods.commodityID));
                }
                // share_url becomes the QR content, whereas the text-share path reads share_text.
                BasicResult<JDTransferUrlInfo> jsonObject = CommunityApi.getInstance().getJdTransferUrlSync(paramsMap);
                if (jsonObject != null) {
                    if (jsonObject.meta.code == 200) {
                        emitter.onNext(jsonObject.results.share_url);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable());
                    }
                } else {
                    emitter.onError(new Throwable());
                }
                break;
            }

            // Unlike the authorization request, this sends no check, goods_sign or zs_duo_id, and
            // fanli_je is an empty string when the coupon price is zero.
            case 3: {
                paramsMap.put("shopid", goods.commodityID);
                paramsMap.put("fanli_je", !StringUtils.isZero(goods.couponPrice) ? String.valueOf(goods.getCommission()) : "");
                paramsMap.put("type", "2");
                BasicResult<PTUrlInfo> jsonObject = CommunityApi.getInstance().getPddUrlSync(paramsMap);
                if (jsonObject != null) {
                    if (jsonObject.meta.code == 200) {
                        emitter.onNext(jsonObject.results.shareUrl);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable());
                    }
                } else {
                    emitter.onError(new Throwable());
                }
                break;
            }

            // shortUrl goes into the QR code, while the text-share path uses commandWordText.
            case 9: {
                paramsMap.put("buyType", "2");
                paramsMap.put("goodsId", goods.commodityID);
                BasicInfo<DouYinLinkInfo> jsonObject = CommunityApi.getInstance().getDouYinLinkSync(paramsMap);
                if (jsonObject != null) {
                    if (jsonObject.isSuccess()) {
                        emitter.onNext(jsonObject.data.shortUrl);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable());
                    }
                } else {
                    emitter.onError(new Throwable());
                }
                break;
            }

            // Same handling as the branch above, through getKuaiShouLinkSync.
            case 11: {
                paramsMap.put("buyType", "2");
                paramsMap.put("goodsId", goods.commodityID);
                BasicInfo<KuaiShouLinkInfo> jsonObject = CommunityApi.getInstance().getKuaiShouLinkSync(paramsMap);
                if (jsonObject != null) {
                    if (jsonObject.isSuccess()) {
                        emitter.onNext(jsonObject.data.shortUrl);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable());
                    }
                } else {
                    emitter.onError(new Throwable());
                }
                break;
            }

            // Any other itemSource fails the image, which onPosterFailed then counts.
            default:
                emitter.onError(new Throwable());
                break;
        }
    }

    /**
     * Wraps drawQrPoster in an Observable, so the QR encoding and view rendering run on whichever
     * thread subscribes.
     */
    private Observable<Bitmap> renderQrPoster(String url, Bitmap profile, CommunityItemDataInfo2 item, int index) {
        return Observable.create(emitter -> drawQrPoster(url, profile, item, index, emitter));
    }

    /**
     * Encodes url into a square QR bitmap 85 dp wide. It then fills the share_poster_v2 layout
     * with bitmapHead, that bitmap and the text and prices of the goods entry at index, and
     * renders the layout as one bitmap.
     */
    private static void drawQrPoster(String url, Bitmap bitmapHead, CommunityItemDataInfo2 item, int index, ObservableEmitter<Bitmap> emitter) throws Exception {
        int w = DensityUtils.dp2px(MainApplication.instance, 85);
        int h = DensityUtils.dp2px(MainApplication.instance, 85);
        QRCodeWriter writer = new QRCodeWriter();
        Map hints = new HashMap();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 字符转码格式设置
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 容错级别设置
        // MARGIN 0 removes the blank border, so the code fills the whole w by h area.
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, w, h, hints); // 生成二维矩阵,编码时指定大小
            // The pixel array is row-major: module (x, y) goes to y * w + x. For example, with w =
            // 200 the module (3, 2) lands at index 403.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * w + x] = 0;//自定义二维码的颜色
                    } else {
                        // As ARGB ints, -1 is opaque white and 0 has zero alpha and black colour;
                        // RGB_565 has no alpha, so set modules come out black.
                        pixels[y * w + x] = -1;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.RGB_565);
            // A null head image fails the emitter without rendering anything.
            if (bitmap != null && bitmapHead != null) {
                View inflate = LayoutInflater.from(MainApplication.instance).inflate(R.layout.share_poster_v2, null);
                ImageView iv_share_pic = inflate.findViewById(R.id.iv_share_pic);
                iv_share_pic.setImageBitmap(bitmapHead);
                ImageView iv_share_qrcode = inflate.findViewById(R.id.iv_share_qrcode);
                iv_share_qrcode.setImageBitmap(bitmap);

                TextView tv_share_title = inflate.findViewById(R.id.tv_share_title);
                LinearLayout ll_share_coupon = inflate.findViewById(R.id.ll_share_coupon);
                TextView tv_share_coupon = inflate.findViewById(R.id.tv_share_coupon);
                TextView tv_share_quanhoujia = inflate.findViewById(R.id.tv_share_quanhoujia);
                TextView tv_share_original_price = inflate.findViewById(R.id.tv_share_original_price);

                tv_share_title.setText(TitleFormatter.format(item.goods.get(index).commodityName, item.goods.get(index).itemSource, item.goods.get(index).isTMall(), 2));
                // A zero coupon price hides the coupon block and the original price and shows the
                // coupon-adjusted price under a special-price label. Otherwise the coupon amount,
                // the after-coupon price and a struck-through original price are shown.
                if (StringUtils.isZero(item.goods.get(index).couponPrice)) {
                    ll_share_coupon.setVisibility(View.INVISIBLE);
                    SpannableString spannableString = new SpannableString(String.format("特价 ¥%s", StringUtils.formatPrice(String.valueOf(item.goods.get(index).getUseCouponPrice()))));
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(13, true);
                    // Characters 0 to 4 cover the two-character label, the space and the currency
                    // sign, drawn at 13 dip, leaving the number at the view's own size.
                    spannableString.setSpan(absoluteSizeSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_share_quanhoujia.setText(spannableString);
                    tv_share_original_price.setVisibility(View.INVISIBLE);
                } else {
                    ll_share_coupon.setVisibility(View.VISIBLE);
                    SpannableString couponString = new SpannableString(String.format(MainApplication.instance.getString(R.string.Rmb), StringUtils.formatPrice(String.valueOf(item.goods.get(index).couponPrice))));
                    AbsoluteSizeSpan couponAbsoluteSizeSpan = new AbsoluteSizeSpan(10, true);
                    // Only the first character of the formatted Rmb string gets the 10 dip size.
                    couponString.setSpan(couponAbsoluteSizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_share_coupon.setText(couponString);
                    SpannableString spannableString = new SpannableString(String.format("券后价 ¥%s", StringUtils.formatPrice(String.valueOf(item.goods.get(index).getUseCouponPrice()))));
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(13, true);
                    // Characters 0 to 5 cover the three-character label, the space and the
                    // currency sign.
                    spannableString.setSpan(absoluteSizeSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_share_quanhoujia.setText(spannableString);
                    // setFlags replaces all paint flags, so anti-aliasing is set again together
                    // with strike-through.
                    tv_share_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    SpannableString originalPriceString = new SpannableString(String.format("原价¥%s", StringUtils.formatPrice(String.valueOf(item.goods.get(index).originalPrice))));
                    AbsoluteSizeSpan originalPriceAbsoluteSizeSpan = new AbsoluteSizeSpan(10, true);
                    // Characters 2 to 3 cover just the currency sign after the two-character
                    // label.
                    originalPriceString.setSpan(originalPriceAbsoluteSizeSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_share_original_price.setText(originalPriceString);
                }

                // The rendered layout is the single value emitted before completion.
                emitter.onNext(ViewUtils.toBitmap(inflate));
                emitter.onComplete();
            } else {
                emitter.onError(new Throwable());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is wrapped, so the cause travels downstream with the error.
            emitter.onError(new Throwable(e));
        }
    }

    /**
     * Failures in the current run. It is package-private, and CommunityPicObserver updates it
     * directly. Only generateSharePosters and generateCommunitySharePics reset it.
     */
    int failCount;
    /**
     * Files saved in the current run. This list object itself is handed to callers in SUCCESS
     * results, so clearing it for a new run also empties any list a caller still holds.
     */
    final List<File> tempFiles = new ArrayList<>();

    /**
     * Called after every image outcome. While an image remains, it announces the next number: with
     * 3 images, 1 saved and 0 failed give 1 + 0 + 1 = 2, so image 2 is announced. After the last
     * outcome 3 + 1 exceeds 3, so no PROCESSING message is sent and only the final result follows.
     */
    public void reportPosterProgress(CommunityItemDataInfo2 item,
                              List<File> tempFiles,
                              int failCount,
                              ResultCallback<Pair<List<File>, String>> progress) {

        if (tempFiles.size() + failCount + 1 <= item.image.size()) {
            if (progress != null) {
                ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                apiResult.status = ApiResult.ResultStatus.PROCESSING;
                apiResult.message = "正在生成第" + (tempFiles.size() + failCount + 1) + "张";
                progress.onResult(apiResult);
            }
        }

        // The all-failed case is checked first, so 3 of 3 failing reports FAILURE rather than
        // SUCCESS with an empty list. Two saved and one failed still report SUCCESS, carrying the
        // 2 files.
        if (failCount == item.image.size()) {
            if (progress != null) {
                ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                apiResult.status = ApiResult.ResultStatus.FAILURE;
                apiResult.message = "生成分享图片失败，请稍后重试";
                progress.onResult(apiResult);
            }
        } else if (tempFiles.size() + failCount == item.image.size()) {
            if (progress != null) {
                ApiResult<Pair<List<File>, String>> apiResult = new ApiResult<>();
                apiResult.status = ApiResult.ResultStatus.SUCCESS;
                apiResult.data = new Pair<>(tempFiles, "");
                progress.onResult(apiResult);
            }
        }
    }

    /**
     * 生成社区分享图片
     *
     * @param item 每个item的数据
     */
    public void generateCommunitySharePics(CommunityItemDataInfo2 item, final ResultCallback<List<File>> task) {
        // Saves each image unchanged, with no goods check and no QR poster, and reports through
        // reportCommunityPicProgress. task must be non-null, since it is called without a check
        // here and in the progress reports. An empty image list sends only this opening PROCESSING
        // message.
        tempFiles.clear();
        failCount = 0;
        ApiResult<List<File>> apiResult = new ApiResult<>();
        apiResult.status = ApiResult.ResultStatus.PROCESSING;
        apiResult.message = "正在生成第1张";
        task.onResult(apiResult);
        for (int index = 0; index < item.image.size(); index++) {
            final int finalIndex = index;
            // Each file is named by the hash of its image URL, so saving the same image again
            // reuses the name.
            ShareCommodityActivity.loadBitmap(item.image.get(index).img)
                    .flatMap(bitmap -> ShareCommodityActivity.saveBitmap(bitmap, AppFileConfig.shareImageDir, HashUtils.hash(item.image.get(finalIndex).img) + ".jpg", 1024))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> onCommunityPicSaved(item, task, file), throwable -> onCommunityPicFailed(item, task, throwable));
        }
    }

    /**
     * Runs on the main thread through observeOn, like the poster callbacks.
     */
    private void onCommunityPicSaved(CommunityItemDataInfo2 item, ResultCallback<List<File>> task, File file) throws Exception {
        tempFiles.add(file);
        reportCommunityPicProgress(item, tempFiles, failCount, task);
    }

    /**
     * A failed download or save is counted, so the run can still reach its final report.
     */
    private void onCommunityPicFailed(CommunityItemDataInfo2 item, ResultCallback<List<File>> task, Throwable throwable) throws Exception {
        Logger.e(throwable, "getCommunitySharePic");
        failCount += 1;
        reportCommunityPicProgress(item, tempFiles, failCount, task);
    }

    /**
     * Same bookkeeping as reportPosterProgress with a strict less-than: 3 images with 2 done gives
     * 2 < 3 and announces image 3. The final checks read the field this.failCount, which every
     * caller here passes in as failCount anyway. SUCCESS carries the tempFiles list directly
     * rather than inside a Pair.
     */
    public void reportCommunityPicProgress(CommunityItemDataInfo2 item,
                                           List<File> tempFiles,
                                           int failCount,
                                           ResultCallback<List<File>> progress) {
        if (tempFiles.size() + failCount < item.image.size()) {
            ApiResult<List<File>> apiResult = new ApiResult<>();
            apiResult.status = ApiResult.ResultStatus.PROCESSING;
            apiResult.message = "正在生成第" + (tempFiles.size() + failCount + 1) + "张";
            progress.onResult(apiResult);
        }

        if (this.failCount == item.image.size()) {
            ApiResult<List<File>> apiResult = new ApiResult<>();
            apiResult.status = ApiResult.ResultStatus.FAILURE;
            apiResult.message = "生成分享图片失败，请稍后重试";
            progress.onResult(apiResult);
        } else if (tempFiles.size() + this.failCount == item.image.size()) {
            ApiResult<List<File>> apiResult = new ApiResult<>();
            apiResult.status = ApiResult.ResultStatus.SUCCESS;
            apiResult.data = tempFiles;
            progress.onResult(apiResult);
        }
    }

    /**
     * 上报分享事件
     */
    public void reportShareEvent(String type, String id) {
        // Neither response handler does anything, so the outcome never reaches the caller.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("item_id", id);
        paramsMap.put("type", type);
        CommunityApi.getInstance().reportShare(paramsMap, new ResponseCallback<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> jsonObject) {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * 保存社区图片至相册-第二步
     */
    public void saveImagesToAlbum(List<File> images, final ResultCallback<String> callback) {
        // Copies the files into AppFileConfig.albumDir on the io scheduler. Back on the main
        // thread it broadcasts a media-scan request for each saved file, so the media store
        // indexes them, and then reports SUCCESS or FAILURE.
        ShareCommodityActivity.saveFiles(images, AppFileConfig.albumDir)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(files -> {
                    for (File item : files) {
                        MainApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + item.getPath())));
                    }
                    if (callback != null) {
                        ApiResult<String> apiResult = new ApiResult<>();
                        apiResult.status = ApiResult.ResultStatus.SUCCESS;
                        apiResult.data = "保存成功";
                        callback.onResult(apiResult);
                    }
                }, throwable -> {
                    Logger.e(throwable, "保存图片出错，请稍后重试");
                    if (callback != null) {
                        ApiResult<String> apiResult = new ApiResult<>();
                        apiResult.status = ApiResult.ResultStatus.FAILURE;
                        apiResult.message = "保存图片出错，请稍后重试";
                        callback.onResult(apiResult);
                    }
                });
    }

    /**
     * 分享图片-第二步
     */
    public void shareImages(SHARE_MEDIA shareMedia, List<File> files, final ResultCallback<Pair<UMImage[], ArrayList<Uri>>> callback) {
        // Prepares the files in the form each target takes. QZONE gets a UMImage array;
        // WEIXIN_CIRCLE only saves to the album and returns empty data; QQ and WEIXIN get content
        // URIs from toUris. Any other SHARE_MEDIA value matches no case, and the callback is not
        // called.
        switch (shareMedia) {
            case QZONE://qq空间
                UMImage[] qZoneShareImages = new UMImage[files.size()];
                for (int index = 0; index < files.size(); index++) {
                    qZoneShareImages[index] = new UMImage(MainApplication.instance, files.get(index));
                }
                // The first image serves as its own thumbnail, so files must not be empty or the
                // array access fails.
                qZoneShareImages[0].setThumb(qZoneShareImages[0]);
                if (callback != null) {
                    ApiResult<Pair<UMImage[], ArrayList<Uri>>> apiResult = new ApiResult<>();
                    apiResult.status = ApiResult.ResultStatus.SUCCESS;
                    apiResult.data = new Pair<>(qZoneShareImages, new ArrayList<>());
                    callback.onResult(apiResult);
                }
                break;
            case WEIXIN_CIRCLE://微信朋友圈
                // No image data is returned on this path; the files are only copied to the album
                // and scanned.
                ShareCommodityActivity.saveFiles(files, AppFileConfig.albumDir)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(savedFiles -> {
                            for (File item : savedFiles) {
                                MainApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + item.getPath())));
                            }
                            if (callback != null) {
                                ApiResult<Pair<UMImage[], ArrayList<Uri>>> apiResult = new ApiResult<>();
                                apiResult.status = ApiResult.ResultStatus.SUCCESS;
                                apiResult.data = new Pair<>(new UMImage[0], new ArrayList<>());
                                callback.onResult(apiResult);
                            }
                        }, throwable -> {
                            Logger.e(throwable, MainApplication.instance.getString(R.string.share_defeated));
                            if (callback != null) {
                                ApiResult<Pair<UMImage[], ArrayList<Uri>>> apiResult = new ApiResult<>();
                                apiResult.status = ApiResult.ResultStatus.FAILURE;
                                apiResult.message = MainApplication.instance.getString(R.string.share_defeated);
                                callback.onResult(apiResult);
                            }
                        });
                break;
            case QQ://qq
            case WEIXIN://微信
                // The URIs come back in the second half of the pair, with an empty UMImage array
                // in the first.
                ShareCommodityActivity.toUris(files)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(uris -> {
                            if (callback != null) {
                                ApiResult<Pair<UMImage[], ArrayList<Uri>>> apiResult = new ApiResult<>();
                                apiResult.status = ApiResult.ResultStatus.SUCCESS;
                                apiResult.data = new Pair<>(new UMImage[0], uris);
                                callback.onResult(apiResult);
                            }
                        }, throwable -> {
                            Logger.e(throwable, "生成分享图片失败，请稍后重试");
                            if (callback != null) {
                                ApiResult<Pair<UMImage[], ArrayList<Uri>>> apiResult = new ApiResult<>();
                                apiResult.status = ApiResult.ResultStatus.FAILURE;
                                apiResult.message = "生成分享图片失败，请稍后重试";
                                callback.onResult(apiResult);
                            }
                        });
                break;
        }
    }

    /**
     * A poster or picture run can call this several times, first with PROCESSING updates and then
     * with one final status.
     */
    public interface ResultCallback<T> {
        void onResult(ApiResult<T> result);
    }
}
