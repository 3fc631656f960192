// Stand-in for the Vallalia content server: starts it (settings: see StandInServer; keys of the
// settings file not starting with "standin." become system properties, e.g.
// wireless.messaging.sms.smsc), then MicroEmulator (org.microemu.app.Main) with the given
// arguments, e.g.
//   standin.Launcher com.vallalia.client.app.VallaliaMidlet --propertiesjad vallalia.jad
// When the server's port is not the one the .jad's service and start_url name, MicroEmulator gets a
// copy of the .jad pointing at the server's port.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        // Settings other than the server's own are the MIDlet's system properties (e.g. the SMS centre).
        java.util.Properties settings = StandInServer.settings();
        for (String key : settings.stringPropertyNames()) {
            if (!key.startsWith("standin.") && System.getProperty(key) == null) {
                System.setProperty(key, settings.getProperty(key));
            }
        }
        StandInServer server = StandInServer.fromSettings();
        System.out.println("Vallalia stand-in server on http://localhost:" + server.port() + "/service");
        if (System.getProperty("standin.sms") == null) {
            System.setProperty("standin.sms", "http://localhost:" + server.port() + "/sms");
        }
        String[] forward = args.clone();
        for (int i = 0; i + 1 < forward.length; i++) {
            if (forward[i].equals("--propertiesjad")) {
                forward[i + 1] = jadFor(new File(forward[i + 1]), server.port());
            }
        }
        org.microemu.app.Main.main(forward);
    }

    /** The .jad, or a copy whose localhost URLs name the port. */
    static String jadFor(File jad, int port) throws IOException {
        List<String> lines = Files.readAllLines(jad.toPath(), StandardCharsets.UTF_8);
        List<String> changed = new ArrayList<String>();
        for (String line : lines) {
            changed.add(line.replaceAll("http://localhost:[0-9]+/", "http://localhost:" + port + "/"));
        }
        if (changed.equals(lines)) {
            return jad.getPath();
        }
        File copy = File.createTempFile("vallalia", ".jad");
        copy.deleteOnExit();
        Files.write(copy.toPath(), changed, StandardCharsets.UTF_8);
        return copy.getPath();
    }

    private Launcher() {
    }
}
