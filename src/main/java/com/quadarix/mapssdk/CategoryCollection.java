/*
 * Wraps a list of categories behind a getter that returns it through Utils.copyOf.
 */
package com.quadarix.mapssdk;

import java.util.List;

/**
 * The categories of a solution.
 */
public class CategoryCollection implements MPModelBase {

    /**
     * The constructor stores the list it is given as is.
     */
    final List<Category> categories;

    CategoryCollection(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return Utils.copyOf(categories);
    }
}
