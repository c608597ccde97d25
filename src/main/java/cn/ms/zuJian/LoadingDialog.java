/*
 * Manages one app-wide loading dialog held in a static field, built on GlobalData.contextTemp from
 * the dialog_loading layout. Every show variant first calls cancel, so an earlier dialog is closed
 * and its worker thread told to stop before a new one is created. The countdown, page and progress
 * variants start a background thread that wakes periodically and posts text updates to
 * GlobalData.handler. Each such thread runs only while isXc is set and xcId still equals the
 * generation number it captured. Failures while building a dialog are caught and leave no dialog
 * shown.
 */
package cn.ms.zuJian;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

public class LoadingDialog {

    /**
     * The one tracked dialog; null after cancel, and left set but not showing if show threw after
     * it was assigned.
     */
    public static Dialog mLoadingDialog;

    /**
     * 显示加载框，可手动取消
     */
    public static void show(){
        show(null,true);
    }

    /**
     * 开启的时候若没有启动则启动
     */
    public static void showZq(){
        // A visible dialog is left in place instead of being rebuilt, so its text and any
        // countdown thread carry on.
        if (!isShow()) {
            show(null,true);
        }
    }

    /**
     * 显示加载框，不可手动取消
     */
    public static void show(String progressStr){
        show(progressStr,false);
    }

    /**
     * 显示加载框
     */
    public static void show(boolean isCancelable){
        show(null,isCancelable);
    }

    /**
     * 显示等待中的弹框，isCancelable为true时可手机返回或者点击空白处退出加载框
     */
    public static void show(String progressStr,boolean isCancelable){
        try {
            // Closing the previous dialog first also clears isXc, so its worker thread stops and
            // only one dialog is tracked at a time.
            cancel();

            Context context = GlobalData.contextTemp;

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            // A null text keeps the layout's own message.
            if (progressStr != null) {
                TextView textView = view.findViewById(R.id.id_tv_loading_dialog_text);
                textView.setText(progressStr);
            }
            mLoadingDialog = new Dialog(context, R.style.dialogLoadingCss);
            // The same flag controls both back-key and outside-touch dismissal.
            mLoadingDialog.setCanceledOnTouchOutside(isCancelable);
            mLoadingDialog.setCancelable(isCancelable);
            mLoadingDialog.setContentView(view);
            mLoadingDialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * 隐藏加载框
     */
    public static void cancel(){
        if (mLoadingDialog == null) {
            return;
        }
        try {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.cancel();
            }
        } catch (Exception e) {
            CommonUtil.i("LoadingDialog接口", "", e);
        } finally {
            // Runs even when cancel throws, so the reference is always dropped and any worker
            // thread sees isXc false at its next loop check.
            mLoadingDialog = null;
            isXc = false;
        }
    }

    /**
     * 判断加载框是否已启动
     */
    public static boolean isShow(){
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            return true;
        }

        return false;
    }

