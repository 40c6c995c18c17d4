package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The chat server at the app's chat_server setting: Debian's prosody on port 5222, started with
 * prosody/start.sh (configuration prosody/cfg.lua; certificate, trust store, accounts, logs and pid
 * file under target/prosody) before the API listens, and stopped (prosody/stop.sh) when this
 * process ends. XmppService logs in with the user id and the API token: after each login of the
 * API the account USERID@HOST gets the new token as its password, written (off the state's lock,
 * one at a time) as prosody's own account file data/HOST/accounts/USERID.dat, which prosody reads
 * at each login. Without prosody installed, or with -Dchat=off, there is no chat server.
 */
public final class ChatServer implements Area {

    private File dir;
    private String host;
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "chat-accounts");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void register(State state) throws Exception {
        host = state.settings.chatServer;
        String d = System.getProperty("chat.dir");
        dir = (d != null ? new File(d) : new File(state.settings.baseDir, "target/prosody")).getCanonicalFile();
        if ("off".equals(System.getProperty("chat"))) {
            Server.log("chat server off (-Dchat=off)");
            return;
        }
        if (!installed()) {
            Server.log("prosody is not installed (apt-get install -y prosody): no chat server at " + host + ":5222");
            return;
        }
        File script = new File(state.settings.baseDir, "prosody/start.sh");
        if (!run(script, 60)) {
            Server.log("chat server not started: private chat will not work");
            return;
        }
        File stop = new File(state.settings.baseDir, "prosody/stop.sh");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            writer.shutdownNow();
            run(stop, 10);
        }, "chat-stop"));
        Server.log("chat server " + host + ":5222 (prosody); the app trusts its certificate with -Djavax.net.ssl.trustStore="
                + new File(dir, "truststore.jks") + " -Djavax.net.ssl.trustStorePassword=changeit");
        state.loginListeners.add((user, token) -> {
            String id = user.idString();
            writer.execute(() -> writeAccount(id, token));
        });
    }

    private static boolean installed() {
        for (String p : System.getenv().getOrDefault("PATH", "/usr/bin:/usr/sbin").split(File.pathSeparator)) {
            if (new File(p, "prosody").canExecute()) {
                return true;
            }
        }
        return false;
    }

    /** Runs a script of prosody/ with the chat folder and host in its environment, its output into the log. */
    private boolean run(File script, int seconds) {
        try {
            ProcessBuilder pb = new ProcessBuilder("bash", script.getPath()).redirectErrorStream(true);
            pb.environment().put("IDDZB_CHAT_DIR", dir.getPath());
            pb.environment().put("IDDZB_CHAT_HOST", host);
            Process p = pb.start();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    Server.log("chat: " + line);
                }
            }
            if (!p.waitFor(seconds, TimeUnit.SECONDS)) {
                p.destroy();
                Server.log("chat: " + script.getName() + " did not finish in " + seconds + " s");
                return false;
            }
            return p.exitValue() == 0;
        } catch (IOException e) {
            Server.log("chat: " + script + " failed: " + e);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** prosody's datamanager name of a user or host: every non-alphanumeric character as %xx. */
    static String encode(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02x", b & 0xff));
            }
        }
        return sb.toString();
    }

    /** Lua string literal. */
    private static String lua(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 32) {
                sb.append(String.format("\\%03d", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** Writes (replaces) the account file of USERID@HOST with the password, as prosodyctl register would. */
    private void writeAccount(String userid, String password) {
        try {
            File accounts = new File(dir, "data/" + encode(host) + "/accounts");
            if (!accounts.isDirectory() && !accounts.mkdirs()) {
                throw new IOException("cannot make " + accounts);
            }
            File f = new File(accounts, encode(userid) + ".dat");
            File tmp = new File(accounts, encode(userid) + ".dat~");
            Files.write(tmp.toPath(), ("return {\n\t[\"password\"] = " + lua(password) + ";\n};\n").getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | RuntimeException e) {
            Server.log("chat account " + userid + "@" + host + " not written: " + e);
        }
    }
}
