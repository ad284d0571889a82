/*
 * Keeps a local table of shade-finder products and their shades' colours, and turns a measured
 * skin Lab colour into recommended product sets. syncServer fetches the product list, then the
 * tone mappings in batches, and replaces the table with them as JSON per product GUID.
 * getRecommendedProducts later reads the whole table; match ranks products by Euclidean Lab
 * distance, and toProductSets keeps only what SkuHandler has downloaded. Without a sync the table
 * is empty and recommendations come back as an empty list. Both public flows report on the main
 * thread.
 */
package com.renvivel.perfectlib;

import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.graphics.ColorUtils;

import com.renvivel.common.PfCommons;
import com.renvivel.common.gson.GsonHelper;
import com.renvivel.common.gson.Gsonlizable;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.internal.InternalErrorRetriever;
import com.renvivel.perfectlib.internal.ModuleConfig;
import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.shadefinder.ConditionalInfoDao;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.shadefinder.ConditionalInfoResponse;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.shadefinder.ShadeFinderInfoResponse;
import com.renvivel.perfectlib.ph.utility.networkcache.ShadeFinderRequestFactory;
import com.renvivel.thirdparty.com.google.common.collect.Lists;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.internal.functions.Functions;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The shade finder: syncs the products it recommends from, with each product's shades and their
 * colours (table ConditionalInfo), and matches a measured skin colour against them by CIE76 delta E.
 */
final class ShadeFinderRecommendationHandler {

  private static final String TAG = "ShadeFinderRecommendationHandler";

  private ShadeFinderRecommendationHandler() {
  }

  static boolean isSupported() {
    return ModuleConfig.SUPPORT_SHADE_FINDER;
  }

  static ShadeFinderRecommendationHandler getInstance() {
    return Singleton.instance;
  }

  /**
   * Asks the server which products the shade finder recommends from, then their tone mappings in
   * batches of 30, and replaces the stored ones with them.
   */
  Cancelable syncServer(final RecommendationHandler.SyncServerCallback callback) {
    Objects.requireNonNull(callback, "callback can't be null");
    Log.d(TAG, "[syncServer] start");
    final DownloadTaskCancelable cancelable = new DownloadTaskCancelable(TAG + "#syncServer");
    // Progress goes 0, then 0.3 once the product list is in, then 1.0 just before onSuccess.
    PfCommons.post(() -> callback.progress(0.0));
    final Disposable disposable = new ShadeFinderRequestFactory.InfoRequestBuilder().build()
      .map((response) -> {
        // Checked once the product list arrives so a cancel skips the batched requests.
        cancelable.throwIfCanceled();
        final List<String> guids = new ArrayList<>();
        // A response without a result fails the whole sync through requireNonNull.
        for (ShadeFinderInfoResponse.Product product : ((ShadeFinderInfoResponse) Objects.requireNonNull(response.getResult())).products) {
          guids.add(product.guid);
        }
        PfCommons.post(() -> callback.progress(0.3));
        // Next the GUIDs are sent 30 at a time, one request after another in order: 65 GUIDs make
        // requests of 30, 30 and 5, whose results are joined into one list.
        return guids;
      })
      .flatMap((guids) -> Observable.fromIterable(Lists.partition(guids, 30))
        .concatMapSingle((pieceOfGuids) -> new ShadeFinderRequestFactory.ConditionalInfoRequestBuilder(pieceOfGuids).build())
        .map((response) -> ((ConditionalInfoResponse) Objects.requireNonNull(response.getResult())).results)
        .flatMapIterable(Functions.identity())
        .toList())
      .doOnSuccess((results) -> {
        // Checked again so a cancel during the batches leaves the stored table untouched.
        cancelable.throwIfCanceled();
        final SQLiteDatabase db = YMKDatabase.getWritableDatabase();
        DatabaseTransactions.runInTransaction(db, () -> {
          // The table is replaced, not merged: a product the server no longer lists is dropped,
          // and an empty product list leaves the table empty.
          ConditionalInfoDao.instance.deleteAll(db);
          for (ConditionalInfoResponse.Result result : results) {
            // Each product's info is kept as JSON, which match parses back as a ToneMapping.
            ConditionalInfoDao.instance.insertOrReplace(db, result.guid, GsonHelper.GSON.toJson(result.info));
          }
        });
        Log.d(TAG, "[syncServer] " + results.size() + " products saved");
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        (results) -> {
          // Already on the main thread here through observeOn, so no post is needed.
          callback.progress(1.0);
          callback.onSuccess();
        },
        (throwable) -> {
          if (throwable instanceof SkipCallbackException) {
            Log.d(TAG, "[syncServer] canceled.", throwable);
          } else {
            Log.e(TAG, "[syncServer] failed.", throwable);
            callback.onFailure(InternalErrorRetriever.wrapNoNetworkExceptionIfNecessary(throwable));
          }
        });
    // Disposing the returned cancelable disposes this subscription.
    cancelable.addDisposables(disposable);
    return cancelable;
  }

  /**
   * Hands the callback one {@link ShadeFinderProductSet} per product with a shade within the best
   * match delta E of the skin colour, closest first.
   */
  <T> void getRecommendedProducts(RecommendationData data, RecommendationHandler.GetRecommendedProductsCallback<T> callback) {
    Objects.requireNonNull(callback, "callback can't be null");
    // A wrong input type is reported through onFailure, posted, rather than thrown.
    if (!(data instanceof ShadeFinderRecommendationData)) {
      PfCommons.post(() -> callback.onFailure(new IllegalArgumentException("Recommendation type " + RecommendationType.SHADE_FINDER
        + " needs a ShadeFinderRecommendationData.")));
      return;
    }
    final ShadeFinderRecommendationData shadeFinderData = (ShadeFinderRecommendationData) data;
    // Reading the table, matching and looking up product infos all run on the io scheduler.
    final Disposable disposable = Single
      .fromCallable(() -> toProductSets(match(shadeFinderData.shadeFinderData.skinLab, shadeFinderData.shadeFinderDeltaE,
        ConditionalInfoDao.instance.queryAll(YMKDatabase.getReadableDatabase()))))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        (sets) -> {
          Log.d(TAG, "[getRecommendedProducts] " + sets.size() + " sets");
          // The list holds ShadeFinderProductSet elements whatever T the caller chose.
          callback.onSuccess((List) sets);
        },
        (t) -> {
          Log.e(TAG, "[getRecommendedProducts] failed", t);
          callback.onFailure(t);
        });
    // Kept in PerfectLib.taskDisposables, so PerfectLib.release clears this work.
    PerfectLib.taskDisposables.add(disposable);
  }

