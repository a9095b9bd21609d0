package com.qualara.ae.security;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * A consumer's quota limits; a quota that is not set is null.
 */
public class Quotas implements Serializable {

	private static final long serialVersionUID = 1L;

	private final EnumMap<QuotaType, Long> quotas = new EnumMap<QuotaType, Long>(QuotaType.class);

	public Quotas(Map<QuotaType, Long> quotas) {
		this.quotas.putAll(quotas);
	}

	public Long getQuota(QuotaType type) {
		return quotas.get(type);
	}

	@Override
	public String toString() {
		return quotas.toString();
	}
}
