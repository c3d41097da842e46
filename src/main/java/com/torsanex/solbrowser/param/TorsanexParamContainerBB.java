/*
 * Adds a no-argument triggerUpdate that calls the inherited event-based update with a null event.
 */
package com.torsanex.solbrowser.param;

import com.seldetia.solrbrowser.view.paramcontainer.impl.ParamContainerBB;

import javax.faces.event.ComponentSystemEvent;

public class TorsanexParamContainerBB extends ParamContainerBB{
	public void triggerUpdate() {
		triggerUpdate((ComponentSystemEvent)null);
	}
}
