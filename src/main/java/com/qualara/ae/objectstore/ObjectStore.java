package com.qualara.ae.objectstore;

import com.qualara.utilities.path.Path;

import java.util.Map;
import java.util.Set;

/**
 * A folder of items with attributes of its own. A store is opened on a folder (made if missing),
 * used, and closed; every operation but openStore needs it open, else ObjectStoreException.
 */
public interface ObjectStore {

    /** Opens the store in the folder; a relative path is a logical path of the store's user. */
    void openStore(Path path);

    /** Saves the store attributes and closes the store. */
    void closeStore();

    boolean containsId(String id);

    /** The item; FILESYSTEM_OBJECT_NOT_FOUND when there is none. */
    StoreItem getItem(String id);

    /** Adds a new item; FILESYSTEM_FILE_ALREADY_EXISTS when the id is taken. */
    void createItem(StoreItem item);

    /** Replaces an existing item; FILESYSTEM_OBJECT_NOT_FOUND when there is none. */
    void updateItem(StoreItem item);

    /** The ids of all items. */
    Set<String> getEntriesSet();

    /** The store attributes; changes made to this map are saved on close. */
    Map<String, String> getAttributes();

    /** With replaceAll the attributes become these, else these are added to them. */
    void setAttributes(Map<String, String> attributes, boolean replaceAll);
}
