/*
 * Binds SearchVo records into list rows and handles what the user does on each row. Each row shows
 * a cover, title, author, a status line, optional update and pinned badges, and a progress string.
 * Tapping the row opens the record; the options dialog edits or removes it. jiLuPage selects the
 * behaviour: 0 enables pin, rename, regroup, upload, download and re-import, while other pages
 * offer add-to-shelf instead. Edits are written through the luoji and mapper helpers, and shared
 * GlobalData state is updated too. When a paired AdapterJiLuName is set, its group counts are
 * refreshed as well.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.BoLuoJi;
import cn.ms.common.luoji.FenXiangLuoJi;
import cn.ms.common.luoji.FenZuLj;
import cn.ms.common.luoji.GongGongLuoJi;
import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.luoji.WangPanAlBeiFenLj;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.pages.ActivityZhangHaoGuanLi;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterJiLuItem extends BaseAdapter {
	private Context context;
	private AdapterJiLuName adapterJiLuName;
	/**
	 * Backing list. Pin toggling, regrouping and update() replace this reference rather than only
	 * changing the list, and getCount reads its size again on every call.
	 */
	private List<SearchVo> datas;
	/**
	 * Starts at 0 until setJiLuPage is called. Page 0 gets the edit actions and pinned badges;
	 * delete shows a loading mask only when the value is 1.
	 */
	private int jiLuPage;

	public AdapterJiLuItem(Context context,List<SearchVo> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Recycled views keep whatever their last record set, so every badge below sets its
		// visibility in both branches.
		if(view == null){
			view = View.inflate(context,R.layout.adapter_ji_lu_item, null);
		}

		ImageView coverImage = (ImageView) BaseViewVo.get(view,R.id.cover_pathId);
		TextView zhuiGengView = (TextView) BaseViewVo.get(view,R.id.zhuiGengId);
		TextView zhiDingView = (TextView) BaseViewVo.get(view,R.id.zhiDingId);
		TextView tuPianTitleView = (TextView) BaseViewVo.get(view,R.id.tuPianTitleId);
		TextView titleView = (TextView) BaseViewVo.get(view,R.id.title);
		TextView hang3View = (TextView) BaseViewVo.get(view,R.id.hang3Id);
		TextView zhuBoView = (TextView) BaseViewVo.get(view,R.id.zhuBo);
		TextView shangCiJiLuView = (TextView) BaseViewVo.get(view,R.id.shangCiJiLuId);
		LinearLayout gengDuoLayout = (LinearLayout) BaseViewVo.get(view,R.id.gengDuoId);
		LinearLayout zhongJianLayout = (LinearLayout) BaseViewVo.get(view,R.id.zhongJianId);

		final SearchVo vo = datas.get(position);
		titleView.setText(vo.getTitle());

		String zhuBo = GlobalData.getZhuBo(vo);
		// Falls back to a fixed placeholder label when the author string is empty.
		zhuBoView.setText(StringUtil.isEmpty(zhuBo)?"作者":zhuBo);

		//绑定图片事件
		CommonUtil.imageLoadFengMian(vo,coverImage,tuPianTitleView);

		String ziYuanName = GlobalData.getZiYuanName(vo);

		String hang3ViewStr;

		// Local books add beiYong1 after the source name. Other records add one of two fixed
		// labels, chosen by whether getIsSerial() is 1.
		if(GlobalData.kanShuBenDi.equals(vo.getCore())){
			hang3ViewStr = ziYuanName + "-"+vo.getBeiYong1();
		}else{
			hang3ViewStr = ziYuanName+(vo.getIsSerial()==1?"-完结":"-连载");
		}

		// Only on the ActivityShouCangSouSuo page is the group appended, with a fixed default
		// label when fenZu is empty.
		if("ActivityShouCangSouSuo".equals(GlobalData.yeMian)){
			if(StringUtil.isEmpty(vo.getFenZu())){
				hang3ViewStr += "-默认分组";
			}else{
				hang3ViewStr += "-"+vo.getFenZu();
			}
		}
		hang3View.setText(hang3ViewStr);

		// The badge text comes from an internal file named "zhuiGeng" plus the record id. If that
		// file is empty or unreadable, the badge is hidden.
		String zhuiGengText = FileUtil.readFileNei("zhuiGeng"+vo.getId());
		if(StringUtil.isNotEmpty(zhuiGengText)){
			zhuiGengView.setVisibility(View.VISIBLE);
			zhuiGengView.setText("更新"+zhuiGengText);
		}else{
			zhuiGengView.setVisibility(View.GONE);
		}

		// The badge needs zhiDing to be exactly "1". The options dialog, though, treats any
		// non-empty zhiDing as pinned.
		if(jiLuPage == 0 && "1".equals(vo.getZhiDing())){
			zhiDingView.setVisibility(View.VISIBLE);
			zhiDingView.setText("置顶");
		}else{
			zhiDingView.setVisibility(View.GONE);
		}

		int orderNo = ZhuanJiLuoJi.getInstance().getOrderNo(vo);

		// Worked example: orderNo 12, tracks 300, currentTime "7" on a non-tingShu record gives
		// "12/300 | 第7段". For tingShu records the number is first formatted by Util.timeToStr. If
		// currentTime is "0", jiStr stays "0" and is blanked below, which gives "12/300".
		String currentTime = BoLuoJi.getCurrentTime(vo.getId(),vo.getCore());
		String jiStr = currentTime;
		if(StringUtil.isNotEmpty(currentTime) && !"0".equals(currentTime)){
			if(GlobalData.tingShu.equals(vo.getAnNiuBiaoZhi())){
				currentTime = Util.timeToStr(Integer.valueOf(currentTime));
			}
			jiStr = " | 第"+currentTime+"段";
		}
		if("0".equals(jiStr)){
			jiStr = "";
		}
		String serch = orderNo+"/"+vo.getTracks()+jiStr;
		shangCiJiLuView.setText(serch);

		// The tag holds the record bound now, because rows are recycled. The click handlers and
		// delete() read the record back from this tag.
		view.setTag(R.id.zhongJianId,vo);

		// Every bind sets fresh listeners, so a recycled row never keeps the previous record's
		// handlers.
		final View viewTemp = view;
		zhongJianLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				startActivity(viewTemp);
			}
		});

		coverImage.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				startActivity(viewTemp);
			}
		});

		// Builds the options dialog each time it is tapped and shows or hides its buttons based on
		// core and jiLuPage.
		gengDuoLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				View dialog = Util.getDialog(context,R.layout.dialog_ji_lu_gengduo);
				TextView dialogTitleView = (TextView) dialog.findViewById(R.id.titleId);
				TextView luJingView = (TextView) dialog.findViewById(R.id.luJingId);
				TextView isCunZaiView = (TextView) dialog.findViewById(R.id.isCunZaiId);
				final Button zhiDingButton = (Button) dialog.findViewById(R.id.zhiDingId);
				Button deleteButton = (Button) dialog.findViewById(R.id.deleteId);
				Button fenXiangButton = (Button) dialog.findViewById(R.id.fenXiangId);
				Button chongXinDaoRuButton = (Button) dialog.findViewById(R.id.chongXinDaoRuId);
				Button xiuGaiShuMingButton = (Button) dialog.findViewById(R.id.xiuGaiShuMingId);
				Button xiuGaiFenZuButton = (Button) dialog.findViewById(R.id.xiuGaiFenZuId);
				Button shangChuanButton = (Button) dialog.findViewById(R.id.shangChuanId);
				Button xiaZaiButton = (Button) dialog.findViewById(R.id.xiaZaiId);
				Button shouCangButton = (Button) dialog.findViewById(R.id.shouCangId);
				dialogTitleView.setText(vo.getTitle());

				if(GlobalData.kanShuBenDi.equals(vo.getCore())){
					// Shows the path relative to the storage root by removing the getCunChuPath()
					// prefix, and warns if the file is gone.
					luJingView.setText("路径："+vo.getFromUrl().replace(FileUtil.getCunChuPath(),""));
					File file1 = new File(vo.getFromUrl());
					if(!file1.exists()){
						isCunZaiView.setVisibility(View.VISIBLE);
						isCunZaiView.setText("本地文件不存在");
					}
				}else{
					// Non-local records have no path, and none of the file actions apply to them.
					luJingView.setVisibility(View.GONE);
					chongXinDaoRuButton.setVisibility(View.GONE);
					shangChuanButton.setVisibility(View.GONE);
					xiaZaiButton.setVisibility(View.GONE);
				}

				if(jiLuPage == 0){
					shouCangButton.setVisibility(View.GONE);

					// Any non-empty zhiDing counts as pinned here, so the button label switches to
					// the cancel text.
					if(StringUtil.isNotEmpty(vo.getZhiDing())){
						zhiDingButton.setText("取消置顶");
					}
					zhiDingButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.guanBiDialog();
							// Toggles between "1" and "" and persists the change. The list is then
							// rebuilt from getFenLeiList(true) instead of being changed in place,
							// so the pinned order is recalculated.
							if(StringUtil.isEmpty(vo.getZhiDing())){
								vo.setZhiDing("1");
							}else{
								vo.setZhiDing("");
							}

							JiLuLuoJi.shouCangListSet(vo,false);
							datas.clear();
							datas = JiLuLuoJi.getFenLeiList(true);
							//刷新本地数据
							notifyDataSetChanged();
						}
					});
					xiuGaiShuMingButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.guanBiDialog();
							xiuGaiShuMing(vo);
						}
					});

					xiuGaiFenZuButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.guanBiDialog();
							xuanZefenZu(vo);
						}
					});

					if(GlobalData.kanShuBenDi.equals(vo.getCore())){
						String beiYong6 = vo.getBeiYong6();
						// The upload marker only counts when it ends with the current account's
						// AlDlId. A marker from another account, or no bound account, counts as
						// not uploaded.
						if(StringUtil.isNotEmpty(beiYong6) && (GlobalData.sysUserVo.getAlDlId() == null || !beiYong6.endsWith(GlobalData.sysUserVo.getAlDlId()))){
							beiYong6 = null;
						}
						if(StringUtil.isNotEmpty(beiYong6)){
							shangChuanButton.setText("已上传");
						}

						final File file = new File(vo.getFromUrl());
						if(file.exists()){
							xiaZaiButton.setText("已下载");
						}

						// Copied into a final local so the anonymous listeners below can read it.
						final String finalBeiYong = beiYong6;

						/**
						 * 上传书单提交数据到云盘
						 */
						shangChuanButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Util.guanBiDialog();

								// With no bound account, it offers to open ActivityZhangHaoGuanLi
								// and stops without uploading.
								if(StringUtil.isEmpty(GlobalData.sysUserVo.getAlDlId())){
									Util.showModalQuXiao("数据同步需要使用阿里云盘，是否绑定？", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											context.startActivity(new Intent(context, ActivityZhangHaoGuanLi.class));
										}
									}, false);
									return;
								}

								if(!file.exists()){
									Util.showModal("失败：本地文件不存在");
									return;
								}

								// If the file is already uploaded, the user must confirm before
								// uploadShuJiDan runs with true. A first upload runs at once with
								// false.
								if(StringUtil.isNotEmpty(finalBeiYong)){
									Util.showModalQuXiao("云盘内已存在该文件，是否重新上传？", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											WangPanAlBeiFenLj.uploadShuJiDan(vo,true);
										}
									}, false);
								}else{
									WangPanAlBeiFenLj.uploadShuJiDan(vo,false);
								}
							}
						});

						/**
						 * 下载阿里云数据
						 */
						xiaZaiButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Util.guanBiDialog();

								if(StringUtil.isEmpty(GlobalData.sysUserVo.getAlDlId())){
									Util.showModalQuXiao("数据同步需要使用阿里云盘，是否绑定？", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											context.startActivity(new Intent(context, ActivityZhangHaoGuanLi.class));
										}
									}, false);

									return;
								}

								// Download order: a missing marker only shows a message; an
								// existing local file is deleted after confirmation and then
								// fetched again; otherwise the download starts at once.
								if(StringUtil.isEmpty(finalBeiYong)){
									Util.showModal("您的云盘内没有这个文件，请先上传！");
								}else if(file.exists()){
									Util.showModalQuXiao("本地文件已存在，是否重新下载？", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											file.delete();
											WangPanAlBeiFenLj.xiaZaiShuJiDan(vo,false);
										}
									}, false);
								}else{
									WangPanAlBeiFenLj.xiaZaiShuJiDan(vo,false);
								}
							}
						});

						/**
						 * 重新导入本地数据
						 */
						chongXinDaoRuButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Util.guanBiDialog();
								// Checks the file again at click time, because it may have changed
								// since the dialog opened. clear runs before tiaoFenZhang so the
								// import starts from an empty state.
								File file = new File(vo.getFromUrl());
								if(file.exists()){
									GongGongLuoJi.clear(vo);
									KanShuBenDiLj.tiaoFenZhang(vo,"true");
								}else {
									Util.showModal("失败：本地文件不存在");
								}
							}
						});
					}else{
						shangChuanButton.setVisibility(View.GONE);
						xiaZaiButton.setVisibility(View.GONE);
						chongXinDaoRuButton.setVisibility(View.GONE);
					}
				}else{
					// Pages other than 0 cannot pin, rename, regroup or re-import.
					zhiDingButton.setVisibility(View.GONE);
					chongXinDaoRuButton.setVisibility(View.GONE);
					xiuGaiShuMingButton.setVisibility(View.GONE);
					xiuGaiFenZuButton.setVisibility(View.GONE);

					// A record already on the shelf only shows a toast and leaves the dialog open.
					// Otherwise it is added, and isShuaXinShuJia asks the shelf to reload.
					if(GlobalData.shouCangMap.contains(vo.getId())){
						shouCangButton.setText("已在书架");
						shouCangButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Util.showToast("已在书架中，不用重复加入");
							}
						});
					}else{
						shouCangButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Util.guanBiDialog();

								CommonUtil.shouCangClick( vo,null);

								//刷新书架数据
								GlobalData.isShuaXinShuJia = true;
							}
						});
					}
				}

				fenXiangButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Util.guanBiDialog();
						FenXiangLuoJi.set(vo);
					}
				});
				deleteButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Util.guanBiDialog();

						int mode = 1;//模式0：本地文件删除提示，  模式1：删除记录提示
						// The file-delete checkbox (mode 0) appears only on page 0, for local
						// records whose file still exists. In every other case, only the plain
						// record-delete prompt is shown.
						if(jiLuPage == 0 && GlobalData.kanShuBenDi.equals(vo.getCore()) && new File(vo.getFromUrl()).exists()){
							mode = 0;
						}

						View dialogZhongMatch = Util.getDialogZhongMatch(false,R.layout.dialog_ji_lu_delete);
						LinearLayout layout = (LinearLayout) dialogZhongMatch.findViewById(R.id.checkLinearId);
						if(mode != 0){
							layout.setVisibility(View.GONE);
						}else{
							final CheckBox checkBoxId = (CheckBox) dialogZhongMatch.findViewById(R.id.checkBoxId);
							// deleteFileFlag 1 means checked and 2 means unchecked. Each toggle
							// writes the whole sheZhiVo as JSON to "sheZhiVoStr" straight away.
							if(GlobalData.sheZhiVo.getDeleteFileFlag() == 1){
								checkBoxId.setChecked(true);
							}
							checkBoxId.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(GlobalData.sheZhiVo.getDeleteFileFlag() == 1){
										GlobalData.sheZhiVo.setDeleteFileFlag(2);
									}else{
										GlobalData.sheZhiVo.setDeleteFileFlag(1);
									}
									FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
								}
							});
							TextView luJingView = (TextView) dialogZhongMatch.findViewById(R.id.luJingId);
							luJingView.setText("路径："+vo.getFromUrl().replace(FileUtil.getCunChuPath(),""));
							// Tapping the path text flips the same flag and the checkbox together,
							// so the two stay in step.
							luJingView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(GlobalData.sheZhiVo.getDeleteFileFlag() == 1){
										checkBoxId.setChecked(false);
										GlobalData.sheZhiVo.setDeleteFileFlag(2);
									}else{
										checkBoxId.setChecked(true);
										GlobalData.sheZhiVo.setDeleteFileFlag(1);
									}
									FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
								}
							});
						}

						dialogZhongMatch.findViewById(R.id.queDingId).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// position is the value captured when this row was bound, so it
								// indexes datas as it was at that time.
								delete(viewTemp,position);
							}
						});
					}
				});
			}
		});
		return view;
	}

	/**
	 * Removes the row from the UI at once, then saves the deletion on a background thread. The
	 * paired name adapter is refreshed afterwards through GlobalData.handler, because that work
	 * runs on the main thread.
	 */
	private void delete(final View viewTemp, final int position) {
		Util.guanBiDialog();

		if(jiLuPage == 1){
			//显示朦层加载中
			LoadingDialog.show();
		}

		// Read from the tag before datas.remove drops this record from the list and the row view
		// is rebound.
		final SearchVo vo = (SearchVo) viewTemp.getTag(R.id.zhongJianId);
		datas.remove(position);
		notifyDataSetChanged();
		new Thread() {
			public void run() {
				// deleteShouCang takes a map keyed by record id, so a single deletion is wrapped
				// in a one-entry map.
				if(jiLuPage == 0){
					Map<String, SearchVo> map = new HashMap<String, SearchVo>();
					map.put(vo.getId(),vo);
					JiLuLuoJi.deleteShouCang(map,1);
				}else{
					JiLuLuoJi.deleteLiShi(vo,1);
					//取消显示朦层加载中
					LoadingDialog.cancel();
				}
				// Marks group data as stale so other screens rebuild their group lists.
				GlobalData.isUpdateFenZu = true;

				if(adapterJiLuName != null){
					GlobalData.handler.post(new Runnable() {
						@Override
						public void run() {
							int xuanZhongFenZuSize = FenZuLj.getInstance().getSize(jiLuPage);
							adapterJiLuName.setDataSize(xuanZhongFenZuSize);
							adapterJiLuName.update(jiLuPage);
							adapterJiLuName.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Edits the title and author of one record. The new values go to the row, to the matching
	 * shouCangList entry and to the database.
	 */
	private void xiuGaiShuMing(final SearchVo vo) {
		final View dialogZhongMatch = Util.getDialogZhongMatch(false,R.layout.dialog_ji_lu_xiu_gai_shuming);
		final EditText titleTextId = (EditText) dialogZhongMatch.findViewById(R.id.titleTextId);
		final EditText zuoZheTextId = (EditText) dialogZhongMatch.findViewById(R.id.zuoZheTextId);
		Button button = (Button) dialogZhongMatch.findViewById(R.id.queDingId);

		titleTextId.setText(vo.getTitle());
		zuoZheTextId.setText(vo.getZhuBo());

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = titleTextId.getText().toString();
				String zuoZhe = zuoZheTextId.getText().toString();
                // The title must not be empty, and both title and author are limited to 30
                // characters. An empty author keeps the old one instead of clearing it.
                if(StringUtil.isEmpty(title)){
                    Util.showToast("书名不能为空");
                    return;
                }else if(title.length() > 30 || zuoZhe.length() > 30){
					Util.showToast("书名最多30个字，请重新输入");
					return;
				}
				vo.setTitle(title);
				if(zuoZhe.length() > 0){
					vo.setZhuBo(zuoZhe);
				}
				//刷新本地数据
				notifyDataSetChanged();
				Util.guanBiDialog();

				// Only the first shouCangList entry with the same id is updated and saved through
				// updateDan.
				for(SearchVo shou:GlobalData.shouCangList){
					if(shou.getId().equals(vo.getId())){
						shou.setTitle(vo.getTitle());
						shou.setZhuBo(vo.getZhuBo());
						ShouCangMapper.updateDan(shou);
						break;
					}
				}
			}
		});
	}

	/**
	 * Moves one record to the group tapped in the FenZuLj grid, then keeps fenZuMap, the default
	 * shelf group and both adapters consistent.
	 */
	private void xuanZefenZu(SearchVo searchVo1) {
		final SearchVo searchVo = searchVo1;
		Map<String, Object> map = FenZuLj.getInstance().xuanZeFenZu();
		//获取分组列表
		final List<Map<String, Object>> dataList = (List<Map<String, Object>>) map.get("dataList");
		GridView gridViewId = (GridView) map.get("gridViewId");
		//点击事件
		gridViewId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Util.guanBiDialog();
				String shuJiaFenZu = (String) dataList.get(position).get("value");
				String jiLuFenZu = searchVo.getFenZu();
				// Picking the record's current group closes the dialog and changes nothing.
				if(jiLuFenZu.equals(shuJiaFenZu)){
					return;
				}else{
					if(("网络书籍".equals(jiLuFenZu) ||"本地书籍".equals(jiLuFenZu)) && "默认分组".equals(shuJiaFenZu)){

					}else{
						int xuanZhongFenZuSize;
						boolean isXin0 = false;
						boolean isXin1 = false;
						// This local list hides the outer dataList. ShouCangMapper.updateFenZu
						// receives only the moved record, because the other records are added
						// after that call. The rebuilt shouCangList then starts with the moved
						// record.
						List<SearchVo> dataList = new ArrayList<SearchVo>();
						searchVo.setFenZu(shuJiaFenZu);
						dataList.add(searchVo);

						ShouCangMapper.updateFenZu(dataList);

						for(SearchVo vo:GlobalData.shouCangList){
							if(!vo.getId().equals(searchVo.getId())){
								dataList.add(vo);
							}
						}
						GlobalData.shouCangList.clear();
						GlobalData.shouCangList = dataList;

						GlobalData.isUpdateFenZu = true;

						// If the old group is now empty, it is removed and the target becomes the
						// saved default group ("shuJiaFenZu"). The name adapter then selects the
						// target group.
						int dqFenZuSize = FenZuLj.getInstance().getSize(jiLuFenZu);
						//原分组已无数据
						if(dqFenZuSize == 0){
							//删除原分组记录
							isXin1 = true;
							GlobalData.fenZuMap.remove(jiLuFenZu);
							//将选择的分组作为默认加入分组，下次加入书架的时候默认就是改分组
							GlobalData.shuJiaFenZu = shuJiaFenZu;
							FileUtil.saveFileNei("shuJiaFenZu",shuJiaFenZu);
							GlobalData.fenZuMap.add(shuJiaFenZu);
							FenZuLj.getInstance().paiXu();
							if(adapterJiLuName != null){
								xuanZhongFenZuSize = FenZuLj.getInstance().getSize(shuJiaFenZu);
								adapterJiLuName.setDataSize(xuanZhongFenZuSize);
								adapterJiLuName.setFenZuXuanZhong(shuJiaFenZu);
								adapterJiLuName.update(0);
							}
						}

						// Runs only when the target group is still unknown. If the block above
						// already added it, this block is skipped, so the group is never added
						// twice.
						if(!GlobalData.fenZuMap.contains(shuJiaFenZu)){
							//是否是第一次新增这个分组名
							isXin0 = true;
							GlobalData.fenZuMap.add(shuJiaFenZu);
							FenZuLj.getInstance().paiXu();
							if(adapterJiLuName != null){
								xuanZhongFenZuSize = FenZuLj.getInstance().getSize(jiLuFenZu);
								adapterJiLuName.setDataSize(xuanZhongFenZuSize);
								adapterJiLuName.update(0);
							}
						}

						// The list is rebuilt only on the jiLuYeMian page. On other pages the old
						// list keeps the moved record until it is reloaded.
						if("jiLuYeMian".equals(GlobalData.yeMian)){
							datas = JiLuLuoJi.getFenLeiList(true);
						}

						//刷新数据
						notifyDataSetChanged();

						//刷新分组列表；分组已存在且原分组仍有数据时，按当前数据更新数量
						if(adapterJiLuName != null){
							if(!isXin0 && !isXin1) {
								xuanZhongFenZuSize = datas.size();
								adapterJiLuName.setDataSize(xuanZhongFenZuSize);
							}
							adapterJiLuName.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/**
	 * Opens the record bound to the tapped row. The route depends on GlobalData.yeMian and on
	 * whether the record is a local book.
	 */
	private void startActivity(View view) {
		SearchVo search = (SearchVo) view.getTag(R.id.zhongJianId);
		if("jiLuYeMian".equals(GlobalData.yeMian) || "ActivityShouCangSouSuo".equals(GlobalData.yeMian)){
			//本地书籍
			if(GlobalData.kanShuBenDi.equals(search.getCore())){
				KanShuBenDiLj.tiaoZhuan(search);
				return;
			}else{
				// The cache key joins albumId, "Album", core and pageNo. If no cached list exists,
				// control falls through to tiaoZhuanJi at the end.
				String s = ZhuanJiMapper.get(search.getAlbumId()+"Album"+search.getCore()+search.getPageNo());
				if(StringUtil.isNotEmpty(s)){
					//列表
					List<AlbumVo> albumVoList = JSON.parseArray(s, AlbumVo.class);
					//上次记录
					int orderNo = ZhuanJiLuoJi.getInstance().getOrderNo(search);
					//当前记录
					AlbumVo currentAlbumVo = albumVoList.get(0);

					// Resumes at the entry whose orderNo matches the saved progress and uses the
					// first entry if none matches. For example, with progress 5 and entries
					// numbered 1 to 10, entry 5 is opened.
					for(AlbumVo vo:albumVoList){
						if(vo.getOrderNo() == orderNo){
							currentAlbumVo = vo;
							break;
						}
					}

					GlobalData.searchVo = search;
					ZhuanJiLuoJi.getInstance().tiaoNeiRong(search,currentAlbumVo);
					return;
				}
			}
		}else{
			//在搜索记录中查找是否存在该对象，存在的话赋值给对象，只要实体主键一样，值就会赋值过去
			for(SearchVo searchVo:GlobalData.liShiList){
				if(search.getId().equals(searchVo.getId())){
					search.setPageNo(searchVo.getPageNo());
					search.setMaxPageId(searchVo.getMaxPageId());
					search.setXuHao(searchVo.getXuHao());
					search.setPaiXu(searchVo.getPaiXu());
					if(search.getTracks() == 0){
						search.setTracks(searchVo.getTracks());
					}
					if(StringUtil.isEmpty(search.getCover_path())){
						search.setCover_path(searchVo.getCover_path());
					}
					break;
				}
			}
		}
		ZhuanJiLuoJi.getInstance().tiaoZhuanJi(search);
	}

	/**
	 * Appends without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void addItemAll(List<SearchVo> dataList) {
		this.datas.addAll(dataList);
	}

    /**
     * The current list is cleared before the new one is adopted, so dataList must be a different
     * list object. No refresh is triggered here.
     */
    public void update(List<SearchVo> dataList) {
        this.datas.clear();
        this.datas = dataList;
    }

	/**
	 * Does not redraw. Rows and dialogs pick up the new page on their next bind or open.
	 */
	public void setJiLuPage(int jiLuPage) {
		this.jiLuPage = jiLuPage;
	}

	/**
	 * Optional. Every use checks for null, and without it group counts are simply not refreshed.
	 */
	public void setAdapterJiLuName(AdapterJiLuName adapterJiLuName) {
		this.adapterJiLuName = adapterJiLuName;
	}
}
