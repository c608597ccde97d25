/*
 * Moves playback between episodes. It picks the previous, next or a random episode from paged
 * album lists, finds a playable source, hands it to ExoPlayer or to the text-to-speech players,
 * and reacts to the player's ready, ended and error events. Every member is static, and state is
 * shared through GlobalData (current search, current album, play id, episode list, address cache)
 * and the public views of the playback page. A typical path runs boXiaFangFa or boShangClick to
 * choose an AlbumVo, then boFang1 to deduplicate and set cache flags, then boFangUrl to try local
 * or cached sources. Only when none fits does neiRongJieKou fetch an address on a worker thread
 * and post it to a Handler that calls boFang2. The ready listener starts playback and records
 * history, and the ended event calls moShiXia, which loops back into boXiaFangFa.
 */
package cn.ms.common.luoji;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ms.common.service.MsControllerCompat;
import cn.ms.common.service.XiaZaiService;
import cn.ms.common.tts.TtsExoLj;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.tts.WebSocketLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.ConfigVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.pages.ActivityAppXiaZai;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放的逻辑
 */
public class BoLuoJi {

    private static String tag = "BoLuoJi接口";

    /**
     * Views of the playback page, assigned from outside this class; the methods here that touch
     * them either check for null or wrap the access in try/catch and only log failures.
     */
    public static TextView zhuangTaiId;
    public static TextView boTitleId;
    public static TextView boSearchTitleId;
    public static TextView daoJiShiId;
    public static TextView startTimeId;
    public static TextView endTimeId;
    public static TextView beiSuButId;
    public static SeekBar boSeekBarId;

    /**
     * 内容接口请求中标识
     */
    public static boolean isJiekou;

    //当前内容接口的trackId，旧接口返回时不再继续播放
    public static String jieKouTrackId;

    /**
     * 正在播放标识
     */
    public static boolean zhengZaiBoFang;

    /**
     * True only while shuaXin runs boFang1 synchronously; it makes boFang1 skip the same-episode
     * check and makes boFangUrl skip every cached or local source and go straight to the content
     * API.
     */
    public static boolean isShuaXin;
    /**
     * Set in boFang2 when the address carried the reporting marker, then consumed by the ready
     * listener, which starts one background report and clears it.
     */
    private static boolean isShangBao;

    //上一次点击上一集/下一集的时间
    private static long xiaShangQuChongTime;

    /**
     * Non-empty when the content API says the source caches by itself; boFang1 then keeps
     * GlobalData.huanCunXc off for the next episode too.
     */
    public static String isZiDongHc;
    /**
     * Source label of the last boFang2 call, such as "本地文件" or "接口"; the error listener checks it
     * for "文件" to choose between deleting a file and reporting a dead online address.
     */
    public static String biaoZhiError;

    /**
     * 播放完毕自动下一集的去重标识
     */
    public static boolean moShiXiaFlag;

    /**
     * Goes straight to boFang1, so the caller must already have set GlobalData.searchVoBo and the
     * order number; the title and status line are not refreshed here.
     */
    public static void boYeMianInit(AlbumVo albumVo) {
        //播放
        boFang1(albumVo);
    }


    /**
     * 同步标题
     */
    public static void setTitle(AlbumVo albumVo) {
        // The title goes to the search-title view only when the TTS player is active and the
        // manuscript flag is 1, otherwise to the normal title view; a result looks like "3：Title".
        // Any exception, such as a view that was never assigned, is only logged.
        try {
            if (GlobalData.isTtsBfq && GlobalData.sheZhiVo.getWenGaoFlag() == 1) {
                boSearchTitleId.setText(albumVo.getOrderNo() + "：" + albumVo.getTitle());
            } else {
                boTitleId.setText(albumVo.getOrderNo() + "：" + albumVo.getTitle());
            }
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        }
    }

    /**
     * 上一集按钮的点击
     */
    public static void boShangClick() {
        //防止重复点击
        if (xiaShangQuChong(true)) {
            // A second click within 2 seconds of the last previous/next action is dropped here,
            // with a modal because flag is true.
            return;
        }

        SearchVo searchVo = GlobalData.searchVoBo;
        if (searchVo == null) {
            return;
        }

        //检测配置（自动换源使用）
        if (GlobalData.configVo == null) {
            // The play-mode config is loaded lazily from the file "configVo" + id + core and falls
            // back to a default ConfigVo, so getMoShi below never runs on null.
            String searchStr = FileUtil.readFile("configVo" + searchVo.getId() + searchVo.getCore());
            if (StringUtil.isNotEmpty(searchStr)) {
                GlobalData.configVo = JSON.parseObject(searchStr, ConfigVo.class);
            } else {
                GlobalData.configVo = new ConfigVo();
            }
        }

        // Mode 4 is random play, which has no defined previous episode.
        if (GlobalData.configVo.getMoShi() == 4) {
            Util.showToast("随机模式，不支持上一集");
            return;
        }

        //设置内容接口不执行
        WebSocketLj.hcSuo = true;
        // Stops the content-socket logic and clears the pending error text before switching, so an
        // old prompt cannot be shown for the new episode.
        GlobalData.boTiShiYu = null;

        //暂停结合
        ExoUtil.pauseJuHe();

        //查询数据
        if (GlobalData.benDiYinYue.equals(searchVo.getCore())) {
            // For local music the list is rebuilt from the folder on every call rather than taken
            // from the page cache.
            GlobalData.albumVoListBo = YinYueLj.getAlbumList(searchVo.getFromUrl(), searchVo.getId());
        }

        //获取数据
        List<AlbumVo> albumVoList = GlobalData.albumVoListBo;
        //目录
        if (albumVoList.isEmpty()) {
            // Page cache key is albumId + "Album" + core + pageNo; for album 88, core X and page 3
            // that is "88AlbumX3". This is used only when the in-memory list is empty.
            String albumVoStr = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + searchVo.getPageNo());
            if (StringUtil.isNotEmpty(albumVoStr)) {
                albumVoList = JSON.parseArray(albumVoStr, AlbumVo.class);
                GlobalData.albumVoListBo = albumVoList;
            }
        }

        //查询标识序号
        int orderNo = ZhuanJiLuoJi.getInstance().getOrderNo(searchVo);

        //找到对应集的位置
        int int0 = 0;
        // Linear search for the current order number; if it is absent, int0 ends equal to the list
        // size.
        for (AlbumVo albumVo : albumVoList) {
            if (albumVo.getOrderNo() == orderNo) {
                //找到位置
                break;
            } else {
                int0++;
            }
        }
        // Step back one item. If the current episode is at index 0 this gives -1, meaning the
        // previous page; if it was not found in a list of 20, this gives 19, the last item.
        int0--;

        //检测上一页
        ZhuanJiLuoJi.getInstance().jianCeShangYiYe(searchVo, int0);

