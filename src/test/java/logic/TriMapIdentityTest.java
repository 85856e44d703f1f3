/*
 * Loads TriMap by class name through its no-argument constructor and checks its identity. The name
 * must be TriMap_ID_ plus four upper-case letters or digits and stay the same across calls. The
 * version must be 0.2, an icon must be present, and the export type must be the CSV channel type.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.treestar.lib.core.ExportFileTypes;
import com.treestar.lib.core.PopulationPluginInterface;

import org.junit.jupiter.api.Test;

class TriMapIdentityTest {

	@Test
	void identityToTheHost() throws Exception {
		PopulationPluginInterface plugin = (PopulationPluginInterface) Class.forName("logic.TriMap").getDeclaredConstructor().newInstance();
		String name = plugin.getName();
		assertTrue(name.matches("TriMap_ID_[A-Z0-9]{4}"), name);
		assertEquals(name, plugin.getName());
		assertEquals("0.2", plugin.getVersion());
		assertNotNull(plugin.getIcon());
		assertEquals(ExportFileTypes.CSV_CHANNEL, plugin.useExportFileType());
	}
}
