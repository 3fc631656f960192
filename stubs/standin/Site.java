// Stand-in for the Vallalia content server: its site, kept in plain files that a user may edit
// (read afresh for every request):
//   site.properties      settings (home page, versions, default tool-tip actions, accounts...)
//   pages/NAME.page      the pages (format: see SitePage), reached as http://HOST/NAME
//   images/*.png|jpg     the images the pages name, reached as http://HOST/images/...
//   skin/skin.txt        the skin's source (format: see SkinCompiler) and skin/*.png its images
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class Site {
    public final File dir;

    public Site(File dir) {
        this.dir = dir;
    }

    public Properties settings() throws IOException {
        Properties p = new Properties();
        File f = new File(dir, "site.properties");
        if (f.isFile()) {
            InputStream in = new FileInputStream(f);
            try {
                p.load(new java.io.InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        }
        return p;
    }

    public String setting(String key, String fallback) throws IOException {
        return settings().getProperty(key, fallback).trim();
    }

    /** The page named so (its file pages/NAME.page), or null when the site has none. */
    public SitePage page(String name) throws IOException {
        File f = file("pages", name + ".page");
        return f != null && f.isFile() ? SitePage.read(f) : null;
    }

    /** Names of all pages, sorted. */
    public List<String> pageNames() {
        List<String> names = new ArrayList<String>();
        collect(new File(dir, "pages"), "", names);
        java.util.Collections.sort(names);
        return names;
    }

    private static void collect(File folder, String prefix, List<String> names) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, prefix + f.getName() + "/", names);
            } else if (f.getName().endsWith(".page")) {
                names.add(prefix + f.getName().substring(0, f.getName().length() - 5));
            }
        }
    }

    /** A file below the site folder, or null for a path that would leave it. */
    public File file(String folder, String path) {
        if (path == null || path.contains("..") || path.startsWith("/") || path.contains("\\")) {
            return null;
        }
        return new File(folder == null ? dir : new File(dir, folder), path);
    }

    /** The link made absolute against the base URL; links with a scheme stay as they are. */
    public static String absolute(String base, String link) {
        if (link == null || hasScheme(link) || link.startsWith("#")) {
            return link;
        }
        try {
            return URI.create(base).resolve(link.replace(" ", "%20")).toString();
        } catch (IllegalArgumentException e) {
            return base + (link.startsWith("/") ? link.substring(1) : link);
        }
    }

    public static boolean hasScheme(String link) {
        for (int i = 0; i < link.length(); i++) {
            char c = link.charAt(i);
            if (c == ':') {
                return i > 0;
            }
            if (!Character.isLetter(c)) {
                return false;
            }
        }
        return false;
    }

    /**
     * The site path of an http(s) URL ("" for the root), or null for other schemes: the part
     * after the host, without the leading '/', the query and the fragment.
     */
    public static String path(String url) {
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return null;
        }
        int start = url.indexOf('/', url.indexOf("//") + 2);
        if (start < 0) {
            return "";
        }
        String p = url.substring(start + 1);
        int end = p.length();
        if (p.indexOf('?') >= 0) {
            end = p.indexOf('?');
        }
        if (p.indexOf('#') >= 0 && p.indexOf('#') < end) {
            end = p.indexOf('#');
        }
        p = p.substring(0, end);
        try {
            return java.net.URLDecoder.decode(p.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return p;
        }
    }

    /** The tool-tip entries of a setting "Text | link ; Text | link". */
    public List<String[]> actions(String key) throws IOException {
        List<String[]> list = new ArrayList<String[]>();
        String value = settings().getProperty(key, "").trim();
        if (value.length() == 0) {
            return list;
        }
        for (String entry : value.split(";")) {
            String[] v = SitePage.split(entry);
            if (v.length >= 2) {
                list.add(new String[] { v[0], v[1] });
            }
        }
        return list;
    }
}
