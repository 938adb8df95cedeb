/*
 * Wraps one name/version pair as a component contributed into the shared Library set.
 */
package app.libversion;

import com.google.firebase.components.Component;

public class LibraryVersionComponent {

	public static Component<?> createComponent(String libraryName, String version) {
		return Component.intoSet(Library.create(libraryName, version), Library.class);
	}
}
