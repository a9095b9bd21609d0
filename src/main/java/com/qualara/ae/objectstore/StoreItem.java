package com.qualara.ae.objectstore;

import java.util.Map;

/**
 * One item of an object store: an id, attributes and content.
 */
public interface StoreItem {

    String getId();

    /** The id of an associated item, or null. */
    String getAssociation();

    /** A copy of the attributes; setAttributes stores changes. */
    Map<String, String> getAttributes();

    void setAttributes(Map<String, String> attributes);

    byte[] getContent();

    void setContent(byte[] content);
}
