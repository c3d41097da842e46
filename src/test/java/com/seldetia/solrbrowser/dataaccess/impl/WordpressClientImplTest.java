/*
 * Checks how WordpressClientImpl maps a JSON API response to IWordpressPost objects. The test
 * calls the class's private parse method through reflection, passing the JSON, the site URL and
 * the context path.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.model.wordpress.IWordpressPost;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class WordpressClientImplTest {

	@SuppressWarnings("unchecked")
	private static List<IWordpressPost> parse(String json, String url, String context) throws Exception {
		// The method is looked up by its exact parameter types, so a change to parse's signature
		// makes this throw NoSuchMethodException.
		Method parse = WordpressClientImpl.class.getDeclaredMethod("parse", JSONObject.class, String.class,
				String.class);
		parse.setAccessible(true);
		return (List<IWordpressPost>) parse.invoke(new WordpressClientImpl(), new JSONObject(json), url, context);
	}

	@Test
	public void mapsPostsOfTheJsonApi() throws Exception {
		String json = "{\"posts\":["
				+ "{\"id\":7,\"title\":\"Title\",\"content\":\"<p>Text</p>\",\"author\":{\"name\":\"Max\"},"
				+ "\"date\":\"2020-01-02 03:04:05\",\"tags\":[{\"name\":\"a\"},{\"name\":\"b\"}],"
				+ "\"url\":\"http://host/blog/my-post/\"},"
				+ "{\"title\":\"Second\",\"author\":{\"name\":\"Eva\"},\"tags\":{\"name\":\"single\"},"
				+ "\"url\":\"http://other/x/\"}]}";

		List<IWordpressPost> posts = parse(json, "http://host", "/blog");

		assertEquals(2, posts.size());
		IWordpressPost first = posts.get(0);
		assertEquals("7", first.getId());
		assertEquals("Title", first.getTitle());
		assertEquals("<p>Text</p>", first.getContent());
		assertEquals("Max", first.getAuthor());
		// The expected value is parsed in the JVM's default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05").getTime(),
				first.getTimestamp());
		assertArrayEquals(new String[] { "a", "b" }, first.getKeywords());
		// url and context are cut off the post link to give the seo name
		assertEquals("/my-post/", first.getSeoName());

		IWordpressPost second = posts.get(1);
		// no id and no date: index followed by the timestamp -1
		assertEquals("1-1", second.getId());
		assertEquals(-1, second.getTimestamp());
		// Tags given as a single object instead of an array still yield one keyword.
		assertArrayEquals(new String[] { "single" }, second.getKeywords());
		assertEquals("http://other/x/", second.getSeoName());
	}
}
