package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.PfCommons;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.EventPublisher;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposables;
import com.renvivel.thirdparty.io.reactivex.internal.observers.CallbackCompletableObserver;

import java.util.List;

/**
 * Class holds the surface of the exported recommendation interfaces.
 */
@Keep
@KeepPublicClassMembers
public final class RecommendationHandler
{

    /**
     * Tag for every log line in this class, so clearAll's start, failure and success entries can
     * be filtered together.
     */
    private static final String TAG = "RecommendationHandler";

    /**
     * Holder idiom: the JVM builds the instance only when getInstance first reads this class, and
     * class initialization makes that creation happen exactly once without explicit locking.
     */
    private static final class Singleton
    {
        static final RecommendationHandler instance = new RecommendationHandler();
    }

    /**
     * Get the singletonic instance.
     *
     * @return instance, never null
     */
    public static RecommendationHandler getInstance()
    {
        // Every call returns the same instance; the private constructor keeps other code from
        // making a second one.
        return Singleton.instance;
    }

    /**
     * Method concatenate all the tasks so we will do all the jobs in the time line and the callback will be in
     * the foreground thread.
     * <br>
     * <br>
     * Sample code:
     * <br>
     * <pre>
     * {@code
     *
     * RecommendationHandler.getInstance().clearAll(new ClearAllCallback()
     * {
     *
     *     {@code @Override}
     *     public void onSuccess()
     *     {
     *         Log.d(TAG, "clearAll succeed! onSuccess()...");
     *     }
     *
     *     {@code @Override}
     *     public void onFailure(Throwable throwable)
     *     {
     *         Log.e(TAG, "clearAll failed! onFailure()...", throwable);
     *     }
     * });
     * }
     * </pre>
     *
     * @param callback {@link ClearAllCallback}
     */
    public void clearAll(ClearAllCallback callback)
    {
        // The null check runs before any work, so a null callback throws at once on the calling
        // thread instead of failing later inside the async chain.
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d(TAG, "[clearAll] start");

        // Only the handlers whose isSupported() returns true add a clearing step. If neither is
        // supported, the list is empty, the concatenation completes at once, and onSuccess still
        // fires.
        ImmutableList.Builder<Completable> builder = ImmutableList.builder();
        if (SkinCare3RecommendationHandler.isSupported())
        {
            // Skin care clearing is added first. Because concat runs its sources one after
            // another, shade finder clearing never starts until this step completes.
            builder.add(SkinCare3RecommendationHandler.getInstance().clearAll());
        }

        if (ShadeFinderRecommendationHandler.isSupported())
        {
            builder.add(ShadeFinderRecommendationHandler.getInstance().clearAll());
        }

        // The list is built immutably, so the set of steps is fixed before subscribing and later
        // support checks cannot change it.
        final List<Completable> completableList = builder.build();

        // concat subscribes to each Completable only after the previous one completes. The first
        // error stops the chain, so any later clears are skipped and onFailure is called just
        // once.
        Completable.concat(completableList)
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(new CallbackCompletableObserver(failure ->
                   {
                       // observeOn moves both callbacks onto the Android main thread, whichever
                       // thread the clearing ran on.
                       Log.e(TAG, "[clearAll] failed", failure);
                       callback.onFailure(failure);
                   }, () ->
                   {
                       Log.d(TAG, "[clearAll] succeeded");
                       callback.onSuccess();
                   }));
    }

    /**
     * The callback of {@link #syncServer(RecommendationType, SyncServerCallback)}.
     */
    @Keep
    @KeepPublicClassMembers
    public interface SyncServerCallback extends EventPublisher.Subscriber
    {

        /**
         * On progress updated.
         *
         * @param percentage the progress
         */
        void progress(double percentage);

        /**
         * On sync done and successful.
         */
        void onSuccess();

        /**
         * On sync done and failed.
         *
         * @param throwable the source of failure
         */
        void onFailure(Throwable throwable);

    }

