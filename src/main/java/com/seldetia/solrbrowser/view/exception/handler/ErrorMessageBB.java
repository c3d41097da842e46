/*
 * Supplies the error page with details of a stored throwable and a text dump of the current JSF
 * component tree. SHIExceptionHandler sets the throwable, and the page reads the stack trace and
 * tree as strings.
 */
package com.seldetia.solrbrowser.view.exception.handler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

public class ErrorMessageBB {


    private Throwable wrappedThrowable;

    /**
     * setThrowable must have been called first, or wrappedThrowable is null.
     */
    public String printStackTrace() {
        StringWriter stringWriter = new StringWriter();
        wrappedThrowable.printStackTrace(new PrintWriter(stringWriter, true));
        return stringWriter.toString();
    }

    /**
     * Each top-level child of the view root starts at depth 0.
     */
    public String getComponentTree() {
        StringBuilder tree = new StringBuilder();
        UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
        List<UIComponent> componentTree = viewRoot.getChildren();
        for (UIComponent comp : componentTree) {
            appendComponentInfo(comp, tree, 0);
        }
        return tree.toString();
    }

    private String getComponentInfo(UIComponent comp) {
        return comp == null ? "" : comp.getClass().getSimpleName() + ": " + comp.getId();
    }

    /**
     * Recursively print components info
     * @param comp UI Component
     * @param sb StringBuilder to write the info to
     * @param level indentation depth of the component
     */
    private void appendComponentInfo(UIComponent comp, StringBuilder sb, int level) {
        if(comp == null)  return;
        // Level 0 gets no indent; otherwise " " is padded to 4 spaces per level, e.g. level 2
        // gives "%8s" and 8 spaces.
        String indentation = level == 0? "" : String.format("%"+4*level+"s", " ");
        sb.append(indentation + getComponentInfo(comp) + "\n");
        List<UIComponent> children = comp.getChildren();
        int size = children.size();
        // Children are printed one level deeper than their parent.
        level = size > 0 ? level+1 : level;
        for(UIComponent c : children) {
            appendComponentInfo(c, sb, level);
        }
        level = size > 0 ? level-1 : level;
    }

    public void setThrowable(Throwable t){
        wrappedThrowable = t;
    }
}
