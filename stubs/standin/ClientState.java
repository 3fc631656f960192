// Stand-in for the Vallalia content server: what it remembers about its clients (known uuids,
// accounts, each client's My Stuff, verification codes, phone numbers, SMS received), kept in a
// properties file so that a restart still knows them.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public final class ClientState {
    private final File file;
    private final Properties p = new Properties();

    public ClientState(File file) throws IOException {
        this.file = file;
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
    }

    public synchronized String get(String key) {
        return p.getProperty(key);
    }

    /** Sets (or with null removes) a value and saves the file. */
    public synchronized void put(String key, String value) throws IOException {
        if (value == null) {
            p.remove(key);
        } else {
            p.setProperty(key, value);
        }
        save();
    }

    public synchronized boolean knows(String uuid) {
        return p.containsKey("uuid." + uuid);
    }

    /** Forgets a uuid and everything kept for it. */
    public synchronized void forget(String uuid) throws IOException {
        for (String key : new TreeSet<String>(p.stringPropertyNames())) {
            if (key.matches("[a-z]+\\." + java.util.regex.Pattern.quote(uuid) + "(\\..*)?")) {
                p.remove(key);
            }
        }
        save();
    }

    /** The {title, link} entries of a client's My Stuff. */
    public synchronized List<String[]> garage(String uuid) {
        List<String[]> list = new ArrayList<String[]>();
        for (int i = 0; p.containsKey("garage." + uuid + "." + i); i++) {
            list.add(SitePage.split(p.getProperty("garage." + uuid + "." + i)));
        }
        return list;
    }

    public synchronized void setGarage(String uuid, List<String[]> entries) throws IOException {
        for (int i = 0; p.remove("garage." + uuid + "." + i) != null; i++) {
        }
        for (int i = 0; i < entries.size(); i++) {
            p.setProperty("garage." + uuid + "." + i, entries.get(i)[0] + " | " + entries.get(i)[1]);
        }
        save();
    }

    private void save() throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            p.store(out, "Vallalia stand-in server: known clients");
        } finally {
            out.close();
        }
    }
}
