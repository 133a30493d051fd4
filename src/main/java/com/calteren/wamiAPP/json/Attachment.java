/*
 * Holds the parsed list of attachment images.
 */
package com.calteren.wamiAPP.json;

import java.util.List;

/**
 * Root of the attachment and marker lists, read with Gson:
 * {"itemChildren":[{"file_name":"/system/original/x.jpg"}, ...]}.
 */
public class Attachment {
    private List<ItemChildrenImage> itemChildren;

    public List<ItemChildrenImage> getItemChildren() {
        // Null when the JSON has no itemChildren key.
        return itemChildren;
    }
}