        //是否上一页
        if (int0 == -1) {
            //获取上一页的编号
            int int1 = searchVo.getPageNo() - 1;
            //获取上一页的数据
            String albumVoStr = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + int1);
            // On page 1, int1 is 0, so normally no cached page exists and the user is told there
            // is no previous episode.
            if (!StringUtil.isNotEmpty(albumVoStr)) {
                //显示提示，
                Util.showToast("没有上一集了");
                return;
            }
            //集合数据
            albumVoList = JSON.parseArray(albumVoStr, AlbumVo.class);
            // Jumping back a page means playing its last entry, and pageNo is updated so later
            // next/previous steps search the right page.
            int0 = albumVoList.size() - 1;
            //赋值
            GlobalData.albumVoListBo = albumVoList;
            //更新页码
            searchVo.setPageNo(int1);
        }

        //检测是否存在
        if (albumVoList.size() <= int0) {
            //显示提示，
            Util.showToast("没有上一集了");
            // Guard so get(int0) below cannot run past the end of the list.
            return;
        }

        //加载中
        if (GlobalData.isTtsBfq) {
            // With the TTS player a loading dialog is shown only for online synthesis; the
            // ExoPlayer path always shows it.
            if (GlobalData.isZaiXian) {
                LoadingDialog.show();
            }
        } else {
            LoadingDialog.show();
        }

        //记录当前的播放时间
        setCurrent2Time();

        //音乐数据
        AlbumVo albumVoBo = albumVoList.get(int0);

        //歌曲赋值
        GlobalData.albumVoBo = albumVoBo;

        //序号赋值
        ZhuanJiLuoJi.getInstance().setOrderNo(searchVo, albumVoBo.getOrderNo());

        //状态
        zhuangTai(searchVo, albumVoBo, false);
        //同步标题
        setTitle(albumVoBo);

        //清空歌曲缓存进度
        GlobalData.huanCunJinDu = "";

        //播放
        boFang1(albumVoBo);
    }

    //播放，下一首
    //flag为true表示手动点击下一集
    public static void boXiaFangFa(boolean flag) {
        //屏蔽重复点击
        if (xiaShangQuChong(flag)) {
            // flag is true for the button and false for automatic advances; within the 2-second
            // window the automatic call is dropped without a modal.
            return;
        }

        SearchVo searchVo = GlobalData.searchVoBo;
        if (searchVo == null) {
            return;
        }

        //检测配置（自动换源使用）
        if (GlobalData.configVo == null) {
            String searchStr = FileUtil.readFile("configVo" + searchVo.getId() + searchVo.getCore());
            if (StringUtil.isNotEmpty(searchStr)) {
                GlobalData.configVo = JSON.parseObject(searchStr, ConfigVo.class);
            } else {
                GlobalData.configVo = new ConfigVo();
            }
        }

        //设置内容接口不执行
        WebSocketLj.hcSuo = true;
        GlobalData.boTiShiYu = null;

        //暂停结合
        ExoUtil.pauseJuHe();

        //定时器启动
        if (dingShiQi(false)) {
            //取消等待框
            LoadingDialog.cancel();
            // When the sleep timer (episode count or clock time) runs out, playback is paused and
            // nothing advances.
            return;
        }

        // Night pause is checked only on automatic advances, so a manual "next" always goes
        // through.
        if (!flag) {
            if (GlobalData.sheZhiVo.getYeJianZanTingFlagA() == 1) {
                //验证夜间暂停时间
                boolean flagT = false;
                //获取时间
                Date date = new Date();
                // Local wall-clock hour from java.util.Date, compared with the configured start
                // hour.
                int hours = date.getHours();

                //夜间暂停-开始时间
                int int0 = GlobalData.sheZhiVo.getYeJianZanTingHours();
                // A start hour of 0 becomes 24 so that (int0 + 1) % 24 is 1; int0 % 24 is still 0
                // for the first comparison.
                if (int0 == 0) {
                    int0 = 24;
                }

                //验证夜间暂停时间
                if (hours == int0 % 24) {
                    //获取当前时间：分
                    int minutes = date.getMinutes();
                    //提前10分钟
                    if (minutes >= (GlobalData.sheZhiVo.getYeJianZanTingFen() - 10)) {
                        // Triggers from ten minutes before the configured minute. For start 23:30
                        // that means any advance from 23:20 on, and the whole following hour
                        // (0:xx) is covered by the next branch; a configured minute below 10 makes
                        // the whole start hour count.
                        flagT = true;
                    }
                } else if (hours == (int0 + 1) % 24) {
                    //夜间暂停2
                    flagT = true;
                } else {
                    //恢复
                    GlobalData.yeJianZanTingSuo = true;
                }

                if (flagT) {
                    // The lock lets the pause modal appear only once per window; outside the
                    // window it is set back to true so the next night can trigger again.
                    if (GlobalData.yeJianZanTingSuo) {
                        GlobalData.yeJianZanTingSuo = false;
                        //播放-停止
                        //取消等待框
                        LoadingDialog.cancel();

                        // "Continue" re-enters with flag true, which skips the night check,
                        // although it is still subject to the 2-second click guard.
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //播放下一集
                                boXiaFangFa(true);
                            }
                        };

                        //显示模态框提示
                        Util.showModal("【夜间暂停开关】生效：已暂停播放", okListener, "继续播放", false);
                        return;
                    }
                }
            }
        }

        //上下集暂停
        if (GlobalData.configVo.getMoShi() == 2) {
            //进度定位到片头
            int pianTouTing = cn.ms.common.luoji.BoLuoJi.getPianTouTing(0);
            //播放进度定位
            ExoUtil.seekTo(pianTouTing);
            // Mode 2 pauses between episodes: instead of advancing, it seeks back to the intro
            // point of the current one (getPianTouTing(0) gives the intro offset in milliseconds,
            // or 0).
            return;
        }

        //加载中
        if ("boFangYeMian".equals(GlobalData.yeMian)) {
            // The loading dialog is shown only when the playback page is in front.
            if (GlobalData.isTtsBfq) {
                if (GlobalData.isZaiXian) {
                    LoadingDialog.show();
                }
            } else {
                LoadingDialog.show();
            }
        }

        //随机播放模式
        if (GlobalData.configVo.getMoShi() == 4) {
            //随机播放逻辑
            suiJi(searchVo);
            // Random mode chooses page and episode itself and returns without using the sequential
            // logic below.
            return;
        }

        //查询数据
        if (GlobalData.benDiYinYue.equals(searchVo.getCore())) {
            GlobalData.albumVoListBo = YinYueLj.getAlbumList(searchVo.getFromUrl(), searchVo.getId());
        }

        //获取数据
        List<AlbumVo> albumVoList = GlobalData.albumVoListBo;
        //目录
        if (albumVoList.isEmpty()) {
            String albumVoStr = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + searchVo.getPageNo());
            if (StringUtil.isNotEmpty(albumVoStr)) {
                albumVoList = JSON.parseArray(albumVoStr, AlbumVo.class);
                GlobalData.albumVoListBo = albumVoList;
            }
        }

        //查询标识序号
        int orderNo = ZhuanJiLuoJi.getInstance().getOrderNo(searchVo);

        //找到对应集的位置（未找到则为集合大小）
        int int0 = 0;
        for (AlbumVo albumVo : albumVoList) {
            if (albumVo.getOrderNo() == orderNo) {
                //找到位置
                break;
            } else {
                // When the current order number is missing, int0 equals the size, so position
                // below is size + 1 and the end-of-page handling takes over.
                int0++;
            }
        }

        //下一个数据
        int position = int0 + 1;
        //集合大小
        int int2 = albumVoList.size();

        //下一页判定问题
        ZhuanJiLuoJi.getInstance().jianCeXiaYiYe(searchVo, position, int2, true);

        //本地音乐
        if (searchVo.getCore().equals(GlobalData.benDiYinYue)) {
            // Local music wraps around to the first track instead of stopping.
            if (position >= int2) {
                position = 0;
            }
        } else {
            //检测下一页
            int int5 = searchVo.getPageNo() + 1;
            // Mode 3 loops endlessly. Once the last page is reached and position is within the
            // last five items (for a 20-item page, positions 16 to 20), the next page becomes page
            // 1.
            if (int5 > searchVo.getMaxPageId() && GlobalData.configVo.getMoShi() == 3) {
                //如果是无限模式
                if (position > (int2 - 5) && position <= int2) {
                    //备份一份数据
                    SearchVo searchVo2 = JSON.parseObject(JSON.toJSONString(searchVo), SearchVo.class);
                    // A JSON round-trip copy set to page 2 is passed with index -1 so that
                    // jianCeShangYiYe works on page 1 without changing the live searchVo.
                    searchVo2.setPageNo(2);
                    //返回上一页，进行去重判定
                    ZhuanJiLuoJi.getInstance().jianCeShangYiYe(searchVo2, -1);
                    //更新下一页面
                    int5 = 1;
                }
            }

            //是否是大于最后一个，进行判定
            boolean flagPanDing = false;
            // position at or past the end of the current page means the next episode lives on page
            // int5, if that page exists.
            if (position >= int2) {
                //判定是否是最后一页
                if (int5 <= searchVo.getMaxPageId()) {
                    //存在下一集
                    flagPanDing = true;
                } else {
                    //重新查询数据库，不用缓存数据去判定
                    String albumVoStr = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + searchVo.getPageNo());
                    // On the last page the list is reloaded from the database in case the page has
                    // grown since it was cached in memory.
                    if (StringUtil.isNotEmpty(albumVoStr)) {
                        albumVoList = JSON.parseArray(albumVoStr, AlbumVo.class);
                        GlobalData.albumVoListBo = albumVoList;
                    }

                    // Still past the end after reloading means this was the last episode of the
                    // last page.
                    if (position >= albumVoList.size()) {
                        //最后一页，最后一首
                        if (flag) {
                            //取消等待框
                            LoadingDialog.cancel();
                            //显示提示，没有下一集了
                            Util.showToast("没有下一集了");
                        } else {
                            // At the natural end of the final episode, the intro point is saved as
                            // the resume position and the player seeks there, so reopening starts
                            // the series over instead of at its end.
                            int pianTouTing = getPianTouTing(0);
                            //设置当前进度
                            setCurrentTime(searchVo, pianTouTing);
                            //播放进度定位
                            if (GlobalData.isTtsBfq) {
                                if (GlobalData.isZaiXian) {
                                    // Online TTS seeks through the Exo-based TTS helper, offline
                                    // TTS through the TextToSpeech helper.
                                    TtsExoLj.seekToTou(pianTouTing);
                                } else {
                                    TtsLxLj.seekTo(pianTouTing);
                                }
                            } else {
                                // seekToQuChong 1 makes the ready listener in boFang2 return
                                // early, so this seek does not rerun volume, speed and history
                                // setup.
                                ExoUtil.seekToQuChong = 1;
                                ExoUtil.seekTo(pianTouTing);
                                ExoUtil.juHe();
                            }
                            Util.showModal("已听完，没有下一集了");
                        }
                        return;
                    }
                }
            }

            // The next page comes only from the page cache; nothing is fetched over the network
            // here.
            if (flagPanDing) {
                //获取缓存名
                String name = searchVo.getAlbumId() + "Album" + searchVo.getCore() + int5;
                //获取下一页的数据
                String albumVoStr = ZhuanJiMapper.get(name);
                //判断数据是否为空
                if (StringUtil.isNotEmpty(albumVoStr)) {
                    //获取数据
                    albumVoList = JSON.parseArray(albumVoStr, AlbumVo.class);
                    GlobalData.albumVoListBo = albumVoList;
                    //页面编号更新
                    searchVo.setPageNo(int5);
                    // An empty cached page is deleted so that it is not mistaken for valid data
                    // next time.
                    if (albumVoList.isEmpty()) {
                        //clean清除数据
                        ZhuanJiMapper.delete(name);
                        //显示提示:没有目录页面，请点击重新解析
                        Util.showModal("目录获取失败：请在目录页面，自己更新一下");
                        return;
                    }
                    //歌曲从头开始播
                    position = 0;
                } else {
                    //取消等待框
                    LoadingDialog.cancel();
                    //显示提示，没有下一集了
                    Util.showToast("没有下一集了!");
                    // A missing cache entry for the next page is treated the same as the end of
                    // the series.
                    return;
                }
            }
        }

        //删除已经听过的音乐
        if (GlobalData.sheZhiVo.getXiaZaiDeleteFlag() == 1) {
            // When the setting is 1, already-heard downloaded files are removed before moving on.
            XiaZaiUtil.deleteTy(searchVo);
        }

        //记录当前的播放时间
        setCurrent2Time();

        //播放
        boXia2FangFa(searchVo, albumVoList.get(position));
    }

    //随机逻辑
    private static void suiJi(SearchVo searchVo) {
        //获取最大页码
        int maxPageId = searchVo.getMaxPageId();
        // A random page cannot be drawn without a page count, so the user is shown a message
        // instead.
        if (maxPageId == 0) {
            //最大页码，为0
            Util.showModal("maxPageId不能为空，请联系客服解决");
            return;
        }

        //随机页码
        int int0 = (int) (Math.random() * (maxPageId + 1));
        // Draws 0..maxPageId; a repeat of the current page is redrawn from 0..maxPageId-1, and 0
        // becomes page 1. For maxPageId 5 and current page 3, drawing 3 then 0 yields page 1.
        if (searchVo.getPageNo() == int0) {
            //相等，重新随机
            int0 = (int) (Math.random() * maxPageId);
        }
        if (int0 == 0) {
            int0 = 1;
        }

        //页码更新
        searchVo.setPageNo(int0);

        //数据集合
        List<AlbumVo> albumVoList;
        //随机播放次序
        int index;
        //专辑数据
        if (searchVo.getCore().equals(GlobalData.benDiYinYue)) {
            // Local music picks from the whole in-memory list; other sources draw an index from 0
            // to 19, and an index beyond a shorter page falls back to item 0.
            albumVoList = GlobalData.albumVoListBo;
            //随机播放次序
            index = (int) (Math.random() * albumVoList.size());
        } else {
            //随机播放次序
            index = (int) (Math.random() * 20);

            //获取缓存名
            String name = searchVo.getAlbumId() + "Album" + searchVo.getCore() + int0;
            //获取专辑数据
            String albumVoStr = ZhuanJiMapper.get(name);
            // A page missing from the cache is fetched in the background and played from there,
            // unless the fangFa is "quan", where the empty page is only reported.
            if (StringUtil.isEmpty(albumVoStr)) {
                //绕过判断播放下一集
                if ("quan".equals(searchVo.getFangFa())) {
                    //显示提示：下一集数据为空
                    Util.showModal("下一集数据为空" + int0);
                    // The uncached page number is appended to the message.
                    return;
                }

                //子线程开启播放加载下一集
                Handler handler = new Handler() {
                    // This Handler is bound to the calling thread's Looper, so boXia2FangFa runs
                    // on that thread and not on the worker.
                    @Override
                    public void handleMessage(Message message) {
                        try {
                            //取消等待框
                            LoadingDialog.cancel();

                            //歌曲专辑
                            AlbumVo albumVo = (AlbumVo) message.obj;

                            //播放
                            boXia2FangFa(searchVo, albumVo);
                        } catch (Exception e) {
                            //错误处理
                            ApiResponse.returnErrorMsgShow("专辑列表数据获取失败", e);
                        }
                    }
                };

                //复制一份，用于多线程
                SearchVo searchVo2 = JSON.parseObject(JSON.toJSONString(searchVo), SearchVo.class);
                //随机编号
                int randomId = index;

                //开启线程
                new Thread() {
                    @Override
                    public void run() {
                        // Worker thread: fetches the album page through the API on a copy of
                        // searchVo, runs it through the paging step, and picks the drawn index or
                        // the first entry.
                        TsApi tsApi = new TsApi();
                        //专辑接口
                        Map<String, Object> dataMap = (Map<String, Object>) tsApi.zhuanJi(searchVo2, true);

                        //判定接口数据是否获取成功
                        if ((int) dataMap.get("status") == 200) {
                            Map<String, Object> dataMap2 = (Map<String, Object>) dataMap.get("data");

                            //分页处理
                            List<AlbumVo> albumVoList2 = ZhuanJiLuoJi.getInstance().fenYeChuLi(dataMap2, searchVo2);

                            AlbumVo albumVo;
                            // The page may hold fewer items than the drawn index, in which case
                            // the first item is used.
                            if (albumVoList2.size() > randomId) {
                                //查询歌曲数据
                                albumVo = albumVoList2.get(randomId);
                            } else {
                                albumVo = albumVoList2.get(0);
                            }

                            //消息
                            Message message = Message.obtain();

                            message.obj = albumVo;
                            //消息发送
                            handler.sendMessage(message);
                        } else {
                            // A non-200 status is assumed to need human verification, and the
                            // verification screen is opened on the main handler with the API
                            // result.
                            GlobalData.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //显示验证界面
                                    CommonUtil.renJiYanZheng1(searchVo2, dataMap);
                                }
                            });
                        }
                    }
                }.start();
                // Playback continues asynchronously from the Handler above.
                return;
            }
            //获取数据
            albumVoList = JSON.parseArray(albumVoStr, AlbumVo.class);
        }

        //次序
        int xuHao = searchVo.getXuHao() - 1;
        // xuHao is 1-based, so xuHao - 1 is the current index. If the draw hits it, index moves: 0
        // becomes 1, the last becomes 0, anything else goes down by one (for example 7 becomes 6).
        if (xuHao == index) {
            if (index == 0) {
                index = index + 1;
            } else if (index == (albumVoList.size() - 1)) {
                index = 0;
            } else {
                index = index - 1;
            }
            CommonUtil.i(tag, "随机序号一样，改变=" + xuHao + "-" + index);
        }

        AlbumVo albumVo;
        // Guards a list shorter than the drawn index by falling back to the first item.
        if (albumVoList.size() > index) {
            albumVo = albumVoList.get(index);
        } else {
            albumVo = albumVoList.get(0);
        }
        boXia2FangFa(searchVo, albumVo);
    }

    //下一集逻辑
    private static void boXia2FangFa(SearchVo searchVo, AlbumVo albumVo) {
        //检验数据
        if (albumVo == null) {
            //显示提示
            Util.showModal("下一集数据为空");
            // A null album, for instance from an empty fetched page, stops here instead of failing
            // in boFang1.
            return;
        }

        //音乐数据
        AlbumVo albumVoBo = albumVo;

        // A live episode whose start time is still ahead is refused; getSyjFlag compares the
        // "start--end" times with now.
        if (getSyjFlag(albumVoBo).equals("未开始")) {
            //显示提示
            Util.showModal("序号" + albumVoBo.getOrderNo() + "未开始");
            return;
        }

        //音乐数据赋值
        GlobalData.albumVoBo = albumVoBo;

        // The order number is written to the background log.
        LogUtilHou.i(tag, "下一集序号=" + albumVoBo.getOrderNo());

        //序号赋值
        ZhuanJiLuoJi.getInstance().setOrderNo(searchVo, albumVoBo.getOrderNo());

        //状态
        zhuangTai(searchVo, albumVoBo, false);
        //同步标题
        setTitle(albumVoBo);

        //清空歌曲缓存进度
        GlobalData.huanCunJinDu = "";

        //播放
        boFang1(albumVoBo);
    }


    /**
     * 刷新，数据，并播放
     */
    public static void shuaXin() {
        // Replays the current episode: isShuaXin bypasses the same-episode check and every local
        // or cached source, so a fresh address comes from the content API.
        try {
            CommonUtil.i(tag, "刷新");
            //刷新标识
            isShuaXin = true;

            //等待框
            LoadingDialog.show();
            //暂停之前的线程
            ExoUtil.pauseJuHe();

            //状态
            zhuangTai(GlobalData.searchVoBo, GlobalData.albumVoBo, true);
            //播放
            boFang1(GlobalData.albumVoBo);

            // Reset right after boFang1 returns, so the flag covers only the synchronous part; the
            // API result arrives later on the Handler.
            isShuaXin = false;
        } catch (Exception e) {
            // Also reset on failure, so a broken refresh does not leave the dedupe and cache
            // checks switched off.
            isShuaXin = false;
            //显示模态框
            Util.showModal("刷新失败");
            LogUtilHou.i(tag, "", e);
            //后台日志
            LogUtilHou.setHouTai();
        }
    }

    /**
     * 开始播放(入口)
     */
    private static void boFang1(AlbumVo albumVoBo) {
        // isZhengChang becomes true only once the ready listener has actually started playback.
        GlobalData.isZhengChang = false;
        GlobalData.boTiShiYu = null;

        //获取当前名称
        String currentId = GlobalData.searchCoreId + albumVoBo.getTrackId();
        //刷新不判断
        if (!isShuaXin) {
            //为了去重
            if (StringUtil.isNotEmpty(GlobalData.playId)) {
                // The play id is searchCoreId + trackId; asking for the episode already loaded
                // does not reload it.
                if (currentId.equals(GlobalData.playId)) {
                    //播放同一集，取消播放
                    if (GlobalData.isZiBo) {
                        // The isZiBo flag is consumed once, and only the dialog is closed.
                        GlobalData.isZiBo = false;
                        //取消等待框
                        LoadingDialog.cancel();
                    } else {
                        // If the same episode was already playing, playback just resumes.
                        if (zhengZaiBoFang) {
                            //继续播放
                            ExoUtil.startJuHe();
                            //隐藏框框
                            LoadingDialog.cancel();
                        }
                    }
                    return;
                } else {
                    // Switching to another episode of the same album resets the album's resume
                    // time to 0, so the new episode does not inherit the old position.
                    if (GlobalData.playId.indexOf(albumVoBo.getAlbumId()) != -1) {
                        BoLuoJi.setCurrentTime(GlobalData.searchVoBo, 0);
                    }
                }
            }
            //媒体广播更新（状态-加载中）
            MsControllerCompat.setCustom(MsControllerCompat.jiaZai);
        }

        //赋值
        GlobalData.playId = currentId;
        //设置总进度0
        GlobalData.duration = 0;
        //设置播放状态
        zhengZaiBoFang = false;

        //默认开启缓存器
        GlobalData.huanCunXc = true;

        //查询搜索数据
        SearchVo searchVo = GlobalData.searchVoBo;
        //关闭有声书缓存
        if (searchVo.getCore().contains("ShouYinJi")) {
            // The background cache is turned off for ShouYinJi cores, for local music and when the
            // source caches by itself.
            GlobalData.huanCunXc = false;
        }
        //关闭本地查询缓存
        if (searchVo.getCore().equals(GlobalData.benDiYinYue)) {
            GlobalData.huanCunXc = false;
        }

        //判断是否自动缓存
        if (StringUtil.isNotEmpty(BoLuoJi.isZiDongHc)) {
            //自动缓存，则不需要再下载
            GlobalData.huanCunXc = false;
        }

        //播放
        boFangUrl(albumVoBo);
    }

    /**
     * 播放地址获取
     */
    private static void boFangUrl(AlbumVo albumVo) {
        // timeOutFlag stays 1 until the ready listener or boTiShiYuFangFa sets it back to 0.
        GlobalData.timeOutFlag = 1;
        try {
            // The countdown view may not exist when the page is closed; the failure is ignored.
            daoJiShiId.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        //搜索数据
        SearchVo searchVo = GlobalData.searchVoBo;
        //刷新不判断
        if (!isShuaXin) {
            //看书
            if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
                //语音合成播放
                try {
                    //判断缓存文件是否存在
                    boolean flagCunZai = XiaZaiUtil.existsKan(albumVo, true);
                    // The new cache location is checked first, then the old one.
                    if (!flagCunZai) {
                        //判定文件是否存在
                        flagCunZai = XiaZaiUtil.existsKan(albumVo, false);
                    }

                    // "1" selects online TTS; anything else uses the offline engine.
                    String liOrZai = TtsLxLj.getLiOrZai();
                    //默认
                    if ("1".equals(liOrZai)) {
                        //在线TTS
                        GlobalData.isZaiXian = true;
                        //初始化
                        TtsExoLj.init();

                        // Online TTS plays directly only when the text is already stored;
                        // otherwise control falls through to the content API.
                        if (flagCunZai) {
                            //播放音频
                            TtsExoLj.boFangYiJi(albumVo);
                            return;
                        }
                    } else {
                        //离线TTS
                        GlobalData.isZaiXian = false;
                        //文件存在
                        if (flagCunZai) {
                            // The offline engine is created lazily and plays from its init
                            // callback, because it cannot speak before it is ready.
                            if (TtsLxLj.textToSpeech == null) {
                                TtsLxLj.init(albumVo, new Handler() {
                                    @Override
                                    public void handleMessage(Message message) {
                                        //播放
                                        TtsLxLj.boFangYiJi(albumVo);
                                    }
                                });
                            } else {
                                //播放
                                TtsLxLj.boFangYiJi(albumVo);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any TTS failure is reported and ends this attempt; there is no fallback to
                    // the API.
                    GlobalData.boTiShiYu = "AI接口报错";
                    ApiResponse.returnErrorMsg(GlobalData.boTiShiYu, e);
                    return;
                }
            } else if (searchVo.getCore().equals(GlobalData.benDiYinYue)) {
                //本地音乐
                String fromUrl = albumVo.getFromUrl();
                //播放
                if (new File(fromUrl).exists()) {
                    // A local file that is missing is reported and not played.
                    boFang2(fromUrl, "本地文件");
                } else {
                    //显示模态框
                    Util.showModal("文件不存在,可能已删除");
                }
                return;
            } else {
                //听书
                String palyUrl = "";

                //判断歌曲是否已经缓存,有缓存优先播放
                try {
                    // The cached file (new layout) has priority over every online source.
                    palyUrl = XiaZaiUtil.getXiaFilePath(albumVo, true);
                    File file1 = new File(palyUrl);
                    if (file1.exists()) {
                        long length1 = file1.length();
                        // Files under 30000 bytes are treated as broken downloads: a 12000-byte
                        // file is deleted and the next source is tried.
                        if (length1 >= 30000) {
                            //播放
                            boFang2(palyUrl, "缓存文件");
                            return;
                        } else {
                            //删除文件
                            FileUtil.deleteNeiBuOne(palyUrl);
                            LogUtilHou.i("文件", "不到30KB,删除。length1=" + length1 + ",palyUrl=" + palyUrl);
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading the cache deletes that file, logs its size and
                    // continues to the other sources.
                    GlobalData.duration = 0;
                    //删除文件
                    FileUtil.deleteNeiBuOne(palyUrl);
                    String title = "boFangUrl缓存播放失败，" + FileUtil.fileSizeOne(palyUrl) + "已删除";
                    LogUtilHou.i(tag, title, e);
                    LogUtilHou.setHouTai();
                }

                //查看是否存在旧的缓存文件
                try {
                    // Files in the old download layout are played as plain local files.
                    boolean flag = XiaZaiUtil.existsTing(albumVo, false);
                    if (flag) {
                        //旧文件路径
                        palyUrl = XiaZaiUtil.getXiaFilePath(albumVo, false);
                        //播放
                        boFang2(palyUrl, "本地文件");
                        return;
                    }
                } catch (Exception e) {
                    // An error here is reported, and the code still goes on to the address cache
                    // and the API.
                    GlobalData.boTiShiYu = "本地文件出错";
                    ApiResponse.returnErrorMsg(GlobalData.boTiShiYu, e);
                }

                //判断Url是否为空
                String palyUrlStr = GlobalData.palyUrlMap.get(GlobalData.playId);
                // GlobalData.palyUrlMap holds addresses from recent successful online plays, keyed
                // by play id, which saves a second API call.
                if (StringUtil.isNotEmpty(palyUrlStr)) {
                    //播放
                    boFang2(palyUrlStr, "url缓存");
                    return;
                }
            }
        }

        //设置重试次数
        GlobalData.chongShiJiShu = 0;

        //内容
        neiRongJieKou(searchVo, albumVo);
    }

    /**
     * 播放二
     */
    private static void boFang2(String playUrlTemp, String biaoZhi) {

        boolean flag = GlobalData.isDebug;

        // The address is logged with "http" stripped.
        CommonUtil.i(tag, biaoZhi + "zhuUrl=" + playUrlTemp.replace("http", ""));

        //设置播放地址
        GlobalData.playUrlTemp = playUrlTemp;
        // The label is stored statically because the error listener needs it after this call has
        // returned.
        BoLuoJi.biaoZhiError = biaoZhi;

        //播放器
        SimpleExoPlayer mediaPlayer = ExoUtil.getMediaPlayer();
        SearchVo searchVo = GlobalData.searchVoBo;
        try {
            // Cleared first so that a previous address's marker is not carried over.
            isShangBao = false;
            //查询播放记录
            int currentTime = getCurrentTimeTing(searchVo);

            // Labels containing "文件" ("本地文件", "缓存文件") go to the local-file setter; "url缓存" and
            // "接口" go through the network setter with request headers.
            if (biaoZhi.contains("文件")) {
                ExoUtil.setUrlBenDi(playUrlTemp, currentTime);
            } else {
                if ("boFangYeMian".equals(GlobalData.yeMian)) {
                    //加载框提示-播放中
                    LoadingDialog.show("解析中...");
                }

                //验证上报是否添加
                if (playUrlTemp.contains("-abcrew198")) {
                    //需要上报
                    isShangBao = true;
                    // The marker is removed before playing, and a playback report is sent once the
                    // track is ready.
                    playUrlTemp = playUrlTemp.replace("-abcrew198", "");
                }

                //设置Url
                GlobalData.playUrlTemp = playUrlTemp;
                ExoUtil.setUrl(playUrlTemp, currentTime, GlobalData.tsInterface.getAbcHeader(playUrlTemp, searchVo, GlobalData.albumVoBo));
            }
        } catch (Exception e) {
            GlobalData.boTiShiYu = "boFang2出错" + GlobalData.getZiYuanName(searchVo);
            ApiResponse.returnErrorMsg(GlobalData.boTiShiYu, e);
            // On a setup error the player is neither prepared nor given listeners.
            return;
        }
        //同步准备
        mediaPlayer.prepare();

        //设置监听器
        mediaPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                // READY also fires after seeks and buffering, so the setup below runs only when
                // the player is not already playing.
                if (playbackState == Player.STATE_READY) {
                    try {
                        if (!ExoUtil.isPlaying()) {

                            //判断是否二次接口,不执行
                            if (ExoUtil.seekToQuChong == 1 || ExoUtil.seekToQuChong == 2) {
                                return;
                            }

                            int volume;
                            //判断是否全部配置开关
                            if (GlobalData.sheZhiVo.getZqQuanBuFlag() == 1) {
                                //传入默认的全部配置
                                volume = GlobalData.sheZhiVo.getZqQuanBuVlaue();
                            } else {
                                volume = GlobalData.configVo.getZq();
                            }

                            if (volume == 0) {
                                //关闭音量
                                ExoUtil.guanZq();
                            } else {
                                //设置音量
                                ExoUtil.setZq(volume);
                            }

                            //设置总进度
                            int jinDuMax = 0;
                            // A live stream has no usable duration, so 0 is passed, which makes
                            // setJinDuMax use a fixed bar of 100.
                            String syjFlag = getSyjFlag(GlobalData.albumVoBo);
                            if (!syjFlag.equals("直播中")) {
                                jinDuMax = (int) ExoUtil.getDuration();
                            }
                            setJinDuMax(jinDuMax);
                            //设置倍速
                            ExoUtil.setPlaybackParams(GlobalData.configVo.getBeiSu());

                            //开启播放
                            ExoUtil.startJuHe();
                            //接口请求结束
                            isJiekou = false;
                            //刷新正在播放标识
                            zhengZaiBoFang = true;
                            //重置计时器
                            GlobalData.boTimeFlag = 0;

                            //判断是否Http链接
                            if (GlobalData.playUrlTemp.contains("http")) {
                                //在线音乐更新
                                Map<String, String> palyUrlMap = GlobalData.palyUrlMap;
                                // The address map is emptied when it reaches 5 entries, so it
                                // holds at most 5: the fifth play clears four old entries before
                                // inserting itself.
                                if (palyUrlMap.size() >= 5) {
                                    palyUrlMap.clear();
                                }
                                palyUrlMap.put(GlobalData.playId, GlobalData.playUrlTemp);
                            }

                            //验证选择是否播放
                            GlobalData.timeOutFlag = 0;
                            // Marks a successful start; boFang1 clears this flag at the beginning
                            // of every play.
                            GlobalData.isZhengChang = true;

                            //历史记录
                            JiLuLuoJi.liShiJiShuUpdate(GlobalData.searchVoBo, GlobalData.albumVoBo);

                            //播放上报
                            if (isShangBao) {
                                // Cleared before starting the thread so the report goes out at
                                // most once per prepared address.
                                isShangBao = false;
                                //子线程接口调用
                                new Thread() {
                                    @Override
                                    public void run() {
                                        TsApi tsApi = new TsApi();
                                        // The report is sent off the main thread with the current
                                        // address and album.
                                        tsApi.shangBao(GlobalData.playUrlTemp, GlobalData.albumVoBo);
                                    }
                                }.start();
                            }

                            //模拟媒体广播更新
                            MsControllerCompat.setCustom(MsControllerCompat.info);
                        }
                    } catch (Exception e) {
                        Log.i(tag, "", e);
                    }
                    //隐藏框框
                    LoadingDialog.cancel();
                } else if (playbackState == Player.STATE_ENDED) {
                    //播放完毕，下一集
                    moShiXia();
                }
            }
        });

        mediaPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);

                //防止重复执行
                if (xiaShangQuChong(false)) {
                    // Uses the same 2-second timestamp as the previous/next buttons, so an error
                    // right after a skip is ignored, and a second error within 2 seconds is
                    // ignored too.
                    return;
                }

                try {
                    //历史记录
                    JiLuLuoJi.liShiJiShuUpdate(GlobalData.searchVoBo, GlobalData.albumVoBo);
                    Log.i(tag, "boFangError=", error);
                    Log.i(tag, "biaoZhi=" + biaoZhiError);

                    //隐藏等待框
                    LoadingDialog.cancel();
                    //接口请求结束
                    isJiekou = false;

                    //序号
                    int orderNo = GlobalData.albumVoBo.getOrderNo();

                    // Prefix of every error message shown below, such as "序号12".
                    String title = "序号" + orderNo;

                    //判定标识
                    if (biaoZhiError.contains("文件")) {
                        //文件播放失败
                        //判断是绝对路径
                        if (GlobalData.playUrlTemp.contains(FileUtil.getCunChuPath())) {
                            //异常播放路径
                            File file = new File(GlobalData.playUrlTemp);
                            if (file.exists()) {
                                file.delete();
                            }
                        } else {
                            //删除内部文件
                            FileUtil.deleteNeiBuOne(GlobalData.playUrlTemp);
                        }
                        //文件大小
                        String fileSizeOne = FileUtil.fileSizeOne(GlobalData.playUrlTemp);

                        //当前位置
                        int currentPosition = ExoUtil.getCurrentPosition();
                        //总共
                        int duration = (int) ExoUtil.getDuration();

                        //总进度-30秒
                        duration = duration - 30000;

                        //判断当前位置大于30秒
                        if (currentPosition >= 30000 && currentPosition <= duration) {
                            //防止密集重新刷新
                            if (CommonUtil.quChong("shuaXinQuChong", 50000)) {
                                return;
                            }
                            //刷新
                            shuaXin();
                            // Near the start or end, the deleted file is reported and the user is
                            // asked to retry.
                            return;
                        } else {
                            //显示提示
                            title = title + biaoZhiError + "播放失败，" + fileSizeOne + "已删除，请点击【重试】按钮";
                        }
                    } else {
                        //在线播放失败
                        //显示提示
                        title = title + "在线播放失败：\n1.这一集可能失效了,请重试或者听下一集 \n2.能听的时候提前下载好 \n3.在搜索页面换个资源";
                        //接口删除
                        TsApi tsApi = new TsApi();
                        //删除失效的播放地址
                        tsApi.delete(GlobalData.playUrlTemp, GlobalData.albumVoBo);

                        //错误提示
                        ApiResponse.returnErrorMsg(title, false);
                    }

                    //错误参数赋值
                    GlobalData.boTiShiYu = title;
                    //调用提示方法
                    boTiShiYuFangFa();
                } catch (Exception e) {
                    Log.i(tag, "", e);
                }
            }
        });
    }

    /**
     * 获取直播状态标识
     */
    public static String getSyjFlag(AlbumVo albumVo) {
        // beiYong1 holds either "start--end" epoch milliseconds or text containing "直播". With
        // "1000--2000", now 1500 gives "直播中", 2500 gives "回放" and 500 gives "未开始".
        String beiYong1 = albumVo.getBeiYong1();
        if (StringUtil.isNotEmpty(beiYong1)) {
            if (beiYong1.contains("--")) {
                //运算数值
                String[] split = beiYong1.split("--");
                // Both parts must parse as longs; anything else throws to the caller.
                String start = split[0];
                String end = split[1];

                Date date = new Date();
                long time = date.getTime();

                //大于结束时间
                if (time > Long.valueOf(end)) {
                    return "回放";
                }
                if (time < Long.valueOf(start)) {
                    return "未开始";
                }
                return "直播中";
            } else if (beiYong1.contains("直播")) {
                //直播
                return "直播中";
            }
        }
        // An empty string means an ordinary episode with no live status.
        return "";
    }

    //模式，下一步
    public static void moShiXia() {
        //防止重复执行
        if (moShiXiaFlag) {
            // After the first call this does nothing until moShiXiaFlag is cleared, so repeated
            // ENDED events advance only once.
            return;
        }
        moShiXiaFlag = true;

        //构造下一步
        int duration = (int) ExoUtil.getDuration();
        // With no known duration (0 or less) the track is not treated as finished, and nothing
        // advances.
        if (duration > 0) {
            //播放下一步
            boXiaFangFa(false);
        }
    }

    //获取内容接口
    private static void neiRongJieKou(SearchVo searchVo, AlbumVo albumVo) {
        //判定是否需要动画
        if (GlobalData.getZiYuanDaoJiShi(searchVo)) {
            // Sources with a countdown get the page-number loading dialog; otherwise only offline
            // TTS opens a plain dialog here.
            LoadingDialog.showYeMa("加载中");
        } else {
            if (GlobalData.isTtsBfq) {
                if (!GlobalData.isZaiXian) {
                    LoadingDialog.show();
                }
            }
        }

        //资源判定
        if (StringUtil.isEmpty(GlobalData.getZiYuanName(searchVo))) {
            //资源为空
            Util.showModal(searchVo.getCore() + "资源失效了，请在搜索页面换资源。");
            // A core with no configured source name cannot be requested.
            return;
        }

        //子线程开启播放加载下一集
        Handler boHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Runs on the thread that created the Handler, once the worker has posted the API
                // map.
                try {
                    //搜索数据
                    SearchVo searchVo = GlobalData.searchVoBo;
                    // The search may have been cleared while the request was running.
                    if (searchVo == null) {
                        Util.showModal("播放失败：请重新打开播放页面");
                        return;
                    }

                    //获取结果
                    Map<String, Object> dataMap = (Map<String, Object>) message.obj;
                    //判断是否获取为空
                    if ((int) dataMap.get("status") != 200) {

                        //错误参数赋值
                        GlobalData.boTiShiYu = (String) dataMap.get("message");
                        //调用提示方法
                        boTiShiYuFangFa();

                        //判定用户是否存在
                        if (GlobalData.sysUserVo == null) {
                            //显示提示
                            Util.showModal("失败：账号为空，请重新打开软件");
                        } else {
                            //历史记录
                            JiLuLuoJi.liShiJiShuUpdate(searchVo, GlobalData.albumVoBo);
                        }
                        return;
                    }

                    //获取结果
                    Map<String, Object> dataMap0 = (Map<String, Object>) dataMap.get("data");

                    // zhuUrl is a playback address for listening sources and the text content for
                    // reading sources.
                    String zhuUrl = (String) dataMap0.get("zhuUrl");

                    //判定是否自动缓存
                    isZiDongHc = (String) dataMap0.get("isZiDongHc");
                    // A non-empty value disables the background cache for this play and, through
                    // boFang1, for the following ones.
                    if (StringUtil.isNotEmpty(isZiDongHc)) {
                        CommonUtil.i(tag, "不自动缓存1");
                        //关闭缓存器
                        GlobalData.huanCunXc = false;
                    }

                    //获取结果标识是否成功
                    String webViewFlag = (String) dataMap0.get("webViewNrFlag");
                    // The webViewNrFlag from the response is stored against this search.
                    ZhuanJiLuoJi.getInstance().setWebViewNrFlagTy(searchVo, webViewFlag);

                    if (GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())) {
                        //听书
                        if (StringUtil.isEmpty(zhuUrl) || !zhuUrl.contains("http")) {
                            GlobalData.boTiShiYu = "获取失败：播放地址为空";
                            boTiShiYuFangFa();
                            ApiResponse.returnErrorMsg(GlobalData.boTiShiYu, false);
                            return;
                        }

                        //播放
                        boFang2(zhuUrl, "接口");
                    } else if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
                        //联网文件
                        ExoUtil.pauseJuHe();
                        //缓存文件
                        XiaZaiUtil.saveFileKan(albumVo, zhuUrl, true);

                        //播放
                        if (GlobalData.isZaiXian) {
                            TtsExoLj.init();
                            //播放音频
                            TtsExoLj.boFangYiJi(albumVo);
                        } else {
                            // The offline engine is released and re-created, so the chapter starts
                            // on a fresh instance.
                            TtsLxLj.release();
                            TtsLxLj.init(albumVo, new Handler() {
                                @Override
                                public void handleMessage(Message message) {
                                    //播放
                                    TtsLxLj.boFangYiJi(albumVo);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    //错误处理
                    ApiResponse.returnErrorMsg("播放页面-数据显示失败", e);
                    Util.showModal("播放页面-数据显示失败");
                }
            }
        };

        // Local reading files are opened by KanShuBenDiLj; when it handles the file itself, no
        // request is made.
        if (GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
            boolean flag = KanShuBenDiLj.daKai(searchVo);
            if (flag) {
                //停止接口
                return;
            }
        }

        //接口请求中
        isJiekou = true;
        //开启线程
        new Thread() {
            @Override
            public void run() {
                //歌曲trackId
                String trackId = albumVo.getTrackId();

                // Each new request overwrites this, which marks any older request still running as
                // stale.
                jieKouTrackId = trackId;

                Map<String, Object> dataMap;
                if (GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
                    //看书本地缓存接口
                    dataMap = (Map<String, Object>) new TsApi().neiRongBenDi(albumVo, KanShuBenDiLj.shuJiObject);

                    //判定接口数据是否获取成功
                    if ((int) dataMap.get("status") == 200) {
                        //返回信息
                        Map<String, Object> dataMap2 = (Map<String, Object>) dataMap.get("data");

                        String zhuUrl = (String) dataMap2.get("zhuUrl");
                        //过滤参数
                        Map<String, String> header = new HashMap<>();
                        // For local books the raw text goes through the content filter with the
                        // chapter key and title as header values before it is handed on.
                        header.put("key", albumVo.getBeiYong1());
                        header.put("albumTitle", albumVo.getTitle());
                        //过滤内容
                        zhuUrl = GlobalData.tsInterface.neiRongGuoLv(zhuUrl, header);

                        dataMap2.put("zhuUrl", zhuUrl);
                    }
                } else {
                    //查询歌曲接口
                    dataMap = (Map<String, Object>) new TsApi().neiRong(searchVo, albumVo, null);
                }

                // If the user moved from track A to B while A's request was running, jieKouTrackId
                // is B, and A's result is dropped instead of overwriting B.
                if (trackId.equals(jieKouTrackId)) {
                    //消息
                    Message message = Message.obtain();
                    message.obj = dataMap;
                    //消息发送
                    boHandler.sendMessage(message);
                } else {
                    //停止之前的接口
                    CommonUtil.i(tag, "接口trackId不一致，停止接口线程trackId=" + trackId + ",jieKouTrackId=" + jieKouTrackId);
                }
            }
        }.start();
    }

    //提示语
    public static void boTiShiYuFangFa() {
        //判断错误是否为空
        if (StringUtil.isNotEmpty(GlobalData.boTiShiYu)) {
            //隐藏框框
            LoadingDialog.cancel();
            //停止播放
            ExoUtil.pauseJuHe();
            //停止计时器
            GlobalData.boTimeFlag = 0;
            GlobalData.timeOutFlag = 0;

            //重置参数
            GlobalData.playId = null;
            // Clearing playId lets the next boFang1 for the same episode reload instead of being
            // treated as already loaded; the address cache is emptied as well.
            GlobalData.duration = 0;
            //设置播放URL
            GlobalData.palyUrlMap.clear();

            //错误参数
            String boTiShiYuTag = GlobalData.boTiShiYu;

            // Messages containing "人机验证" open the verification screen instead of a dialog.
            if (boTiShiYuTag.contains("人机验证")) {
                //显示验证界面
                CommonUtil.renJiYanZheng2(GlobalData.searchVoBo, boTiShiYuTag);
                return;
            }

            //判断是否播放界面
            if ("boFangYeMian".equals(GlobalData.yeMian)) {
                // Messages containing "黑马更新" offer a button that opens the app download page.
                if (boTiShiYuTag.contains("黑马更新")) {
                    //显示模态框
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(GlobalData.contextTemp, ActivityAppXiaZai.class);
                            //开启页面
                            GlobalData.contextTemp.startActivity(intent);
                        }
                    };
                    //显示模态框
                    Util.showModal(boTiShiYuTag, okListener, "升级公告", "更新", null, false);
                } else {
                    //点击重试
                    DialogInterface.OnClickListener overListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //刷新
                            shuaXin();
                        }
                    };
                    // The playback address is appended to the message only for one particular
                    // account number; everyone else sees empty brackets.
                    String mudi = "";

                    //指定账号显示播放地址
                    if (GlobalData.sysUserVo != null) {
                        String userNo = GlobalData.sysUserVo.getUserNo();
                        if ("p000000demo1".equals(userNo)) {
                            mudi = GlobalData.playUrlTemp;
                        }
                    }

                    Util.showModalQuXiao(boTiShiYuTag + "（" + mudi + "）", overListener, "重试");
                }
            } else {
                // Away from the playback page only a plain modal is shown, with no retry.
                Util.showModal(boTiShiYuTag);
            }
        }
    }

    //存储播放时间
    public static void setCurrentTime(SearchVo searchVo, int time) {
        // The album-level resume time is stored under "currentTime" + id + core; a null search is
        // ignored.
        if (searchVo != null) {
            String tag = searchVo.getId() + searchVo.getCore();
            String tag2 = "currentTime" + tag;

            //存储播放时间
            FileUtil.saveFile(tag2, time + "");
        }
    }

    //存储歌曲当前时间
    public static void setCurrent2Time() {
        // Saves the current track's position per track so that switching episodes within an album
        // can resume each one.
        try {
            //查询歌曲数据
            AlbumVo albumVo = GlobalData.albumVoBo;
            if (albumVo == null) {
                return;
            }

            //当前播放时间
            int currentPosition = (int) ExoUtil.getCurrentPosition();
            //播放总时间
            int duration = (int) ExoUtil.getDuration();

            //判断是否快结束了
            boolean flagT = false;
            if (GlobalData.isTtsBfq) {
                // With the TTS player the end margin is pianWei plus 8 with no unit conversion;
                // ExoPlayer positions are milliseconds, so seconds are scaled. For duration 600000
                // and pianWei 10 the cut is 540000, and a position of 550000 is stored as 0.
                flagT = currentPosition > (duration - GlobalData.configVo.getPianWei() - 8);
            } else {
                flagT = currentPosition > (duration - GlobalData.configVo.getPianWei() * 1000 - 50000);
            }
            if (flagT) {
                //置空
                currentPosition = 0;
            }

            //获取专辑id
            String mapKey = "current2Time" + albumVo.getAlbumId() + albumVo.getCore();
            //清除旧的
            KeyMapper.deleteListKey(mapKey, 10);
            //存储播放时间
            FileUtil.saveFileNei(mapKey + albumVo.getTrackId(), currentPosition + "");
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        }
    }

    /**
     * 获取上一次播放时间，如果是0则读取歌曲进度（current2Time）
     */
    public static String getCurrentTime(String albumId, String core) {
        //查看开关
        int boFangJinDuFlag = GlobalData.sheZhiVo.getBoFangJinDuFlag();
        // With the resume setting off, every episode starts at 0 (the intro offset is still
        // applied by getPianTouTing).
        if (boFangJinDuFlag != 1) {
            //返回0
            return "0";
        }

        String time = "0";
        try {
            //标识
            String tag = albumId + core;
            //开始时间
            time = FileUtil.readFile("currentTime" + tag);
            // An empty or "0" album time falls back to the per-track time, but only when the
            // current album is the one asked about.
            if (StringUtil.isEmpty(time) || time.equals("0")) {
                //当前播放歌曲
                AlbumVo albumVo2 = GlobalData.albumVoBo;
                //同一专辑时读取歌曲进度
                if (albumVo2 != null && albumVo2.getAlbumId().equals(albumId)) {
                    time = FileUtil.readFileNei("current2Time" + tag + albumVo2.getTrackId());
                }
            }
            // Parsing here only validates; a non-number throws, and the catch stores "0" so the
            // bad value is not read again.
            if (StringUtil.isNotEmpty(time)) {
                //校验是否为数字
                Integer.valueOf(time);
            }
        } catch (Exception e) {
            time = "0";
            //防止判定数据错误
            FileUtil.saveFile("currentTime" + albumId + core, "0");
        }
        return time;
    }


    /**
     * 获取开始播放的进度（毫秒）
     */
    private static int getCurrentTimeTing(SearchVo searchVo) {
        //默认赋值
        Integer time = 0;

        //播放时间
        String timeStr = BoLuoJi.getCurrentTime(searchVo.getId(), searchVo.getCore());

        // The value is in milliseconds; an empty string keeps 0.
        if (StringUtil.isNotEmpty(timeStr)) {
            time = Integer.valueOf(timeStr);
        }

        //返回
        return getPianTouTing(time);
    }

    /**
     * 获取片头听配置
     */
    private static int getPianTouTing(Integer time) {
        //片头配置（秒）
        int pianTou = GlobalData.configVo.getPianTou();
        //配置计算（毫秒）
        int timePianTou = pianTou * 1000;
        // The intro is skipped when the resume point lies before it. With pianTou 30 and time
        // 12000, playback starts at 30000. If the episode's duration text parses to less than the
        // intro, it starts at 0 instead.
        if (timePianTou > time) {
            time = timePianTou;

            String durationStr = GlobalData.albumVoBo.getDurationStr();
            if (StringUtil.isNotEmpty(durationStr) && durationStr.contains(":")) {
                long time1 = Util.strToTime(durationStr);
                if (timePianTou > time1) {
                    time = 0;
                }
            }
        }
        return time;
    }


    /**
     * 缓存服务启动
     */
    public static void xiaZaiServiceQiDong(SearchVo searchVo) {

        // Starts background caching of the upcoming reading chapters.
        if (searchVo == null) {
            CommonUtil.i(tag, "searchVo为空,缓存服务无法启动");
            return;
        }

        // Calls within 2 seconds of each other are ignored, as are calls while a cache or download
        // run is active or while a background API error is pending.
        if (CommonUtil.quChong("huanCunQiDong", 2000)) {
            return;
        }

        if (GlobalData.huanCunStates) {
            CommonUtil.i(tag, "缓存工具正在运行中，不启动缓存器！！！");
            return;
        }

        if (GlobalData.xiaZaiStates) {
            CommonUtil.i(tag, "下载工具正在运行中，不启动缓存器！！！");
            return;
        }

        //判定是否后台调接口
        if (StringUtil.isNotEmpty(GlobalData.huanHcStr)) {
            CommonUtil.i(tag, "后台调接口失败：缓存服务不启动");
            return;
        }

        //是否支持缓存
        JSONObject jsonObject = GlobalData.ziYuanNameMapZj.get(searchVo.getAnNiuBiaoZhi() + searchVo.getCore());
        //判断是否下载不支持
        if (jsonObject == null || "2".equals(jsonObject.getString("xiaZai"))) {
            CommonUtil.i(tag, "该资源不支持下载");
            return;
        }

        //下一页判定问题
        ZhuanJiLuoJi.getInstance().jianCeXiaYiYe(searchVo, 20, 20, false);

        //需要缓存的数据判断
        List<AlbumVo> nowAlbumList = new ArrayList<>();

        //完整查询目录
        List<AlbumVo> albumVos = GongGongLuoJi.getAlbumVoList(searchVo);
        // Candidates are the current page plus the next cached page, so the range can cross one
        // page boundary.
        nowAlbumList.addAll(albumVos);

        //下一页动态拿数据
        int int0 = searchVo.getPageNo() + 1;
        String albumVoStr = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + int0);
        if (StringUtil.isNotEmpty(albumVoStr)) {
            //获取数据
            albumVos = JSON.parseArray(albumVoStr, AlbumVo.class);
            //添加
            nowAlbumList.addAll(albumVos);
        }

        int start = 0;
        //当前播放歌曲
        AlbumVo albumVoBo = GongGongLuoJi.getAlbumVo(searchVo);
        // start is the index just after the playing chapter; if that chapter is not found, start
        // stays 0.
        for (int i = 0; i < nowAlbumList.size(); i++) {
            AlbumVo albumVo = nowAlbumList.get(i);
            if (albumVoBo.getTrackId().equals(albumVo.getTrackId())) {
                //找到了
                start = i + 1;
                break;
            }
        }
        //缓存歌曲范围
        int end = start + GlobalData.sheZhiVo.getKanShuHuanCun() - 10;

        //缓存列表
        List<AlbumVo> huanCunList = new ArrayList<>();
        // With the current chapter at index 4 and kanShuHuanCun 30, the range is 5 to 25
        // inclusive, so 21 chapters are checked; a setting of 10 or less can make the range empty.
        for (int i = 0; i < nowAlbumList.size(); i++) {
            if (i >= start && i <= end) {
                AlbumVo albumVo = nowAlbumList.get(i);
                // A chapter is queued only if neither the new nor the old cache holds it.
                boolean flag1 = XiaZaiUtil.existsKan(albumVo, true);
                if (!flag1) {
                    //判断旧的缓存（新：老）
                    boolean flag0 = XiaZaiUtil.existsKan(albumVo, false);
                    if (!flag0) {
                        huanCunList.add(albumVo);
                    }
                }
            }
        }

        // Nothing is started when everything in range is already cached.
        if (huanCunList.isEmpty()) {
            return;
        }

        //赋值参数
        GlobalData.huanCunList = huanCunList;

        //启动参数，缓存中
        GlobalData.kanShuHcFlag = true;
        //运行状态-缓存中
        GlobalData.huanCunStates = true;
        //开启缓存服务
        Intent intent = new Intent(GlobalData.contextTemp, XiaZaiService.class);
        intent.putExtra("anNiu", "huanCun");
        //把参数都存储
        intent.putExtra("searchVoStr", JSON.toJSONString(searchVo));

        //Android 8.0及以上以前台服务启动
        if (Build.VERSION.SDK_INT >= 26) {
            GlobalData.contextTemp.startForegroundService(intent);
        } else {
            GlobalData.contextTemp.startService(intent);
        }
    }

    /**
     * 定时器判定方法
     */
    public static boolean dingShiQi(boolean flag) {
        // Returns true when the sleep timer has fired and playback was paused. flag true is the
        // per-second tick, false is an episode change.
        if (GlobalData.isQiDong) {
            if (flag) {
                //设置时间判定
                if (GlobalData.jiShu == 0) {

                    //时间自减
                    GlobalData.dingShiTime = GlobalData.dingShiTime - 1000;

                    //时间到了
                    if (GlobalData.dingShiTime <= 0) {
                        // -1 together with isQiDong false marks the timer as finished.
                        GlobalData.dingShiTime = -1;
                        GlobalData.isQiDong = false;
                        //暂停定时器
                        ExoUtil.pauseJuHe();
                        return true;
                    }
                }
            } else {
                //集数判定
                if (GlobalData.jiShu > 0) {
                    //集数自减
                    GlobalData.jiShu--;

                    // In episode-count mode each episode change removes one, and the timer fires
                    // when the count reaches 0. For jiShu 2, the second change stops playback.
                    if (GlobalData.jiShu <= 0) {
                        GlobalData.dingShiTime = -1;
                        GlobalData.isQiDong = false;

                        //暂停定时器
                        ExoUtil.pauseJuHe();

                        return true;
                    }
                } else {
                    //时间点判定
                    boolean falg2 = false;

                    // Clock mode only fires on the stored date, once the hour passes dingShiShi or
                    // equals it with the minute at or past dingShiFen.
                    String dateRiQi = DateUtil.dateToStr();
                    if (dateRiQi.equals(GlobalData.dingShiRiQi)) {
                        //获取时间
                        Date date = new Date();
                        int hours = date.getHours();
                        int minutes = date.getMinutes();

                        //如果时间到了
                        if (hours > GlobalData.dingShiShi
                                || (hours == GlobalData.dingShiShi && minutes >= GlobalData.dingShiFen)) {
                            falg2 = true;
                        }
                    }

                    if (falg2) {
                        GlobalData.dingShiTime = -1;
                        GlobalData.isQiDong = false;

                        //暂停定时器
                        ExoUtil.pauseJuHe();

                        return true;
                    }
                }
            }
        }
        // No active timer, or a timer that has not fired yet, lets the caller continue.
        return false;
    }

    /**
     * 资源状态显示
     */
    public static String zhuangTai(SearchVo searchVo, AlbumVo albumVo, boolean type) {
        // Builds the status line shown on the playback page and returns it; when the page is not
        // in front, it returns "" without touching the view.
        String zhuangtai = null;
        try {
            zhuangtai = "";
            //判断是否播放界面
            if ("boFangYeMian".equals(GlobalData.yeMian)) {
                if (zhuangTaiId != null) {
                    // Default mode text for online sources; type true (refresh) skips the cache
                    // lookup, so the line stays "-在线播放".
                    String title = "-在线播放";
                    //状态信息
                    if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
                        //看书TTS
                        if (GlobalData.isZaiXian) {
                            // Reading sources show the online TTS voice, "-AI空" when none is
                            // loaded, or the offline engine name.
                            if (TtsExoLj.ttsZhuBoVo != null) {
                                title = "-AI" + TtsExoLj.ttsZhuBoVo.getZhuBo();
                            } else {
                                title = "-AI空";
                            }
                        } else {
                            if (StringUtil.isEmpty(GlobalData.sheZhiVo.getTtsName())) {
                                title = "-离线TTS";
                            } else {
                                title = "-" + GlobalData.sheZhiVo.getTtsName();
                            }
                        }
                    } else if (GlobalData.benDiYinYue.equals(searchVo.getCore())) {
                        title = "-本地播放";
                    } else {
                        //判定是否请求中
                        if (!type) {
                            //判断是否缓存
                            boolean flag1 = XiaZaiUtil.existsTing(albumVo, true);
                            if (flag1) {
                                //缓存路径
                                String playUrl = XiaZaiUtil.getXiaFilePath(albumVo, true);
                                title = FileUtil.fileSizeOne(playUrl);

                                // The file size is shown only when it is not given in MB; MB-sized
                                // files show "播放" instead, for example "-缓存播放".
                                if (title.contains("MB")) {
                                    title = "播放";
                                }
                                title = "-缓存" + title;
                            } else {
                                //判断是否缓存
                                flag1 = XiaZaiUtil.existsTing(albumVo, false);
                                if (flag1) {
                                    //缓存路径
                                    String playUrl = XiaZaiUtil.getXiaFilePath(albumVo, false);
                                    title = FileUtil.fileSizeOne(playUrl);

                                    if (title.contains("MB")) {
                                        title = "播放";
                                    }
                                    title = "-本地" + title;
                                }
                            }
                        }
                    }

                    String title2 = "";
                    // ShouYinJi cores omit the narrator; other cores append at most 5 characters
                    // of it, so a 7-character name is cut to its first 5.
                    if (searchVo.getCore().contains("ShouYinJi")) {
                        title2 = GlobalData.getZiYuanName(searchVo) + title;
                    } else {
                        //判定是否存在主播
                        String zhuBo = searchVo.getZhuBo();
                        if (StringUtil.isNotEmpty(zhuBo)) {
                            if (zhuBo.length() > 5) {
                                zhuBo = zhuBo.substring(0, 5);
                            }
                            zhuBo = "-" + zhuBo;
                        }

                        title2 = GlobalData.getZiYuanName(searchVo) + title + zhuBo;
                    }
                    zhuangtai = title2;

                    zhuangTaiId.setText(title2);
                }
            }
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        }

        // null is returned only if the very first assignment is never reached; on an exception
        // after it, whatever was built is returned.
        return zhuangtai;
    }

    /**
     * 防止重复点击上一集，下一集
     * true防重复
     */
    private static boolean xiaShangQuChong(boolean flag) {
        //获取时间
        Date date = new Date();
        // Returns true when the previous accepted action was at most 2000 ms ago. The stored time
        // is updated only for accepted actions, so quick repeated clicks do not extend the window.
        long time = date.getTime();
        boolean panDing = false;
        if (xiaShangQuChongTime != 0) {
            if ((time - xiaShangQuChongTime) <= 2000) {
                panDing = true;
            }
        }

        if (panDing) {
            // Only callers passing true (button clicks) see a modal; automatic calls are dropped
            // silently.
            if (flag) {
                Util.showModal("点击太快，请稍等1秒！！！");
            }
        } else {
            xiaShangQuChongTime = time;
        }

        return panDing;
    }

    /**
     * 同步进度条
     */
    public static void setJinDu(int position) {
        // The label and the bar are updated only while the playback page is in front; the position
        // is in the player's time unit.
        try {
            if ("boFangYeMian".equals(GlobalData.yeMian)) {
                //时间进度
                String timeToStr = Util.time3ToStr(position);
                startTimeId.setText(timeToStr);

                boSeekBarId.setProgress(position);
            }
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        }
    }

    /**
     * 同步进度条Max
     */
    public static void setJinDuMax(int position) {
        // GlobalData.duration is updated even when the page is not visible.
        try {
            //设置全局总时长
            GlobalData.duration = position;

            if ("boFangYeMian".equals(GlobalData.yeMian)) {
                boolean flag = true;
                if (GlobalData.isTtsBfq == false) {
                    //判断直播中，不同步进度条
                    if (position == (position / 1000)) {
                        //说明是直播的
                        boSeekBarId.setMax(100);
                        flag = false;
                    }
                }

                if (flag) {
                    // Normal tracks use the duration itself as the bar's maximum.
                    boSeekBarId.setMax(position);
                }

                //时间进度
                String timeToStr = Util.time3ToStr(position);
                endTimeId.setText(timeToStr);
            }
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        }
    }

    /**
     * 更新时长
     */
    public static void setShiChang() {
        // Adds listening time at most once a minute: the gap since the stored timestamp is added
        // to today's and to the overall total.
        try {
            if (CommonUtil.quChong("setShiChang", 60000)) {
                return;
            }

            long currentTime = 0;
            //获取时间
            Date date = new Date();
            // The first call after stscTime is 0 counts 0; it only sets the start point if
            // stscTime is already non-zero elsewhere.
            if (GlobalData.stscTime != 0) {
                long time = date.getTime();
                long stscTime = GlobalData.stscTime;
                //计算时长
                currentTime = time - stscTime;
                //更新时间
                GlobalData.stscTime = time;
            }

            //追加保存
            String dateStr = DateUtil.dateToStr(date);

            //缓存今日时间
            String stscTimeJinRi = FileUtil.readFile("stscTimeJinRi");
            long jinRiTime = currentTime;
            if (StringUtil.isNotEmpty(stscTimeJinRi)) {
                // Today's total is stored as "ms_date". "120000_2024-05-01" read on the same date
                // with a 60000 ms gap becomes 180000; on a new date the old total is dropped.
                String[] split = stscTimeJinRi.split("_");
                if (dateStr.equals(split[1])) {
                    jinRiTime = Long.valueOf(split[0]) + currentTime;
                }
            }

            //缓存今日时间
            FileUtil.saveFile("stscTimeJinRi", jinRiTime + "_" + dateStr);

            //历史时间
            String stscTimeZong = FileUtil.readFile("stscTimeZong");
            // The overall total is a plain millisecond number that only ever grows.
            long zongTime = currentTime;
            if (StringUtil.isNotEmpty(stscTimeZong)) {
                zongTime = currentTime + Long.valueOf(stscTimeZong);
            }

            //缓存历史时间
            FileUtil.saveFile("stscTimeZong", zongTime + "");
        } catch (Exception e) {
            Log.i(tag, "", e);
        }
    }
}
