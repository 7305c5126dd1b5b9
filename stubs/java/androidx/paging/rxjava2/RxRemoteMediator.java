/*
 * Unlike the library's RxRemoteMediator, this stub has no initializeSingle for overriding
 * initialize.
 */
package androidx.paging.rxjava2;

import androidx.annotation.NonNull;
import androidx.paging.LoadType;
import androidx.paging.PagingState;
import androidx.paging.RemoteMediator;

import io.reactivex.Single;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.rx2.RxAwaitKt;

/**
 * Stand-in for androidx.paging:paging-rxjava2's RxRemoteMediator (not served): a RemoteMediator whose load awaits
 * the Single of loadSingle, through kotlinx-coroutines-rx2.
 */
public abstract class RxRemoteMediator<Key, Value> extends RemoteMediator<Key, Value> {

    @NonNull
    public abstract Single<MediatorResult> loadSingle(@NonNull LoadType loadType, @NonNull PagingState<Key, Value> state);

    @Override
    public final Object load(@NonNull LoadType loadType, @NonNull PagingState<Key, Value> state,
            @NonNull Continuation<? super MediatorResult> continuation) {
        return RxAwaitKt.await(loadSingle(loadType, state), continuation);
    }
}