  /**
   * For each product: the shade closest to the skin (best match, if within bestMatchDeltaE), and
   * among the shades within neighborDeltaE of that one the closest lighter, darker, warmer and
   * cooler shade. A neighbour is lighter or darker when its L* differs more than its b* (yellow),
   * else warmer (more yellow) or cooler. Products sorted by the best match's delta E.
   */
  static List<Match> match(float[] skinLab, ShadeFinderDeltaE deltaE, Map<String, String> toneMappings) {
    final List<Match> matches = new ArrayList<>();
    for (Map.Entry<String, String> entry : toneMappings.entrySet()) {
      final ToneMapping toneMapping = GsonHelper.GSON.fromJson(entry.getValue(), ToneMapping.class);
      final List<double[]> labs = new ArrayList<>();
      ToneMapping.Shade best = null;
      double[] bestLab = null;
      double bestDeltaE = Double.MAX_VALUE;
      for (ToneMapping.Shade shade : toneMapping.shades) {
        final double[] lab = new double[3];
        // colorToLAB gives L* in 0 to 100, the same space as the measured skin; a colour string
        // Color.parseColor rejects throws and fails the whole recommendation.
        ColorUtils.colorToLAB(Color.parseColor(shade.color), lab);
        labs.add(lab);
        // Distance from the skin: e.g. skin (50, 10, 20) and shade (53, 14, 20) give sqrt(9 + 16 +
        // 0) = 5.
        final double d = deltaE(lab, skinLab[0], skinLab[1], skinLab[2]);
        // Strict less-than keeps the first of equally close shades.
        if (d < bestDeltaE) {
          best = shade;
          bestLab = lab;
          bestDeltaE = d;
        }
      }
      // A product with no shades, or whose closest shade is over bestMatchDeltaE, is left out:
      // with a limit of 5, a best distance of 6.2 drops it.
      if (best == null || bestDeltaE > deltaE.bestMatchDeltaE) {
        continue;
      }

      final Match match = new Match(entry.getKey(), best.skuGuid, bestDeltaE);
      final Map<ShadeFinderProduct.Type, Double> neighborDeltaE = new EnumMap<>(ShadeFinderProduct.Type.class);
      for (int i = 0; i < toneMapping.shades.size(); ++i) {
        final ToneMapping.Shade shade = toneMapping.shades.get(i);
        final double[] lab = labs.get(i);
        // Neighbours are measured from the best shade, not from the skin.
        final double d = deltaE(lab, bestLab[0], bestLab[1], bestLab[2]);
        // Identity check skips the best shade itself, even if another shade has the same colour.
        if (shade == best || d > deltaE.neighborDeltaE) {
          continue;
        }
        final double dL = lab[0] - bestLab[0];
        final double db = lab[2] - bestLab[2];
        // Lightness decides when its change is at least the yellow change: dL = 4, db = -1 gives
        // LIGHTER; dL = 1, db = -3 gives COOLER; a shade of identical colour (0, 0) falls to
        // DARKER.
        final ShadeFinderProduct.Type type = Math.abs(dL) >= Math.abs(db)
          ? (dL > 0 ? ShadeFinderProduct.Type.LIGHTER : ShadeFinderProduct.Type.DARKER)
          : (db > 0 ? ShadeFinderProduct.Type.WARMER : ShadeFinderProduct.Type.COOLER);
        final Double closest = neighborDeltaE.get(type);
        // Per type only the nearest neighbour is kept; on a tie the earlier shade stays.
        if (closest == null || d < closest) {
          neighborDeltaE.put(type, d);
          match.skuGuids.put(type, shade.skuGuid);
        }
      }
      matches.add(match);
    }
    // Ascending by the best match's distance; the sort is stable, so ties keep the table's
    // iteration order.
    Collections.sort(matches, (a, b) -> Double.compare(a.deltaE, b.deltaE));
    return matches;
  }

