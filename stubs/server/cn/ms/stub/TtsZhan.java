// A stand-in for the online speech synthesis service that WrWebSocket talks to (the real one cannot be had):
// a WebSocket server on 127.0.0.1. It answers the frames the app sends: "Path:speech.config" (the output format)
// is taken as is; for each "Path:ssml" it sends "Path:turn.start", one binary frame (2-byte header length, headers
// ending in "Path:audio", then the audio) and "Path:turn.end". The audio is made from the request: a WAV tone,
// 60 ms per character of the text, its pitch taken from the voice name. The app's WrWebSocket.ttsUrl points here.
package cn.ms.stub;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class TtsZhan extends WebSocketServer {

    private static TtsZhan server;
    /** 每个请求的文字（测试看合成了哪些段落） */
    public static final java.util.List<String> wenZiList = new java.util.concurrent.CopyOnWriteArrayList<>();

    private TtsZhan() {
        super(new InetSocketAddress("127.0.0.1", 0));
    }

    /** 启动，返回 "ws://127.0.0.1:端口/tts" */
    public static synchronized String qiDong() throws Exception {
        if (server == null) {
            server = new TtsZhan();
            server.setReuseAddr(true);
            server.start();
            for (int i = 0; i < 50 && server.getPort() == 0; i++) {
                Thread.sleep(100);
            }
        }
        return "ws://127.0.0.1:" + server.getPort() + "/tts";
    }

    public static synchronized void tingZhi() throws Exception {
        if (server != null) {
            server.stop(1000);
            server = null;
        }
        wenZiList.clear();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (!message.contains("Path:ssml")) {
            return;
        }
        Matcher id = Pattern.compile("X-RequestId:(\\S+)").matcher(message);
        Matcher voice = Pattern.compile("<voice name='([^']*)'>").matcher(message);
        Matcher text = Pattern.compile("<prosody[^>]*>(.*)</prosody>", Pattern.DOTALL).matcher(message);
        String requestId = id.find() ? id.group(1) : "";
        String wenZi = text.find() ? text.group(1) : "";
        wenZiList.add(wenZi);
        String tou = "X-RequestId:" + requestId + "\r\n";
        conn.send(tou + "Content-Type:application/json; charset=utf-8\r\nPath:turn.start\r\n\r\n{}");
        byte[] header = (tou + "Content-Type:audio/x-wav\r\nPath:audio\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] audio = wav(Math.max(200, 60 * wenZi.length()), 300 + Math.abs((voice.find() ? voice.group(1) : "").hashCode() % 500));
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(header.length >> 8);
        frame.write(header.length & 0xff);
        frame.writeBytes(header);
        frame.writeBytes(audio);
        conn.send(frame.toByteArray());
        conn.send(tou + "Content-Type:application/json; charset=utf-8\r\nPath:turn.end\r\n\r\n{}");
    }

    /** WAV：8000 Hz、8 位、单声道的正弦音，haoMiao 毫秒，pinLv 赫兹 */
    static byte[] wav(int haoMiao, int pinLv) {
        int n = 8 * haoMiao;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        int4(out, 36 + n);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        int4(out, 16);
        out.write(1);
        out.write(0);
        out.write(1);
        out.write(0);
        int4(out, 8000);
        int4(out, 8000);
        out.write(1);
        out.write(0);
        out.write(8);
        out.write(0);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        int4(out, n);
        for (int i = 0; i < n; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * pinLv * i / 8000.0)));
        }
        return out.toByteArray();
    }

    private static void int4(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) {
            out.write(v >> (8 * i) & 0xff);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
