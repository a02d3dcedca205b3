/*
 * Turns one category object of the catalog JSON into an id and a name. A missing key reads as an
 * empty string through optString, and the getters return the stored values unchanged.
 */
package com.norrivio.amazingvideoshub.objects;

import org.json.JSONObject;

/**
 * A category of getContent's Videos array: its ID and Name.
 */
public class Category {

    private String id;
    private String name;

    public static Category getCategory(JSONObject jsonObject) {
        Category category = new Category();
        category.id = jsonObject.optString("ID");
        category.name = jsonObject.optString("Name");
        return category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
