/*
 * Deletes a SKU's local folder, named by either a SkuData or a ProductRecord, and fetches SKU
 * metadata from the server. queryMetadata hands the GUIDs and the Options priority to
 * MetadataRequestBuilder, whose Single sends the GUIDs as one comma-joined parameter and turns the
 * body into SkuData through SkuMetadataParser.
 */
package com.renvivel.perfectlib.ph.kernelctrl.sku;

import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sku.SkuMetadataParser;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.utility.networkcache.DataHandlers;
import com.renvivel.perfectlib.ymk.utility.networkcache.Factory;
import com.renvivel.thirdparty.com.google.common.base.Joiner;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A SKU's own files (its ZIPs and what they unzip to, in its folder), and the SKU metadata the
 * server has.
 */
public final class SkuRemover {

    /**
     * Deletes the SKU's folder.
     */
    public static void remove(SkuData sku) {
        remove(sku.getGuid());
    }

    public static void remove(ProductRecord product) {
        remove(product.getGuid());
    }

    /**
     * Both overloads end here, so the folder is found by GUID alone: the download folder plus
     * "sku/<guid>", where SkuZipPathResolver also puts the SKU's ZIPs.
     */
    private static void remove(String skuGuid) {
        FileUtils.deleteRecursive(SkuZipPathResolver.getFolder(skuGuid));
    }

    /**
     * The server's metadata of the SKUs it knows, in the asked order.
     *
     * @param minutes360Threshold kept for the callers' form; every SKU is asked
     */
    public static Single<List<SkuData>> queryMetadata(Collection<String> skuGuids, int minutes360Threshold, Options options) {
        // A new builder per call; options must not be null, as its priority is read at once.
        final MetadataRequestBuilder builder = new MetadataRequestBuilder(skuGuids);
        builder.setPriority(options.priority);
        return builder.build();
    }

    public static final class Options {
        final NetworkTaskManager.TaskPriority priority;

        Options(Builder builder) {
            priority = builder.priority;
        }

        public static final class Builder {
            /**
             * NORMAL unless setPriority is called.
             */
            NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;

            public Builder setPriority(NetworkTaskManager.TaskPriority priority) {
                this.priority = priority;
                return this;
            }

            public Options build() {
                return new Options(this);
            }
        }
    }

    /**
     * /service/sdk/getSkuByGuids: the metadata of the given SKUs.
     */
    static final class MetadataRequestBuilder extends Factory.Builder<List<SkuData>> {
        private final List<String> skuGuids;

        MetadataRequestBuilder(Collection<String> skuGuids) {
            // Copied at construction so later changes to the caller's collection leave the request
            // as it was; a null GUID makes the copy throw.
            this.skuGuids = ImmutableList.copyOf(skuGuids);
        }

        void setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
        }

        @Override
        public Single<List<SkuData>> build() {
            // The parser's unmodifiable list is copied into an ArrayList; a body with no results
            // list makes the parser throw IllegalArgumentException.
            return strategy.create(DataHandlers.<List<SkuData>>bypass(),
                    buildNetworkSingle(new RequestTask.Builder<List<SkuData>>(() -> {
                        final HttpRequest request = new HttpRequest(NetworkManager.Uris.getSkuByGuids());
                        NetworkManager.appendHeaderInfos(request);
                        // One parameter holds every GUID, comma-joined: [a1, b2] becomes "a1,b2",
                        // and an empty collection sends an empty value.
                        request.addPara("guids", Joiner.on(',').join(skuGuids));
                        return request;
                    }, body -> new ArrayList<>(new SkuMetadataParser(body).getSkus()))));
        }
    }

    private SkuRemover() {
    }
}
