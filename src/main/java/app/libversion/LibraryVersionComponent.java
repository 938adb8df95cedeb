package app.libversion;

public class LibraryVersionComponent {

	public static com.google.firebase.components.Component<?> createComponent(String libraryName, String version) {
		return com.google.firebase.components.Component.intoSet(Library.create(libraryName, version), Library.class);
	}
}
