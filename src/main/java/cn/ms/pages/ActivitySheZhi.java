/*
 * Shows and edits the app's settings held in the shared GlobalData.sheZhiVo object. onCreate
 * copies each stored value into its switch or label, and each click handler toggles or picks a
 * value, updates the views, and calls save(). save() writes the whole object as JSON through
 * FileUtil under the name "sheZhiVoStr". The two night-pause text fields only mark isSave, so
 * their edits are written by onPause. Leaving through back or fanHuiId returns to a reading
 * activity when the screen was opened from one.
 */
package cn.ms.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.TongZhiUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;

/**
 * Every on/off setting here uses 1 for on; a click that turns one off stores 2. On load, any value
 * other than 1 shows as off.
 */
public class ActivitySheZhi extends MyActivity {

    /**
     * Switches that mirror the flags in GlobalData.sheZhiVo. Handlers set them with setChecked so
     * the display follows the stored flag rather than the tap alone.
     */
    Switch tongShiTingSwitchId,tongShiTingZqSwitchId,huanCunSwitchId,lanYaZanTingSwitchId,lanYaXiaSwitchId,yeJianZanTingSwitchId,
            boFangJinDuSwitchId,diBuSwitchId,youBianSwitchId,zuoBianSwitchId,volumeSwitchId,xiaZaiStId,riZhiSwitchId,yueDuMoShiSwitchId;
    /**
     * Labels written alongside some switches, showing the on or off text, plus three labels that
     * show the currently chosen numeric values.
     */
    TextView tongShiTingStateId,tongShiTingZqStateId,huanCunStateId,lanYaStateId,lanYaXiaId,yuJiaZaiTextId,xiaZaiStateId,
            zhuiGengKanId,kanKjId;
    /**
     * Extra "yeMian" from the launching intent. It may be null, and it is only compared with
     * "kanShuYeMian" in fanHuiId.
     */
    String yeMian;
    /**
     * isUpload is set by every save() call. isSave is set only by the hour and minute text
     * watchers, and onPause reads it to decide whether those edits still need writing.
     */
    boolean isUpload,isSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_she_zhi);

        kanKjId = findViewById(R.id.kanKjId);
        zhuiGengKanId = findViewById(R.id.zhuiGengKanId);
        yeMian = getIntent().getStringExtra("yeMian");

        // Both labels join a fixed prefix with the stored number, and the dialog handlers rebuild
        // them the same way after a change.
        kanKjId.setText("看书缓存-空间大小修改：" + GlobalData.sheZhiVo.getKanShuHuanCun());
        zhuiGengKanId.setText("追更模式-数量修改：" + GlobalData.sheZhiVo.getZhuiGengKanSize());

        xiaZaiStId = findViewById(R.id.xiaZaiStId);
        xiaZaiStateId = findViewById(R.id.xiaZaiStateId);
        if (GlobalData.sheZhiVo.getXiaZaiDeleteFlag() == 1) {
            xiaZaiStateId.setText("已打开");
            xiaZaiStId.setChecked(true);
        } else {
            xiaZaiStateId.setText("已关闭");
            xiaZaiStId.setChecked(false);
        }

        yuJiaZaiTextId = findViewById(R.id.yuJiaZaiTextId);
        // Concatenating with an empty string turns the stored int into text for setText.
        yuJiaZaiTextId.setText("" + GlobalData.sheZhiVo.getYuJiaZaiValue());

        tongShiTingSwitchId = findViewById(R.id.tongShiTingSwitchId);
        tongShiTingStateId = findViewById(R.id.tongShiTingStateId);
        if (GlobalData.sheZhiVo.getTongShiFlag() == 1) {
            tongShiTingStateId.setText("已打开");
            tongShiTingSwitchId.setChecked(true);
        } else {
            tongShiTingStateId.setText("已关闭");
            tongShiTingSwitchId.setChecked(false);
        }
        tongShiTingZqSwitchId = findViewById(R.id.tongShiTingZqSwitchId);
        tongShiTingZqStateId = findViewById(R.id.tongShiTingZqStateId);
        if (GlobalData.sheZhiVo.getTongShiZqFlag() == 1) {
            tongShiTingZqStateId.setText("已打开");
            tongShiTingZqSwitchId.setChecked(true);
        } else {
            tongShiTingZqStateId.setText("已关闭");
            tongShiTingZqSwitchId.setChecked(false);
        }

        lanYaStateId = findViewById(R.id.lanYaStateId);
        lanYaZanTingSwitchId = findViewById(R.id.lanYaZanTingSwitchId);
        if (GlobalData.sheZhiVo.getLanYaDuanKaiFlag() == 1) {
            lanYaStateId.setText("已打开");
            lanYaZanTingSwitchId.setChecked(true);
        } else {
            lanYaStateId.setText("已关闭");
            lanYaZanTingSwitchId.setChecked(false);
        }

        lanYaXiaId = findViewById(R.id.lanYaXiaId);
        lanYaXiaSwitchId = findViewById(R.id.lanYaXiaSwitchId);
        if (GlobalData.sheZhiVo.getLanYaXiaFlag() == 1) {
            lanYaXiaId.setText("已打开");
            lanYaXiaSwitchId.setChecked(true);
        } else {
            lanYaXiaId.setText("已关闭");
            lanYaXiaSwitchId.setChecked(false);
        }

        huanCunSwitchId = findViewById(R.id.huanCunSwitchId);
        huanCunStateId = findViewById(R.id.huanCunStateId);
        if (GlobalData.sheZhiVo.getHuanCunFlag() == 1) {
            huanCunStateId.setText("已打开");
            huanCunSwitchId.setChecked(true);
        } else {
            huanCunStateId.setText("已关闭");
            huanCunSwitchId.setChecked(false);
        }

        yeJianZanTingSwitchId = findViewById(R.id.yeJianZanTingSwitchId);
        // This switch has no text label, so only its checked state is set.
        if (GlobalData.sheZhiVo.getYeJianZanTingFlagA() == 1) {
            yeJianZanTingSwitchId.setChecked(true);
        } else {
            yeJianZanTingSwitchId.setChecked(false);
        }

        // Declared final so the anonymous watcher below can call setText on it.
        final EditText xiaoShiTextId = findViewById(R.id.xiaoShiTextId);
        xiaoShiTextId.setText("" + GlobalData.sheZhiVo.getYeJianZanTingHours());
        xiaoShiTextId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied field changes nothing, so clearing the box before typing a new value
                // keeps the old setting.
                String  str = editable.toString();
                if (StringUtil.isNotEmpty(str)) {
                    Integer hours = Integer.valueOf(str);
                    // Hours 0 to 7 and 20 to 24 are accepted; 8 to 19 or anything above 24 is
                    // replaced by 20. Typing 12 shows the toast and sets the text to "20". That
                    // setText runs this watcher again, which stores 20 and sets isSave. The outer
                    // call then finds 20 already stored and returns.
                    if ((hours > 7 && hours < 20)
                            || (hours > 24)) {
                        Util.showToast("请重新输入：时间范围，晚上20点至第二天7点");
                        hours = 20;
                        xiaoShiTextId.setText(hours + "");
                    }
                    // 24 is stored as 0, so 24 and 0 mean the same midnight hour.
                    if (hours == 24) {
                        hours = 0;
                        xiaoShiTextId.setText(0 + "");
                    }
                    // Skipping an unchanged value keeps isSave false, so onPause does not write
                    // for it.
                    if (hours == GlobalData.sheZhiVo.getYeJianZanTingHours()) {
                        return;
                    }
                    GlobalData.sheZhiVo.setYeJianZanTingHours(hours);
                    isSave = true;
                }
            }
        });


        final EditText fenTextId = findViewById(R.id.fenTextId);
        fenTextId.setText("" + GlobalData.sheZhiVo.getYeJianZanTingFen());
        fenTextId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String  str = editable.toString();
                if (StringUtil.isNotEmpty(str)) {
                    Integer fen = Integer.valueOf(str);
                    // Minutes above 59 are clamped. Typing 75 rewrites the field to "59", which
                    // re-enters the watcher and stores 59.
                    if (fen > 59) {
                        fen = 59;
                        fenTextId.setText(fen + "");
                    }
                    if (fen == GlobalData.sheZhiVo.getYeJianZanTingFen()) {
                        return;
                    }
                    GlobalData.sheZhiVo.setYeJianZanTingFen(fen);
                    isSave = true;
                }
            }
        });


        yueDuMoShiSwitchId = findViewById(R.id.yueDuMoShiSwitchId);
        if (GlobalData.sheZhiVo.getYueDuMoShi() == 1) {
            yueDuMoShiSwitchId.setChecked(true);
        } else {
            yueDuMoShiSwitchId.setChecked(false);
        }

        boFangJinDuSwitchId = findViewById(R.id.boFangJinDuSwitchId);
        if (GlobalData.sheZhiVo.getBoFangJinDuFlag() == 1) {
            boFangJinDuSwitchId.setChecked(true);
        } else {
            boFangJinDuSwitchId.setChecked(false);
        }

        // The log switch is looked up only when the user's IsTiaoShiLog is "1". Otherwise its row
        // and divider are hidden and riZhiSwitchId stays null, which riZhiClick relies on, since
        // it calls setChecked on that field.
        if ("1".equals(GlobalData.sysUserVo.getIsTiaoShiLog())) {
            riZhiSwitchId = findViewById(R.id.riZhiSwitchId);
            if (GlobalData.sheZhiVo.getRiZhiFlag() == 1) {
                riZhiSwitchId.setChecked(true);
            } else {
                riZhiSwitchId.setChecked(false);
            }
        } else {
            findViewById(R.id.riZhiLayId).setVisibility(View.GONE);
            findViewById(R.id.riZhiXianId).setVisibility(View.GONE);
        }

        // Of these four page-turn switches, the three side and bottom ones are kept exclusive by
        // their click handlers. The volume one is independent.
        youBianSwitchId = findViewById(R.id.youBianSwitchId);
        if (GlobalData.sheZhiVo.getYouBianFanYe() == 1) {
            youBianSwitchId.setChecked(true);
        } else {
            youBianSwitchId.setChecked(false);
        }
        zuoBianSwitchId = findViewById(R.id.zuoBianSwitchId);
        if (GlobalData.sheZhiVo.getZuoBianFanYe() == 1) {
            zuoBianSwitchId.setChecked(true);
        } else {
            zuoBianSwitchId.setChecked(false);
        }
        diBuSwitchId = findViewById(R.id.diBuSwitchId);
        if (GlobalData.sheZhiVo.getDiBuFanYe() == 1) {
            diBuSwitchId.setChecked(true);
        } else {
            diBuSwitchId.setChecked(false);
        }
        volumeSwitchId = findViewById(R.id.volumeSwitchId);
        if (GlobalData.sheZhiVo.getVolumeFanYe() == 1) {
            volumeSwitchId.setChecked(true);
        } else {
            volumeSwitchId.setChecked(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Toggle and dialog handlers already save at once. This covers the hour and minute fields,
        // which only set isSave.
        if (isSave) {
            save();
        }
    }

    public void huanCunClick(View v) {
        // The switch is first forced back to checked. When caching is on, only the listener passed
        // to the confirmation dialog turns it off, so the switch keeps showing on until that
        // listener runs. When caching is off, this line already shows the new on state, so the
        // else branch only changes the label and flag.
        huanCunSwitchId.setChecked(true);
        if (GlobalData.sheZhiVo.getHuanCunFlag() == 1) {
            Util.showModalQuXiao("关闭缓存后，会导致经常播放失败。因为有些手机锁屏后就断网了。是否关闭？？？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    huanCunStateId.setText("已关闭");
                    huanCunSwitchId.setChecked(false);
                    GlobalData.sheZhiVo.setHuanCunFlag(2);
                    save();
                }
            });
        } else {
            huanCunStateId.setText("已打开");
            GlobalData.sheZhiVo.setHuanCunFlag(1);
            save();
        }
    }

    /**
     * Turning this on also turns tongShiTingZq off, while turning it off leaves that one alone.
     * Together with tongShiTingZqClick, this keeps at most one of the two on.
     */
    public void tongShiTingClick(View v) {
        if (GlobalData.sheZhiVo.getTongShiFlag() == 1) {
            tongShiTingStateId.setText("已关闭");
            tongShiTingSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setTongShiFlag(2);
        } else {
            tongShiTingStateId.setText("已打开");
            tongShiTingSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setTongShiFlag(1);
            tongShiTingZqStateId.setText("已关闭");
            tongShiTingZqSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setTongShiZqFlag(2);
        }
        save();
    }

    /**
     * Mirror of tongShiTingClick: switching on forces tongShiFlag to 2, so the two modes never end
     * up both on through these handlers.
     */
    public void tongShiTingZqClick(View v) {
        if (GlobalData.sheZhiVo.getTongShiZqFlag() == 1) {
            tongShiTingZqStateId.setText("已关闭");
            tongShiTingZqSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setTongShiZqFlag(2);
        } else {
            tongShiTingZqStateId.setText("已打开");
            tongShiTingZqSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setTongShiZqFlag(1);
            tongShiTingStateId.setText("已关闭");
            tongShiTingSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setTongShiFlag(2);
        }
        save();
    }

    public void lanYaZanTingClick(View v) {
        if (GlobalData.sheZhiVo.getLanYaDuanKaiFlag() == 1) {
            lanYaStateId.setText("已关闭");
            lanYaZanTingSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setLanYaDuanKaiFlag(2);
            // Besides storing the flag, this applies the choice to the player at once through
            // ExoUtil, so it takes effect without a restart.
            ExoUtil.setHandleAudioBecomingNoisy(false);
        } else {
            lanYaStateId.setText("已打开");
            lanYaZanTingSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setLanYaDuanKaiFlag(1);
            ExoUtil.setHandleAudioBecomingNoisy(true);
        }
        save();
    }

    public void yeJianZanTingClick(View v) {
        if (GlobalData.sheZhiVo.getYeJianZanTingFlagA() == 1) {
            yeJianZanTingSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setYeJianZanTingFlagA(2);
        } else {
            yeJianZanTingSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setYeJianZanTingFlagA(1);
        }
        save();
    }

    public void yueDuMoShiClick(View v) {
        if (GlobalData.sheZhiVo.getYueDuMoShi() == 1) {
            yueDuMoShiSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setYueDuMoShi(2);
        } else {
            yueDuMoShiSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setYueDuMoShi(1);
        }
        save();
    }

    /**
     * First clears the left and bottom modes, then toggles the right one. Tapping while right is
     * on leaves all three off; tapping while it is off makes it the only one on.
     */
    public void youBianFanYeClick(View v) {
        if (GlobalData.sheZhiVo.getZuoBianFanYe() == 1) {
            zuoBianSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setZuoBianFanYe(2);
        }
        if (GlobalData.sheZhiVo.getDiBuFanYe() == 1) {
            diBuSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setDiBuFanYe(2);
        }
        if (GlobalData.sheZhiVo.getYouBianFanYe() == 1) {
            youBianSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setYouBianFanYe(2);
        } else {
            youBianSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setYouBianFanYe(1);
        }
        save();
    }

    /**
     * Same pattern as youBianFanYeClick, with left as the mode being toggled and right and bottom
     * cleared first.
     */
    public void zuoBianFanYeClick(View v) {
        if (GlobalData.sheZhiVo.getYouBianFanYe() == 1) {
            youBianSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setYouBianFanYe(2);
        }
        if (GlobalData.sheZhiVo.getDiBuFanYe() == 1) {
            diBuSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setDiBuFanYe(2);
        }
        if (GlobalData.sheZhiVo.getZuoBianFanYe() == 1) {
            zuoBianSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setZuoBianFanYe(2);
        } else {
            zuoBianSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setZuoBianFanYe(1);
        }
        save();
    }
    /**
     * Same pattern again, for the bottom mode; the left and right modes are cleared first.
     */
    public void diBuFanYeClick(View v) {
        if (GlobalData.sheZhiVo.getZuoBianFanYe() == 1) {
            zuoBianSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setZuoBianFanYe(2);
        }
        if (GlobalData.sheZhiVo.getYouBianFanYe() == 1) {
            youBianSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setYouBianFanYe(2);
        }
        if (GlobalData.sheZhiVo.getDiBuFanYe() == 1) {
            diBuSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setDiBuFanYe(2);
        } else {
            diBuSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setDiBuFanYe(1);
        }
        save();
    }

    /**
     * Not part of the three-way exclusion, so it can be on alongside any other page-turn mode.
     */
    public void volumeFanYeClick(View v) {
        if (GlobalData.sheZhiVo.getVolumeFanYe() == 1) {
            volumeSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setVolumeFanYe(2);
        } else {
            volumeSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setVolumeFanYe(1);
        }
        save();
    }

    public void tongZhiClick(View v) {
        TongZhiUtil.daKai();
    }
    public void riZhiClick(View v) {
        // Reached only from the log row, which onCreate hides unless IsTiaoShiLog is "1".
        if (GlobalData.sheZhiVo.getRiZhiFlag() == 1) {
            riZhiSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setRiZhiFlag(2);
        } else {
            riZhiSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setRiZhiFlag(1);
        }
        save();
    }

    public void chongZhiClick(View v) {
        // The success modal is shown before saving. If saving throws, save() shows its own error
        // modal afterwards.
        Util.showModal("重置成功");
        // Resets only ZiTiDaXiao to 23 and HangJu to 15; every other setting is left as it is.
        GlobalData.sheZhiVo.setZiTiDaXiao(23);
        GlobalData.sheZhiVo.setHangJu(15);
        save();
    }

    public void kanShuHuanCunClick(View v) {
        // Choices are kept as strings for the dialog and parsed back to an int when one is picked.
        final String[] items = new String[]{"60", "100", "200", "500"};
        DialogInterface.OnClickListener ls = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String value = items[which];
                GlobalData.sheZhiVo.setKanShuHuanCun(Integer.valueOf(value));
                kanKjId.setText("看书缓存-空间大小修改：" + GlobalData.sheZhiVo.getKanShuHuanCun());
                save();
            }
        };
        // Without a match the last item ends up selected
        int checkedItem = -1;
        // The loop below advances checkedItem for each item until one matches the stored value. A
        // stored 200 stops at index 2, so "200" is preselected.
        int kanShuHuanCun = GlobalData.sheZhiVo.getKanShuHuanCun();

        for (String str : items) {
            checkedItem++;
            if (str.equals(kanShuHuanCun + "")) {
                break;
            }
        }
        // Picking an item stores it, refreshes the label, saves and closes the dialog; cancelling
        // changes nothing.
        new AlertDialog.Builder(this).setSingleChoiceItems(items, checkedItem, ls).
                setCancelable(true).show();
    }

    public void houTaiClick(View v) {
        // finish() removes this screen, so backing out of the started activity does not come back
        // here.
        startActivity(new Intent(this, ActivityHouTai.class));
        finish();
    }

    private void save() {
        try {
            // The whole sheZhiVo is serialized each time, so one call also writes any pending hour
            // or minute edit held in memory.
            isUpload = true;
            FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
        }catch (Exception e) {
            Util.showModal("保存设置报错");
        }
    }

    public void xiaZaiDeleteClick(View v) {
        if (GlobalData.sheZhiVo.getXiaZaiDeleteFlag() == 1) {
            xiaZaiStateId.setText("已关闭");
            xiaZaiStId.setChecked(false);
            GlobalData.sheZhiVo.setXiaZaiDeleteFlag(2);
        } else {
            xiaZaiStateId.setText("已打开");
            xiaZaiStId.setChecked(true);
            GlobalData.sheZhiVo.setXiaZaiDeleteFlag(1);
        }
        save();
    }

    public void yuJiaZaiClick(View v) {
        final String[] items = new String[]{"1", "2", "3", "4", "5"};
        DialogInterface.OnClickListener ls = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String value = items[which];
                GlobalData.sheZhiVo.setYuJiaZaiValue(Integer.valueOf(value));
                // The chosen string is shown as is, and it equals the stored int.
                yuJiaZaiTextId.setText(value);
                save();
            }
        };
        // Maps a stored value of 1 to 5 onto dialog index 0 to 4; a stored 3 preselects index 2,
        // the item "3". This requires the stored value to lie in that range.
        int checkedItem = GlobalData.sheZhiVo.getYuJiaZaiValue() - 1;

        new AlertDialog.Builder(this).setSingleChoiceItems(items, checkedItem, ls).
                setCancelable(true).show();
    }

    public void zhuiGengKanClick(View v) {
        final String[] items = new String[]{"0", "2", "5", "10", "15", "20"};
        DialogInterface.OnClickListener ls = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String value = items[which];
                GlobalData.sheZhiVo.setZhuiGengKanSize(Integer.valueOf(value));
                zhuiGengKanId.setText("追更模式-数量修改：" + GlobalData.sheZhiVo.getZhuiGengKanSize());
                save();
            }
        };
        // Without a match the last item ends up selected
        int checkedItem = -1;
        // Same matching loop as kanShuHuanCunClick. A stored 10 stops at index 3, and a stored 0
        // selects the first item.
        int zhuiGengKanSize = GlobalData.sheZhiVo.getZhuiGengKanSize();
        for (String str : items) {
            checkedItem++;
            if (str.equals(zhuiGengKanSize + "")) {
                break;
            }
        }
        new AlertDialog.Builder(this).setSingleChoiceItems(items, checkedItem, ls).
                setCancelable(true).show();
    }

    public void lanYaXiaClick(View v) {
        if (GlobalData.sheZhiVo.getLanYaXiaFlag() == 1) {
            lanYaXiaId.setText("已关闭");
            lanYaXiaSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setLanYaXiaFlag(2);
        } else {
            lanYaXiaId.setText("已打开");
            lanYaXiaSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setLanYaXiaFlag(1);
        }
        save();
    }

    public void boFangJinDuClick(View v) {
        if (GlobalData.sheZhiVo.getBoFangJinDuFlag() == 1) {
            boFangJinDuSwitchId.setChecked(false);
            GlobalData.sheZhiVo.setBoFangJinDuFlag(2);
        } else {
            boFangJinDuSwitchId.setChecked(true);
            GlobalData.sheZhiVo.setBoFangJinDuFlag(1);
        }
        save();
    }

    public void yinSiClick(View v) {
        Intent intent = new Intent(this, ActivityLiuLanX5.class);
        // Both policy pages open the same browser activity with "gengDuoYinCang" set to "1",
        // differing only in the url passed from GlobalData.
        intent.putExtra("gengDuoYinCang", "1");
        intent.putExtra("url", GlobalData.yinSiZhengCeUrl);
        startActivity(intent);
    }
    public void yongHuClick(View v) {
        Intent intent = new Intent(this, ActivityLiuLanX5.class);
        intent.putExtra("gengDuoYinCang", "1");
        intent.putExtra("url", GlobalData.yongHuXieYiUrl);
        startActivity(intent);
    }

    @Override
    public void fanHuiId(View v) {
        // Only a screen opened with yeMian "kanShuYeMian" reopens a reader. FanYeMoShi 2 picks
        // ActivityAi2KanShu, and any other value picks ActivityAi1KanShu. The screen then finishes
        // in every case.
        if ("kanShuYeMian".equals(this.yeMian)) {
            if (GlobalData.sheZhiVo.getFanYeMoShi() == 2) {
                startActivity(new Intent(this, ActivityAi2KanShu.class));
            } else {
                startActivity(new Intent(this, ActivityAi1KanShu.class));
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through fanHuiId, so it behaves like the on-screen back
        // button. The null view is never read there.
        fanHuiId(null);
    }
}
