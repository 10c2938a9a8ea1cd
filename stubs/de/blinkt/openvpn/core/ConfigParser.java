// Stand-in for the OpenVPN library's config parser, which is not served from a registry: reads
// the directives and inline <tag> blocks of a client config and makes a VpnProfile of them.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    /** Each directive with the arguments of every line that gives it; an inline block is one argument. */
    private final HashMap<String, List<List<String>>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder block = new StringBuilder();
                String blockLine;
                while (!("</" + tag + ">").equals(blockLine = lines.readLine())) {
                    if (blockLine == null) {
                        throw new ConfigParseError("No closing </" + tag + ">");
                    }
                    block.append(blockLine).append('\n');
                }
                add(tag, Arrays.asList(block.toString()));
            } else {
                // Splits on whitespace only, so a quoted argument with spaces becomes several
                // words, unlike the library, which honours quotes.
                List<String> words = Arrays.asList(line.split("\\s+"));
                add(words.get(0), words.subList(1, words.size()));
            }
        }
    }

    private void add(String directive, List<String> arguments) {
        options.computeIfAbsent(directive, key -> new ArrayList<>()).add(arguments);
    }

    private List<String> last(String directive) {
        List<List<String>> given = options.get(directive);
        return given == null ? null : given.get(given.size() - 1);
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<String> remote = last("remote");
        if (remote == null || remote.isEmpty()) {
            throw new ConfigParseError("No remote in the config");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        profile.mServerName = remote.get(0);
        // A remote without a port gets 1194 here, and any port directive is ignored, unlike the
        // library, which takes the default from port.
        profile.mServerPort = remote.size() > 1 ? remote.get(1) : "1194";
        List<String> proto = last("proto");
        profile.mUseUdp = proto == null || proto.get(0).startsWith("udp");
        List<String> cipher = last("cipher");
        profile.mCipher = cipher == null ? null : cipher.get(0);
        profile.mUseLzo = options.containsKey("comp-lzo");
        List<String> ca = last("ca");
        profile.mCaFilename = ca == null ? null : ca.get(0);
        if (options.containsKey("route")) {
            for (List<String> route : options.get("route")) {
                if (route.size() > 2 && route.get(2).equals("net_gateway")) {
                    profile.mExcludedRoutes.add(route.get(0) + "/" + route.get(1));
                }
            }
        }
        return profile;
    }
}
