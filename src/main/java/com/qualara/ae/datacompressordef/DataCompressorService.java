package com.qualara.ae.datacompressordef;

import java.util.List;

/**
 * Data compressor service.
 * 
 * This Interface is used for registering DataCompressorCodec implementations by name.
 */
public interface DataCompressorService {

	/**
	 * Register codecName for a specific codecClass.
	 */
	public void registerCompressor(final String codecName, final Class<? extends DataCompressorCodec> codecClass);
	
	/**
	 * Remove the codecClass for a specific codecName from repository.
	 */
	public Class<? extends DataCompressorCodec> removeCompressor(final String codecName);

	/**
	 * Return DataCompressorCodec for a given codecName.
	 */
	public DataCompressorCodec createCompressor(final String codecName);
	
	/**
	 * Return codecClass for a given codecName.
	 */
	public Class<? extends DataCompressorCodec> byName(final String codecName);
	
	/**
	 * List all registered compressor codecs.
	 */
	public List<String> listAvailableCompressors();
}
