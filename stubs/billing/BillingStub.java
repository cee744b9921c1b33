package billing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Billing stand-in, not part of the game: a small HTTP server on 127.0.0.1 that answers the
 * activation screen (PaymentScreen, GameHost code 12, through PageFetcher) in the format the
 * screen parses, and never reports a payment. The MIDlet descriptor's URLInfo points at it.
 * <ul>
 * <li>URLInfo (any other path): {@code paymentInfo=<text>\n<text>\n<payUrl>\n<orderUrl>\r\n},
 * the offer the screen shows.</li>
 * <li>{@code /pay}: {@code status=UNPAID\r\n}, the pay centre's step.</li>
 * <li>{@code /order?...&statusCode=N}: {@code UNPAID}. The screen counts a payment only when
 * this answer holds "OK", which this stand-in never sends.</li>
 * </ul>
 * Start by hand: {@code java stubs/billing/BillingStub.java [port]} (port 8099 by default, the
 * port of URLInfo in src/main/resources/game.jad). The tests start it on a free port. It uses
 * plain java.net sockets: MicroEmulator's class loader, which runs the tests, cannot load the
 * JDK's com.sun.net.httpserver.
 */
public class BillingStub implements Runnable {

    public static final int PORT = 8099;

    /** The offer's two lines: "billing stand-in: the game is not activated", "no charge here,
     * paying never succeeds". */
    public static final String OFFER = "\u8BA1\u8D39\u6D4B\u8BD5\u6869: \u6E38\u620F\u5C1A\u672A\u6FC0\u6D3B";
    public static final String NOTE = "\u6B64\u5904\u4E0D\u6536\u8D39, \u652F\u4ED8\u4E0D\u4F1A\u6210\u529F";

    private final ServerSocket server;

    /** Requests answered so far. */
    public volatile int requests;

    /** Listens on 127.0.0.1 at the given port (0: any free port). */
    public BillingStub(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this).start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                answer(socket);
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        String uri = in.readLine().split(" ")[1];
        for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
        }
        String base = "http://127.0.0.1:" + port();
        String answer;
        if (uri.indexOf("statusCode=") != -1) {
            answer = "UNPAID";
        } else if (uri.equals("/pay")) {
            answer = "status=UNPAID\r\n";
        } else {
            answer = "paymentInfo=" + OFFER + "\n" + NOTE + "\n" + base + "/pay\n" + base + "/order?id=1\r\n";
        }
        requests++;
        System.out.println("billing stand-in: " + uri + " -> " + answer.trim().replace('\n', '|'));
        byte[] body = answer.getBytes("UTF-8");
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws IOException {
        BillingStub stub = new BillingStub(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("billing stand-in on http://127.0.0.1:" + stub.port() + "/ (always unpaid)");
    }
}
