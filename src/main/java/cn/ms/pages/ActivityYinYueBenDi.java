/*
 * Runs a local music folder browser that lists folders and audio files, opens or plays them on
 * tap, and lets the user sort, create, rename, delete, move, copy and import files. The current
 * folder lives in benDiYinYueLuJing and is saved with FileUtil.saveFile, so the screen reopens
 * where it was left. zhuanJi switches folders and builds or refills the adapter, and findList
 * turns a folder into AlbumVo rows. Selection is kept in the static map YinYueLj.wenJianXzMap,
 * keyed by trackId, and the bottom-bar actions read it. File work runs on worker threads, which
 * post back through GlobalData.handler to close the loading dialog and reload the list.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterYinYue;
import cn.ms.common.luoji.YinYueLj;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.Md5Util;
import cn.ms.util.StringUtil;
import cn.ms.util.UriUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One instance per open screen; most handlers reach the view and adapter fields set up in
 * onCreate, so they assume onCreate has run.
 */
public class ActivityYinYueBenDi extends MyActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no screen of this type is
     * alive.
     */
    public static ActivityYinYueBenDi instance;

    String tag = "音乐接口";
    Context context;

    TextView boSearchTitleId;
    TextView wjjTextId;
    ListView albumListId;
    LinearLayout diBuId;
    Button shanChuId;
    Button yiDongId;
    Button fuZhiId;
    Button quanXuanId;

    /**
     * Set by saoMiaoClick and shouDongClick before leaving; onStart resets it and reloads the list
     * once.
     */
    boolean isShuaXin; // 返回本页时刷新列表
    /**
     * Current folder. After zhuanJi it always ends with "/", and it is saved under the key
     * "benDiYinYueLuJing" on every switch.
     */
    String benDiYinYueLuJing;
    /**
     * Hash of the current folder path from Md5Util. Each listed row carries it, and boFangZhuanJi
     * uses it as the SearchVo id.
     */
    String albumId;
    AdapterYinYue adapterWenJianGuanLi;
    /**
     * Sort mode from 0 to 5, equal to the index of the chosen label in paiXuClick. It is 0 when
     * nothing is saved.
     */
    int benDiPanPaiXu;
    /**
     * Destination paths returned by YinYueLj.xuanZeLuJing. The click index which picks an entry,
     * and index 0 is handled as cancel.
     */
    List<String> wjjList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yin_yue_bendi);
        context = this;
        instance = this;

        boSearchTitleId = findViewById(R.id.boSearchTitleId);
        wjjTextId = findViewById(R.id.wjjTextId);
        albumListId = findViewById(R.id.albumListId);
        diBuId = findViewById(R.id.diBuId);
        shanChuId = findViewById(R.id.shanChuId);
        yiDongId = findViewById(R.id.yiDongId);
        fuZhiId = findViewById(R.id.fuZhiId);
        quanXuanId = findViewById(R.id.quanXuanId);
        // The bottom action bar stays hidden until the first item is selected.
        diBuId.setVisibility(View.GONE);

        try {
            // 旧的音乐目录存在时，改名为新的音乐目录
            String diYiShoujiMuLu = FileUtil.getFileXiaZaiPath()  + "音乐/";
            File fileSource = new File(diYiShoujiMuLu);

            // The new path is saved as current before the rename. A failed rename is reported and
            // the rest of setup still runs, including the list click listener.
            if (fileSource.exists()) {
                String finalFile = FileUtil.getYinYuePath();
                FileUtil.saveFile("benDiYinYueLuJing", finalFile);
                if (!FileUtil.renameTo(diYiShoujiMuLu, finalFile)) {
                    Util.showModal("修改文件夹名称失败");
                }
            }
            // The saved sort mode is applied before zhuanJi runs, because findList reads it while
            // building the first list.
            String panPaiXu = FileUtil.readFile("benDiPanPaiXu");
            if (StringUtil.isNotEmpty(panPaiXu)) {
                benDiPanPaiXu = Integer.valueOf(panPaiXu);
            }

            String yueMulu = FileUtil.getYinYuePath();
            // A saved folder takes priority; the music root is used only when nothing has been
            // saved yet.
            benDiYinYueLuJing = FileUtil.readFile("benDiYinYueLuJing");
            if (StringUtil.isEmpty(benDiYinYueLuJing)) {
                benDiYinYueLuJing = yueMulu;
            }

            // The default playlist folder is recreated under the music root on each launch.
            // daoRuClick jumps into it, and shanChuClick refuses to delete it.
            File gedanMulu = new File(yueMulu + "默认歌单/");
            if (gedanMulu.exists() != true) {
                gedanMulu.mkdirs(); // 创建目录
            }
            // On this first call the adapter is still null, so zhuanJi creates it and attaches it
            // to the list.
            zhuanJi(benDiYinYueLuJing);
        } catch (Exception e) {
            LogUtilHou.i(tag, "", e);
            LogUtilHou.setHouTai();
            Util.showModal("初始化报错");
        }
        albumListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's AlbumVo is read from the view tag stored under R.id.titleId.
                AlbumVo item = (AlbumVo) view.getTag(R.id.titleId);

                Map<String, AlbumVo> wenJianXzMap = YinYueLj.wenJianXzMap;
                // With nothing selected, a tap opens the row: beiYong1 "3" marks an audio file,
                // which is played; any other row is a folder, which is entered through its path.
                if (wenJianXzMap.isEmpty()) {
                    if ("3".equals(item.getBeiYong1())) {
                        boFangZhuanJi(item);
                    } else {
                        zhuanJi(item.getFromUrl());
                    }
                    return;
                }
                // In selection mode a tap toggles the row. For example, with two rows selected,
                // tapping one of them leaves one, and the buttons read "(1)". Removing the last
                // one hides the bar.
                adapterWenJianGuanLi.xuanZhong(item);

                String trackId = item.getTrackId();
                if (wenJianXzMap.get(trackId) != null) {
                    wenJianXzMap.remove(trackId);
                } else {
                    wenJianXzMap.put(trackId, item);
                }
                if (wenJianXzMap.isEmpty()) {
                    diBuId.setVisibility(View.GONE);
                }else{
                    shanChuId.setText("删除(" + wenJianXzMap.size() + ")");
                    yiDongId.setText("移动（" + wenJianXzMap.size() + ")");
                    fuZhiId.setText("复制（" + wenJianXzMap.size() + ")");

                    diBuId.setVisibility(View.VISIBLE);
                }
                adapterWenJianGuanLi.notifyDataSetChanged();
            }
        });

        CommonUtil.saveTongJiAnNiu(GlobalData.benDiYinYue);

        CommonUtil.getGongGao("yinYue");
    }

    @Override
    protected void onStart() {
        // This runs when the screen comes back from the scanner or the document picker. The flag
        // is cleared first, so each return reloads the list only once.
        super.onStart();
        if (isShuaXin) { // 返回本页后需要刷新
            isShuaXin = false;
            shuaXin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field stops the static reference from pointing at a destroyed screen.
        instance = null;
    }

    /**
     * Reloads the current folder without changing the path or the adapter. Callers that need the
     * selection cleared call quXiaoClick themselves.
     */
    private void shuaXin() {
        List<AlbumVo> list = findList(benDiYinYueLuJing);
        adapterWenJianGuanLi.shuanXin(list);
        adapterWenJianGuanLi.notifyDataSetChanged();
        boSearchTitleId.setText("数量:" + list.size());
    }

    /**
     * Makes filePath the current folder: it shows and saves the path, then lists the folder.
     * Errors are only logged, so the path may already be saved even when listing fails.
     */
    private void zhuanJi(String filePath) {
        try {
            // The trailing "/" keeps the path in the form the class joins names onto, as in
            // benDiYinYueLuJing plus a file name in onActivityResult.
            if (!filePath.endsWith("/")) {
                filePath = filePath + "/";
            }
            // The path is shown relative to the download root. For example, root "/d/" and folder
            // "/d/a/b/" display as "/a/b/".
            wjjTextId.setText("/" + filePath.replace(FileUtil.getFileXiaZaiPath(), ""));
            benDiYinYueLuJing = filePath;
            // albumId must be set before findList, because findList stamps it on every row.
            albumId = Md5Util.getMd5Str(filePath);
            FileUtil.saveFile("benDiYinYueLuJing", benDiYinYueLuJing);

            List<AlbumVo> list = findList(benDiYinYueLuJing);
            boSearchTitleId.setText("数量:" + list.size());

            // Later switches reuse the adapter and clear any selection. The first switch passes
            // the bottom bar and buttons to the new adapter.
            if (adapterWenJianGuanLi != null) {
                adapterWenJianGuanLi.shuanXin(list);
                quXiaoClick(null); // 刷新界面
            } else {
                adapterWenJianGuanLi = new AdapterYinYue(context, list, diBuId, shanChuId, yiDongId, fuZhiId, quanXuanId);
                albumListId.setAdapter(adapterWenJianGuanLi);
            }
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        }
    }

    /**
     * Builds the rows for one folder. Only the music root is listed and sorted here: folders come
     * first in listFiles order, then audio files sorted by benDiPanPaiXu, and other files are
     * skipped. Any other folder is delegated to YinYueLj.getAlbumList.
     */
    private List<AlbumVo> findList(String filePath) {
        List<AlbumVo> list = new ArrayList<>();

        if (FileUtil.getYinYuePath().equals(filePath)) {
            List<File> ff1 = new ArrayList<>();
            Map<String, File> map1 = new HashMap<>();
            List<String> list2 = new ArrayList<>();
            int i1 = 1;

            File[] fileS = new File(filePath).listFiles();
            // listFiles returns null for a missing or unreadable folder, and the result is then an
            // empty list.
            if (fileS == null) {
                return list;
            }

            for (File f : fileS) {
                if (f.isDirectory()) {
                    ff1.add(f);
                } else if (YinYueLj.isYinPin(f.getName())) {
                    String key;
                    // Time modes use lastModified plus a suffix from StringUtil.getIdSuiJi, so two
                    // files with the same time still get separate map keys. If a key is already
                    // taken, a longer suffix is added.
                    if (benDiPanPaiXu == 0 || benDiPanPaiXu == 1) {
                        key = "" + f.lastModified() + StringUtil.getIdSuiJi(10);
                        if (map1.get(key) != null) {
                            key += StringUtil.getIdSuiJi(100);
                        }
                    } else if (benDiPanPaiXu >= 4) {
                        // Sizes are zero-padded to 19 digits, the width of Long.MAX_VALUE, so
                        // string order matches numeric order. For example, 980 and 1200 bytes
                        // become "...0980" and "...1200", so the 980-byte file sorts first in mode
                        // 4. The name appended after the size breaks ties.
                        key = String.format("%019d", f.length()) + f.getName();
                    } else {
                        // Name modes 2 and 3 use the bare name, which is unique within one folder.
                        key = f.getName();
                    }
                    map1.put(key, f);
                    list2.add(key);
                }
            }
            // Keys are compared as strings, so time keys order by timestamp only while the
            // timestamps have the same number of digits. As the labels in paiXuClick say, even
            // modes ascend (oldest, A to Z, smallest first) and odd modes descend.
            Collections.sort(list2);
            if (benDiPanPaiXu % 2 == 1) {
                Collections.reverse(list2);
            }
            for (String ff : list2) {
                File f = map1.get(ff);
                ff1.add(f);
            }

            // Each row's trackId is a hash of its name, which is unique within one folder, so it
            // can serve as the selection key.
            for (File f : ff1) {
                AlbumVo albumVo = new AlbumVo();
                albumVo.setTitle(f.getName());
                albumVo.setFromUrl(f.getAbsolutePath());
                albumVo.setRiQiSc(DateUtil.dateToString(new Date(f.lastModified())));
                albumVo.setAlbumId(albumId);
                albumVo.setTrackId(Md5Util.getMd5Str(albumVo.getTitle()));

                if (f.isDirectory()) {
                    File[] f1 = new File(albumVo.getFromUrl()).listFiles();
                    // A folder that cannot be listed shows "0项".
                    int n1 = f1 == null ? 0 : f1.length;
                    albumVo.setDurationStr(n1 + "项");
                    albumVo.setBeiYong1("1");
                } else {
                    albumVo.setDurationStr(FileUtil.formatFileSize(f.length()));
                    albumVo.setBeiYong1("3"); // 标记是音乐
                    // orderNo counts only audio files, starting at 1, in the sorted order.
                    albumVo.setOrderNo(i1++);
                    albumVo.setCore(GlobalData.benDiYinYue);
                }
                list.add(albumVo);
            }
        }else{
            list = YinYueLj.getAlbumList(filePath, albumId);
        }
        return list;
    }

    /**
     * Goes up one folder. File drops the trailing slash, so "/d/x/a/" gives parent "/d/x", which
     * becomes "/d/x/". It stops at the download root.
     */
    public void shangYiCengClick(View view) {
        String path = new File(benDiYinYueLuJing).getParent() + "/";
        if (path.equals(FileUtil.getFileXiaZaiPath())) { // 不跳到下载根目录
            Util.showToast("没有上一级目录了");
        } else {
            zhuanJi(path);
        }
    }

    /**
     * Creates a folder under the music root, whatever folder is open, and then jumps to the root.
     * Spaces are stripped from the name. If the folder already exists, the dialog closes and
     * nothing else happens.
     */
    public void xinJianClick(View view) {
        final Context finalContext = GlobalData.contextTemp;
        final EditText editText = new EditText(finalContext);
        editText.setHint("请输入名称");
        editText.setHintTextColor(getResources().getColor(R.color.huiSeCss));
        editText.setTextColor(getResources().getColor(R.color.huiSeCss));

        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        DialogInterface.OnClickListener dialogOnclicListener1 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String edt = editText.getText().toString().replace(" ", "");
                if (StringUtil.isEmpty(edt)) {
                    Util.showModal("请输入文件夹名称");
                    return;
                }
                edt = FileUtil.getYinYuePath() + edt;
                File f = new File(edt);
                if (!f.exists()) {
                    f.mkdirs();

                    zhuanJi(FileUtil.getYinYuePath());
                }
            }
        };

        Util.beiJingQieHuan().setTitle("新建文件夹").setPositiveButton("确定", dialogOnclicListener1)
                .setCancelable(true).setView(editText)
                .setNegativeButton("取消", null).show();
    }

    /**
     * The clicked index is used directly as the new mode, saved, and the list is rebuilt. Only the
     * music root is sorted by it, in findList.
     */
    public void paiXuClick(View view) {
        DialogInterface.OnClickListener dialogOnclicListener1 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                benDiPanPaiXu = whichButton;
                FileUtil.saveFile("benDiPanPaiXu", "" + whichButton);

                List<AlbumVo> list = findList(benDiYinYueLuJing);
                adapterWenJianGuanLi.shuanXin(list);
                adapterWenJianGuanLi.notifyDataSetInvalidated(); // 强制View重新绘制显示的Item
            }
        };
        String[] wenJianPaiXu = {"按时间升序", "按时间倒序", "按名称升序", "按名称倒序", "按大小升序", "按大小倒序",};
        Util.beiJingQieHuan().setSingleChoiceItems(wenJianPaiXu, benDiPanPaiXu, dialogOnclicListener1).setCancelable(true).show();
    }

    /**
     * Renames exactly one selected item. With more than one selected, it shows a toast and clears
     * the selection.
     */
    public void chongMingMingClick(View view) {
        if (YinYueLj.wenJianXzMap.size() > 1) {
            Util.showToast("多个文件无法重名名，请选择一个！");
            quXiaoClick(null); // 恢复屏幕
            return;
        }
        AlbumVo albumVo = null;
        for (Map.Entry<String, AlbumVo> entry : YinYueLj.wenJianXzMap.entrySet()) {
            albumVo = entry.getValue();
        }
        // The stem is cut at the first dot, so "a.b.mp3" gives "a". Renaming it to "c" then yields
        // "c.b.mp3".
        String edt = albumVo.getTitle();
        if (edt.contains(".")) {
            String[] aa = edt.split("\\.");
            edt = aa[0];
        }
        final Context finalContext = GlobalData.contextTemp;
        final EditText editText = new EditText(finalContext);
        editText.setText(edt);
        editText.setTextColor(getResources().getColor(R.color.huiSeCss));
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        final AlbumVo finalAlbumVo = albumVo;
        final String chuZhi = edt;
        DialogInterface.OnClickListener dialogOnclicListener1 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Dots and spaces are removed from the input, so the user cannot change the
                // extension.
                String edt = editText.getText().toString().replace(" ", "").replace(".", "");
                if (StringUtil.isEmpty(edt)) {
                    Util.showModal("请输入名称");
                    return;
                }
                String chuLuJing = finalAlbumVo.getFromUrl();
                // Only the stem is swapped, so the extension stays: "/x/yy/song.mp3" with "song"
                // renamed to "tune" becomes "/x/yy/tune.mp3". Only the last "/song" in the path,
                // the file name, is replaced.
                int weiZhi = chuLuJing.lastIndexOf("/" + chuZhi);
                String yiLuJing = weiZhi < 0 ? chuLuJing
                        : chuLuJing.substring(0, weiZhi) + "/" + edt + chuLuJing.substring(weiZhi + 1 + chuZhi.length());
                File f = new File(yiLuJing);
                // The rename runs only when the target does not exist; otherwise the dialog closes
                // with no message.
                if (!f.exists()) {
                    FileUtil.renameTo(chuLuJing, yiLuJing);
                    shuaXin();
                }
            }
        };

        Util.beiJingQieHuan().setTitle("重命名").setPositiveButton("确定", dialogOnclicListener1)
                .setCancelable(true).setView(editText)
                .setNegativeButton("取消", null).show();

        // After 160 ms the field gets focus and the keyboard, and the cursor moves to the end. The
        // selection is then cleared, but the dialog keeps working because the item was captured in
        // finalAlbumVo.
        GlobalData.handler.postDelayed(new Runnable() {
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, 1);
                }
                editText.setSelection(editText.getText().length());

                quXiaoClick(null);
            }
        }, 160);
    }

    /**
     * Deletes the selected items on a worker thread. Files are deleted directly. For folders, the
     * direct children are deleted first and the folder itself afterwards, so a folder holding
     * non-empty subfolders stays.
     */
    public void shanChuClick(View view) {
        LoadingDialog.show();
        new Thread() {
            public void run() {
                try {
                    final List<File> fs = new ArrayList<>();
                    List<Callable<String>> parallelTasks = new ArrayList<>();

                    // false means at least one default playlist was skipped; the other items are
                    // still deleted.
                    boolean isSuccess = true; // 是否都是非默认歌单
                    Map<String, AlbumVo> map = YinYueLj.wenJianXzMap;
                    for (Map.Entry<String, AlbumVo> entry : map.entrySet()) {
                        AlbumVo albumVo = entry.getValue();
                        final File f = new File(albumVo.getFromUrl());
                        if (f.isDirectory()) { // 处理目录
                            if (albumVo.getFromUrl().contains("/本地音乐/默认歌单")) { // 不能删除默认歌单
                                isSuccess = false;
                                continue;
                            }
                            fs.add(f);
                            File[] fileS = f.listFiles();
                            for (File file : fileS) { // 只能删除一级目录
                                parallelTasks.add(new Callable<String>() {
                                    public String call() {
                                        file.delete();
                                        return null;
                                    }
                                });
                            }
                        } else {
                            parallelTasks.add(new Callable<String>() {
                                public String call() {
                                    f.delete();
                                    return null;
                                }
                            });
                        }
                    }

                    ExecutorService executor = Executors.newFixedThreadPool(10); // 创建固定大小为10的线程池
                    // invokeAll blocks until every task finishes. future.get rethrows a task's
                    // exception as ExecutionException, which reaches the catch and the failure
                    // toast.
                    List<Future<String>> futures = executor.invokeAll(parallelTasks); // 提交并执行所有任务
                    for (Future<String> future : futures) {
                        future.get(); // 等待任务完成
                    }
                    executor.shutdown(); // 关闭线程池

                    // 再删除文件夹列表
                    for (File file : fs) {
                        file.delete();
                    }

                    final boolean finalIsSuccess = isSuccess;
                    GlobalData.handler.post(new Runnable() {
                        public void run() {
                            LoadingDialog.cancel();
                            if (finalIsSuccess) {
                                Util.showToast("删除成功");
                            } else {
                                Util.showToast("默认歌单，不能删除");
                            }
                            quXiaoClick(null);
                            shuaXin();
                        }
                    });
                } catch (Exception e) {
                    CommonUtil.i(tag, "", e);
                    shiBaiTiShi("删除失败");
                }
            }
        }.start();
    }

    /**
     * 后台操作出错：关掉加载框并提示
     */
    private void shiBaiTiShi(final String tiShi) {
        GlobalData.handler.post(new Runnable() {
            public void run() {
                LoadingDialog.cancel();
                Util.showToast(tiShi);
            }
        });
    }

    /**
     * Moves each selected item into the chosen folder under its own name, using renameTo. A single
     * failed move switches the toast to the partial-failure message.
     */
    public void yiDongClick(View view) {
        wjjList = YinYueLj.xuanZeLuJing(benDiYinYueLuJing, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) { // 取消
                } else {
                    LoadingDialog.show();
                    new Thread() {
                        public void run() {
                            try {
                                Map<String, AlbumVo> map = YinYueLj.wenJianXzMap;
                                boolean quanBuChengGong = true;
                                for (Map.Entry<String, AlbumVo> entry : map.entrySet()) {
                                    AlbumVo albumVo = entry.getValue();
                                    String chuLuJing = albumVo.getFromUrl();
                                    String yiLuJing = albumVo.getTitle();

                                    // wjjList is read when the click happens, by which time
                                    // xuanZeLuJing has already returned and assigned it.
                                    if (!FileUtil.renameTo(chuLuJing, wjjList.get(which) + "/" + yiLuJing)) {
                                        quanBuChengGong = false;
                                    }
                                }
                                final boolean finalChengGong = quanBuChengGong;

                                GlobalData.handler.post(new Runnable() {
                                    public void run() {
                                        LoadingDialog.cancel();
                                        Util.showToast(finalChengGong ? "移动成功" : "部分文件移动失败");
                                        quXiaoClick(null); // 恢复屏幕
                                        shuaXin();
                                    }
                                });
                            } catch (Exception e) {
                                CommonUtil.i(tag, "", e);
                                shiBaiTiShi("移动失败");
                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Copies each selected item into the chosen folder under its own name. copyFile's result is
     * not checked, so only an exception turns the toast into a failure message.
     */
    public void fuZhiClick(View view) {
        wjjList = YinYueLj.xuanZeLuJing(benDiYinYueLuJing, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) { // 取消
                } else {
                    LoadingDialog.show();
                    new Thread() {
                        public void run() {
                            try {
                                Map<String, AlbumVo> map = YinYueLj.wenJianXzMap;
                                for (Map.Entry<String, AlbumVo> entry : map.entrySet()) {
                                    AlbumVo albumVo = entry.getValue();
                                    String chuLuJing = albumVo.getFromUrl();
                                    String yiLuJing = albumVo.getTitle();

                                    FileUtil.copyFile(chuLuJing, wjjList.get(which) + "/" + yiLuJing);
                                }

                                GlobalData.handler.post(new Runnable() {
                                    public void run() {
                                        LoadingDialog.cancel();
                                        Util.showToast("复制成功");
                                        quXiaoClick(null); // 恢复屏幕
                                        shuaXin();
                                    }
                                });
                            } catch (Exception e) {
                                CommonUtil.i(tag, "", e);
                                shiBaiTiShi("复制失败");
                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Plays a tapped audio file as part of an album made from the current folder. The
     * recommendation screen is closed first if it is open. The SearchVo is stored in
     * GlobalData.searchVo before ZhuanJiLuoJi.tiaoNeiRong receives the item.
     */
    private void boFangZhuanJi(AlbumVo albumVo) {
        ActivityYinYueTuiJian tuiJian = ActivityYinYueTuiJian.instance;
        if (tuiJian != null) {
            tuiJian.finish();
        }
        File f = new File(benDiYinYueLuJing);
        // getName ignores the trailing slash, so "/d/x/a/" gives the album title "a".
        String name = f.getName();

        SearchVo searchVo = new SearchVo();
        searchVo.setAnNiuBiaoZhi(GlobalData.yinYue);
        searchVo.setFangFa("quan");
        searchVo.setCore(GlobalData.benDiYinYue);
        searchVo.setTitle(name);
        searchVo.setCover_path(GlobalData.houTaiUrl+"/kk/benDiYinYue.jpg");
        searchVo.setFromUrl(benDiYinYueLuJing);
        searchVo.setPageNo(1);
        searchVo.setId(albumId);
        searchVo.setAlbumId(searchVo.getId());
        searchVo.setMaxPageId(1);
        GlobalData.searchVo = searchVo;

        ZhuanJiLuoJi.getInstance().tiaoNeiRong(searchVo, albumVo);
    }

    /**
     * Opens the import dialog. At the music root it also switches to the default playlist, so a
     * later picker import is moved into that folder, not the root.
     */
    public void daoRuClick(View view) {
        Util.getDialogZhong(true, R.layout.dialog_kan_shu_dao_ru);
        if (FileUtil.getYinYuePath().equals(benDiYinYueLuJing)) {
            Util.showToastLong("您没有选择文件夹，已自动进入默认歌单");
            zhuanJi(FileUtil.getYinYuePath() + "默认歌单/");
        }
    }

    /**
     * Opens the file scanner for the current folder, passing the core and the path as extras.
     */
    public void saoMiaoClick(View view) {
        Util.guanBiDialog();

        isShuaXin = true;// 返回后需要刷新
        Intent intent = new Intent(this, ActivityWenJianGuanLi.class);
        intent.putExtra("core", GlobalData.benDiYinYue);
        intent.putExtra("filePath", benDiYinYueLuJing);
        startActivity(intent);
    }

    public void shouDongClick(View view) {
        try {
            Util.guanBiDialog();

            isShuaXin = true;// 返回后需要刷新
            // Lets the user pick a file of any type; the result arrives in onActivityResult under
            // request code 123.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);  // 导入弹出框
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, 123);
        } catch (Exception e) {
            Util.showModal("打开失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String result = UriUtil.getFilePath(data);
            String yuanYinPinLuJing = benDiYinYueLuJing + new File(result).getName();

            if (result.equals(yuanYinPinLuJing)) {
                Util.showToast("该文件已导入过了。");
                return;
            }
            if (!YinYueLj.isYinPin(result)) {
                Util.showToast("失败：这个文件不是音乐。");
                return;
            }
            if (!FileUtil.renameTo(result, yuanYinPinLuJing)) {
                Util.showToast("文件名重复，请先修改一下文件名。");
                return;
            }
            quXiaoClick(null); // 恢复屏幕
            shuaXin();
        }
    }

    /**
     * Select-all is left to the adapter, which holds the row and bottom-bar state.
     */
    public void quanXuanClick(View view) {
        adapterWenJianGuanLi.quanXuanClick(null);
    }

    /**
     * Every action in this class calls this after changing files or the folder, so the adapter can
     * reset its selection display.
     */
    public void quXiaoClick(View view) {
        adapterWenJianGuanLi.quXiaoClick(null);
    }
}
