package com.cc.chiChaoKeJi.xiniuhui.mvp.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner list, as the banner server sends it: {"stories":[{"picUrl":"..."}, ...]}.
 */
public class BannerResult {
    private List<BannerItemResult> stories = new ArrayList<BannerItemResult>();

    public List<BannerItemResult> getStories() {
        return stories;
    }

    /**
     * Throws JSONException when the body is not that shape.
     */
    public static BannerResult parse(String json) throws JSONException {
        BannerResult result = new BannerResult();
        JSONArray items = new JSONObject(json).getJSONArray("stories");
        for (int i = 0; i < items.length(); i++) {
            BannerItemResult item = new BannerItemResult();
            item.picUrl = items.getJSONObject(i).getString("picUrl");
            result.stories.add(item);
        }
        return result;
    }

    public static class BannerItemResult {
        private String picUrl;

        public String getPicUrl() {
            return picUrl;
        }
    }
}
