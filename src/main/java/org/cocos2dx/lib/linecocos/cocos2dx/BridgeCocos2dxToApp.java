/*
 * Receives requests from the Cocos front end and runs them on the Android main thread by calling a
 * public static (String, String) method, chosen by name, on the handler class that matches
 * callerType. callerType first maps to a response flag, either LC_NATIVE_RESPONSE or
 * LC_API_RESPONSE. Each request's key and json are passed unchanged to the handler. If the lookup
 * or call fails, or the type has no handler, an error JSON goes back through
 * AppToCocos2dx.nativeResponse with the same key and flag. An unknown callerType is only logged,
 * and no response is sent.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class BridgeCocos2dxToApp {
	
	/**
	 * These strings must match the callerType values sent by the front end exactly, because equals
	 * is case-sensitive.
	 */
	private static final String 
		CALLER_TYPE_NATIVE = "NATIVE",
		CALLER_TYPE_PURCHASE = "PURCHASE",
		CALLER_TYPE_RESOURCE = "RESOURCE",
		CALLER_TYPE_LOGIN = "LOGIN",
		CALLER_TYPE_ADS = "ADS",
		CALLER_TYPE_LAN = "LAN",
		CALLER_TYPE_NELO = "NELO",
		CALLER_TYPE_DATABASE = "DATABASE";
	
	/**
	 * 콕스프론트에서 자바쪽 기능을 요청하는 함수. 메인 스레드에서 해당 핸들러의 함수를 리플렉션으로 호출함.
	 * @param callerType 넘어오는 메시지의 종류 넘어오는 종류에 따라 해당 callerType으로 핸들링
	 * @param methodName 넘어온 메시지를 처리할 함수 이름
	 */
	public static void request(final String key, final String json, final String callerType, final String methodName) {
		
		// A new Handler on the main Looper is built on every request, so request may be called
		// from any thread, and the work always runs later on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				// callerType must be non-null, since equals is called on it here, outside the try
				// block.
				int retFlag = getReturnFlag(callerType);
				
				// A flag of -1 means the type is in neither group; the front end then waits with
				// no reply for this key.
				if(retFlag == -1) {
					LogObjects.COCOS2DX_TO_APP_LOG.error("Wrong callerType : " + callerType);
				} else {
					
					// Only the five listed reflection exceptions are turned into error responses;
					// any other runtime exception from a handler propagates on the main thread.
					try {
						
						// ADS and DATABASE get a valid flag but have no handler here, so they are
						// answered with an error.
						if(callerType.equals(CALLER_TYPE_NATIVE)) {
							requestNative(key, json, methodName);
							
						} else if(callerType.equals(CALLER_TYPE_PURCHASE)) {
							requestPurchase(key, json, methodName);
							
						} else if(callerType.equals(CALLER_TYPE_RESOURCE)) {
							requestResource(key, json, methodName);
							
						} else if(callerType.equals(CALLER_TYPE_LOGIN)) {
							requestLogin(key, json, methodName);
							
						} else if(callerType.equals(CALLER_TYPE_LAN)) {
							requestLAN(key, json, methodName);
							
						} else if(callerType.equals(CALLER_TYPE_NELO)) {
							requestNelo(key, json, methodName);
							
						} else {
							AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("no handler : " + callerType), retFlag);
						}
						
					} catch (SecurityException e) {
						// Each catch replies with the exception's class name and message, using
						// the flag worked out for the caller type.
						e.printStackTrace();
						AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("SecurityException : " + e.getMessage()), retFlag);
						
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("IllegalArgumentException : " + e.getMessage()), retFlag);
						
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
						AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("NoSuchMethodException : " + e.getMessage()), retFlag);
						
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("IllegalAccessException : " + e.getMessage()), retFlag);
						
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("InvocationTargetException : " + e.getMessage()), retFlag);
						
					}
					
				}
				
			}
		});
		
	}
	
	/**
	 * Maps callerType to a response channel; for example, "LAN" gives LC_NATIVE_RESPONSE (0),
	 * "NELO" gives LC_API_RESPONSE (1), and "FOO" gives -1.
	 */
	private static int getReturnFlag(String callerType) {
		
		if(callerType.equals(CALLER_TYPE_DATABASE) ||
				callerType.equals(CALLER_TYPE_NATIVE) ||
				callerType.equals(CALLER_TYPE_ADS) ||
				callerType.equals(CALLER_TYPE_LAN))
			return AppToCocos2dx.LC_NATIVE_RESPONSE;
		else if(callerType.equals(CALLER_TYPE_PURCHASE) ||
				callerType.equals(CALLER_TYPE_RESOURCE) ||
				callerType.equals(CALLER_TYPE_LOGIN) ||
				callerType.equals(CALLER_TYPE_NELO))
			return AppToCocos2dx.LC_API_RESPONSE;
		
		return -1;
	}
	
	private static void requestNative(String key, String json, String methodName) 
			throws SecurityException, NoSuchMethodException, 
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		
		LogObjects.COCOS2DX_TO_APP_LOG.debug("Call Native method name : " + methodName);
		// getMethod finds only public methods whose parameters are exactly (String, String); a
		// misspelled name or a different signature throws NoSuchMethodException.
		Method method = NativeCocos2dxToApp.class.getMethod(methodName, String.class, String.class);
		// The target is static, so the receiver argument is ignored, and any return value is
		// discarded; any reply must come from the handler itself, keyed by key.
		method.invoke(NativeCocos2dxToApp.class, key, json);
	}
	
	private static void requestPurchase(String key, String json, String methodName) 
			throws SecurityException, NoSuchMethodException, 
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Same lookup-and-invoke pattern as requestNative, but on the purchase handler class; its
		// response flag is LC_API_RESPONSE.
		Method method = PurchaseCocos2dxToApp.class.getMethod(methodName, String.class, String.class);
		method.invoke(PurchaseCocos2dxToApp.class, key, json);
	}
	
	private static void requestResource(String key, String json, String methodName)
			throws SecurityException, NoSuchMethodException, 
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Method method = ResourceCocos2dxToApp.class.getMethod(methodName, String.class, String.class);
		method.invoke(ResourceCocos2dxToApp.class, key, json);
	}
	
	private static void requestLogin(String key, String json, String methodName)
			throws SecurityException, NoSuchMethodException, 
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Method method = LoginCocos2dxToApp.class.getMethod(methodName, String.class, String.class);
		method.invoke(LoginCocos2dxToApp.class, key, json);
	}
	
	private static void requestLAN(String key, String json, String methodName) 
			throws SecurityException, NoSuchMethodException, 
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// LAN requests reply on LC_NATIVE_RESPONSE even though they are dispatched like the
		// API-style handlers.
		Method method = LANCocos2dxToApp.class.getMethod(methodName, String.class, String.class);
		method.invoke(LANCocos2dxToApp.class, key, json);
	}
	
	private static void requestNelo(String key, String json, String methodName)
			throws SecurityException, NoSuchMethodException, 
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Nelo requests reach NeloCocos2dxToApp through the same reflection pattern and reply on
		// LC_API_RESPONSE.
		Method method = NeloCocos2dxToApp.class.getMethod(methodName, String.class, String.class);
		method.invoke(NeloCocos2dxToApp.class, key, json);
	}
}
