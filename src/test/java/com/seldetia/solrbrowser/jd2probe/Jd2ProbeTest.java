package com.seldetia.solrbrowser.jd2probe;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

public class Jd2ProbeTest {
	@Test
	public void probe() throws Exception {
		String[] gets = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/jd2-urls.txt"))).split("\n");
		for (String u : gets) {
			if (u.isEmpty()) continue;
			WebappTestSupport.Response r;
			if (u.startsWith("POST:")) {
				String[] p = u.substring(5).split("\\|", 2);
				r = WebappTestSupport.post(p[0], p[1], "application/x-www-form-urlencoded");
			} else {
				r = WebappTestSupport.get(u);
			}
			String b = r.toString();
			System.out.println("JD2PROBE " + u + " => " + (b.length() > 3000 ? b.substring(0, 3000) : b));
		}
	}
}
