package com.seldetia.solrbrowser.control.tree.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.tree.ATemplateHandler;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.control.tree.template.IRenderedHandler;
import com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl.NodeAttributeProvider;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;

import java.util.LinkedList;
import java.util.List;

/**
 * <h1>TemplateHandler</h1>
 * <p>
 * The TemplateHandler offers methods to find the best template to transform an {@link IStatefulTreeNode} into a
 * {@link String}
 * </p>
 * <b>Dependencies:</b>
 * <ul>
 * <li>ATemplateHandler</li>
 * </ul>
 * 
 * 
 */
public class TemplateHandler extends ATemplateHandler< IStatefulTreeNode> {
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** provides node attributes to renderers/placeholderhandlers */
	private NodeAttributeProvider attributeProvider;
	
	/** tree controller accessed by AttributeProvider */
	private ITreeDataController treeController;
	
	private boolean init = false;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Default constructor
	 */
	public TemplateHandler() {
		attributeProvider = new NodeAttributeProvider(); // this attributeProvider should be filled with data when the tree controller is set
	}

	/**
	 * Runs once as soon as a configuration is available; registers this handler at the attribute provider if the
	 * full tree implementation is configured
	 */
	protected void initialize() {
		if (!init && getConfiguration() != null ) {
			init = true;

			// The handler is registered at the attribute provider only when the full tree
			// implementation is configured.
			if(getConfiguration().getBooleanEntry(super.propertyPrefix, PropertieEntry.USE_FULL_TREE_IMPL)){
				attributeProvider.setHandler( this);
			}
		}
	}
	
	/**
	 * Creates the text for the tree node
	 * 
	 * @param node data source of the text
	 * @return entry for the node created by template
	 */
	@Override
	public String getEntry( final IStatefulTreeNode node) {
		initialize();
		String entry = "";
		Template tmpl = getTemplate( node);
		entry = doReplacements( tmpl, node);
		return entry;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// PROTECTED METHODS
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Find and returns the template for entry creation. Uses the alias of the node first. If there is no template with
	 * alias available, the type of the node will be used. If there is again no template found, the docID will be used.
	 * 
	 * @param node node data source
	 *
	 * @return the template to find
	 */
	@Override
	protected Template getTemplate( final IStatefulTreeNode node ) {
		// Called here as well because getTemplate can be called without going through getEntry.
		initialize();
		ITreeNodeData nodeData = node.getData();
		String alias = nodeData.getAlias();
		String templatePath = getConfiguration().getStringEntry( super.propertyPrefix, PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH, alias);
		
		// A path equal to the default path means no template is configured for the alias, so the
		// node type is tried next.
		if( getConfiguration().getStringEntry( super.propertyPrefix, PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH, "").equals( templatePath)) {
			// First look after documents with equal type
			templatePath = getConfiguration().getStringEntry( super.propertyPrefix, PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH, nodeData.getType());
			
			// If no template was found, look after documents with equal content type
			if( getConfiguration().getStringEntry( super.propertyPrefix, PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH, "").equals( templatePath) && nodeData.getDocID() != null){
				// Only a docID with exactly one dot is used, and its second part is taken as the
				// content type. Example: "report.pdf" looks up "pdf", while "a.b.c" is skipped.
				String[] docParts = nodeData.getDocID().split( "\\.");
				if (docParts.length == 2){ // Content type
					templatePath = getConfiguration().getStringEntry( super.propertyPrefix, PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH, docParts[1]);
				}
			}
		}
		
		return getTemplate( templatePath);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// GETTER/SETTER
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public IRenderedHandler< IStatefulTreeNode> getRenderedHandler() {
		return renderedHandler;
	}
	
	@Override
	public void setRenderedHandler( final IRenderedHandler< IStatefulTreeNode> renderedHandler) {
		this.renderedHandler = renderedHandler;
		updateAttributeProvider();
	}
	
	@Override
	public void addPlaceholderHandler( final IPlaceholderHandler< IStatefulTreeNode> placeholderHandler) {
		// The list is created lazily, so the first added handler does not hit null.
		if( this.placeholderHandler == null) { this.placeholderHandler = new LinkedList<>(); }
		this.placeholderHandler.add( placeholderHandler);
		updateAttributeProvider();
	}
	
	@Override
	public void setPlaceholderHandler( final List< IPlaceholderHandler< IStatefulTreeNode>> placeholderHandler) {
		this.placeholderHandler = placeholderHandler;
		updateAttributeProvider();
	}
	
	public ITreeDataController getTreeController() { return treeController; }
	
	public void setTreeController( final ITreeDataController treeController) {
		this.treeController = treeController;
		updateAttributeProvider();
	}
	
	public NodeAttributeProvider getAttributeProvider() { return attributeProvider; }
	
	/**
	 * Pushes the current provider and controller to every renderer and placeholder handler; each
	 * setter calls it so newly attached handlers share the same provider.
	 */
	private void updateAttributeProvider() {
		attributeProvider.setTreeController( treeController);
		if( renderedHandler != null) { renderedHandler.setAttributeProvider( attributeProvider); }
		if( placeholderHandler != null && !placeholderHandler.isEmpty()) {
			for( IPlaceholderHandler< IStatefulTreeNode> placeholderHandler : this.placeholderHandler) {
				placeholderHandler.setAttributeProvider( attributeProvider);
			}
		}
	}
	public void setAttributeProvider( final IAttributeProvider< IStatefulTreeNode> attributeProvider) {
		// Providers of another type are ignored and the current one stays in place.
		if( attributeProvider instanceof NodeAttributeProvider) {
			this.attributeProvider = ( NodeAttributeProvider)attributeProvider;
			updateAttributeProvider();
		}
	}
}
