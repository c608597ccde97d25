/*
 * Shows the cloud-drive download list and keeps it refreshed while downloads run, with the screen
 * kept on. If WangPanXiaZaiLj.jinDuMap is empty on entry, the list refreshes once after 900 ms.
 * Otherwise a single worker thread wakes each second and posts a refresh to the main thread until
 * the map empties, and onDestroy stops that worker.
 */
package cn.ms.pages;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import cn.ms.common.adapter.AdapterWangPanXiaZai;
import cn.ms.common.luoji.WangPanXiaZaiLj;
import cn.ms.util.GlobalData;
import cn.ms.zuJian.MyActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ActivityWangPanXaiZai extends MyActivity {

    AdapterWangPanXiaZai adapterXiaZai;
    /**
     * Created only when downloads are in progress on entry; otherwise it stays null, which
     * onDestroy checks.
     */
    ThreadPoolExecutor executorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wang_pan_xai_zai);

        // Records this page as the current one in the shared GlobalData.yeMian field.
        GlobalData.yeMian = "ActivityWangPanXaiZai";

        ListView listId = (ListView) findViewById(R.id.listId);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adapterXiaZai = new AdapterWangPanXiaZai();
        listId.setAdapter(adapterXiaZai);

        if (WangPanXiaZaiLj.jinDuMap.isEmpty()) {
            // 延时刷新列表
            GlobalData.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapterXiaZai.shuanXin();
                }
            }, 900);
        } else {
            executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
            executorService.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // When the map is found empty, isWhile turns false but one more refresh is
                    // still posted, so the list shows the final state; for example, if the map
                    // empties during the third sleep, a third refresh runs and the loop ends.
                    boolean isWhile = true;
                    while (isWhile) {
                        try {
                            Thread.sleep(1000);

                            if (WangPanXiaZaiLj.jinDuMap.isEmpty()) {
                                isWhile = false;
                            }
                        } catch (Exception e) {
                            // shutdownNow in onDestroy interrupts the sleep, and the resulting
                            // InterruptedException ends the loop without posting another refresh.
                            break;
                        }

                        // The adapter touches views, so the refresh is posted to the main thread
                        // rather than run on the worker.
                        GlobalData.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapterXiaZai.shuanXin();
                            }
                        });
                    }
                    return null;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // WangPanXiaZaiLj.isShiBaiTiShi is set to false each time this page leaves the foreground.
        WangPanXiaZaiLj.isShiBaiTiShi = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // shutdownNow interrupts the polling thread, and nulling the field stops a second shutdown
        // attempt.
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }

        // Undoes the keep-screen-on flag added in onCreate.
        ActivityWangPanXaiZai.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
