// Stand-in for the Vallalia content server: one page of its site, read from a plain text file
// (site/pages/NAME.page) and turned into the page tree the client reads.
//
// Format: one "field: value" line each, values split by '|'; '#' starts a comment line.
//   title: Text                        the title bar
//   icon: images/icon.png | link       the site icon and its "Site home" link
//   background: images/grid.png        the grid's background image
//   tab: Text | link [| selected]      one tab
//   square: Title | link [| letter [| colour]]   one square (colour RRGGBB or AARRGGBB)
//   action: Text | link                a tool-tip entry of the square above
//   form: action | method              the page is a form; its markup is the content
//   cache: max-age=60                  the page's cache-control header (default: site setting)
//   message: key | text                notices sent with the page: MESSAGE, POPUP (ms),
//   popup: text | milliseconds           EXPUNGE (cache key), SERVICEADDRESS (URL, relative
//   expunge: key                         to the server), EXTURL (URL)
//   serviceaddress: /service2
//   exturl: http://example.com/
//   status: 404 | 500 | 503 | break    answer the request with that HTTP status, or break it
//   content:                           the rest of the file is the page's HTML (rich text or form)
// Links and image paths are relative to the site root (or absolute, or vallalia:/action: links).
// Links in the content are resolved by the client against the page's address, which it takes for
// a folder when its last part has no '.': "notes" on page "article" is article/notes (a page in
// pages/article/), "/longread" starts at the site root. Images in the content are looked up as written.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class SitePage {
    public String title;
    public String icon;
    public String iconLink;
    public String background;
    public String cache;
    public String status;
    public String formAction;
    public String formMethod;
    public String content;
    /** {text, link, "selected" or null} */
    public final List<String[]> tabs = new ArrayList<String[]>();
    public final List<Square> squares = new ArrayList<Square>();
    /** {field, value...} of each notice line, in file order. */
    public final List<String[]> notices = new ArrayList<String[]>();

    public static final class Square {
        public String title;
        public String link;
        public String key;
        public String color;
        /** {text, link} */
        public final List<String[]> actions = new ArrayList<String[]>();
    }

    public static SitePage read(File file) throws IOException {
        SitePage page = new SitePage();
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String trimmed = line.trim();
            if (trimmed.length() == 0 || trimmed.startsWith("#")) {
                continue;
            }
            int colon = trimmed.indexOf(':');
            if (colon < 0) {
                throw new IOException(file + ":" + (i + 1) + ": expected 'field: value'");
            }
            String field = trimmed.substring(0, colon).trim().toLowerCase();
            String[] v = split(trimmed.substring(colon + 1));
            if ("content".equals(field)) {
                StringBuilder html = new StringBuilder(trimmed.substring(colon + 1).trim());
                for (i++; i < lines.size(); i++) {
                    html.append(html.length() > 0 ? "\n" : "").append(lines.get(i));
                }
                page.content = html.toString();
            } else if ("title".equals(field)) {
                page.title = trimmed.substring(colon + 1).trim();
            } else if ("icon".equals(field)) {
                page.icon = v[0];
                page.iconLink = arg(v, 1);
            } else if ("background".equals(field)) {
                page.background = v[0];
            } else if ("cache".equals(field)) {
                page.cache = v[0];
            } else if ("status".equals(field)) {
                page.status = v[0];
            } else if ("form".equals(field)) {
                page.formAction = v[0];
                page.formMethod = arg(v, 1);
            } else if ("tab".equals(field)) {
                page.tabs.add(new String[] { v[0], arg(v, 1), arg(v, 2) });
            } else if ("square".equals(field)) {
                Square s = new Square();
                s.title = v[0];
                s.link = arg(v, 1);
                s.key = arg(v, 2);
                s.color = arg(v, 3);
                page.squares.add(s);
            } else if ("action".equals(field)) {
                if (page.squares.isEmpty()) {
                    throw new IOException(file + ":" + (i + 1) + ": action before any square");
                }
                page.squares.get(page.squares.size() - 1).actions.add(new String[] { v[0], arg(v, 1) });
            } else if ("message".equals(field) || "popup".equals(field) || "expunge".equals(field)
                    || "serviceaddress".equals(field) || "exturl".equals(field)) {
                String[] notice = new String[v.length + 1];
                notice[0] = field;
                System.arraycopy(v, 0, notice, 1, v.length);
                page.notices.add(notice);
            } else {
                throw new IOException(file + ":" + (i + 1) + ": unknown field '" + field + "'");
            }
        }
        return page;
    }

    static String[] split(String value) {
        String[] parts = value.split("\\|", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    static String arg(String[] v, int i) {
        return (i < v.length && v[i].length() > 0) ? v[i] : null;
    }

    /**
     * The page tree: links, the icon and the background made absolute against the site's base
     * URL (the content is left as written); default tool-tip actions for squares without any.
     */
    public PageTree toTree(Site site, String base, List<String[]> defaultActions) {
        PageTree root = new PageTree("squaceml");
        if (title != null) {
            root.add("title").text = title;
        }
        if (icon != null) {
            root.add("iconimage").attr("iconsrc", Site.absolute(base, icon))
                    .attr("link", iconLink == null ? null : Site.absolute(base, iconLink));
        }
        if (!tabs.isEmpty()) {
            PageTree list = root.add("tabList");
            for (String[] t : tabs) {
                list.add("tab").attr("text", t[0]).attr("link", t[1] == null ? null : Site.absolute(base, t[1]))
                        .attr("selected", "selected".equalsIgnoreCase(t[2]) ? "true" : null);
            }
        }
        if (!squares.isEmpty() || background != null) {
            PageTree grid = root.add("squaregrid").attr("bgimage",
                    background == null ? null : Site.absolute(base, background));
            for (Square s : squares) {
                PageTree node = grid.add("square").attr("title", s.title)
                        .attr("link", s.link == null ? null : Site.absolute(base, s.link))
                        .attr("accesskey", s.key != null ? s.key : s.title.substring(0, 1))
                        .attr("color", s.color);
                List<String[]> actions = s.actions.isEmpty() ? defaultActions : s.actions;
                for (String[] a : actions) {
                    node.add("action").attr("title", a[0]).attr("link", Site.absolute(base, a[1]));
                }
            }
        }
        if (formAction != null) {
            PageTree form = root.add("form").attr("action", Site.absolute(base, formAction))
                    .attr("method", formMethod);
            form.add("content").text = content == null ? "" : content;
        } else if (content != null) {
            root.add("content").text = content;
        }
        return root;
    }
}
