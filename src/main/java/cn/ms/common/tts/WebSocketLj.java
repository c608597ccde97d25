/*
 * Keeps one shared WebSocket connection to an online TTS service and runs a background thread that
 * synthesizes the current chapter's paragraphs just ahead of playback. init builds the client, and
 * its onOpen callback starts houTaiHuanCun. That thread calls houTaiHuanCun2 once a second.
 * houTaiHuanCun2 appends each paragraph's audio to TtsExoLj.mp3Source and saves non-empty audio
 * under FileUtil.getTtsPath(). When the chapter is done, houTaiHuanCun3 saves the next chapter's
 * audio to files only, closes the connection and prunes old files. All state is static and is
 * shared by the calling thread, the cache thread and the ping thread: hcXianCheng stops the cache
 * loop, pingXc stops the ping loop, and duanLuoHc records the last paragraph handed to the player.
 */
package cn.ms.common.tts;

import cn.ms.common.listener.OnWebsoketListener;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.TtsZhuBoVo;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.Md5Util;
import cn.ms.util.Util;
import cn.ms.util.WuShengUtil;
import cn.ms.util.exo.DataSourceFactoryByte;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.enums.ReadyState;

/*
* AI在线TTS的WebSocket连接和后台缓存
*
* */
public class WebSocketLj {
    /**
     * Log tag for most messages in this class; houTaiHuanCun3 logs under its own tag instead.
     */
    private static String tag = "WebSocketLj接口";
    // WebSocket对象，用于连接TTS WebSocket
    public static WrWebSocket client;
    /**
     * Set once the next chapter has been fully cached, so houTaiHuanCun3 returns at once on later
     * passes; it is cleared whenever houTaiHuanCun2 reaches a paragraph it has to handle.
     */
    private static boolean isNoHc3;
    /**
     * True while WuShengUtil.qiDong is in effect for the current pass; the finally block of
     * houTaiHuanCun2 pairs it with WuShengUtil.zanTing and clears it.
     */
    private static boolean isQiDong;
    /**
     * True from the start of init until onOpen fires.
     */
    public static boolean isInit;
    /**
     * Cleared just before each paragraph is requested; a true value seen after a request ends the
     * current pass.
     */
    public static boolean isQieHuan;
    /**
     * While true, the cache thread keeps sleeping and counting but skips houTaiHuanCun2; onOpen
     * clears it.
     */
    public static boolean hcSuo;
    /**
     * On the network-error close codes, decides whether the user sees a modal (true) or only the
     * loading dialog is cancelled (false); onOpen clears it.
     */
    public static boolean isBoAnNiu;
    /**
     * Keeps the ping thread alive; houTaiHuanCun2 clears it in its finally block, so each ping
     * thread lasts one caching pass.
     */
    private static boolean pingXc;
    /**
     * Serves as the cache thread's loop condition and also as the guard that stops a second thread
     * from starting.
     */
    public static boolean hcXianCheng;
    /**
     * Pool that deletes surplus cache files; while it is not terminated, a new pruning round is
     * skipped.
     */
    public static ExecutorService executorService;

    //报错信息
    public static String errorMsg;

    //调试次数列表
    public static List<String> ciShiList = new ArrayList<>();
    /**
     * Counts seconds of actual playback. Below the limit (50, or 15 in debug), caching is held to
     * a 10-paragraph window; release resets it to 0.
     */
    public static int jiShiQi = 0;
    //当前正在缓存哪一段
    public static int duanLuoHc = -1;

