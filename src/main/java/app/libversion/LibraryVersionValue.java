/*
 * Immutable Library with non-null fields, value-based equality against any Library, and a hash
 * built from the same two fields, so equal pairs collapse to one entry in a HashSet.
 */
package app.libversion;

import javax.annotation.Nonnull;

final class LibraryVersionValue extends Library {

	private final String libraryName;
	private final String version;

	LibraryVersionValue(String libraryName, String version) {
		// The name is checked first, so when both are null the message names libraryName.
		if (libraryName == null) {
			throw new NullPointerException("Null libraryName");
		} else {
			this.libraryName = libraryName;
			if (version == null) {
				throw new NullPointerException("Null version");
			} else {
				this.version = version;
			}
		}
	}

	@Override
	@Nonnull
	public String getLibraryName() {
		return this.libraryName;
	}

	@Override
	@Nonnull
	public String getVersion() {
		return this.version;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (other instanceof Library) {
			// Compares through the other object's getters, so any Library subclass with the same
			// name and version counts as equal.
			Library library = (Library) other;
			return !this.libraryName.equals(library.getLibraryName()) ?
					false :
					this.version.equals(library.getVersion());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = this.libraryName.hashCode();
		// Overflow wraps silently; only the name hash goes through the multiply before the version
		// hash is XORed in, so the two fields don't contribute symmetrically.
		hash = (hash ^ 1000003) * 1000003;
		return this.version.hashCode() ^ hash;
	}

	@Override
	public String toString() {
		return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
	}
}
