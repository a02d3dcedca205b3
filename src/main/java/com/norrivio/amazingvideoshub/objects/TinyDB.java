package com.norrivio.amazingvideoshub.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Lists kept between screens (favourite ids, ratings, the main screen's rows), stored as JSON in
 * their own shared preferences. A put stores a copy; a missing list reads as empty.
 */
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = context.getSharedPreferences("TinyDB", Context.MODE_PRIVATE);
    }

    public void putListString(String key, ArrayList<String> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    public ArrayList<String> getListString(String key) {
        return getListObject(key, String.class);
    }

    public void putListObject(String key, ArrayList<Video> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    public <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, mClass).getType());
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
