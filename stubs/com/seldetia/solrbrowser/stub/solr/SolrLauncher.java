/* Stand-in launcher for the external Solr server (Solr 8.11 from solr-core's JettySolrRunner); not part of the program. */
package com.seldetia.solrbrowser.stub.solr;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.common.SolrInputDocument;

/**
 * Stand-in launcher for the external Solr server. It is not part of the program, which only
 * talks to Solr over HTTP (url.solr.server.core.&lt;type&gt;): it starts Solr 8.11 on localhost
 * from Maven Central's solr-core (JettySolrRunner) on a fresh copy of the Solr home in
 * src/main/resources/solr/home and loads the sample data of src/main/resources/solr/sample
 * through the cores' update handlers.
 * <p>
 * Usage: {@code SolrLauncher [port] [workDir]}, defaults 8983 and target/solr-home (also
 * -Dsolr.port, -Dsolr.work; -Dsolr.source names the folder holding home/ and sample/). Tests call
 * {@link #start(int, Path)} (port 0 picks a free port) and {@link #stop()}.
 */
public final class SolrLauncher {

	public static final String APP_ID = "solrbrowser";
	public static final String[] CORE_TYPES = { "fts", "cdp", "ddb", "notes", "edit_fts", "edit_cdp", "edit_ddb" };

	private static JettySolrRunner runner;

	private SolrLauncher() {
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("solr.port", 8983);
		Path workDir = Paths.get(args.length > 1 ? args[1] : System.getProperty("solr.work", "target/solr-home"));
		start(port, workDir);
		System.out.println("Solr started at " + baseUrl() + " (home " + workDir.toAbsolutePath() + ")");
		for (String type : CORE_TYPES) {
			System.out.println("url.solr.server.core." + type + "=" + coreUrl(type));
		}
		// Jetty is stopped by its shutdown hook (Ctrl-C).
		Thread.currentThread().join();
	}

	/**
	 * Copies the Solr home to workDir (replacing an earlier copy and its data), starts Solr on
	 * the port and loads the sample data.
	 *
	 * @return the base URL, e.g. http://127.0.0.1:8983/solr
	 */
	public static synchronized String start(int port, Path workDir) throws Exception {
		if (runner != null) {
			throw new IllegalStateException("Solr is already running at " + baseUrl());
		}
		Path source = sourceDir();
		Path home = workDir.toAbsolutePath();
		FileUtils.deleteDirectory(home.toFile());
		FileUtils.copyDirectory(source.resolve("home").toFile(), home.toFile());
		if (System.getProperty("solr.log.dir") == null) {
			System.setProperty("solr.log.dir", home.resolve("logs").toString());
		}
		JettyConfig config = JettyConfig.builder().setPort(port).setContext("/solr").stopAtShutdown(true).build();
		JettySolrRunner started = new JettySolrRunner(home.toString(), config);
		started.start();
		runner = started;
		loadSampleData(source.resolve("sample"));
		return baseUrl();
	}

	public static synchronized void stop() throws Exception {
		if (runner != null) {
			try {
				runner.stop();
			} finally {
				runner = null;
			}
		}
	}

	public static String baseUrl() {
		return runner.getBaseUrl().toString();
	}

	/** @return the URL of the core &lt;APP_ID&gt;_&lt;type&gt;, the value of url.solr.server.core.&lt;type&gt; */
	public static String coreUrl(String type) {
		return baseUrl() + "/" + APP_ID + "_" + type;
	}

	/**
	 * Posts cdp.json and fts.json as they are to the update handlers of the cdp and fts cores and
	 * adds every file below ddb/ to the ddb core (id = its path below ddb/, binary = its bytes).
	 */
	public static void loadSampleData(Path sample) throws Exception {
		postJson(coreUrl("cdp"), sample.resolve("cdp.json"));
		postJson(coreUrl("fts"), sample.resolve("fts.json"));
		Path ddb = sample.resolve("ddb");
		List<Path> files;
		try (Stream<Path> walk = Files.walk(ddb)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		try (SolrClient client = new HttpSolrClient.Builder(coreUrl("ddb")).build()) {
			for (Path file : files) {
				SolrInputDocument doc = new SolrInputDocument();
				doc.addField("id", ddb.relativize(file).toString().replace('\\', '/'));
				doc.addField("binary", Files.readAllBytes(file));
				doc.addField("filename", file.getFileName().toString());
				client.add(doc);
			}
			client.commit();
		}
	}

	private static void postJson(String coreUrl, Path file) throws Exception {
		try (SolrClient client = new HttpSolrClient.Builder(coreUrl).build()) {
			ContentStreamUpdateRequest request = new ContentStreamUpdateRequest("/update");
			request.addFile(file.toFile(), "application/json");
			request.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
			request.process(client);
		}
	}

	/** The folder holding home/ and sample/: -Dsolr.source, the classpath copy, or the source tree. */
	private static Path sourceDir() throws Exception {
		String configured = System.getProperty("solr.source");
		if (configured != null) {
			return Paths.get(configured);
		}
		URL solrXml = SolrLauncher.class.getClassLoader().getResource("solr/home/solr.xml");
		if (solrXml != null && "file".equals(solrXml.getProtocol())) {
			return Paths.get(solrXml.toURI()).getParent().getParent();
		}
		return Paths.get("src/main/resources/solr");
	}
}
