package androidx.paging.rxjava2;

import androidx.paging.Pager;
import androidx.paging.PagingData;

import io.reactivex.Observable;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.rx2.RxConvertKt;

/**
 * Stand-in for androidx.paging:paging-rxjava2's PagingRx (not served): the Pager's flow as an Observable, through
 * kotlinx-coroutines-rx2.
 */
public final class PagingRx {

    private PagingRx() {
    }

    public static <Key, Value> Observable<PagingData<Value>> getObservable(Pager<Key, Value> pager) {
        return RxConvertKt.asObservable(pager.getFlow(), EmptyCoroutineContext.INSTANCE);
    }
}
