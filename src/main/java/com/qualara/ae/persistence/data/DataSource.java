package com.qualara.ae.persistence.data;

/**
 * A data source as the stores know it: its name and whether everyone may use it.
 */
public class DataSource {

	private final String name;
	private final boolean isPublic;

	public DataSource(String name, boolean isPublic) {
		this.name = name;
		this.isPublic = isPublic;
	}

	public String getName() {
		return name;
	}

	public boolean isPublic() {
		return isPublic;
	}
}
