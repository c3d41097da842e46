/*
 * Renders a JSF panel whose children are tabs, each holding a header as first child and a body as
 * second, and decides which bodies are shown. setOpenTabs reads the "openTab" attribute on decode,
 * on each isRendered check and in encodeBegin, and passes it to the switchTab overloads, which
 * either toggle bodies (multiTabs) or show at most one. encodeBegin then sizes heads and bodies
 * and writes the wrapping div with a script creating the client-side outlookJS object, and
 * encodeEnd closes the div. The child list is cached in childrenList, and the index of a tab moved
 * to the end is kept in the state helper as "movedTab".
 */
package com.seldetia.solrbrowser.outlook;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.tag.TagUtils;

import java.io.IOException;
import java.util.List;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ResourceDependencies({ @ResourceDependency(library = "standard", name = "shiTag.css",target="head"),
	@ResourceDependency(library = "js", name = "shiTag.js",target="head") })
@FacesComponent(value = "com.seldetia.solrbrowser.tag.OutlookComponent", createTag = true, tagName = "outlook", namespace = "http://com.seldetia.solrbrowser.tag/jsf/component")
public class OutlookComponent extends UIPanel
{

    static final String OUTLOOK_COMPONENT_FAMILY = "com.seldetia.solrbrowser.tag.outlook";

    // A null renderer type makes JSF call this component's own encode methods instead of a
    // separate renderer.
    static final String OUTLOOK_COMPONENT_RENDERER_TYPE = null;
    
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(OutlookComponent.class);

    private static final String COMPONENT_STYLECLASS = "outlookDiv";

    // Filled lazily by getChildren; the tab methods index into it directly, so it must be loaded
    // before they run.
    private List<UIComponent>   childrenList         = null;

    private boolean             multiTabs            = false;

    private boolean             ajax                 = false;

    private String              clickedTab;

    private boolean             fullHeadClick        = true;

    private boolean             openTabLast          = false;

    // Applying openTab first lets children see their final rendered flags while they decode.
    @Override
	public void processDecodes(FacesContext context) {
    	setOpenTabs();
    	super.processDecodes(context);
		
	}

    @Override
    public java.lang.String getRendererType()
    {
        return OUTLOOK_COMPONENT_RENDERER_TYPE;
    }

    @Override
    public java.lang.String getFamily()
    {
        return super.getFamily();
    }

    // A list is typed by its first element only. An empty list, an empty string or the text "null"
    // opens tab 0; when the attribute is absent, no branch matches and nothing is switched.
    @SuppressWarnings("unchecked")
    private void setOpenTabs() {

    	if ( getAttributes().get("openTab") instanceof java.util.List ) {
            List<?> paramOpenTab = (List<Object>) getAttributes().get("openTab"); // String and Integer possible
            if ( paramOpenTab != null && !paramOpenTab.isEmpty() )
            {
            	if ( paramOpenTab.get(0) instanceof String) {
            		for ( String open : (List<String>) paramOpenTab )
            		{
            			switchTab(open);
            		}
            	} else if ( paramOpenTab.get(0) instanceof Integer) {  
            		for ( int open : (List<Integer>) paramOpenTab )
            		{
            			switchTab(open);
            		}            		
            	}
            } else { // set first tab active
            	switchTab(0);
            }
        } else if ( getAttributes().get("openTab") instanceof String ) {
            // A literal "null" string is treated like an empty one and opens the first tab.
            String paramOpenTab = String.valueOf(getAttributes().get("openTab"));
            if ( !paramOpenTab.equals("null") && !paramOpenTab.isEmpty() )
            {
            	switchTab(paramOpenTab);
            } else { // set first tab active
            	switchTab(0);
            }
        } else if ( getAttributes().get("openTab") instanceof Integer) {
            // The Integer is turned into text and parsed back into the same index.
            String paramOpenTab = String.valueOf(getAttributes().get("openTab"));
            if ( !paramOpenTab.equals("null") && !paramOpenTab.isEmpty() )
            {
            	switchTab(Integer.parseInt(paramOpenTab));
            } else { // set first tab active
            	switchTab(0);
            }
        }    	
    }
    
