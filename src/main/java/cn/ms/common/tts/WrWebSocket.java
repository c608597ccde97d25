/*
 * Turns a paragraph of text into one audio byte array over a single WebSocket connection to an
 * online speech-synthesis service. init connects, and on open it sends a speech.config frame that
 * chooses the output format. sendText sends an SSML frame tagged with a new request id and then
 * blocks, polling volatile flags that the socket callbacks set. Binary frames have their header
 * stripped and are appended to outputStream; turn.start resets that buffer, and a turn.end
 * carrying the current request id publishes the bytes and ends the wait. Since the wait state
 * lives in instance fields, each instance serves one sendText at a time after init.
 */
package cn.ms.common.tts;

import cn.ms.common.listener.OnWebsoketListener;
import cn.ms.common.vo.TtsZhuBoVo;
import cn.ms.util.DateUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

public class WrWebSocket {
    private String tag = "WrWebSocket接口";
    /** 在线合成服务的地址 */
    public static String ttsUrl = "wss://speech.platform.bing.com/consumer/speech/synthesize/readaloud/edge/v1";
    /**
     * Null until init, and close, getReadyState, reconnectBlocking and sendPing all call it
     * directly.
     */
    private WebSocketClient clientVo;
    private ByteArrayOutputStream outputStream;
    /**
     * Result slot: cleared before each send and filled from outputStream on the matching turn.end.
     */
    private volatile byte[] byteArrayTemp;
    private volatile boolean isChengGong;//是否成功

