/*
 * Holds one process-wide Library set, created lazily with double-checked locking; the volatile
 * field lets a reader skip the lock once another thread has published the instance.
 */
package app.libversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GlobalLibraryVersionRegistrar {
	private static volatile GlobalLibraryVersionRegistrar instance = null;
	private final Set<Library> libraryVersions = new HashSet<>();

	GlobalLibraryVersionRegistrar() {
	}

	public static GlobalLibraryVersionRegistrar getInstance() {
		GlobalLibraryVersionRegistrar registrar = instance;
		if (registrar == null) {
			synchronized (GlobalLibraryVersionRegistrar.class) {
				registrar = instance;
				if (registrar == null) {
					instance = registrar = new GlobalLibraryVersionRegistrar();
				}
			}
		}

		return registrar;
	}

	Set<Library> getRegisteredVersions() {
		synchronized (this.libraryVersions) {
			// Returns a read-only view, not a copy, so later changes to the backing set show
			// through it.
			return Collections.unmodifiableSet(this.libraryVersions);
		}
	}
}
