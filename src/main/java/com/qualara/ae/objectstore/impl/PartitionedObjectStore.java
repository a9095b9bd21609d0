/*
 * Implements ObjectStore on the user's FileSystemProvider, which is fetched again from the
 * ServiceRegistrar for each access. openStore resolves and creates the folder, loads store.attr
 * into memory and finally sets folder, which marks the store open. Every other method checks
 * folder() and fails while it is null. An item exists when its .sto file exists. The in-memory
 * store attributes are written back by setAttributes and by closeStore.
 */
package com.qualara.ae.objectstore.impl;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.objectstore.ObjectStore;
import com.qualara.ae.objectstore.ObjectStoreException;
import com.qualara.ae.objectstore.StoreItem;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.pathservice.PathServiceHelper;
import com.qualara.ae.security.User;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * An object store in a folder of the user's files. Each item is a content file
 * {@code <id>.sto} and an attributes file {@code <id>.idx}; the store's own attributes are in
 * {@code store.attr}. Ids are URL-encoded in the file names. A relative folder is resolved for the
 * store's user, so each user reaches only the stores under their own files.
 */
public class PartitionedObjectStore implements ObjectStore {

    static final String CONTENT = ".sto";
    static final String ATTRIBUTES = ".idx";
    static final String STORE_ATTRIBUTES = "store.attr";
    private static final String ASSOCIATION = "association";

    private final User user;
    private Path folder;
    private Map<String, String> attributes;

    public PartitionedObjectStore(User user) {
        this.user = user;
    }

    /**
     * Each call builds a provider for the store's user, so every file access goes through that
     * user.
     */
    private FileSystemProvider fs() {
        return ServiceRegistrar.get().getService(FileSystemProvider.class).createWithUser(user);
    }

    private Path folder() {
        if (folder == null) {
            // A store that is closed or was never opened has a null folder. It fails with
            // FILESYSTEM_CANNOT_READ_CONTAINER and the argument "closed".
            throw new ObjectStoreException(ApplicationCode.FILESYSTEM_CANNOT_READ_CONTAINER, "closed");
        }
        return folder;
    }

