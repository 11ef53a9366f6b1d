/*
 * Runs the weather server script in a separate JVM on a port picked at start, waits until that
 * port accepts connections, then stores its URL under the weather_server setting so the app
 * fetches from it. stop ends the process and waits for it to exit.
 */
package nl.belnotro.aeroweather;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/** Starts the weather server stand-in on a free port and points the app's setting at it. */
public class WeatherServerStandIn {

    private final Process process;

    public WeatherServerStandIn(Context context) throws Exception {
        int port;
        // Binding port 0 makes the system choose a free port, and the socket closes again before
        // the child process is started on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The script path is resolved against the working directory, and the java launcher runs a
        // single .java source file directly. Standard output is discarded while standard error
        // goes to the test's own output.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/weather-server/WeatherServer.java",
                String.valueOf(port)).directory(new File(System.getProperty("user.dir")))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket ignored = new Socket("localhost", port)) {
                break;
            } catch (IOException e) {
                // Each failed connect fails the test at once if the child process has died or 30
                // seconds have passed.
                assertTrue("weather server stand-in did not start", process.isAlive() && System.currentTimeMillis() < deadline);
                Thread.sleep(100);
            }
        }
        // commit writes synchronously, so the setting is stored before the constructor returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("weather_server", "http://localhost:" + port).commit();
    }

    public void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