    /**
     * Sync with server to check if new version of data is available to download.<br>
     * For example:<br>
     * It's better to call it at the app startup so the data is ready before user uses it.
     * <br>
     * <br>
     * Sample code:
     * <br>
     * <pre>
     * {@code
     *
     * Cancelable cancelable = RecommendationHandler.getInstance().syncServer(RecommendationType.SKIN_CARE, new SyncServerCallback()
     * {
     *
     *     {@code @Override}
     *     public void onSuccess()
     *     {
     *         Log.d(TAG, "syncServer succeed! onSuccess()...");
     *     }
     *
     *     {@code @Override}
     *     public void onFailure(Throwable throwable)
     *     {
     *         Log.e(TAG, "syncServer failed! onFailure()...", throwable);
     *     }
     * });
     * }
     * </pre>
     *
     * @param type     the type of the recommendation, e.g.{@link RecommendationType#SHADE_FINDER}
     * @param callback {@link SyncServerCallback}
     * @return {@link Cancelable} for cancel the task
     */
    public Cancelable syncServer(RecommendationType type, SyncServerCallback callback)
    {
        // Both arguments are checked up front, so a null throws synchronously instead of being
        // reported through onFailure.
        Objects.requireNonNull(type, "type can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        // A type whose functionality is not licensed fails before any handler is touched; see
        // RecommendationType.isDisabled.
        if (type.isDisabled())
        {
            // The failure is posted instead of called directly, so onFailure never runs inside
            // syncServer itself, matching the async path.
            PfCommons.post(() -> callback.onFailure(new UnsupportedOperationException("Doesn't have a valid license.")));
            // Nothing was started, so the returned cancelable is a no-op; callers can still call
            // cancel on it.
            return DownloadTaskCancelable.NOP;
        }

        // A type is only routed when its handler reports support. A known type with an unsupported
        // handler falls through to the same IllegalArgumentException as an unknown type.
        if (type == RecommendationType.SKIN_CARE && SkinCare3RecommendationHandler.isSupported())
        {
            return SkinCare3RecommendationHandler.getInstance().syncServer(callback);
        }
        else if (type == RecommendationType.SHADE_FINDER && ShadeFinderRecommendationHandler.isSupported())
        {
            return ShadeFinderRecommendationHandler.getInstance().syncServer(callback);
        }
        else
        {
            // This also covers a non-null type that no branch handles, so adding a new enum
            // constant without a branch here reports failure rather than silently doing nothing.
            PfCommons.post(() -> callback.onFailure(new IllegalArgumentException("Unsupported type=" + type)));
            return DownloadTaskCancelable.NOP;
        }
    }

    /**
     * Get the {@link SurveyForm}.
     * <br>
     * <br>
     * Sample code:
     * <br>
     * <pre>
     * {@code
     *
     * RecommendationHandler.getInstance().getSurveyForm(RecommendationType.SKIN_CARE, new GetSurveyFormCallback()
     * {
     *     {@code @Override}
     *     public void onSuccess(SurveyForm surveyForm)
     *     {
     *         Log.d(TAG, "getSurveyForm succeed! onSuccess()...");
     *         // You can do something here
     *     }
     *
     *     {@code @Override}
     *     public void onFailure(Throwable throwable)
     *     {
     *        Log.e(TAG, "getSurveyForm failed! onFailure()...");
     *        // You can do something here
     *     }
     * });
     * }
     * </pre>
     *
     * @param type     the type of the recommendation, e.g.{@link RecommendationType#SKIN_CARE}
     * @param callback {@link GetSurveyFormCallback}
     */
    public void getSurveyForm(RecommendationType type, GetSurveyFormCallback callback)
    {
        // As in syncServer, null arguments throw at once; only license and type problems go to
        // onFailure.
        Objects.requireNonNull(type, "type can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        // The license check comes first, so a disabled type gets UnsupportedOperationException
        // even if its handler would support it.
        if (type.isDisabled())
        {
            PfCommons.post(() -> callback.onFailure(new UnsupportedOperationException("Doesn't have a valid license.")));
            return;
        }

        // Only skin care provides a survey form. SHADE_FINDER always ends in the
        // IllegalArgumentException branch here, even when it is licensed.
        if (type == RecommendationType.SKIN_CARE && SkinCare3RecommendationHandler.isSupported())
        {
            SkinCare3RecommendationHandler.getInstance().getSurveyForm(callback);
        }
        else
        {
            // The failure is posted, so the callback never re-enters the caller's stack from
            // within getSurveyForm.
            PfCommons.post(() -> callback.onFailure(new IllegalArgumentException("Unsupported type=" + type)));
        }
    }

    /**
     * The callback of {@link #getSurveyForm(RecommendationType, GetSurveyFormCallback)}.
     */
    @Keep
    @KeepPublicClassMembers
    public interface GetSurveyFormCallback
    {
        /**
         * On call back success
         *
         * @param surveyForm the survey form
         */
        void onSuccess(SurveyForm surveyForm);

        /**
         * On call back failure
         *
         * @param throwable the source of failure
         */
        void onFailure(Throwable throwable);
    }

    /**
     * The callback of {@link #getRecommendedProducts(RecommendationType, RecommendationData, JsExecutor,
     * GetRecommendedProductsCallback)}.
     * <br>
     * <br>
     * Sample code:
     * <br>
     * <pre>
     * {@code
     *
     * GetRecommendedProductsCallback<SkinCare3Product> callback = new GetRecommendedProductsCallback<SkinCare3Product>()
     * {
     *     {@code @Override}
     *     public void onSuccess(List<SkinCare3Product> products)
     *     {
     *         Log.d(TAG, "getRecommendedProducts(RecommendationType, RecommendationData, JsExecutor, GetRecommendedProductsCallback) succeed! onSuccess()...");
     *     }
     *     {@code @Override}
     *     public void onFailure(Throwable throwable)
     *     {
     *         Log.e(TAG, "getRecommendedProducts(RecommendationType, RecommendationData, JsExecutor, GetRecommendedProductsCallback) failed! onFailure()...");
     *     }
     * }
     *
     * RecommendationHandler.getInstance().getRecommendedProducts(RecommendationType.SKIN_CARE, recommendationData, jsExecutor, callback);
     *
     * }
     * </pre>
     */
    @Keep
    @KeepPublicClassMembers
    public interface GetRecommendedProductsCallback<T>
    {
        /**
         * On call back success
         *
         * @param products products
         */
        void onSuccess(List<T> products);

        /**
         * On call back failure
         *
         * @param throwable the source of failure
         */
        void onFailure(Throwable throwable);
    }

    /**
     * Gets the recommend product list, according to the given {@link RecommendationData}
     * <br>
     * <br>
     * Sample code:
     * <br>
     * <pre>
     * {@code
     *
     * GetRecommendedProductsCallback<SkinCare3Product> callback = new GetRecommendedProductsCallback<SkinCare3Product>()
     * {
     *     {@code @Override}
     *     public void onSuccess(List<SkinCare3Product> products)
     *     {
     *         Log.d(TAG, "getRecommendedProducts(RecommendationType, RecommendationData, JsExecutor, GetRecommendedProductsCallback) succeed! onSuccess()...");
     *     }
     *     {@code @Override}
     *     public void onFailure(Throwable throwable)
     *     {
     *         Log.e(TAG, "getRecommendedProducts(RecommendationType, RecommendationData, JsExecutor, GetRecommendedProductsCallback) failed! onFailure()...");
     *     }
     * }
     *
     * RecommendationHandler.getInstance().getRecommendedProducts(RecommendationType.SKIN_CARE, recommendationData, jsExecutor, callback);
     *
     * }
     * </pre>
     *
     * @param type     the type of the recommendation, e.g.{@link RecommendationType#SKIN_CARE}
     * @param data     the data for getting recommendations.
     * @param executor {@link JsExecutor} for skin care recommendation.
     * @param callback {@link GetRecommendedProductsCallback}. The return type of the callback depends on the {@link
     *                 RecommendationType}.
     */
    public <T> void getRecommendedProducts(
            RecommendationType type,
            RecommendationData data,
            JsExecutor executor,
            GetRecommendedProductsCallback<T> callback)
    {
        // The executor is not checked here, because only the skin care branch needs it. A null
        // executor is allowed for SHADE_FINDER and for failing paths.
        Objects.requireNonNull(type, "type can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        // License failures are reported before the executor check, so a disabled SKIN_CARE call
        // with a null executor reports through onFailure instead of throwing.
        if (type.isDisabled())
        {
            PfCommons.post(() -> callback.onFailure(new UnsupportedOperationException("Doesn't have a valid license.")));
            return;
        }

        // The executor null check happens only on this branch, inside the argument list, so it
        // throws synchronously before the handler is called.
        if (type == RecommendationType.SKIN_CARE && SkinCare3RecommendationHandler.isSupported())
        {
            SkinCare3RecommendationHandler.getInstance().getRecommendedProducts(
                    data, Objects.requireNonNull(executor, "jsExecutor can't be null"), callback);
        }
        else if (type == RecommendationType.SHADE_FINDER && ShadeFinderRecommendationHandler.isSupported())
        {
            // The shade finder path never uses the executor. data is passed on unchecked, and its
            // concrete type is that handler's concern.
            ShadeFinderRecommendationHandler.getInstance().getRecommendedProducts(data, callback);
        }
        else
        {
            // The element type T is not checked against the type, so the caller must pick the T
            // that matches the requested RecommendationType.
            PfCommons.post(() -> callback.onFailure(new IllegalArgumentException("Unsupported type=" + type)));
        }
    }

    /**
     * Groups a running sync's Completable, its progress publisher, and the way to cancel it, so
     * one object can be shared and torn down together.
     */
    static class SyncingTask
    {
        final Completable completable;
        final EventPublisher eventPublisher;
        final DownloadTaskCancelable cancelable;
        /**
         * This is created once, in the constructor, and wraps cancelable. Disposing it more than
         * once still calls cancel only once, since fromAction runs its action a single time.
         */
        final Disposable disposable;

        SyncingTask(DownloadTaskCancelable cancelable, EventPublisher eventPublisher, Completable completable)
        {
            this.cancelable = cancelable;
            this.completable = completable;
            this.eventPublisher = eventPublisher;

            // disposing the task cancels the download
            this.disposable = Disposables.fromAction(cancelable::cancel);
        }
    }

    /**
     * Private, so the Singleton holder is the only source of instances.
     */
    private RecommendationHandler()
    {
    }

    /**
     * The callback of {@link #clearAll(ClearAllCallback)}.
     */
    @Keep
    @KeepPublicClassMembers
    public interface ClearAllCallback
    {
        /**
         * On call back success
         */
        void onSuccess();

        /**
         * On call back failure
         *
         * @param throwable the source of failure
         */
        void onFailure(Throwable throwable);
    }

}
