/*
 * Fetches blog posts as JSON over HTTP and turns them into post objects. getPosts requests the
 * concatenation of url, context and filter. parse then reads the posts array, collects each post's
 * tag names, parses its date into a timestamp and shortens its link to a path relative to url and
 * context. Failures are printed and make getPosts return null.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.solrbrowser.dataaccess.IWordpressClient;
import com.seldetia.solrbrowser.model.wordpress.IWordpressPost;
import com.seldetia.solrbrowser.model.wordpress.impl.WordpressPostImpl;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;

public class WordpressClientImpl implements IWordpressClient {

	@Override
	public List<IWordpressPost> getPosts(final String url, final String context, final String filter) {
		try {
			// The three parts are joined without any separator, so url must end where context
			// begins, and filter must carry its own query syntax.
			final ClientResource resource = new ClientResource(url+context+filter);
			final Representation response = resource.get();
			// An unavailable or empty body returns null, as do read, JSON and connection failures.
			if (response.isAvailable() && !response.isEmpty()) {
				try {
                    return parse(new JSONObject(IOUtils.toString(response.getStream())), url, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
			}
		} catch (Exception conec) {
			conec.printStackTrace();
		}
		return null;
	}

	@Override
	public List<IWordpressPost> getPosts(final String url, final String context) {
		return getPosts(url, context, "");
	}

	private List<IWordpressPost> parse(final JSONObject jsonObject, final String url, final String context) {
		if (jsonObject == null) {
			return null;
		}
		final List<IWordpressPost> result = new ArrayList<IWordpressPost>();
		try {
			// Any error inside the loop stops parsing and returns the posts read so far.
			final JSONArray ja = (JSONArray) jsonObject.get("posts");
			for (int i = 0; i<ja.length(); i++) {
				final JSONObject jItem = (JSONObject) ja.opt(i);
				final JSONObject author = (JSONObject) jItem.opt("author");
				final Object tags = jItem.opt("tags");
				List<String> keywordList = new ArrayList<String>();
				// Tags may be an array of tag objects or a single object. Only their name values
				// are kept, with null for a tag that has no name.
				if (tags instanceof JSONArray) {
					keywordList = getKeywords((JSONArray) tags);
				} else if (tags instanceof JSONObject) {
					keywordList.add(((JSONObject) tags).optString("name", null));
				}
				String[] keywords = new String[keywordList.size()];
				keywords = keywordList.toArray(keywords);
				// Stays -1 when the date is missing or cannot be parsed.
				long timestamp = -1;
				final String sTimestamp = jItem.optString("date", null);
				if (sTimestamp != null) {
					timestamp = getTimestamp(sTimestamp);
				}
				final String seo = parseLinkToSeo(jItem.optString("url"), url, context); 
				// Without an id, the index and timestamp are joined as text, so index 3 with no
				// date gives 3-1.
				final IWordpressPost item = new WordpressPostImpl(jItem.optString("id", String.valueOf(i)+String.valueOf(timestamp)), jItem.optString("title", null), jItem.optString("content", null), author.optString("name", null), timestamp, keywords); 
				item.setSeoName(seo);
				if (item != null) {
					result.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private String parseLinkToSeo(final String value, final String url, final String context) {
		String result = value;
		// Each prefix is removed only if the value starts with it, url first and then context:
		// with url U and context C/, UC/post becomes post.
		result = (0 == result.indexOf(url)) ? result.substring(url.length()) : result;
		result = (0 == result.indexOf(context)) ? result.substring(context.length()) : result;
		return result;
	}

	private List<String> getKeywords(final JSONArray tags) {
		final List<String> keywords = new ArrayList<String>();
		for (int i = 0; i < tags.length(); i++) {
			final JSONObject tag = (JSONObject) tags.opt(i);
			keywords.add(tag.optString("name", null));
		}
		return keywords;
	}

	private long getTimestamp(final String datetime) {
		// The date is parsed in the JVM default time zone and returned as milliseconds since the
		// epoch. A new formatter is made per call because SimpleDateFormat keeps parse state.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(datetime);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
