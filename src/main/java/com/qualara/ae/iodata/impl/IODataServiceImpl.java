/*
 * Keeps parser and writer classes in two Tables, each mapping lower-cased lookup keys (the name
 * plus its MIME types or extensions) to a class. Registering fills the key, name and key-list
 * maps, and removing uses the key list to undo it. Creating looks a key up and builds a new
 * instance of the class through its no-argument constructor.
 */
package com.qualara.ae.iodata.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.writer.Writer;

/** The registry kept in memory: one table of classes by key for parsers, one for writers. */
public class IODataServiceImpl implements IODataService {

    /** Registered classes of one kind by lower-case key and by name, and the keys of each name. */
    private static final class Table<T> {
        /**
         * Every lookup key, the name included, maps to a class; a later registration of the same
         * key replaces the earlier class.
         */
        final Map<String, Class<? extends T>> byKey = new ConcurrentHashMap<String, Class<? extends T>>();
        final Map<String, Class<? extends T>> byName = new ConcurrentHashMap<String, Class<? extends T>>();

        /**
         * The keys each name registered, so remove knows which keys to drop.
         */
        final Map<String, List<String>> keysByName = new ConcurrentHashMap<String, List<String>>();

        void register(String name, Collection<String> mimeTypes, Class<? extends T> cls) {
            List<String> keys = new ArrayList<String>();
            keys.add(key(name));
            if (mimeTypes != null) {
                for (String m : mimeTypes) {
                    keys.add(key(m));
                }
            }
            byName.put(key(name), cls);
            keysByName.put(key(name), keys);
            for (String k : keys) {
                byKey.put(k, cls);
            }
        }

        /** Removes the name and its MIME types, unless another registration took a key since. */
        void remove(String name) {
            Class<? extends T> cls = byName.remove(key(name));
            List<String> keys = keysByName.remove(key(name));
            if (keys != null) {
                for (String k : keys) {
                    // Drops a key only while it still maps to this name's class: after csv
                    // registers text/csv and fastcsv registers text/csv too, removing csv leaves
                    // text/csv on the fastcsv class.
                    byKey.remove(k, cls);
                }
            }
        }

        T create(String key) {
            // A null key finds nothing and yields null instead of failing in key().
            Class<? extends T> cls = key == null ? null : byKey.get(key(key));
            if (cls == null) {
                return null;
            }
            try {
                // Each call builds its own instance; a class without an accessible no-argument
                // constructor fails here as IllegalStateException.
                return cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + cls.getName(), e);
            }
        }

        static String key(String s) {
            // Locale.ROOT folds case the same under any default locale, so Text/CSV and text/csv
            // become one key.
            return s.toLowerCase(Locale.ROOT);
        }
    }

    private final Table<Parser> parsers = new Table<Parser>();
    private final Table<Writer> writers = new Table<Writer>();

    @Override
    public void registerParser(String name, Collection<String> mimeTypes, Class<? extends Parser> parserClass) {
        parsers.register(name, mimeTypes, parserClass);
    }

    @Override
    public void removeParser(String name) {
        parsers.remove(name);
    }

    @Override
    public void registerWriter(String name, Collection<String> mimeTypes, Class<? extends Writer> writerClass) {
        writers.register(name, mimeTypes, writerClass);
    }

    @Override
    public void removeWriter(String name) {
        writers.remove(name);
    }

    @Override
    public Parser createParser(String nameOrMimeType) {
        return parsers.create(nameOrMimeType);
    }

    @Override
    public Writer createWriter(String nameOrMimeType) {
        return writers.create(nameOrMimeType);
    }

    @Override
    public boolean hasRegisteredParser(String nameOrMimeType) {
        // Reads the key table directly, so it agrees with createParser without building an
        // instance.
        return nameOrMimeType != null && parsers.byKey.containsKey(Table.key(nameOrMimeType));
    }

    @Override
    public boolean hasRegisteredWriter(String nameOrMimeType) {
        return nameOrMimeType != null && writers.byKey.containsKey(Table.key(nameOrMimeType));
    }

    @Override
    public String getParserName(Class<? extends Parser> parserClass) {
        // Scans the names one by one and returns the lower-cased name key; for a class registered
        // under several names, the one found first in the map's iteration order is returned.
        for (Map.Entry<String, Class<? extends Parser>> e : parsers.byName.entrySet()) {
            if (e.getValue() == parserClass) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public String getWriterName(Class<? extends Writer> writerClass) {
        for (Map.Entry<String, Class<? extends Writer>> e : writers.byName.entrySet()) {
            if (e.getValue() == writerClass) {
                return e.getKey();
            }
        }
        return null;
    }
}
