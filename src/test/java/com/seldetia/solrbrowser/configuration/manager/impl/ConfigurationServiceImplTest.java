/*
 * Tests ConfigurationServiceImpl against one properties file that is written to a temporary folder
 * and read through a DefaultSourceProvider. setUp rebuilds the file, the provider and the service
 * before every test, so a test that swaps the source or replacement providers leaves the others
 * unchanged. Most keys come in variants with a prefix ("app."), an infix ("comp."), both, or
 * neither, so each assertion shows which variant a lookup picks. One test puts a slow source in
 * front of the file to check that a getter called during the first load waits for that load.
 */
package com.seldetia.solrbrowser.configuration.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;
import com.seldetia.solrbrowser.configuration.replacementprovider.IReplacementProvider;
import com.seldetia.solrbrowser.configuration.replacementprovider.impl.LazyReplacementInfo;
import com.seldetia.solrbrowser.configuration.replacementprovider.impl.ReplacementInfo;
import com.seldetia.solrbrowser.configuration.replacementprovider.impl.SettableReplacementProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.DefaultSourceProvider;
import com.seldetia.solrbrowser.configuration.util.entry.EnumConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.IntConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ListConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationServiceImplTest {

	/**
	 * The rule creates a fresh folder before each test and deletes it afterwards, so every test
	 * gets its own web.properties.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ConfigurationServiceImpl config;

	private DefaultSourceProvider provider;

	@Before
	public void setUp() throws Exception {
		File file = folder.newFile("web.properties");
		// Each of k1 to k4 drops one more variant: k1 has all four, k4 only the plain key, and k5
		// is absent. "app.n1" is text, "n2" is a decimal, and "e1" and "e2" exist only under a
		// prefix or an infix.
		Files.write(file.toPath(), Arrays.asList(
				"app.comp.k1=a", "comp.k1=b", "app.k1=c", "k1=d",
				"comp.k2=b", "app.k2=c", "k2=d",
				"app.k3=c", "k3=d",
				"k4=d",
				"list=x # y",
				"map=a:1 # b:http://host",
				"app.n1=ten", "n1=7", "n2=1.5", "app.n3=-1", "n3=5",
				"app.e1=HOURS", "comp.e2=DAYS",
				"template.path=/templates/hittypes/"), StandardCharsets.UTF_8);
		provider = new DefaultSourceProvider();
		provider.setDefaultPropertiesFile(file.getAbsolutePath());
		config = new ConfigurationServiceImpl();
		// A single source provider, so every value comes from the file above unless a test
		// replaces the list.
		config.setSourceProviders(Collections.<ISourceProvider>singletonList(provider));
	}

	@Test
	public void lookupOrderIsPrefixInfixKeyThenInfixKeyThenPrefixKeyThenKeyThenDefault() {
		// With prefix "app" and infix "comp", k1 finds "app.comp.k1" (a). k2 has no such key and
		// falls to "comp.k2" (b), k3 to "app.k3" (c), k4 to "k4" (d), and k5 to the entry's
		// default.
		assertEquals("a", config.getStringEntry("app", new StringConfigEntry("k1", "def"), "comp"));
		assertEquals("b", config.getStringEntry("app", new StringConfigEntry("k2", "def"), "comp"));
		assertEquals("c", config.getStringEntry("app", new StringConfigEntry("k3", "def"), "comp"));
		assertEquals("d", config.getStringEntry("app", new StringConfigEntry("k4", "def"), "comp"));
		assertEquals("def", config.getStringEntry("app", new StringConfigEntry("k5", "def"), "comp"));
	}

	@Test
	public void intEntriesPassOverTextAndDecimalsAndReadNegatives() {
		// "app.n1=ten" is not a number, so the plain "n1=7" is expected. "n2=1.5" is not an int,
		// so the default 3 is expected. "app.n3=-1" wins over "n3=5".
		assertEquals(7, config.getIntEntry("app", new IntConfigEntry("n1", 0)));
		assertEquals(3, config.getIntEntry("app", new IntConfigEntry("n2", 3)));
		assertEquals(-1, config.getIntEntry("app", new IntConfigEntry("n3", 0)));
	}

	@Test
	public void enumEntriesFollowPrefixAndInfix() {
		// e1 exists only as "app.e1", and e2 only as "comp.e2", which the second call reaches
		// through its infix argument.
		assertEquals(TimeUnit.HOURS, config.getTypedProperty(new EnumConfigEntry<TimeUnit>("e1", TimeUnit.SECONDS), "app"));
		assertEquals(TimeUnit.DAYS, config.getTypedProperty(new EnumConfigEntry<TimeUnit>("e2", TimeUnit.SECONDS), "app", "comp"));
	}

	@Test
	public void lazyReplacementTakesItsValueGetter() {
		LazyReplacementInfo lazy = new LazyReplacementInfo();
		lazy.setPlaceholderName("%LAZY%");
		// The placeholder's value comes from the getter when the replacement runs, not from a
		// stored string.
		lazy.setValueGetter(() -> "v");
		SettableReplacementProvider replacer = new SettableReplacementProvider();
		replacer.setReplacementList(Collections.<ReplacementInfo>singletonList(lazy));
		config.setReplacementProviders(Collections.<IReplacementProvider>singletonList(replacer));
		assertEquals("a-v", config.doReplacements("k", "a-%LAZY%"));
	}

	@Test
	public void listsSplitAtHashAndMapsAtFirstColon() {
		assertEquals(Arrays.asList("x", "y"), config.getListEntry("", new ListConfigEntry("list")));
		Map<String, String> expected = new HashMap<>();
		expected.put("a", "1");
		expected.put("b", "http://host");
		assertEquals(expected, config.getStringMap("map"));
	}

	@Test
	public void getterDuringTheFirstLoadWaitsForIt() throws Exception {
		// Counted down once the slow source has started, so the main thread's getter below runs
		// while the first load is still underway.
		CountDownLatch loading = new CountDownLatch(1);
		config.setSourceProviders(Collections.<ISourceProvider>singletonList(new ISourceProvider() {
			public IPropertiesContainer getProperties() {
				loading.countDown();
				// Holds the load open for about 0.3 s.
				LockSupport.parkNanos(300_000_000L); // a slow source
				// Delegates to the file provider from setUp, so the eventual values are the
				// file's.
				return provider.getProperties();
			}
			public String getName() {
				return "slow";
			}
		}));
		// This background getter starts the first load.
		new Thread(() -> config.getString("k4")).start();
		loading.await();
		// "d" shows that this getter waited for the load instead of answering from an empty
		// configuration.
		assertEquals("d", config.getString("k4"));
	}

	@Test
	public void keySetLoadsTheSourcesOnFirstUse() {
		// keySet is the first call on the service, so it must trigger the load by itself.
		assertTrue(config.keySet().contains("k4"));
	}

	@Test
	public void defaultTemplateIsNotTheTemplateDirectory() {
		// The file sets the template directory, while the default template is expected to be a
		// file name, not that directory.
		assertEquals("/templates/hittypes/", config.getStringEntry("", PropertieEntry.TEMPLATE_PATH));
		assertEquals("default.xhtml", config.getStringEntry("", PropertieEntry.DEFAULT_TEMPLATE));
	}
}
