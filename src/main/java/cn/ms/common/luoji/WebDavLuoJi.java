/*
 * Stores and reads encrypted text files on a WebDAV server through Sardine. init builds the client
 * once from the first enabled settings entry and creates a per-user folder under serverUrl.
 * uploadText, exists, dowloadText and getMulu each start their own thread, call init, and then
 * work on paths under luJing, except getMulu, which lists serverUrl itself. Results go back as a
 * Message through an optional Handler. The upload, download and listing threads close the shared
 * LoadingDialog when they finish.
 */
package cn.ms.common.luoji;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.ms.sys.ApiResponse;
import cn.ms.util.AesUtilBase64;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSONObject;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * WebDav上传或下载文本数据
 */
public class WebDavLuoJi {

    private String tag = "WebDavLuoJi接口";
    /**
     * Set only at the end of a successful init and reused after that; null means setup has not
     * finished yet.
     */
    private Sardine sardine;
    private String serverUrl;
    private String userName;
    private String password;
    /**
     * The per-user folder URL, ending in "/", to which file names are appended directly.
     */
    private String luJing;


    /**
     * Setup runs until it succeeds once: sardine is set only after the folder check, and later
     * calls then return at once. synchronized keeps concurrent worker threads from building two
     * clients.
     */
    private synchronized void init() throws Exception {
        if (sardine == null) {
            // Settings come from YeWuUtil's config list. The first entry whose kaiGuan is "1"
            // supplies the connection fields, and later entries are ignored.
            Iterable<JSONObject> pzConfig = (Iterable) YeWuUtil.getPzConfigJSONArray("1268");
            for (JSONObject temp : pzConfig) {
                if ("1".equals(temp.getString("kaiGuan"))) {
                    serverUrl = temp.getString("serverUrl");
                    userName = temp.getString("userName");
                    password = temp.getString("password");
                    break;
                }
            }

            // 路径最后一个字符必须得是/
            int length = serverUrl.lastIndexOf("/") + 1;
            // length is the index just after the last "/", which equals the string length only
            // when serverUrl ends with "/". A URL ending in "dav" gets a "/" appended; one ending
            // in "dav/" is left as it is.
            if (serverUrl.length() != length) {
                serverUrl += "/";
            }

            luJing = serverUrl + "feitian" + "/" + GlobalData.sysUserVo.getId() + "/";
            Sardine client = new OkHttpSardine();
            client.setCredentials(userName, password);
            // The folder is checked and created before sardine is assigned. If this step fails,
            // sardine stays null and the next call retries the whole setup.
            boolean exists = client.exists(luJing);
            if (!exists) {
                CommonUtil.i(tag, "创建文件夹=" + luJing.replace("http", ""));
                client.createDirectory(luJing);
            }
            sardine = client;
        }
    }

    // 上传文本数据,不用回调
    public void uploadText(String fileName, String value) {
        uploadText(fileName, value, null);
    }

    // 上传文本数据,用回调
    public void uploadText(final String fileName, final String value, Handler handler) {
        // An empty value is rejected with a modal on the calling thread, before any thread or
        // network work starts.
        if (StringUtil.isEmpty(value)) {
            Util.showModal("value不能为空");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    init();
                    // The text is encrypted with AesUtilBase64 before upload; dowloadText reverses
                    // this with deCrypt.
                    String msg = AesUtilBase64.enCrypt(value);
                    CommonUtil.i(tag, "luJing=" + luJing.replace("http", "") + fileName);
                    sardine.put(luJing + fileName, msg.getBytes());
                    CommonUtil.i(tag, "成功" + fileName);

                    // The handler gets an empty Message only on success. On failure it gets
                    // nothing, and the error goes to ApiResponse instead.
                    if (handler != null) {
                        Message message = new Message();
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    CommonUtil.i(tag, "失败=" + String.valueOf(luJing).replace("http", "") + fileName);
                    ApiResponse.returnErrorMsg(tag + "报错" + fileName, e);
                } finally {
                    // This runs whether the upload succeeds or fails, so the LoadingDialog is
                    // closed in both cases.
                    LoadingDialog.cancel();
                }
            }
        }.start();
    }

    // 判断文件是否存在
    public void exists(String fileName, Handler handler) {
        new Thread() {
            @Override
            public void run() {
                try {
                    init();
                    // The handler's msg.obj carries a Boolean. If init or the check throws, the
                    // error is only logged and no message is sent.
                    boolean exists = sardine.exists(luJing + fileName);
                    if (!exists) {
                        exists = false;
                        CommonUtil.i(tag, "文件不存在=" + fileName);
                    } else {
                        exists = true;
                    }
                    if (handler != null) {
                        Message msg = new Message();
                        msg.obj = exists;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.i(tag, "", e);
                }
            }
        }.start();

    }

    // 下载文本数据并解密
    public void dowloadText(final String fileName, Handler handler) {
        new Thread() {
            @Override
            public void run() {
                String ret = "";
                InputStream stream = null;
                BufferedReader reader = null;
                try {
                    init();
                    CommonUtil.i(tag, "luJing=" + luJing.replace("http", "") + fileName);
                    boolean exists = sardine.exists(luJing + fileName);
                    // A missing file is not treated as an error: the handler still gets a JSON
                    // object whose value is "".
                    if (!exists) {
                        CommonUtil.i(tag, "文件不存在=" + fileName);
                    } else {
                        stream = sardine.get(luJing + fileName);
                        reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)); // 使用 new InputStreamReader 确保 UTF-8 解码
                        StringBuilder resultBuilder = new StringBuilder();
                        String line;
                        // Lines are joined with no separator, so any line breaks in the stored
                        // file are gone before deCrypt sees the text.
                        while ((line = reader.readLine()) != null) {
                            resultBuilder.append(line);
                        }
                        ret = resultBuilder.toString();

                        String deCrypt = AesUtilBase64.deCrypt(ret);
                        CommonUtil.i(tag, "成功" + fileName);
                        ret = deCrypt;
                    }

                    if (handler != null) {
                        JSONObject temp = new JSONObject();
                        temp.put("value", ret);
                        Message msg = new Message();
                        msg.obj = temp;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // On failure a modal is shown and no message reaches the handler.
                    Util.showModalXc("云端下载-调用失败");
                    ApiResponse.returnErrorMsg(tag + "报错" + fileName, e);
                } finally {
                    LoadingDialog.cancel();
                    // The reader is closed before the stream. Either one can be null, because the
                    // file was missing or init failed.
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    // 打印服务器根目录下的资源
    public void getMulu() {
        // Shows the dialog on the caller's thread, then logs each resource at the server root
        // rather than under luJing.
        LoadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    init();
                    for (DavResource res : sardine.list(serverUrl)) {
                        Log.i(tag, "res=" + res);
                    }
                } catch (Exception e) {
                    Log.i(tag, "报错", e);
                } finally {
                    LoadingDialog.cancel();
                }
            }
        }).start();
    }

}
