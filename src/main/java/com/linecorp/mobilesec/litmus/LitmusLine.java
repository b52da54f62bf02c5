/*
 * Gives a game blocking and asynchronous device checks (root, cheat, emulator, adb, integrity)
 * backed by Checker, ConfigHolder and native methods. An init method downloads text over HTTP,
 * decrypts it, pulls two JSON fields from it and passes them to ConfigHolder.update. Checks read
 * the context stored by the last init call and the keys held in litmusCore. Each Handler form runs
 * its check on a new thread and posts a Message whose what is a CHECK_ constant, with the result
 * in the data Bundle under LITMUS_KEY. cdn, idType and LITMUS_KEY are static, so every instance
 * shares them.
 */
package com.linecorp.mobilesec.litmus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LitmusLine {

	private Context context;

	/**
	 * Set to CDN_LINE by the constructor and by Litmus_Test_Init, and overwritten by setCDN.
	 */
	private static int cdn = LitmusLine.CDN_LINE;
	public static final int CDN_HSP = 9999;
	public static final int CDN_BAND = 9997;
	public static final int CDN_LINE = 9998;

	public static final int GAME_RANGERS = 1001;
	public static final int LGC = 1000;

	public static final int CHECK_GAMECHEAT = 11000;
	public static final int CHECK_AVD = 11002;
	public static final int CHECK_ROOT = 11001;
	public static final int CHECK_ADB = 11003;
	public static final int CHECK_BLUESTACKS = 11004;
	public static final int CHECK_MOBIZEN = 11005;
	public static final int CHECK_INTEGRITY = 11006;
	/**
	 * Greedy, and '.' skips newlines, so the match runs from the first '{' to the last '}' on one
	 * line. For "x{a}{b}y" it yields "{a}{b}".
	 */
	public static final String reg_lit = "\\{.*\\}";
	public static final int MOBIZEN_USB = 1;
	public static final int MOBIZEN_OTHER = 2;

	public static String ALERT_STR = "The game data has not been installed correctly.\nPlease reinstall after deleting the app. ";
	/**
	 * The default "result" is replaced with ParamKeys.getKey(44) by the constructor and by
	 * Litmus_Test_Init. This makes it the Bundle key of every asynchronous check result.
	 */
	public static String LITMUS_KEY = "result";
	private static int idType = MOBIZEN_OTHER;

	private ConfigHolder litmusCore;

	/**
	 * Log Option
	 */
	public static class Log_Opt {
		public static final int OPT_NONE 		= 0;
		/**
		 * These are bit flags combined with '|'. OPT_ALL is 4|16|32|64|128 = 244, and bits 0, 1
		 * and 3 are unassigned.
		 */
		public static final int OPT_APPNAME	 	= 1 << 2;
		public static final int OPT_PACKAGENAME	= 1 << 4;
		public static final int OPT_OSVER 		= 1 << 5;
		public static final int OPT_COUNTRYCODE = 1 << 6;
		public static final int OPT_DEVICEMODEL = 1 << 7;
		public static final int OPT_ALL 		= (OPT_APPNAME | OPT_PACKAGENAME | OPT_OSVER | OPT_COUNTRYCODE | OPT_DEVICEMODEL);
	}

	/**
	 * Func Opt
	 */
	public static class Func_Opt {
		public static final int OPT_CHECK_ROOT 		= 1 << 0;
		public static final int OPT_CHECK_CHEAT 	= 1 << 1;
		public static final int OPT_CHECK_EMULATOR 	= 1 << 4;
		public static final int OPT_CHECK_INTEG		= 1 << 6;
	}


	public static class Log_Func_Opt {
		public static final int OPT_NONE            	= 0;
		public static final int OPT_CHECK_ROOT      	= 1 << 0;
		public static final int OPT_CHECK_CHEAT     	= 1 << 1;
		public static final int OPT_CHECK_AVD       	= 1 << 2;
		public static final int OPT_CHECK_ADB       	= 1 << 3;
		public static final int OPT_CHECK_BLUESTACKS	= 1 << 4;
		public static final int OPT_CHECK_MOBIZEN		= 1 << 5;
		public static final int OPT_CHECK_INTEG			= 1 << 6;
		/**
		 * This covers bits 0 through 6, so OPT_ALL equals 127.
		 */
		public static final int OPT_ALL             	= (OPT_CHECK_ROOT | OPT_CHECK_CHEAT | OPT_CHECK_AVD | OPT_CHECK_ADB
				| OPT_CHECK_BLUESTACKS | OPT_CHECK_MOBIZEN | OPT_CHECK_INTEG);
	}

	static {
		// Runs once when the class is initialized, before any native method here can be called.
		System.loadLibrary("misusl");
	}

	//constructor
	public LitmusLine() {
		cdn = CDN_LINE;

		// ParamKeys.init runs before getKey so the key lookup below is served from initialized
		// state.
		ParamKeys.init();

		LITMUS_KEY = ParamKeys.getKey(44);

		litmusCore = new ConfigHolder();
	}

	/*
	 * get text data from server
	 */
	private static String fetchPrimaryText() {
		// Each call builds a fresh client with 3000 ms connect and read timeouts. It returns the
		// decrypted body only for status 200, and null for any other status or any exception. The
		// finally block shuts the client's connections down on both paths.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(ParamKeys.getKey(67));

		client.getParams().setParameter("http.protocol.expect-continue", false);
		client.getParams().setParameter("http.connection.timeout", 3000);	// for wait Connection 3 sec
		client.getParams().setParameter("http.socket.timeout", 3000);		// for wait data or exception .. 3 sec

		String responseString = null;

		try {
			HttpResponse response = client.execute(httpget);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				responseString = null;
			} else {
				// Get the response entity
				HttpEntity entity = response.getEntity();
				responseString = EntityUtils.toString(entity, "UTF-8");

				if (responseString != null) {
					responseString = ParamKeys.decrypt(responseString);
				}
			}
		} catch (Exception e) {
			responseString = null;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return responseString;
	}

	/*
	 * get text data from server
	 */
	private static String fetchSecondaryText() {
		// Same flow as fetchPrimaryText, but the URL comes from key 97 instead of 67.
		HttpGet httpget = new HttpGet(ParamKeys.getKey(97));
		DefaultHttpClient client = new DefaultHttpClient();

		client.getParams().setParameter("http.protocol.expect-continue", false);
		client.getParams().setParameter("http.connection.timeout", 3000);	// for wait Connection 3 sec
		client.getParams().setParameter("http.socket.timeout", 3000);		// for wait data or exception .. 3 sec

		String responseString = null;

		try {
			HttpResponse response = client.execute(httpget);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				responseString = null;
			} else {
				// Get the response entity
				HttpEntity entity = response.getEntity();
				responseString = EntityUtils.toString(entity, "UTF-8");

				if (responseString != null) {
					responseString = ParamKeys.decrypt(responseString);
				}
			}
		} catch (Exception e) {
			responseString = null;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return responseString;
	}

	/*
	 * Entry point
	 */
	public int Litmus_Test_Init(Context context) {
		// Reset
		cdn = CDN_LINE;
		// Resets the same static and instance state as the constructor, and also stores context
		// for later checks.
		ParamKeys.init();
		LITMUS_KEY = ParamKeys.getKey(44);

		this.context = context;
		litmusCore = new ConfigHolder();

		// prepare
		String text = null;
		String respString = null;


		String body = fetchSecondaryText();
		Pattern pattern = Pattern.compile(LitmusLine.reg_lit);

		if (body != null) {
			Matcher match = pattern.matcher(body);

			// Only the first brace span is parsed. If key 68 is missing, text and respString both
			// stay null. If only key 69 is missing, text is still set and respString stays null.
			if (match.find()) {

                String text_data = match.group();

                String jsonFirstline = null;
                try {
                	JSONObject json = new JSONObject(text_data);
                	jsonFirstline = json.getString(ParamKeys.getKey(68));
                	respString = json.getString(ParamKeys.getKey(69));
                } catch (JSONException e) {
                }

                text = jsonFirstline;
			}
		}

		setLogOpt(Log_Opt.OPT_ALL);
		// A blocked result returns -1 before ConfigHolder.update is reached.
		boolean isBlocked = Checker.isBlocked();

		if(isBlocked){
			return -1;
		}

		return litmusCore.update(context, respString, text);
	}

	/*
	 * Entry point
	 */
	public int LitmusInit(Context context) {
		this.context = context;
		// Passes the stored user id back in. setGameUserID then either finds it null (nothing
		// logged) or equal to the stored value (no write), so this only forwards it to Logger.
		setGameUserID(context, ParamKeys.getUserId(context));
		return litmusCore.init(context);
	}

	/*
	 * Entry point
	 */
	public int LitmusUpdate(Context context) {
		this.context = context;

		// prepare
		String respString = null;
		String text = null;
		String status = null;


		text = fetchPrimaryText();
		// The call returns -1 only when the download fails and the native call returns 0.
		// Otherwise parsing proceeds, even with null text.
		if ( text == null && aiobevneuvhwuweueu7abedvcafbayhke(context) == 0) {
			return -1;
		}


		Pattern pattern = Pattern.compile(LitmusLine.reg_lit);
		if (null != text) {
			Matcher match = pattern.matcher(text);
			if (match.find()) {
                String text_data = match.group();

                try {
                	JSONObject json = new JSONObject(text_data);
                	// Key 68 fills status and key 69 fills respString. On a JSONException,
                	// whatever was read before the failure is kept.
                	status = json.getString(ParamKeys.getKey(68));
                	respString = json.getString(ParamKeys.getKey(69));
                } catch (JSONException e) {

                }
			}
		}

		setLogOpt(Log_Opt.OPT_ALL);
		boolean isBlocked = Checker.isBlocked();

		if(isBlocked){
			return -1;
		}

		return litmusCore.update(context, respString, status);
	}

	/*
	 * native call
	 */
	public static native boolean u7abedvaiobewuwafbvneyhke2vcceuvhaeuayhkeqfenaiobewuwafbvneuvhsssfee4();
	public void Lmc(Activity activity, Handler handler, Handler divHandler, int logopt, int checkopt)
	{
		// The activity is passed twice, once as Context and once as the main Activity, along with
		// the static alert text.
		eueu7abedsssfee32vcafbvneuaiobevneuvhwuweueu7abedvcafbayhkevhayhkeaiobewuw(activity, activity, handler, divHandler, logopt, checkopt, ALERT_STR);

		return;
	}

	/*
	 * native call
	 */
	public native void eueu7abedsssfee32vcafbvneuaiobevneuvhwuweueu7abedvcafbayhkevhayhkeaiobewuw(Context context, Activity main, Handler handler, Handler divHandler, int logFlags, int funcFlag, String alert);

	/*
	 * get Integrity check result
	 */
	public int CheckIntegrity() throws IntegrityCheckError {
		// Relies on context set by an earlier init call.
		return ooaeiwaqfencvawedvcafbayhke(context);
	}

	/*
	 * native call
	 */
	private native int ooaeiwaqfencvawedvcafbayhke(Context _context);

	/*
	 * native call
	 */
	public static native int aiobevneuvhwuweueu7abedvcafbayhke(Context _context);

	/*
	 * get Cheat check result
	 */
	public Bundle CheckGameCheat()
	{
		return Checker.checkGameCheat(context, litmusCore.getCheatKey(), litmusCore.getCheatSecret());
	}

	/*
	 * get Cheat check result
	 */
	public void CheckGameCheat(final Handler handler)
	{
		new Thread(new Runnable(){
			@Override
			public void run(){
				Bundle bundle = new Bundle();
				// The cheat result is a nested Bundle, so the receiver must read it with
				// getBundle(LITMUS_KEY). The root, AVD, ADB and BlueStacks forms use putBoolean
				// instead.
				bundle.putBundle(LITMUS_KEY, Checker.checkGameCheat(context, litmusCore.getCheatKey(), litmusCore.getCheatSecret()));

       			Message msg = new Message();
       			msg.setData(bundle);
       			msg.what = CHECK_GAMECHEAT;

       			handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * get Root check result
	 */
	public boolean CheckRoot()
	{
		return Checker.checkRoot(context, litmusCore.getRootKey());
	}

	/*
	 * Checker Start
	 */
	public boolean CheckRootStart(Handler handler, int interval)
	{
		// Starts repeated root checks every interval, reported to handler. CheckRootStop ends
		// them.
		return Checker.startRoot(context, interval, handler, litmusCore.getRootKey());
	}

	/*
	 * get Root check result
	 */
	public void CheckRoot(final Handler handler)
	{
		new Thread(new Runnable(){
			@Override
			public void run(){
				Bundle bundle = new Bundle();
				bundle.putBoolean(LITMUS_KEY, Checker.checkRoot(context, litmusCore.getRootKey()));

       			Message msg = new Message();
       			msg.setData(bundle);
       			msg.what = CHECK_ROOT;

       			handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * get Avd check result
	 */
	public boolean CheckAvd()
	{
		return Checker.checkAvd(context);
	}

	/*
	 * get Avd check result
	 */
	public void CheckAvd(final Handler handler)
	{
		new Thread(new Runnable(){
			@Override
			public void run(){
				Bundle bundle = new Bundle();
				bundle.putBoolean(LITMUS_KEY, Checker.checkAvd(context));

       			Message msg = new Message();
       			msg.setData(bundle);
       			msg.what = CHECK_AVD;
       			handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * get Adb check result
	 */
	public boolean CheckAdb()
	{
		return Checker.checkAdb(context);
	}


	/*
	 * get Adb check result
	 */
	public void CheckAdb(final Handler handler)
	{
		new Thread(new Runnable(){
			@Override
			public void run(){
				Bundle bundle = new Bundle();
				bundle.putBoolean(LITMUS_KEY, Checker.checkAdb(context));

       			Message msg = new Message();
       			msg.setData(bundle);
       			msg.what = CHECK_ADB;

       			handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * get BlueStacks check result
	 */
	public boolean CheckBlueStacks()
	{
		return Checker.checkBlueStacks(context, litmusCore.getBlueStacksKey());
	}

	/*
	 * get BlueStacks check result
	 */
	public void CheckBlueStacks(final Handler handler)
	{
		new Thread(new Runnable(){
			@Override
			public void run(){
				Bundle bundle = new Bundle();
				bundle.putBoolean(LITMUS_KEY, Checker.checkBlueStacks(context, litmusCore.getBlueStacksKey()));

       			Message msg = new Message();
       			msg.setData(bundle);
       			msg.what = CHECK_BLUESTACKS;

       			handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * Checker stop
	 */
	public boolean CheckRootStop()
	{
		return Checker.stopRoot();
	}

	/*
	 * Checker Start
	 */
	public boolean CheckGameCheatStart(Handler handler, int interval)
	{
		// Starts repeated cheat checks every interval. CheckGameCheatStop ends them.
		return Checker.startGameCheat(context, interval, handler, litmusCore.getCheatKey(), litmusCore.getCheatSecret());
	}

	/*
	 * Checker stop
	 */
	public boolean CheckGameCheatStop()
	{
		return Checker.stopGameCheat();
	}

	/*
	 * native call
	 */
	public native static int eueu7abedsssfee32vcafbvneuvhayhkeaiobewuw();

	/*
	 * get Version
	 */
	public static int getVersion()
	{
		return 28;
	}

	/*
	 * get CDN Type
	 */
	public static int getCDN()
	{
		return cdn;
	}

	/*
	 * get ID Type
	 */
	public static int getIDTYPE()
	{
		return idType;
	}

	/*
	 * set CDN Type
	 */
	public static void setCDN(int c){
		cdn = c;
	}

	/*
	 * set Game Version(option)
	 */
	public static void setGameVersion(String version)
	{
		Logger.setGameVersion(version);
	}

	/*
	 * set Log Type(option)
	 */
	public static void setLogOpt(long Log_Options)
	{
		Logger.setLogOpt(Log_Options);
	}

	/*
	 * set ID Type(option)
	 */
	public static void setIDTYPE(int type)
	{
		idType = type;
	}

	/*
	 * set Function Log Type(option)
	 */
	public static void setFuncLogOpt(long Log_Func_Options)
	{
		Logger.setFuncLogOpt(Log_Func_Options);
	}

	/*
	 * set UDID(option)
	 */
	public static void setGameUDID(String gameUDID)
	{
		Logger.setGameUDID(gameUDID);
	}

	/*
	 * set UserID(option)
	 */
	public static void setGameUserID(Context context, String gameUserID)
	{
		// A null argument falls back to the stored id. A new or different id is saved first, and
		// an equal id causes no write. Logger is updated only when the resulting id is non-null,
		// so null with nothing stored does nothing.
		String preGameUserID = ParamKeys.getUserId(context);
		if(gameUserID == null){
			gameUserID = preGameUserID;
		}else{
			if(preGameUserID == null){
				ParamKeys.setUserId(context, gameUserID);
			}else if(!preGameUserID.equals(gameUserID)){
				ParamKeys.setUserId(context,gameUserID);
			}else{
				gameUserID = preGameUserID;
			}
		}

		if(gameUserID != null) {
			Logger.setGameUserID(gameUserID);
		}
	}

	/*
	 * get Mobizen check result
	 */
	public int CheckMobizen() {
		return Checker.checkMobizen(context, litmusCore.getMobizenKey());
	}

	/*
	 * get Mobizen check result
	 */
	public void CheckMobizen(final Handler handler)
	{
		new Thread(new Runnable(){
			@Override
			public void run(){
				Bundle bundle = new Bundle();
				// This check yields an int, so the receiver reads it with getInt(LITMUS_KEY).
				bundle.putInt(LITMUS_KEY, Checker.checkMobizen(context, litmusCore.getMobizenKey()));

       			Message msg = new Message();
       			msg.setData(bundle);
       			msg.what = CHECK_MOBIZEN;

       			handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * get pver, or -1 if it is not set
	 */
	public int getPver(){
		// Parses the static ConfigHolder.pver. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if(ConfigHolder.pver == null){
			return -1;
		}else{
			return Integer.valueOf(ConfigHolder.pver);
		}
	}
}
