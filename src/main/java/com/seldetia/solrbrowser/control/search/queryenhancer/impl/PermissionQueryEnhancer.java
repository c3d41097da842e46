package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;

/**
 * This Enhancer adds the user's filter query to the search.
 * The "OR"-separated field:value parts of the user filter query
 * are added as one OR-connected filter query container.
 */
public class PermissionQueryEnhancer extends Controller implements ISHIQueryEnhancer {
   
   private String name = "PermissionQueryEnhancer";

   public PermissionQueryEnhancer() {
   }

   public PermissionQueryEnhancer(String name) {
      this.name = name;
   }

   public void enhance(SHIQuery query) {

	   String fqString = getUserFilterQuery();
		if (fqString != null && !"".equals(fqString)) {
			SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
			fqc.setOperator(SHIQueryType.QueryOperator.OR);			
			// The split is on "OR" standing alone between whitespace or parentheses, so field
			// names or values containing OR within a word are kept whole.
			String[] fqs = fqString.split("(?<=[\\s)])OR(?=[\\s(])");
			for (String actFq : fqs) {
				actFq = actFq.replace("(", "");
				actFq = actFq.replace(")", "");
				actFq = actFq.trim();
				// Each part needs a colon; only the text between the first and second colon is
				// kept as the value.
				SHIFilterQuery fq = new SHIFilterQuery(actFq.split(":")[0], actFq.split(":")[1]);
				fqc.addFilterQueryEntry(fq);
			}	
			// An empty filter list is set directly, and otherwise the container is added to the
			// filters already there.
			if (query.getFq().isEmpty()) {
				query.setFq(fqc);
			} else {
				query.addFq(fqc);
			}
		}
	}

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
  
}
