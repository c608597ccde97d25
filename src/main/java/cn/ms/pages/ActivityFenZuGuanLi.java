/*
 * Manages the user's groups, stored in GlobalData.sheZhiVo. They are shown through
 * AdapterFenZuGuanLi, and a dialog adds new ones. When this screen or the adapter has flagged a
 * change, onPause writes the settings to a file and trims GlobalData.fenZuMap to the groups still
 * in the list, in list order. The "xinJianFenZu" extra opens the add dialog right away.
 */
package cn.ms.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.ms.common.adapter.AdapterFenZuGuanLi;
import cn.ms.common.vo.FenZuVo;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ActivityFenZuGuanLi extends MyActivity {

	/**
	 * Set when a group is added here; the adapter keeps its own flag for its changes, and either
	 * one triggers the save in onPause.
	 */
	boolean isUpload;
	Context context;
	ListView listId;
	private AdapterFenZuGuanLi itemAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fen_zu_guanli);
		GlobalData.yeMian = "ActivityfenZuGuanLi";
		context = this;
		listId          =   findViewById(R.id.listId);
		String xinJianFenZu = getIntent().getStringExtra("xinJianFenZu");
		if (StringUtil.isNotEmpty(xinJianFenZu)) {
			// Passed a null view; the handler never reads its argument.
			xinJianFenZuClick(null);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The adapter is created on the first start and refreshed with update() on each later
		// start, so changes made elsewhere appear on return.
		if (itemAdapter == null) {
			itemAdapter = new AdapterFenZuGuanLi(context);
			listId.setAdapter(itemAdapter);
		} else {
			itemAdapter.update();
			itemAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (isUpload || itemAdapter.isUpload) {
			try {
				isUpload = false;
				itemAdapter.isUpload = false;
				// LinkedHashSet keeps list order and drops entries that are no longer groups: list
				// [A,B,C] with fenZuMap {C,A,X} gives {A,C}.
				Set<String> tempSet = new LinkedHashSet<>();
				for (FenZuVo e : GlobalData.sheZhiVo.getFenZuGuanLiList()) {
					if (GlobalData.fenZuMap.contains(e.getFenZu())) {
						tempSet.add(e.getFenZu());
					}
				}
				GlobalData.fenZuMap = tempSet;
				GlobalData.isUpdateFenZu = true;
				// The whole settings object is stored as JSON under "sheZhiVoStr".
				FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
			} catch (Exception e) {
				Util.showModal("保存设置报错");
			}
		}
	}
	
	private String tag = "ActivityFenZuGuanLi接口";

	public void xinJianFenZuClick(View v) {
		View dialogZhong = Util.getDialogZhongMatch(false, R.layout.dialog_bian_qian_save);
		final EditText textId = dialogZhong.findViewById(R.id.textId);
		Button baoCunId = dialogZhong.findViewById(R.id.baoCunId);
		baoCunId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.guanBiDialog();
				String text = textId.getText().toString();
				// Only plain spaces are removed; the result must then be 1 to 4 characters long
				// and not already in the list.
				text = text.replace(" ", "");
				if (StringUtil.isEmpty(text)) {
					Util.showToast("失败：名称不能为空");
					return;
				}
				if (text.length() > 4) {
					Util.showToast("失败：最多4个字，请重新输入！");
					return;
				}
				List<FenZuVo> fenZuGuanLiList = GlobalData.sheZhiVo.getFenZuGuanLiList();
				for (FenZuVo fenZuVo : fenZuGuanLiList) {
				  if (text.equals(fenZuVo.getFenZu())) {
					  Util.showToast("这个分组已存在，不用重复操作！");
					  return;
				  }
				}
				FenZuVo e = new FenZuVo();
				e.setFenZu(text);
				// Added straight to the shared list; the file write waits for onPause.
				fenZuGuanLiList.add(e);
				itemAdapter.notifyDataSetChanged();
				int lastIndex = fenZuGuanLiList.size()-1;
				listId.setSelection(lastIndex);
				isUpload = true;
			}
		});
	}
}
