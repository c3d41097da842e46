/*
 * Builds and lazily hands out an embedded Solr client for one core type, with every path resolved
 * from configuration keys. getSolrServer calls init on first use. init finds the Solr home through
 * getSolrCoreHomePath or getMultiCoreSolrHomePath, both of which go through getResourcePath, and
 * copies a template into the home if it is missing. It then loads one CoreContainer per home into
 * the static EmbeddedSolrCoreContainer registry, so instances with the same home share a
 * container. The configuration provider and core type must be set before the first getSolrServer
 * call.
 */
package com.seldetia.solrbrowser.model.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.ISolrConfiguration;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.context.FacesContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.core.CoreContainer;

public class EmbeddedSolrConfiguration implements ISolrConfiguration {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(EmbeddedSolrConfiguration.class);

    /**
     * Anchored prefix; it is used both to detect classpath references and, through replaceAll, to
     * strip the prefix.
     */
    private static final String CLASSPATHRESOURCE = "^classpath\\:";
    private static final Pattern CLASSPATHRESOURCEPATTERN = Pattern.compile(CLASSPATHRESOURCE);
    /**
     * A run of letters and digits, any one character, then xml at the end; for a path ending in
     * /conf/solrconfig.xml, getFileName returns solrconfig.xml.
     */
    private static final Pattern FILENAMEPATTERN = Pattern.compile("[a-zA-Z0-9]+.xml$");

    private static final String DEFAULTSOLRPATH = "classpath:solr";
    private static final String DEFAULTSOLRCOREHOMEPATH = "classpath:solr/{0}";
    private static final String DEFAULTSOLRCORECONFIGPATH = "classpath:solr/{0}/conf/solrconfig.xml";
    private static final String DEFAULTSOLRCORESCHEMAPATH = "classpath:solr/{0}/conf/schema.xml";
    private static final String DEFAULTSOLRCOREDATAPATH = "classpath:solr/{0}/data";

    /**
     * init builds a server only when the configured value equals 4.6.0, which is also the default.
     */
    private static final String SOLRVERSION = "com.seldetia.solrbrowser.embedded.solrVersion";
    private static final String SOLRHOMEKEY = "com.seldetia.solrbrowser.embedded.solrHomePath";
    private static final String SOLRMULTICOREHOMEKEY = "com.seldetia.solrbrowser.embedded.{0}.solrHomePath";
    /**
     * The {0} in these keys is filled with coreType.toString() through MessageFormat.
     */
    private static final String SOLRCOREHOMEKEY = "com.seldetia.solrbrowser.embedded.{0}.solrCoreHomePath";
    private static final String SOLRCORECONFIGKEY = "com.seldetia.solrbrowser.embedded.{0}.solrCoreConfigPath";
    private static final String SOLRCORESCHEMAKEY = "com.seldetia.solrbrowser.embedded.{0}.solrCoreSchemaPath";
    private static final String SOLRCOREDATAKEY = "com.seldetia.solrbrowser.embedded.{0}.solrCoreDataPath";
    /**
     * Its value replaces %COL% in every resolved path; it is read into solrConfPath on the first
     * resolution.
     */
    private static final String SOLRBASEPATH = "com.seldetia.solrbrowser.embedded.basePath";
    private static final String CORE_NAME_KEY = "com.seldetia.solrbrowser.embedded.{0}.corename";

    private IConfigurationServiceProvider configuration;
    /**
     * Set only after init finishes without an exception; while it is false, every getSolrServer
     * call runs init again.
     */
    private boolean initialized = false;
    private boolean isDefault = false;
    private String solrConfPath;
    private DataAccessTypes coreType;
    private String coreName = null;

    private SolrClient server;
    private static List<String> coresAlreadyLoaded = new LinkedList<>();
    private static Map<String, CoreContainer> multiCoreContainer = new HashMap<>();

    public EmbeddedSolrConfiguration() {
    }

    public EmbeddedSolrConfiguration(DataAccessTypes coreType, boolean isDefault, IConfigurationServiceProvider config) {
        this.coreType = coreType;
        this.isDefault = isDefault;
        this.configuration = config;
    }

