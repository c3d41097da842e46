/*
 * For each configured field pattern, finds the first clause written field:(...) in the query
 * string and rewrites it as a quoted phrase with a proximity slop of 100, keeping the text before
 * and after it. Patterns come from the configuration when one exists, otherwise from setPatterns.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * This QueryEnhancer turns a clause field:(term term) of a configured field
 * into the phrase "field:term term"~slop. example:
 * bla:asd* bla1:(Test Interns) -> bla:asd* "bla1:Test Interns"~100
 */
public class PhraseSlopQueryEnhancer extends Controller implements ISHIQueryEnhancer {
  
  private String name = "PhraseSlopQueryEnhancer";
  private Pattern searchPattern;
  private List<String> patterns;
  
  private static final String PATTERNS = "com.seldetia.solrbrowser.queryenhancer.patterns";
  
  public void setPatterns(List<String> patterns) {
    this.patterns = patterns;
  }
  
  public PhraseSlopQueryEnhancer() {
  }
  
  public PhraseSlopQueryEnhancer(String name) {
    this.name = name;
  }
  
  private int slop = 100;
  
  public void enhance(SHIQuery query) {
    
    if (getConfiguration() != null) {
      // Whenever a configuration is present, this overwrites any list set through setPatterns.
      patterns = getConfiguration().getList(PATTERNS);
    }
    if (patterns.isEmpty()) {
      return;
    }
    for (String pattern : patterns) {
      
      // The pattern text goes into the regex unescaped; the lazy group stops at the first closing
      // parenthesis.
      searchPattern = Pattern.compile("(" + pattern + "\\:)(\\(.*?\\))");
      Matcher matcher = searchPattern.matcher(query.getQ());
      if (matcher.find() && StringUtils.isNotEmpty(query.getQ()) && query.getQ().contains(pattern)) {
        String modQuery = query.getQ();
        // Example: q bla:asd* bla1:(Test Interns) with pattern bla1 gives the match bla1:(Test
        // Interns), begin bla:asd* and an empty end, so the result is bla:asd* "bla1:Test
        // Interns"~100.
        String match = modQuery.substring(matcher.start(), matcher.end());
        String begin = modQuery.substring(0, matcher.start());
        String end = modQuery.substring(matcher.end(), modQuery.length());
        StringBuilder resultQuery = new StringBuilder(begin.trim());
        if (!resultQuery.toString().endsWith(" ")) {
          resultQuery.append(" ");
        }
        resultQuery.append("\"");
        // Parentheses and " AND" are removed inside the phrase, so field:(a AND b) becomes
        // "field:a b".
        resultQuery.append(match.replace("(", "").replace(")", "").replace(" AND", "").trim());
        resultQuery.append("\"~");
        resultQuery.append(slop);
        if (!resultQuery.toString().endsWith(" ")) {
          resultQuery.append(" ");
        }
        resultQuery.append(end.trim());
        // Only the first matching clause per pattern is rewritten in a call; later patterns work
        // on the rewritten string.
        query.setQ(resultQuery.toString().trim());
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
