/*
 * Single-method contract whose implementers return the version text as one string.
 */
package app.libversion;

/**
 * Provides the version information of the libraries in use, as a user agent text.
 */
public interface VersionInfoProvider {

	String getVersionInfo();
}
