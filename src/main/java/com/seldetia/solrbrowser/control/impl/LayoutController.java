package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.search.impl.LayoutSearchController;
import com.seldetia.solrbrowser.control.tree.impl.TemplateHandler;
import com.seldetia.solrbrowser.control.tree.impl.TreeDataController;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.AuthController;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.boxcomponent.IBoxComponent;
import com.seldetia.solrbrowser.view.boxcomponent.impl.TabBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;

/**
 * 
 * This is the controller for the dynamic layout. It handles the configured number of columns and the boxes that are assigned
 * to a specific alias in the CDB (configured in PropertyFile). It gathers all resources that are needed to render these boxes.
 * 
 */
public class LayoutController extends ServerController {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LayoutController.class);

    /** Property: The alias of the CDB that holds the instructions for the UI / Layout */
    private static final String LAYOUT_FIELD_VALUE = "com.seldetia.solrbrowser.control.layoutcontroller.layout.value";

    /** Property: The schema for template names. COUNT configurable throught TEMPLATE_COUNT */
    private static final String TEMPLATE_SCHEMA = "com.seldetia.solrbrowser.control.layoutcontroller.layout.template.schema";

    /** Property: Number of templates that will maximum be displayed */
    private static final String TEMPLATE_COUNT = "com.seldetia.solrbrowser.control.layoutcontroller.layout.template.count";

    /**
     * This property names the managed bean of an alternate object for a box.
     * 
     * Note the format: %BOXNAME% is replaced by the lower-case class name of the box, while %OBJECTNAME% is replaced by the
     * lower-case class name of the object it should replace
     */
    private static final String PROPERTY_ALTERNATE_OBJECT = "com.seldetia.solrbrowser.control.layoutcontroller.%BOXNAME%.%OBJECTNAME%";

    /**
     * The LayoutSearchController is the controller that is used to access the individual entries of the layout
     */
    private LayoutSearchController layoutSearchController;
    private AuthController authController;

    /** Prefix for the controller. Used to extract the respective configuration */
    private String propertyPrefix;

    /** Property: This field contains the value that is set in the CDP to access this template entry */
    private String layoutValue;

    /** Property: Format of the template file for the layout */
    private String templateSchema;

    /**
     * This list contains the already parsed and initialized templates that will be made available by the getTemplate method. Their
     * file will be specified by the PROPERTY{@link #TEMPLATE_SCHEMA}.
     */
    private List<String> templates;

    /**
     * This list contains the column identifiers
     */
    private List<String> columnAliases;

    /** Contains the currently selected box to be displayed */
    private IBoxComponent currentBox;
    private String cockpitBoxAlias;

    /** List of all spaltenbox roots */
    private List<String> spaltenBoxRoots;

    /**
     * This field contains the information on which navbar entry has been selected. It is used to assign a css class for "active"
     * and therefore to highlight the selected entry
     */
    private String activeNavbarEntry;

    /** Accessing the current browser tree */
    private TreeDataController treeController;
    private TemplateHandler templateHandler;

    /**
     * Gets the layout value and initializes the templates
     */
    @PostConstruct
    public void init() {
        // The list is created before any early return so preRenderView and getRootNodeForDocument
        // never see null, even when configuration is missing.
        spaltenBoxRoots = new ArrayList<>();
        layoutValue = getConfiguration().getString(LAYOUT_FIELD_VALUE);
        if (StringUtil.isNullOrEmpty(layoutValue)) {
            LOGGER.debug("Error while initializing: property " + LAYOUT_FIELD_VALUE + " wasn't set.");
        }

        templateSchema = getConfiguration().getString(TEMPLATE_SCHEMA);
        if (StringUtil.isNullOrEmpty(templateSchema)) {
            LOGGER.debug("Error while initializing: property " + TEMPLATE_SCHEMA + " wasn't set.");
        }
        initTemplates();

        if (templates == null || templates.isEmpty()) {
            LOGGER.debug("Error while initializing: Templates were not configured. Please check the corresponding "
                    + "properties.");
        } else {
            // Called here to fill columnAliases; the row-1 call below depends on it.
            getTemplate();
            getBoxElementsForRow(1); // init DATA
        }
    }

    /**
     * Determines the number of columns that will be displayed and returns the template that is associated with those. Using this
     * information it is possible to call {@link #getBoxElementsForRow(int)}.
     * 
     * @return String with the template name. If no columns were found the output will be the error "NoColumnsFoundInCDP"
     */
    public String getTemplate() {
        // Re-reads the property only when a value is already set; an empty layoutValue stays empty
        // and is passed on as is.
        if (!StringUtil.isNullOrEmpty(layoutValue)) {
            layoutValue = getConfiguration().getString(LAYOUT_FIELD_VALUE);
        }
        // Every call refreshes columnAliases, which getBoxElementsForRow reads, so this must run
        // before rows are requested.
        columnAliases = layoutSearchController.getLayoutColumns(layoutValue); // depends on layoutValue

        if (columnAliases == null || columnAliases.isEmpty()) {
            LOGGER.error("NoColumnsFoundInCDP");
            return "NoColumnsFoundInCDP";
        } else {
            // Template index is column count minus one, so three columns pick the third template;
            // more columns than TEMPLATE_COUNT throws IndexOutOfBoundsException.
            return templates.get(columnAliases.size() - 1);
        }
    }

    /**
     * Initializes all templates that are available according to {@link #TEMPLATE_COUNT} and {@link #TEMPLATE_SCHEMA} and saves
     * them to the {@link #templates} field
     */
    private void initTemplates() {
        templates = new ArrayList<String>();
        if (!StringUtil.isNullOrEmpty(templateSchema)) {
            templateSchema = getConfiguration().getString(TEMPLATE_SCHEMA);
        }

        int z = 1;
        String tmpl = templateSchema;

        // Defaults to one template when the count is not configured.
        int max = getConfiguration().getInt(TEMPLATE_COUNT, 1);

        // With TEMPLATE_COUNT 3 and schema "layout%COUNT%" this yields layout1, layout2, layout3;
        // a null schema leaves the list empty.
        for (z = 1; tmpl != null && z <= max; z++) {
            templates.add(tmpl.replace("%COUNT%", Integer.toString(z)));
        }
    }

    /**
     * This Method gets all elements of a specified row. It uses the layoutSearchController to fetch the based information and
     * returns a list of {@link IBoxComponent}
     * 
     * @param rownumber
     *            The rownumber. Note that the first row has number 1
     * @return List<IBoxComponent> containing the data for the specified rownumber
     */
    public List<IBoxComponent> getBoxElementsForRow(int rownumber) {

        if (columnAliases == null || columnAliases.isEmpty()) {
            LOGGER.debug("No aliases for the columns could be found while trying to determine the boxes. "
                    + "Maybe getTemplate wasn't called?");
            // Returns null rather than an empty list, so callers must check for null.
            return null;
        }

        // Rows are 1-based; row 0 or a row beyond the number of columns throws
        // IndexOutOfBoundsException.
        List<ITreeNodeData> treeNodes = layoutSearchController.getLayoutColumnEntries(columnAliases.get(rownumber - 1)); // depends
                                                                                                                        // on
                                                                                                                        // columnAliases

        List<IBoxComponent> boxes = new ArrayList<IBoxComponent>();

        convertTreeNodesToBoxes(treeNodes, boxes);

        return boxes;
    }

    /**
     * This method gathers {@link ITreeNodeData} that are configured to be displayed in the navbar
     * 
     * @return List<String> the list containing all the rendered html sections
     * 
     */
    public List<String> getNavbar() {

        List<String> navbar = new ArrayList<>();
        String actualTemplate = FileUtil.getFileContent(getConfiguration()
                .getString("com.seldetia.solrbrowser.layout.control.navbar.template"));
        String smartappTemplate = FileUtil.getFileContent(getConfiguration()
                .getString("com.seldetia.solrbrowser.layout.control.navbar.smartapp.template"));
        for (ITreeNodeData entry : layoutSearchController.getNavbarEntries()) {
            // splitCargo needs a non-null cargo; a cargo without key:value pairs becomes a single
            // "alias" entry.
            HashMap<String, String> cargoPairs = splitCargo(entry.getCargo());
            String templateBuffer = actualTemplate;
            String boxtype = entry.getType();
            if (boxtype == null) {
                continue;
            }
            // Remembers the cockpit alias; preRenderView uses it to decide whether the navbar must
            // be rebuilt and which entry is active.
            if (boxtype.equals("Cockpitbox")) {
                cockpitBoxAlias = cargoPairs.get("alias");
            }
            if (boxtype.equals("smartapp")) {
                templateBuffer = smartappTemplate;
                if (cargoPairs.containsKey("demo")) {
                    // The noAccess link is shown only when demo is "no" and the user may enter a
                    // licence code; every other case opens the cargo URL in a new window.
                    if (cargoPairs.get("demo").equals("no") && authController.authorize(AuthAction.ENTER_LIC_CODE)) {
                        templateBuffer = templateBuffer.replace("%URL%", getConfiguration().getString("navbar.noAccess.url"));
                        templateBuffer = templateBuffer.replace("%TARGET%", "_self");
                    } else {
                        templateBuffer = templateBuffer.replace("%URL%", cargoPairs.get("URL"));
                        templateBuffer = templateBuffer.replace("%TARGET%", "_blank");
                    }
                } else {
                    // Without a demo key the whole raw cargo string is used as the URL.
                    templateBuffer = templateBuffer.replace("%URL%", entry.getCargo());
                }
            }
            templateBuffer = templateBuffer.replace("%ENTRY_TITLE%", entry.getTitle());
            templateBuffer = templateBuffer.replace("%BOXTYPE%", boxtype);
            if (cargoPairs.containsKey("alias")) {
                // Spaltenbox aliases are collected without duplicates because the navbar may be
                // built repeatedly.
                if (boxtype.equals("Spaltenbox") && !spaltenBoxRoots.contains(cargoPairs.get("alias"))) {
                    spaltenBoxRoots.add(cargoPairs.get("alias"));
                }
                templateBuffer = templateBuffer.replace("%ROOT%", cargoPairs.get("alias"));
                // The active marker compares against "type|alias", the same format preRenderView
                // writes into activeNavbarEntry.
                templateBuffer = templateBuffer.replace("%ACTIVE%", (entry.getType() + "|" + cargoPairs.get("alias"))
                        .equals(activeNavbarEntry) ? "active" : "");
            }
            templateBuffer = templateBuffer.replace("%BOXTREEPREFIX%", "tree." + entry.getType().toLowerCase() + ".");
            navbar.add(templateBuffer);
        }

        return navbar;
    }

    /**
     * This method takes a list of {@link ITreeNodeData} and uses the type to create a corresponding {@link IBoxComponent}
     * instance based on the {@link BoxComponents} enumeration.
     * 
     * @param source
     *            List<ITreeNodeData> Input list of tree nodes
     * @param target
     *            List<IBoxComponent> Output list of box components
     */
    private void convertTreeNodesToBoxes(List<ITreeNodeData> source, List<IBoxComponent> target) {
        for (ITreeNodeData entry : source) {
            if (StringUtil.isNullOrEmpty(entry.getType())) {
                continue;
            }

            // iterate through the enum values
            for (BoxComponents box : BoxComponents.values()) {
                // if the names match create an instance of the instantiator
                if (entry.getType().equals(box.getTreenodetype())) {
                    IBoxComponent boxToAdd = null;
                    // instantiateBox receives null and must return the new instance itself.
                    boxToAdd = box.instantiateBox(boxToAdd);
                    if (boxToAdd == null) {
                        // This continue only skips to the next enum value, so a null box is never
                        // added to the target.
                        continue;
                    } else {
                        boxToAdd.setTitle(entry.getTitle());
                        if (box.usesSrc()) {
                            HashMap<String, String> cargoPairs = splitCargo(entry.getCargo());
                            // Tab boxes keep the raw alias as src; all other source-using boxes
                            // resolve it to document content.
                            if (box.equals(BoxComponents.TABBOX)) {
                                boxToAdd.setSrc(cargoPairs.get("alias"));
                                if (cargoPairs.containsKey("maxItems")) {
                                    // A non-numeric maxItems value throws NumberFormatException
                                    // and aborts the whole conversion.
                                    int maxEntries = Integer.parseInt(cargoPairs.get("maxItems"));
                                    ((TabBox) boxToAdd).setMaxEntries(maxEntries);
                                }
                            } else {
                                try {
                                    boxToAdd.setSrc(evaluateDocSrc(cargoPairs.get("alias")));
                                } catch (NullPointerException npe) {
                                    // A failed lookup of the document source falls back to an
                                    // empty src instead of dropping the box.
                                    boxToAdd.setSrc("");
                                }
                            }
                        }
                        setManagedProperties(box, boxToAdd);

                    }

                    target.add(boxToAdd);
                }
            }
        }
    }

    /**
     * Passes the managed properties (being a member of this class) to the respective receiver and converts them if necessary
     * 
     * @param boxType
     *            Type of the box for proper assignment of fields
     * @param targetComponent
     *            Instantiated component of interface type IBoxComponent
     */
    private void setManagedProperties(BoxComponents boxType, IBoxComponent targetComponent) {
        for (BoxProperties prop : boxType.getBoxProperties()) {
            switch (prop) {
            case AUTHCONTROLLER:
                targetComponent.handleBoxProperties(prop, authController);
                break;
            case MODELFACADE:
                targetComponent.handleBoxProperties(prop, modelFacade);
                break;
            case SERVERMODELFACADE:
                targetComponent.handleBoxProperties(prop, modelFacade);
                break;
            case CONFIGURATION:
                targetComponent.handleBoxProperties(prop, getConfiguration());
                break;
            case PROPERTYPREFIX:
                targetComponent.handleBoxProperties(prop, this.propertyPrefix + boxType.getPropertySuffix());
                break;
            case TREECONTROLLER:
                // Lower-case simple class names build the property key that may name an alternate
                // tree controller bean for this box.
                String targetComponentName = targetComponent.getClass().getSimpleName().toLowerCase();
                String treeDataControllerName = treeController.getClass().getSimpleName().toLowerCase();
                String objName = getConfiguration().getString(
                        PROPERTY_ALTERNATE_OBJECT.replace("%BOXNAME%", targetComponentName).replace("%OBJECTNAME%",
                                treeDataControllerName));
                if (objName != null) {
                    FacesContext context = FacesContext.getCurrentInstance();
                    // The alternate bean is resolved through EL and given the current root node,
                    // so it shows the same subtree as the default controller.
                    TreeDataController ctrl = context.getApplication().evaluateExpressionGet(context,
                            "#{" + objName + "}", TreeDataController.class);
                    ctrl.setRootNodeAlias(treeController.getRootNode());
                    targetComponent.handleBoxProperties(prop, ctrl);
                } else {
                    targetComponent.handleBoxProperties(prop, treeController);
                }
                break;
            case TEMPLATEHANDLER:
                targetComponent.handleBoxProperties(prop, templateHandler);
                break;
            }
        }
    }

    /**
     * This method deals with the special case of doc fields. Using this method it is possible to extract document field contents
     * from the cargo.
     * 
     * @param cargo
     *            The configured cargo containing the alias
     * @return String The value of the document field
     */
    private String evaluateDocSrc(String cargo) {
        return layoutSearchController.getSrcForCargo(cargo);
    }

    /**
     * @return the layoutSearchController
     */
    public LayoutSearchController getLayoutSearchController() {
        return layoutSearchController;
    }

    /**
     * @param searchController
     *            the layoutSearchController to set
     */
    public void setLayoutSearchController(LayoutSearchController searchController) {
        this.layoutSearchController = searchController;
    }

    public AuthController getAuthController() {
        return authController;
    }

    public void setAuthController(AuthController authcontroller) {
        this.authController = authcontroller;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.control.ServerController#getPropertyPrefix()
     */
    @Override
    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.seldetia.solrbrowser.control.ServerController#setPropertyPrefix(java.lang.String)
     */
    @Override
    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    public TreeDataController getTreeController() {
        return treeController;
    }

    public void setTreeController(TreeDataController treecontroller) {
        this.treeController = treecontroller;
    }

    /**
     * Sets the current box by instantiating the correct type of box. Furthermore this method assigns the predefined properties.
     * For further information, see also the {@link BoxComponents} enum.
     * 
     * @param box
     *            Parameter designating the box component and therefore the type that should be loaded.
     */
    public void setCurrentBox(String box) {
        for (BoxComponents entries : BoxComponents.values()) {
            // Matching uses the tree node type string; the first enum entry that matches wins.
            if (entries.getTreenodetype().equals(box)) {
                // Instantiate Box with correct type:
                this.currentBox = entries.instantiateBox(currentBox);
                // these properties are handled for every possible currentBox instance.
                setManagedProperties(entries, this.currentBox);
                return;
            }
        }
        // An unknown non-empty box name leaves the previous currentBox in place; only null or
        // empty clears it.
        if (box == null || "".equals(box)) {
            this.currentBox = null;
        }
    }

    public IBoxComponent getCurrentBox() {
        return currentBox;
    }

    public String getRootNodeForDocument(String aliasChain) {
        // Returns the first root contained anywhere in the chain, so root aliases that are
        // substrings of one another depend on list order.
        for (String root : spaltenBoxRoots) {
            if (aliasChain.contains(root)) {
                return root;
            }
        }
        return "";
    }

    public String getActiveNavbarEntry() {
        // Lazily defaults to the start page and stores that value.
        if (activeNavbarEntry == null) {
            this.activeNavbarEntry = "Startseite";
            return "Startseite";
        }
        return activeNavbarEntry;
    }

    public TemplateHandler getTemplateHandler() {
        return templateHandler;
    }

    public void setTemplateHandler(TemplateHandler templateHandler) {
        this.templateHandler = templateHandler;
    }

    /**
     * This method is called whenever the site is loaded to set the correct values for the navbar
     */
    public void preRenderView() {
        String alias = getParam("alias");
        String rootAlias = getNavbarEntry(alias);
        // The navbar is built here only if no roots or cockpit alias were collected yet, because
        // the checks below need them.
        if (spaltenBoxRoots.isEmpty() || cockpitBoxAlias == null) {
            this.getNavbar();
        }
        if (spaltenBoxRoots.contains(rootAlias)) {
            activeNavbarEntry = "Spaltenbox|" + rootAlias;
            // The tree must get the root before the Spaltenbox is created, since
            // setManagedProperties passes the tree controller on.
            treeController.setRootNodeAlias(rootAlias);
            this.setCurrentBox("Spaltenbox");
        } else if (cockpitBoxAlias != null && cockpitBoxAlias.equals(rootAlias)) {
            activeNavbarEntry = "Cockpitbox|" + rootAlias;
        } else {
            activeNavbarEntry = "Startseite";
        }
    }

    public void setActiveNavbarEntry(String activeNavbarEntry) {
        this.activeNavbarEntry = activeNavbarEntry;
    }

    /**
     * This method takes a CDB entry like type|key1:value1|key2:value2 and produces a hashmap of it in the format {
     * [key1,value1];[key2,value2] }
     * 
     * @param cargo
     *            The string containing the compact notation of the cargo
     * @return HashMap<String, String> containing the key/values of the cargo
     */
    public HashMap<String, String> splitCargo(String cargo) {
        HashMap<String, String> ret = new HashMap<String, String>();
        // "type|alias:a|maxItems:5" gives {alias=a, maxItems=5}; the leading type has no colon and
        // is dropped.
        for (String keyValuePairs : cargo.split("\\|")) {
            if (keyValuePairs.contains(":")) {
                // Only the first ':' separates key and value, and "key:" with nothing after it
                // gives an empty value.
                String[] keyAndValue = keyValuePairs.split(":", 2);
                ret.put(keyAndValue[0], keyAndValue[1]);
            }
        }
        if (ret.isEmpty()) {
            ret.put("alias", cargo);
        }
        return ret;
    }

    public String getCockpitBoxAlias() {
        return cockpitBoxAlias;
    }

    public void setCockpitBoxAlias(String cockpitBoxAlias) {
        this.cockpitBoxAlias = cockpitBoxAlias;
    }

    /**
     * This method determines the root node for the proposed root node. If it is not a known spaltenbox root, the alias of its
     * parent on the level below the configured box root level is used.
     * 
     * @param proposedRoot
     *            The input root node
     * @return String containing the definitive root node
     */
    public String evaluateRoot(String proposedRoot) {
        String root = proposedRoot;

        int rootLevel = getConfiguration().getInt(getPropertyPrefix() + "boxRootLevel", 2);
        // The configured level is shifted by one here but not in getNavbarEntry, so the two
        // methods look at different tree levels.
        rootLevel = rootLevel + 1;

        if (!spaltenBoxRoots.contains(root)) {
            List<ITreeNodeData> parents = treeController.getParents(proposedRoot);
            for (ITreeNodeData node : parents) {
                // If several parents share the level, the last one in the list wins.
                if (node.getLevel() == rootLevel) {
                    root = node.getAlias();
                }
            }
        }
        return root;
    }

    public String getNavbarEntry(String alias) {
        int rootLevel = getConfiguration().getInt(getPropertyPrefix() + "boxRootLevel", 2);
        List<ITreeNodeData> parents = treeController.getAbsoluteParents(alias);
        String rootAlias = alias;
        for (ITreeNodeData node : parents) {
            // Unlike evaluateRoot, this compares against boxRootLevel unshifted and starts from
            // absolute parents; without a match the input alias is returned.
            if (node.getLevel() == rootLevel) {
                rootAlias = node.getAlias();
            }
        }
        return rootAlias;
    }

}