    /**
     * True while sendText is waiting. Any completion, close or error clears it so the poll loop
     * stops early.
     */
    private volatile boolean isXcFlag;
    /**
     * turn.end messages that do not contain this id are ignored, so audio for an older request
     * cannot end the current wait.
     */
    private volatile String dqRequestId;
    /**
     * 发送一段文字合成语音，等待返回音频
     * @param ttsZhuBoVo 朱波配置
     * @param id 段落标识
     * @param text 段落文字
     * @return 音频字节，失败时为null
     */
    public byte[] sendText(TtsZhuBoVo ttsZhuBoVo, String id, String text) {
        if(clientVo != null){
            String yuYan = ttsZhuBoVo.getYuYan();
            String code = ttsZhuBoVo.getCode();
            String yinDiao = ttsZhuBoVo.getYinDiao();
            String beiSu = ttsZhuBoVo.getBeiSu();
            //0%, -50%, +50%
            String yinLiang = ttsZhuBoVo.getYinLiang();
            String format = "";
            // Frames are CRLF-separated headers, a blank line, then the body. The paragraph text
            // is escaped for XML before it is placed into the SSML.
            dqRequestId = StringUtil.getUuid();
            format = "X-RequestId:" + dqRequestId + "\r\nContent-Type:application/ssml+xml\r\nX-Timestamp:" + new Date() + "\r\nPath:ssml\r\n\r\n";
            format += "<speak version='1.0' xmlns='http://www.w3.org/2001/10/synthesis' xmlns:mstts='https://www.w3.org/2001/mstts' xml:lang='" + yuYan
                    + "'><voice name='" + code + "'><prosody pitch='" + yinDiao +
                    "' rate ='" + beiSu + "' volume='" + yinLiang + "'>" + escapeXml(text) + "</prosody></voice></speak>";
            try {
                // 记录当前段落
                String dqMsg = DateUtil.dateToString(new Date(), "HH:mm:ss.SSS") + "/缓存段落"+id+",开始";
                // Cleared before sending so an earlier result is not returned for this paragraph.
                byteArrayTemp = null;
                // 执行中
                isXcFlag = true;
                clientVo.send(format);

                int i_time = 0;
                // At most 65 polls of 200 ms each, so one paragraph waits about 13 seconds.
                for(;i_time < 65;i_time++){
                    if (!isXcFlag){
                        break;
                    }
                    Thread.sleep(200);
                }
                // A timeout (still waiting after the last poll) records the start and timeout
                // times in ciShiList and discards any partial audio.
                if (isXcFlag) {
                    // 超时记录，重置数据
                    WebSocketLj.ciShiList.add(dqMsg);
                    String zhongDuanMsg = "缓存段落"+id+"超时了,length=null";
                    if (byteArrayTemp != null){
                        zhongDuanMsg = "缓存段落"+id+"超时了,length="+byteArrayTemp.length;
                    }
                    String msg = DateUtil.dateToString(new Date(), "HH:mm:ss.SSS") + "/" + zhongDuanMsg;
                    WebSocketLj.ciShiList.add(msg);
                    byteArrayTemp = null;
                }
            } catch (Exception e) {
                isXcFlag = false;
                isChengGong = false;
                LogUtilHou.i(tag,"报错"+id,e);
            }
            // Without a success flag, any bytes that did arrive are discarded and null is
            // returned.
            if (!isChengGong){
                byteArrayTemp = null;
            }
        }
        return byteArrayTemp;
    }

    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        // & is replaced first so the &lt; and &gt; it produces are not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public void init(TtsZhuBoVo ttsZhuBoVo, OnWebsoketListener listener) throws Exception {
        String sign = GlobalData.ttsApi.getSign(null);
        // The address is the service URL plus a client token query parameter, followed by the
        // signature returned by GlobalData.ttsApi.
        String url = ttsUrl + "?TrustedClientToken=YOUR_TRUSTED_CLIENT_TOKEN" + sign;
        clientVo = new WebSocketClient(new URI(url)) {
            //连接成功
            @Override
            public void onOpen(ServerHandshake sHandshake) {
                // The output format comes from the voice's caiYangLv. The config asks for
                // word-boundary metadata but not sentence-boundary metadata.
                String caiYangLv = ttsZhuBoVo.getCaiYangLv();
                String format = "X-Timestamp:" + new Date() + "\r\nContent-Type:application/json; charset=utf-8\r\nPath:speech.config\r\n\r\n" +
                        "{\"context\":{\"synthesis\":{\"audio\":{\"metadataoptions\":{\"sentenceBoundaryEnabled\":\"false\",\"wordBoundaryEnabled\":\"true\"},\"outputFormat\":\"" + caiYangLv + "\"}}}}";
                clientVo.send(format);
                listener.onOpen();
            }

            //接收到消息
            @Override
            public void onMessage(ByteBuffer message) {
                byte[] array = message.array();
                // Looks for a fixed three-byte marker, and the audio starts four bytes after its
                // first byte. A match always gives an offset of at least 4, so 0 can only mean no
                // match was found.
                int ind = 0;
                for (int i = 0; i < array.length - 2; i++) {
                    if (array[i] == 105 && array[i + 1] == 111 && array[i + 2] == 13) {
                        ind = i + 4;
                        break;
                    }
                }
                if (ind == 0){
                    //0就是没找到头部，默认跳过130字节
                    ind = 130;
                }
                // Frames with nothing after the header add no bytes.
                if (array.length > ind) {
                    try {
                        byte[] byteArray = Arrays.copyOfRange(array, ind, array.length);
                        outputStream.write(byteArray);
                    } catch (Exception e) {
                        isChengGong = false;
                        isXcFlag = false;
                        listener.onError("error-onMessage()-byte报错",e);
                    }
                }
            }

            //接收到消息
            @Override
            public void onMessage(String msg) {
                try {
                    //转音频文件开始
                    if (msg.contains("Path:turn.start")) {
                        // Each synthesis turn starts a new buffer, so bytes from an earlier turn
                        // are not carried into this one.
                        outputStream = new ByteArrayOutputStream();
                    }
                    // 转音频文件
                    String reqId = dqRequestId;
                    if (msg.contains("Path:turn.end") && reqId != null && msg.contains(reqId)) {
                        byteArrayTemp = outputStream.toByteArray();
                        outputStream.close();
                        isChengGong = true;
                        isXcFlag = false;
                    }
                } catch (Exception e) {
                    isChengGong = false;
                    isXcFlag = false;
                    listener.onError("error-onMessage()-str报错",e);
                }
            }

            //关闭资源
            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Clearing both flags makes a waiting sendText stop early and return null.
                listener.onClose(code, reason, remote);
                isChengGong = false;
                isXcFlag = false;
            }

            //发生错误时
            @Override
            public void onError(Exception e) {
                isChengGong = false;
                isXcFlag = false;
                String msg = "";
                if (e != null){
                    msg = e.getMessage();
                }
                listener.onError("error-" + msg, e);
            }
        };
        clientVo.connect();
    }

    public void close() {
        clientVo.close();
    }

    /**
     * 获取状态
     *
     * @return 连接状态
     */
    public ReadyState getReadyState() {
        return clientVo.getReadyState();
    }

    /**
     * 重新链接
     *
     * @return 是否连接成功
     * @throws Exception 连接被中断时
     */
    public boolean reconnectBlocking() throws Exception {
        // Blocks until the reconnect attempt finishes and returns whether it connected.
        return clientVo.reconnectBlocking();
    }

    public void sendPing() {
        clientVo.sendPing();
    }
}
