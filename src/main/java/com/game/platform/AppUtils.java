/*
 * Small static helpers the game uses around its Android activity: reading and writing the
 * clipboard, switching multi-touch on the GL view, converting between string maps and JSON text,
 * and writing a bitmap to a file. The clipboard and touch helpers get the activity from
 * PlatformZhangyou.getGameActivity, so that activity must be set before they run. Helpers that
 * change the UI post their work to the UI thread and print, rather than throw, any exception.
 */
package com.game.platform;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	/**
	 * Uses the deprecated text-only ClipboardManager. An empty clipboard gives "".
	 */
	@SuppressWarnings("deprecation")
	public static String getClipText() {
		// Reads on the calling thread, unlike setClipText, which posts its write to the UI thread.
		ClipboardManager cmb = (ClipboardManager) PlatformZhangyou
				.getGameActivity().getSystemService(AppActivity.CLIPBOARD_SERVICE);
		CharSequence text = cmb.getText();
		return text == null ? "" : text.toString();
	}

	/**
	 * Returns before the clipboard is written, since the write is posted to the UI thread;
	 * failures are only printed.
	 */
	public static void setClipText(final String content) {
		PlatformZhangyou.getGameActivity().runOnUiThread(
				new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						try {
							ClipboardManager cmb = (ClipboardManager) PlatformZhangyou
									.getGameActivity().getSystemService(AppActivity.CLIPBOARD_SERVICE);
							cmb.setText(content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public static void setMultipleTouch(final String isMultipleTouch) {
		PlatformZhangyou.getGameActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							Log.i("AppUtils","setMultipleTouch OK!");
							// Only the exact text true enables multi-touch; any other value
							// disables it, and a null value throws inside the try and is printed.
							// The activity must be an AppActivity, or the cast fails and is
							// printed the same way.
							if(isMultipleTouch.equals("true")){
								((AppActivity) PlatformZhangyou.getGameActivity()).getGLSurfaceView().setMultipleTouchEnabled(true);
							}
							else{
								((AppActivity) PlatformZhangyou.getGameActivity()).getGLSurfaceView().setMultipleTouchEnabled(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public static String HashMapToJSONString(HashMap<String,String> map){
		JSONObject obj = new JSONObject();
		// A null map yields an empty object, {}; a null value removes its key, and entries whose
		// put fails are skipped.
		if(map != null) {
			Iterator<Map.Entry<String,String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String,String> entry = iter.next();
				try {
					obj.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return obj.toString();
	}

	public static HashMap<String,String> JSONStringToHashMap(String text){
		String value = null;
		JSONObject pieceObject = null;
		// Text that does not parse as a JSON object leaves pieceObject null, so the result is an
		// empty map rather than an exception.
		try {
			pieceObject = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String,String> map = new HashMap<String,String>();
		if(pieceObject!=null){
			Iterator<String> it = pieceObject.keys();
			while(it.hasNext()){
				String key = it.next();
				try {
					// Android's getString coerces non-string values, so {"n":1} maps n to the text
					// 1.
					value = pieceObject.getString(key);
				}catch(JSONException e){
					e.printStackTrace();
				}
				map.put(key,value);
			}
		}
		return map;
	}


	public static boolean SaveBitmapTo( Bitmap bitmap, String filePathName ){
		CompressFormat format = null;
		// The format comes from the suffix, matched case-sensitively, so a name ending in .PNG or
		// .jpeg returns false before any file is touched.
		if( filePathName.endsWith(".png") ){
			format = CompressFormat.PNG;
		}
		else if( filePathName.endsWith(".jpg") ){
			format = CompressFormat.JPEG;
		}
		else{
			return false;
		}


		File f = new File(filePathName);
		try{
			if( !f.exists() ){
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			else{
				// An existing file is deleted and recreated so the image replaces it; if the
				// delete fails, only a log line is written and the old file goes on to the
				// permission check.
				if( !f.delete() ){
					Log.e("AppUtils","error on delete action");
				}
				else{
					f.createNewFile();
				}
			}

			// The file must be both readable and writable here, or nothing is written.
			if( f.canRead() && f.canWrite() ){
				Log.i("AppUtils","permission OK!");
			}
			else{
				return false;
			}

		} catch (IOException ie){
			return false;
		}


		FileOutputStream outstream = null;
		try{
			outstream = new FileOutputStream(f);
		}catch( FileNotFoundException fe ){
			fe.printStackTrace();
			return false;
		}

		// Quality 100 is the highest JPEG quality; PNG is lossless and ignores it.
		bitmap.compress(format, 100, outstream);
		try{
			outstream.flush();
		}catch(IOException ie){
			ie.printStackTrace();
			try{ outstream.close(); }catch(IOException ce){ ce.printStackTrace(); }
			return false;
		}

		// True is returned only when the stream closes cleanly after the flush.
		try{
			outstream.close();
			return true;
		}catch(IOException ie){
			ie.printStackTrace();
			return false;
		}
	}


}
