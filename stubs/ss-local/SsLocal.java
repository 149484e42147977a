// Stand-in for ss-local, the shadowsocks local proxy the app runs from its native library dir as libss-local.so
// (RealLatencyTester, VpnManager). The real program can't be had here: this one is a plain SOCKS5 listener on -b/-l
// that relays each connection, unencrypted, to the config's server:server_port (the node decides where it leads).
// Started by the script libss-local.so next to it; compiled with the test classes.
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SsLocal {
    public static void main(String[] args) throws IOException {
        String bind = "127.0.0.1", config = null;
        int port = 1080, timeout = 60;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "-b": bind = args[i + 1]; break;
                case "-l": port = Integer.parseInt(args[i + 1]); break;
                case "-t": timeout = Integer.parseInt(args[i + 1]); break;
                case "-c": config = args[i + 1]; break;
                default: break;
            }
        }
        String json = new String(Files.readAllBytes(Paths.get(config)), StandardCharsets.UTF_8);
        String server = field(json, "server", "\"([^\"]*)\"");
        int serverPort = Integer.parseInt(field(json, "server_port", "(\\d+)"));
        int timeoutMs = timeout * 1000;
        try (ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName(bind))) {
            while (true) {
                Socket client = listener.accept();
                new Thread(() -> serve(client, server, serverPort, timeoutMs)).start();
            }
        }
    }

    private static String field(String json, String key, String value) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*" + value).matcher(json);
        if (!m.find()) throw new IllegalArgumentException("config has no " + key);
        return m.group(1);
    }

    private static void serve(Socket client, String server, int serverPort, int timeoutMs) {
        try (Socket c = client; Socket remote = new Socket()) {
            c.setSoTimeout(timeoutMs);
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            if (in.readUnsignedByte() != 5) return;
            in.readFully(new byte[in.readUnsignedByte()]);        // offered methods
            out.write(new byte[] {5, 0});                          // no authentication
            byte[] head = new byte[4];                             // VER CMD RSV ATYP
            in.readFully(head);
            int addrLen = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
            in.readFully(new byte[addrLen + 2]);                   // destination: the node decides
            try {
                remote.connect(new InetSocketAddress(server, serverPort), timeoutMs);
                remote.setSoTimeout(timeoutMs);
            } catch (IOException e) {
                out.write(new byte[] {5, 5, 0, 1, 0, 0, 0, 0, 0, 0}); // connection refused
                return;
            }
            out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            Thread up = new Thread(() -> {
                try {
                    pipe(in, remote.getOutputStream());
                    remote.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            up.start();
            pipe(remote.getInputStream(), out);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = from.read(buf)) > 0; ) {
            to.write(buf, 0, n);
            to.flush();
        }
    }
}
