/*
 * Parses a look's metadata JSON once, in the constructor, into immutable fields, and keeps the
 * source object so that MakeupDao can store it as text. Only guid is required; other missing keys
 * default to 0 or "". lastModified is read as UTC text and turned into epoch milliseconds. For
 * DownloadMetadata the download id is the same numeric id, and the extra string is always "look".
 */
package com.renvivel.perfectlib.ph.database.ymk.makeup;

import android.text.TextUtils;

import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.download.DownloadMetadata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The metadata of a look (or of an element looks share), as LOOK/metadata.json and the server
 * carry it:
 * {"id":7,"guid":"L1","type":"Look","name":"...","description":"...","thumbnail":"http://...",
 * "downloadUrl":"http://.../L1.zip","lastModified":"2024-01-31T08:00:00Z","status":0,
 * "referenceElements":[{"guid":"E1"}]}. status 1 means not found, 2 not supported.
 */
public final class MakeupMetadata implements DownloadMetadata
{
    /**
     * 'Z' is a quoted literal, so the pattern reads no offset; parseDate sets UTC itself, and
     * "2024-01-31T08:00:00Z" becomes 1706688000000.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private final JSONObject json;
    private final long id;
    private final String guid;
    private final String type;
    private final String name;
    private final String description;
    private final String thumbnailUrl;
    private final String downloadUrl;
    private final long lastModified;
    private final int statusCode;
    private final List<ReferenceElement> referenceElements;

    public MakeupMetadata(JSONObject json) throws JSONException, ParseException
    {
        this.json = json;
        // optLong gives 0 when "id" is missing or not a number.
        id = json.optLong("id");
        // getString throws JSONException when "guid" is missing, so construction fails; an empty
        // guid still passes and is caught by isInvalid.
        guid = json.getString("guid");
        type = json.optString("type");
        name = json.optString("name");
        description = json.optString("description");
        thumbnailUrl = json.optString("thumbnail");
        downloadUrl = json.optString("downloadUrl");
        // A non-empty date that doesn't fit the pattern makes the constructor throw
        // ParseException.
        lastModified = parseDate(json.optString("lastModified"));
        statusCode = json.optInt("status");
        final JSONArray elements = json.optJSONArray("referenceElements");
        final List<ReferenceElement> refs = new ArrayList<>();
        // A missing array gives an empty list; an element without "guid" throws JSONException.
        for (int i = 0; elements != null && i < elements.length(); ++i)
        {
            refs.add(new ReferenceElement(elements.getJSONObject(i).getString("guid")));
        }
        // refs is held nowhere else, so the exposed list can't change after construction.
        referenceElements = Collections.unmodifiableList(refs);
    }

    private static long parseDate(String text) throws ParseException
    {
        if (TextUtils.isEmpty(text))
        {
            return 0;
        }
        // Each call builds its own formatter, so no SimpleDateFormat instance, which isn't
        // thread-safe, is shared.
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text).getTime();
    }

    /**
     * True for a missing entry or one without a guid.
     */
    public static boolean isInvalid(MakeupMetadata metadata)
    {
        // The constructor rejects a missing guid but accepts an empty one; this check covers both
        // that case and a null entry.
        return metadata == null || TextUtils.isEmpty(metadata.guid);
    }

    public JSONObject getJson()
    {
        // Returns the object passed to the constructor itself; changing it later doesn't update
        // the parsed fields.
        return json;
    }

    /**
     * The server's numeric id of the item.
     */
    public long getId()
    {
        return id;
    }

    @Override
    public String getGuid()
    {
        return guid;
    }

    /**
     * "Look", "NailLook" (LookDbConstants.LookCategory values) or the type of a shared element.
     */
    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    @Override
    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    @Override
    public long getDownloadId()
    {
        // The download id is the same value as getId.
        return id;
    }

    /**
     * The download folder kind of the item.
     */
    @Override
    public String getExtraString()
    {
        return "look";
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getLastModified()
    {
        return lastModified;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public List<ReferenceElement> getReferenceElements()
    {
        return referenceElements;
    }

    @Override
    public String toString()
    {
        return "MakeupMetadata [guid=" + guid + ", type=" + type + ", lastModified=" + lastModified + ", status=" + statusCode + "]";
    }

    public static final class ReferenceElement
    {
        public final String guid;

        /**
         * The package-private constructor means only code in this package creates elements.
         */
        ReferenceElement(String guid)
        {
            this.guid = guid;
        }
    }
}
