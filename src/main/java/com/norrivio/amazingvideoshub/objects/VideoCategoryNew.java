package com.norrivio.amazingvideoshub.objects;

import java.util.ArrayList;

/**
 * A category with its icon and videos: one tab of the main screen. Nothing reads its id.
 */
public class VideoCategoryNew {

    private final String name;
    private final String thumbnail;
    private final ArrayList<Video> videos_content;

    public VideoCategoryNew(String id, String name, String icon, ArrayList<Video> videos) {
        this.name = name;
        this.thumbnail = icon;
        this.videos_content = videos;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public ArrayList<Video> getVideos_content() {
        return videos_content;
    }
}