    @Override
    public void encodeBegin( FacesContext context ) throws IOException
    {

        // String.valueOf turns absent attributes into the text "null", which is why the checks
        // below compare against "null".
        String id = String.valueOf(getAttributes().get("id"));

        String style =  String.valueOf(getAttributes().get("style"));
        String styleClass = String.valueOf(getAttributes().get("styleClass"));
        String heightUnit = String.valueOf(getAttributes().get("heightUnit"));        
        if ( heightUnit.equals("null") )
        {
        	heightUnit = "px";
        }

        // Only a present, non-empty value overrides the field; Boolean.parseBoolean gives true
        // only for "true" in any case, so any other text means false.
        if ( getAttributes().get("fullHeaderClick") != null && !String.valueOf(getAttributes().get("fullHeaderClick")).isEmpty() )
        {
            fullHeadClick = Boolean.parseBoolean(String.valueOf(getAttributes().get("fullHeaderClick")));
        }
        
        float headerHeight = 0f;
        if ( getAttributes().get("headerHeight") != null ) {
        	// A non-numeric value makes Float.parseFloat throw NumberFormatException.
        	headerHeight  = Float.parseFloat(String.valueOf(getAttributes().get("headerHeight")));
        }
        
        // Default gap between stacked headers, in heightUnit.
        int marginTabs = 3;
        if ( getAttributes().get("marginTabs") != null ) {
        	marginTabs  = Integer.parseInt(String.valueOf(getAttributes().get("marginTabs")));
        }

        // Re-applies openTab so the bodies' rendered flags are settled before active heads and
        // heights are worked out.
        setOpenTabs();
        int hiddenTabs = 0;

		// Counts tabs hidden entirely, not closed bodies; they are left out of the height below.
		for ( int i = 0; i < childrenList.size(); i++) {
			if ( !childrenList.get(i).isRendered() ) {				
				hiddenTabs++;
			}
		}

        if ( !isMultiTabs() )
        {
            // Each tab gets height (headerHeight + marginTabs) times visible tabs minus one: with
            // 4 children, 1 hidden, headerHeight 30 and marginTabs 3, that is 33 × 2 = 66.
            for ( UIComponent tab : childrenList )
            {
                if ( tab instanceof TabComponent )
                {
                    TheadComponent head = TagUtils.getFirstChildOfType(tab, TheadComponent.class);
                    TbodyComponent body = TagUtils.getFirstChildOfType(tab, TbodyComponent.class);

                    if ( head != null )
                    {
                        head.setAjax(isAjax());
                        
                        // Only the head whose body is currently shown is marked active.
                        if ( body != null && body.isRendered() ) {
                        	head.setActiveTab(true);
                        }
                    }
                    if ( body != null )
                    {
                    	body.setHeightUnit(heightUnit);
                    	// Without headerHeight the body gets 30, and headerHeight then stays 30
                    	// for every later tab and for the tab heights.
                    	if ( headerHeight > 0 ) {
                    		body.setHeight(headerHeight);
                    	} else {
                    		if ( !body.getChildren().isEmpty() ) {
                        		LOGGER.error("Set headerHeight and marginTabs if you use youre custom header!");                            			
                    		}                    		                    		
                    		headerHeight = 30.0f;
                    		body.setHeight(headerHeight);	
                    	}
                    }
                    ((TabComponent)tab).setHeight((headerHeight + (float) marginTabs) * (childrenList.size() - hiddenTabs -1));
                    ((TabComponent)tab).setHeightUnit(heightUnit);
                }
            }
        }

        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("div", this);

        writer.writeAttribute("id", id, "id");

        if ( !style.equals("null") )
        {
            writer.writeAttribute("style", style, "style");
        }

        if ( !styleClass.equals("null") )
        {
            writer.writeAttribute("class", styleClass, "styleClass");
        }
        else
        {
            writer.writeAttribute("class", COMPONENT_STYLECLASS, "styleClass");
        }

        // Declares a global script variable named id + "OJS" from the id and the ajax flag, so the
        // id must form a valid JavaScript identifier.
        writer.write("<script type='text/javascript'> var " + id + "OJS = new outlookJS('" + id + "'" + ", " + isAjax()
                + ");</script>");
        if ( !isAjax() )
        {
            // Outside ajax mode a hidden field named clickedTab, with id id + "_input", is written
            // with the value "false" and posted with the form.
            writer.write("<input type='hidden' name='clickedTab' value='false' id='" + id + "_input' />");
        }
    }

