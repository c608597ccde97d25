/*
 * Drives a book-reading screen with one of two page layouts, chosen in onCreate by yeMianInt: 1
 * gives vertical scrolling and any other value gives left-right paging. yeMianInt is never
 * assigned in this class, so it must be set before onCreate runs. The current book and chapter
 * come from GlobalData.searchVoKan and GlobalData.albumVoKan. zhongJian shows or hides the top and
 * bottom menus with slide animations. qiTaClick opens a settings dialog whose controls write into
 * GlobalData.sheZhiVo and persist it through save(). Most click handlers open another screen and
 * finish this one. setHuanCun runs a timer thread that uses GlobalData flags to decide when to
 * start the download service.
 */
package cn.ms.common.jicheng;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import cn.ms.common.luoji.AppSjLj;
import cn.ms.common.luoji.BoLuoJi;
import cn.ms.common.luoji.FenXiangLuoJi;
import cn.ms.common.luoji.GongGongLuoJi;
import cn.ms.common.luoji.WangPanAlBeiFenLj;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.fenye.NovelContentPage;
import cn.ms.pages.ActivityAi1KanShu;
import cn.ms.pages.ActivityAi2KanShu;
import cn.ms.pages.ActivityBeiJing;
import cn.ms.pages.ActivityJingHua;
import cn.ms.pages.ActivityKongBai1;
import cn.ms.pages.ActivityLingPai;
import cn.ms.pages.ActivityQuanWenSouSuo;
import cn.ms.pages.ActivitySheZhi;
import cn.ms.pages.ActivityShuQianGuanLi;
import cn.ms.pages.ActivitySouSuoWb;
import cn.ms.pages.ActivityZhuanJi;
import cn.ms.pages.ActivityZhuanJiXiaZai;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.FuZhiUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.PingMuUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;

public class KanShuJc extends MyActivity {
  public SearchVo searchVo;
  public Context context;
  /**
   * Log tag passed to CommonUtil.i by the error handlers and the cache timer thread.
   */
  private String tag = "KanShuJc接口";
  public ImageView shouCangImageId;
  public NovelContentPage pageVo;
  public TextView neiRongId;
  public TextView boSearchTitleId;

  /**
   * Shows the chapter's source URL. zhongJian fills it when the menu opens, and fuZhiClick copies
   * its text.
   */
  TextView dingBuUrlId;
  LinearLayout dingBu1Id;

  /**
   * True while the top and bottom menus are shown. Only zhongJian flips it, and it starts false to
   * match the menus hidden in onCreate.
   */
  public boolean isCaiDan;
  public LinearLayout topId;
  public LinearLayout tianJiaShuQianId;
  public LinearLayout diBuId;

  /**
   * Besides choosing the layout, any value other than 1 stops the font-size and line-spacing seek
   * bars from applying changes; touching them offers a switch to mode 1 instead.
   */
  public int yeMianInt;// 1为上下翻页，2为左右翻页
  /**
   * Vertical offset passed to getDiYiHangText1 to find the line the reader is on when switching to
   * paging mode.
   */
  public int jiLuIndexY;

  /**
   * Chapter read from GlobalData in onCreate; its page number and order number set the starting
   * position.
   */
  public AlbumVo albumVoTemp;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GlobalData.yeMian = "kanShuYeMian";
    this.context = this;
    // The layout must be set before any findViewById below, because every view lookup depends on
    // it.
    if (yeMianInt == 1) {
      setContentView(R.layout.activity_ai_1kan_shu);
    } else {
      setContentView(R.layout.activity_ai_2kan_shu);
    }

    topId = findViewById(R.id.topId);
    tianJiaShuQianId = findViewById(R.id.tianJiaShuQianId);
    diBuId = findViewById(R.id.diBuId);
    // Menus start hidden so their visibility agrees with isCaiDan being false.
    topId.setVisibility(View.GONE);
    tianJiaShuQianId.setVisibility(View.GONE);
    diBuId.setVisibility(View.GONE);

