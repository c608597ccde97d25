/*
 * Shows themed alert dialogs, toasts, bottom and centered popup dialogs and floating overlay
 * views, and supplies helpers for background colors, time and count formatting, network state,
 * free storage, dp/px conversion and process restart. Nearly every method takes its Context from
 * GlobalData.contextTemp and its night or day choice from GlobalData.isYeJian, so both must be set
 * before these calls. The showModal overloads all end in one six-argument builder, which gets a
 * themed Builder from beiJingQieHuan, recolors the buttons once the dialog is shown, and cancels
 * LoadingDialog. The popup methods store the current dialog in the static dialog field, which
 * guanBiDialog, isGuanBiDia and guanBiHuiDiao read, so only one popup is tracked at a time.
 */
package cn.ms.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.content.ContextCompat;

import java.io.File;

import cn.ms.pages.ActivityAiBoFang;
import cn.ms.pages.ActivityLingPai;
import cn.ms.pages.R;
import cn.ms.zuJian.LoadingDialog;

/**
 * 工具类2
 * 
 */
public class Util {

	/**
	 * 提示框
	 * 
	 * @param message
	 *            提示文字
	 */
	public static void showModalXc(String message) {
		// Looper.prepare gives the calling worker thread the message queue that dialog creation
		// needs. It throws if the thread already has a Looper, so call the Xc variants only from a
		// plain background thread.
		Looper.prepare();
		Util.showModal(message);
		// Looper.loop blocks this thread and processes its messages until the looper is quit, so
		// this method does not return once the dialog is up.
		Looper.loop();
	}

	/**
	 * 提示框
	 * 
	 * @param message
	 *            提示文字
	 * @param listener
	 *            点击事件
	 * @param cancel
	 *            是否可取消
	 */
	public static void showModalXc(String message, DialogInterface.OnClickListener listener, boolean cancel) {
		// Same prepare, show and loop sequence as the one-argument variant, with the listener and
		// cancelable flag passed through.
		Looper.prepare();
		Util.showModal(message, listener, cancel);
		Looper.loop();
	}

	/**
	 * Title "提示", a single "确定" button with no listener (a click only dismisses), no negative
	 * button, and the dialog can be cancelled.
	 */
	public static void showModal(String message) {
		Util.showModal(message, null, "提示", "确定", null, true);
	}

	public static void showModal(String message, DialogInterface.OnClickListener listener) {
		Util.showModal(message, listener, "提示", "确定", null, true);
	}

	public static void showModal(String message, OnClickListener listener, boolean cancel) {
		Util.showModal(message, listener, "提示", "确定", null, cancel);
	}

	public static void showModalQuXiao(String message, OnClickListener listener) {
		Util.showModal(message, listener, "提示", "确定", "取消",true);
	}
	public static void showModalQuXiao(String message, OnClickListener listener,boolean cancel) {
		Util.showModal(message, listener, "提示", "确定", "取消",cancel);
	}
	/**
	 * The titleStr argument goes into the okStr slot, so it labels the positive button while the
	 * title stays "提示"; this dialog can't be cancelled.
	 */
	public static void showModalQuXiao(String message, OnClickListener listener, String titleStr) {
		Util.showModal(message, listener, "提示", titleStr, "取消",false);
	}

	/**
	 * titleStr labels the positive button, and no negative button is added because quXiao is null.
	 */
	public static void showModal(String message, DialogInterface.OnClickListener listener, String titleStr) {
		Util.showModal(message, listener, "提示", titleStr, null,false);
	}

	/**
	 * titleStr labels the positive button and a "取消" negative button is added; cancel is passed
	 * through.
	 */
	public static void showModal(String message, DialogInterface.OnClickListener listener, String titleStr, boolean cancel) {
		Util.showModal(message, listener, "提示", titleStr, "取消",cancel);
	}

