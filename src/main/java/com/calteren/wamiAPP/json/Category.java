/*
 * Maps the category JSON root to its top-level item list.
 */
package com.calteren.wamiAPP.json;

import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.List;

/**
 * Root of the category JSON, read with Gson: {"itemChildren":[...]}, the top-level items of the
 * guide, each holding its own children.
 */
public class Category {
    private List<ItemChildren> itemChildren;

    public List<ItemChildren> getItemChildren() {
        // Null when the JSON has no itemChildren key.
        return itemChildren;
    }
}
