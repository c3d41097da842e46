/*
 * Evaluates the "rendered" attribute of each element in a jsoup template against a tree node's
 * attributes. Elements whose expression is false are removed and the rest keep their content
 * without the attribute, and the body HTML is returned. An expression is an attribute name read as
 * a boolean, attr==value, attr!=value, attr.ENDSWITH(suffix), or a chain joined by && or by ||.
 * All attribute values come from the injected attribute provider, which must be set before use.
 */
package com.seldetia.solrbrowser.control.tree.template.renderedHandler.impl;

import com.seldetia.solrbrowser.control.tree.ATemplateHandler;
import com.seldetia.solrbrowser.control.tree.template.ATreeRenderedHandler;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RenderedAttributeHandler extends ATreeRenderedHandler {

	/**
	 * Neither side may contain '=', so "type==pdf" gives groups "type" and "pdf", and "a==b==c"
	 * matches nothing.
	 */
	private static final Pattern syntax_equals =Pattern.compile("^([^=]+)==([^=]+)$");
	private static final Pattern syntax_not_equals =Pattern.compile("^([^=]+)!=([^=]+)$");
	/**
	 * Both sides must be word characters, and the character before ENDSWITH may be any single
	 * character, e.g. "path.ENDSWITH(pdf)".
	 */
	private static final Pattern syntax_endsWith =Pattern.compile("^(\\w+).ENDSWITH\\((\\w+)\\)$");
	
	private IAttributeProvider<IStatefulTreeNode> attributeProvider;
	@Override
	public String handleRenderedTags(ATemplateHandler.Template tmpl, IStatefulTreeNode node) {
		Document doc = tmpl.getTemplate();
		return handleRenderedTags(doc, node);
	}
	
	protected String handleRenderedTags(Document doc,	IStatefulTreeNode node) {

		// The matching elements are collected into a list first, so removing one while looping
		// does not skip the others; descendants of a removed element are still evaluated, but they
		// are already detached.
		Elements childTags = doc.getElementsByAttribute("rendered");
		for(Element child : childTags){
			if(!resolveRendered(child, node)){
				child.remove();
			}else{
				child.removeAttr("rendered");
			}
		}
		
		// Remove blank TextNodes 
		doc.textNodes()
		.stream()
		.filter(tn -> tn.isBlank())
		.forEach(tn -> tn.remove());
		
		// Only the body's inner HTML is returned, so anything in the head is dropped.
		return doc.body().html();
	}
	
    public boolean resolveRendered(Element node, IStatefulTreeNode treeNode) {
    	
    	String renderedExpression = node.attr("rendered");
    	boolean result = false;
    	
    	// && is checked first, so an expression containing both && and || is split only on &&;
    	// parts are not trimmed, so spaces around && become part of each name or value.
    	if (!result && renderedExpression.contains("&&") ) {    		
    		String [] parts = renderedExpression.split("&&");
    		result = true;
    		for(int i = 0; i < parts.length && result ; i++){
    			String attributeValue = this.attributeProvider.getAttributeValue(parts[i], treeNode);
    			// A part that satisfies == or != counts as true; any other part is looked up as an
    			// attribute by its full text, so a failed comparison usually yields false because
    			// parseBoolean gives false for null. Example: "a==x&&b" with a="x" and b="true"
    			// gives true; ENDSWITH is not recognised inside a chain.
    			if (matchEquals(parts[i],node,treeNode) || matchNotEquals(parts[i],node,treeNode)) {
                    continue;
                }
    			result = Boolean.parseBoolean(attributeValue);
    		}
    		return result;
    	}else if (renderedExpression.contains("||") ) {    		
    		String [] parts = renderedExpression.split("\\|\\|");
			result = false;
    		// Stops at the first true part; e.g. "a||b==y" with a="false" and b="y" gives true at
    		// the second part.
    		for(int i = 0; i < parts.length && !result ; i++){
    			String attributeValue = this.attributeProvider.getAttributeValue(parts[i], treeNode);
    			
    			if (matchEquals(parts[i],node,treeNode) || matchNotEquals(parts[i],node,treeNode)) {
    				result = true;
    				continue;
                }
    			
    			result = result  ||  Boolean.parseBoolean(attributeValue);
    		}
    		return result;
    	} 
    	
    	
    	// The single-expression forms are tried in order ==, !=, ENDSWITH, and then the bare
    	// boolean attribute; the first one that holds wins.
    	if (!result) {
    		// check for equality
    		result = matchEquals(renderedExpression, node, treeNode);
    	}

    	if (!result) {
    		// check for in-equality 
    		result = matchNotEquals(renderedExpression, node, treeNode);
    	}

    	if (!result) {
    		// check for endsWith 
    		result = matchEndsWith(renderedExpression, node, treeNode);
    	}

    	if (!result) {
    		// nothing was true before, check for single boolean attribute
    		String attributeValue = this.attributeProvider.getAttributeValue(renderedExpression, treeNode);
    		// A missing attribute leaves the result false, which removes the element.
    		if (attributeValue != null) {
    			return Boolean.parseBoolean(attributeValue);
    		}
    	}
        
        return result;
    }

	private boolean matchNotEquals(String renderedExpression, Element node, IStatefulTreeNode treeNode) {        
        Matcher mat = syntax_not_equals.matcher(renderedExpression);
        if (mat.matches()) {
        	String nodeAttribute = mat.group(1);
        	String expectedValue = mat.group(2);
        	String nodeValue = this.attributeProvider.getAttributeValue(nodeAttribute, treeNode);
        	// A missing attribute makes != false rather than true, so "a!=x" hides the element
        	// when a is absent.
        	if (nodeValue != null && ! nodeValue.equals(expectedValue)) {	
        		return true;
			}
        }
        return false;
	}

	private boolean matchEquals(String renderedExpression, Element node, IStatefulTreeNode treeNode) {        
        Matcher mat = syntax_equals.matcher(renderedExpression);
        if (mat.matches()) {
        	String nodeAttribute = mat.group(1);
        	String expectedValue = mat.group(2);
        	String nodeValue = this.attributeProvider.getAttributeValue(nodeAttribute, treeNode);
        	if (nodeValue != null && nodeValue.equals(expectedValue)) {	
        		return true;
			}
        }
        return false;
	}
	
	private boolean matchEndsWith(String renderedExpression, Element node, IStatefulTreeNode treeNode) {        
        Matcher mat = syntax_endsWith.matcher(renderedExpression);
        if (mat.matches()) {
        	String nodeAttribute = mat.group(1);
        	String expectedValue = mat.group(2);
        	String nodeValue = this.attributeProvider.getAttributeValue(nodeAttribute, treeNode);
        	if (nodeValue != null && nodeValue.endsWith(expectedValue)) {	
        		return true;
			}
        }
        return false;
	}

	public IAttributeProvider<IStatefulTreeNode> getAttributeProvider() {
		return attributeProvider;
	}

	@Override
	public void setAttributeProvider(IAttributeProvider<IStatefulTreeNode> attributeProvider) {
		this.attributeProvider = attributeProvider;
	}
}