    /**
     * Volatile because worker threads poll it while callers set and clear it.
     */
    private static volatile boolean isXc = false;
    /**
     * Generation counter: each countdown or progress start increments it, so an older thread exits
     * even when a newer start has already set isXc back to true.
     */
    private static volatile int xcId = 0;
    /**
     * 显示倒计时加载框
     */
    public static void showDaoJiShi(String progressStr,int ms){
        try {
            cancel();

            Context context = GlobalData.contextTemp;

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView textView = view.findViewById(R.id.id_tv_loading_dialog_text);
            TextView daoJiShiId = view.findViewById(R.id.daoJiShiId);
            daoJiShiId.setVisibility(View.VISIBLE);

            mLoadingDialog = new Dialog(context, R.style.dialogLoadingCss);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setContentView(view);
            mLoadingDialog.show();
            textView.setText(progressStr);
            daoJiShiId.setText("" + ms);

            isXc = true;
            // Captured generation for this thread; a later start bumps xcId and cancel clears
            // isXc, and either ends the loop.
            final int myId = ++xcId;
            new Thread() {
                @Override
                public void run() {
                    // The label drops by one each second: starting from ms=5 it reads 5, then 4
                    // after about a second, and keeps going until cancel or a newer dialog ends
                    // the loop.
                    int miao = ms;
                    while (isXc && myId == xcId) {
                        try {
                            sleep(1000);
                            miao--;
                            final int secondsLeft = miao;
                            // The label is changed through GlobalData.handler rather than directly
                            // from this worker thread; secondsLeft is a final copy because the
                            // Runnable can only capture final values.
                            GlobalData.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    daoJiShiId.setText("" + secondsLeft);
                                }
                            });
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            CommonUtil.i("LoadingDialog接口", "错误", e);
        }
    }

    /**
     * 显示页码并显示倒计时加载框
     */
    public static void showYeMa(String progressStr){
        try {
            cancel();

            Context context = GlobalData.contextTemp;

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView textView = view.findViewById(R.id.id_tv_loading_dialog_text);
            TextView daoJiShiId = view.findViewById(R.id.daoJiShiId);
            daoJiShiId.setVisibility(View.VISIBLE);

            mLoadingDialog = new Dialog(context, R.style.dialogLoadingCss);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setContentView(view);
            mLoadingDialog.show();
            textView.setText(progressStr);
            // Starts from a fixed 10-second fallback countdown.
            daoJiShiId.setText("10");

            isXc = true;
            final int myId = ++xcId;
            new Thread() {
                @Override
                public void run() {
                    int miao = 10;
                    while (isXc && myId == xcId) {
                        try {
                            sleep(1000);
                            miao--;
                            final int secondsLeft = miao;
                            GlobalData.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Each tick reads the jiaZaiYeMa file on the handler's thread
                                    // and shows its content when non-empty, otherwise the
                                    // remaining seconds, so with an empty file the label goes 10,
                                    // then 9, then 8.
                                    String dqYe = FileUtil.readFileNei("jiaZaiYeMa");
                                    if (StringUtil.isEmpty(dqYe)) {
                                        dqYe = "" + secondsLeft;
                                    }
                                    daoJiShiId.setText(dqYe);
                                }
                            });
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            CommonUtil.i("LoadingDialog接口", "错误", e);
        }
    }

    /**
     * Shared with code that reports progress: showJinDu's thread copies jinDuStr, and jinDuTitle
     * when non-empty, into the dialog every 200 ms.
     */
    public static String jinDuStr = "";// 进度字符串
    public static String jinDuTitle = "";// 要进行的操作标题
    /**
     * Reset to 0 at each showJinDu along with the other two fields.
     */
    public static int jiShu = 0;// 计数
    /**
     * 显示进度加载框
     */
    public static void showJinDu(String title){
        try {
            // The shared fields are cleared before the new dialog appears, so text left from a
            // previous run is not shown.
            jiShu = 0;
            jinDuStr = "";
            jinDuTitle = "";
            cancel();

            Context context = GlobalData.contextTemp;

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView textView = view.findViewById(R.id.id_tv_loading_dialog_text);
            TextView daoJiShiId = view.findViewById(R.id.daoJiShiId);
            daoJiShiId.setVisibility(View.VISIBLE);

            mLoadingDialog = new Dialog(context, R.style.dialogLoadingCss);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setContentView(view);
            mLoadingDialog.show();
            textView.setText(title);
            daoJiShiId.setText(jinDuStr);

            isXc = true;
            final int myId = ++xcId;
            new Thread() {
                @Override
                public void run() {
                    while (isXc && myId == xcId) {
                        try {
                            // Polls every 200 ms, so the labels trail changes to the shared fields
                            // by up to about that long.
                            sleep(200);
                            GlobalData.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty jinDuTitle keeps the title passed to showJinDu.
                                    if (StringUtil.isNotEmpty(jinDuTitle)) {
                                        textView.setText(jinDuTitle);
                                    }
                                    daoJiShiId.setText(jinDuStr);
                                }
                            });
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            CommonUtil.i("LoadingDialog接口", "错误", e);
        }
    }
}
