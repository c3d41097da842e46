package com.seldetia.solrbrowser.control.tree;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.tree.impl.TemplateHandler;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.control.tree.template.IRenderedHandler;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * ATemplateHandler is the abstract root class of all TemplateHandler.
 *
 * @param <T> the type of the attributes needed for a template
 */
public abstract class ATemplateHandler<T> extends Controller implements ITemplateHandler<T> {

    /** The logger. */
    protected static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TemplateHandler.class);

    /**
     * Memory for the templates.
     */
    protected static Map<String, Template> templateStore;

    /**
     * Worker to handle our rendered tags.
     */
    protected IRenderedHandler<T> renderedHandler;

    /**
     * Worker to handle placeholders.<br>
     * Each placeholder provides only a search for a given token and returns a replacement.
     * Therefore it's often useful to define more than one rule for replacement.
     */
    protected List<IPlaceholderHandler<T>> placeholderHandler;

    /**
     * Public constructor.
     */
    public ATemplateHandler() {
        // The constructor replaces the shared static store, so creating any handler discards
        // templates cached by every other handler instance.
        init();
    }

    /**
     * init will fire up the template store.
     */
    public void init() {
        // The store is static, so all subclasses and instances share one cache keyed by URL;
        // nothing here evicts entries.
        templateStore = new HashMap<String, Template>();
    }

    /**
     * Get the entry from the template, with all the placeholders replaced.
     *
     * @param attributes - the attributes needed for this template.
     * @return the entry, nicely prepared for an in-game.
     */
    @Override
    public String getEntry(T attributes) {
        // The return object.
        String entry = "";
        // Gather the template.
        Template tmpl = getTemplate(attributes);

        // Start the replacing.
        entry = doReplacements(tmpl, attributes);

        // And... we are done. Just return the entry.
        return entry;
    }

    /**
     * Get the template for the given attributes.
     * <i>The store/load of the template is implementation specific.</i>
     * @param attributes - the attributes to get the entry.
     * @return the template.
     */
    protected abstract Template getTemplate(T attributes);

    /**
     * get for the URL the template.
     * @param url - the URL.
     * @return the Template object.
     */
    protected Template getTemplate(String url) {
        // Check if we already have the template.
        if(templateStore.containsKey(url)) {
            // Cached templates are returned as-is; callers get a fresh document only through
            // Template.getTemplate, which clones.
            return templateStore.get(url);
        }
        // The template.
        Template tmpl = null;

        // The encoding.
        String encoding = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_ENCODING);

        // Start the timer.
        long start = System.currentTimeMillis();

        // Load the template.
        String fileContent = "";
        // A blank URL is still parsed and cached: it yields an empty document stored under that
        // blank key.
        if(!StringUtils.isBlank(url)) {
            fileContent = FileUtil.getFileContent(url, encoding);
        }
        // The URL is passed as the base URI so relative links in the template resolve against the
        // template's own location.
        Document originalTemplate = Jsoup.parse(fileContent, url);
        tmpl = new Template(originalTemplate);

        // Add it to the store.
        templateStore.put(url, tmpl);
        // Log.
        if(LOGGER.isInfoEnabled()) {
            // The elapsed time covers reading and parsing only, and is logged just on a cache
            // miss.
            LOGGER.info("Added new Template to TemplateHandler " + url + "\nThis took " + (System.currentTimeMillis() - start) + "ms.");
        }

        // Return the Template.
        return tmpl;
    }

    /**
     * doReplacements will do everything needed to fill the placeholders.
     *
     * @param tmpl - the template to handle.
     * @param attributes - the attributes needed for this template.
     * @return the entry, nicely prepared for an in-game.
     */
    protected String doReplacements(Template tmpl, T attributes) {
        // The return.
        String entry = "";

        // First, find all the rendered tags.
        entry = doRenderedHandling(tmpl, attributes);
        // Let the placeholder chain do it's replacing.
        entry = doPlaceholderChain(entry, attributes);

        // Return the entry.
        return entry;
    }

    /**
     * Render all the rendered tags.
     *
     * @param tmpl - the template to handle.
     * @param attributes - the attributes needed for this template.
     * @return the new calculated entry.
     */
    protected String doRenderedHandling(Template tmpl, T attributes) {
        // Throws if no rendered handler was set; nothing here supplies a default.
        return renderedHandler.handleRenderedTags(tmpl, attributes);
    }

    /**
     * Handles all the placeholder.
     *
     * @param entry - the prepared template.
     * @param attributes - the attributes needed for this template.
     * @return the replaced tesxt.
     */
    protected String doPlaceholderChain(String entry, T attributes) {
        // The entry is round-tripped through UTF-8 bytes only to read it char by char with a
        // reader that processPlaceholder can keep consuming.
        StringBuilder ret = new StringBuilder();
        try {
            InputStream is = new ByteArrayInputStream(entry.getBytes("UTF-8"));
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");

            // Needed variables.
            int buffer;

            // Read the stream.
            while (( buffer = reader.read() ) != -1) {
                // Every '%' opens a placeholder; there is no escape, so a literal percent sign
                // starts a placeholder scan too.
                if(buffer == '%') {
                    /*
                     * The start of a placeholder.
                     */
                    processPlaceholder(reader, ret, attributes);
                } else {
                    /*
                     * The next code part, add the char to the return.
                     */
                    ret.append((char)buffer);
                }
            }
        } catch (IOException e) {
            // On failure the text collected so far is still returned, so a read error yields a
            // truncated entry rather than an exception.
            LOGGER.error("Template could not be read.");
            e.printStackTrace();
        }

        return ret.toString();
    }

    /**
     * Process a placeholder.
     * @param is             - the input stream reader.
     * @param output         - A string builder to append new value.
     * @param attributes     - the attributes needed for this template.
     * @throws IOException - if there was a problem reading.
     */
    protected void processPlaceholder(InputStreamReader is, StringBuilder output, T attributes) throws IOException {
        // The buffer.
        int buffer;
        // The placeholder.
        String placeholder = "";
        // The new replacement from a handler.
        String replacement = null;

        // Read until the next %.
        while(( buffer = is.read() ) != '%') {
            // If we do not have any buffer we have encountered the end of the stream.
            if(buffer == -1) {
                // Add the temp buffer to the return.
                output.append(placeholder);
                // And return.
                return;
            }
            // Characters are collected up to the closing '%', which is consumed and dropped; for
            // "%name%" the token is "name".
            placeholder += (char)buffer;
        }

        // Process the placeholder chain and exchange the value.
        for(IPlaceholderHandler<T> handler : placeholderHandler) {
            // Handlers are tried in list order and the first non-null result wins, so list order
            // sets precedence; an empty string counts as a match.
            replacement = handler.handlePlaceholder(placeholder, attributes);
            if(replacement != null) {
                // Found a non empty replacement. Add it to the results.
                output.append(replacement);
                // And break.
                break;
            }
        }

        // If the replacement is still null, add the temp holder to the buffer and try again.
        if(replacement == null) {
            // An unknown token is written back without its delimiters and the closing '%' is
            // treated as a new opening one. For "a %x% b %y%" with y known, "x" is emitted, then "
            // b " becomes a token and is emitted, then "y" is replaced. A null handler list throws
            // here.
            output.append(placeholder);
            processPlaceholder(is, output, attributes);
        }
    }

    /**
     * @return the renderedHandler.
     */
    public IRenderedHandler<T> getRenderedHandler() {
        return renderedHandler;
    }

    /**
     * Sets a new RenderedHandler.
     * @param renderedHandler the renderedHandler to set.
     */
    public void setRenderedHandler(IRenderedHandler<T> renderedHandler) {
        this.renderedHandler = renderedHandler;
    }

    /**
     * The list is created lazily, so getEntry before any handler is added fails once a '%' is met.
     */
    public void addPlaceholderHandler(IPlaceholderHandler<T> placeholderHandler) {
        if(this.placeholderHandler == null) {
            this.placeholderHandler = new LinkedList<IPlaceholderHandler<T>>();
        }
        this.placeholderHandler.add(placeholderHandler);
    }

    /**
     * @param placeholderHandler the placeholderHandler to set.
     */
    public void setPlaceholderHandler(List<IPlaceholderHandler<T>> placeholderHandler) {
        this.placeholderHandler = placeholderHandler;
    }

    /**
     * The Template class.
     */
    public static class Template {

        /** The document template. */
        private Document original;

        /**
         * Default constructor.
         * @param doc - the document template.
         */
        public Template(Document doc) {
            // The parsed document is kept as the master and is never handed out directly.
            original = doc;
        }

        /**
         * Will return a copy of the document template.
         * @return the document template.
         */
        public Document getTemplate() {
            // A clone is returned so callers can alter the document without corrupting the cached
            // master.
            return original.clone();
        }
    }
}
