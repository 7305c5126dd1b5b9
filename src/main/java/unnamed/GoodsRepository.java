package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource;
import androidx.paging.PagingState;

import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.goods.entities.GoodsInfo;
import com.app.bfb.goods.entities.GoodsListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.Observable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The recommended goods: the server's pages, and the store per tab type that the paging mediator writes and
 * CommunityApi.getPagingSource(type) pages; a change of the store invalidates those sources.
 */
public class GoodsRepository {
    private static final Map<Integer, List<GoodsInfo>> STORE = new HashMap<>();
    private static final Set<PagingSource<?, ?>> SOURCES = new CopyOnWriteArraySet<>();

    public Observable<BasicResult<GoodsListInfo>> getRecommendGoods(int page, int pageSize, int type) {
        return CommunityApi.getInstance().getRecommendGoods(page, pageSize, type);
    }

    /** Stores the goods in place of the tab type's stored goods. */
    public void replaceGoods(int type, List<GoodsInfo> goods) {
        synchronized (STORE) {
            STORE.put(type, new ArrayList<>(goods));
        }
        invalidateSources();
    }

    /** Adds each goods item not stored yet (by commodityID) after the stored goods of its tab type. */
    public void insertGoods(List<GoodsInfo> goods) {
        synchronized (STORE) {
            for (GoodsInfo item : goods) {
                List<GoodsInfo> stored = STORE.get(item.type);
                if (stored == null) {
                    stored = new ArrayList<>();
                    STORE.put(item.type, stored);
                }
                boolean known = false;
                for (GoodsInfo g : stored) {
                    known |= TextUtils.equals(g.commodityID, item.commodityID);
                }
                if (!known) {
                    stored.add(item);
                }
            }
        }
        invalidateSources();
    }

    private static void invalidateSources() {
        for (PagingSource<?, ?> source : SOURCES) {
            source.invalidate();
        }
    }

    /** Pages the stored goods of a tab type; a key is an offset into them. */
    static class StoreSource extends PagingSource<Integer, GoodsInfo> {
        private final int type;

        StoreSource(int type) {
            this.type = type;
            SOURCES.add(this);
            registerInvalidatedCallback(() -> {
                SOURCES.remove(this);
                return Unit.INSTANCE;
            });
        }

        @Override
        public Integer getRefreshKey(@NonNull PagingState<Integer, GoodsInfo> state) {
            Integer anchor = state.getAnchorPosition();
            return anchor == null ? null : Math.max(0, anchor - state.getConfig().initialLoadSize / 2);
        }

        @Override
        public Object load(@NonNull LoadParams<Integer> params, @NonNull Continuation<? super LoadResult<Integer, GoodsInfo>> continuation) {
            List<GoodsInfo> goods;
            synchronized (STORE) {
                goods = STORE.containsKey(type) ? new ArrayList<>(STORE.get(type)) : new ArrayList<>();
            }
            int count = goods.size();
            int size = params.getLoadSize();
            int from = params.getKey() == null ? 0 : Math.min(params.getKey(), count);
            // A prepend key is the offset the loaded goods end at.
            if (params instanceof LoadParams.Prepend) {
                size = Math.min(from, size);
                from -= size;
            }
            int to = Math.min(count, from + size);
            return new LoadResult.Page<>(goods.subList(from, to), from > 0 ? from : null, to < count ? to : null, from, count - to);
        }
    }
}
