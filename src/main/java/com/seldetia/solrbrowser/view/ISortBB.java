package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.search.ISortProvider;
import com.seldetia.solrbrowser.model.query.sort.ISHISortClause;
import com.seldetia.solrbrowser.view.sort.SortOption;

import java.util.List;
import java.util.Map;

public interface ISortBB
{
	/** get the sort options only */
	List<Map.Entry<String,String>> getOptions();
	
	/** number of sort options + (1 empty option if applicable) */
	int getOptionsSize();
	
	/** true when iterating through the sort list item and the current item represents the current sort option */
	boolean getIsCurrentOption(SortOption<String,String> current);
	
	/** whether an empty option shall be presented to the user */
	boolean getIsShowEmptyOption();
	/**
	 * The no-argument form decides the flag from the implementation's own state.
	 */
	void setIsShowEmptyOption(boolean displayEmptyOption);
	void setIsShowEmptyOption();
	
	/** return the current sort option */
	String getCurrentValue();
	
	/** invoked before sorting options are presented */
	void preRenderViewEvent();
	
	/**
	 * The provider supplies the sort options and applies the chosen clause.
	 */
	void setSortProvider(ISortProvider sortProvider);
	ISortProvider getSortProvider();
	
	/**
	 * Field and direction of the current clause, as strings for the view.
	 */
	String getCurrentSortField();
	String getCurrentSortDirection();
	ISHISortClause getCurrentSortClause();
	void setCurrentSortClause(ISHISortClause clause);

	/** get the default field to use for sorting */
    String getDefaultSortField();

    /** get the default direction to use for sorting */
    String getDefaultSortDirection();
	/**
	 * The default clause is used when no current sort clause has been chosen.
	 */
	void setDefaultSortClause(ISHISortClause clause);
	ISHISortClause getDefaultSortClause();
}
