package host;

import cn.calnelor.baselibrary.Const;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the backend stand-in (stubs/server) once per JVM, as a process on a free port of 127.0.0.1
 * whose output goes to target/shop-server.log, and points the app at it through the existing
 * setting Const.HOST_TYPE.setHost. Call before anything reads UrlConst.
 */
public final class Backend {

    public static final File LOG = new File("target/shop-server.log");
    public static final File SETTINGS = new File("target/shop-server.properties");
    private static final String PORT_PROPERTY = "shop.backend.port";

    private Backend() {
    }

    public static synchronized int start() throws IOException, InterruptedException {
        String port = System.getProperty(PORT_PROPERTY);
        if (port == null) {
            SETTINGS.delete();
            Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", "target/test-classes", "backend.ShopBackend", "0", SETTINGS.getPath())
                    .redirectErrorStream(true).redirectOutput(LOG).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            Pattern listening = Pattern.compile("listening on (\\d+)");
            for (int i = 0; i < 200 && port == null; i++) {
                Thread.sleep(50);
                Matcher matcher = listening.matcher(new String(Files.readAllBytes(LOG.toPath())));
                port = matcher.find() ? matcher.group(1) : null;
            }
            if (port == null) {
                throw new IOException("the backend stand-in did not start; see " + LOG);
            }
            System.setProperty(PORT_PROPERTY, port);
        }
        Const.HOST_TYPE.setHost("127.0.0.1:" + port);
        return Integer.parseInt(port);
    }
}
