/*
 * Stateless singleton factory for the VersionInfoProvider component: it gathers every Library
 * contributed into the container's set and pairs them with the process-wide registrar in a new
 * UserAgentPublisher.
 */
package app.libversion;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class LibraryVersionComponentFactory implements ComponentFactory {

	private static final LibraryVersionComponentFactory INSTANCE = new LibraryVersionComponentFactory();

	private LibraryVersionComponentFactory() {
	}

	public static ComponentFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public Object create(ComponentContainer container) {
		return new UserAgentPublisher(container.setOf(Library.class),
		                              GlobalLibraryVersionRegistrar.getInstance());
	}
}
