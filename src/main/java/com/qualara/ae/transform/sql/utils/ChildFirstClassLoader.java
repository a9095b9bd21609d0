package com.qualara.ae.transform.sql.utils;

import java.net.URLClassLoader;

/**
 * A class loader over the URLs of the given loader that loads the classes of the listed packages
 * (comma-separated prefixes, e.g. a JDBC driver's) itself before asking the given loader, so those
 * classes are not taken from another copy the given loader's parents hold; all other classes come
 * from the given loader.
 */
public class ChildFirstClassLoader extends URLClassLoader {

	private final String[] packages;

	public ChildFirstClassLoader(URLClassLoader parent, String childFirstPackages) {
		super(parent.getURLs(), parent);
		this.packages = childFirstPackages == null || childFirstPackages.trim().isEmpty() ? new String[0]
				: childFirstPackages.trim().split("\\s*,\\s*");
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null && isChildFirst(name)) {
				try {
					c = findClass(name);
				} catch (ClassNotFoundException e) {
					c = null;
				}
			}
			if (c == null) {
				return super.loadClass(name, resolve);
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}

	private boolean isChildFirst(String name) {
		for (String p : packages) {
			if (name.startsWith(p)) {
				return true;
			}
		}
		return false;
	}
}
