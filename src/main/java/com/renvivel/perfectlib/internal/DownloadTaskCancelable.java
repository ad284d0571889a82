/*
 * Groups the disposables and download handles of one task so that a single cancel() stops them
 * all. Each download handle is wrapped by toDisposable into a disposable whose disposal calls
 * handle.cancel(). The handle is also kept in a set that isCanceled() inspects once the composite
 * has been disposed. The composite object doubles as the lock for that set, so adding handles and
 * checking cancellation from different threads do not overlap. The shared NOP instance returns
 * early from every add and from cancel, and never reports itself as canceled.
 */
package com.renvivel.perfectlib.internal;

import com.renvivel.common.network.DownloadHandle;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.Cancelable;
import com.renvivel.thirdparty.io.reactivex.disposables.CompositeDisposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposables;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public final class DownloadTaskCancelable implements Cancelable {
    /**
     * Shared instance with nop set to true, so every public method returns at once and
     * isCanceled() stays false.
     */
    public static final DownloadTaskCancelable NOP = new DownloadTaskCancelable(true, "NOP");

    private final boolean nop;
    private final String name;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Handles recorded before disposal; isCanceled() reads them, always while holding the
     * disposables lock.
     */
    private final Collection<DownloadHandle> handles = new HashSet<>();

    private DownloadTaskCancelable(boolean nop, String name) {
        this.nop = nop;
        this.name = name;
    }

    public DownloadTaskCancelable(String taskName) {
        this(false, taskName);
    }

    public void addDownloadHandles(List<? extends DownloadHandle> downloadHandles) {
        if (nop) {
            return;
        }
        Log.d("DownloadTaskCancelable", "[addDownloadHandle] add " + downloadHandles.size() + " handles");
        // Handles are recorded only while the composite is still live. This uses the same lock
        // that isCanceled() holds while iterating, so the set is never changed during that loop.
        synchronized (disposables) {
            if (!isDisposed()) {
                handles.addAll(downloadHandles);
            }
        }
        // CompositeDisposable.add() disposes the added disposable right away if already disposed.
        for (DownloadHandle handle : downloadHandles) {
            disposables.add(toDisposable(handle));
        }
    }

    public void addDisposables(Disposable... disposables) {
        addDisposables(Arrays.asList(disposables));
    }

    public void addDisposables(List<? extends Disposable> disposables) {
        if (nop) {
            return;
        }
        Log.d("DownloadTaskCancelable", "[addDisposables] add " + disposables.size() + " disposables");
        for (Disposable disposable : disposables) {
            this.disposables.add(disposable);
        }
    }

    /**
     * Disposing the returned disposable calls cancelHandle, which cancels the download and logs
     * its cancelled state before and after.
     */
    public static Disposable toDisposable(DownloadHandle handle) {
        return Disposables.fromRunnable(() -> cancelHandle(handle));
    }

    private static void cancelHandle(DownloadHandle handle) {
        Log.d("DownloadTaskCancelable", "[toDisposable] cancel handle=" + handle);
        handle.cancel();
        Log.d("DownloadTaskCancelable",
                "[toDisposable] cancel handle=" + handle + "handle.isCancelled()=" + handle.isCancelled());
    }

    private boolean isDisposed() {
        // True once cancel() has disposed the composite; the NOP instance always reports false
        // here.
        return !nop && disposables.isDisposed();
    }

    @Override
    public void cancel() {
        if (nop) {
            return;
        }
        disposables.dispose();
    }

    @Override
    public boolean isCanceled() {
        if (nop) {
            return false;
        }
        // Canceled means the composite is disposed and either no handles were ever recorded or at
        // least one recorded handle reports cancelled. For example, disposed with handles {A, B}
        // where only B.isCancelled() is true returns true, while disposed with neither cancelled
        // returns false.
        if (isDisposed()) {
            synchronized (disposables) {
                if (handles.isEmpty()) {
                    return true;
                }
                for (DownloadHandle handle : handles) {
                    if (handle.isCancelled()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks only the composite's disposal, not the individual handles as isCanceled() does, and
     * throws SkipCallbackException once cancel() has run.
     */
    public void throwIfCanceled() {
        if (nop) {
            return;
        }
        if (isDisposed()) {
            throw new SkipCallbackException("Cancelable had been canceled.");
        }
    }

    @Override
    public String toString() {
        return "DownloadTaskCancelable name:" + name;
    }
}
