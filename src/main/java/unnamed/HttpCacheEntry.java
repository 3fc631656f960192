package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A cached response, kept in a linked list of cache entries
 */
public final class HttpCacheEntry
{
    private static String cacheControlHeader = "cache-control";
    private static String maxAgeDirective = "max-age";
    private HttpCacheEntry prev = null;
    private HttpCacheEntry next = null;

    public String url;
    public String key;
    long requestId;
    boolean compressed = false;
    byte [] body = null;
    public Object parsed = null;
    private long createdTime = System.currentTimeMillis();
    private long expiresAt = -1;
    private String[] headers;
    // Head entry of the linked list of cache entries
    private static HttpCacheEntry head = null;

    /**
     * Return an input stream to the body
     * If the body has already been parsed, return null
     */
    public final DataInputStream openStream()
    {
        if (null != (parsed))
        {
            return null;
        }
        InputStream is = new ByteArrayInputStream(body);
        if (compressed)
        {
            is = new InflateInputStream(is);
        }
        return new DataInputStream(is);
    }

    final void unlink()
    {
        HttpCacheEntry p = this.prev;
        HttpCacheEntry n = this.next;
        if (null != (p))
        {
            p.next = n;
        }
        if (null != (n))
        {
            n.prev = p;
        }
        if (head == this)
        {
            head = n;
        }
        this.prev = this.next = null;
    }

    final void moveToFront()
    {
        if (null != (this.prev) || null != (this.next))
        {
            unlink();
        }

        if (head != this)
        {
            this.next = head;
            if (null != (this.next))
            {
                this.next.prev = this;
            }
            head = this;
        }
    }

    public final String getHeader(String header)
    {
        for (int i = 0; i < this.headers.length; i += 2)
        {
            if (header.equalsIgnoreCase(this.headers[i]))
            {
                return headers[i + 1];
            }
        }
        return null;
    }

    /**
     * Evict every record that 1) is identified by the specified key or
     * 2) doesn't contain a body.
     */
    public static void evictByKey(String cacheKey)
    {
        {
            // Walk every record.
            for (HttpCacheEntry link = head; null != (link);)
            {
                HttpCacheEntry rec = link;
                link = link.next;

                {
                    if (
                           (null != cacheKey && cacheKey.equals(rec.key))
                        || null == rec.body
                    )
                    {
                        rec.unlink();
                    }
                }
            }
        }
    }

    public static void clearParsedBodies()
    {
        // walk the entire link list.
        for (HttpCacheEntry rec = head; null != (rec); rec = rec.next)
        {
            if (null != (rec.parsed))
            {
                if (rec.parsed instanceof Page)
                {
                    Page page = (Page)rec.parsed;
                    if (page.squaceml)
                    {
                        rec.parsed = null;
                    }
                }
                else
                {
                    rec.parsed = null;
                }
            }
        }
    }

    /**
     * Loop over all records and return the one with the longest or shortest body that matches the specified url
     */
    public static HttpCacheEntry findBest(String url,
            boolean returnLongest)
    {
        HttpCacheEntry best = null;

        // Walk every record.
        for (HttpCacheEntry rec = head; null != (rec); rec = rec.next)
        {
            if (rec.url.equals(url) || rec.key.equals(url))
            {
                if (null != (rec.body))
                {
                    if (null == best || (returnLongest ? (rec.body.length > best.body.length) : (rec.body.length < best.body.length)))
                    {
                        best = rec;
                    }
                }
            }
        }

        return best;
    }

    /**
     * Set the cache size to as close as possible to the value specified.
     */
    public static void trimToSize(int maxCacheSize)
    {
        // see how much room is left in the cache
        int cacheSize = 0;
        for (HttpCacheEntry rec = head; ;)
        {
            // are we done yet?
            if (null != rec)
            {
                // if there is a body, add it's size to the total
                if (null != (rec.body))
                {
                    cacheSize += rec.body.length;
                }
                if (cacheSize > maxCacheSize)
                {
                    // Too big!
                    // Unlink all the rest of the records but the garage.
                    while (null != (rec.next))
                    {
                        if (VallaliaSender.garageUrl.equals(rec.next.key))
                        {
                            rec = rec.next;
                            continue;
                        }
                        // unlink this record from its left neighbor
                        rec.next.unlink();
                    }

                    // Done
                    break;
                }

                // continue counting
                rec = rec.next;
            }
            else
            {
                // the cache is not too big. No need to rebalance
                break;
            }
        }
    }