  private static double deltaE(double[] lab, double l, double a, double b) {
    return Math.sqrt((lab[0] - l) * (lab[0] - l) + (lab[1] - a) * (lab[1] - a) + (lab[2] - b) * (lab[2] - b));
  }

  /**
   * The matches as product sets, with the downloaded products' infos; a product or shade that is
   * not downloaded is left out.
   */
  private static List<ShadeFinderProductSet> toProductSets(List<Match> matches) {
    final List<ShadeFinderProductSet> sets = new ArrayList<>();
    // An empty match list returns before SkuHandler is asked.
    if (matches.isEmpty()) {
      return sets;
    }
    final List<String> productGuids = new ArrayList<>();
    for (Match match : matches) {
      productGuids.add(match.productGuid);
    }
    // Fails with NullPointerException when SkuHandler has no instance, and so the Single fails.
    final Map<String, ProductInfo> productInfos = Objects.requireNonNull(SkuHandler.getInstance(), "PerfectLib isn't initialized")
      .getProductInfos(productGuids, true);
    for (Match match : matches) {
      final ProductInfo productInfo = productInfos.get(match.productGuid);
      // Without the best-match SKU among the product's downloaded SKUs the whole set is dropped; a
      // missing neighbour only leaves that slot null.
      final ShadeFinderProduct bestMatch = product(productInfo, match.skuGuids.get(ShadeFinderProduct.Type.BEST_MATCH), ShadeFinderProduct.Type.BEST_MATCH);
      if (bestMatch == null) {
        Log.w(TAG, "[toProductSets] not downloaded: " + match.productGuid);
        continue;
      }
      sets.add(new ShadeFinderProductSet.Builder(bestMatch)
        .setWarmer(product(productInfo, match.skuGuids.get(ShadeFinderProduct.Type.WARMER), ShadeFinderProduct.Type.WARMER))
        .setCooler(product(productInfo, match.skuGuids.get(ShadeFinderProduct.Type.COOLER), ShadeFinderProduct.Type.COOLER))
        .setLighter(product(productInfo, match.skuGuids.get(ShadeFinderProduct.Type.LIGHTER), ShadeFinderProduct.Type.LIGHTER))
        .setDarker(product(productInfo, match.skuGuids.get(ShadeFinderProduct.Type.DARKER), ShadeFinderProduct.Type.DARKER))
        .build());
    }
    return sets;
  }

  private static ShadeFinderProduct product(ProductInfo productInfo, String skuGuid, ShadeFinderProduct.Type type) {
    if (productInfo == null || skuGuid == null) {
      return null;
    }
    // Linear search of the product's SKUs by skuItemGuid; no match gives null.
    for (SkuInfo skuInfo : productInfo.getSkus()) {
      if (skuGuid.equals(skuInfo.skuItemGuid)) {
        return new ShadeFinderProduct(productInfo, skuInfo, type);
      }
    }
    return null;
  }

  Completable clearAll() {
    Log.d(TAG, "[clearAll] start");
    // Nothing is deleted until the caller subscribes; the delete then runs on the io scheduler.
    return Completable
      .fromRunnable(() -> ConditionalInfoDao.instance.deleteAll(YMKDatabase.getWritableDatabase()))
      .subscribeOn(Schedulers.io())
      .doOnComplete(() -> Log.d(TAG, "[clearAll] success"))
      .doOnError((t) -> Log.e(TAG, "[clearAll] failed", t));
  }

  /**
   * A product's best match and neighbour shades (SKU GUIDs by type).
   */
  static final class Match {
    final String productGuid;
    /**
     * The best match's distance, used only for sorting.
     */
    final double deltaE;
    /**
     * Always has BEST_MATCH; the four neighbour types only when match found a shade of that kind
     * within neighborDeltaE.
     */
    final Map<ShadeFinderProduct.Type, String> skuGuids = new EnumMap<>(ShadeFinderProduct.Type.class);

    Match(String productGuid, String bestMatchSkuGuid, double deltaE) {
      this.productGuid = productGuid;
      this.deltaE = deltaE;
      skuGuids.put(ShadeFinderProduct.Type.BEST_MATCH, bestMatchSkuGuid);
    }
  }

  @Gsonlizable
  static final class ToneMapping {
    /**
     * Stays empty when the stored JSON has no shades, so match finds no best shade and skips the
     * product.
     */
    final List<Shade> shades = Collections.emptyList();

    @Gsonlizable
    static final class Shade {
      String skuGuid;
      /**
       * Must be a string Color.parseColor accepts.
       */
      String color;
    }
  }

  /**
   * Holder class: the instance is made when getInstance first touches it, and the JVM's class
   * initialisation makes that happen once.
   */
  private static final class Singleton {
    static final ShadeFinderRecommendationHandler instance = new ShadeFinderRecommendationHandler();
  }
}