    @Override
    public SolrClient getSolrServer() {
        // This unlocked check is repeated inside init under the instance lock, so only one thread
        // builds the server. The result is null when coreType is unset, init threw, or the version
        // is not 4.6.0.
        if (!this.initialized) {
            this.init();
        }

        return this.server;
    }

    @Override
    public DataAccessTypes getCoreType() {
        return this.coreType;
    }

    /**
     * Converts the name through DataAccessTypes.fromString and leaves initialized untouched, so a
     * server that is already built keeps its core.
     */
    public void setCore(String core) {
        this.coreType = DataAccessTypes.fromString(core);
    }

    public void setCoreType(DataAccessTypes core) {
        this.coreType = core;
    }

    @Override
    public boolean isDefault() {
        return this.isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public IConfigurationServiceProvider getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IConfigurationServiceProvider configuration) {
        this.configuration = configuration;
    }

    private void init() {

        synchronized (this) {
            if (this.initialized) {
                return;
            }

            // Returns without marking the instance initialized, so a later call tries again once a
            // core type is set.
            if (this.coreType == null) {
                return;
            }

            try {
                String solrVersion = getConfiguration().getString(SOLRVERSION, "4.6.0");

                // Any other version leaves server null but still sets initialized, so
                // getSolrServer keeps returning null.
                if (solrVersion != null && solrVersion.equals("4.6.0")) {
                    String solrHome = this.getSolrCoreHomePath();

                    // If not set for a specific core, pull multicore path
                    if (solrHome.isEmpty()) {
                        // Lookup order is embedded.<core>.solrCoreHomePath, then
                        // embedded.<core>.solrHomePath, then embedded.solrHomePath, then the base
                        // path substituted for %COL%.
                        solrHome = this.getMultiCoreSolrHomePath();
                    }

                    File solrHomeFile = new File(solrHome);

                    // Create a missing solr home from the empty index template
                    if(!solrHomeFile.exists()){
                        // The default template path comes from the Faces context, so no template
                        // is copied outside a Faces request when no source dir is configured.
                        FacesContext facesContext = FacesContext.getCurrentInstance();
                        // The template comes from the <core>.source.dir key, or else from
                        // resources/solr_cores/<coreType> under the web application's real path.
                        String emptyIndex = getConfiguration().getString("com.seldetia.solrbrowser.embedded."+getCoreType()+".source.dir", facesContext == null ? "" : facesContext
                            .getExternalContext()
                            .getRealPath("/resources/solr_cores")
                            +File.separator+coreType);
                        File emptyIndexFile = new File(emptyIndex);
                        // Copies only when the template directory exists; otherwise nothing is
                        // created here.
                        if(emptyIndexFile.exists()){
                            solrHomeFile.mkdir();
                            FileUtils.copyDirectory(emptyIndexFile, solrHomeFile);
                        }
                    }
                    
                    // The outer check skips the class lock once a home is registered, and the
                    // inner check stops two threads from loading the same home twice.
                    if(!EmbeddedSolrCoreContainer.containsCore(solrHome)) {
                        synchronized (EmbeddedSolrCoreContainer.class) {
                            if(!EmbeddedSolrCoreContainer.containsCore(solrHome)) {
                                CoreContainer container = new CoreContainer(Path.of(solrHome), null);
                                container.load();
                                // Registered only after load() returns, so a load that throws
                                // leaves the home unregistered and a later init tries again.
                                EmbeddedSolrCoreContainer.addCore(solrHome);
                                EmbeddedSolrCoreContainer.putContainer(solrHome, container);
                            }
                        }
                    }
                    LOGGER.info("creating core with name: " + this.getCorename());
                    // Each instance gets its own EmbeddedSolrServer over the shared container and
                    // selects its core by the name from getCorename.
                    SolrClient server = new EmbeddedSolrServer(EmbeddedSolrCoreContainer.getCoreContainer(solrHome), this.getCorename());
                    this.server = server;
                }

                this.initialized = true;
            } catch (Exception e) {
                LOGGER.error("Errors initializing embedded solr server with core " + this.coreType, e);
            }
        }
    }

    /**
     * With the default %COL% and no home key set, the home becomes the base path itself.
     */
    protected String getSolrHomePath() {
        return this.getResourcePath(SOLRHOMEKEY, "%COL%");
    }