	public static void showModal(String message, DialogInterface.OnClickListener listener, final String titleStr,
								 final String okStr, final String quXiao, final boolean cancel) {
		// Any exception from building or showing is logged with tag "util接口"; LoadingDialog is
		// cancelled on both paths, so a pending loading spinner never outlives a failed prompt.
		try {
			// The Builder comes from beiJingQieHuan, so the theme follows the night flag at the
			// moment of the call.
			AlertDialog.Builder builder = Util.beiJingQieHuan();
			AlertDialog.Builder alertBuilder = builder.setTitle(titleStr)
					.setMessage(message)
					.setPositiveButton(okStr, listener)
					.setCancelable(cancel);
			// The chained setters return the same Builder, so adding the negative button here
			// still shows in builder.create(). An empty or null quXiao leaves the dialog with one
			// button, and the negative button's null listener means a click only dismisses.
			if (StringUtil.isNotEmpty(quXiao)) {
				alertBuilder.setNegativeButton(quXiao, null);
			}
			final AlertDialog alertDialog = builder.create();
			// Dialog buttons exist only after show(), so their color and size are set in the show
			// listener. getButton returns null for a button that was never set, which the null
			// checks allow for.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button oK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (oK != null) {
						// The color is resolved through GlobalData.contextTemp, not through the
						// dialog's own context.
						oK.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						oK.setTextSize(18.0F);
					}
					if (negativeButton != null) {
						negativeButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						negativeButton.setTextSize(18.0F);
					}
				}
			});
			alertDialog.show();
			// Runs after show() succeeds; on an exception it runs in the catch after logging.
			LoadingDialog.cancel();
		} catch (Exception e) {
			Log.i("util接口", "", e);
			LoadingDialog.cancel();
		}

	}

	/**
	 * Announcement dialog titled "公告：" with one "确定" button; it can't be cancelled, so the
	 * listener's button is the only way out. Exceptions are discarded without logging, and
	 * LoadingDialog is not cancelled here.
	 */
	public static void showModalGongGao(String message, DialogInterface.OnClickListener listener) {
		try {
			AlertDialog.Builder builder = Util.beiJingQieHuan();
			builder.setTitle("公告：").setMessage(message).setPositiveButton("确定", listener).setCancelable(false);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button oK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (oK != null) {
						oK.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						oK.setTextSize(18.0F);
					}
					if (negativeButton != null) {
						negativeButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						negativeButton.setTextSize(18.0F);
					}
				}
			});
			alertDialog.show();
		} catch (Exception e) {

		}

	}

	/**
	 * btn1 runs on "确定" (positive) and btn2 on "取消" (negative); the dialog can't be cancelled, so
	 * one of the two always runs.
	 */
	public static void showModal(String message, DialogInterface.OnClickListener btn1, DialogInterface.OnClickListener btn2) {
		try {
			AlertDialog.Builder builder = Util.beiJingQieHuan();
			builder.setTitle("提示").setMessage(message).setPositiveButton("确定", btn1).setCancelable(false)
					.setNegativeButton("取消", btn2);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button oK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (oK != null) {
						oK.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						oK.setTextSize(18.0F);
					}
					if (negativeButton != null) {
						negativeButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						negativeButton.setTextSize(18.0F);
					}
				}
			});
			alertDialog.show();
			LoadingDialog.cancel();
		} catch (Exception e) {

		}

	}

	/**
	 * Reading-mode prompt: "确定开启" runs btn1, while "取消" and cancelling only dismiss.
	 */
	public static void showModalYueDu(DialogInterface.OnClickListener btn1) {
		try {
			AlertDialog.Builder builder = Util.beiJingQieHuan();
			builder.setTitle("开启阅读模式").setMessage("智能屏蔽不良广告，享受畅快阅读体验。")
					.setPositiveButton("确定开启", btn1).setCancelable(true)
					.setNegativeButton("取消", null);

			final AlertDialog alertDialog = builder.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button oK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (oK != null) {
						oK.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						oK.setTextSize(18.0F);
					}
					if (negativeButton != null) {
						negativeButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						negativeButton.setTextSize(18.0F);
					}
				}
			});
			alertDialog.show();
			LoadingDialog.cancel();
		} catch (Exception e) {

		}

	}

	/**
	 * The order is swapped here: btn1 sits on the negative "重新扫描" button and btn2 on the positive
	 * "使用缓存" button.
	 */
	public static void showModalQuanPan(DialogInterface.OnClickListener btn1, DialogInterface.OnClickListener btn2) {
		try {
			AlertDialog.Builder builder = Util.beiJingQieHuan();
			builder.setTitle("全盘扫描").setMessage("是否使用上次的缓存？").setNegativeButton("重新扫描", btn1)
					.setPositiveButton("使用缓存", btn2).setCancelable(false);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button oK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (oK != null) {
						oK.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						oK.setTextSize(18.0F);
					}
					if (negativeButton != null) {
						negativeButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						negativeButton.setTextSize(18.0F);
					}
				}
			});
			alertDialog.show();
			LoadingDialog.cancel();
		} catch (Exception e) {

		}
	}

	/**
	 * zhiDao runs on the positive "知道了" button and quxiao on the negative "不在提示" button; the
	 * dialog can't be cancelled.
	 */
	public static void showModalBuTiShi(String message, DialogInterface.OnClickListener zhiDao, DialogInterface.OnClickListener quxiao) {
		try {
			AlertDialog.Builder builder = Util.beiJingQieHuan();
			builder.setTitle("提示").setMessage(message).setPositiveButton("知道了", zhiDao)
					.setCancelable(false).setNegativeButton("不在提示", quxiao);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button oK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (oK != null) {
						oK.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						oK.setTextSize(18.0F);
					}
					if (negativeButton != null) {
						negativeButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						negativeButton.setTextSize(18.0F);
					}
				}
			});
			alertDialog.show();
			LoadingDialog.cancel();
		} catch (Exception e) {

		}
	}

	/**
	 * 客服提示
	 */
	public static void keFuShowModal(String message, OnClickListener btn1,
									 OnClickListener btn2) {
		try {
			// LoadingDialog is cancelled before the dialog is built, so it is dismissed even when
			// building or showing throws.
			LoadingDialog.cancel();
			Builder builder = Util.beiJingQieHuan();
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setCancelable(true);
			// btn2 goes on the positive "确定" button and btn1 on the negative "联系客服" button.
			builder.setPositiveButton("确定", btn2);
			builder.setNegativeButton("联系客服", btn1);

			final AlertDialog alertDialog = builder.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button oK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (oK != null) {
						oK.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						oK.setTextSize(18.0F);
					}
					// Unlike the other dialogs, the negative button here gets the color but keeps
					// its default text size.
					if (negativeButton != null) {
						negativeButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
					}
				}
			});
			alertDialog.show();
		} catch (Exception e) {
			Log.i("util接口", "", e);
		}

	}

	/**
	 * 共享的打开提示
	 */
	public static void fenXiangShowModal(String message, OnClickListener btn1,
										 OnClickListener btn2) {
		try {
			// btn1 runs on the negative "保存" button and btn2 on the positive "打开并保存" button; the
			// dialog can't be cancelled.
			LoadingDialog.cancel();
			Builder builder = Util.beiJingQieHuan();
			builder.setTitle("来自好友的分享：");
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setNegativeButton("保存", btn1);
			builder.setPositiveButton("打开并保存", btn2);

			final AlertDialog alertDialog = builder.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button oK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (oK != null) {
						oK.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						oK.setTextSize(18.0F);
					}
					if (negativeButton != null) {
						negativeButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
						negativeButton.setTextSize(18.0F);
					}
				}
			});
			alertDialog.show();
		} catch (Exception e) {
			Log.i("util接口", "", e);
		}

	}

	/**
	 * 夜间日间切换
	 * 
	 * @return
	 */
	public static Builder beiJingQieHuan() {
		// Returns a new Builder on each call. In night mode it uses the platform's device-default
		// alert theme; in day mode it uses the context's own dialog theme. Showing the result
		// needs a context that has a window, such as a live Activity.
		Context context = GlobalData.contextTemp;
		Builder builder = null;
		if (GlobalData.isYeJian) {
			// 夜间模式
			builder = new Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
		} else {
			// 日间模式
			builder = new Builder(context);
		}
		return builder;
	}

	/**
	 * 提示框
	 * 
	 * @param message
	 *            提示文字
	 */
	public static void showToastLongXc(String message) {
		// Toast counterpart of showModalXc: the same Looper preconditions apply, and the thread
		// stays in Looper.loop afterward.
		Looper.prepare();
		Util.showToast(message, Toast.LENGTH_LONG);
		Looper.loop();
	}

	/**
	 * @param message
	 */
	public static void showToastLong(String message) {
		// Long-duration toast, with the gray text recolor applied when possible.
		Util.showToast(message, Toast.LENGTH_LONG);
	}

	/**
	 * 提示框
	 * 
	 * @param message
	 *            提示文字
	 */
	public static void showToastXc(String message) {
		// Short-duration toast for a worker thread; this blocks in Looper.loop like the long
		// variant.
		Looper.prepare();
		Util.showToast(message, Toast.LENGTH_SHORT);
		Looper.loop();
	}

	public static void showToast(String message) {
		// Short-duration toast from a thread that already has a Looper, normally the main thread.
		Util.showToast(message, Toast.LENGTH_SHORT);
	}

	/**
	 * 提示框
	 *
	 * @param message
	 */
	private static void showToast(String message, int time) {
		// All toasts here share GlobalData.contextTemp, and any exception is logged instead of
		// thrown.
		Context context = GlobalData.contextTemp;
		try {
			Toast toast = Toast.makeText(context, message, time);
			// getView returns null for text toasts on newer platforms, so the recolor is skipped
			// there and a plain toast is shown. Where a view exists, the code relies on the
			// default layout being a LinearLayout whose first child is the TextView.
			LinearLayout linearLayout = (LinearLayout) toast.getView();
			if (linearLayout != null) {
				TextView tv = (TextView) linearLayout.getChildAt(0);
				tv.setTextColor(context.getResources().getColor(R.color.huiSeCss));
			}
			toast.show();
		} catch (Exception e) {
			Log.i("util接口", "", e);
		}
	}

	/**
	 * Builds a toast from the toast_zidingyi_short layout, whose TextView with id textId takes the
	 * message; short duration.
	 */
	public static void showToastImageShort(String message) {
		try {
			Context context = GlobalData.contextTemp;
			View layout = View.inflate(context, R.layout.toast_zidingyi_short, null);

			Toast toast = new Toast(context);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_SHORT);

			TextView textId = layout.findViewById(R.id.textId);
			textId.setText(message);
			toast.show();
		} catch (Exception e) {
			Log.i("util接口", "", e);
		}
	}

	/**
	 * Same as showToastImageShort, but uses the toast_zidingyi layout and a long duration.
	 */
	public static void showToastImage(String message) {
		try {
			Context context = GlobalData.contextTemp;
			View layout = View.inflate(context, R.layout.toast_zidingyi, null);

			Toast toast = new Toast(context);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_LONG);

			TextView textId = layout.findViewById(R.id.textId);
			textId.setText(message);

			toast.show();
		} catch (Exception e) {
			Log.i("util接口", "", e);
		}
	}

	/**
	 * Holds the popup created most recently by getDialog, getDialogZhong or getDialogZhongMatch.
	 * Each new popup overwrites this field without dismissing the previous one, and guanBiDialog
	 * resets it to null.
	 */
	public static Dialog dialog = null;
	/**
	 * 底部弹窗
	 * @param context
	 * @param tcResId
	 * @return
	 */
	public static View getDialog(Context context,int tcResId) {
		// view 就是我们自己引入的弹出框
		View view = View.inflate(context, tcResId, null);
		// The popup background follows the night/day background setting resolved by getPiFu.
		view.setBackgroundColor(Util.getPiFu(context));

		// Styled with dialog_zheZhao; the back key and a touch outside both dismiss it, which
		// leaves the field set but not showing.
		dialog = new Dialog(context, R.style.dialog_zheZhao);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		// The window is configured after show(): it is pinned to the bottom, slides with
		// share_animation, and spans the full width with height fitted to content.
		dialog.show();
		// 修改弹出框的位置及宽度
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.share_animation);
		window.setContentView(view);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Any view with id tv_cancel or tv_cancel2 in the inflated layout closes the popup through
		// guanBiDialog; layouts without these ids get no close handler.
		View tvCancel1 = view.findViewById(R.id.tv_cancel);
		if (null!=tvCancel1) {
			tvCancel1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guanBiDialog();
				}
			});
		}
		View tvCancel2 = view.findViewById(R.id.tv_cancel2);
		if (null!=tvCancel2) {
			tvCancel2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guanBiDialog();
				}
			});
		}

		// The inflated view is returned so the caller can bind its own controls; close it with
		// guanBiDialog so the tracked field is cleared.
		return view;
	}

	/**
	 * 中间弹窗
	 * @param window
	 * @param layoutId
	 * @return
	 */
	public static View getDialogZhong(boolean window, int layoutId) {
		// view 就是我们自己引入的弹出框
		Context context=GlobalData.contextTemp;
		// Centered popup using the default Dialog theme; the window flag controls only whether the
		// back key cancels it.
		View view = View.inflate(context, layoutId, null);
		view.setBackgroundColor(Util.getPiFu(context));

		// Assigning here replaces any popup still tracked, so guanBiDialog afterward closes only
		// this one.
		dialog =new Dialog(context);
		dialog.setCancelable(window);

		dialog.show();
		// 修改弹出框的位置及宽度
		android.view.Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setContentView(view);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only tv_cancel is wired here; tv_cancel2 is not.
		View tvCancel1 = view.findViewById(R.id.tv_cancel);
		if (null!=tvCancel1) {
			tvCancel1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guanBiDialog();
				}
			});
		}

		return view;
	}
	/**
	 * 中间弹窗
	 * @param window
	 * @param layoutId
	 * @return
	 */
	public static View getDialogZhongMatch(boolean window, int layoutId) {
		// view 就是我们自己引入的弹出框
		Context context=GlobalData.contextTemp;
		// Performs the same steps and window layout values as getDialogZhong.
		View view = View.inflate(context, layoutId, null);
		view.setBackgroundColor(Util.getPiFu(context));

		dialog =new Dialog(context);
		dialog.setCancelable(window);

		dialog.show();
		// 修改弹出框的位置及宽度
		android.view.Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setContentView(view);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View tvCancel1 = view.findViewById(R.id.tv_cancel);
		if (null!=tvCancel1) {
			tvCancel1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guanBiDialog();
				}
			});
		}

		return view;
	}
	public static void guanBiDialog() {
		try {
			// Dismisses only a showing dialog and discards any exception from dismiss. The finally
			// block clears the field in every case, so isGuanBiDia reports closed afterward.
			if(null!=dialog && dialog.isShowing()){
				dialog.dismiss();
			}
		} catch (Exception e) {
		}finally {
			dialog=null;
		}
	}

	/**
	 * True while no watcher thread from guanBiHuiDiao is running. A call made while a watcher is
	 * active is ignored, and its handler never receives a message.
	 */
	private static boolean xianChengFlag = true;
	public static void guanBiHuiDiao(final Handler handler) {
		// The flag is checked and cleared on the calling thread before the watcher starts, which
		// limits watchers to one at a time.
		if (xianChengFlag) {
			xianChengFlag = false;
			new Thread() {
				@Override
				public void run() {
					try {
						while (true) {
							// Polls every 50 ms. If the popup is dismissed 120 ms after the thread
							// starts, the third check (at about 150 ms) sees it closed. An already
							// closed popup is reported after the first 50 ms sleep.
							Thread.sleep(50);
							if (isGuanBiDia()) {
								// Sends one empty Message on the handler's thread; receivers can
								// tell only that the popup closed. The flag is then reset so a new
								// watcher can start.
								handler.sendMessage(Message.obtain());
								xianChengFlag = true;
								break;
							}
						}
					} catch (InterruptedException e) {
						CommonUtil.i("util接口", "", e);
					}
				}
			}.start();
		}
	}

	public static boolean isGuanBiDia() {
		// Returns true when no popup is tracked or the tracked one is no longer showing, which
		// includes popups dismissed by the back key or an outside touch.
		if (Util.dialog == null || !Util.dialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * 这个是悬浮窗口的接口
	 * layoutId：要弹出的布局
	 * lp：对象属性
	 * @return
	 */
	public static View xuanFuTc(int layoutId,final LayoutParams lp) {
		Context context = GlobalData.contextTemp;
		View view = View.inflate(context, layoutId, null);

		try {
			// Overwrites the caller's format, size and flags but keeps the fields it doesn't
			// touch, such as the window type and position. FLAG_NOT_FOCUSABLE lets key input go to
			// the windows behind the overlay.
			lp.format = PixelFormat.RGBA_8888;
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| LayoutParams.FLAG_TRANSLUCENT_STATUS;

			// 添加到上下文显示
			WindowManager mBoxWindowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			// If addView fails, the exception is logged and the view is still returned unattached;
			// pass the returned view to xuanFuTcDelete to remove it.
			mBoxWindowManager.addView(view, lp);
		} catch (Exception e) {
			CommonUtil.i("悬浮窗口接口", "", e);
		}

		return view;
	}

	public static void xuanFuTcDelete(View view) {
		// A null view is ignored, and exceptions from removeView, such as for a view that was
		// never attached, are discarded.
		if(null!=view) {
			try {
				Context context = GlobalData.contextTemp;
				WindowManager mBoxWindowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				mBoxWindowManager.removeView(view);
			} catch (Exception e) {
			}
		}
	}
	public static int getZiTiYanSe(boolean gouXuan) {
		// Selected items use lvSeCss; otherwise huiSeCss in night mode and heiSeCss in day mode.
		// The return value is a resolved color, not a resource ID.
		if(gouXuan) {
			return GlobalData.contextTemp.getResources().getColor(R.color.lvSeCss);
		}else {
			if (GlobalData.isYeJian) {
				return GlobalData.contextTemp.getResources().getColor(R.color.huiSeCss);
			} else {
				return GlobalData.contextTemp.getResources().getColor(R.color.heiSeCss);
			}
		}
	}

	/**
	 * 返回背景色
	 *
	 * @return
	 */
	public static int getPiFu2(String YanSe) {
		// Returns a color resource ID, not a color value. The names 绿色, 橙色 and 黑色 map to their
		// resources, and any other name falls back to baiSeCss; for example "橙色" gives
		// kanChengSeCss. YanSe must not be null.
		int yanSeInt = 0;
		if (YanSe.equals("绿色")) {
			yanSeInt = R.color.kanLvSeCss;
		} else if (YanSe.equals("橙色")) {
			yanSeInt = R.color.kanChengSeCss;
		} else if (YanSe.equals("黑色")) {
			yanSeInt = R.color.heiSeCss;
		} else {
			yanSeInt = R.color.baiSeCss;
		}
		return yanSeInt;
	}

	/**
	 * 取背景颜色
	 * 
	 * @return
	 */
	public static int getPiFu(Context context) {
		int yanSe = 0;
		String piFu=null;
		// The night setting reads beiJing2Url and the day setting reads beiJing1Url; the value
		// must not be null, because contains runs before the empty check.
		if(GlobalData.isYeJian) {
			piFu=GlobalData.sheZhiVo.getBeiJing2Url();//夜间模式
		}else {
			piFu=GlobalData.sheZhiVo.getBeiJing1Url();//日间模式
		}
		// A value containing "http" and an empty value both give plain heiSeCss at night or
		// baiSeCss by day. Any other value is treated as a color name, so a day value of "绿色"
		// resolves kanLvSeCss.
		if (piFu.contains("http")) {
			if(GlobalData.isYeJian) {
				yanSe = context.getResources().getColor(R.color.heiSeCss);
			}else {
				yanSe = context.getResources().getColor(R.color.baiSeCss);
			}
		} else {
			if (StringUtil.isEmpty(piFu)) {
				if(GlobalData.isYeJian) {
					yanSe = context.getResources().getColor(R.color.heiSeCss);
				}else {
					yanSe = context.getResources().getColor(R.color.baiSeCss);
				}
			} else {
				int yaseInt2 = getPiFu2(piFu);
				yanSe = context.getResources().getColor(yaseInt2);
			}
		}
		return yanSe;
	}

	/**
	 * 遮罩层的背景色
	 *
	 * @return
	 */
	public static int getBoPiFu(Context context) {
		int yanSe = 0;
		String piFu=null;
		if(GlobalData.isYeJian) {
			piFu=GlobalData.sheZhiVo.getBeiJing2Url();//夜间模式
		}else {
			piFu=GlobalData.sheZhiVo.getBeiJing1Url();//日间模式
		}
		// Differs from getPiFu only in the "http" case, where touMingCss is returned regardless of
		// night or day.
		if (piFu.contains("http")) {
			yanSe = context.getResources().getColor(R.color.touMingCss);
		} else {
			if (StringUtil.isEmpty(piFu)) {
				if(GlobalData.isYeJian) {
					yanSe = context.getResources().getColor(R.color.heiSeCss);
				}else {
					yanSe = context.getResources().getColor(R.color.baiSeCss);
				}
			} else {
				int yaseInt2 = getPiFu2(piFu);
				yanSe = context.getResources().getColor(yaseInt2);
			}
		}
		return yanSe;
	}

	
	// 时间：字串转换
	/**
	 * String转换时间
	 * 
	 * @param timeStr
	 * @return
	 */
	public static int strToTime(String timeStr) {
		int time = 0;
		// Two parts are read as mm:ss, three as hh:mm:ss, and anything else as plain seconds; the
		// result is milliseconds. For example "01:02:03" gives 3600+120+3 = 3723 seconds, returned
		// as 3723000. Non-numeric parts throw NumberFormatException, and inputs past about 2147483
		// seconds overflow the int multiplication.
		String[] timeArr = timeStr.split(":");
		if (timeArr.length == 2) {
			time = Integer.valueOf(timeArr[0]) * 60 + Integer.valueOf(timeArr[1]);
		} else if (timeArr.length == 3) {
			time = Integer.valueOf(timeArr[0]) * 60 * 60 + (Integer.valueOf(timeArr[1]) * 60)
					+ Integer.valueOf(timeArr[2]);
		} else {
			time = Integer.valueOf(timeArr[0]);
		}
		return time * 1000;
	}

    public static String time3ToStr(int time) {
		// Without a player this returns the raw number as text: 65000 becomes "65000" instead of
		// "01:05".
		if(null==ExoUtil.exoPlayer) {
			return time+"";
		}
		return timeToStr(time);
    }
	/**
	 * long转换String
	 *
	 * @param time  传入的是毫秒计数
	 * @return 转换格式00:00
	 */
	public static String timeToStr(int time) {
		// Zero and negative values give "00:00". Minutes are not capped at 60: 3723000 ms gives
		// 3723 s, which is 62 min and 3 s, so the result is "62:03".
		if (time <= 0) {
			return "00:00";
		}
		try {
			String timesStr = "";
			time = time / 1000;
			int fenzhong = time / 60;
			if (fenzhong < 10) {
				timesStr += "" + "0" + fenzhong;
			} else {
				timesStr += "" + fenzhong;
			}
			int miao = Math.round(time % 60);
			if (miao < 10) {
				timesStr += ":" + "0" + miao;
			} else {
				timesStr += ":" + miao;
			}
			return timesStr;
		}catch (Exception e) {
			return "00:00";
		}
	}

	/**
	 * long转换String
	 * 
	 * @param time_l
	 * @return 转换格式：X小时Y分钟
	 */
	public static String timeToStrHour(long time_l) {
		// Below one second the result is "0秒"; from 1000 ms upward it is always hours plus
		// minutes, and the leftover seconds are dropped. For example 3723000 ms is 3723 s, or 62
		// minutes, giving "1小时2分钟", while 125000 ms gives "0小时2分钟".
		if (time_l < 1000) {
			return "0秒";
		}
		time_l = time_l / 1000;// 毫秒变秒

		// 取小时
		Long xiaoshi = 0L;
		Long fenzhong = time_l / 60;
		if (fenzhong >= 60) {
			xiaoshi = fenzhong / 60;
			fenzhong = fenzhong % 60;
		}
		String leiMu = fenzhong + "分钟";
		String xiaoStr = xiaoshi + "小时";
		return xiaoStr + leiMu;
	}



	/**
	 * 如果数字是四位以上，加上单位
	 * @param shuzi
	 * @return
	 */
	public static String shuZiDanWei(String shuzi) {
		// The unit is chosen by character count, with no rounding, keeping one truncated digit
		// after the point. "123456" has 6 characters, which gives "12" plus "3", so "12.3万";
		// "1234567890" gives "12.3亿". Up to 4 characters get "次", more than 12 give "", and the
		// characters themselves are not checked for digits.
		if(StringUtil.isEmpty(shuzi)) {
			return "";
		}
		int shuziInt=shuzi.length();
		if(shuziInt<=4) {
			return shuzi+"次";
		}else if(shuziInt<=8) {
			String shuzi2=shuzi.substring(0, (shuziInt-4));
			String shuzi3=shuzi.substring((shuziInt-4),(shuziInt-3));
			return shuzi2+"."+shuzi3+"万";
		}else if(shuziInt<=12) {
			String shuzi2=shuzi.substring(0, (shuziInt-8));
			String shuzi3=shuzi.substring((shuziInt-8),(shuziInt-7));
			return shuzi2+"."+shuzi3+"亿";
		}else {
			return "";
		}
	}
	
	public static void appChongQi() {
		Context context = GlobalData.contextTemp;
		// Starts this package's launch activity and then kills the current process, so the new
		// activity comes up in a fresh process.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		context.startActivity(intent);
		Process.killProcess(Process.myPid());
	}
	
	public static void appGuanBi() {
		// Kills the process at once; activities are not finished and no cleanup runs.
		Process.killProcess(Process.myPid());
	}


	/**
	 * 上下左右事件的监听这里实现左滑事件
	 */
	public static View.OnTouchListener onTouchListener() {
		// Each call returns a new listener with its own start coordinates. It returns true for
		// every event, so the view consumes all touches and gets no click events.
		return new View.OnTouchListener() {
			private float startX, startY;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						startY = event.getY();
						break;
					case MotionEvent.ACTION_UP:// 按住后离开事件
						// A right swipe of more than 100 px horizontally finishes the Activity
						// held in GlobalData.contextTemp, not necessarily the activity that owns
						// the view. For example, down at x=50 and up at x=170 gives 120 and closes
						// it, while up at x=140 gives 90 and does nothing.
						if (event.getX() - startX > 100) {
							Activity activity = (Activity) GlobalData.contextTemp;
							activity.finish();
						}
						break;
				}
				return true;
			}
		};
	}
	
	/***
	 * 判断手机网络是否开启
	 */
	public static boolean isLianWang() {
		// Returns true when there is no network, after showing a dialog that can't be cancelled;
		// callers treat true as a reason to stop. Confirming the dialog opens ActivityLingPai,
		// calls showKongBai, clears the playback search and album data, and finishes the player
		// activity if an instance is recorded.
		if (!Util.isOpenNetwork(false)) {
			Util.showModal("联网失败：如果需要【断网收听】，请先获取令牌后再使用。", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Context context = GlobalData.contextTemp;
					context.startActivity(new Intent(context, ActivityLingPai.class));
					TongZhiBoUtil.showKongBai();
					GlobalData.searchVoBo = null;
					GlobalData.albumVoBo = null;
					if(null!=ActivityAiBoFang.instanceBo) {
						ActivityAiBoFang.instanceBo.finish();
					}
				}
			}, false);
			return true;
		}
		return false;
	}

	/***
	 * 判断手机网络是否开启
	 */
	public static boolean isNetworkShow() {
		// Returns true when there is no network, after showing a plain notice, and false when
		// connected.
		if (!Util.isOpenNetwork(false)) {
			Util.showModal("联网失败：请检查网络是否正常。");
			return true;
		}
		return false;
	}

	/***
	 * 判断手机网络是否开启
	 * 
	 * @param zhuangTai 是否记录网络状态日志
	 * @return true 表示开启
	 */
	public static boolean isOpenNetwork(boolean zhuangTai) {
		Context context = GlobalData.contextTemp;
		try {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络连接管理的对象
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Returns true only for an active network that reports itself connected; any exception
			// counts as offline. zhuangTai only controls whether the state is logged.
			if (null != info && info.isConnected()) {
				if (zhuangTai) {
					LogUtilHou.i("util接口", "网络状态：" + info.getTypeName() + "=" + info.isAvailable());
				}
				return true;
			}
			if (zhuangTai) {
				LogUtilHou.i("util接口", "网络状态：没有网络");
			}
		} catch (Exception e) {
			if (zhuangTai) {
				LogUtilHou.i("util接口", "网络状态：获取网络异常");
			}
		}
		return false;
	}
	
	/**
	 * 获取剩余容量
	 * @return
	 */
	public static long getShengYuKongJian() {
		long mTotal;
		try {
			  //获取Android手机系统的SD卡信息
			  File path = Environment.getExternalStorageDirectory();
			  //创建StatFs对象,其构造方法的参数path:sdcard的路径
			  StatFs statFs = new StatFs(path.getAbsolutePath());
			  //可用的字节数，/1000000 直接可以转成M的单位
			  mTotal = statFs.getAvailableBytes()/1000000;
		} catch (Exception e) {
			mTotal = 0;
		}

		return mTotal;
	}


	public static int dpToPx(float dp){
		final float scale = GlobalData.contextTemp.getResources().getDisplayMetrics().density;
		//将dp转换为px后返回
		return (int)(dp*scale+0.5f);
	}

	public static int pxToDp(float px){
		//1.获取手机的像素密度
		final float scale = GlobalData.contextTemp.getResources().getDisplayMetrics().density ;
		//2.将像素转换成dp
		return (int)(px/scale + 0.5f) ;
	}

	/**
	 * 检查是否安装webview
	 * @param ctx
	 * @return
	 */
	public static boolean isWebView(Context ctx) {
		final PackageManager pm=ctx.getPackageManager();
		// Checks whether the device declares the WebView system feature, not whether a particular
		// WebView package is installed or enabled.
		return pm.hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
	}
}
