package app.libversion;

import com.google.firebase.components.e_2;
import com.google.firebase.components.g;

final class LibraryVersionComponentFactory implements g {

	private static final LibraryVersionComponentFactory INSTANCE = new LibraryVersionComponentFactory();

	private LibraryVersionComponentFactory() {
	}

	public static g getInstance() {
		return INSTANCE;
	}

	@Override
	public Object a(e_2 container) {
		return new UserAgentPublisher(container.c(Library.class),
		                              GlobalLibraryVersionRegistrar.getInstance());
	}
}
