/*
 * Builds a version string from library pairs. The constructor renders the injected Library set
 * once. getVersionInfo then appends whatever the global registrar holds at call time, separated by
 * a space.
 */
package app.libversion;

import com.google.firebase.components.Dependency;
import com.google.firebase.components.Component;

import java.util.Iterator;
import java.util.Set;

public class UserAgentPublisher implements VersionInfoProvider {

	private final String userAgent;
	private final GlobalLibraryVersionRegistrar globalLibraryVersionRegistrar;

	UserAgentPublisher(Set<Library> libSet, GlobalLibraryVersionRegistrar registrar) {
		this.userAgent = buildUserAgent(libSet);
		this.globalLibraryVersionRegistrar = registrar;
	}

	public static Component<VersionInfoProvider> getComponent() {
		Component.Builder builder = Component.builder(VersionInfoProvider.class);
		builder.add(Dependency.setOf(Library.class));
		builder.factory(LibraryVersionComponentFactory.getInstance());
		return builder.build();
	}

	/**
	 * Renders each entry as name/version, separated by single spaces, in the set's iteration
	 * order; {a 1.0, b 2.0} gives "a/1.0 b/2.0", and an empty set gives an empty string.
	 */
	private static String buildUserAgent(Set<Library> libSet) {
		StringBuilder sb = new StringBuilder();
		Iterator<Library> iterator = libSet.iterator();

		while (iterator.hasNext()) {
			Library lib = iterator.next();
			sb.append(lib.getLibraryName()).append('/').append(lib.getVersion());
			// Checking hasNext after appending keeps a trailing space off the last entry.
			if (iterator.hasNext()) {
				sb.append(' ');
			}
		}

		return sb.toString();
	}

	@Override
	public String getVersionInfo() {
		Set<Library> libs = this.globalLibraryVersionRegistrar.getRegisteredVersions();
		if (libs.isEmpty()) {
			return this.userAgent;
		}
		else {
			return this.userAgent + " " + buildUserAgent(this.globalLibraryVersionRegistrar.getRegisteredVersions());
		}
	}
}
