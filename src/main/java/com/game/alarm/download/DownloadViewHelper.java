/*
 * Turns a download item's state into the look of its download control, and turns a tap on that
 * control into the matching action. When the item has a DownloadState, its status picks the label,
 * the bar fill and the button visibility and, on a tap, whether to resume, pause, install or
 * launch. With no state, the item's installed and update flags decide instead. New downloads are
 * queued with DownloadService after a network check and, off Wi-Fi, a confirmation dialog. Label
 * texts come from the SDK string array af_download_flag.
 */
package com.game.alarm.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.a.net.NetworkUtil;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.SizeUtil;
import com.zenvono.util.ToastUtil;

public class DownloadViewHelper {

	/**
	 * Set by getInstance on its first call and reused after that.
	 */
	public static DownloadViewHelper instance;

	public static DownloadViewHelper getInstance() {
		if (instance == null) {
			instance = new DownloadViewHelper();
		}
		return instance;
	}

	/**
	 * Sets button visibility, bar and label for one item; since it changes views, it belongs on
	 * the UI thread.
	 */
	public <T extends DownloadItem> void updateDownloadView(T item, ImageView downloadButton, ProgressBar progressBar, TextView downloadText) {
		// Indexes used: 0 installed with update, 1 installed, 2 not installed or START with
		// unknown total, 3 WAITING, 4 START with known total or PAUSE, 5 DONE not installed, 6
		// FAILURE; the array needs at least seven entries or an index error is thrown.
		String[] downloadFlag = ZenvoNoPaySdk.getStringArrayByName("af_download_flag");
		// With no state the button is hidden and the bar is filled; only the label differs by the
		// installed and update flags.
		if (item.getDownloadState() == null) {
			LogUtil.e(getClass().getSimpleName(),"没有下载信息");
			downloadButton.setVisibility(View.GONE);
			if (item.isInstalled()) {
				if (item.hasUpdate()) {
					downloadText.setText(downloadFlag[0]);
					setBarProgress(progressBar, 1, 1);
					LogUtil.e(this.getClass().toString(), "已安装了但需要更新");
				} else {
					downloadText.setText(downloadFlag[1]);
					setBarProgress(progressBar, 1, 1);
					LogUtil.e(this.getClass().toString(), "已安装了直接打开");
				}
			} else {
				downloadText.setText(downloadFlag[2]);
				setBarProgress(progressBar, 1, 1);
				LogUtil.e(this.getClass().toString(), item.getName() + "没有下载信息");
			}
		} else {
			DownloadState downloadState = item.getDownloadState();
			int state=downloadState.getStatus();
			LogUtil.e(this.getClass().toString(), "要下载的游戏"+ item.getName()+ "按钮的状态为:" + state);
			// Any status with a state shows the button, though START with an unknown total and
			// DONE when installed hide it again below.
			downloadButton.setVisibility(View.VISIBLE);
			switch (state) {
				case DownloadState.FAILURE://失败
					LogUtil.e(this.getClass().toString(), "FAILURE");
					setBarProgress(progressBar, 1, 1);
					downloadText.setText(downloadFlag[6]);
					break;
				case DownloadState.WAITING://等待
					setBarProgress(progressBar, 1, 1);
					downloadText.setText(downloadFlag[3]);
					LogUtil.e(this.getClass().toString(), "等待");
					break;
				case DownloadState.START://开始
					LogUtil.e(this.getClass().toString(), "开始");
					// A total of zero or less means the size is not yet known, so the item gets
					// the same label and hidden button as an item with no state.
					if (downloadState.getTotalSize() > 0) {
						setBarProgress(progressBar, downloadState.getDownloadedSize(), downloadState.getTotalSize());
						setBarProgress(progressBar, 1, 1);
						downloadText.setText(downloadFlag[4]);
					} else {
						setBarProgress(progressBar, 1, 1);
						downloadText.setText(downloadFlag[2]);
						downloadButton.setVisibility(View.GONE);
					}
					break;

				case DownloadState.LOADING://正在下载
					LogUtil.e(this.getClass().toString(), "LOADING");
					downloadText.setText(SizeUtil.progress(downloadState.getDownloadedSize(), downloadState.getTotalSize()));
					// Total is the bar maximum and the downloaded count its progress; for example
					// 50 of 200 bytes gives a quarter-filled bar.
					setBarProgress(progressBar, downloadState.getTotalSize(), downloadState.getDownloadedSize());
					break;

				case DownloadState.PAUSE://暂停
					LogUtil.e(this.getClass().toString(), "PAUSE");
					setBarProgress(progressBar, 1, 1);
					downloadText.setText(downloadFlag[4]);
					break;
				case DownloadState.DONE://下载成功
					// For a finished download the state's own installed flag, not the item's,
					// chooses between the installed label with the button hidden and the
					// not-installed label.
					if (downloadState.isInstalled()){
						setBarProgress(progressBar, 1, 1);
						downloadText.setText(downloadFlag[1]);
						downloadButton.setVisibility(View.GONE);
					}else {
						setBarProgress(progressBar, 1, 1);
						downloadText.setText(downloadFlag[5]);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * max is passed to setMax and progress to setProgress. Both are
	 * cast from long to int, so sizes above Integer.MAX_VALUE wrap. A null bar is ignored.
	 */
	public static void setBarProgress(ProgressBar progressBar, long max, long progress){
		if (progressBar != null) {
			progressBar.setMax((int) max);
			progressBar.setProgress((int) progress);
		}
	}

	/**
	 * Dispatches on the same status values updateDownloadView displays; WAITING has no case, so a
	 * tap while waiting does nothing.
	 */
	public <T extends DownloadItem> void handleDownloadClick(final Activity activity, final T item, final ProgressBar progressBar, final TextView downloadText) {
		if (item.getDownloadState() != null) {
			DownloadState downloadState = item.getDownloadState();
			int status=downloadState.getStatus();

			LogUtil.e(this.getClass().toString(), "要下载的游戏"+ item.getName() + "下载的状态为:" + status);
			LogUtil.e(this.getClass().toString(), "要下载的信息" + downloadState);
			switch (status) {
				// START, PAUSE and FAILURE all fall through to a resume, which goes back through
				// the network checks of startDownloadTask with hasUpdate false.
				case DownloadState.START: //继续下载
				case DownloadState.PAUSE:
				case DownloadState.FAILURE:
					LogUtil.e(this.getClass().toString(), item.getName() + "继续下载");
					startDownload(activity, item);
					break;
				case DownloadState.LOADING: //暂停下载
					LogUtil.e(this.getClass().toString(), item.getName() + "暂停下载");
					// Pausing is keyed by the task id held in the state.
					DownloadService.getInstance(activity).pauseDownload(downloadState.getTaskId());
					break;

				case DownloadState.DONE: //安装
					// A finished download that is installed is launched from its APK path;
					// otherwise DownloadService installs it.
					if (downloadState.isInstalled()) {
						LogUtil.e(this.getClass().toString(), "打开");
						ApkLauncher.launch(activity, downloadState.getApkPath());
					} else {
						LogUtil.e(this.getClass().toString(), "安装");
						DownloadService.getInstance(activity).install(downloadState, activity);

					}
					break;
				default:
					break;
			}
		} else {
			// With no state, an installed item with an update starts a download flagged as an
			// update, an installed item without one is launched by package name, and anything else
			// starts a plain download.
			if (item.isInstalled()) {
				if (item.hasUpdate()) {
					LogUtil.e(this.getClass().toString(), "没有下载信息:更新");
					startDownloadTask(activity, item, true);
				} else {
					LogUtil.e(this.getClass().toString(), "打开");
					ApkLauncher.launch(activity, item.getPackageName());
				}
			} else {
				LogUtil.e(this.getClass().toString(), "下载");
				startDownload(activity, item);
			}
		}
	}

	/**
	 * Plain downloads always pass hasUpdate false; in the shown code only the update branch of
	 * handleDownloadClick passes true.
	 */
	public <T extends DownloadItem> void startDownload(Activity activity, final T app){
		startDownloadTask(activity, app, false);
	}

    /**
     * With no network, a toast is shown and nothing is queued. On Wi-Fi the download is queued
     * at once. Otherwise the user must confirm in a dialog first.
     */
    public <T extends DownloadItem> void startDownloadTask(final Activity activity, final T app, final boolean hasUpdate) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, ZenvoNoPaySdk.getStringByName("af_net_disable"));
            return;
        }
		if (NetworkUtil.isWifi(activity)) {
			// This is the same DownloadService call as the dialog's positive button below, so both
			// paths queue identical tasks.
			DownloadService.getInstance(activity).addDownload(app.getUrl(), app.getPackageName(), app.getFileName(), app.getName(), hasUpdate);
		} else {
			// The null check comes after the network checks have already received activity, so it
			// guards only the dialog builder.
			if (activity == null) {
				return;
			}
			new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setMessage(
					ZenvoNoPaySdk.getStringByName("af_download_mobile_net_tip"))
					.setPositiveButton(
							ZenvoNoPaySdk.getStringByName("ad_download_continue"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The dialog is dismissed before the task is queued.
									dialog.cancel();
									DownloadService.getInstance(activity).addDownload(app.getUrl(), app.getPackageName(), app.getFileName(), app.getName(), hasUpdate);
								}
							})
					.setNegativeButton(ZenvoNoPaySdk.getStringByName("af_cancel"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling only dismisses the dialog; nothing is queued.
									dialog.cancel();
								}
							}).show();
		}
	}
}
