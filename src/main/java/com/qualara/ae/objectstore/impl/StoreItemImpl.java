/*
 * Holds an item's id, association, attributes and content in memory. Attributes are copied when
 * passed in and when returned, so callers change them only through setAttributes. The content
 * array is stored and returned as given, without a copy.
 */
package com.qualara.ae.objectstore.impl;

import com.qualara.ae.objectstore.StoreItem;
import com.qualara.utilities.io.IOUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A store item held in memory.
 */
public class StoreItemImpl implements StoreItem {

    private final String id;
    private final String association;
    private Map<String, String> attributes;
    private byte[] content;

    public StoreItemImpl(String id, String association, Map<String, String> attributes, byte[] content) {
        this.id = id;
        this.association = association;
        // Null attributes become an empty map and null content an empty array, so a newly built
        // item has neither null.
        this.attributes = attributes == null ? new HashMap<String, String>() : new HashMap<String, String>(attributes);
        this.content = content == null ? new byte[0] : content;
    }

    /** Reads the whole stream (and closes it). */
    public StoreItemImpl(String id, String association, Map<String, String> attributes, InputStream content) {
        // A null stream stays null and therefore becomes empty content. Otherwise the whole stream
        // is read into a byte array.
        this(id, association, attributes, content == null ? null : IOUtils.toRawBytes(content));
    }

    public String getId() {
        return id;
    }

    public String getAssociation() {
        return association;
    }

    public Map<String, String> getAttributes() {
        return new HashMap<String, String>(attributes);
    }

    public void setAttributes(Map<String, String> attributes) {
        // The given map is copied, so later changes to it do not reach the item. A null map throws
        // NullPointerException.
        this.attributes = new HashMap<String, String>(attributes);
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