    this.shouCangImageId = findViewById(R.id.shouCangImageId);
    this.boSearchTitleId = findViewById(R.id.boSearchTitleId);
    this.dingBuUrlId = findViewById(R.id.dingBuUrlId);
    this.dingBu1Id = findViewById(R.id.dingBu1Id);
    TextView searchTitleId = findViewById(R.id.searchTitleId);
    View topYouId = findViewById(R.id.topYouId);
    View decorView = getWindow().getDecorView();
    // Content is drawn under the status bar, so the spacer and margins below make room for it by
    // hand.
    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    if (GlobalData.sheZhiVo.getYinCangFlag() == 1) {
      PingMuUtil.hideZtl();
    }
    PingMuUtil.hideDhl();

    // In portrait the top spacer always takes the status bar height. In landscape it does so only
    // when the bar is not hidden (yinCangFlag not 1); otherwise it keeps its layout height.
    // yinCangClick keeps this in step later.
    int ztlHeight = PingMuUtil.getZtlHeight2(this.context);
    if (PingMuUtil.isHengPing(this)) {
      if (GlobalData.sheZhiVo.getYinCangFlag() != 1) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dingBu1Id.getLayoutParams();
        lp.height = ztlHeight;
        dingBu1Id.setLayoutParams(lp);
      }
    } else {
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dingBu1Id.getLayoutParams();
      lp.height = ztlHeight;
      dingBu1Id.setLayoutParams(lp);
    }

    // The top menu is always pushed below the status bar, whether or not the bar is hidden.
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topId.getLayoutParams();
    lp.topMargin = ztlHeight;
    topId.setLayoutParams(lp);

    // A bottom margin is added only when a navigation bar height above zero is reported, so the
    // bottom menu clears it.
    int dhlHeight = PingMuUtil.getDhlHeight(context);
    if (dhlHeight > 0) {
      ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) diBuId.getLayoutParams();
      lp2.bottomMargin = dhlHeight;
      diBuId.setLayoutParams(lp2);
    }

    this.searchVo = GlobalData.searchVoKan;
    this.albumVoTemp = GlobalData.albumVoKan;
    // If either global is null, titles stay unset and the keep-screen-on flag is not applied.
    if (this.searchVo != null && this.albumVoTemp != null) {
      // 设置当前页的 pageNo =====================================
      this.searchVo.setPageNo(albumVoTemp.getPageNo());
      // The page number and order number are copied from the chapter so the book starts at that
      // chapter.
      ZhuanJiLuoJi.getInstance().setOrderNo(searchVo, albumVoTemp.getOrderNo());
      if (this.boSearchTitleId != null) {
        // The title reads as order number, a full-width colon, then the chapter title.
        this.boSearchTitleId.setText(albumVoTemp.getOrderNo() + "：" + albumVoTemp.getTitle());
      }
      searchTitleId.setText(this.searchVo.getTitle());

      // Records which book is open for caching code that reads GlobalData.searchIdHuanCun.
      GlobalData.searchIdHuanCun = this.searchVo.getId();
      // 设置收藏的颜色
      CommonUtil.shouCangShow(GlobalData.searchVoKan, shouCangImageId);
      // 进入本地书籍
      if (GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
        // Local books hide the top-right area and are counted under their core value rather than
        // the button marker.
        topYouId.setVisibility(View.GONE);
        CommonUtil.saveTongJiAnNiu(searchVo.getCore());
      } else {
        CommonUtil.saveTongJiAnNiu(searchVo.getAnNiuBiaoZhi());
      }
      CommonUtil.getGongGao(searchVo.getAnNiuBiaoZhi());

      // A changLiangFlag of 1 keeps the screen on. The flag is cleared in onDestroy and toggled by
      // changLiangClick.
      if (GlobalData.sheZhiVo.getChangLiangFlag() == 1) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The page marker is set again on every return to the foreground, not only on creation.
    GlobalData.yeMian = "kanShuYeMian";
    SearchVo searchVo = GlobalData.searchVoKan;
    AlbumVo albumVo = GlobalData.albumVoKan;
    // With no book or chapter loaded, the upgrade check and the automatic backup are skipped.
    if (searchVo == null || albumVo == null) {
      return;
    }

    GlobalData.huanHcStr = "";
    if (AppSjLj.isShengJi) {
      CommonUtil.shengJi(searchVo.getAnNiuBiaoZhi(), null);
    }

    // 自动上传备份
    WangPanAlBeiFenLj.uploadZiDong();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Clears the marker that save() sets. This class has no other reader of it.
    if (isUploadSheZhi) {
      isUploadSheZhi = false;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops keep-screen-on so it does not outlast this screen.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  // 收藏
  public void shouCangClick(View v) {
    CommonUtil.shouCangClick(this.searchVo, shouCangImageId);
  }

  // 换源
  public void huanYuanClick(View v) {
    // The search screen opens only when none exists, with the book title, a space and the narrator
    // as keyword. The album list and this screen close either way.
    if (ActivitySouSuoWb.instance == null) {
      Context context = GlobalData.contextTemp;
      Intent intent = new Intent(context, ActivitySouSuoWb.class);
      intent.putExtra("kw", searchVo.getTitle() + " " + searchVo.getZhuBo());
      context.startActivity(intent);
    }
    if (ActivityZhuanJi.instance != null) {
      ActivityZhuanJi.instance.finish();
    }
    this.finish();
  }

  public void xiaZaiClick(View v) {
    Util.guanBiDialog();

    Intent intent = new Intent(context, ActivityZhuanJiXiaZai.class);
    intent.putExtra("searchVoStr", JSON.toJSONString(this.searchVo));
    this.startActivity(intent);
  }

  // 全文搜索
  public void quanWenSouSuoClick(View v) {
    // Full-text search works only for locally imported books, so any other core shows a toast and
    // stops.
    if (!GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
      Util.showToast("本地导入的书籍，才支持全文搜索");
      return;
    }

    Util.guanBiDialog();
    // This screen closes before the check, so when a search screen already exists the user goes
    // back to it rather than to a new one.
    this.finish();
    if (ActivityQuanWenSouSuo.instance != null) {
      return;
    }
    Intent intent = new Intent(context, ActivityQuanWenSouSuo.class);
    this.startActivity(intent);
  }

  // 简繁切换
  public void jianFanClick(View v) {
    Util.guanBiDialog();
    try {
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();

          SearchVo php_vo = GlobalData.searchVoKan;
          String php_id = php_vo.getId();
          int php_oldDu = php_vo.getJianOrFan();

          // 更新所有的历史记录，简繁体
          for (SearchVo vo : GlobalData.liShiList) {
            if (vo.getId().equals(php_id)) {// 相等
              if (vo.getJianOrFan() == php_oldDu) {
                vo.setJianOrFan(which);
              }
              break;
            }
          }
          // 更新收藏，简繁体
          boolean shouCangFlag = GlobalData.shouCangMap.contains(php_id);
          if (shouCangFlag) {
            for (SearchVo vo : GlobalData.shouCangList) {
              if (vo.getId().equals(php_id)) {
                vo.setJianOrFan(which);
                // 更新到数据库
                ShouCangMapper.updateDan(vo);
                break;
              }
            }
          }

          // The book's own value is changed after the loops because they compare against its old
          // value. The reader then restarts through a blank screen with marker yueDuQi.
          php_vo.setJianOrFan(which);
          Intent intent = new Intent(context, ActivityKongBai1.class);
          intent.putExtra("biaoZhi", "yueDuQi");
          startActivity(intent);
          finish();
        }
      };

      String[] data = {"不转换", "转换为简体", "转换为繁体"};
      ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
          android.R.layout.simple_list_item_single_choice, data) {
        // Passes through to the default row view.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          View view = super.getView(position, convertView, parent);
          return view;
        }
      };

      // The current setting is used as the preselected row, so it is expected to lie between 0 and
      // 2.
      int mySetFanYeMoShi = GlobalData.searchVoKan.getJianOrFan();
      Util.beiJingQieHuan().setSingleChoiceItems(adapter, mySetFanYeMoShi, listener).setCancelable(true).show();

    } catch (Exception e) {
      CommonUtil.i(tag, "", e);
      Util.showModal("按钮-报错" + e.getMessage());
    }
  }

  // 书签管理
  public void shuQianGuanLiClick(View v) {
    Util.guanBiDialog();
    Intent intent = new Intent(context, ActivityShuQianGuanLi.class);
    startActivity(intent);
  }

  // 复制
  public void fuZhiClick(View v) {
    // Local books have no source link, so copying does nothing for them.
    if (GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
      return;
    }
    FuZhiUtil.set(dingBuUrlId.getText().toString());
    Util.showToast("复制链接成功");
  }

  // 听书
  public void tingShuClick(View v) {
    try {
      Util.guanBiDialog();
      SearchVo searchVoKan = GlobalData.searchVoKan;
      AlbumVo albumVoKan = GlobalData.albumVoKan;

      // The chapter's album id is handed to the TTS logic before jumping. This screen closes only
      // when tiaoNeiRong returns true, after the reading-screen state is cleared.
      TtsLxLj.setJinRu(albumVoKan.getAlbumId(), "1");
      // 跳转到内容
      boolean filterFlag = ZhuanJiLuoJi.getInstance().tiaoNeiRong(searchVoKan, albumVoKan);
      if (filterFlag) {
        GongGongLuoJi.clear(GlobalData.kanShu);
        this.finish();
      }
    } catch (Exception e) {
      CommonUtil.i(tag, "", e);
      Util.showModal("朗读失败" + e);
    }
  }

  // 朗读引擎
  public void langDuYinQingClick(View v) {
    TtsLxLj.langDuYinQing();
  }

  // 列表 AlbumVoKan
  public void lieBiaoClick(View v) {
    Util.guanBiDialog();
    // If the album list is already open, closing this screen returns to it; otherwise it is opened
    // first.
    if (ActivityZhuanJi.instance != null) {
      finish();
    } else {
      ZhuanJiLuoJi.getInstance().tiaoZhuanJi(GlobalData.searchVoKan);
      finish();
    }
  }

  public void zhongJian() {
    // When CommonUtil.quChong returns true for this key, the toggle is skipped.
    if (CommonUtil.quChong("kanShuZhongJian", 200)) {
      return;
    }

    TranslateAnimation animation;
    TranslateAnimation animation2;
    if (isCaiDan) {
      isCaiDan = false;
      this.topId.setVisibility(View.GONE);
      this.tianJiaShuQianId.setVisibility(View.GONE);
      this.diBuId.setVisibility(View.GONE);

      // Hiding slides the top menu up by its own height and the bottom menu down by its own
      // height, from their resting place.
      animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
          0, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -this.topId.getHeight());
      animation2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
          0, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, this.diBuId.getHeight());

      // With hiding enabled the status bar is hidden again; otherwise it is left shown with a
      // transparent colour.
      if (GlobalData.sheZhiVo.getYinCangFlag() == 1) {
        PingMuUtil.hideZtl();
      } else {
        getWindow().setStatusBarColor(this.context.getResources().getColor(R.color.touMingCss));
      }
      PingMuUtil.hideDhl();
    } else {
      isCaiDan = true;
      this.topId.setVisibility(View.VISIBLE);
      this.tianJiaShuQianId.setVisibility(View.VISIBLE);
      this.diBuId.setVisibility(View.VISIBLE);

      // Showing is the reverse: each menu starts one height off screen and slides to zero.
      animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
          0, Animation.ABSOLUTE, -this.topId.getHeight(), Animation.ABSOLUTE, 0f);
      animation2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
          0, Animation.ABSOLUTE, this.diBuId.getHeight(), Animation.ABSOLUTE, 0f);

      if (GlobalData.sheZhiVo.getYinCangFlag() == 1) {
        PingMuUtil.showZtl();
      }

      PingMuUtil.showDhl();

      // Night mode selects black menus and system bars; otherwise white. The bookmark button
      // background matches.
      int color;
      if (GlobalData.isYeJian) {
        color = this.context.getResources().getColor(R.color.heiSeCss);
        this.tianJiaShuQianId.setBackgroundResource(R.drawable.button_yuan_hei);
      } else {
        color = this.context.getResources().getColor(R.color.baiSeCss);
        this.tianJiaShuQianId.setBackgroundResource(R.drawable.button_yuan_bai);
      }

      this.topId.setBackgroundColor(color);
      this.diBuId.setBackgroundColor(color);
      this.getWindow().setStatusBarColor(color);
      this.getWindow().setNavigationBarColor(color);
      // The empty listener makes the bottom bar consume taps so they do not reach the content
      // beneath it.
      this.diBuId.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });

      // The source URL is refreshed each time the menu opens, except for local books.
      if (!GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
        this.dingBuUrlId.setText(GlobalData.albumVoKan.getFromUrl());
      }
    }
    // Both slides last 200 ms and slow down toward their end.
    animation.setDuration(200);
    animation.setInterpolator(new DecelerateInterpolator());
    this.topId.startAnimation(animation);

    animation2.setDuration(200);
    animation2.setInterpolator(new DecelerateInterpolator());
    this.diBuId.startAnimation(animation2);
  }

  public void qiTaClick(View v) {
    // Toggles the menu first, so the menu that holds this button is closed when the dialog opens.
    this.zhongJian();
    View dialogView = Util.getDialog(context, R.layout.dialog_kanshu_qita);

    // Kept in fields so yinCangClick and changLiangClick can update them; those handlers need this
    // dialog to have been opened first.
    this.yinCangSwitchId = dialogView.findViewById(R.id.yinCangSwitchId);
    this.yinCangStateId = dialogView.findViewById(R.id.yinCangStateId);
    if (GlobalData.sheZhiVo.getYinCangFlag() == 1) {
      this.yinCangSwitchId.setChecked(true);
      this.yinCangStateId.setText("已打开");
    } else {
      this.yinCangSwitchId.setChecked(false);
      this.yinCangStateId.setText("已关闭");
    }

    this.changLiangSwitchId = dialogView.findViewById(R.id.changLiangSwitchId);
    this.changLiangStateId = dialogView.findViewById(R.id.changLiangStateId);
    if (GlobalData.sheZhiVo.getChangLiangFlag() == 1) {
      this.changLiangSwitchId.setChecked(true);
      this.changLiangStateId.setText("已打开");
    } else {
      this.changLiangSwitchId.setChecked(false);
      this.changLiangStateId.setText("已关闭");
    }

    RadioGroup fanYeGroupId = dialogView.findViewById(R.id.fanYeGroupId);
    // Mode 1 checks fanYe1; any other value checks fanYe2.
    int checkId = (1 == GlobalData.sheZhiVo.getFanYeMoShi()) ? R.id.fanYe1 : R.id.fanYe2;
    fanYeGroupId.check(checkId);
    fanYeGroupId.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        Util.guanBiDialog();

        // Each radio button's tag holds its mode number; a tag that is not numeric makes
        // Integer.valueOf throw.
        RadioButton rb = dialogView.findViewById(checkedId);
        String tag = rb.getTag().toString();
        Integer fanYeMoShi = Integer.valueOf(tag);
        GlobalData.sheZhiVo.setFanYeMoShi(fanYeMoShi);
        save();

        Intent intent;
        // The current place is captured into TtsLxLj.duanText before switching. Going to mode 1
        // takes the start of the current page; going to paging takes the line at jiLuIndexY in the
        // scrolling text.
        if (fanYeMoShi == 1) {
          TtsLxLj.duanText = getDiYiHangText2();
          intent = new Intent(context, ActivityAi1KanShu.class);
        } else {
          TtsLxLj.duanText = getDiYiHangText1(neiRongId, jiLuIndexY);
          intent = new Intent(context, ActivityAi2KanShu.class);
        }
        context.startActivity(intent);
        finish();
      }
    });

    SheZhiVo sheZhiVo = GlobalData.sheZhiVo;
    TextView ziTiDaXiaoTextId = dialogView.findViewById(R.id.ziTiDaXiaoTextId);
    ziTiDaXiaoTextId.setText("字体大小 " + sheZhiVo.getZiTiDaXiao());

    SeekBar ziTiDaXiaoSbId = dialogView.findViewById(R.id.ziTiDaXiaoSbId);
    ziTiDaXiaoSbId.setProgress(sheZhiVo.getZiTiDaXiao());
    ziTiDaXiaoSbId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (yeMianInt == 1) {
          int progress = seekBar.getProgress();
          sheZhiVo.setZiTiDaXiao(progress);
          save();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // In paging mode, touching the bar instead offers to switch to vertical mode, saving mode
        // 1 and carrying the page start over.
        if (yeMianInt != 1) {// 此时为左右翻页
          DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              GlobalData.sheZhiVo.setFanYeMoShi(1);
              save();
              TtsLxLj.duanText = getDiYiHangText2();
              Intent intent = new Intent(context, ActivityAi1KanShu.class);
              context.startActivity(intent);
              finish();
            }
          };
          Util.showModalQuXiao("修改字体大小：需要跳转到上下翻页模式，是否跳转？", listener, false);

        }
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (yeMianInt == 1) {
          // Previews live; TextView.setTextSize with a bare float uses scaled pixels, so progress
          // 18 means 18 sp.
          neiRongId.setTextSize(seekBar.getProgress());

          int progress1 = seekBar.getProgress();
          ziTiDaXiaoTextId.setText("字体大小 " + progress1);
        }
      }
    });

    TextView hangJuTextId = dialogView.findViewById(R.id.hangJuTextId);
    hangJuTextId.setText("行距 " + sheZhiVo.getHangJu());

    SeekBar hangJuSbId = dialogView.findViewById(R.id.hangJuSbId);
    hangJuSbId.setProgress(sheZhiVo.getHangJu());
    hangJuSbId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (yeMianInt == 1) {
          // Extra spacing is progress times 10 with multiplier 0.0f; progress 3 gives 30.
          neiRongId.setLineSpacing(seekBar.getProgress() * 10, 0.0f);

          int progress = seekBar.getProgress();
          sheZhiVo.setHangJu(progress);
          save();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        if (yeMianInt != 1) {// 此时为左右翻页
          DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              GlobalData.sheZhiVo.setFanYeMoShi(1);
              save();
              TtsLxLj.duanText = getDiYiHangText2();
              Intent intent = new Intent(context, ActivityAi1KanShu.class);
              context.startActivity(intent);
              finish();
            }
          };
          Util.showModalQuXiao("修改行距：需要跳转到上下翻页模式，是否跳转？", listener, false);

        }
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (yeMianInt == 1) {
          neiRongId.setLineSpacing(seekBar.getProgress() * 10, 0.0f);
          int progress1 = seekBar.getProgress();
          hangJuTextId.setText("行距 " + progress1);
        }
      }
    });

    // 背景
    View beiJingId = dialogView.findViewById(R.id.beiJingId);
    beiJingId.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Util.guanBiDialog();
        Intent intent = new Intent(context, ActivityBeiJing.class);
        intent.putExtra("yeMian", "ActivityAiKanShu");
        startActivity(intent);
        if (ActivityZhuanJi.instance != null) {
          ActivityZhuanJi.instance.finish();
        }
        finish();
      }
    });
    // 设置
    View sheZhiId = dialogView.findViewById(R.id.sheZhiId);
    // Same flow as the background option, but for the settings screen.
    sheZhiId.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Util.guanBiDialog();
        Intent intent = new Intent(context, ActivitySheZhi.class);
        intent.putExtra("yeMian", "kanShuYeMian");
        startActivity(intent);
        if (ActivityZhuanJi.instance != null) {
          ActivityZhuanJi.instance.finish();
        }
        finish();
      }
    });

  }

  private Switch yinCangSwitchId;
  private TextView yinCangStateId;

  /**
   * A yinCangFlag of 1 hides the status bar and 2 shows it. In landscape the top spacer switches
   * between the status bar height and 0; portrait keeps the spacer. The dialog fields must already
   * be set by qiTaClick.
   */
  public void yinCangClick(View v) {
    if (GlobalData.sheZhiVo.getYinCangFlag() == 1) {
      this.yinCangStateId.setText("已关闭");
      this.yinCangSwitchId.setChecked(false);
      GlobalData.sheZhiVo.setYinCangFlag(2);

      this.getWindow().setStatusBarColor(this.context.getResources().getColor(R.color.touMingCss));
      PingMuUtil.showZtl();

      if (PingMuUtil.isHengPing(this)) {
        int ztlHeight = PingMuUtil.getZtlHeight2(this.context);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dingBu1Id.getLayoutParams();
        lp.height = ztlHeight;
        dingBu1Id.setLayoutParams(lp);
      }
    } else {
      this.yinCangStateId.setText("已打开");
      this.yinCangSwitchId.setChecked(true);
      GlobalData.sheZhiVo.setYinCangFlag(1);
      PingMuUtil.hideZtl();

      if (PingMuUtil.isHengPing(this)) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dingBu1Id.getLayoutParams();
        lp.height = 0;
        dingBu1Id.setLayoutParams(lp);
      }
    }
    this.save();
  }

  private Switch changLiangSwitchId;
  private TextView changLiangStateId;

  // 长亮
  public void changLiangClick(View v) {
    // Flag 1 adds keep-screen-on and flag 2 clears it; either way the switch, label and saved
    // settings follow.
    if (GlobalData.sheZhiVo.getChangLiangFlag() == 1) {
      GlobalData.sheZhiVo.setChangLiangFlag(2);
      this.changLiangSwitchId.setChecked(false);
      this.changLiangStateId.setText("已关闭");
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      GlobalData.sheZhiVo.setChangLiangFlag(1);
      this.changLiangSwitchId.setChecked(true);
      this.changLiangStateId.setText("已打开");
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    this.save();
  }

  /**
   * Book and chapter go over as JSON strings with the chosen text, and this screen closes.
   */
  public void jingHua(String duanText) {
    Intent intent = new Intent(context, ActivityJingHua.class);
    intent.putExtra("duanText", duanText);
    intent.putExtra("searchVoStr", JSON.toJSONString(GlobalData.searchVoKan));
    intent.putExtra("albumVoStr", JSON.toJSONString(GlobalData.albumVoKan));
    context.startActivity(intent);
    finish();
  }

  // 分享
  public void fenXiangClick(View v) {
    Util.guanBiDialog();
    FenXiangLuoJi.set(searchVo);
  }

  public void zhuanLingPaiClick(View v) {
    Intent intent = new Intent(this.context, ActivityLingPai.class);
    this.startActivity(intent);
  }

  /**
   * Set by save() and cleared in onPause.
   */
  private boolean isUploadSheZhi = false;

  /**
   * The whole settings object is written as JSON under key sheZhiVoStr. On failure a modal is
   * shown, but the flag is already true.
   */
  public void save() {
    try {
      isUploadSheZhi = true;
      FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
    } catch (Exception e) {
      Util.showModal("保存设置报错");
    }
  }


  public void setHuanCun() {
    // Local books are skipped unless the chapter's beiYong1 is .pdf.
    if (GlobalData.kanShuBenDi.equals(this.searchVo.getCore())) {// 本地数据 且 不是pdf文件，就过滤
      if (!".pdf".equals(GlobalData.albumVoKan.getBeiYong1())) {
        return;
      }
    }

    // The timer does not start while the cache or download tool is running.
    if (GlobalData.huanCunStates) {
      CommonUtil.i("", "缓存工具正在运行中，不启动缓存器！！！");
      return;
    }
    if (GlobalData.xiaZaiStates) {
      CommonUtil.i("", "下载工具正在运行中，不启动缓存器！！！");
      return;
    }

    // 延时启动-线程重复,过滤掉
    if (GlobalData.abcTime != 0) {
      CommonUtil.i(tag, "延时启动-线程重复,过滤掉");
      return;
    }

    new Thread() {
      @Override
      public void run() {
        // Counting restarts at zero, and kanShuHcFlag lets other code stop the loop by clearing
        // it.
        GlobalData.abcTime = 0;
        GlobalData.kanShuHcFlag = true;
        while (GlobalData.kanShuHcFlag) {
          try {
            Thread.sleep(500);
            // Every 500 ms tick adds one while the flag holds and kanShuJkValue is not 2. At tick
            // 30, about 15 s, the download service starts, but only if kanShuJkValue is 1. It is
            // posted to GlobalData.handler rather than called from this thread.
            if (GlobalData.kanShuHcFlag && GlobalData.kanShuJkValue != 2) {
              GlobalData.abcTime = GlobalData.abcTime + 1;
              if (GlobalData.abcTime != 30) {
                continue;
              }
              // 延时到点后启动下载服务
              if (GlobalData.kanShuJkValue == 1) {
                GlobalData.handler.post(new Runnable() {
                  @Override
                  public void run() {
                    BoLuoJi.xiaZaiServiceQiDong(GlobalData.searchVoKan);
                  }
                });
              }
            }
          } catch (Exception e) {
          }
          // Reached on the thirtieth tick, when the flag is cleared, when kanShuJkValue is 2, or
          // after an exception; each ends the loop.
          break;
        }

        // Reset so that the guard in a later setHuanCun call lets a new thread start.
        GlobalData.abcTime = 0;
        CommonUtil.i(tag, "延时启动-线程停止");
      }
    }.start();
  }

  public String getDiYiHangText1(TextView textView, int y) {
    Layout layout = textView.getLayout();
    if (layout == null) {
      return "";
    }

    String duanText = "";
    int lineCount = layout.getLineCount();

    boolean findFlag = false;
    for (int i = 0; i < lineCount; i++) {
      int lineTop = layout.getLineTop(i);
      int lineBottom = layout.getLineBottom(i);
      if (findFlag || (y >= lineTop && y <= lineBottom)) {
        findFlag = true;
        int start = layout.getLineStart(i);
        int end = layout.getLineEnd(i);
        CharSequence subSequence = textView.getText().subSequence(start, end);
        duanText = subSequence.toString();
        if (!StringUtil.isEmpty(duanText)) {
          return duanText;
        }
      }
    }
    return "";
  }

  /**
   * Needs pageVo set. Trims the page, removes double full-width indent spaces, keeps text before
   * the first newline, then at most 10 characters, and trims again. "Hello world again\nnext"
   * gives "Hello worl".
   */
  public String getDiYiHangText2() {
    String duanText = pageVo.getPage_content().trim();
    duanText = duanText.replace("　　", "");// 全角排版
    int indexOf = duanText.indexOf("\n");
    if (indexOf != -1) {
      duanText = duanText.substring(0, indexOf);
    }

    int len = duanText.length();
    if (len > 10) {
      duanText = duanText.substring(0, 10);
    } else {
      duanText = duanText.substring(0, len);
    }

    return duanText.trim();
  }

}
