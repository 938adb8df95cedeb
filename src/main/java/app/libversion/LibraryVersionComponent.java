package app.libversion;

public class LibraryVersionComponent {

	public static com.google.firebase.components.d_2<?> createComponent(String libraryName, String version) {
		return com.google.firebase.components.d_2.g(Library.create(libraryName, version), Library.class);
	}
}