    /**
     * Encoding keeps each id a single path part. For example, "a/b c" becomes "a%2Fb+c".
     */
    private static String encode(String id) {
        try {
            return URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encode for the file names that getEntriesSet lists, so "a%2Fb+c" gives back "a/b
     * c".
     */
    private static String decode(String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads a properties file into a plain String map. The stream is closed even when loading
     * fails, and a load error becomes FILESYSTEM_CANNOT_READ_CONTAINER with the path.
     */
    private Map<String, String> readProperties(Path path) {
        Properties props = new Properties();
        InputStream in = fs().readFile(path);
        try {
            props.load(in);
        } catch (IOException e) {
            throw new ObjectStoreException(ApplicationCode.FILESYSTEM_CANNOT_READ_CONTAINER, e, path.asString());
        } finally {
            IOUtils.close(in);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String key : props.stringPropertyNames()) {
            map.put(key, props.getProperty(key));
        }
        return map;
    }

    /**
     * Serializes the map in properties format in memory, then writes the bytes in a single
     * createFile call. A null key or value in the map makes putAll throw NullPointerException.
     */
    private void writeProperties(Path path, Map<String, String> map) {
        Properties props = new Properties();
        props.putAll(map);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            props.store(out, null);
        } catch (IOException e) {
            throw new ObjectStoreException(ApplicationCode.FILESYSTEM_CANNOT_READ_CONTAINER, e, path.asString());
        }
        fs().createFile(new ByteArrayInputStream(out.toByteArray()), path, true);
    }

    @Override
    public void openStore(Path path) {
        // An absolute path is used as given. A relative one is resolved through PathServiceHelper
        // for write access by the store's user.
        Path physical = path.isAbsolute() ? path : PathServiceHelper.resolvePath(path, Operation.WRITE, user);
        FileSystemProvider fs = fs();
        // An existing file that is not a folder is refused. Otherwise the folder is created, and
        // store.attr is read if it exists, else the attributes start empty.
        if (fs.exists(physical) && !fs.getMetaData(physical).isDir()) {
            throw new ObjectStoreException(ApplicationCode.FILESYSTEM_CANNOT_READ_CONTAINER, path.asString());
        }
        fs.createFolder(physical, true);
        Path attr = physical.appendPart(STORE_ATTRIBUTES);
        attributes = fs.exists(attr) ? readProperties(attr) : new HashMap<String, String>();
        // folder is set last, so if any step above throws, the store is not marked open.
        folder = physical;
    }

    @Override
    public void closeStore() {
        // The attributes are written before the fields are cleared, so if the write fails the
        // store stays open.
        writeProperties(folder().appendPart(STORE_ATTRIBUTES), attributes);
        folder = null;
        attributes = null;
    }

    @Override
    public boolean containsId(String id) {
        return fs().exists(folder().appendPart(encode(id) + CONTENT));
    }

    @Override
    public StoreItem getItem(String id) {
        if (!containsId(id)) {
            throw new ObjectStoreException(ApplicationCode.FILESYSTEM_OBJECT_NOT_FOUND, id);
        }
        Path base = folder();
        String name = encode(id);
        // The .idx file is optional, and without it the item has no attributes. The association is
        // stored there under the key "association" and removed from the returned map, so an
        // attribute with that key is read back as the association.
        Map<String, String> attrs = fs().exists(base.appendPart(name + ATTRIBUTES))
                ? readProperties(base.appendPart(name + ATTRIBUTES)) : new HashMap<String, String>();
        String association = attrs.remove(ASSOCIATION);
        // The whole content file is read into memory.
        return new StoreItemImpl(id, association, attrs, IOUtils.toRawBytes(fs().readFile(base.appendPart(name + CONTENT))));
    }

    /**
     * Writes a copy of the attributes, plus the association under its key, to .idx before writing
     * .sto. Because containsId looks at .sto, an item becomes visible only once its content has
     * been written.
     */
    private void write(StoreItem item) {
        String name = encode(item.getId());
        Map<String, String> attrs = new HashMap<String, String>(item.getAttributes());
        if (item.getAssociation() != null) {
            attrs.put(ASSOCIATION, item.getAssociation());
        }
        writeProperties(folder().appendPart(name + ATTRIBUTES), attrs);
        fs().createFile(new ByteArrayInputStream(item.getContent()), folder().appendPart(name + CONTENT), true);
    }

    @Override
    public void createItem(StoreItem item) {
        if (containsId(item.getId())) {
            throw new ObjectStoreException(ApplicationCode.FILESYSTEM_FILE_ALREADY_EXISTS, item.getId());
        }
        write(item);
    }

    @Override
    public void updateItem(StoreItem item) {
        if (!containsId(item.getId())) {
            throw new ObjectStoreException(ApplicationCode.FILESYSTEM_OBJECT_NOT_FOUND, item.getId());
        }
        write(item);
    }

    @Override
    public Set<String> getEntriesSet() {
        // Only names ending in .sto count, which leaves out .idx files and store.attr. The suffix
        // is cut and the rest decoded, so a%2Fb.sto gives a/b. The TreeSet returns the ids sorted.
        Set<String> ids = new TreeSet<String>();
        for (Path p : fs().readFolder(folder())) {
            String name = p.lastPart();
            if (name.endsWith(CONTENT)) {
                ids.add(decode(name.substring(0, name.length() - CONTENT.length())));
            }
        }
        return ids;
    }

    @Override
    public Map<String, String> getAttributes() {
        // Called only to check that the store is open. The returned map is the live one, so
        // changes to it are written by closeStore.
        folder();
        return attributes;
    }

    @Override
    public void setAttributes(Map<String, String> newAttributes, boolean replaceAll) {
        folder();
        if (replaceAll) {
            // With replaceAll the map is emptied first. The new entries are then merged in and
            // store.attr is rewritten at once.
            attributes.clear();
        }
        attributes.putAll(newAttributes);
        writeProperties(folder.appendPart(STORE_ATTRIBUTES), attributes);
    }
}