    @Override
    public void encodeEnd( FacesContext context ) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        
        // Closes the div from encodeBegin; children are written between the two by encodeChildren.
        writer.endElement("div");        
        
    }

    @Override
    public void encodeChildren( FacesContext context ) throws IOException
    {
        List<UIComponent> children = getChildren();
        for ( UIComponent child : children )
        {
            // encodeAll skips children that are not rendered, so hidden tabs produce no markup.
            child.encodeAll(context);
        }
    }

    @Override
    public List<UIComponent> getChildren() {
    	
    	// Caches the live JSF child list, so adds made through childrenList change the real
    	// children.
    	if ( childrenList == null ) {
    		childrenList = super.getChildren();
    	}
    	return childrenList;
    }

    public void switchTab( String tabID )
    {
        // The text "null" or an empty id switches nothing.
        if ( !tabID.equals("null") && !tabID.isEmpty() )
        {
        	if ( childrenList == null ) {
        		getChildren();
        	}

        	if ( isMultiTabs() ) {
				for ( int i = 0; i < childrenList.size(); i++)
				{
					if ( childrenList.get(i).getId().equals(tabID) )
					{
						// Toggles the body of each child whose id matches.
						childrenList.get(i).getChildren().get(1).setRendered(!childrenList.get(i).getChildren().get(1).isRendered());
					}
				}
            } else {
            	// Restores the page order first so that index i means the same tab on every call.
            	putBackOpenTab();

            	int openTab = 0;
            	int childlistnumber = 0;
				for ( int i=0; i < childrenList.size(); i++ )
				{
					// childlistnumber holds the index opened in place of a hidden tab; skipping it
					// keeps that body open. Zero means none, since such a tab is never at index 0.
					if ( childlistnumber == 0 || childlistnumber != i ) {

						// body from all Tabs disable
						childrenList.get(i).getChildren().get(1).setRendered(false);

						if ( childrenList.get(i).getId().equals(tabID) ) {
							// handle this tab as clicked; a hidden tab opens the following one
							if ( childrenList.get(i).isRendered() ) {
								childrenList.get(i).getChildren().get(1).setRendered(true);
								openTab = i;
							} else if ( i + 1 < childrenList.size() ) {
								childrenList.get(i+1).getChildren().get(1).setRendered(true);
								childlistnumber = i+1;
								openTab = i + 1;
							}
						}

					}
				}
				// openTab stays 0 when no id matched, so tab 0 is the one moved.
				if ( isOpenTabLast() ) {
					// JSF detaches a component already in the list before adding it, so this moves
					// the open tab to the end; its old index is saved for putBackOpenTab.
					childrenList.add(childrenList.get(openTab));
					getStateHelper().put("movedTab", openTab);
				}
            }
        }
    }

    // tabID must be a valid child index, otherwise get throws IndexOutOfBoundsException; the body
    // is child 1 of each tab.
    public void switchTab( int tabID )
    {
        if ( childrenList == null )
        {
        	getChildren();
        }
        if ( isMultiTabs() )
        {
            childrenList.get(tabID).getChildren().get(1).setRendered(!childrenList.get(tabID).getChildren().get(1).isRendered());
        }
        else
        {
            putBackOpenTab();
            for ( int i = 0; i < childrenList.size(); i++ )
            {
                // Closes every body before opening the chosen one, leaving exactly one open.
                childrenList.get(i).getChildren().get(1).setRendered(false);
            }
            childrenList.get(tabID).getChildren().get(1).setRendered(true);
            if ( isOpenTabLast() ) {
            	childrenList.add(childrenList.get(tabID));
            	getStateHelper().put("movedTab", tabID);
            }
        }
    }

    /**
     * Puts the tab that an earlier call moved last (openTabLast) back to its place, so that the
     * tab indexes count in the page's order again and the same tab is opened and moved each time.
     */
    private void putBackOpenTab()
    {
        // remove makes the restore happen once per move.
        Integer movedTab = (Integer) getStateHelper().remove("movedTab");
        if ( movedTab != null )
        {
            // Reinserts the last child at its saved index: tabs A, C, B with movedTab 1 become A,
            // B, C.
            childrenList.add(movedTab, childrenList.get(childrenList.size() - 1));
        }
    }

    public boolean isFullHeadClick()
    {
        return fullHeadClick;
    }

    public void setFullHeadClick( boolean fullHeadClick )
    {
        this.fullHeadClick = fullHeadClick;
    }

    public String getClickedTab()
    {
        return clickedTab;
    }

    public void setClickedTab( String activeIndex )
    {
        this.clickedTab = activeIndex;
    }

    public void setAjax( boolean ajax )
    {
        getStateHelper().put("ajax", ajax);
    }

    // This flag and the two below live in the state helper and read false when never set.
    public boolean isAjax()
    {
        if ( getStateHelper().eval("ajax") != null  )
        {
           return  (boolean) getStateHelper().eval("ajax");
        }
        return false;
    }

    public void setOpenTabLast( boolean openTabLast )
    {
        getStateHelper().put("openTabLast", openTabLast);
    }

    public boolean isOpenTabLast()
    {
        if ( getStateHelper().eval("openTabLast") != null  )
        {
           return  (boolean) getStateHelper().eval("openTabLast");
        }
        return false;
    }

    public void setMultiTabs( boolean multiTabs )
    {
        getStateHelper().put("multiTabs", multiTabs);
    }

    public boolean isMultiTabs()
    {
        if ( getStateHelper().eval("multiTabs") != null  )
        {
           return  (boolean) getStateHelper().eval("multiTabs");
        }
        return false;
    }
    
    @Override
    public boolean isRendered() {
    	// Each rendered check re-applies openTab, so body flags follow the attribute whenever JSF
    	// asks.
    	setOpenTabs();
    	return super.isRendered();
    }
}
