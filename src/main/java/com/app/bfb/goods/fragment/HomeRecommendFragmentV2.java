/*
 * Shows one home tab's recommended goods as a paged two-column grid, built on Paging 3 with
 * RxJava. The position argument picks the tab type (0→1, 1→2, 2→3, anything else →1), and the
 * remote mediator and the paging source both request with that type. Loading starts in lazyLoad
 * only when the fragment is visible, its view exists and nothing has loaded yet. loadPagingData
 * then subscribes to a pager stream on the io scheduler and hands each PagingData to the adapter
 * on the main thread. Two load-state listeners record the latest combined states and which load
 * ran last, and the load-more footer reads that shared state to close itself or retry. Each
 * successful response also sets an app-wide commission-visibility flag, which the view holders
 * read when binding.
 */
package com.app.bfb.goods.fragment;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.LoadType;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingDataAdapter;
import androidx.paging.PagingSource;
import androidx.paging.PagingState;
import androidx.paging.rxjava2.PagingRx;
import androidx.paging.rxjava2.RxPagingSource;
import androidx.paging.rxjava2.RxRemoteMediator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.bfb.R;
import com.app.bfb.base.BaseActivity;
import com.app.bfb.base.LazyFragment;
import com.app.bfb.base.MainApplication;
import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.exception.ResultFailureException;
import com.app.bfb.goods.entities.GoodsInfo;
import com.app.bfb.goods.entities.GoodsListInfo;
import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.HttpException;

import unnamed.AnalyticsUtil;
import unnamed.DensityUtils;
import unnamed.TitleFormatter;
import unnamed.ToastUtil;
import unnamed.UserInfoHolder;
import unnamed.CommunityApi;
import unnamed.GoodsRepository;
import unnamed.OnItemClickListener;
import unnamed.WeChatLauncher;
import unnamed.StringUtils;

public class HomeRecommendFragmentV2 extends LazyFragment {

  SmartRefreshLayout refreshLayout;
  RecyclerView recyclerView;

  public HomeRecommendAdapter adapter;
  /**
   * Used as the page size, the prefetch distance and the initial load size, and as the request
   * size in both the mediator and the source.
   */
  private static final int PAGE_SIZE = 10;
  /**
   * Tab index from the arguments, 0 when there are none; the inner mediator and source read it
   * through mapTabToType, so each tab requests and stores its own type.
   */
  private int position;
  /**
   * Cached across view recreation, so initRecyclerView and the first lazyLoad run once per
   * fragment instance, not once per onCreateView.
   */
  private View rootView;
  // 1: refresh, 2: append
  private int pendingLoadType;
  /**
   * Latest states from either listener; while it is still null, onLoadMore does nothing and the
   * footer stays open.
   */
  private CombinedLoadStates loadStates;
  /**
   * Set just before the first lazyLoad, so a visibility callback that arrives before inflation
   * cannot reach null views.
   */
  private boolean viewReady;
  /**
   * Set on the first PagingData emission and cleared only by reload; it stops every later
   * visibility change from building another pager.
   */
  private boolean dataLoaded;
  /**
   * Holds at most the current paging subscription, because loadPagingData clears it before adding
   * a new one.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * The position travels in the arguments Bundle so that onCreate can read it back after the
   * system recreates the fragment.
   */
  public static HomeRecommendFragmentV2 newInstance(int position) {
    HomeRecommendFragmentV2 fragment = new HomeRecommendFragmentV2();
    Bundle args = new Bundle();
    args.putInt("position", position);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      position = getArguments().getInt("position");
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The cached view is still attached to its previous container, and returning it unchanged
    // would make ViewGroup.addView throw because the child already has a parent.
    if (rootView != null) {
      ViewGroup vg = (ViewGroup) rootView.getParent();
      if (vg != null) {
        vg.removeView(rootView);
      }
    } else {
      rootView = inflater.inflate(R.layout.fragment_home_recommend, container, false);
      refreshLayout = rootView.findViewById(R.id.refreshLayout);
      recyclerView = rootView.findViewById(R.id.recyclerView);
      // Must be true before lazyLoad below, or the first load would be skipped.
      viewReady = true;
      initRecyclerView();
      lazyLoad();
    }
    return rootView;
  }

