/*
 * Shows the entries of one archive file given by the "filePath" intent extra, and lets the user
 * open a single entry or select several and import them together. onCreate opens the file off the
 * main thread, as a zip when the name ends in ".zip" and as rar otherwise, and asks for a password
 * when the archive is encrypted and none is stored. KanShuBenDiLj then reports back through
 * jinRuHandler with the entry list and the open archive. The handler keeps both in wenJianList and
 * zipFile/rarFile and rebuilds the adapter. Selections live in the static
 * WenJianGuanLiLj.wenJianXzMap, and update() filters wenJianList with the global hide-imported
 * flag before every redraw. A nested archive entry is extracted and opened in a new instance of
 * this same activity.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ms.common.adapter.AdapterWenJianYsb;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.luoji.WenJianGuanLiLj;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.vo.WenJianVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.github.junrar.Archive;
import com.github.junrar.exception.UnsupportedRarV5Exception;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

// 外部打开文件
public class ActivityWenJianYsb extends MyActivity {

    String tag = "WenJianGuanLi接口";
    ListView albumListId;
    AdapterWenJianYsb adapterWenJianGuanLi;
    /**
     * Both buttons are handed to the adapter, and the click handler relabels daoRuId with the
     * current selection count.
     */
    Button quanXuanId, daoRuId;
    /**
     * Bottom bar that holds the import actions; it is visible only while at least one entry is
     * selected.
     */
    LinearLayout diBuId;
    TextView boSearchTitleId;
    /**
     * Receives the archive's file name once jinRuHandler gets the listing.
     */
    TextView wjjTextId;
    Switch yinCangStId;
    Context context;

    public ActivityWenJianYsb() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wen_jian_ysb);
        context = this;
        boSearchTitleId = (TextView) findViewById(R.id.boSearchTitleId);
        wjjTextId = (TextView) findViewById(R.id.wjjTextId);
        albumListId = (ListView) findViewById(R.id.albumListId);
        daoRuId = findViewById(R.id.daoRuId);
        quanXuanId = findViewById(R.id.quanXuanId);
        diBuId = findViewById(R.id.diBuId);
        yinCangStId = findViewById(R.id.yinCangStId);

        Intent intent = getIntent();
        // core is overwritten with GlobalData.kanShuBenDi in the background thread before any
        // adapter is built, so this extra never reaches the adapter.
        core = intent.getStringExtra("core");
        filePath = intent.getStringExtra("filePath");

        // A flag of 1 is the state in which update() leaves out entries whose id is in
        // GlobalData.shouCangMap; any other value keeps them and marks them with daoRu 1.
        if (GlobalData.sheZhiVo.getYinCangDrFlag() == 1) {
            yinCangStId.setChecked(true);
        } else {
            yinCangStId.setChecked(false);
        }

        // The stored text must parse as a decimal integer, otherwise Integer.valueOf throws here
        // in onCreate; with nothing stored the field keeps its initial value.
        String wenJianPaiXuStr = FileUtil.readFileNei("wenJianPaiXu");
        if (StringUtil.isNotEmpty(wenJianPaiXuStr)) {
            wenJianPaiXu = Integer.valueOf(wenJianPaiXuStr);
        }
        String anNiuTypeStr = FileUtil.readFileNei("wjFileType");
        if (StringUtil.isNotEmpty(anNiuTypeStr)) {
            anNiuType = Integer.valueOf(anNiuTypeStr);
        }

        // Opening the archive and reading its headers is file IO, so it runs on a plain thread;
        // every view change is posted back to GlobalData.handler.
        new Thread() {
            @Override
            public void run() {
                isWaiBuYsb = true;
                core = GlobalData.kanShuBenDi;
                File file = new File(filePath);
                WenJianVo wjVo = new WenJianVo();
                // The id comes from the name and length, and it also serves as the key under which
                // an archive password is stored and looked up.
                wjVo.setId(KanShuBenDiLj.getId(file.getName(), file.length()));
                wjVo.setFilePath(filePath);
                wjVo.setFileName(file.getName());
                try {
                    // The check ignores case, so "a.ZIP" opens as zip, while every other name,
                    // ".rar" or not, goes to the junrar Archive path.
                    if (wjVo.getFilePath().toLowerCase().endsWith(".zip")) {
                        getYaSuoBaoZip(wjVo);
                    } else {
                        getYaSuoBaoRar(wjVo);
                    }
                } catch (Exception e) {
                    // On a RAR v5 archive the dialog's button closes this screen, because there is
                    // nothing to list. The displayed path is made relative by stripping the
                    // storage root prefix.
                    if (e instanceof UnsupportedRarV5Exception) {
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        };
                        Util.showModalXc("失败：不支持v5签名的压缩包，建议使用手机自带的【文件管理APP】打开压缩包。\n文件路径：" + wjVo.getFilePath().replace(FileUtil.getCunChuPath() + "/", ""), onClickListener, false);
                    } else {
                        LogUtilHou.i("打开压缩包失败接口", wjVo.getFileName(), e);
                        LogUtilHou.setHouTai();
                        Util.showModalXc("打开压缩包失败：文件=" + wjVo.getFileName());
                    }
                }

                // If jinRuHandler has not yet delivered a listing, for example while a password
                // dialog is still open, wenJianList is null and update() returns an empty list;
                // the handler builds a fresh adapter once the listing arrives.
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.cancel();
                        List<WenJianVo> list = update();
                        adapterWenJianGuanLi = new AdapterWenJianYsb(list, diBuId, daoRuId, null, core, null, quanXuanId, boSearchTitleId);
                        albumListId.setAdapter(adapterWenJianGuanLi);
                    }
                });
            }
        }.start();

        // 列表单击事件
        diBuId.setVisibility(View.GONE);
        // The selection map is static and shared, so it is emptied here to keep selections made on
        // another screen out of this list.
        WenJianGuanLiLj.wenJianXzMap.clear();
        // The decision order is: already imported gives a toast, no book type gives a modal, file
        // type 5 opens a nested archive, no selection active extracts and opens the entry, and a
        // selection in progress toggles this entry in it.
        albumListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter stores each row's WenJianVo as a view tag under R.id.titleId.
                WenJianVo wjVo = (WenJianVo) view.getTag(R.id.titleId);
                try {
                    if (wjVo.getDaoRu() == 1) {
                        Util.showToast("已导入的书籍，请从书架页面进入");
                        return;
                    }
                    // The book check uses the file name, while the nested-archive check below uses
                    // the type already stored on the entry.
                    int fileType = KanShuBenDiLj.getFileType(wjVo.getFileName());
                    if (fileType == -1) {
                        Util.showModal("该文件不是书籍，无法打开。");
                        return;
                    }
                    if (wjVo.getFileType() == 5) {
                        daKaiYaSuoBao(wjVo);
                        return;
                    }


                    Map<String, WenJianVo> xzMap = WenJianGuanLiLj.wenJianXzMap;
                    // An empty selection means single-tap mode, in which the entry is opened at
                    // once instead of being added to a batch.
                    if (xzMap.isEmpty()) {

                        String filePathTemp = wjVo.getFilePath();
                        File file = new File(filePathTemp);
                        // The entry is extracted to its own listed path only when that file is
                        // missing. A second tap on the same entry reuses the copy already on disk.
                        if (zipFile != null || rarFile != null) {
                            if (!file.exists()) {
                                InputStream inputStream = null;
                                // A zip entry carries a zip4j header and a rar entry carries a
                                // junrar header. The one that is set picks the archive to read
                                // from, and the stream is written to filePathTemp.
                                FileHeader fileHeader = wjVo.getFileHeader();
                                if (fileHeader != null) {
                                    inputStream = zipFile.getInputStream(fileHeader);
                                }
                                com.github.junrar.rarfile.FileHeader fileHeaderRar = wjVo.getFileHeaderRar();
                                if (fileHeaderRar != null) {
                                    inputStream = rarFile.getInputStream(fileHeaderRar);
                                }
                                FileUtil.saveFileWaiInput(filePathTemp, inputStream);
                            }
                        }

                        SearchVo searchVo = new SearchVo();
                        searchVo.setId(wjVo.getId());
                        searchVo.setFromUrl(filePathTemp);
                        KanShuBenDiLj.tiaoFenZhang(searchVo, "false");
                    } else {
                        String filePathTemp = wjVo.getFilePath();
                        // The map is keyed by file path, so tapping a selected entry again removes
                        // it. With three entries selected the button reads "导入(3)", and removing
                        // the last one hides the bottom bar.
                        if (xzMap.get(filePathTemp) != null) {
                            xzMap.remove(filePathTemp);
                        } else {
                            xzMap.put(filePathTemp, wjVo);
                        }
                        daoRuId.setText("导入(" + xzMap.size() + ")");
                        if (xzMap.isEmpty()) {
                            diBuId.setVisibility(View.GONE);
                        } else {
                            diBuId.setVisibility(View.VISIBLE);
                        }
                        adapterWenJianGuanLi.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Errors from header reading or extraction end up here. A RAR v5 archive gets
                    // the same message as in onCreate but leaves the screen open.
                    if (e instanceof UnsupportedRarV5Exception) {
                        Util.showModal("失败：不支持v5签名的压缩包，建议使用手机自带的【文件管理APP】打开压缩包。\n文件路径：" + wjVo.getFilePath().replace(FileUtil.getCunChuPath() + "/", ""), null, false);
                    } else {
                        LogUtilHou.i("接口导入失败", wjVo.getFileName(), e);
                        LogUtilHou.setHouTai();
                        Util.showModal("导入失败：" + wjVo.getFileName() + "\n\n错误信息：" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Opens an archive found inside the current archive by starting another ActivityWenJianYsb on
     * its path. When the path does not exist yet, the entry is first copied out on a background
     * thread under a loading dialog, and the new activity starts from the main handler after the
     * copy. If the entry has neither a zip nor a rar header, nothing happens.
     */
    private void daKaiYaSuoBao(WenJianVo wjVo) {
        String filePathTemp = wjVo.getFilePath();
        File file = new File(filePathTemp);
        // An earlier extraction leaves the file in place, so the copy step is skipped on later
        // taps.
        if (file.exists()) {
            Intent intent = new Intent(context, ActivityWenJianYsb.class);
            intent.putExtra("filePath", filePathTemp);
            context.startActivity(intent);
        } else {
            FileHeader fileHeader = wjVo.getFileHeader();
            if (fileHeader != null) {
                LoadingDialog.show("稍等1分钟,正在复制大文件...");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // This reads from the parent archive held in zipFile, so the parent
                            // must still be open while the copy runs.
                            ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
                            FileUtil.saveFileWaiInput(filePathTemp, inputStream);
                            LoadingDialog.cancel();
                            GlobalData.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, ActivityWenJianYsb.class);
                                    intent.putExtra("filePath", filePathTemp);
                                    context.startActivity(intent);
                                }
                            });
                        } catch (Exception e) {
                            // On failure the new activity is not started, and the error is logged
                            // and shown.
                            CommonUtil.i(tag, "", e);
                            Util.showModalXc("复制压缩包失败" + e.getMessage());
                        }
                    }
                }.start();
            } else {
                com.github.junrar.rarfile.FileHeader fileHeaderRar = wjVo.getFileHeaderRar();
                if (fileHeaderRar != null) {
                    LoadingDialog.show("稍等1分钟,正在复制大文件...");
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The rar branch mirrors the zip branch but reads through the
                                // junrar Archive held in rarFile.
                                InputStream inputStream = rarFile.getInputStream(fileHeaderRar);
                                FileUtil.saveFileWaiInput(filePathTemp, inputStream);
                                LoadingDialog.cancel();
                                GlobalData.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(context, ActivityWenJianYsb.class);
                                        intent.putExtra("filePath", filePathTemp);
                                        context.startActivity(intent);
                                    }
                                });
                            } catch (Exception e) {
                                CommonUtil.i(tag, "", e);
                                Util.showModalXc("复制压缩包失败" + e.getMessage());
                            }
                        }
                    }.start();
                }
            }
        }

    }

    String core;
    /**
     * zipFile and rarFile hold the archive whose entries are listed. jinRuHandler replaces them
     * and closes the previous ones, and onDestroy closes them. Entry extraction in this class
     * reads through them.
     */
    ZipFile zipFile;
    Archive rarFile;
    String filePath;
    /**
     * Full unfiltered listing from the last jinRuHandler message; update() derives the displayed
     * list from it.
     */
    List<WenJianVo> wenJianList;


    /**
     * When the zip is not encrypted it goes straight to KanShuBenDiLj with no password. When it is
     * encrypted, a password stored under the entry id is applied and used. Without one, a dialog
     * is posted to the main thread and the listing only starts after the user enters a password
     * that passes the check.
     */
    private void getYaSuoBaoZip(WenJianVo wjVo) throws Exception {
        ZipFile zipFileTemp = new ZipFile(wjVo.getFilePath());
        if (zipFileTemp.isEncrypted()) {
            String id = wjVo.getId();
            String md5Pwd = FileUtil.readFileNei(id);
            if (StringUtil.isNotEmpty(md5Pwd)) {
                zipFileTemp.setPassword(md5Pwd.toCharArray());
                KanShuBenDiLj.getYaSuoBaoZip(wjVo, zipFileTemp, md5Pwd, jinRuHandler);
            } else {
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is built on GlobalData.contextTemp, not on this activity's
                        // context field.
                        final EditText editText = new EditText(GlobalData.contextTemp);
                        editText.setHint("请输入密码");
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty password only shows a toast. The AlertDialog positive
                                // button still dismisses the dialog, so no listing follows until
                                // the screen is opened again.
                                String pwd = editText.getText().toString();
                                if (StringUtil.isEmpty(pwd)) {
                                    Util.showToast("密码不能为空");
                                } else {
                                    try {
                                        zipFileTemp.setPassword(pwd.toCharArray());
                                        // Opening a stream for the first non-directory entry
                                        // serves as the password test. Any exception from it is
                                        // shown as a wrong password, and the password is then
                                        // neither saved nor used.
                                        for (FileHeader fileHeaderTemp : zipFileTemp.getFileHeaders()) {
                                            if (!fileHeaderTemp.isDirectory()) {
                                                zipFileTemp.getInputStream(fileHeaderTemp);
                                                break;
                                            }
                                        }

                                        // The password is stored under the entry id only after the
                                        // test passes, so the next opening of the same file skips
                                        // the dialog.
                                        FileUtil.saveFileNei(id, pwd);
                                        KanShuBenDiLj.getYaSuoBaoZip(wjVo, zipFileTemp, pwd, jinRuHandler);
                                    } catch (Exception e) {
                                        Util.showModal("密码错误");
                                    }
                                }
                            }
                        };
                        new AlertDialog.Builder(GlobalData.contextTemp).setTitle("密码")
                                .setCancelable(false).setView(editText)
                                .setPositiveButton("确定", onClickListener)
                                .setNegativeButton("取消", null).show();
                    }
                });
            }
        } else {
            KanShuBenDiLj.getYaSuoBaoZip(wjVo, zipFileTemp, null, jinRuHandler);
        }
    }


    /**
     * Follows the same flow as getYaSuoBaoZip, with two differences. junrar takes the password in
     * the Archive constructor, so the unprotected probe archive is closed and the file is reopened
     * with the password. Cancelling the dialog closes the probe and finishes the screen.
     */
    private void getYaSuoBaoRar(WenJianVo wjVo) throws Exception {
        Archive rarFileTemp = new Archive(new File(wjVo.getFilePath()));
        if (rarFileTemp.isEncrypted()) {
            String id = wjVo.getId();
            String md5Pwd = FileUtil.readFileNei(id);
            if (StringUtil.isNotEmpty(md5Pwd)) {
                // The probe archive was opened without a password, so it is closed before the
                // password-bearing Archive is created and passed on.
                rarFileTemp.close();
                KanShuBenDiLj.getYaSuoBaoRar(wjVo, new Archive(new File(wjVo.getFilePath()), md5Pwd), md5Pwd, jinRuHandler);
            } else {
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final EditText editText = new EditText(GlobalData.contextTemp);
                        editText.setHint("请输入密码");
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String pwd = editText.getText().toString();
                                if (StringUtil.isEmpty(pwd)) {
                                    Util.showToast("密码不能为空");
                                } else {
                                    try {
                                        Archive rarFileMiMa = new Archive(new File(wjVo.getFilePath()), pwd);
                                        // A password-opened Archive with no file headers is taken
                                        // as a wrong password; the attempt is closed and the code
                                        // falls through to the "密码错误" modal.
                                        if (rarFileMiMa.getFileHeaders().isEmpty()) {
                                            rarFileMiMa.close();
                                            throw new Exception("密码错误");
                                        }
                                        // The probe is closed only once the new Archive has
                                        // headers, so a failed attempt leaves it open for the next
                                        // try or for the cancel button.
                                        rarFileTemp.close();

                                        FileUtil.saveFileNei(id, pwd);
                                        KanShuBenDiLj.getYaSuoBaoRar(wjVo, rarFileMiMa, pwd, jinRuHandler);
                                    } catch (Exception e) {
                                        Util.showModal("密码错误");
                                    }
                                }
                            }
                        };
                        new AlertDialog.Builder(GlobalData.contextTemp).setTitle("密码")
                                .setCancelable(false).setView(editText)
                                .setPositiveButton("确定", onClickListener)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            rarFileTemp.close();
                                        } catch (Exception e) {
                                        }
                                        finish();
                                    }
                                }).show();
                    }
                });
            }
        } else {
            KanShuBenDiLj.getYaSuoBaoRar(wjVo, rarFileTemp, null, jinRuHandler);
        }
    }


    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper.
     * msg.obj must be a Map with the keys "wjVo", "zipFile", "rarFile" and "wenJianList"; the
     * archive values may be null.
     */
    private Handler jinRuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                WenJianVo wjVo = (WenJianVo) map.get("wjVo");
                Object zipFileTemp = map.get("zipFile");
                Object rarFileTemp = map.get("rarFile");
                wenJianList = (List<WenJianVo>) map.get("wenJianList");
                // The previous archive handles are closed before the new ones are stored, so a
                // second message does not leave the first archive open. Errors from close are
                // ignored so the list still updates.
                try {
                    if (zipFile != null) {
                        zipFile.close();
                        zipFile = null;
                    }
                    if (rarFile != null) {
                        rarFile.close();
                        rarFile = null;
                    }
                } catch (Exception e) {
                }
                if (zipFileTemp != null) {
                    zipFile = (ZipFile) zipFileTemp;
                }
                if (rarFileTemp != null) {
                    rarFile = (Archive) rarFileTemp;
                }

                String dangQianFileName = wjVo.getFileName();
                wjjTextId.setText(dangQianFileName);
                // 根据是否隐藏已导入，更新列表
                List<WenJianVo> list = update();
                adapterWenJianGuanLi = new AdapterWenJianYsb(list, diBuId, daoRuId, null, core, null, quanXuanId, boSearchTitleId);
                albumListId.setAdapter(adapterWenJianGuanLi);
                WenJianGuanLiLj.wenJianXzMap.clear();
                diBuId.setVisibility(View.GONE);
            } catch (Exception e) {
                CommonUtil.i(tag, "", e);
                Util.showModal("压缩包页面显示失败");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // KanShuBenDiLj.isShuaXin is a static flag. It is cleared before refreshing, so one change
        // triggers only one refresh. Without it, any stale selection is simply dropped.
        if (KanShuBenDiLj.isShuaXin) {
            KanShuBenDiLj.isShuaXin = false;
            adapterWenJianGuanLi.update(update());
            quXiaoClick(null);
        } else {
            WenJianGuanLiLj.wenJianXzMap.clear();
        }
    }

    @Override
    protected void onDestroy() {
        // Archive handles are released when the screen is destroyed; close failures are ignored
        // because the activity is going away.
        super.onDestroy();
        try {
            if (zipFile != null) {
                zipFile.close();
                zipFile = null;
            }
            if (rarFile != null) {
                rarFile.close();
                rarFile = null;
            }
        } catch (Exception e) {
        }
    }

    int anNiuType;
    int wenJianPaiXu = 1;

    // 批量导入
    public void piLiangDaoRuClick(View view) {
        // Returns at once when CommonUtil.quChong reports a repeat for this key, so a double tap
        // does not start two import runs.
        if (CommonUtil.quChong("piLiangDaoRuClick")) return;


        // Only selected entries with no file on disk need extracting. The progress dialog appears
        // only when at least one does, and the rest of the work runs off the main thread.
        Map<String, WenJianVo> jieYaMap = new HashMap<>();
        for (Map.Entry<String, WenJianVo> map : WenJianGuanLiLj.wenJianXzMap.entrySet()) {
            WenJianVo wenJianVo = map.getValue();
            String filePath = wenJianVo.getFilePath();
            File file = new File(filePath);
            if (!file.exists()) {
                jieYaMap.put(map.getKey(), wenJianVo);
            }
        }
        if (!jieYaMap.isEmpty()) {
            LoadingDialog.showJinDu("正在解压文件...");
        }



        new Thread() {
            @Override
            public void run() {
                piLiangDaoRu(jieYaMap);
            }
        }.start();
    }

    int succeed;

    /**
     * Runs in two phases on one pool of five threads. First, each entry in jieYaMap is extracted
     * from the open archive to its path. Then every selected entry, extracted now or earlier, goes
     * through TsApi.fenGeZhangJie and is imported when the status is 200. The shared succeed
     * counter is reset before each phase and drives the progress text.
     */
    public void piLiangDaoRu(Map<String, WenJianVo> jieYaMap) {
        succeed = 0;
        List<Future<String>> futures = new ArrayList<>();
        int jieYaSize = jieYaMap.size();
        ExecutorService executorService = Executors.newFixedThreadPool(5);
        for (Map.Entry<String, WenJianVo> entry : jieYaMap.entrySet()) {
            Future<String> future = executorService.submit(new Callable<String>() {
                @Override
                public String call() {
                    WenJianVo wenJianVo = entry.getValue();
                    try {
                        // When neither archive is open, the task does nothing and the progress
                        // count does not move.
                        if (zipFile != null || rarFile != null) {
                            InputStream inputStream = null;
                            FileHeader fileHeader = wenJianVo.getFileHeader();
                            if (fileHeader != null) {
                                inputStream = zipFile.getInputStream(fileHeader);
                            }
                            com.github.junrar.rarfile.FileHeader fileHeaderRar = wenJianVo.getFileHeaderRar();
                            if (fileHeaderRar != null) {
                                // Reads from rarFile are serialized on the Archive object itself,
                                // with stream opening and saving inside the same lock. Zip entries
                                // are saved without that lock.
                                synchronized (rarFile) {
                                    inputStream = rarFile.getInputStream(fileHeaderRar);
                                    FileUtil.saveFileWaiInput(wenJianVo.getFilePath(), inputStream);
                                }
                            } else {
                                FileUtil.saveFileWaiInput(wenJianVo.getFilePath(), inputStream);
                            }
                            // The counter is shared by up to five workers, so the increment runs
                            // under the activity lock. With three files the text goes "进度：1/3",
                            // "进度：2/3", "进度：3/3".
                            synchronized (ActivityWenJianYsb.this) {
                                LoadingDialog.jinDuStr = "进度：" + ++succeed + "/" + jieYaSize;
                            }
                        }
                    } catch (Exception e) {
                        // Extraction errors are caught inside the task, so future.get in the wait
                        // loop throws only on interruption or cancellation. The early return after
                        // shutdown covers only those cases.
                        Util.showModalXc("批量导入-解压失败：" + wenJianVo.getFileName() + "\n\n错误信息：" + e.getMessage());
                    }
                    return null;
                }
            });

            futures.add(future);
        }

        try {
            for (Future<String> future : futures) {
                future.get();
            }
        } catch (Exception e) {
            executorService.shutdown();
            return;
        }

        // Phase two starts here. Progress is reset, and the shelf group is set to "默认分组" and saved
        // before any book is imported.
        LoadingDialog.jinDuTitle = "导入中...";
        LoadingDialog.jinDuStr = "";
        futures.clear();
        succeed = 0;
        GlobalData.isUpdateFenZu = true;
        GlobalData.shuJiaFenZu = "默认分组";
        FileUtil.saveFileNei("shuJiaFenZu", GlobalData.shuJiaFenZu);
        // size counts every selected entry, not only the extracted ones. With nothing selected no
        // task runs and no refresh is posted.
        int size = WenJianGuanLiLj.wenJianXzMap.size();
        for (Map.Entry<String, WenJianVo> entry : WenJianGuanLiLj.wenJianXzMap.entrySet()) {
            Future<String> future = executorService.submit(new Callable<String>() {
                @Override
                public String call() {
                    WenJianVo wenJianVo = entry.getValue();
                    try {
                        SearchVo searchVo = new SearchVo();
                        searchVo.setId(wenJianVo.getId());
                        searchVo.setFromUrl(wenJianVo.getFilePath());
                        TsApi tsApi = new TsApi();
                        Map<String, Object> map = (Map<String, Object>) tsApi.fenGeZhangJie(searchVo);
                        // The map from fenGeZhangJie must contain an int "status"; on 200 its
                        // "data" map is handed to KanShuBenDiLj.daoRu, otherwise "message" is
                        // shown.
                        int status = (int) map.get("status");
                        if (status == 200) {
                            KanShuBenDiLj.daoRu((Map<String, Object>) map.get("data"), null);
                        } else {
                            String message = (String) map.get("message");
                            GlobalData.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // For a message containing "加密", the text before the first
                                    // "@@" becomes the title. Choosing the dialog's option opens
                                    // the "souSuoUrl" value of config "1673" with that title
                                    // appended. For "X @@ more" the title is "X".
                                    if (message.contains("加密")) {
                                        String[] split = message.split("@@");
                                        String title = split[0].trim();
                                        Util.showModalQuXiao(title + "\n\n该文件已被kindle加密，是否搜索未加密版本？",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String url = YeWuUtil.getPzConfigJson("1673").getString("souSuoUrl");
                                                        String souSuoUrl = url + title;
                                                        if (StringUtil.isNotEmpty(souSuoUrl)) {
                                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(souSuoUrl));
                                                            GlobalData.contextTemp.startActivity(intent);
                                                        }
                                                    }
                                                }, false);
                                    } else {
                                        Util.showModal(message, null, false);
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        ApiResponse.returnErrorMsg("接口批量导入失败", e);
                        Util.showModalXc("批量导入失败：" + wenJianVo.getFileName() + "\n\n错误信息：" + e.getMessage());
                    }
                    // Failed entries are counted as well, so the final refresh still happens when
                    // some imports fail. The value is copied inside the lock, so exactly one task
                    // sees yiDao equal to size. With four entries, the fourth task to finish posts
                    // the list refresh and closes the dialog.
                    int yiDao;
                    synchronized (ActivityWenJianYsb.this) {
                        yiDao = ++succeed;
                    }
                    LoadingDialog.jinDuStr = "进度：" + yiDao + "/" + size;
                    if (yiDao == size) {
                        GlobalData.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapterWenJianGuanLi.update(update());
                                quXiaoClick(null);
                                LoadingDialog.cancel();
                            }
                        });
                    }
                    return null;
                }
            });
            futures.add(future);
        }
        // Waits for every import task before shutting the pool down; a failing get is ignored so
        // the remaining futures are still awaited.
        for (Future<String> future : futures) {
            try {
                future.get();
            } catch (Exception e) {
            }
        }
        executorService.shutdown();
    }

    // 全选
    public void quanXuanClick(View view) {
        // Selection state lives in the adapter and the shared map; the adapter applies select-all.
        adapterWenJianGuanLi.quanXuanClick();
    }

    // 取消
    public void quXiaoClick(View view) {
        // The adapter clears the selection; this is also called after a refresh, passing null as
        // the view.
        adapterWenJianGuanLi.quXiaoClick(true);
    }

    // 隐藏已导入
    public void yinCangDrClick(View view) {
        // The flag only alternates between 1 (hide imported) and 2 (show and mark imported),
        // whatever its earlier value.
        if (GlobalData.sheZhiVo.getYinCangDrFlag() == 1) {
            yinCangStId.setChecked(false);
            GlobalData.sheZhiVo.setYinCangDrFlag(2);
        } else {
            yinCangStId.setChecked(true);
            GlobalData.sheZhiVo.setYinCangDrFlag(1);
        }
        try {
            // The whole settings object is written as JSON under "sheZhiVoStr", and isUpload is
            // set just before the save is attempted.
            isUpload = true;
            FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
        } catch (Exception e) {
            Util.showModal("保存设置报错");
        }

        // 根据是否隐藏已导入，更新列表
        List<WenJianVo> list = update();
        // The list is rebuilt from wenJianList under the new flag, and the title shows the count
        // after filtering, for example "文件：12".
        adapterWenJianGuanLi.update(list);
        adapterWenJianGuanLi.notifyDataSetChanged();
        boSearchTitleId.setText("文件：" + adapterWenJianGuanLi.getCount());
    }

    boolean isWaiBuYsb;
    boolean isUpload;

    // 如果设置隐藏已导入/未导入，那么就处理数据
    private List<WenJianVo> update() {
        List<WenJianVo> list = new ArrayList<>();
        if (wenJianList == null) {
            return list;
        }
        if (GlobalData.sheZhiVo.getYinCangDrFlag() == 1) {
            for (WenJianVo wenJianVo : wenJianList) {
                if (!GlobalData.shouCangMap.contains(wenJianVo.getId())) {
                    list.add(wenJianVo);
                }
            }
        } else {
            for (WenJianVo wenJianVo : wenJianList) {
                if (GlobalData.shouCangMap.contains(wenJianVo.getId())) {
                    wenJianVo.setDaoRu(1);
                }
                list.add(wenJianVo);
            }
        }
        return list;
    }
}
