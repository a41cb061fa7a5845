/*
 * Bridges the Lua game code and the ZenvoNo SDK through static calls and static state.
 * initPlatform stores the activity and registers one SDK listener. login and pay each store a Lua
 * callback handle in _luaFunc, and the listener later hands login and pay results to that handle
 * through recallLua. SDK screens are opened on the UI thread with runOnUiThread, while calls into
 * Lua are queued on the Cocos2d-x GL thread. initPlatform or setCurrentActivity must run first,
 * since most methods use the stored activity.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PlatformZhangyou {
	/**
	 * Activity for dialogs, toasts and SDK calls; replaced by setCurrentActivity.
	 */
	private static Activity _gameActivity;
	private static final String TAG="JNI_GameSdk";

	/**
	 * One callback slot shared by login and pay; each request overwrites it, so a result goes to
	 * the handle stored most recently before the result arrives.
	 */
	private static int _luaFunc = 0;
	public static void setLuaFunc(int func) {
		Log.e(TAG, "setLuaFunc calling...luaFunc=" + func);
		_luaFunc = func;
	}
	
	public static void recallLua (String data) {
		// The handle is copied into the runnable when recallLua is called, so a later setLuaFunc
		// does not redirect a result already queued.
		class LuaRunnable implements Runnable {
			public LuaRunnable(int luaFunc, String data) {
				this.luaFunc = luaFunc;
				this.data = data;
			}
			public int luaFunc;
			public String data;
			@Override
			public void run() {
				try {
					Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc + ";data=" + data);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, data);
					// The handle is released right after its one call, so each stored handle
					// serves a single result.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		LuaRunnable runnable = new LuaRunnable(_luaFunc, data);
		// 在OpenGL线程中执行cocos2dx的方法
		Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
	}

	/**
	 * Calls a global Lua function by name rather than a stored handle, and releases nothing.
	 */
	public static void javaCallLuaFunc(final String luaFunctionName, final String value){
		// 在lua所在线程中执行
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				try{
					Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName=" + luaFunctionName + ";value=" + value);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName,value);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Shows a dialog that cannot be dismissed without the button, then asks Lua to switch account
	 * through floatSwitchAccount. It builds and shows a dialog, so it must be called on the UI
	 * thread.
	 */
	public static void changeAccountTip(){
		AlertDialog.Builder builder = new AlertDialog.Builder(_gameActivity);
		builder.setMessage("请重新登录游戏！");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which){
				javaCallLuaFunc("floatSwitchAccount","");
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * System.exit ends the process right after finish is requested.
	 */
	public static void destroyGame() {
		_gameActivity.finish();
		System.exit(0);
	}

	public static Activity getGameActivity() {
		return _gameActivity;
	}

	/**
	 * Listener results reach Lua as strings: a login success sends success|token|user, for example
	 * success|abc|42, and a pay success sends success, while any failure or cancel of login or pay
	 * sends faild. An init failure only shows a toast, and an exception from sdkInit is only
	 * logged.
	 */
	public static void initPlatform (Activity activity) {
		_gameActivity = activity;
		// 1.init sdk
		try {
			ZenvoNoSDK.sdkInit(_gameActivity, new ZenvoNoSDKListener() {
				@Override
				public void onInitSuccess() {
					// 初始化成功之后的回调
				}

				@Override
				public void onInitFailure(String msg) {
					// 初始化失败之后的回调
					Toast.makeText(_gameActivity, "初始化失败:"+msg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onLoginSuccess(String token, String user) {
					// 登录成功后的回调
					Log.e(TAG, "openId:"+token);
					recallLua("success|"+token + "|" + user);
				}

				@Override
				public void onLoginFailure(String msg) {
					// 登录失败后的回调
					recallLua("faild");
				}

				@Override
				public void onLoginCancel() {
					// 登录取消后的回调
					recallLua("faild");
				}

				@Override
				public void onPaySuccess(String msg) {
					// 支付成功后的回调
					recallLua("success");
				}

				@Override
				public void onPayFailure(String msg) {
					// 支付失败后的回调
					recallLua("faild");
				}

				@Override
				public void onPayCancel() {
					// 支付取消后的回调
					recallLua("faild");
				}

				@Override
				public void onPayUnderway(String msg) {
					// 支付进行中的回调信息
					Toast.makeText(_gameActivity, "支付进行中", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onChangeUser() {
					// 切换账号的回调
					if (!ZenvoNoSDK.isLogin()) {
						// The toast shows only when the SDK reports no logged-in user, but Lua's
						// floatSwitchAccount is called either way.
						Toast.makeText(_gameActivity, "切换账号", Toast.LENGTH_LONG)
								.show();
					}
					javaCallLuaFunc("floatSwitchAccount","");
				}
				// On SDK logout the activity is finished and the process ends.
				@Override
				public void onLogout() {
					// 退出游戏后的回调
					_gameActivity.finish();
	                System.exit(0);
				}

				@Override
				public void onRealNameRegister(String msg) {
					// 实名验证回调
				}

				@Override
				public void onPreventWallowQuery(String msg) {
					// 防沉迷验证回调
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Replaces the activity used by every later call; the listener registered by initPlatform
	 * reads the same field, so its toasts and exits use the new activity.
	 */
	public static void setCurrentActivity(Activity _this) {
		Log.e(TAG, "setCurrentActivity calling...");
		_gameActivity = _this;
	}

	/**
	 * The handle is stored on the UI thread just before the SDK is asked to log in, so it is in
	 * place before that call.
	 */
	public static void login(final int luaFunc) {
		Log.e(TAG, "login calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "login run calling...");
					PlatformZhangyou.setLuaFunc(luaFunc);
					// 2.show login
					ZenvoNoSDK.Login(_gameActivity);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
		

	/**
	 * Both switchAccount and logout call the SDK's changeAccount; the string argument is only
	 * logged, and only by logout.
	 */
	public static void switchAccount(String str) {
		Log.e(TAG, "switchAccount calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "switchAccount run calling...");
					ZenvoNoSDK.changeAccount(_gameActivity);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	
	public static void logout(final String str) {
		Log.e(TAG, "logout calling...luaFunc=" + str);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "logout run calling...");
					ZenvoNoSDK.changeAccount(_gameActivity);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Only orderId and productId go on the OrderInfo; the server fields and extra text are not
	 * passed to the SDK.
	 */
	public static void pay (final int luaFunc, final String orderId, final String serverId, final String serverName, final String productId, final String extraStr) {
		Log.e(TAG, "pay calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "pay run calling..." + productId);
					PlatformZhangyou.setLuaFunc(luaFunc);
					// 3.show pay view
					OrderInfo orderInfo = new OrderInfo();
					orderInfo.setOrderId(orderId);
					orderInfo.setProductId(productId);
					ZenvoNoSDK.pay(_gameActivity, orderInfo);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * The handle is only logged here and not stored, so the exit flow does not report back through
	 * recallLua.
	 */
	public static void exitGame(final int luaFunc) {
		Log.e(TAG, "exit calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "exitGame run calling...");
					// 4.show logout view
					ZenvoNoSDK.Logout(_gameActivity);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Empty lifecycle hooks; calling them has no effect.
	 */
	public static void onResume() {
	}
	
	public static void onPause() {
	}

	public static void onDestroy() {
	}

	/**
	 * Runs on the caller's thread. The if chain reports role data for levelUp, createRole and
	 * loginSuccess; sendGoogleInfo then always runs with the level as text, and the switch maps
	 * the ADJUST_CPEVENT names to event codes c1 to c17. Since the names differ, an action hits at
	 * most one of the two blocks: levelUp with level 30 calls roleUpgrade with 30 and sends a
	 * LevelUp event with lv 30, and no CP event. action and roleName must not be null, as both are
	 * read with equals.
	 */
	public static void submitLoginInfo(final String action, final String roleId, final String roleName, final String serverId, 
		final String serverName, final int level, final String vip){
		Log.e(TAG, "=====action===" + action);

		if(action.equals("levelUp")){
			Log.e(TAG, "=====levelUp===" + action+level);
			ZenvoNoSDK.roleUpgrade(_gameActivity, level, "升级");
		}
		else if(action.equals("createRole")){
			ZenvoNoSDK.setRoleData(_gameActivity, roleId, roleName, level, serverId, serverName);
		}
		else if(action.equals("loginSuccess")){
			// An empty role name is sent as default; the same swap is made again inside
			// sendGoogleInfo.
			String tmpRoleName = roleName;
			if(roleName.equals(""))tmpRoleName = "default";

			ZenvoNoSDK.setRoleData(_gameActivity, roleId, tmpRoleName, level, serverId, serverName);
		}

		sendGoogleInfo(action,roleId,roleName,serverId,serverName,""+level,vip);

		// A switch on a String compares with equals, so the action text must match a case exactly,
		// including letter case.
		switch(action){
			case "ADJUST_CPEVENT_BUY":
				ZenvoNoSDK.CPEvent("c1");
				break;
			case "ADJUST_CPEVENT_TEACHING_GUIDANCE":		/* 教学指导 */
				ZenvoNoSDK.CPEvent("c2");
				break;
			case "ADJUST_CPEVENT_TEACHING_GUIDANCE_UPDATE":
				ZenvoNoSDK.CPEvent("c3");
				break;
			case "ADJUST_CPEVENT_TEACHING_GUIDANCE_FIGHT":	/* 教学指导战斗 */
				ZenvoNoSDK.CPEvent("c4");
				break;
			case "ADJUST_CPEVENT_MAIN_TASK1":				/* 主任务1 */
				ZenvoNoSDK.CPEvent("c5");
				break;
			case "ADJUST_CPEVENT_MAIN_TASK4":				/* 主任务4 */
				ZenvoNoSDK.CPEvent("c6");
				break;
			case "ADJUST_CPEVENT_MAIN_TASK15":				/* 主任务15 */
				ZenvoNoSDK.CPEvent("c7");
				break;
			case "ADJUST_CPEVENT_LEVEL_UPDATE":				/* 升级 */
				ZenvoNoSDK.CPEvent("c8");
				break;
			case "ADJUST_CPEVENT_GETROLE":
				ZenvoNoSDK.CPEvent("c9");
				break;
			case "ADJUST_CPEVENT_BUY_MONTH":				/* 购买月卡 */
				ZenvoNoSDK.CPEvent("c10");
				break;
			case "ADJUST_CPEVENT_BUY_YEAR":					/* 购买年卡 */
				ZenvoNoSDK.CPEvent("c11");
				break;
			case "ADJUST_CPEVENT_ARRIVE_VIP5":				/* 达到VIP5 */
				ZenvoNoSDK.CPEvent("c12");
				break;
			case "ADJUST_CPEVENT_FIRSTJOIN_GANG":			/* 首次加入公会 */
				ZenvoNoSDK.CPEvent("c13");
				break;
			case "ADJUST_CPEVENT_FIRST_MARRIAGE":			/* 首次结婚 */
				ZenvoNoSDK.CPEvent("c14");
				break;
			case "ADJUST_CPEVENT_FIRST_CHATINSUIT":
				ZenvoNoSDK.CPEvent("c15");
			break;
			case "ADJUST_CPEVENT_CREATE_ROLE":				/* 首次创建角色 */
				ZenvoNoSDK.CPEvent("c16");
				break;
			case "ADJUST_CPEVENT_CREATE_COMMISSION":		/* 创建委托 */
				ZenvoNoSDK.CPEvent("c17");
				break;
			default:
				break;
		}
	}

	/**
	 * Every event map starts with roleId, roleName (default when empty) and lv; six actions add
	 * fields and send a named event, and any other action sends nothing. Parameters are reused by
	 * position: for NoviceGuide vip becomes guideId, for PayOk it becomes payMoney, and for
	 * BattleLevel serverId, serverName, level and vip become taskid, bmap, mmap and smap, so mmap
	 * repeats lv.
	 */
	public static void  sendGoogleInfo(final String action,final String roleId,final String roleName,final String serverId,
									   final String serverName,final String level,final String vip){
		String tmpRoleName = roleName;
		if(roleName.equals(""))tmpRoleName = "default";
		HashMap<String, String> extraMap = new HashMap<>();

		extraMap.put("roleId", roleId);
		extraMap.put("roleName", tmpRoleName);
		extraMap.put("lv", level);

		// levelUp, createRole and loginSuccess send the same four extra fields and differ only in
		// event name: LevelUp, CreateRole and EnterGame.
		if(action.equals("levelUp")) {
			extraMap.put("lv", level);
			extraMap.put("serverId", serverId);
			extraMap.put("serverName", serverName);
			extraMap.put("vip", vip);
			ZenvoNoSDK.onEvent(_gameActivity, "LevelUp", extraMap);
		}else if(action.equals("createRole")){
			extraMap.put("lv", level);
			extraMap.put("serverId", serverId);
			extraMap.put("serverName", serverName);
			extraMap.put("vip", vip);
			ZenvoNoSDK.onEvent(_gameActivity, "CreateRole", extraMap);
		}else if(action.equals("loginSuccess")){
			extraMap.put("lv", level);
			extraMap.put("serverId", serverId);
			extraMap.put("serverName", serverName);
			extraMap.put("vip", vip);
			ZenvoNoSDK.onEvent(_gameActivity, "EnterGame", extraMap);
		}else if(action.equals("NoviceGuide")){
			extraMap.put("lv", level);
			extraMap.put("serverId", serverId);
			extraMap.put("serverName", serverName);
			extraMap.put("guideId", vip);
			ZenvoNoSDK.onEvent(_gameActivity, "NoviceGuide", extraMap);
		}else if(action.equals("BattleLevel")){
			extraMap.put("taskid", serverId);
			extraMap.put("bmap", serverName);
			extraMap.put("mmap", level);
			extraMap.put("smap", vip);
			ZenvoNoSDK.onEvent(_gameActivity, "BattleLevel", extraMap);
		}else if(action.equals("PayOk")){
			extraMap.put("lv",level);
			extraMap.put("serverId", serverId);
			extraMap.put("serverName",serverName);
			extraMap.put("payMoney",vip);
			ZenvoNoSDK.onEvent(_gameActivity,"PayOk",extraMap);
		}
	}
}
