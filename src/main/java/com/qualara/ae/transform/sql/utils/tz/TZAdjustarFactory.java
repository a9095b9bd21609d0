package com.qualara.ae.transform.sql.utils.tz;

/**
 * The time adjustment of a database type. The drivers read with a UTC calendar give the stored
 * wall-clock values as UTC milliseconds, which are the values wanted, so no type shifts them.
 */
public final class TZAdjustarFactory {

	private TZAdjustarFactory() {
	}

	public static TZAdjustar getTZAdjustar(final String dbType) {
		return new TZAdjustar() {
			@Override
			public String getDatabaseType() {
				return dbType;
			}

			@Override
			public long adjust(long millis) {
				return millis;
			}

			@Override
			public long adjustDate(long millis) {
				return millis;
			}
		};
	}
}
