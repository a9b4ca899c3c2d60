package com.tencent.klevin.ads.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad, read from its JSON: orientation_type (102 is portrait), duration (video length in ms),
 * icard (the app card: title, desc, btn_label, icon URL), request_id, download_url, and the
 * tracking URL lists play_track_urls, imp_track_urls, click_track_urls and close_track_urls.
 */
public class AdBean {
    private final JSONObject json;

    public AdBean(JSONObject json) {
        this.json = json;
    }

    public long getOrientationType() {
        return json.optLong("orientation_type", 102L);
    }

    public long getDuration() {
        return json.optLong("duration");
    }

    public JSONObject getIcard() {
        return json.optJSONObject("icard");
    }

    public String getRequestId() {
        return json.optString("request_id");
    }

    public String getDownload_url() {
        return json.optString("download_url");
    }

    public List<String> getPlay_track_urls() {
        return urls("play_track_urls");
    }

    public List<String> getImp_track_urls() {
        return urls("imp_track_urls");
    }

    public List<String> getClick_track_urls() {
        return urls("click_track_urls");
    }

    public List<String> getClose_track_urls() {
        return urls("close_track_urls");
    }

    private List<String> urls(String name) {
        List<String> urls = new ArrayList<>();
        JSONArray array = json.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }
}