  /**
   * Empties the list and resets the footer and dataLoaded, but starts no fetch; the next lazyLoad
   * while visible, or refreshData(true), builds a new pager.
   */
  public void reload() {
    dataLoaded = false;
    refreshLayout.setRefreshContent(recyclerView);
    refreshLayout.setNoMoreData(false);
    adapter.submitData(getLifecycle(), PagingData.empty());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Ends the paging subscription together with the fragment.
    disposables.clear();
  }

  private void initRecyclerView() {

    // The footer only closes or retries loads through onLoadMore; appends themselves are triggered
    // by the adapter's prefetching.
    refreshLayout.setOnLoadMoreListener(this::onLoadMore);

    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
          @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Even positions are the left column: 9dp outside, 4.5dp inside. Odd positions mirror
        // this, so the 9dp gap between columns matches the outer margins and the top spacing. For
        // example, position 3 is odd, so it sits in the right column with left 4.5dp and right
        // 9dp.
        int position = parent.getChildLayoutPosition(view);//获取条目位置
        if (position % 2 != 0) {
          outRect.left = DensityUtils.dp2px(4.5f);
          outRect.right = DensityUtils.dp2px(9.f);
        } else {
          outRect.left = DensityUtils.dp2px(9.f);
          outRect.right = DensityUtils.dp2px(4.5f);
        }
        outRect.top = DensityUtils.dp2px(9.f);
      }

    });

    adapter = new HomeRecommendAdapter(new DiffUtil.ItemCallback<GoodsInfo>() {
      @Override
      public boolean areItemsTheSame(@NonNull GoodsInfo oldItem, @NonNull GoodsInfo newItem) {
        // Rows count as the same goods when commodityID matches; TextUtils.equals also treats two
        // null IDs as equal. Content changes are detected through GoodsInfo.equals.
        return TextUtils.equals(oldItem.commodityID, newItem.commodityID);
      }

      @Override
      public boolean areContentsTheSame(@NonNull GoodsInfo oldItem, @NonNull GoodsInfo newItem) {
        return oldItem.equals(newItem);
      }
    });
    // Tracks only the refresh state. The per-listener loading flag makes the dialog and footer
    // handling run once, on the transition out of Loading, and not on every later callback.
    // pendingLoadType 1 tells onLoadMore that a refresh was the latest load.
    adapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {
      private boolean loading = false;

      @Override
      public Unit invoke(CombinedLoadStates combinedLoadStates) {
        Logger.i(combinedLoadStates.toString());
        loadStates = combinedLoadStates;
        LoadState loadState = combinedLoadStates.getRefresh();
        if (loadState instanceof LoadState.Loading) {
          loading = true;
          pendingLoadType = 1;
        } else if (loadState instanceof LoadState.NotLoading) {
          if (loading) {
            loadingDialog.dismiss();
            // Closes the footer with no delay and disables load-more once the end of pagination is
            // reached.
            refreshLayout.finishLoadMore(0);
            refreshLayout.setNoMoreData(loadState.getEndOfPaginationReached());
            loading = false;
          }
        } else if (loadState instanceof LoadState.Error) {
          if (loading) {
            loadingDialog.dismiss();
            // false marks the footer as failed; only ResultFailureException, the server's non-200
            // message, is toasted, and network failures show no text here.
            refreshLayout.finishLoadMore(false);
            Throwable error = ((LoadState.Error) loadState).getError();
            if (error instanceof ResultFailureException) {
              ToastUtil.show(error.getMessage());
            }
            loading = false;
          }
        }
        return null;
      }
    });
    // Same handling for the append state, recording 2. Both listeners overwrite loadStates, so it
    // always holds the latest combined states.
    adapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {
      private boolean loading = false;

      @Override
      public Unit invoke(CombinedLoadStates combinedLoadStates) {
        Logger.i(combinedLoadStates.toString());
        loadStates = combinedLoadStates;
        LoadState loadState = combinedLoadStates.getAppend();
        if (loadState instanceof LoadState.Loading) {
          loading = true;
          pendingLoadType = 2;
        } else if (loadState instanceof LoadState.NotLoading) {
          if (loading) {
            loadingDialog.dismiss();
            refreshLayout.finishLoadMore(0);
            refreshLayout.setNoMoreData(loadState.getEndOfPaginationReached());
            loading = false;
          }
        } else if (loadState instanceof LoadState.Error) {
          if (loading) {
            loadingDialog.dismiss();
            refreshLayout.finishLoadMore(false);
            Throwable error = ((LoadState.Error) loadState).getError();
            if (error instanceof ResultFailureException) {
              ToastUtil.show(error.getMessage());
            }
            loading = false;
          }
        }
        return null;
      }
    });
    adapter.setOnItemClickListener(new OnItemClickListener<GoodsInfo>() {
      @Override
      public void onItemClick(int position, GoodsInfo goodsInfo) {
        // Opens the goods detail, then logs the tab and the 1-based index of the tapped row.
        WeChatLauncher.openGoodsDetail((BaseActivity) activity, goodsInfo);
        HashMap<String, String> map = new HashMap<>();
        map.put("Tab", tabName(HomeRecommendFragmentV2.this.position));
        map.put("Index", String.valueOf(position + 1));
        AnalyticsUtil.onEvent("GoodsList-Home", map);
      }

      // Tab 1 gets one label and every other tab gets the other; the caller names the outer field
      // explicitly because onItemClick's position parameter shadows it.
      private String tabName(int position) {
        return position == 1 ? "JD" : "TaoBao";
      }
    });
    recyclerView.setAdapter(adapter);
  }

  /**
   * Acts on whichever load ran last. NotLoading closes the footer and sets the no-more-data flag.
   * A refresh Error restarts from the first page through refresh(), and an append Error re-runs
   * the failed page through retry(). While the load is still running, the footer is left open for
   * the listeners to close.
   */
  private void onLoadMore(RefreshLayout refreshLayout) {
    if (loadStates != null) {
      if (pendingLoadType == 1) {
        LoadState refresh = loadStates.getRefresh();
        if (refresh instanceof LoadState.NotLoading) {
          this.refreshLayout.finishLoadMore();
          this.refreshLayout.setNoMoreData(refresh.getEndOfPaginationReached());
        } else if (refresh instanceof LoadState.Error) {
          adapter.refresh();
        }
      } else if (pendingLoadType == 2) {
        LoadState append = loadStates.getAppend();
        if (append instanceof LoadState.NotLoading) {
          this.refreshLayout.finishLoadMore();
          this.refreshLayout.setNoMoreData(append.getEndOfPaginationReached());
        } else if (append instanceof LoadState.Error) {
          adapter.retry();
        }
      }
    }
  }

  @Override
  public void lazyLoad() {
    // All three must hold: visible to the user, view inflated, and no data emitted yet.
    if (isVisibleToUser && viewReady && !dataLoaded) {
      // trigger refresh
      loadPagingData();
    }
  }

  private void loadPagingData() {
    // The config sets page size 10, prefetch distance 10, placeholders on and initial load size
    // 10. The mediator fetches pages and writes them through GoodsRepository, and the list is read
    // from the source that createPagingSource returns. Each call builds a new Pager and stream, and
    // ends the stream built before.
    Pager<Integer, GoodsInfo> pager = new Pager<>(
        new PagingConfig(PAGE_SIZE, PAGE_SIZE, true, PAGE_SIZE),
        null /* initial key */,
        new HomeRecommendRemoteMediator(),
        this::createPagingSource);

    disposables.clear();
    // The pager is built on io and results are observed on the main thread because submitData
    // drives the adapter; a stream error goes to handleLoadError, not to the load-state listeners.
    disposables.add(PagingRx.getObservable(pager)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::submitPagingData, HomeRecommendFragmentV2::handleLoadError));
  }

  /**
   * The Pager calls this factory again after each invalidation, and Paging needs a new source each
   * time because an invalidated source cannot be reused.
   */
  private PagingSource createPagingSource() {
    return CommunityApi.getInstance().getPagingSource(mapTabToType(position));
  }

  /**
   * Marks the data as loaded at the first emission, before any rows arrive; submitData is tied to
   * the fragment lifecycle.
   */
  private void submitPagingData(PagingData pagingData) throws Exception {
    dataLoaded = true;
    adapter.submitData(getLifecycle(), pagingData);
  }

  /**
   * A stream error ends the subscription and hides commission; nothing resubscribes until
   * refreshData(true) or a reload followed by lazyLoad.
   */
  private static void handleLoadError(Throwable t) throws Exception {
    MainApplication.instance.setCommissionVisible(false);
    Logger.e(t, "");
  }

  /**
   * Closes the header and footer at once. The scroll reset is posted so it runs after pending
   * layout, and it also rebuilds the pager when scrollToTop is true.
   */
  public void refreshData(boolean scrollToTop) {
    refreshLayout.finishRefresh(0);
    refreshLayout.finishLoadMore(0);
    recyclerView.post(() -> resetToTop(scrollToTop));
  }

  private void resetToTop(boolean reload) {
    recyclerView.stopScroll();
    // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid set in
    // initRecyclerView.
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    layoutManager.scrollToPositionWithOffset(0, 0);
    if (reload) {
      loadPagingData();
    }
  }

  /**
   * Unknown positions keep the default, for example 5 → 1, the same type as tab 0.
   */
  private int mapTabToType(int position) {
    int type = 1;
    switch (position) {
      case 0:
        type = 1;
        break;
      case 1:
        type = 2;
        break;
      case 2:
        type = 3;
        break;
    }
    return type;
  }

  /**
   * With placeholders enabled, getItem returns null for rows that are not loaded yet, and those
   * rows stay unbound until their item arrives.
   */
  public static class HomeRecommendAdapter
      extends PagingDataAdapter<GoodsInfo, HomeRecommendAdapter.HomeRecommendViewHolder> {

    private OnItemClickListener<GoodsInfo> itemClickListener;

    public HomeRecommendAdapter(@NonNull DiffUtil.ItemCallback<GoodsInfo> diffCallback) {
      super(diffCallback);
    }

    @NonNull
    @Override
    public HomeRecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.layout_item_commodity_grid, parent, false);
      return new HomeRecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeRecommendViewHolder holder, int position) {
      GoodsInfo goodsInfo = getItem(position);
      if (goodsInfo != null) {
        holder.bind(position, goodsInfo);
      }
    }

    public void setOnItemClickListener(OnItemClickListener<GoodsInfo> listener) {
      this.itemClickListener = listener;
    }

    /**
     * Non-static, so clicks can reach the adapter's itemClickListener.
     */
    class HomeRecommendViewHolder extends RecyclerView.ViewHolder {

      @BindView(R.id.iv_img)
      ImageView ivImg;
      @BindView(R.id.tv_name)
      TextView tvName;
      @BindView(R.id.tv_coupon_price)
      TextView tvCouponPrice;
      @BindView(R.id.tv_original_price)
      TextView tvOriginalPrice;
      @BindView(R.id.tv_price)
      TextView tvPrice;
      @BindView(R.id.tv_discount)
      TextView tvDiscount;
      @BindView(R.id.statistics_tv)
      TextView statisticsTv;
      @BindView(R.id.tv_share_gain)
      TextView tvShareGain;

      /**
       * Kept from the last bind so that a click reports the position and item the holder currently
       * shows.
       */
      private int bindPosition;
      private GoodsInfo goodsInfo;

      public HomeRecommendViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }

      public void bind(int position, GoodsInfo goodsInfo) {
        bindPosition = position;
        this.goodsInfo = goodsInfo;

        // The placeholder also serves as the error image; only the top corners are rounded, by
        // 4dp.
        RequestOptions options = new RequestOptions()
            .placeholder(R.mipmap.img_holder_square)
            .error(R.mipmap.img_holder_square)
            .transform(new RoundedCornersTransformation(DensityUtils.dp2px(4f), 0, RoundedCornersTransformation.CornerType.TOP));
        Glide.with(ivImg.getContext())
            .load(goodsInfo.commodityImg)
            .apply(options)
            .into(ivImg);

        tvName.setText(TitleFormatter.format(
            goodsInfo.commodityName,
            goodsInfo.itemSource,
            goodsInfo.isTMall(),
            1));

        if (StringUtils.isZero(goodsInfo.couponPrice)) {
          tvCouponPrice.setVisibility(View.GONE);
        } else {
          tvCouponPrice.setVisibility(View.VISIBLE);
          tvCouponPrice.setText(String.format("%s元券", StringUtils.formatCouponPrice(String.valueOf(goodsInfo.couponPrice))));
        }

        // Strikes through the original price, which shows only when there is a coupon or a
        // discount.
        tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
        tvOriginalPrice.setText(String.format(MainApplication.instance.getString(R.string.Rmb), StringUtils.formatPrice(String.valueOf(goodsInfo.originalPrice))));
        if (!StringUtils.isZero(goodsInfo.couponPrice) || goodsInfo.hasDiscount()) {
          tvOriginalPrice.setVisibility(View.VISIBLE);
        } else {
          tvOriginalPrice.setVisibility(View.GONE);
        }

        String priceStr;
        // A nonzero group price takes precedence over the price after the coupon.
        if (StringUtils.isZero(goodsInfo.assembleGroupPrice)) {
          priceStr = StringUtils.formatPrice(String.valueOf(goodsInfo.getUseCouponPrice()));
        } else {
          priceStr = StringUtils.formatPrice(String.valueOf(goodsInfo.assembleGroupPrice));
        }
        // Splits the number at the dot; the integer part keeps the dot and is drawn larger. For
        // example, "19.90" gives "¥" at 12dp, "19." at 18dp and "90" at 12dp. A price with no dot,
        // or one starting with a dot, is drawn as a single 18dp span.
        if (priceStr.indexOf('.') > 0) {
          String intPart = priceStr.substring(0, priceStr.indexOf('.') + 1);
          String decimalPart = priceStr.substring(priceStr.indexOf('.') + 1);
          SpanUtils.with(tvPrice)
              .append("¥").setFontSize(12, true)
              .append(intPart).setFontSize(18, true)
              .append(decimalPart).setFontSize(12, true)
              .create();
        } else {
          SpanUtils.with(tvPrice)
              .append("¥").setFontSize(12, true)
              .append(priceStr).setFontSize(18, true)
              .create();
        }

        if (TextUtils.isEmpty(goodsInfo.discount)) {
          tvDiscount.setVisibility(View.GONE);
        } else {
          tvDiscount.setVisibility(View.VISIBLE);
          tvDiscount.setText(String.format("%s折", goodsInfo.discount));
        }

        // Sales show only when the value is non-empty and greater than "0"; INVISIBLE, unlike
        // GONE, keeps the view's space in the layout.
        if (!TextUtils.isEmpty(goodsInfo.saleVolume) && StringUtils.compare(goodsInfo.saleVolume, "0") > 0) {
          statisticsTv.setVisibility(View.VISIBLE);
          statisticsTv.setText(String.format(MainApplication.instance.getResources().getString(R.string.statistics), StringUtils.formatCount(String.valueOf(StringUtils.round(goodsInfo.saleVolume, 2)))));
        } else {
          statisticsTv.setVisibility(View.INVISIBLE);
        }

        // Items with source 1 depend on the app-wide commission flag set from the latest response;
        // every other source always goes to bindShareGain.
        if (goodsInfo.itemSource == 1) {
          if (MainApplication.instance.isCommissionVisible()) {
            bindShareGain(goodsInfo);
          } else {
            tvShareGain.setVisibility(View.GONE);
          }
        } else {
          bindShareGain(goodsInfo);
        }
      }

      private void bindShareGain(GoodsInfo goodsInfo) {
        // Hidden when the commission is zero or no user is logged in.
        if (StringUtils.isZero(goodsInfo.getCommission()) || !UserInfoHolder.isLoggedIn()) {
          tvShareGain.setVisibility(View.GONE);
        } else {
          tvShareGain.setVisibility(View.VISIBLE);
          tvShareGain.setText(String.format(MainApplication.instance.getString(R.string.share_gain), StringUtils.formatPrice(String.valueOf(goodsInfo.getCommission()))));
        }
      }

      @OnClick(R.id.root)
      public void onViewClicked() {
        // Without a listener, a tap does nothing.
        if (itemClickListener != null) {
          itemClickListener.onItemClick(bindPosition, goodsInfo);
        }
      }
    }
  }

  /**
   * Inner class, so it reads the fragment's position for the tab type.
   */
  @SuppressLint("UnsafeOptInUsageError")
  public class HomeRecommendRemoteMediator extends RxRemoteMediator<Integer, GoodsInfo> {

    private GoodsRepository api = new GoodsRepository();

    @NonNull
    @Override
    public Single<MediatorResult> loadSingle(@NonNull LoadType loadType, @NonNull PagingState<Integer, GoodsInfo> state) {
      // REFRESH starts at page 1, and PREPEND always reports the end. APPEND asks for the page
      // after the last item's stamped page; for example, if the last item came from page 3, it
      // requests page 4. An append with no items yet returns Success(false) without making a
      // request.
      int loadKey = 1;
      switch (loadType) {
        case REFRESH:
          loadKey = 1;
          break;
        case PREPEND:
          return Single.just(new MediatorResult.Success(true));
        case APPEND:
          GoodsInfo lastItem = state.lastItemOrNull();
          if (lastItem == null) {
            return Single.just(new MediatorResult.Success(false));
          }
          loadKey = lastItem.page + 1;
          break;
      }
      int page = loadKey;
      // page is a final copy for the lambda. singleOrError turns the response stream into a Single
      // and fails if the stream emits no item or more than one.
      return api.getRecommendGoods(loadKey, PAGE_SIZE, mapTabToType(position))
          .subscribeOn(Schedulers.io())
          .map(result -> handleResult(page, loadType, result))
          .singleOrError()
          .onErrorResumeNext(this::handleLoadError);
    }

    /**
     * IO and HTTP failures become MediatorResult.Error, which shows in the load states; any other
     * error fails the Single.
     */
    private Single handleLoadError(Throwable t) throws Exception {
      if (t instanceof IOException || t instanceof HttpException) {
        return Single.just(new MediatorResult.Error(t));
      } else {
        return Single.error(t);
      }
    }

    private MediatorResult handleResult(int loadKey, @NonNull LoadType loadType,
        @NonNull BasicResult<GoodsListInfo> result) throws Exception {
      // On code 200, every item is stamped with its page so APPEND can compute the next key, and a
      // false has_next marks the end of pagination.
      if (result.meta.code == 200) {
        MainApplication.instance.setCommissionVisible(result.results.if_see == 1);
        for (GoodsInfo goodsInfo : result.results.shop_info) {
          goodsInfo.page = loadKey;
        }
        boolean isEndOfPaginationReached = !result.meta.has_next;
        // A refresh replaces the stored goods for this tab type; later pages are inserted
        // alongside them.
        if (loadType == LoadType.REFRESH) {
          api.replaceGoods(mapTabToType(position), result.results.shop_info);
        } else {
          api.insertGoods(result.results.shop_info);
        }
        return new MediatorResult.Success(isEndOfPaginationReached);
      } else {
        // A non-200 response carries meta.msg in a ResultFailureException, which the listeners
        // show as a toast.
        return new MediatorResult.Error(new ResultFailureException(result.meta.msg));
      }
    }

  }

  /**
   * Network-backed source whose integer keys are page numbers starting at 1.
   */
  public class HomeRecommendPagingSource extends RxPagingSource<Integer, GoodsInfo> {

    private GoodsRepository api = new GoodsRepository();

    @Nullable
    @Override
    public Integer getRefreshKey(@NonNull PagingState<Integer, GoodsInfo> state) {
      Integer anchorPosition = state.getAnchorPosition();
      if (anchorPosition == null) {
        return null;
      }
      LoadResult.Page<Integer, GoodsInfo> anchorPage = state.closestPageToPosition(anchorPosition);
      if (anchorPage == null) {
        return null;
      }
      Integer prevKey = anchorPage.getPrevKey();
      if (prevKey != null) {
        return prevKey + 1;
      }
      Integer nextKey = anchorPage.getNextKey();
      if (nextKey != null) {
        return nextKey - 1;
      }
      return null;
    }

    @NonNull
    @Override
    public Single<LoadResult<Integer, GoodsInfo>> loadSingle(@NonNull LoadParams<Integer> loadParams) {
      Integer loadKey = loadParams.getKey();
      if (loadKey == null) {
        loadKey = 1;
      }
      Integer key = loadKey;
      // Request errors become LoadResult.Error values, not failures of the Single.
      return api.getRecommendGoods(loadKey, PAGE_SIZE, mapTabToType(position))
          .subscribeOn(Schedulers.io())
          .map(result -> mapResult(key, result))
          .onErrorReturn(LoadResult.Error::new)
          .singleOrError();
    }

    private LoadResult<Integer, GoodsInfo> mapResult(Integer loadKey, BasicResult result) throws Exception {
      return buildLoadResult(result, loadKey);
    }

    private LoadResult<Integer, GoodsInfo> buildLoadResult(@NonNull BasicResult<GoodsListInfo> result,
        Integer loadKey) {
      // prevKey is null on page 1 and nextKey is null when has_next is false; for example, key 3
      // with has_next true gives prev 2 and next 4.
      if (result.meta.code == 200) {
        MainApplication.instance.setCommissionVisible(result.results.if_see == 1);
        return new LoadResult.Page<>(
            result.results.shop_info,
            loadKey > 1 ? loadKey - 1 : null,
            result.meta.has_next ? loadKey + 1 : null);
      } else {
        // A failed response also hides commission.
        MainApplication.instance.setCommissionVisible(false);
        return new LoadResult.Error<>(new ResultFailureException(result.meta.msg));
      }
    }
  }

}
