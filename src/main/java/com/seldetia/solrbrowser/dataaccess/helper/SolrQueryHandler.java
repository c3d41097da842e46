/*
 * Sends a Solr query through a given client and returns its response, adding caller-aware logging
 * and timing when debug logging is on. With debug enabled it records the calling class and method
 * from the stack, times the request under the caller's class name, and writes a CSV query log
 * entry with the decoded URL, Solr's elapsed and query times and the measured time in
 * milliseconds. A null client is logged as an error and answered with null instead of a response.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.util.impl.SolrParamsUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.params.SolrParams;

/**
 * This delegator class is responsible to pass query to solr server.
 * It contains additional capabilities, such as logging and timing.
 *
 */
public class SolrQueryHandler
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SolrQueryHandler.class);

  public static QueryResponse query(SolrClient server, SolrParams solrQuery, SolrRequest.METHOD method) throws SolrServerException, IOException
  {
    StackTraceElement aTrace[] = null;
    String callerClass = null;
    String callerMethod = null;
    if (LOGGER.isDebugEnabled())
    {
      // Index 2 of the stack is the caller of query; without debug logging the caller fields stay
      // null.
      aTrace = Thread.currentThread().getStackTrace();
      callerClass = aTrace[2].getClassName();
      callerMethod = aTrace[2].getMethodName();
    }

    if (server == null)
    {
      // Callers must treat null as "no server", since no exception is thrown here.
      LOGGER.error("Called from Class: " + callerClass + " Method: " + callerMethod + " with no server");
      return null;
    }
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.startMultiTimeMeasure(callerClass.toString());
    }
    QueryResponse queryResponse = server.query(solrQuery, method);

    if (LOGGER.isDebugEnabled())
    {
      long appTime = LOGGER.stopMultiTimeMeasure(callerClass.toString());
      // The measured value is in nanoseconds; converting truncates, so 2,500,000 ns becomes 2 ms.
      appTime = TimeUnit.MILLISECONDS.convert(appTime, TimeUnit.NANOSECONDS);

      LOGGER.csvQueryLog(ShiLoggerFactory.QUERY_MARKER, SolrParamsUtil.getParamMapFromQuery(solrQuery),
        new String[]
            {
              SolrParamsUtil.getDecodedUrl(solrQuery),
              String.valueOf(queryResponse.getElapsedTime()),
              String.valueOf(queryResponse.getQTime()),
              String.valueOf(appTime)
            });
    }

    return queryResponse;
  }

}
