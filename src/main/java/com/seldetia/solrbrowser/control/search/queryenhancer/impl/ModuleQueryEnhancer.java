/*
 * Passes the query string through the configured module list in list order, so each module of type
 * regexp rewrites the output of the one before it. Modules of any other type are skipped.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.control.search.queryenhancer.module.IQueryEnhancerModule;
import com.seldetia.solrbrowser.control.search.queryenhancer.module.ModuleType;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.LinkedList;
import java.util.List;

public class ModuleQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	private String name = "ModuleQueryEnhancer";

	private List<IQueryEnhancerModule> moduleList = new LinkedList<IQueryEnhancerModule>();

	public ModuleQueryEnhancer() {
	}

	public ModuleQueryEnhancer(String name) {
		this.name = name;
	}

	public void enhance(SHIQuery query) {

		for (IQueryEnhancerModule module : moduleList) {
			if (ModuleType.regexp.equals(module.getType())) {
				query.setQ(module.modifyQueryString(query.getQ()));
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Replaces the list outright; enhance iterates whatever list is set here.
	 */
	public void setModuleList(List<IQueryEnhancerModule> moduleList) {
		this.moduleList = moduleList;
	}
}
