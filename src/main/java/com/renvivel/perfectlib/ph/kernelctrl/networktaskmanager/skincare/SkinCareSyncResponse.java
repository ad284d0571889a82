package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.skincare;

import com.renvivel.common.gson.Gsonlizable;

/**
 * The skin-care setting of the app (/service/V2/get-app-setting): when it last changed and where
 * the survey and recommendation setting files are, by id.
 */
@Gsonlizable
public final class SkinCareSyncResponse {
    /**
     * Null when the answer has no result.
     */
    public Result result;

    @Gsonlizable
    public static final class Result {
        /** Milliseconds since the epoch. */
        public long lastModified;
        public BaseUrls baseURLs;
    }

    /**
     * URL templates holding "{id}" where the survey or setting id goes.
     */
    @Gsonlizable
    public static final class BaseUrls {
        /**
         * Null when the answer leaves them out.
         */
        String survey;
        String setting;

        public String getSurveyUrl(String surveyId) {
            // Every "{id}" is replaced: "survey/{id}" with "7" gives "survey/7". A template
            // without it comes back unchanged.
            return survey.replace("{id}", surveyId);
        }

        public String getSettingUrl(String settingId) {
            return setting.replace("{id}", settingId);
        }
    }
}
