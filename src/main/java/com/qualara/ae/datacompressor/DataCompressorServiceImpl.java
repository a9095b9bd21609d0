/*
 * Keeps a map from lowercased codec name to codec class and builds codecs from it by reflection.
 * Register, remove and look-up all pass the name through the same key function, so matching
 * ignores case. A later registration under an equal key replaces the earlier class. The map is
 * concurrent, so registration and look-up may run on different threads.
 */
package com.qualara.ae.datacompressor;

import com.qualara.ae.datacompressordef.DataCompressorCodec;
import com.qualara.ae.datacompressordef.DataCompressorService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The codecs by name (any case); each createCompressor gives a new codec.
 */
public class DataCompressorServiceImpl implements DataCompressorService {

	private final Map<String, Class<? extends DataCompressorCodec>> codecs = new ConcurrentHashMap<String, Class<? extends DataCompressorCodec>>();

	@Override
	public void registerCompressor(String codecName, Class<? extends DataCompressorCodec> codecClass) {
		codecs.put(key(codecName), codecClass);
	}

	@Override
	public Class<? extends DataCompressorCodec> removeCompressor(String codecName) {
		return codecs.remove(key(codecName));
	}

	/** A new codec of that name, or null for a name none is registered under. */
	@Override
	public DataCompressorCodec createCompressor(String codecName) {
		Class<? extends DataCompressorCodec> c = codecName == null ? null : byName(codecName);
		if (c == null) {
			return null;
		}
		try {
			// The class needs a no-argument constructor the caller can reach; any reflection
			// failure becomes an IllegalStateException rather than a null result.
			return c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot make codec " + c.getName(), e);
		}
	}

	@Override
	public Class<? extends DataCompressorCodec> byName(String codecName) {
		return codecs.get(key(codecName));
	}

	@Override
	public List<String> listAvailableCompressors() {
		// A new list of the lowercased keys, in no set order.
		return new ArrayList<String>(codecs.keySet());
	}

	private static String key(String name) {
		// The ENGLISH locale keeps lowercasing independent of the default locale, so "GZIP" still
		// becomes "gzip" under a Turkish default.
		return name.toLowerCase(Locale.ENGLISH);
	}
}
