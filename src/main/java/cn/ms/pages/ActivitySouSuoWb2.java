/*
 * Android activity that searches a novel title on one of five web search engines, keeps a short
 * search history and shows input suggestions. A query can be typed, picked from history or
 * suggestions, or passed in the launching intent, and each of these goes through souSuoClick.
 * souSuoClick validates the query, saves history and the chosen engine, shapes the keywords and
 * hands off to souSuoClick2. souSuoClick2 builds one results-page URL per preload page and loads
 * each in its own WebView; each page's HTML reaches souSuoWb, which has TsApi parse it, drops
 * filtered URLs and repeated domains via guoLvMap, and forwards the rest to kshyVo. The jiShu
 * counter, set to the page count before loading, decides when the spinner and dialogs close, and
 * kshyVo's busy state blocks a new search until earlier loading ends.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ms.common.listener.OnWebviewListener;
import cn.ms.common.luoji.FenXiangLuoJi;
import cn.ms.common.luoji.KanShuHuanYuanLj2;
import cn.ms.common.luoji.KanShuWlLj;
import cn.ms.common.luoji.SouSuoWebViewLj;
import cn.ms.common.luoji.XuanZhuanLuoJi;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActivitySouSuoWb2 extends MyActivity {
    String tag = "ActivitySouSuoWb接口";
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static ActivitySouSuoWb2 instance;

    Context context;

    EditText editTextId;
    /**
     * Only webView1 is inflated from the layout; webView2 to webView5 are created in code, and
     * together the five serve as the loaders for preload pages 1 to 5.
     */
    WebView webView1, webView2, webView3, webView4, webView5;
    TextView baiDuId, souGouId, kuaKeId, biYingId, yandexId;
    ListView souSuoTiShiListId, souSuoLiShiListId;
    LinearLayout souSuoLiShiId, souSuoLieBiaoId, topId;
    /**
     * Engine key, one of baiDuMobileKsWb, souGouKsWb, kuaKeKsWb, biYingKsWb or yandexKsWb; it is
     * persisted under kanShuKsWb and read back in onCreate, so the last engine used survives a
     * restart.
     */
    String core = "baiDuMobileKsWb";// 搜索的内核
    ImageView xiuTanId;
    /**
     * In-memory copy of the saved history, at most 10 entries, rebuilt by souSuoLiShiSelect;
     * souSuoClick compares each new query against it.
     */
    List<String> souSuoLiShiList = new ArrayList<String>();
    /**
     * Pages still expected to report: reset in souSuoClick2 to the preload page count and
     * decremented in souSuoWb for each empty or failed page; at zero the loading UI is closed.
     */
    int jiShu;
    KanShuHuanYuanLj2 kshyVo;
    /**
     * Read from the intent; when true it hides the search bar and changes how keywords are shaped
     * in souSuoClick.
     */
    boolean isTuiJianYeMian;

    // 去过滤的集合
    Map<String, SearchVo> guoLvMap = new Hashtable<String, SearchVo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sou_suo_wb2);
        context = this;
        instance = this;
        GlobalData.yeMian = "ActivitySouSuoWb";

        editTextId = findViewById(R.id.editTextId);
        webView1 = findViewById(R.id.webView1);
        // 放在后台
        webView2 = new WebView(context);
        webView3 = new WebView(context);
        webView4 = new WebView(context);
        webView5 = new WebView(context);

        baiDuId = findViewById(R.id.baiDuId);
        souGouId = findViewById(R.id.souGouId);
        kuaKeId = findViewById(R.id.kuaKeId);
        biYingId = findViewById(R.id.biYingId);
        yandexId = findViewById(R.id.yandexId);
        souSuoTiShiListId = findViewById(R.id.souSuoTiShiListId);
        souSuoLiShiListId = findViewById(R.id.souSuoLiShiListId);
        souSuoLiShiId = findViewById(R.id.souSuoLiShiId);
        souSuoLieBiaoId = findViewById(R.id.souSuoLieBiaoId);
        topId = findViewById(R.id.topId);
        xiuTanId = findViewById(R.id.xiuTanId);

        final ImageView deleteId = findViewById(R.id.deleteId);
        final ImageView souSuoId = findViewById(R.id.souSuoId);
        TextView titleTextId = findViewById(R.id.titleTextId);
        LinearLayout titleLinearId = findViewById(R.id.titleLinearId);


        // 隐藏标签
        xiuTanId.setVisibility(View.GONE);
        // 绘制图片
        CommonUtil.imageLoadObj(R.drawable.xiu_tan, xiuTanId, true);
        // 初始化
        XuanZhuanLuoJi.initSouSuo(xiuTanId);

        // 读取最后选中的内核
        String coreTemp = FileUtil.readFileNei("kanShuKsWb");
        // A missing or empty saved value keeps the Baidu default.
        if (StringUtil.isNotEmpty(coreTemp)) {
            core = coreTemp;
        }
        // 选中按钮的样式
        if (core.equals("baiDuMobileKsWb")) {
            // Only the startup highlight; once a search runs, xuanZeAnNiu recolours all five tabs.
            baiDuId.setTextColor(getResources().getColor(R.color.lvSeCss));
        } else if (core.equals("souGouKsWb")) {
            souGouId.setTextColor(getResources().getColor(R.color.lvSeCss));
        } else if (core.equals("kuaKeKsWb")) {
            kuaKeId.setTextColor(getResources().getColor(R.color.lvSeCss));
        } else if (core.equals("biYingKsWb")) {
            biYingId.setTextColor(getResources().getColor(R.color.lvSeCss));
        } else if (core.equals("yandexKsWb")) {
            yandexId.setTextColor(getResources().getColor(R.color.lvSeCss));
        }

        // 查询历史记录
        souSuoLiShiSelect();

        // Must be created before the intent keyword is handled below, because souSuoClick calls
        // kshyVo.getActiveCount() and the field would otherwise still be null.
        kshyVo = new KanShuHuanYuanLj2();

        // 接收参数
        Intent intent = getIntent();
        isTuiJianYeMian = intent.getBooleanExtra("isTuiJianYeMian", false);
        String kwTemp = intent.getStringExtra("kw");
        // A keyword passed in the intent starts a search at once with the yandex engine and
        // without the extra keywords, whatever engine was saved.
        if (StringUtil.isNotEmpty(kwTemp)) {
            // 填充框
            editTextId.setText(kwTemp);
            // 点击搜索
            souSuoClick(true, "yandexKsWb", false);
        }

        // Recommendation mode shows the keyword as a fixed title instead of the editable box; the
        // hidden box still holds the text that searches read.
        if (isTuiJianYeMian) {
            // 检索框隐藏
            titleLinearId.setVisibility(View.GONE);
            // 显示文本框
            titleTextId.setVisibility(View.VISIBLE);
            // 文本框设置搜索名称
            titleTextId.setText(kwTemp);
        }


        // 点击清空按钮
        deleteId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box also fires afterTextChanged with length 0, which brings the
                // history panel back.
                editTextId.setText("");
                xiuTanId.setVisibility(View.GONE);
            }
        });

        // 点击底部的箭头搜索
        souSuoId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                souSuoClick(true, core, true);
            }
        });

        // 键盘搜索
        editTextId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consuming the IME search action by returning true keeps the keyboard from
                // handling it further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    souSuoClick(true, core, true);
                    return true;
                }
                return false;
            }
        });

        // 文本框动态监听
        editTextId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Zero or one character shows history; two or more switch to the suggestion list.
                // Text starting with http keeps the list visible but requests no suggestions,
                // since it is treated as an address.
                String souSuoStrTemp = s.toString();
                if (souSuoStrTemp.length() <= 1) {
                    // 显示搜索历史
                    souSuoLiShiId.setVisibility(View.VISIBLE);
                    souSuoLieBiaoId.setVisibility(View.GONE);
                    souSuoTiShiListId.setVisibility(View.GONE);
                    return;
                }
                // 隐藏搜索历史
                souSuoLiShiId.setVisibility(View.GONE);
                souSuoLieBiaoId.setVisibility(View.GONE);
                souSuoTiShiListId.setVisibility(View.VISIBLE);
                if (souSuoStrTemp.startsWith("http")) {
                    return;
                }
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("kw", souSuoStrTemp);
                // 查询搜索提示词
                souSuoTiShi(paramMap);
            }
        });

        // 获取焦点触发
        editTextId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus matters; the history is re-read from the file so entries
                // saved by the last search appear.
                if (hasFocus) {
                    // 隐藏小象
                    xiuTanId.setVisibility(View.GONE);
                    // 显示历史记录
                    souSuoLieBiaoId.setVisibility(View.GONE);
                    souSuoLiShiId.setVisibility(View.VISIBLE);
                    // 查询历史记录
                    souSuoLiShiSelect();
                }
            }
        });


        // Pruning runs only while GlobalData.selectGuoLv is empty; the cutoff is now minus
        // 1000*60*60*50 = 180,000,000 ms.
        if (StringUtil.isEmpty(GlobalData.selectGuoLv)) {
            // 删除50小时之前过滤到的记录
            SouSuoMapper.deleteExt("kanShuWb", new Date().getTime() - 1000L * 60 * 60 * 50);
        }

        // 查询urlTemp
        CommonUtil.selectGuoLv();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Overwrites the page name set in onCreate with this activity's local class name on every
        // start, including returns from other screens.
        GlobalData.yeMian = getLocalClassName();
        // 检查是否分享过来的
        FenXiangLuoJi.get(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each WebView is destroyed and nulled so late callbacks cannot reuse a dead view.
        instance = null;
        if (webView1 != null) {
            webView1.destroy();
            webView1 = null;
        }
        if (webView2 != null) {
            webView2.destroy();
            webView2 = null;
        }
        if (webView3 != null) {
            webView3.destroy();
            webView3 = null;
        }
        if (webView4 != null) {
            webView4.destroy();
            webView4 = null;
        }
        if (webView5 != null) {
            webView5.destroy();
            webView5 = null;
        }
        // Stops any still-running kshyVo work together with the activity.
        if (kshyVo != null) {
            // 关闭线程
            kshyVo.shutdownNow();
        }
    }

    /**
     * 点击搜索
     */
    private void souSuoClick(boolean tsFlag, String coreName, boolean isAddfftj) {
        // 网络检查
        if (Util.isNetworkShow()) {
            return;
        }
        // A search still loading in kshyVo blocks a new one, so its maps are not cleared by
        // souSuoClick2 while still being filled.
        if (kshyVo.getActiveCount() > 0) {
            Util.showModal("上次的搜索结果，还在加载中。请稍等5秒。");
            return;
        }
        // 保存内核
        this.core = coreName;
        // The engine is saved before the empty-text check, so tapping an engine tab with an empty
        // box still switches and persists the engine; those tabs pass tsFlag false, so no prompt
        // appears.
        FileUtil.saveFileNei("kanShuKsWb", core);
        // 选中按钮的样式
        xuanZeAnNiu();

        String souSuoStr = editTextId.getText().toString();
        if (StringUtil.isEmpty(souSuoStr)) {
            if (tsFlag) {
                Util.showModal("请先输入要搜索的小说名或主角名");
            }
            return;
        }

        // When CommonUtil.quChong reports true for the key souSuoClick with 1500, the click is
        // refused as too quick.
        if (CommonUtil.quChong("souSuoClick", 1500)) {
            Util.showModal("点击太快了，请稍等1秒！");
            return;
        }

        // 判断是否为分享的内容
        if (FenXiangLuoJi.get(this, souSuoStr)) {
            // Text recognised by FenXiangLuoJi as shared content is handled there and the box is
            // cleared instead of searching.
            editTextId.setText("");
            return;
        }

        // 判断字符串里面是否有中文
        if (!StringUtil.isYouZiFu(souSuoStr)) {
            editTextId.setText("");
            Util.showModal("失败：搜索的名称必须有汉字，请重新输入");
            return;
        }

        // 如果小于5个字节，提示太少
        if (souSuoStr.getBytes().length < 5) {
            // getBytes() uses the default charset, UTF-8 on Android, so one Chinese character is 3
            // bytes and is refused, while two are 6 bytes and pass.
            Util.showModal("错误：关键词太少了,请重新输入");
            return;
        }
        // 如果大于25个字，提示超长,http开头的不限制
        if (souSuoStr.length() > 25 && !souSuoStr.startsWith("http")) {
            // This limit counts chars, not bytes: 25 Chinese characters pass and 26 fail, and
            // input starting with http skips it.
            Util.showModal("关键词太长了,请重新输入。最多25个字");
            return;
        }

        editTextId.clearFocus();

        //关闭键盘输入
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden only when the system service is available; no other step
            // depends on it.
            imm.hideSoftInputFromWindow(editTextId.getWindowToken(), 0);
        }

        // 隐藏搜索提示
        souSuoTiShiListId.setVisibility(View.GONE);
        // 隐藏搜索历史
        souSuoLiShiId.setVisibility(View.GONE);
        // 显示结果列表
        souSuoLieBiaoId.setVisibility(View.VISIBLE);
        // 显示小象
        xiuTanId.setVisibility(View.VISIBLE);
        // 把搜索栏染色
        int bianSeInt = Util.getPiFu(this);
        topId.setBackgroundColor(bianSeInt);

        // 存储到搜索历史
        boolean saveFileFlag = true;
        // New history puts the query first, then older entries without it. Example: history [A, B,
        // C] with query B gives [B, A, C]; query A leaves saveFileFlag false and writes nothing
        // because A is already first. The loop stops after index 9, so at most 11 entries are
        // written, and souSuoLiShiSelect shows only the first 10.
        List<String> souSuoLiShiListNew = new ArrayList<String>();
        souSuoLiShiListNew.add(souSuoStr);
        for (int i = 0; i < souSuoLiShiList.size(); i++) {
            String temp = souSuoLiShiList.get(i);
            if (i == 0 && souSuoStr.equals(temp)) {
                // 当前无更新
                saveFileFlag = false;
                break;
            }
            if (!souSuoStr.equals(temp)) {
                souSuoLiShiListNew.add(temp);
            }
            if (i >= 9) {
                break;
            }
        }
        if (saveFileFlag) {
            String jsonStr = JSON.toJSONString(souSuoLiShiListNew);
            FileUtil.saveFile("souSuoLiShiListStr", jsonStr);
        }

        // 重新获取列表容器对象
        ViewGroup.LayoutParams layoutParams = souSuoLieBiaoId.getLayoutParams();
        // 设置列表容器的高度填充父容器
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // 重新设置列表容器对象
        souSuoLieBiaoId.setLayoutParams(layoutParams);


        // Input starting with http is treated as a page address: a filtered site is refused,
        // otherwise it goes to KanShuWlLj.zhuanJiUrlJieXi and no engine search runs. History is
        // already saved by then, but the loading UI below never starts.
        if (souSuoStr.startsWith("http")) {
            // 判断是否在过滤段
            if (KanShuWlLj.isGuoLvUrl(souSuoStr)) {
                Util.showModal("失败：该网站是付费网站，不支持解析");
                return;
            }
            KanShuWlLj.zhuanJiUrlJieXi(core, souSuoStr, null);
            return;
        }
        // 开启嗅探时弹出窗口
        if (GlobalData.sheZhiVo.getXiuTanFlag() == 1) {
            // With xiuTanFlag 1 the result popup opens before loading starts, with null where
            // xiuTanClick passes guoLvMap.
            kshyVo.tanChuangWb(core, null);
            LoadingDialog.show();
        }
        // 开始旋转
        XuanZhuanLuoJi.start();


        // 判断是否是推荐页面
        if (isTuiJianYeMian) {
            // In recommendation mode yandex and kuaKe never get the extra keywords, and souGou
            // drops everything from the last space on, e.g. "abc def" becomes "abc".
            if (core.equals("yandexKsWb") || core.equals("kuaKeKsWb")) {
                isAddfftj = false;
            }
            if (core.equals("souGouKsWb")) {
                // 找到最后一个空格的位置,一个空格只切割最后一个
                int index = souSuoStr.lastIndexOf(" ");
                // 判断是否找到了空格
                if (index != -1) {
                    souSuoStr = souSuoStr.substring(0, index);
                }
            }
        } else {
            // Outside recommendation mode only Baidu reacts: a query already ending in " 小说" is
            // sent without the extra keywords.
            if (core.equals("baiDuMobileKsWb")) {
                if (souSuoStr.endsWith(" 小说")) {
                    isAddfftj = false;
                }
            }
        }

        if (isAddfftj) {
            // The fixed extra keywords are appended after StringUtil.bianMa, so they bypass it; in
            // a URL query string each + separates words.
            souSuoClick2(StringUtil.bianMa(souSuoStr) + "+最新章节+无弹窗+笔趣阁");
        } else {
            souSuoClick2(StringUtil.bianMa(souSuoStr));
        }
    }

    /**
     * 搜索第二部分
     */
    private void souSuoClick2(String souSuoStr) {
        // Clearing the domain map and kshyVo's per-search maps first keeps results of the previous
        // query out of this one.
        guoLvMap.clear();
        kshyVo.yeMaMap.clear();
        kshyVo.dataMapTc.clear();
        // 计数器
        jiShu = GlobalData.sheZhiVo.getYuJiaZaiValue();
        // 时间戳
        long time = new Date().getTime() / 1000;
        // jiShu starts at the same page count this loop uses. time is in seconds, shared by every
        // page of one search and used only in the Baidu URL. Page i loads in the WebView at index
        // i of the five-element array, so webView1 gets page 1.
        for (int i = 0; i < GlobalData.sheZhiVo.getYuJiaZaiValue(); i++) {
            // 页码
            final String pageNo = (i + 1) + "";
            SouSuoWebViewLj webViewLj = new SouSuoWebViewLj();
            webViewLj.setWebView(new WebView[]{webView1, webView2, webView3, webView4, webView5}[i]);
            String url = "";// 要访问的URL
            // Baidu pages by result offset i*10: i=2 adds &pn=20, and the first page adds nothing.
            if (this.core.equals("baiDuMobileKsWb")) {
                url = "" + i * 10;
                if (i == 0) {
                    url = "";
                } else {
                    url = "&pn=" + url;
                }
                url = "https://m.baidu.com/s?word=" + souSuoStr + "&rtime=" + time + url;
            } else if (this.core.equals("souGouKsWb")) {
                // Sogou pages by page number i+1, so i=1 adds &page=2; souGou and Bing are the two
                // engines that set isTp.
                webViewLj.isTp = true;// 加入图片拦截
                url = pageNo;
                if (i == 0) {
                    url = "";
                } else {
                    url = "&page=" + url;
                }
                url = "https://www.sogou.com/web?query=" + souSuoStr + url;
            } else if (this.core.equals("kuaKeKsWb")) {
                // sm.cn also uses i+1 plus by=next, e.g. i=2 adds &by=next&page=3.
                url = pageNo;
                if (i == 0) {
                    url = "";
                } else {
                    url = "&by=next&page=" + url;
                }
                url = "https://m.sm.cn/s?q=" + souSuoStr + url;
            } else if (this.core.equals("biYingKsWb")) {
                webViewLj.isTp = true;// 加入图片拦截
                // Bing takes the 1-based index of the first result: i=1 gives &first=11, i=2 gives
                // &first=21; the query fills both q and pq.
                url = "" + (i * 10 + 1);
                if (i == 0) {
                    url = "";
                } else {
                    url = "&first=" + url;
                }
                url = "https://cn.bing.com/search?FORM=PORE&q=" + souSuoStr + "&pq=" + souSuoStr + url;
            } else if (this.core.equals("yandexKsWb")) {
                // Yandex uses the zero-based index itself, so i=1 adds &p=1.
                url = "" + i;
                if (i == 0) {
                    url = "";
                } else {
                    url = "&p=" + url;
                }
                url = "https://yandex.com/search/touch/?lr=20833&text=" + souSuoStr + url;
            }

            // 访问URL
            webViewLj.sendGet(null, pageNo, url, new OnWebviewListener() {
                @Override
                public void onHtml(String html) {
                    souSuoWb(html, pageNo);
                }
            });
        }
    }

    /**
     * 测试解析搜索结果
     */
    private void souSuoWbTest(String html, String pageId) {

        // 解析html
        Document doc = Jsoup.parse(html);
        Element element = doc.selectFirst("#search-result");

        // 判断是否搜索到
        if (element == null) {
            CommonUtil.i(tag, "搜索结果为空");
            return;
        }

        // 获取页面结果
        Elements aObj = element.select(".OrganicTitle-Link.organic__url");
        for (Element item : aObj) {
            Element aObjTwo = item.selectFirst("a");
            String href = aObjTwo.attr("href");
            CommonUtil.i(tag, pageId + "=" + href);
        }

    }

    /**
     * 处理搜索网页结果
     */
    private synchronized void souSuoWb(String html, String pageId) {
        // synchronized makes page callbacks take turns on this activity, so jiShu and guoLvMap are
        // updated one page at a time. The raw HTML goes to TsApi.souSuo with the button key and
        // engine; status 200 carries a list of SearchVo under data.
        int code = -1;
        // 开始请求网络
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("anNiuBiaoZhi", GlobalData.kanShu);
        paramMap.put("core", core);
        paramMap.put("result", html);
        TsApi tsApi = new TsApi();
        Map<String, Object> result = (Map<String, Object>) tsApi.souSuo(paramMap);
        code = (Integer) result.get("status");
        if (code == 200) {
            String wangzhanMingcheng = GlobalData.getZiYuanName(GlobalData.kanShu + core);
            List<SearchVo> searchVoList = (List<SearchVo>) result.get("data");
            // An empty parsed list counts the page as finished; a non-empty page does not
            // decrement jiShu here.
            if (searchVoList.isEmpty()) {
                jiShu--;
                CommonUtil.i(tag, "第" + pageId + "页进来了=0，jiShu=" + jiShu);
            } else {
                // 页码
                final String yemaName = "来源：" + wangzhanMingcheng + "第" + pageId + "页";
                // searchVoMap holds only this page's new results keyed by SearchVo id, while
                // guoLvMap spans all pages keyed by domain. If pages 1 and 2 both link to the same
                // domain, only the page processed first keeps its entry.
                Map<String, SearchVo> searchVoMap = new HashMap<String, SearchVo>();
                // 循环插入
                for (SearchVo vo : searchVoList) {
                    // 判断是否在去过滤内容
                    if (KanShuWlLj.isGuoLvUrl(vo.getFromUrl())) {
                        continue;
                    }
                    String yuMing = "";
                    // 去页面域名
                    yuMing = YeWuUtil.getYuMing2(vo.getFromUrl());

                    // 解决重复内容
                    SearchVo searchVo = guoLvMap.get(yuMing);
                    if (searchVo != null) {
                        continue;
                    }
                    // 防止同页面或多个页面重复
                    guoLvMap.put(yuMing, vo);
                    searchVoMap.put(vo.getId(), vo);
                    // 设置页面
                    kshyVo.yeMaMap.put(vo.getId(), yemaName);
                }
                CommonUtil.i(tag, "第" + pageId + "页进来了=" + searchVoMap.size());
                // 转载到VO
                kshyVo.zhuanJiToSearchVo(searchVoMap);
            }
        } else {
            // A non-200 status also counts the page as finished, and the whole response is logged
            // as JSON.
            jiShu--;
            String msg = JSON.toJSONString(result);
            CommonUtil.i(tag, "第" + pageId + "页返回失败，jiShu=" + jiShu + "，" + msg);
        }
        // Once the count reaches zero, the spinner stop and dialog closing are posted through
        // GlobalData.handler rather than run inside this callback.
        if (jiShu == 0) {
            GlobalData.handler.post(new Runnable() {
                @Override
                public void run() {
                    // 结束后重置flag
                    XuanZhuanLuoJi.end();
                    // 关闭对话框
                    Util.guanBiDialog();
                    LoadingDialog.cancel();
                }
            });

        }
    }

    public void xiuTanClick(View view) {
        // Reopens the result popup with every domain-deduplicated result of the last search; an
        // empty map means nothing has arrived yet.
        if (guoLvMap.isEmpty()) {
            Util.showToast("没有获取到网页，请先点击搜索");
            return;
        }
        kshyVo.tanChuangWb(core, guoLvMap);
    }

    public void xiuTanShuaXinClick(View view) {
        // Reloads the last search's results without new engine requests: it clears kshyVo's
        // collected data, its adapter and GlobalData.albumWbErrorMap, feeds guoLvMap back through
        // zhuanJiToSearchVo and reopens the popup via tanChuangXc. Any exception closes the dialog
        // and shows a retry toast.
        try {
            if (guoLvMap.isEmpty()) {
                Util.showToast("没有获取到网页，请先点击搜索");
                return;
            }
            // Same busy guard as souSuoClick, so a reload does not clear data that kshyVo is still
            // filling.
            if (kshyVo.getActiveCount() > 0) {
                Util.showModal("上次的搜索结果，还在加载中。请稍等5秒。");
                return;
            }
            XuanZhuanLuoJi.start();
            LoadingDialog.show();
            // 显示加载图标
            kshyVo.jiaZaiId.setVisibility(View.VISIBLE);
            // 隐藏提示语
            kshyVo.tiShiTextId.setVisibility(View.GONE);

            kshyVo.dataMapTc.clear();
            kshyVo.huanYuanAdapter.clear();
            GlobalData.albumWbErrorMap.clear();
            // 转到转载逻辑
            kshyVo.zhuanJiToSearchVo(guoLvMap);

            kshyVo.tanChuangXc();

        } catch (Exception e) {
            Util.guanBiDialog();
            Util.showToast("出错，请重新试一下");
        }
    }

    public void baiDuClick(View view) {
        // Engine tabs pass tsFlag false, so with an empty box they only switch and save the
        // engine; the extra keywords stay allowed.
        souSuoClick(false, "baiDuMobileKsWb", true);
    }

    public void souGouClick(View view) {
        souSuoClick(false, "souGouKsWb", true);
    }

    public void yandexClick(View view) {
        souSuoClick(false, "yandexKsWb", true);
    }

    public void kuaKeClick(View view) {
        souSuoClick(false, "kuaKeKsWb", true);
    }

    public void biYingClick(View view) {
        souSuoClick(false, "biYingKsWb", true);
    }

    /**
     * 选择中按钮, 设置选中的样式
     */
    private void xuanZeAnNiu() {
        // 取消其他组件的选中状态
        int ziTiYanSe = Util.getZiTiYanSe(false);
        // Resets all five tabs to the normal text colour, then colours the active one; any unknown
        // core falls through to Baidu.
        baiDuId.setTextColor(ziTiYanSe);
        souGouId.setTextColor(ziTiYanSe);
        kuaKeId.setTextColor(ziTiYanSe);
        biYingId.setTextColor(ziTiYanSe);
        yandexId.setTextColor(ziTiYanSe);

        // 设置当前组件的被选中状态
        if ("souGouKsWb".equals(this.core)) {
            souGouId.setTextColor(Util.getZiTiYanSe(true));
        } else if ("kuaKeKsWb".equals(this.core)) {
            kuaKeId.setTextColor(Util.getZiTiYanSe(true));
        } else if ("biYingKsWb".equals(this.core)) {
            biYingId.setTextColor(Util.getZiTiYanSe(true));
        } else if ("yandexKsWb".equals(this.core)) {
            yandexId.setTextColor(Util.getZiTiYanSe(true));
        } else {
            baiDuId.setTextColor(Util.getZiTiYanSe(true));
        }
    }

    /**
     * 清空搜索历史
     */
    public void deleteClick(View view) {
        // Writes an empty JSON array rather than removing the file, so souSuoLiShiSelect reads an
        // empty list. SouSuoMapper.deleteExt gets the current time as its cutoff, where onCreate
        // uses now minus 50 hours.
        souSuoLiShiList.clear();
        String jsonStr = new JSONArray().toJSONString();
        FileUtil.saveFile("souSuoLiShiListStr", jsonStr);
        // 删除数据库
        SouSuoMapper.deleteExt("kanShuWb", new Date().getTime());
        souSuoLiShiSelect();
        Util.showToast("删除成功");
    }

    /**
     * 返回
     */
    @Override
    public void fanHuiId(View view) {
        // Dialogs are closed before finishing so none outlives the activity.
        Util.guanBiDialog();
        finish();
    }

    /**
     * 查询搜索历史
     */
    private void souSuoLiShiSelect() {
        // 搜索历史
        List<String> souSuoLiShiListNew = new ArrayList<String>();
        // 操作本地文件
        String jsonStr = FileUtil.readFile("souSuoLiShiListStr");
        // Missing or unparsable history leaves the list empty; a parse error is only logged.
        if (StringUtil.isNotEmpty(jsonStr)) {
            try {
                // 把jsonStr转换成字符串List集合
                souSuoLiShiListNew = JSON.parseObject(jsonStr, List.class);
            } catch (Exception e) {
                CommonUtil.i(tag, "", e);
            }
        }
        // 存储全局的
        souSuoLiShiList.clear();
        // 存储要显示到页面的
        final List<Map<String, Object>> souSuoLiShiDataList = new ArrayList<Map<String, Object>>();
        // 当前循环对象
        final List<String> relateTemp = souSuoLiShiListNew;
        // 循环
        for (int i = 0; i < relateTemp.size(); i++) {
            // 如果大于指定值就不要了
            if (i >= 10) {
                // Only the first 10 saved entries are shown and kept in souSuoLiShiList, even
                // though up to 11 may be stored.
                break;
            }
            // 块标题名称
            String kw = relateTemp.get(i);
            souSuoLiShiList.add(kw);
            Map<String, Object> titleMap = new HashMap<String, Object>();
            titleMap.put("titleText", kw);
            souSuoLiShiDataList.add(titleMap);
        }
        String[] keyTemp = {"titleText"};
        int[] idTemp = {R.id.titleTextId};
        // 创建SimpleAdapter对象，并且设置列表项布局
        SimpleAdapter adapter = new SimpleAdapter(this, souSuoLiShiDataList, R.layout.adapter_search_lishi, keyTemp, idTemp);
        // 设置适配器对象
        souSuoLiShiListId.setAdapter(adapter);

        //设置监听器
        souSuoLiShiListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // Reads from the list built for this adapter, so the position matches the row
                // shown; the search uses the current engine with the extra keywords.
                Map<String, Object> map = souSuoLiShiDataList.get(position);
                String text = (String) map.get("titleText");
                editTextId.setText(text);
                // 并且点击搜索
                souSuoClick(true, ActivitySouSuoWb2.this.core, true);
            }
        });
    }


    /**
     * 查询搜索提示词
     */
    public void souSuoTiShi(Map<String, String> paramMap) {
        // 创建一个Handler
        final Handler souSuoTiShiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A Handler made without a Looper binds to the creating thread; in this file
                // souSuoTiShi is called only from afterTextChanged, so results are applied on that
                // thread. Each keystroke starts its own request, and replies whose kw no longer
                // matches the box are dropped, so late answers for older text do not overwrite the
                // list.
                try {
                    Map<String, Object> resultMap = (Map) msg.obj;
                    int status = (Integer) resultMap.get("status");
                    // A non-200 reply leaves the previous suggestions in place.
                    if (status != 200) {
                        return;
                    }
                    // 只显示当前输入的提示词
                    if (!editTextId.getText().toString().equals(paramMap.get("kw"))) {
                        return;
                    }
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");

                    SimpleAdapter adapter = new SimpleAdapter(context, dataList, R.layout.adapter_search_lishi, new String[]{"titleText"}, new int[]{R.id.titleTextId});
                    souSuoTiShiListId.setAdapter(adapter);

                    //设置监听器
                    souSuoTiShiListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView,
                                                int position, long id) {
                            Map<String, Object> map = (Map<String, Object>) dataList.get(position);
                            String text = (String) map.get("titleText");
                            // A picked suggestion is searched with the current engine and without
                            // the extra keywords.
                            editTextId.setText(text);
                            // 点击搜索
                            souSuoClick(true, core, false);
                        }
                    });
                } catch (Exception e) {
                    Log.i(tag, "错误", e);
                }
            }
        };

        // 开启新线程
        new Thread() {
            @Override
            public void run() {
                try {
                    // The request runs off the calling thread, and only the message carrying its
                    // result goes back to the handler; errors are logged and no message is sent.
                    TsApi from = new TsApi();
                    Object resMap = from.souSuoTiShi(paramMap);
                    Message msg = Message.obtain();
                    msg.obj = resMap;
                    souSuoTiShiHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.i(tag, "错误", e);
                }
            }
        }.start();
    }

    /**
     * 打开设置页面
     */
    public void souSuoSheZhiClick(View view) {
        // Opens the settings screen, where values such as xiuTanFlag and the preload page count
        // are held in GlobalData.sheZhiVo.
        startActivity(new Intent(context, ActivitySheZhi.class));
    }

}
