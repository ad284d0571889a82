package com.renvivel.perfectlib.ph.database.ymk.downloadimage;

/**
 * One row of DownloadImage: an image url, the local file it was downloaded to (empty until then),
 * the SKU, look or skin-care product that uses it, and the file's size.
 */
public final class DownloadImageInfo
{
    private final String url;
    private final String filePath;
    private final String productId;
    private final DownloadImageDao.Type type;
    private final long fileSize;

    /**
     * Instances come only from Builder.build(), which passes the builder's values at that moment.
     */
    DownloadImageInfo(Builder builder)
    {
        url = builder.url;
        filePath = builder.filePath;
        productId = builder.productId;
        type = builder.type;
        fileSize = builder.fileSize;
    }

    /**
     * The image key: its url, shared by every owner of the same image.
     */
    public String getId()
    {
        return url;
    }

    public String getUrl()
    {
        return url;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public String getProductId()
    {
        return productId;
    }

    public DownloadImageDao.Type getType()
    {
        return type;
    }

    public long getSize()
    {
        return fileSize;
    }

    public String describe()
    {
        return "DownloadImageInfo [url=" + url + ", filePath=" + filePath + ", productId=" + productId + ", type=" + type + ", size=" + fileSize + "]";
    }

    /**
     * Unset url, filePath and productId read as "" rather than null. An unset type stays null and
     * an unset size stays 0.
     */
    public static final class Builder
    {
        String url = "";
        String filePath = "";
        String productId = "";
        DownloadImageDao.Type type;
        long fileSize;

        public Builder url(String url)
        {
            this.url = url;
            return this;
        }

        public Builder filePath(String filePath)
        {
            this.filePath = filePath;
            return this;
        }

        public Builder productId(String productId)
        {
            this.productId = productId;
            return this;
        }

        public Builder type(DownloadImageDao.Type type)
        {
            this.type = type;
            return this;
        }

        public Builder fileSize(long fileSize)
        {
            this.fileSize = fileSize;
            return this;
        }

        /**
         * Each call takes the builder's current values, so one builder can produce several infos
         * that differ only in the fields changed between calls.
         */
        public DownloadImageInfo build()
        {
            return new DownloadImageInfo(this);
        }
    }
}
