/*
 * Builds Video objects from one category's Content array and hands each field back through a
 * getter. Every value is copied from the JSON as text, so ratings, play counts and the favourite
 * flag stay strings for callers to read.
 */
package com.norrivio.amazingvideoshub.objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One video of the catalog, as getContent lists it in a category's Content array.
 */
public class Video {

    private String id;
    private String title;
    private String duration;
    private String thumb;
    private String content;
    private String avRate;
    private String ownrate;
    private String playCount;
    private String isFavorite;
    private String category_id;

    /**
     * Parses a category's Content array. categoryName is not kept: a video only remembers the id
     * of the category it was listed under.
     */
    public static ArrayList<Video> getGVideosNew(JSONArray jsonArray, String categoryName, String categoryId)
            throws JSONException {
        ArrayList<Video> videos = new ArrayList<>();
        // An element that is not a JSON object makes getJSONObject throw JSONException. That ends
        // the whole parse and drops the videos read so far. A missing key only gives an empty
        // string.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Video video = new Video();
            video.id = object.optString("ID");
            video.title = object.optString("Title");
            video.duration = object.optString("Duration");
            video.thumb = object.optString("Thumb");
            video.content = object.optString("Content");
            video.avRate = object.optString("AvRate");
            video.ownrate = object.optString("OwnRate");
            video.playCount = object.optString("PlayCount");
            video.isFavorite = object.optString("IsFavorite");
            // Every video of the array gets the categoryId the caller passed. The id records where
            // the video was listed, not a key of the video's own JSON.
            video.category_id = categoryId;
            videos.add(video);
        }
        return videos;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getThumb() {
        return thumb;
    }

    public String getContent() {
        return content;
    }

    public String getavRate() {
        return avRate;
    }

    public String getOwnrate() {
        return ownrate;
    }

    public String getPlayCount() {
        return playCount;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public String getCategory_id() {
        return category_id;
    }
}
