/*
 * Loader for the "categories" data: the stream is read as a list of Category and wrapped in a
 * CategoryCollection.
 */
package com.quadarix.mapssdk;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;

final class CategoryCollectionProvider extends MPAsyncDataLoader<CategoryCollection> {

    CategoryCollectionProvider() {
        super("categories", true);
    }

    @Override
    protected CategoryCollection parse(InputStream input) {
        ArrayList<Category> categories = read(input, new TypeToken<ArrayList<Category>>() {}.getType());
        // A read that yields null gives null, not an empty collection.
        return categories != null ? new CategoryCollection(categories) : null;
    }
}