    /*
     * 初始化WebSocket客户端。
     * 参数:
     *   isBoAnNiu2: 为true时不打印初始化日志
     */
    public static void init(boolean isBoAnNiu2) {

        // When the listener closes the connection with an unexpected code, it ends in release,
        // which stops the cache thread and shows the error code.
        try {
            // Does nothing when CommonUtil.quChong returns true for this key, so a burst of calls,
            // including the one from chongLian, can be skipped.
            if(CommonUtil.quChong("WebSocketLj", 2000L)){
                return;
            }
            // With no network, playback is paused, the user is told, and no client is created.
            if (!Util.isOpenNetwork(false)) {
                ExoUtil.pauseJuHe();
                Util.showModal("AI在线接口"+"-联网失败，请检查网络");
                return;
            }

            if (!isBoAnNiu2) {
                LogUtilHou.i(tag, "初始化");
            }

            isInit=true;

            // A new client is built on every call that reaches this point; everything after this
            // is driven by the listener callbacks.
            client = new WrWebSocket();
            // The voice in TtsExoLj.ttsZhuBoVo at this moment is passed to the client.
            client.init(TtsExoLj.ttsZhuBoVo,new OnWebsoketListener(){

                // 连接打开事件
                @Override
                public void onOpen() {
                    LogUtilHou.i(tag,"连接成功");
                    // Opening clears the pause, button and error state. houTaiHuanCun then starts
                    // a cache thread, or does nothing if one is still running.
                    isInit=false;
                    hcSuo=false;
                    isBoAnNiu=false;
                    errorMsg = null;
                    houTaiHuanCun();
                }
                // 错误事件
                @Override
                public void onError(String msg, Exception ex) {
                    LogUtilHou.i(tag, msg);
                }
                // 连接关闭事件
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Nulling the client first makes isClosed true, so the next cache pass
                    // reconnects through chongLian.
                    client=null;
                    // 1000 is the WebSocket normal closure, which includes the close made by
                    // houTaiHuanCun3; nothing is reset in that case.
                    if(code==1000){
                        return;
                    }
                    // 1006 (abnormal closure) is only logged; the cache thread keeps running and
                    // reconnects on its next pass.
                    if(code==1006){
                        LogUtilHou.i(tag,"30秒超时-断开连接,remote="+remote);
                        return;
                    }
                    // These codes are treated as network trouble. errorMsg is recorded, and either
                    // a modal is shown or the loading dialog is cancelled, depending on isBoAnNiu.
                    if(code==-1||code==1002||code==10011){
                        errorMsg="网络问题";
                        LogUtilHou.i(tag,"网络问题"+"-断开连接,remote="+remote+",msg="+reason+ ",code="+code);
                        if(isBoAnNiu){
                            Util.showModalXc("AI在线接口"+"-联网失败：1.请检查网络。 2.如果可以上网，就是网络不稳定（不用管）");
                        }else{
                            LoadingDialog.cancel();
                        }

                    }else{
                        // Any other code logs the current book and chapter, then release stops
                        // caching entirely before the error modal is shown.
                        if(GlobalData.searchVoBo!=null){
                            LogUtilHou.i("AI在线接口",GlobalData.searchVoBo.getTitle());
                            LogUtilHou.i("AI在线接口",JSON.toJSONString(GlobalData.albumVoBo));
                            LogUtilHou.i(tag,"wangLuo="+Util.isOpenNetwork(false)+",isHouTai="+GlobalData.isHouTai);
                        }
                        String msg = ",msg="+reason+ ",remote="+remote;
                        LogUtilHou.i("AI在线接口"+"失败code="+code,msg);
                        LogUtilHou.setHouTai();
                        release();

                        Util.showModalXc("AI在线接口"+"失败code="+code+msg);
                    }
                }
            });

        } catch (Exception e) {
            LogUtilHou.i(tag, "报错", e);
        }
    }

    /*
    *
    * 启动后台缓存线程，每秒执行一次缓存
    * */
    private static void houTaiHuanCun() {
        // Only one cache thread runs at a time; chongLian clears this flag so that the reconnect
        // can start a fresh one.
        if (hcXianCheng) {
            return;
        }
        hcXianCheng=true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each round is one pass plus one second of sleep. jiShiQi grows only while
                    // the player is playing, so a limit of 50 means about 50 seconds of playback,
                    // not of wall time.
                    while (hcXianCheng) {
                        if (!hcSuo) {
                            houTaiHuanCun2();
                        }
                        if(hcXianCheng){
                            Thread.sleep(1000);
                            //只有播放的时候才计时
                            if(ExoUtil.isPlaying()){
                                jiShiQi++;
                            }
                        }else {
                            break;
                        }
                    }
                    // Any exception, including an interrupt during sleep, ends the thread
                    // silently.
                    LogUtilHou.i(tag, "缓存线程-结束");

                } catch (Exception e) {

                }
            }
        }.start();
    }

    /*
     * 缓存当前章节还没播放到的段落
     *
     * */
    private static void houTaiHuanCun2() {
        try {
            // With no book selected there is nothing to cache, so playback pauses and release ends
            // the cache thread.
            if (GlobalData.searchVoBo == null) {
                ExoUtil.pauseJuHeXc();
                release();
                return;
            }
            //这里的作用是如果切换了播放，缓存就结束掉
            String searchVoId = GlobalData.searchVoBo.getId();
            AlbumVo albumVoBo = GlobalData.albumVoBo;
            // The loop works on a copy of the paragraph list.
            List<String> textList = new ArrayList<>();
            textList.addAll(TtsLxLj.textList);
            // Upper bound of the paragraphs to cache in this chapter.
            int xiaDuanIndex = TtsLxLj.getDurationPw();
    
            int jiShiQiLimit = 50;
            if(GlobalData.isDebug){
                jiShiQiLimit = 15;
            }
           
            //计时未到上限时，只缓存到当前位置后10段
            int i1 = xiaDuanIndex;
            if(jiShiQi<jiShiQiLimit){
                if(textList.size()>=10){
                    i1 =  TtsLxLj.getCurrentPosition()+10;
                }else{
                    i1 =  textList.size();
                }
                
            }
            for (int i = 0; i < textList.size(); i++) {
                //缓存还没播放到的段落
                if (i < TtsLxLj.getCurrentPosition()) {
                    continue;
                }
                
                
                //超出缓存范围就结束
                if (i > xiaDuanIndex||i>i1) {
                    break;
                }

                //这个段落已经缓存了的话，就不执行了
                if (i <= duanLuoHc ) {
                    continue;
                }
                //线程关闭了，循环缓存结束
                if (!hcXianCheng) {
                    LogUtilHou.i(tag, "线程关闭了，循环结束");
                    return;
                }
                //切换了专辑，循环缓存结束
                if (GlobalData.searchVoBo == null || !GlobalData.searchVoBo.getId().equals(searchVoId)) {
                    LogUtilHou.i(tag, "切换了专辑，循环结束");
                    return;
                }
                if (!GlobalData.albumVoBo.getTrackId().equals(albumVoBo.getTrackId())) {
                    LogUtilHou.i(tag, "切换了章节，循环结束");
                    return;
                }
                //日志列表最多保留200条
                if (ciShiList.size() >= 200) {
                    ciShiList.remove(0);
                    ciShiList.remove(0);
                }
                //重置一下，允许再次缓存下一章
                isNoHc3 = false;
                //切换之后重置
                isQieHuan=false;
                String text = textList.get(i);
                TtsZhuBoVo ttsZhuBoVo = TtsExoLj.ttsZhuBoVo;
                // The file name doubles as the request id sent with the text.
                String textId = getTextId(ttsZhuBoVo, albumVoBo, i, text);
                String fileName = FileUtil.getTtsPath() + textId;
                //如果缓存的文件存在，就播放缓存的文件
                File file = new File(fileName);
                if (!file.exists()) {
                    // WuShengUtil.qiDong is called at most once per pass, and only when a network
                    // request is actually needed.
                    if(!isQiDong){
                        isQiDong=true;
                        WuShengUtil.qiDong();
                    }

                    //如果是重连，就中断，重新启动缓存
                    Boolean isChongLian = chongLian();
                    if (isChongLian) {
                        return;
                    }
                    //切换了，循环结束
                    if (isQieHuan) {
                        LogUtilHou.i(tag, "切换了，循环结束");
                        return;
                    }

                    //为了不断开连接，先ping一下
                    ping();

                    // 如果文件不存在，则发送请求
                    byte[] bytes = client.sendText(ttsZhuBoVo, textId, text);
                    //失败了
                    if (bytes == null) {
                        String logMessage = "缓存段落" + textId + ",合成失败,wangLuo=" + Util.isOpenNetwork(false) + ",isHouTai=" + GlobalData.isHouTai;
                        ciShiList.add(DateUtil.dateToString(new Date(), "HH:mm:ss.SSS") + "/" + logMessage);
                        LogUtilHou.i(tag, logMessage);
                        LogUtilHou.i(tag, "失败内容=" + text);
                        return;
                    }
                    //切换了，循环结束
                    if (isQieHuan) {
                        LogUtilHou.i(tag, "切换了，循环结束");
                        return;
                    }


                    // duanLuoHc advances for empty results too, so an empty paragraph is not
                    // requested again.
                    duanLuoHc = i;
                    if (bytes.length != 0) {
                        CommonUtil.i(tag, "缓存段落" + textId + ",成功,isHouTai=" + GlobalData.isHouTai);
                        String logMessage = DateUtil.dateToString(new Date(), "HH:mm:ss.SSS");
                        ciShiList.add(logMessage + "/缓存段落" + textId + ",成功,isHouTai=" + GlobalData.isHouTai);

                        //用字节数据创建音源
                        DataSourceFactoryByte dataSourceFactory = new DataSourceFactoryByte(bytes);
                        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(MediaItem.fromUri("tts音频"));
                        TtsExoLj.mp3Source.addMediaSource(audioSource);
                        //只有第一个音源时才准备播放
                        if (TtsExoLj.mp3Source.getSize() == 1) {
                            TtsExoLj.prepare();
                        }

                        //如果是0字节，不需要缓存下来，会在缓存目录生成0kn的文件，占用空间
                        FileUtil.saveFileWaiByte(fileName, bytes);

                    } else {
                        String logMessage = "缓存段落" + textId + ",缓存为空,wangLuo=" + Util.isOpenNetwork(false) + ",isHouTai=" + GlobalData.isHouTai;
                        ciShiList.add(DateUtil.dateToString(new Date(), "HH:mm:ss.SSS") + "/" + logMessage);
                        LogUtilHou.i(tag, logMessage);
                        LogUtilHou.i(tag, "失败内容=" + text);
                    }
                } else {
                    // A cached file needs no connection; its source is queued the same way as
                    // fresh audio.
                    String logMessage = "缓存段落" + textId + ",get成功,isHouTai=" + GlobalData.isHouTai;
                    ciShiList.add(DateUtil.dateToString(new Date(), "HH:mm:ss.SSS") + "/" + logMessage);
                    CommonUtil.i(tag, logMessage);
                    duanLuoHc = i;

                    //用缓存文件创建音源
                    DataSourceFactoryByte dataSourceFactory = new DataSourceFactoryByte(file);
                    ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(MediaItem.fromUri("tts音频"));
                    TtsExoLj.mp3Source.addMediaSource(audioSource);
                    //只有第一个音源时才准备播放
                    if (TtsExoLj.mp3Source.getSize() == 1) {
                        TtsExoLj.prepare();
                    }

                }
            }

            //当前章节缓存完后，缓存下一章
            if (duanLuoHc >= xiaDuanIndex) {
                houTaiHuanCun3(jiShiQiLimit);
            }
        } catch (Exception e) {
            LogUtilHou.i(tag, "失败", e);
        } finally {
            // Runs on every exit path, including the early returns, so zanTing always follows a
            // qiDong from this pass and the ping thread is stopped.
            if(isQiDong){
                isQiDong=false;
                WuShengUtil.zanTing();
            }

            if(pingXc){
                pingXc=false;
            }

        }
    }

    /*
    * 缓存下一章的段落
    *
    * */
    private static void houTaiHuanCun3(int jiShiQiLimit) {
        // Caches the next chapter to files only. Nothing is queued in the player; when that
        // chapter becomes current, houTaiHuanCun2 finds the files and takes its file branch.
        try {
            if(isNoHc3){
                return;
            }

            List<String> textList2 = TtsLxLj.getText2List(GlobalData.albumVoBo);
            if(textList2.isEmpty()){
                return;
            }
            // The first pianTou paragraphs are skipped; if that leaves nothing, the method
            // returns.
            int pianTou = GlobalData.configVo.getPianTou();
            if(pianTou>=textList2.size()){
                return;
            }

            //计时未到上限时缓存片头后10段，否则缓存到片尾之前
            int i;
            if(jiShiQi<jiShiQiLimit){
                i = pianTou+10;
                if(i>textList2.size()){
                    i = textList2.size();
                }
                
            }else{
                i = textList2.size() - GlobalData.configVo.getPianWei();
                if (i < 1 || i < pianTou){
                    i = textList2.size();
                }
            }
            List<String> huanCunList = textList2.subList(pianTou, i);
            
            
            //这里的作用是如果切换了播放，缓存就结束掉
            if (GlobalData.searchVoBo == null) {
                return;
            }
            String searchVoId = GlobalData.searchVoBo.getId();
            String trackId = GlobalData.albumVoBo.getTrackId();
            //这里不去查接口，保证和上面查到的章节一致
            AlbumVo albumVoBo = TtsLxLj.album2Vo;
            for (int i1 = 0; i1 < huanCunList.size(); i1++) {
                //线程关闭了，循环缓存结束
                if (!hcXianCheng) {
                    LogUtilHou.i("HuanCun3接口", "线程关闭了，循环结束");
                    return;
                }
                //切换了专辑，循环缓存结束
                if (GlobalData.searchVoBo == null || !GlobalData.searchVoBo.getId().equals(searchVoId)) {
                    LogUtilHou.i("HuanCun3接口", "切换了专辑，循环结束");
                    return;
                }
                //切换了章节，循环缓存结束
                if (!GlobalData.albumVoBo.getTrackId().equals(trackId)) {
                    LogUtilHou.i("HuanCun3接口", "切换了章节，循环结束");
                    return;
                }

                //切换之后重置
                isQieHuan=false;
                String text = huanCunList.get(i1);
                TtsZhuBoVo ttsZhuBoVo = TtsExoLj.ttsZhuBoVo;
                // Adding pianTou gives the paragraph's index in the full chapter, so the file name
                // matches the one houTaiHuanCun2 will compute later.
                String textId = getTextId(ttsZhuBoVo, albumVoBo, i1+pianTou, text);
                String fileName = FileUtil.getTtsPath() + textId;
                //缓存文件不存在时才请求
                File file = new File(fileName);
                if (!file.exists()) {
                    if(!isQiDong){
                        isQiDong=true;
                        WuShengUtil.qiDong();
                    }

                    //如果是重连，就中断，重新启动缓存
                    Boolean isChongLian = chongLian();
                    if (isChongLian) {
                        return;
                    }
                    //切换了，循环结束
                    if (isQieHuan) {
                        LogUtilHou.i("HuanCun3接口", "切换了，循环结束");
                        return;
                    }

                    //为了不断开连接，先ping一下
                    ping();

                    byte[] bytes = null;
                    //失败时多请求几次
                    for (int j = -1; j < 5; j++) {
                        if(ttsZhuBoVo==null){
                            LogUtilHou.i("HuanCun3接口", "ttsZhuBoVo为空，循环结束");
                            return;
                        }
                        bytes = client.sendText(ttsZhuBoVo, textId, text);
                        //切换了，循环结束
                        if (isQieHuan) {
                            LogUtilHou.i("HuanCun3接口", "切换了，循环结束");
                            return;
                        }
                        if (bytes != null) {
                            break;
                        }
                    }

                    //失败了
                    if (bytes == null) {
                        String logMessage = "三段落" + textId + ",合成失败,wangLuo=" + Util.isOpenNetwork(false) + ",isHouTai=" + GlobalData.isHouTai;
                        ciShiList.add(DateUtil.dateToString(new Date(), "HH:mm:ss.SSS") + "/" + logMessage);
                        LogUtilHou.i("HuanCun3接口", logMessage);
                        LogUtilHou.i("HuanCun3接口", "失败内容=" + text);
                        return;
                    }

                    if (bytes.length != 0) {
                        CommonUtil.i("HuanCun3接口", "三段落" + textId + ",成功,isHouTai=" + GlobalData.isHouTai);
                        String logMessage = DateUtil.dateToString(new Date(), "HH:mm:ss.SSS");
                        ciShiList.add(logMessage + "/三段落" + textId + ",成功,isHouTai=" + GlobalData.isHouTai);
                        //如果是0字节，不需要缓存下来，会在缓存目录生成0kn的文件，占用空间
                        FileUtil.saveFileWaiByte(fileName, bytes);

                    } else {
                        String logMessage = "三段落" + textId + ",缓存为空,wangLuo=" + Util.isOpenNetwork(false) + ",isHouTai=" + GlobalData.isHouTai;
                        ciShiList.add(DateUtil.dateToString(new Date(), "HH:mm:ss.SSS") + "/" + logMessage);
                        LogUtilHou.i("HuanCun3接口", logMessage);
                        LogUtilHou.i("HuanCun3接口", "失败内容=" + text);
                    }
                }
            }

            // Marks the next chapter as done, so later passes return at once until houTaiHuanCun2
            // clears the flag.
            isNoHc3 = true;

            //缓存全部完成后，主动关闭链接
            WrWebSocket closeClient = client;
            if(closeClient != null && closeClient.getReadyState().equals(ReadyState.OPEN)){
                LogUtilHou.i(tag,"主动关闭链接。");
                closeClient.close();
            }
            LogUtilHou.i(tag,"houTaiHuanCun3方法结束,下一章总段落"+textList2.size()+",已缓存="+huanCunList.size());

            //删除缓存目录多余文件
            File[] files = new File(FileUtil.getTtsPath()).listFiles();
            if (files.length > TtsExoLj.rongLiang) {
                if (executorService != null && !executorService.isTerminated()) {
                    LogUtilHou.i(tag, "删除线程还没有结束");
                    return;
                }
                executorService = Executors.newFixedThreadPool(8);
                List<File> fileList = Arrays.asList(files);
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
                    }
                });
                for (File file : fileList.subList(TtsExoLj.rongLiang, fileList.size())) {
                    executorService.submit(new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            file.delete();
                            return null;
                        }
                    });
                }
                // shutdown lets the submitted deletions finish; isTerminated becomes true only
                // after all of them have run.
                executorService.shutdown();
            }
        } catch (Exception e) {
            LogUtilHou.i("HuanCun3接口", "失败", e);
        }
    }



    /**
     * Sends a WebSocket ping every 3.5 seconds while the connection is open. The 35 × 100 ms sleep
     * loop lets a cleared pingXc end the thread within about 100 ms.
     */
    private static void ping() {
        if(pingXc){
            return;
        }
        pingXc=true;
        //定时ping保持连接
        new Thread(){
            @Override
            public void run() {
                try {
                    while (pingXc){
                        WrWebSocket pingClient = client;
                        if(pingClient != null && pingClient.getReadyState().equals(ReadyState.OPEN)){
                            pingClient.sendPing();
                        }
                        //每3.5秒ping一次
                        for (int i = 0; i < 35; i++) {
                            if(pingXc){
                                Thread.sleep(100);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }.start();

    }

    /*
     * 获取缓存文件的名字
     * */
    public static String getTextId(TtsZhuBoVo ttsZhuBoVo, AlbumVo albumVo, int i, String text) {
        // Example: track id "ab123" with core "ab", order number 7 and paragraph 4 gives
        // "123_7_4_" followed by the first 10 characters of the MD5 string and ".tts". The voice
        // id is part of the hashed input, so a different voice produces a different file.
        String first;
        if(albumVo != null){
            first = albumVo.getTrackId().replace(albumVo.getCore(), "");
        }else{
            first = "";
        }
        String ttsId;
        if(ttsZhuBoVo!= null){
            ttsId = ttsZhuBoVo.getId();
        }else{
            ttsId = "";
        }

        //文件名：章节id_章节序号_段落序号_md5前10位.tts
        String md5Str = Md5Util.getMd5Str(ttsId+text);
        md5Str = md5Str.substring(0, 10);

        String fileName = first + "_" +  (albumVo != null ? albumVo.getOrderNo() : "") +"_"+ i + "_" + md5Str;
        fileName = fileName + ".tts";
        return fileName;
    }

    /**
     * Returns true after starting a reconnect. The caller must abandon its pass, because
     * hcXianCheng is now false and the cache thread will exit.
     */
    private static boolean chongLian() {
        //重连
        if (isClosed()) {
            LogUtilHou.i(tag, "重连开始,wangLuo=" + Util.isOpenNetwork(false) + ",isHouTai=" + GlobalData.isHouTai);
            hcXianCheng=false;

            //已经开票结束线程吧。不然会重复开启

            init(true);

            return true;
        }
        return false;
    }

    /*
     * 重置当前缓存段落
     * */
    public static void chongZhi() {
        LogUtilHou.i(tag, "WebSocketLj重置");
        duanLuoHc = -1;
    }

    /*
    * 设置当前缓存到的段落
    *
    * */
    public static void setChongZhi(int xiaDuanIndex) {
        duanLuoHc = xiaDuanIndex;
    }

    /**
     * Stops the cache thread at its next flag check, restarts the playback timer and paragraph
     * marker, then closes the connection.
     */
    public static void release() {
        try {
            hcXianCheng=false;
            //重置
            jiShiQi=0;
            chongZhi();

            if (client != null) {
                client.close();
                client = null;
            }

        } catch (Exception e) {
            LogUtilHou.i(tag, "关闭失败", e);
        }
    }

    /**
     * Any state other than OPEN counts as closed, which is what makes chongLian reconnect.
     */
    public static boolean isClosed() {
        WrWebSocket client = WebSocketLj.client;
        return client == null || !client.getReadyState().equals(ReadyState.OPEN);
    }
}
