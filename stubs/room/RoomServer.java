/*
 * A stand-in for the karaoke room's server, which plays the songs on the room's screens and drives its
 * player, amplifier, lights and call bell. It is not rebuilt here: this small JDK-only program lets the
 * app's code run on this machine (see PROTOCOL.md of the project and the README).
 *
 * - UDP 8801 and 8811 on 127.0.0.1: one reply per datagram. It keeps the room's queue of song ids,
 *   acknowledges the player, atmosphere, recording, sound, light, call and blessing commands, and
 *   answers NOLICENSE to every request that carries the phone's MAC (BIND_REQ, UPDATE_REQ, DRINK#):
 *   it stands in for the server's licence check, which always refuses here.
 * - TCP 3500 on 127.0.0.1: the file service for the files of the folder named on the command line.
 * - It prints every request and reply.
 *
 * Run: java stubs/room/RoomServer.java <folder with song.txt, singer.txt, class.txt, resource.zip>
 */

package room;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoomServer {

    public static final int COMMAND_PORT = 8801;
    public static final int DRINK_PORT = 8811;
    public static final int FILE_PORT = 3500;

    private static final Charset GBK = Charset.forName("GBK");

    private final File folder;
    private final List<String> queue = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<AutoCloseable> sockets = new ArrayList<AutoCloseable>();

    public RoomServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        new RoomServer(new File(args.length > 0 ? args[0] : ".")).start();
        System.out.println("room stand-in listening on 127.0.0.1: UDP " + COMMAND_PORT + ", " + DRINK_PORT + ", TCP " + FILE_PORT);
        Thread.currentThread().join();
    }

    /** Opens the three ports and serves each on its own thread. */
    public RoomServer start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        for (int port : new int[] {COMMAND_PORT, DRINK_PORT}) {
            final DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new java.net.InetSocketAddress(local, port));
            sockets.add(socket);
            thread(() -> serveUdp(socket));
        }
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(local, FILE_PORT));
        sockets.add(server);
        thread(() -> serveFiles(server));
        return this;
    }

    public void stop() {
        for (AutoCloseable socket : sockets) {
            try {
                socket.close();
            } catch (Exception e) {
                // closing anyway
            }
        }
    }

    /** The song ids queued in the room, the one playing next first. */
    public List<String> queue() {
        synchronized (queue) {
            return new ArrayList<String>(queue);
        }
    }

    /** Every request received, in order. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    private static void thread(Runnable body) {
        Thread t = new Thread(body, "room-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void serveUdp(DatagramSocket socket) {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                String raw = new String(in.getData(), 0, in.getLength(), StandardCharsets.ISO_8859_1);
                Charset charset = raw.startsWith("BLESS#UTF8#") ? StandardCharsets.UTF_8 : Charset.forName("GB18030");
                String request = new String(in.getData(), 0, in.getLength(), charset);
                String reply = answer(request);
                byte[] out = reply.getBytes(GBK);
                socket.send(new DatagramPacket(out, out.length, in.getAddress(), in.getPort()));
                System.out.println("udp " + socket.getLocalPort() + " < " + request + "\nudp " + socket.getLocalPort() + " > " + reply);
            } catch (IOException e) {
                // socket closed
            }
        }
    }

    /** The reply to one command. */
    String answer(String request) {
        log.add(request);
        String[] f = request.split("#");
        String command = f[0];
        String id = f.length > 1 ? f[1] : "";
        if (command.equals("BIND_REQ") || command.equals("UPDATE_REQ") || command.equals("DRINK")) {
            return "NOLICENSE";
        }
        synchronized (queue) {
            switch (command) {
                case "BIND_UI":
                    return "BIND_UI#OK";
                case "GET_PLAYLIST":
                    return queue.isEmpty() ? "PLAYLIST#0" : "PLAYLIST#" + queue.size() + "#" + String.join(",", queue);
                case "APPEND_SONG":
                    queue.add(id);
                    return command + "#OK";
                case "APPTOP_SONG":
                    queue.add(0, id);
                    return command + "#OK";
                case "APPEND_FAVLIST":
                    queue.addAll(Arrays.asList(f[2].split(",")));
                    return command + "#OK";
                case "TOP_SONG":
                    if (!queue.remove(id)) {
                        return command + "#ERROR";
                    }
                    queue.add(0, id);
                    return command + "#OK";
                case "DELETE_SONG":
                    return queue.remove(id) ? command + "#OK" : command + "#ERROR";
                case "PLAYER":
                    if (id.equals("NEXT") && !queue.isEmpty()) {
                        queue.remove(0);
                    }
                    return request + "#OK";
                case "AMBI":
                case "RECORD":
                case "CTRL":
                case "CALL":
                case "BLESS":
                    return request + "#OK";
                default:
                    return "ERROR";
            }
        }
    }

    private void serveFiles(ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                byte[] request = new byte[readLength(in)];
                in.readFully(request);
                // [0x00] UPDATEFILE#<name> [0x00]
                String name = new String(request, 1, request.length - 2, StandardCharsets.ISO_8859_1).substring("UPDATEFILE#".length());
                File file = new File(folder, name);
                log.add("UPDATEFILE#" + name);
                if (!file.isFile()) {
                    out.write(new byte[] {6, 0, 0, 0, 0, 'E', 'R', 'R', 'O', 'R'});
                    System.out.println("tcp < UPDATEFILE#" + name + "\ntcp > ERROR");
                    continue;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                int size = body.length;
                out.write(new byte[] {6, 0, 0, 0, 0, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >>> 24), 0});
                out.flush();
                // the start packet: 01 00 00 00 02
                in.readFully(new byte[5]);
                out.write(body);
                out.flush();
                System.out.println("tcp < UPDATEFILE#" + name + "\ntcp > " + size + " bytes");
            } catch (IOException e) {
                // client gone or socket closed
            }
        }
    }

    private static int readLength(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
