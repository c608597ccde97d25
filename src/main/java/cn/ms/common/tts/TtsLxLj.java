/*
 * Reads downloaded chapter text aloud, one paragraph at a time, through the Android TextToSpeech
 * engine, and runs the dialog for choosing between online narrators and offline engines. Chapter
 * text is filtered, converted and split into textList, and duanLuoXuHao is the index being spoken.
 * start speaks that entry with the index as utterance id, and the listener installed by jianTing
 * advances the index on onDone and calls start again until the chapter end or the tail range hands
 * off to BoLuoJi. All state is static and shared: init must finish before start, seekTo or the
 * step methods can speak, and release nulls the engine so a later init is needed. getText2List
 * separately caches the following chapter's paragraphs in text2List and album2Vo.
 */
package cn.ms.common.tts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterTtsItem;
import cn.ms.common.luoji.BoLuoJi;
import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.luoji.JingHuaLj;
import cn.ms.common.service.MsControllerCompat;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.TtsZhuBoVo;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.pages.ActivityHouTai;
import cn.ms.pages.ActivityTtsXiaZai;
import cn.ms.pages.ActivityTtsXiaZaiX;
import cn.ms.pages.R;
import cn.ms.sys.ApiResponse;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JianFanUtil;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TtsLxLj {

    private static String tag = "TtsLj接口";

	/**
	 * Set when boFangYiJi2 loads a chapter and cleared by the first onStart callback, so the
	 * loading dialog is cancelled once per chapter load rather than at every paragraph.
	 */
	private static boolean isBoFangYiJi;

    /**
     * Shared engine instance, null before init and after release; most playback methods here
     * return early while it is null.
     */
    public static TextToSpeech textToSpeech;
    /**
     * duanLuoXuHao is the index into textList of the paragraph being spoken or spoken next; start
     * also uses it as the utterance id, which is how onDone knows which paragraph finished.
     */
    public static int duanLuoXuHao, isDuanKaiCiShu;
    /**
     * Optional paragraph text to resume from; boFangYiJi2 uses it for one load and then sets it
     * back to null.
     */
    public static String duanText;
    /**
     * Package names of two offline engines: in the engine list they are relabelled MU_TTS and
     * MU_TTS_X, and jianCeTts checks for them before allowing offline playback.
     */
    public static String packageNameTTS = "org.Multi_TTS";
    public static String packageNameXinTTS = "org.nobody.multitts";

    /**
     * Current chapter paragraphs: index 0 holds the "orderNo、title" heading and the split body
     * text follows it.
     */
    public static List<String> textList = new ArrayList<>();
    /**
     * Next chapter paragraphs, built the same way as textList; getText2List returns this list
     * unchanged while it is non-empty, and nothing in this class clears it.
     */
    public static List<String> text2List = new ArrayList<>();
    /**
     * Playback page list view, scrolled to duanLuoXuHao on load and, in setYanSe, when xuanFuAnNiu
     * is null.
     */
    public static ListView boTextListId;

    //悬浮按钮
    public static View xuanFuAnNiu;
    /**
     * Adapter of the paragraph list; refreshed in boFangYiJi2 and recoloured in setYanSe.
     */
    public static AdapterTtsItem adapterTtsItem;

    /**
     * Reads config flag 1066; in debug builds a value of "3" is returned as "1", so every caller
     * comparing with "1" treats it as enabled.
     */
    private static String get1066() {
        String flag = YeWuUtil.getPzConfigFlag("1066");
        if (GlobalData.isDebug && "3".equals(flag)) {
            flag = "1";
        }
        return flag;
    }

    /**
     * 播放已下载的章节
     */
	public static boolean boFangYiJi(AlbumVo albumVo) {
		// Playback starts through ExoUtil and the media controller is refreshed only when the
		// chapter loaded; otherwise false is returned and nothing is started.
		if (boFangYiJi2(albumVo)) {
			ExoUtil.startJuHe();
			MsControllerCompat.setCustom(MsControllerCompat.info);
			return true;
		}
		return false;
	}

	/**
	 * 读取已下载的本章内容并准备朗读
	 */
	public static boolean boFangYiJi2(AlbumVo albumVo) {
		//读取已下载的章节内容
		String fileContent = XiaZaiUtil.readFileKan(albumVo);
		// Returning before textList.clear leaves the current chapter's paragraphs and index
		// untouched when the file is missing or empty.
		if (!StringUtil.isNotEmpty(fileContent)) {
			return false;
		}

		isBoFangYiJi = true;

		//组成当前章数据
		textList.clear();
		// The heading goes through the same filter and script conversion as the body so it is
		// spoken as paragraph 0; orderNo 12 with title "X" becomes "12、X".
		String titleStr = albumVo.getOrderNo() + "、" + albumVo.getTitle();
		titleStr = GlobalData.ttsApi.getGuoLv(titleStr);
		titleStr = JianFanUtil.getStr(titleStr, GlobalData.searchVoBo.getJianOrFan());
		textList.add(titleStr);

		// The body passes through the album's JingHuaLj filter, ttsApi.getGuoLv, then JianFanUtil
		// conversion by the search's setting, and is finally split by neiRongFenGe using the
		// source URL.
		fileContent = JingHuaLj.guoLv(albumVo.getAlbumId(), fileContent);
		fileContent = GlobalData.ttsApi.getGuoLv(fileContent);
		fileContent = JianFanUtil.getStr(fileContent, GlobalData.searchVoBo.getJianOrFan());
		List<String> list = GlobalData.ttsApi.neiRongFenGe(fileContent, GlobalData.searchVoBo.getFromUrl(), 1);
		textList.addAll(list);

		//有指定段落文字时，从包含该文字的段落开始
		int i = 0;
		// With duanText set, playback starts at the first paragraph containing it, or at 0 if none
		// does; otherwise the saved position from BoLuoJi.getCurrentTime is parsed as the start
		// index.
		if (StringUtil.isNotEmpty(duanText)) {
			for (int j = 0; j < textList.size(); j++) {
				if (textList.get(j).contains(duanText)) {
					i = j;
					break;
				}
			}
			// Cleared whether or not a match was found, so a resume text affects only this one
			// load.
			duanText = null;
		} else {
			String time = BoLuoJi.getCurrentTime(albumVo.getAlbumId(), albumVo.getCore());
			if (StringUtil.isNotEmpty(time)) {
				i = Integer.valueOf(time);
			}
		}

		//判断片头
		int pianTou = GlobalData.configVo.getPianTou();
		// The start is raised to at least the configured intro count: pianTou 3 with a saved
		// position of 1 starts at paragraph 3, skipping the heading and two body paragraphs.
		if (pianTou > i) {
			i = pianTou;
		}

		// Clamps to the last index, e.g. 10 paragraphs and a start of 15 gives 9; textList always
		// holds the heading, so the result is never negative.
		duanLuoXuHao = i >= textList.size() ? textList.size() - 1 : i;

		//执行初始化
		BoLuoJi.isJiekou = false;
		BoLuoJi.zhengZaiBoFang = true;
		GlobalData.boTimeFlag = 0;
		GlobalData.timeOutFlag = 0;
		GlobalData.isZhengChang = true;

		//刷新进度
		BoLuoJi.setJinDu(duanLuoXuHao);
		BoLuoJi.setJinDuMax(getDuration());

		// The list is refreshed only on the playback page; exceptions here are logged so a failed
		// UI refresh does not stop the chapter from loading.
		try {
			if ("boFangYeMian".equals(GlobalData.yeMian)) {//刷新听书内容
				adapterTtsItem.addItemAll();
				adapterTtsItem.notifyDataSetChanged();
				boTextListId.setSelection(duanLuoXuHao);
			}
		} catch (Exception e) {
			CommonUtil.i(tag, "", e);
		}

		//添加历史纪录
		JiLuLuoJi.liShiJiShuUpdate(GlobalData.searchVoBo, GlobalData.albumVoBo);
		return true;
	}

    /**
     * 读取下一章内容
     */
    public static List<String> getText2List(AlbumVo albumVoIn) {
        // A null chapter yields a fresh empty list and leaves text2List alone.
        if (albumVoIn == null) {
            return new ArrayList<>();
        }

        // A non-empty cache is returned without checking that it belongs to the chapter after
        // albumVoIn.
        if (!text2List.isEmpty()) {
            return text2List;
        }

        // After the loop i is the index just past the matching entry: orderNos 1 to 5 with
        // albumVoIn at 3 stop with i = 3, the entry for orderNo 4; with no match i equals the list
        // size.
        int i = 0;
        //先查找可用列表中是否有下一章节
        List<AlbumVo> albumVoList = GlobalData.albumVoListBo;
        for (AlbumVo albumVo : albumVoList) {
            i++;
            if (albumVo.getOrderNo() == albumVoIn.getOrderNo()) {
                break;
            }
        }

        // When the match is last or absent, the next page is read from ZhuanJiMapper under albumId
        // + "Album" + core + (pageNo + 1), e.g. "a", 2 and page 1 give "aAlbum22", and its first
        // entry is used.
        if (i >= albumVoList.size()) {//可用列表中没有下一章节
            //尝试获取下一页专辑信息
            String albumVoStr = ZhuanJiMapper.get(albumVoIn.getAlbumId() + "Album" + albumVoIn.getCore() + (albumVoIn.getPageNo() + 1));
            if (StringUtil.isNotEmpty(albumVoStr)) {
                albumVoList = JSON.parseArray(albumVoStr, AlbumVo.class);
                i = 0;
            } else {
                CommonUtil.i(tag, "没有下一集了!");
                // A new empty list is returned here, so text2List stays empty and the next call
                // searches again.
                return new ArrayList<>();
            }
        }

        // album2Vo is set even when the chapter file is empty; text2List then stays empty and is
        // returned as is.
        album2Vo = albumVoList.get(i);

        //组成数据
        String fileContent = XiaZaiUtil.readFileKan(album2Vo);
        if (StringUtil.isNotEmpty(fileContent)) {
            String titleStr = album2Vo.getOrderNo() + "、" + album2Vo.getTitle();
            titleStr = GlobalData.ttsApi.getGuoLv(titleStr);
            titleStr = JianFanUtil.getStr(titleStr, GlobalData.searchVoBo.getJianOrFan());
            text2List.add(titleStr);


            fileContent = JingHuaLj.guoLv(album2Vo.getAlbumId(), fileContent);
            fileContent = GlobalData.ttsApi.getGuoLv(fileContent);
            fileContent = JianFanUtil.getStr(fileContent, GlobalData.searchVoBo.getJianOrFan());
            List<String> list = GlobalData.ttsApi.neiRongFenGe(fileContent, GlobalData.searchVoBo.getFromUrl(), 1);
            text2List.addAll(list);
        }
        return text2List;
    }

    /**
     * Chapter most recently resolved as next by getText2List.
     */
    public static AlbumVo album2Vo;

    /**
     * 监听
     */
    private static void jianTing() {
        // The listener can only be attached to an existing engine, so init calls this after the
        // engine reports ready.
        if (textToSpeech == null) {
            return;
        }

        //开始朗读的时候回调，结束朗读的时候回调，出错的时候回调，通过setOnUtteranceProgressListener()。需要注意的是：进行回调函数时，不可以进行UI图像操作
        UtteranceProgressListener progressListener = new UtteranceProgressListener() {
            //朗读开始
            @Override
            public void onStart(String utteranceId) {
                // Runs on the engine's callback thread; only the one-shot loading dialog is
                // cancelled here.
                if (isBoFangYiJi) {
                    isBoFangYiJi = false;
                    LoadingDialog.cancel();
                }
            }

            //朗读完成
            @Override
            public void onDone(String utteranceId) {
                // The advance is posted to GlobalData.handler so the index update, progress save
                // and next speak run there rather than on the engine callback thread.
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (GlobalData.searchVoBo == null) {
                                return;
                            }

                            // The utterance id is the finished paragraph's index. With 20
                            // paragraphs and pianWei 2, finishing 16 gives i = 17 and j = 19, so
                            // playback continues; finishing 17 gives j = 20, so i jumps to 20 and
                            // the chapter ends.
                            Integer i = Integer.valueOf(utteranceId);
                            i += 1;
                            Integer j = i + GlobalData.configVo.getPianWei();
                            if (j >= textList.size()) {//进入片尾范围，直接播下一集
                                i = j;
                            }

                            // Past the last paragraph, control passes to BoLuoJi.boXiaFangFa;
                            // otherwise the new index is saved and spoken.
                            if (i >= textList.size()) {
                                BoLuoJi.boXiaFangFa(false);
                            } else {
                                // The saved position is what boFangYiJi2 reads back through
                                // BoLuoJi.getCurrentTime when the chapter is reopened.
                                duanLuoXuHao = i;
                                BoLuoJi.setCurrentTime(GlobalData.searchVoBo, duanLuoXuHao);
                                start();
                            }
                        } catch (Exception err) {
                            // Any failure while advancing is shown to the user and playback stops
                            // at this paragraph.
                            ApiResponse.returnErrorMsgShow(tag + "记录器报错", err);
                        }
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                // Only logged; nothing here moves on to the next paragraph.
                CommonUtil.i(tag, "转换出错,序号=" + utteranceId);
            }
        };
        // Replaces any listener set on this engine before.
        textToSpeech.setOnUtteranceProgressListener(progressListener);
    }

    /**
     * 播放音频
     */
    public static void start() {
        try {
            if (textToSpeech == null) {
                return;
            }
            // An empty list means no chapter is loaded, so the user is asked to refresh instead of
            // speaking.
            if (textList.isEmpty()) {
                Util.showModal("失败：本章节数据意外丢失，请点击刷新按钮！！！");
                return;
            }

            // start returns without speaking whenever CommonUtil.quChong reports true for this key
            // and 100L.
            if (CommonUtil.quChong("ttsLiXianStart", 100L)) {
                return;
            }

            setYanSe();

            String s = duanLuoXuHao + "";
            // QUEUE_FLUSH drops anything queued or speaking, so the engine holds one paragraph at
            // a time; the index string is the id parsed back in onDone, and an out-of-range index
            // ends up in the catch below.
            textToSpeech.speak(textList.get(duanLuoXuHao), TextToSpeech.QUEUE_FLUSH, null, s);
        } catch (Exception err) {
            CommonUtil.i(tag, "", err);
        }

    }

    /**
     * Highlights the current paragraph only on the playback page with wenGaoFlag 1, and scrolls
     * the list only when xuanFuAnNiu is null; exceptions are ignored.
     */
    public static void setYanSe() {
        try {
            if ("boFangYeMian".equals(GlobalData.yeMian) && (GlobalData.sheZhiVo.getWenGaoFlag() == 1)) {
                adapterTtsItem.setYanSe();
                if (xuanFuAnNiu == null) {
                    boTextListId.setSelection(duanLuoXuHao);
                }
            }
        } catch (Exception err) {

        }
    }

    /**
     * 向TTS引擎设置播放速度。
     *
     * @param speed 类型为float的数字
     */
    public static void setPlaybackParams(float speed) {
        // The new rate applies to later speak calls, so in offline mode with playback running the
        // current paragraph is stopped and restarted from its beginning to hear it at once.
        if (textToSpeech != null) {
            textToSpeech.setSpeechRate(speed);
            if (!GlobalData.isZaiXian && ExoUtil.isPlaying()) {
                pause();
                start();
            }
        }
    }

    /**
     * 跳转到设定的段落位置
     *
     * @param duanLuoXuHao 段落序号
     */
    public static void seekTo(int duanLuoXuHao) {
        // The index is stored as given; when nothing is playing it only takes effect at the next
        // start.
        TtsLxLj.duanLuoXuHao = duanLuoXuHao;
        if (ExoUtil.isPlaying()) {
            pause();
            start();
        }
    }

    /**
     * 获取当前播放的段落序号
     *
     * @return int
     */
    public static int getCurrentPosition() {
        return duanLuoXuHao;
    }

    /**
     * 获取当前集最后一个段落的序号
     */
    public static int getDuration() {
        // Returns the last index, or 0 when the list is empty, so 10 paragraphs give 9 and both
        // empty and single-paragraph lists give 0.
        int i = textList.size();
        if (i == 0) {
            return i;
        }
        i = i - 1;
        return i;
    }

    /**
     * 获取当前集最后一个段落的序号减去片尾
     */
    public static int getDurationPw() {
        // Last index minus the tail count: 20 paragraphs with pianWei 2 give 17; an empty list
        // returns 0 without subtracting, while one paragraph with pianWei 2 gives -2.
        int i = textList.size();
        if (i == 0) {
            return i;
        }
        i = i - 1;
        return i - GlobalData.configVo.getPianWei();
    }

    /**
     * 上一段
     */
    public static void jian15() {
        // Steps back one paragraph; at index 0 it shows a message and keeps the position, and it
        // restarts speech only while playing.
        if (textToSpeech == null) {
            return;
        }

        int i = duanLuoXuHao;
        i -= 1;
        if (i < 0) {
            Util.showModal("没有上一段了");
            return;
        }
        duanLuoXuHao = i;
        BoLuoJi.setJinDu(duanLuoXuHao);
        if (ExoUtil.isPlaying()) {
            pause();
            start();
        }
    }

    /**
     * 下一段
     */
    public static void jia15() {
        if (textToSpeech == null) {
            return;
        }

        int i = duanLuoXuHao;
        i += 1;

        // Stepping forward stops at the last paragraph; unlike onDone it never moves on to the
        // next chapter.
        if (i >= textList.size()) {
            Util.showModal("没有下一段了");
            return;
        }
        duanLuoXuHao = i;
        BoLuoJi.setJinDu(duanLuoXuHao);
        if (ExoUtil.isPlaying()) {
            pause();
            start();
        }
    }

    /**
     * Per-album flag stored in file "ttsJinRu" + albumId; this class writes "2" when the engine
     * download prompt is declined or init fails.
     */
    public static String getJinRu(String albumId) {
        String liOrZai = FileUtil.readFile("ttsJinRu" + albumId);
        return liOrZai;
    }

    public static void setJinRu(String albumId, String flag) {
        FileUtil.saveFile("ttsJinRu" + albumId, flag);
    }

    /**
     * With flag 1066 set, the saved choice is returned raw, possibly empty, and only "1" selects
     * online; without it offline is forced and "2" is returned. isZaiXian is updated as a side
     * effect.
     */
    public static String getLiOrZai() {
        if ("1".equals(get1066())) {
            String liOrZai = FileUtil.readFile("liOrZai");
            if ("1".equals(liOrZai)) {
                GlobalData.isZaiXian = true;
            } else {
                GlobalData.isZaiXian = false;
            }
            return liOrZai;
        } else {
            GlobalData.isZaiXian = false;
            return "2";
        }
    }

    public static void setLiOrZai(String flag) {
        FileUtil.saveFile("liOrZai", flag);
    }

    /**
     * 设置朗读引擎
     */
    public static void langDuYinQing() {
        // Builds the engine dialog with two tabs; the saved mode picks the tab shown first, and
        // the shared map makes each tab fill its radio list once per dialog.
        Util.guanBiDialog();

        final Context context = GlobalData.contextTemp;
        final View dialogView = Util.getDialog(context, R.layout.dialog_ai);

        TextView houTaiView = (TextView) dialogView.findViewById(R.id.houTaiJiaoChengId);
        TextView liXianView = (TextView) dialogView.findViewById(R.id.liXianId);
        TextView zaiXianView = (TextView) dialogView.findViewById(R.id.zaiXianId);

        // The context is cast to Activity to read the screen width, used as the width of every
        // radio button.
        Activity activity = (Activity) context;
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int screenWidth = metric.widthPixels;

        // The online tab is hidden unless flag 1066 is "1".
        if (!"1".equals(get1066())) {
            zaiXianView.setVisibility(View.GONE);
        }

        // Keys "zaixian" and "lixian" mark which radio groups have already been filled for this
        // dialog.
        final Map<String, String> map = new HashMap<>();
        String flag = getLiOrZai();

        if ("1".equals(flag)) {//在线
            GlobalData.isZaiXian = true;
            zaiXianLieBiao(screenWidth, dialogView, map);
        } else {
            GlobalData.isZaiXian = false;
            liXianLieBiao(screenWidth, dialogView, map);
        }

        zaiXianView.setOnClickListener(new View.OnClickListener() {//在线
            @Override
            public void onClick(View v) {
                zaiXianLieBiao(screenWidth, dialogView, map);
            }
        });

        liXianView.setOnClickListener(new View.OnClickListener() {//离线
            @Override
            public void onClick(View v) {
                liXianLieBiao(screenWidth, dialogView, map);
            }
        });

        //后台教程
        houTaiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.guanBiDialog();
                Intent s = new Intent(context, ActivityHouTai.class);
                context.startActivity(s);
            }
        });
    }

    /**
     * Highlights the online tab, shows its radio group and the tutorial link, and hides the
     * offline group and download links.
     */
    private static void zaiXianLieBiao(final int screenWidth, final View dialogView, final Map<String, String> map) {
        int checkId = -1;

        final Context context = GlobalData.contextTemp;
        TextView houTaiView = (TextView) dialogView.findViewById(R.id.houTaiJiaoChengId);
        TextView ttsYinQingView2 = (TextView) dialogView.findViewById(R.id.ttsYinQingSheZhiXId);
        TextView ttsYinQingView = (TextView) dialogView.findViewById(R.id.ttsYinQingSheZhiId);
        TextView zaiXianView = (TextView) dialogView.findViewById(R.id.zaiXianId);
        TextView liXianView = (TextView) dialogView.findViewById(R.id.liXianId);
        RadioGroup zaiXianId = (RadioGroup) dialogView.findViewById(R.id.ttsZaiXianId);
        RadioGroup liXianId = (RadioGroup) dialogView.findViewById(R.id.ttsLiXianId);

        zaiXianView.setTextColor(context.getResources().getColor(R.color.lvSeCss));
        liXianView.setTextColor(context.getResources().getColor(R.color.huiSeCss));
        zaiXianId.setVisibility(View.VISIBLE);
        liXianId.setVisibility(View.GONE);

        houTaiView.setVisibility(View.VISIBLE);
        ttsYinQingView2.setVisibility(View.GONE);
        ttsYinQingView.setVisibility(View.INVISIBLE);

        //在线处理
        if (map.get("zaixian") != null) {
        } else {
            // Each narrator gets a radio button whose id is its list index and whose tag is the
            // TtsZhuBoVo; the one matching the saved ttsYinQing is checked before the listener is
            // attached, so the preselection does not trigger a switch.
            map.put("zaixian", "1");
            List<TtsZhuBoVo> list = GlobalData.ttsApi.getZhuBoList(null);
            int i = 0;
            for (i = 0; i < list.size(); i++) {
                TtsZhuBoVo ttsZhuBoVo = list.get(i);
                RadioButton button = new RadioButton(context);
                button.setId(i);
                button.setText(ttsZhuBoVo.getZhuBo() + "-" + ttsZhuBoVo.getMiaoShu());
                button.setTextColor(context.getResources().getColor(R.color.huiSeCss));
                button.setTag(ttsZhuBoVo);
                button.setWidth(screenWidth);
                button.setHeight(160);
                zaiXianId.addView(button);
                if (ttsZhuBoVo.getId().equals(GlobalData.sheZhiVo.getTtsYinQing())) {
                    checkId = button.getId();
                }
            }

            if (checkId != -1) {
                zaiXianId.check(checkId);
            }

            zaiXianId.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Util.guanBiDialog();

                    // On selection the dialog closes, the narrator goes to TtsExoLj, settings are
                    // saved as JSON under "sheZhiVoStr" and the mode becomes online ("1").
                    RadioButton radB = (RadioButton) group.findViewById(checkedId);
                    if (radB == null) {
                        return;
                    }
                    TtsZhuBoVo ttsZhuBoVo = (TtsZhuBoVo) radB.getTag();
                    TtsExoLj.ttsZhuBoVo = ttsZhuBoVo;
                    LogUtilHou.i(tag, "在线主播=" + ttsZhuBoVo.getId() + "--" + ttsZhuBoVo.getZhuBo());
                    GlobalData.sheZhiVo.setTtsYinQing(ttsZhuBoVo.getId());
                    FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
                    TtsLxLj.setLiOrZai("1");
                    GlobalData.isZaiXian = true;

                    if ("boFangYeMian".equals(GlobalData.yeMian)) {
                        //在播放页面切换主播，需要刷新
                        float a = GlobalData.sheZhiVo.getBsZaiXianVlaue();
                        BoLuoJi.beiSuButId.setText("AI倍速" + a);

                        // On the playback page the offline engine is shut down before TtsExoLj
                        // switches narrator, leaving only the online path active.
                        release();
                        LoadingDialog.show();
                        TtsExoLj.qieHuanZhuBo();
                        BoLuoJi.zhuangTai(GlobalData.searchVoBo, GlobalData.albumVoBo, false);
                    }
                }
            });
        }
    }

    private static void liXianLieBiao(final int screenWidth, final View dialogView, final Map<String, String> map) {
        // Listing engines needs a live instance; without one, init runs with no album and the
        // handler builds the list only after a successful init, while a failed init shows its
        // error instead.
        if (textToSpeech == null) {
            LoadingDialog.show();
            init(null, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    liXianLieBiao2(screenWidth, dialogView, map);
                }
            });
        } else {
            liXianLieBiao2(screenWidth, dialogView, map);
        }
    }

    private static void liXianLieBiao2(final int screenWidth, View dialogView, final Map<String, String> map) {
        int checkId = -1;
        final Context context = GlobalData.contextTemp;
        TextView houTaiView = (TextView) dialogView.findViewById(R.id.houTaiJiaoChengId);
        final TextView ttsYinQingView2 = (TextView) dialogView.findViewById(R.id.ttsYinQingSheZhiXId);
        TextView ttsYinQingView = (TextView) dialogView.findViewById(R.id.ttsYinQingSheZhiId);
        TextView liXianView = (TextView) dialogView.findViewById(R.id.liXianId);
        TextView zaiXianView = (TextView) dialogView.findViewById(R.id.zaiXianId);
        RadioGroup zaiXianId = (RadioGroup) dialogView.findViewById(R.id.ttsZaiXianId);
        RadioGroup liXianId = (RadioGroup) dialogView.findViewById(R.id.ttsLiXianId);

        zaiXianView.setTextColor(context.getResources().getColor(R.color.huiSeCss));
        liXianView.setTextColor(context.getResources().getColor(R.color.lvSeCss));
        zaiXianId.setVisibility(View.GONE);
        liXianId.setVisibility(View.VISIBLE);

        houTaiView.setVisibility(View.GONE);
        ttsYinQingView2.setVisibility(View.INVISIBLE);
        ttsYinQingView.setVisibility(View.VISIBLE);

        // With flag 1669 set to "1", both download links open their activities; otherwise
        // ttsYinQingView is hidden and ttsYinQingView2 stays invisible with no listener.
        String c1669 = YeWuUtil.getPzConfigFlag("1669");
        if ("1".equals(c1669)) {
            ttsYinQingView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.guanBiDialog();
                    Intent s = new Intent(context, ActivityTtsXiaZaiX.class);
                    context.startActivity(s);
                }
            });

            ttsYinQingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.guanBiDialog();
                    Intent s = new Intent(context, ActivityTtsXiaZai.class);
                    context.startActivity(s);
                }
            });
        } else {
            ttsYinQingView.setVisibility(View.GONE);
        }

        if (map.get("lixian") != null) {
        } else {
            map.put("lixian", "1");

            // Buttons use the engine index as id and its package name as tag, with the two known
            // packages relabelled; the saved package is checked before the listener is attached.
            List<TextToSpeech.EngineInfo> engines = textToSpeech.getEngines();
            int i = 0;
            for (i = 0; i < engines.size(); i++) {
                TextToSpeech.EngineInfo engineInfo = engines.get(i);
                String name = engineInfo.name;
                String label = engineInfo.label;
                if (name.equals(packageNameTTS)) {
                    label = "MU_TTS";
                } else if (name.equals(packageNameXinTTS)) {
                    label = "MU_TTS_X";
                }
                RadioButton button = new RadioButton(context);
                button.setId(i);
                button.setText(label);
                button.setTextColor(context.getResources().getColor(R.color.huiSeCss));
                button.setTag(name);
                button.setWidth(screenWidth);
                button.setHeight(160);
                liXianId.addView(button);
                if (name.equals(GlobalData.sheZhiVo.getTtsYinQing())) {
                    checkId = button.getId();
                }
            }

            if (checkId != -1) {
                liXianId.check(checkId);
            }

            liXianId.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Util.guanBiDialog();

                    RadioButton radB = (RadioButton) group.findViewById(checkedId);
                    if (radB == null) {
                        return;
                    }

                    // The visible label becomes the stored name and the tag is the package passed
                    // to setLiXianYinQing.
                    String name = radB.getText().toString();
                    String value = radB.getTag().toString();
                    setLiXianYinQing(name, value);
                }
            });
        }
    }

    /**
     * 设置离线的说话引擎
     *
     * @param name  引擎显示名
     * @param value 引擎包名
     */
    public static void setLiXianYinQing(String name, String value) {
        // Picking the already selected package does nothing, so playback is not restarted.
        if (value.equals(GlobalData.sheZhiVo.getTtsYinQing())) {
            return;
        }

        // Saves name and package, writes the settings JSON and switches the saved mode to offline
        // ("2").
        GlobalData.sheZhiVo.setTtsName(name);
        GlobalData.sheZhiVo.setTtsYinQing(value);
        FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
        GlobalData.isZaiXian = false;
        setLiOrZai("2");

        if ("boFangYeMian".equals(GlobalData.yeMian)) {
            float a = GlobalData.sheZhiVo.getBsLiXianVlaue();
            BoLuoJi.beiSuButId.setText("AI倍速" + a);

            // Order matters: the online engine is released and the current offline engine stopped
            // and shut down, then init builds a new one from the package just stored; when ready
            // it resumes speaking if playing, or starts through ExoUtil otherwise.
            TtsExoLj.release();
            LoadingDialog.show();
            pause();
            release();
            init(GlobalData.albumVoBo, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (ExoUtil.isPlaying()) {
                        TtsLxLj.start();
                    } else {
                        ExoUtil.startJuHe();
                    }
                }
            });
            // Runs right away without waiting for the new engine to finish init.
            BoLuoJi.zhuangTai(GlobalData.searchVoBo, GlobalData.albumVoBo, false);
        }
    }

    /**
     * 检测朗读引擎是否可用
     *
     * @return 需要用户先处理时返回true
     */
    public static boolean jianCeTts(final AlbumVo albumVo) {
        // Returns true when the user must act first. An unset mode defaults to online when flag
        // 1066 is "1", otherwise offline, and is saved.
        String liOrZai = getLiOrZai();
        if (StringUtil.isEmpty(liOrZai)) {
            liOrZai = "1".equals(get1066()) ? "1" : "2";
            setLiOrZai(liOrZai);
        }

        // In online mode the saved narrator is used if listed, otherwise the first one is chosen
        // and saved; an empty narrator list falls through to the offline checks below.
        if ("1".equals(liOrZai) && "1".equals(get1066())) {//在线处理
            boolean isExist = false;
            String ttsYinQing = GlobalData.sheZhiVo.getTtsYinQing();
            List<TtsZhuBoVo> list = GlobalData.ttsApi.getZhuBoList(null);
            if (!list.isEmpty()) {
                if (StringUtil.isNotEmpty(ttsYinQing)) {
                    for (TtsZhuBoVo ttsZhuBoVo : list) {
                        if (ttsZhuBoVo.getId().equals(ttsYinQing)) {
                            TtsExoLj.ttsZhuBoVo = ttsZhuBoVo;
                            isExist = true;
                            break;
                        }
                    }
                }

                if (!isExist) {
                    TtsExoLj.ttsZhuBoVo = list.get(0);
                    GlobalData.sheZhiVo.setTtsYinQing(TtsExoLj.ttsZhuBoVo.getId());
                    FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
                }
                return false;
            }
        }

        //判断离线功能
        if ((AppUtil.getAppVersion(packageNameXinTTS) < 82) && (!AppUtil.isAppInstalled(packageNameTTS))) {
            String c1669 = YeWuUtil.getPzConfigFlag("1669");
            if ("1".equals(c1669)) {//使用新的下载方案
                Util.showModal("请先下载离线朗读引擎。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final Context context = GlobalData.contextTemp;
                        Intent intent = new Intent(context, ActivityTtsXiaZaiX.class);
                        intent.putExtra("isXiaZai", "true");
                        context.startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setJinRu(albumVo.getAlbumId(), "2");
                    }
                });
                return true;
            }
        }

        // A saved engine package that is no longer installed is cleared in memory, not in the
        // file, and the engine picker is opened.
        String ttsYinQing = GlobalData.sheZhiVo.getTtsYinQing();
        if (StringUtil.isNotEmpty(ttsYinQing) && !AppUtil.isAppInstalled(ttsYinQing)) {
            GlobalData.sheZhiVo.setTtsName("");
            GlobalData.sheZhiVo.setTtsYinQing("");
            langDuYinQing();
            Util.showModal("请先选择语音引擎，然后再听书");
            return true;
        }
        return false;
    }

    /**
     * 初始化
     */
    public static void init(final AlbumVo albumVo, final Handler handler) {
        // The engine package comes from settings and stays empty when no settings are loaded.
        String enginePackageName = "";
        if (GlobalData.sheZhiVo != null) {
            enginePackageName = GlobalData.sheZhiVo.getTtsYinQing();
        }

        // The new instance is stored at once, but onInit runs later; until then the listener is
        // not installed and speech may not work.
        textToSpeech = new TextToSpeech(GlobalData.contextTemp, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                String errorStr = "";
                try {
                    // A failed init status is reported as an error. Otherwise waits at most once,
                    // 1000 ms, before reporting that no engine was found.
                    if (status != TextToSpeech.SUCCESS) {//初始化未成功
                        errorStr = (tag + "异常，1请联系客服解决问题") + status;
                    } else if (textToSpeech == null) {
                        Thread.sleep(1000);
                    }

                    if (textToSpeech == null || textToSpeech.getEngines().isEmpty()) {
                        errorStr = "没有找到语音引擎，请在AI设置-朗读教程中载一个。";
                    }

                    // On success the saved offline rate is applied and the listener installed
                    // before the handler is signalled, so callers can call start from the handler.
                    if (!StringUtil.isNotEmpty(errorStr)) {
                        setPlaybackParams(GlobalData.sheZhiVo.getBsLiXianVlaue());

                        //监听
                        jianTing();

                        if (handler != null) {
                            handler.sendMessage(new Message());
                        }
                    }
                } catch (Exception err) {
                    errorStr = (tag + "异常，1请联系客服解决问题") + status;
                    ApiResponse.returnErrorMsg(errorStr, err);
                } finally {
                    // The loading dialog is always cancelled; on error the handler is never
                    // signalled, the album is marked "2" when one was given, and the message is
                    // shown.
                    LoadingDialog.cancel();
                    if (StringUtil.isNotEmpty(errorStr)) {
                        if (albumVo != null) {
                            setJinRu(albumVo.getAlbumId(), "2");
                        }

                        Util.showModal(errorStr);
                    }
                }

            }
        }, enginePackageName);
    }

    /**
     * Stops only while speaking; the instance is kept, so a later start repeats the paragraph at
     * duanLuoXuHao from its beginning.
     */
    public static void pause() {
        if (textToSpeech != null) {
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
        }
    }

    /**
     * Shuts the engine down and nulls it, so every later playback call needs a new init; errors
     * are only logged.
     */
    public static void release() {
        //关闭，释放资源
        try {
            if (textToSpeech != null) {
                textToSpeech.shutdown();
                textToSpeech = null;
            }
        } catch (Exception e) {
            CommonUtil.i(tag, "报错", e);
        }
    }

}