    private static String[] parseToken(StringBuffer object)
    {
        StringBuffer token = new StringBuffer();
        StringBuffer content = new StringBuffer();
        boolean first = true;

        while (object.length() > 0)
        {
            char ch = object.charAt(0);

            // the first character is always taken into the token
            boolean validChar = first;
            if (ch >= 'a' && ch <= 'z')
            {
                validChar = true;
            }
            if (ch >= 'A' && ch <= 'Z')
            {
                validChar = true;
            }
            if (ch >= '0' && ch <= '9')
            {
                validChar = true;
            }
            if (ch == '-' || ch == '_')
            {
                validChar = true;
            }

            if (!validChar)
            {
                break;
            }

            token.append(ch);
            object.deleteCharAt(0);
            first = false;
        }

        if (object.length() > 1 && object.charAt(0) == '=')
        {
            object.deleteCharAt(0);
            if (object.charAt(0) != '"')
            {
                while (object.length() > 0)
                {
                    char ch = object.charAt(0);

                    boolean validChar = false;
                    if (ch >= 'a' && ch <= 'z')
                    {
                        validChar = true;
                    }
                    if (ch >= 'A' && ch <= 'Z')
                    {
                        validChar = true;
                    }
                    if (ch >= '0' && ch <= '9')
                    {
                        validChar = true;
                    }
                    if (ch == '-' || ch == '_')
                    {
                        validChar = true;
                    }

                    if (!validChar)
                    {
                        break;
                    }
                    content.append(ch);
                    object.deleteCharAt(0);
                }
            }
            else
            {
                object.deleteCharAt(0);
                // get the string enclosed in double quotes
                while (object.length() > 0 && object.charAt(0) != '"')
                {
                    char ch = object.charAt(0);
                    object.deleteCharAt(0);
                    if (ch == '\\' && object.length() > 0)
                    {
                        ch = object.charAt(0);
                        object.deleteCharAt(0);
                    }
                    content.append(ch);
                }

                if (object.length() > 0 && object.charAt(0) == '"')
                {
                    object.deleteCharAt(0);
                }
            }
        }

        // convert everything back to string
        return new String[] { token.toString(), content.toString() };
    }

    /**
     * This method determines if the cached content has to be revalidated:
     * true for "cache-control: no-cache" or an expired "cache-control: max-age=<seconds>"
     */
    public final boolean needsRevalidation()
    {
        // first attempt to extract "cache-control" header
        String ccheader = getHeader(HttpCacheEntry.cacheControlHeader);
        if (ccheader != null)
        {
            StringBuffer buf = new StringBuffer(ccheader);
            while (buf.length() > 0)
            {
                char c = buf.charAt(0);
                if (c != ' ' && c != '\n' && c != '\t' && c != '\r' && c != ',')
                {
                    String[] tokens = HttpCacheEntry.parseToken(buf);
                    if ("no-cache".equalsIgnoreCase(tokens[0]))
                    {
                        // disable caching
                        return true;
                    }
                    if (null != (tokens[0]) && tokens[0].startsWith(HttpCacheEntry.maxAgeDirective))
                    {
                        // check if the cache has expired
                        if (expiresAt < System.currentTimeMillis())
                        {
                            //revalidate the contents
                            return true;
                        }
                    }
                }
                else
                {
                    buf.deleteCharAt(0);
                }
            }
        }
        return false;
    }

    public final void setHeaders(String[] headers)
    {
        this.headers = headers;
        for (int idx = 0; idx < headers.length; idx += 2)
        {
            if (HttpCacheEntry.cacheControlHeader.equalsIgnoreCase(headers[idx]))
            {
                // cache control header is found
                long expiresLen = -1;
                try
                {
                    String sub = headers[idx + 1];
                    int directiveLoc = sub.indexOf(HttpCacheEntry.maxAgeDirective);
                    if (directiveLoc >= 0)
                    {
                        // the value of max-age, wherever it stands among the directives
                        sub = HttpCacheEntry.parseToken(new StringBuffer(sub.substring(directiveLoc)))[1];
                        expiresLen = Long.parseLong(sub);
                    }
                }
                catch (RuntimeException e)
                {
                    //suppress exception here
                }
                if (expiresLen > 0)
                {
                    //compute expiry
                    expiresAt = createdTime + (1000 * expiresLen);
                }
            }
        }
    }

}
