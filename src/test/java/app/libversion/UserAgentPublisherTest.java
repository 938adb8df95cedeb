/*
 * Builds a ComponentRuntime from two library version components and the UserAgentPublisher
 * component. It checks that the published text joins each name and version with a slash and
 * separates the pairs with spaces. Only the presence of both pairs and the count are checked, not
 * their order.
 */
package app.libversion;

import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class UserAgentPublisherTest {

	@Test
	public void registeredLibraryVersionsAreJoined() {
		ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
				LibraryVersionComponent.createComponent("fire-core", "19.3.0"),
				LibraryVersionComponent.createComponent("kotlin", "1.4"),
				UserAgentPublisher.getComponent());
		String versions = runtime.get(VersionInfoProvider.class).getVersionInfo();
		List<String> parts = Arrays.asList(versions.split(" "));
		assertEquals(2, parts.size());
		assertEquals(true, parts.containsAll(Arrays.asList("fire-core/19.3.0", "kotlin/1.4")));
	}
}
