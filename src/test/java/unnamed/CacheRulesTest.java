package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The page cache: max-age expiry, the best match for a url, eviction by key, the size limit. */
public class CacheRulesTest {

	private static HttpCacheEntry entry(String url, String key, int size, String cacheControl) {
		HttpCacheEntry e = new HttpCacheEntry();
		e.url = url;
		e.key = key;
		e.body = new byte[size];
		e.setHeaders(null == cacheControl ? new String[] { "Content-type", "bin/squaceml" }
				: new String[] { "Cache-Control", cacheControl });
		e.moveToFront();
		return e;
	}

	@After
	public void clear() {
		for (String k : new String[] { "k1", "k2", "k3", VallaliaSender.garageUrl }) {
			HttpCacheEntry.evictByKey(k);
		}
	}

	@Test
	public void maxAgeExpiresAndNoCacheAlwaysRevalidates() throws Exception {
		HttpCacheEntry fresh = entry("u", "k1", 1, "max-age=1");
		assertFalse(fresh.needsRevalidation());
		assertTrue(entry("u", "k2", 1, "no-cache").needsRevalidation());
		assertFalse(entry("u", "k3", 1, null).needsRevalidation());
		// max-age among other directives
		assertFalse(entry("u", "k2", 1, "max-age=60, must-revalidate").needsRevalidation());
		assertFalse(entry("u", "k3", 1, "private, max-age=60").needsRevalidation());
		Thread.sleep(1100);
		assertTrue(fresh.needsRevalidation());
	}

	@Test(timeout = 10000)
	public void bestMatchEvictionAndSizeLimit() {
		HttpCacheEntry small = entry("http://s/a", "k1", 3, null);
		HttpCacheEntry large = entry("http://s/a", "k2", 5, null);
		// by url or by key; the longest or the shortest body
		assertSame(large, HttpCacheEntry.findBest("http://s/a", true));
		assertSame(small, HttpCacheEntry.findBest("http://s/a", false));
		assertSame(small, HttpCacheEntry.findBest("k1", true));
		HttpCacheEntry.evictByKey("k2");
		assertSame(small, HttpCacheEntry.findBest("http://s/a", true));
		assertNull(HttpCacheEntry.findBest("k2", true));
		// over the limit, the entries older than the one that crosses it go
		HttpCacheEntry newest = entry("http://s/c", "k2", 4, null);
		HttpCacheEntry.trimToSize(5);
		assertSame(newest, HttpCacheEntry.findBest("http://s/c", true));
		assertSame(small, HttpCacheEntry.findBest("http://s/a", true));
		HttpCacheEntry.trimToSize(3);
		assertSame(newest, HttpCacheEntry.findBest("http://s/c", true));
		assertNull(HttpCacheEntry.findBest("http://s/a", true));
		// the garage stays, the entries older than it go
		entry("http://s/a", "k1", 1, null);
		HttpCacheEntry garage = entry(VallaliaSender.garageUrl, VallaliaSender.garageUrl, 1, null);
		entry("http://s/d", "k3", 4, null);
		HttpCacheEntry.trimToSize(3);
		assertSame(garage, HttpCacheEntry.findBest(VallaliaSender.garageUrl, true));
		assertNull(HttpCacheEntry.findBest("http://s/a", true));
		assertNull(HttpCacheEntry.findBest("http://s/c", true));
	}
}
