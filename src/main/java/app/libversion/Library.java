/*
 * Abstract name/version pair whose create method always returns a LibraryVersionValue, which
 * rejects a null in either field.
 */
package app.libversion;

import javax.annotation.Nonnull;

/**
 * Represents a library and its corresponding version.
 */
abstract class Library {

	@Nonnull
	public abstract String getLibraryName();

	@Nonnull
	public abstract String getVersion();

	static Library create(String libraryName, String version) {
		return new LibraryVersionValue(libraryName, version);
	}
}
