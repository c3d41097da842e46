/*
 * Builds HTML diffs between two versions of a document, using the daisy diff library on
 * jsoup-parsed markup. diff() compares two whole version bodies chosen by request parameters.
 * diffSynopsis() instead walks the direct children of the first documentDisplayDiv element on each
 * side, pairs them by id through the shared SynopsisModel state and buildComparisonPairs, diffs
 * each pair, and lays out each non-empty result as two columns. Every path ends in
 * diff(DiffContainer, DiffContainer), which runs the SAX pipeline, strips scripts and the diff top
 * bar, applies configured regex replacements and prefixes image sources.
 */
package com.seldetia.solrbrowser.view.diff;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.documentversion.DocumentVersionBB;
import com.seldetia.solrbrowser.view.paramcontainer.impl.ParamContainerBB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.outerj.daisy.diff.HtmlCleaner;
import org.outerj.daisy.diff.XslFilter;
import org.outerj.daisy.diff.html.HTMLDiffer;
import org.outerj.daisy.diff.html.HtmlSaxDiffOutput;
import org.outerj.daisy.diff.html.TextNodeComparator;
import org.outerj.daisy.diff.html.dom.DomTreeBuilder;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DiffBB
{

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DiffBB.class);

    /**
     * Elements carrying any of these classes do not count as comparable; a pair is still built
     * when the other side is comparable.
     */
    private static final List<String> BLACKLISTED_CLASSES = Arrays.asList("footnote_list");

    protected ParamContainerBB paramContainerBB;
    private DocumentVersionBB documentVersionBB;
    private IConfigurationServiceProvider configuration = null;

    public void setParamContainerBB(final ParamContainerBB paramContainerBB)
    {
        this.paramContainerBB = paramContainerBB;
    }

    public void setDocumentVersionBB(final DocumentVersionBB documentVersionBB)
    {
        this.documentVersionBB = documentVersionBB;
    }

    public IConfigurationServiceProvider getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(IConfigurationServiceProvider configuration)
    {
        this.configuration = configuration;
    }

    /**
     * Compares the complete bodies of the two versions named by the versionListLeft and
     * versionListRight parameters, without pairing elements.
     */
    public String diff()
    {
        String alias = this.paramContainerBB.getParam("alias");
        String leftVersion = this.paramContainerBB.getParam("versionListLeft");
        String rightVersion = this.paramContainerBB.getParam("versionListRight");
        String left = this.documentVersionBB.getDocVersionBody(alias, leftVersion);
        String right = this.documentVersionBB.getDocVersionBody(alias, rightVersion);

        DiffContainer c1 = new DiffContainer(left);
        DiffContainer c2 = new DiffContainer(right);

        return diff(c1, c2);
    }

    /**
     * Iteration state shared by diffSynopsis and the recursive buildComparisonPairs: the two child
     * iterators, the element currently taken from each side, and the pairs collected so far in
     * output order.
     */
    public class SynopsisModel
    {
        public Document rootDocLeft;
        public Document rootDocRight;
        private Iterator<Element> leftIter;
        private Iterator<Element> rightIter;
        private Element leftElement;
        private Element rightElement;

        private List<Pair<Element, Element>> comparisonPairs;
    }

    /**
     * Returns an empty string when either version body is empty. Otherwise only pairs whose diff
     * is non-empty appear in the output, each in its own documentDisplayDiv row.
     */
    public String diffSynopsis()
    {
        String alias = this.paramContainerBB.getParam("alias");
        String leftVersion = getVersionListLeftParam();
        String rightVersion = getVersionListRightParam();
        String left = this.documentVersionBB.getDocVersionBody(alias, leftVersion);
        String right = this.documentVersionBB.getDocVersionBody(alias, rightVersion);

        if (StringUtils.isEmpty(left) || StringUtils.isEmpty(right))
        {
            return "";
        }
        
        SynopsisModel model = new SynopsisModel();
        
        // Compare documents element by element
        model.rootDocLeft = Jsoup.parse(left);
        model.rootDocRight = Jsoup.parse(right);
        model.leftIter = getSynopsisModelLeftIterator(model);
        model.rightIter = getSynopsisModelRightIterator(model);
        model.comparisonPairs = new ArrayList<>();
        
        // Each pass advances both sides once; when the left side runs out, no left element is
        // current, and when the right side runs out, its last element stays current and is
        // compared again with the remaining elements of the left side.
        while (model.leftIter.hasNext() || model.rightIter.hasNext())
        {
            if (model.leftIter.hasNext())
            {
                model.leftElement = model.leftIter.next();
            }
            else
            {
                model.leftElement = null;
            }

            if (model.rightIter.hasNext())
            {
                model.rightElement = model.rightIter.next();
            }

            buildComparisonPairs(model);
        }

        StringBuilder htmlBuilder = new StringBuilder();

        for (Pair<Element, Element> pair : model.comparisonPairs)
        {
            // A missing side is diffed as an empty string, so the other side's content shows up
            // entirely as added or removed.
            DiffContainer c1 = new DiffContainer(pair.getLeft() == null ? "" : pair.getLeft().html());
            DiffContainer c2 = new DiffContainer(pair.getRight() == null ? "" : pair.getRight().html());

            String diffResult = diff(c1, c2);

            if (!diffResult.isEmpty())
            {
                Document diffResultAddedDOM = Jsoup.parse(diffResult);
                // The clone lets each column remove a different kind of change span from its own
                // copy of the same diff result.
                Document diffResultRemovedDOM = diffResultAddedDOM.clone();

                htmlBuilder.append("<div class=\"documentDisplayDiv\">");

                htmlBuilder.append("<div class=\"row\">");

                // The first column drops removed spans and keeps added ones; it is marked orphan
                // when the pair has no right element.
                htmlBuilder.append("<div class=\"col added");
                if (pair.getRight() == null)
                    htmlBuilder.append(" orphan");
                htmlBuilder.append("\">");
                diffResultAddedDOM.select(".diff-html-removed").remove();
                htmlBuilder.append(diffResultAddedDOM.html());
                htmlBuilder.append("</div>");

                htmlBuilder.append("<div class=\"col-auto\"></div>");

                // The second column drops added spans and keeps removed ones; it is marked orphan
                // when the pair has no left element.
                htmlBuilder.append("<div class=\"col removed");
                if (pair.getLeft() == null)
                    htmlBuilder.append(" orphan");
                htmlBuilder.append("\">");
                diffResultRemovedDOM.select(".diff-html-added").remove();
                htmlBuilder.append(diffResultRemovedDOM.html());
                htmlBuilder.append("</div>");

                htmlBuilder.append("</div>");

                htmlBuilder.append("</div>");
            }
        }

        return htmlBuilder.toString();
    }

    /**
     * Pairs elements by id. Example: left children with ids [a, c], right children with ids [a, b,
     * c]. The first pass gives (a, a). In the second pass the left element is c and the right
     * element is b. Since c exists among the right root's children, the code records (null, b),
     * advances the right side to c and recurses, which records (c, c).
     */
    private void buildComparisonPairs(SynopsisModel model)
    {
        // Nothing is recorded when both current elements are null or blacklisted.
        if (!shouldCompareElements(model))
        {
            return;
        }

        // Once one side is exhausted or null, the other element is recorded alone as an orphan
        // pair.
        if (model.leftElement == null || model.rightElement == null)
        {
            model.comparisonPairs.add(Pair.of(model.leftElement, model.rightElement));
            return;
        }

        if (model.leftElement.id().equals(model.rightElement.id()))
        {
            model.comparisonPairs.add(Pair.of(model.leftElement, model.rightElement));
        }
        else
        {
            Element rightRoot = model.rootDocRight.getElementsByClass("documentDisplayDiv").first();
            // Only direct children of the right root are searched, which matches the elements the
            // right iterator walks.
            if (rightRoot.children().stream().anyMatch(ele -> ele.id().equals(model.leftElement.id())))
            {
                // leftElement appears later in the right document,
                // so rightElement is newly added
                model.comparisonPairs.add(Pair.of(null, model.rightElement));
                // The recursion continues only while right elements remain.
                if (model.rightIter.hasNext())
                {
                    model.rightElement = model.rightIter.next();
                    buildComparisonPairs(model);
                }
            }
            else
            {
                // leftElement was not found in right document.
                // removed
                model.comparisonPairs.add(Pair.of(model.leftElement, null));
                // When the left side runs out, the current right element is still paired as added.
                model.leftElement = model.leftIter.hasNext() ? model.leftIter.next() : null;
                // Each left element with no match costs one recursion level, so a long run of such
                // elements deepens the stack.
                buildComparisonPairs(model);
            }
        }
    }

    private boolean shouldCompareElements(SynopsisModel model)
    {
        return isElementComparable(model.leftElement) || isElementComparable(model.rightElement);
    }

    /**
     * Null elements are never comparable; otherwise an element is comparable unless it has a
     * blacklisted class.
     */
    private boolean isElementComparable(Element ele)
    {
        boolean isComparable = ele != null;
        if (isComparable)
        {
            isComparable = !isAnyClassBlacklisted(ele);
        }

        return isComparable;
    }

    private boolean isAnyClassBlacklisted(Element ele)
    {
        boolean blacklistedClassFound = false;
        for (String blacklistedClass : BLACKLISTED_CLASSES)
        {
            blacklistedClassFound = ele.hasClass(blacklistedClass);
            if (blacklistedClassFound)
            {
                break;
            }
        }

        return blacklistedClassFound;
    }

    /**
     * The diff is rendered only when both version parameters are present and name different
     * versions.
     */
    public boolean getIsRendered()
    {
        String leftVersion = getVersionListLeftParam();
        String rightVersion = getVersionListRightParam();
        return !StringUtil.isNullOrEmpty(leftVersion, true) && !StringUtil.isNullOrEmpty(rightVersion, true)
                && !leftVersion.equals(rightVersion);
    }

    public String diff(String fst, String snd)
    {
        DiffContainer c1 = new DiffContainer(fst);
        DiffContainer c2 = new DiffContainer(snd);

        return diff(c1, c2);
    }

    /**
     * Returns null when creating the transformer fails or an IO or SAX error occurs.
     */
    public String diff(DiffContainer fst, DiffContainer snd)
    {
        try
        {
            // The default locale is passed to both text node comparators.
            Locale locale = Locale.getDefault();
            SAXTransformerFactory tf = (SAXTransformerFactory) TransformerFactory.newInstance();

            // The handler from newTransformerHandler copies SAX events unchanged into the stream
            // result set below.
            TransformerHandler result = tf.newTransformerHandler();

            String fstText = getText(fst);
            String sndText = getText(snd);

            InputStream fstStream = new ByteArrayInputStream(fstText.getBytes("UTF-8"));
            InputStream sndStream = new ByteArrayInputStream(sndText.getBytes("UTF-8"));

            InputSource fstSource = new InputSource(fstStream);
            InputSource sndSource = new InputSource(sndStream);

            HtmlCleaner cleaner = new HtmlCleaner();
            DomTreeBuilder fstHandler = new DomTreeBuilder();

            try
            {
                // A parse failure is logged and the comparison still goes ahead with whatever the
                // tree builder holds.
                cleaner.cleanAndParse(fstSource, fstHandler);
            }
            catch (Throwable t)
            {
                LOGGER.error("error cleanAndParse fstSource", t);
            }

            DomTreeBuilder sndHandler = new DomTreeBuilder();

            try
            {
                cleaner.cleanAndParse(sndSource, sndHandler);
            }
            catch (Throwable t)
            {
                LOGGER.error("error cleanAndParse sndSource", t);
            }

            TextNodeComparator leftComparator = new TextNodeComparator(fstHandler, locale);
            TextNodeComparator rightComparator = new TextNodeComparator(sndHandler, locale);

            OutputStream os = new ByteArrayOutputStream();

            result.setResult(new StreamResult(os));
            XslFilter filter = new XslFilter();
            // Filter output goes through the htmlheader.xsl stylesheet before it reaches the
            // result handler.
            ContentHandler contentHandler = filter.xsl(result, "xslfilter/htmlheader.xsl");

            String prefix = "diff";
            HtmlSaxDiffOutput output = new HtmlSaxDiffOutput(contentHandler, prefix);

            // The diffreport and diff wrapper elements must be opened before differ.diff emits its
            // events and closed afterwards in reverse order, or the SAX stream would not be well
            // formed.
            contentHandler.startDocument();
            contentHandler.startElement("", "diffreport", "diffreport", new AttributesImpl());
            contentHandler.startElement("", "diff", "diff", new AttributesImpl());

            HTMLDiffer differ = new HTMLDiffer(output);
            differ.diff(leftComparator, rightComparator);

            contentHandler.endElement("", "diff", "diff");
            contentHandler.endElement("", "diffreport", "diffreport");
            contentHandler.endDocument();

            String completeDoc = os.toString();

            String body = removeUnwantedElements(completeDoc);
            body = removeUnwantedRegex(body);

            // Example: <img class="x" src="pic.png"> becomes <img class="x"
            // src="../resources/pic.png">.
            return replaceImgSrc(body, "../resources/");

        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Text containers whose content lacks a literal "<html>" are wrapped. For example, "<p>x</p>"
     * becomes "<html><head></head><body><p>x</p></body></html>". Containers built from a name and
     * version return the fixed markup assigned first.
     */
    private String getText(DiffContainer container)
    {
        String result = "<html><head></head><body><div>TEST<a href='#'>LINK</a></div></body></html>";
        if (container.isAlreadyText())
        {
            if (!container.getText().contains("<html>"))
            {
                result = "<html><head></head><body>" + container.getText() + "</body></html>";
            }
            else
            {
                result = container.getText();
            }
        }
        return result;
    }

    private String replaceImgSrc(String str, String src)
    {
        // The first group keeps everything up to the opening quote of src, the second keeps the
        // old path, and the third keeps the closing quote. The prefix is inserted between the
        // first and second groups.
        return str.replaceAll("(<img [^>]*src=\")([^\"]+)(\")", "$1" + src + "$2$3");
    }

    private String removeUnwantedElements(String html)
    {
        Document doc = Jsoup.parse(html);

        Elements toRemove = doc.getElementsByTag("script");

        toRemove.addAll(doc.getElementsByClass("diff-topbar"));

        toRemove.remove();

        // Only the body's inner HTML is returned, so anything the stylesheet placed in the head is
        // dropped.
        return doc.body().html();
    }

    private String removeUnwantedRegex(String html)
    {
        // Each key is a regular expression and each value its replacement. They are applied in the
        // map's iteration order, each one to the output of the previous.
        Map<String, String> regexMap = getConfiguration().getStringMapEntry(null,
                PropertieEntry.DOCUMENT_VERSION_DIFF_REPLACE_REGEX_MAP);

        for (Map.Entry<String, String> singleRegex : regexMap.entrySet())
        {
            html = html.replaceAll(singleRegex.getKey(), singleRegex.getValue());
        }

        return html;
    }

    protected String getVersionListLeftParam()
    {
        return paramContainerBB.getParam("versionListLeft");
    }

    protected String getVersionListRightParam()
    {
        return paramContainerBB.getParam("versionListRight");
    }

    /**
     * Protected so the iteration source can be overridden. It requires the parsed document to
     * contain an element with class documentDisplayDiv, because the code calls children() on the
     * result of first().
     */
    protected Iterator<Element> getSynopsisModelLeftIterator(SynopsisModel model)
    {
        return model.rootDocLeft.getElementsByClass("documentDisplayDiv").first().children().iterator();
    }
    
    protected Iterator<Element> getSynopsisModelRightIterator(SynopsisModel model)
    {
        return model.rootDocRight.getElementsByClass("documentDisplayDiv").first().children().iterator();
    }
}