    protected String getMultiCoreSolrHomePath() {
        return this.getResourcePath(MessageFormat.format(SOLRMULTICOREHOMEKEY, this.coreType.toString()), this.getSolrHomePath());
    }

    protected String getSolrCoreHomePath() {
        return this.getResourcePath(MessageFormat.format(SOLRCOREHOMEKEY, this.coreType.toString()), "");
    }

    protected String getSolrCoreConfigPath() {
        return this.getResourcePath(MessageFormat.format(SOLRCORECONFIGKEY, this.coreType.toString()), MessageFormat.format(DEFAULTSOLRCORECONFIGPATH, this.coreType.toString()));
    }

    protected String getSolrCoreSchemaPath() {
        return this.getResourcePath(MessageFormat.format(SOLRCORESCHEMAKEY, this.coreType.toString()), MessageFormat.format(DEFAULTSOLRCORESCHEMAPATH, this.coreType.toString()));
    }

    protected String getSolrCoreDataPath() {
        return this.getResourcePath(MessageFormat.format(SOLRCOREDATAKEY, this.coreType.toString()), MessageFormat.format(DEFAULTSOLRCOREDATAPATH, this.coreType.toString()));
    }

    /**
     * Returns the trailing file name matched by FILENAMEPATTERN, or the input unchanged when it is
     * null, empty or has no match.
     */
    protected String getFileName(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }

        Matcher matcher = FILENAMEPATTERN.matcher(path);

        if (matcher.find()) {
            return matcher.group();
        }

        return path;
    }

    /**
     * Reads the key with a default, puts the base path in place of %COL%, then turns a classpath:
     * value into a file path. Example: with the key unset and a base path of /opt/solr, a default
     * of %COL% gives /opt/solr.
     */
    protected String getResourcePath(String configurationKey, String defaultValue) {

        String configuration = this.getConfiguration().getString(configurationKey, defaultValue);
        // Read again while blank, so a base path configured as blank is fetched on every call;
        // with the default %COL%, the replace below changes nothing.
        if (StringUtils.isBlank(this.solrConfPath)) {
            this.solrConfPath = this.configuration.getString(EmbeddedSolrConfiguration.SOLRBASEPATH, "%COL%");
            LOGGER.info("Col Param is: " + this.solrConfPath);
        }

        // replace the %COL% placeholder with the base path
        if (!StringUtils.isBlank(this.solrConfPath)) {
            configuration = configuration.replace("%COL%", this.solrConfPath);
        }

        LOGGER.info("Path after replace is:" + configuration);

        // does the configuration point to a classpath resource?
        if (CLASSPATHRESOURCEPATTERN.matcher(configuration).find()) {
            // get file path to the resource
            LOGGER.info("Found in classpathresourcepattern");

            // For example, classpath:solr/x/conf/schema.xml becomes solr/x/conf/schema.xml, which
            // the class loader then resolves.
            configuration = configuration.replaceAll(CLASSPATHRESOURCE, "");
            LOGGER.info("After Replace classpathResource is:" + configuration);
            URL resourceUrl = this.getClass().getClassLoader().getResource(configuration);

            // if for some reason the classpath resource could not be found then
            // return the unmodified configuration
            if (resourceUrl != null) {
                // Returns the path part of the resource URL.
                return resourceUrl.getFile();
            }

            LOGGER.warn("classpath resource cant be resolved to file path: " + configuration + ". defaulting to its value.");
            LOGGER.debug("Obtained solr configuration: " + configuration);

            return configuration;
        }

        // configuration did not point to a classpath resource so simply return it
        return configuration;
    }

    private String getCorename() {
        if (StringUtil.isNullOrEmpty(this.coreName)) {
            // The default joins global.APP.ID and the core type with an underscore, so an app id A
            // and core type B give A_B; once non-empty, the result is cached in coreName.
            String defaultValue = this.configuration.getString("global.APP.ID") + "_" + this.coreType.toString();
            this.coreName = this.configuration.getString(MessageFormat.format(CORE_NAME_KEY, this.getCoreType().toString()), defaultValue);
        }

        return this.coreName;
    }  
}
