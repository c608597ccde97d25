/*
 * Installs itself as the process-wide handler for uncaught exceptions. For each crash it reports
 * to CrashReport, shows a short toast, may upload details through LogUtilHou, and saves the stack
 * text to a crash file. init must run before any crash, because it supplies the toast's context
 * and records the earlier default handler. For a non-null throwable, uncaughtException waits eight
 * seconds, then passes only main-thread crashes on to that earlier handler.
 */
package cn.ms.sys;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.zuJian.LoadingDialog;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * 全局未捕获异常处理
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String tag = GlobalData.version + "统一接口2";

    private Context context;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // CrashHandler实例
    private static CrashHandler instance = new CrashHandler();

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }


    public void init(Context context) {
        // Without this guard, a second call would record this handler as the earlier default, and
        // it would later call itself.
        if (mDefaultHandler == null) { // 防止重复初始化
            // The application context is kept so that the singleton holds no activity.
            this.context = context.getApplicationContext();
            // 获取系统默认的UncaughtException处理器
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // 设置该CrashHandler为程序的默认处理器
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }


    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        CrashReport.postCatchedException(th, thread);

        int ret = handleException(thread, th);

        // handleException returns 1 only for a null throwable. Every real crash takes the sleep
        // path; a crash on the main thread then reaches the previous default handler.
        if (ret == 1) { // 系统处理
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, th);
            }
        } else if (ret == 3) {// 自定义提示
            // Holds the crashing thread so the toast thread can show its message; crashes on other
            // threads just return after the wait.
            SystemClock.sleep(8000); // 持续时间为8秒
            if (mDefaultHandler != null && "main".equals(thread.getName())) {
                mDefaultHandler.uncaughtException(thread, th);
            }
        }
    }


    private int handleException(Thread threadTemp, Throwable ex) {

        LoadingDialog.cancel();

        // flag controls whether details are uploaded: it becomes 0 for out-of-memory errors and
        // for the two matched missing-method traces, which keep a fixed user message.
        int flag = 1;

        if (ex == null) {
            return flag;
        }


        // 异常信息
        String mess = StringUtil.exceptionToString(ex);

        boolean tfFlag = mess.contains("lang.OutOfMemoryError");
        String msg = "手机太旧了，无法使用新功能。建议去拼多多买个二手手机（200元一个，又便宜又好用）";

        if (tfFlag) {
            msg = "手机内存不够，请关闭其它软件";
            flag = 0;
        } else {
            boolean zxdlSsl = mess.contains("setEndpointIdentificationAlgorithm");
            boolean sexFlag = mess.contains("No interface method sort");

            if (zxdlSsl || sexFlag) {
                flag = 0;
            } else {
                // For any other crash, the exception's own message becomes the text shown, or its
                // toString when the message is null.
                String temp2 = ex.getMessage();

                if (temp2 == null) {
                    temp2 = ex.toString();
                }

                msg = temp2;

            }
        }

        msg = "报错：" + msg;
        String threadName = threadTemp.getName();

        LogUtilHou.i(tag, "threadName=" + threadName);
        if (flag != 0) {

            // The 报错： prefix counts toward the 30-character limit, so a 40-character message keeps
            // only its first 27 characters.
            if (StringUtil.isNotEmpty(msg) && msg.length() > 30) {
                msg = msg.substring(0, 30);
            }

            LogUtilHou.i(tag, "zhanghao=" + GlobalData.sysUserVo.getId());
            LogUtilHou.i(tag, CommonUtil.getSheBeiId());
            LogUtilHou.i(tag + msg, mess);

            LogUtilHou.setHouTai();
        }

        final String msg123 = msg;
        // Toast needs a Looper on the calling thread, so the new thread prepares one, shows the
        // message, then loops to stay alive while the main thread sleeps.
        if (threadName.equals("main")) {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        Toast.makeText(context, msg123, Toast.LENGTH_LONG)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Looper.loop();
                }
            }.start();
        }

        saveFile(mess);
        return 3;
    }

    public void saveFile(String ex) {


        FileWriter fw = null;
        BufferedWriter bw = null;
        File f = null;
        try {
            StringBuilder sb = new StringBuilder();
            Date now = new Date();
// 获取文件时间、文件地址和文件的名字
            String time = DateUtil.dateToString(now);
            sb.append("\r\n" + time + "\n");
            sb.append("异常错误" + "\n");
            sb.append(ex);

            // This second stamp names the file and decides which old files survive the cleanup
            // below.
            time = DateUtil.dateToStr(now);

// 进行文件的储存操作
            String path = FileUtil.getErrorPath();

            String filename = "crash" + time + ".text";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 删除以前的文件。只保存最新的。
            File[] lf = dir.listFiles();

            if (null != lf) {
                for (File ff : lf) {

                    // Any file whose name lacks the stamp is deleted, so a later crash with the
                    // same stamp appends to the existing file.
                    if (ff.getName().contains(time)) {

                    } else {
                        ff.delete();
                    }
                }
            }


            // The file name is appended to the directory string with no separator added here.
            path = path + filename;


            CommonUtil.i("errorPath=", path);
            f = new File(path);

            // 存在的话追加写入
            if (!f.exists()) {
                fw = new FileWriter(f);
            } else {
                fw = new FileWriter(f, true);
            }
            bw = new BufferedWriter(fw);

            bw.write(sb.toString());
            bw.flush();

        } catch (Exception e) {
        } finally {
            // Write errors are ignored, and closing bw also closes the FileWriter it wraps.
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

}
