package com.seldetia.solrbrowser.control.search.queryenhancer.module.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.module.IQueryEnhancerModule;
import com.seldetia.solrbrowser.control.search.queryenhancer.module.ModuleType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* If the whole query string is a single date (day.month.year or month.year),
* it will be enclosed in quotes.
*
*/
public class DateModule implements IQueryEnhancerModule {

  final private static ModuleType type = ModuleType.regexp;

  @Override
  public ModuleType getType() {
    return type;
  }

  @Override
  public String modifyQueryString( String queryString ) {
    /*
     * Look for the expression:
     * optional 1 to 2 digits (dd) followed by a dot, then 1 to 2 digits (mm) followed by a dot followed by 4 digits (yyyy)
     */
    Pattern searchPattern = Pattern.compile( "^([0-9]{1,2}\\.|)([0-9]{1,2})(\\.)([0-9]{4})$" );
    Matcher matcher = searchPattern.matcher( queryString );
    if( matcher.find() ) {
      /*
       * could be 01.01.1970 or 01.1970
       * -> enclose complete string in quotes.
       */
      queryString = "\"" + queryString + "\"";
    }// else no parsing needed

    return queryString;
  }
}
