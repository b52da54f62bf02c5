package jp.quatenex.android.commons.lang;

import java.util.Locale;

import jp.quatenex.android.commons.annotation.ThreadSafe;

@ThreadSafe
public final class EnumUtils {
	
	private EnumUtils() {
	}

	/**
	 * name에 대한 Enum object을 찾지못하는 경우 defaultInstance를 리턴
	 * name에 의해 Enum object를 찾은 경우는 name 으로 lower case로 먼저 처리후 Enum object찾음
	 */
	public static <T extends Enum<T>> T lowerCaseValueOf(Class<T> enumClass, String name, T defaultInstance) {
		return valueOf(enumClass, name, defaultInstance, 'L');
	}

	/**
	 * name에 대한 Enum object을 찾지못하는 경우 defaultInstance를 리턴
	 * name에 의해 Enum object를 찾은 경우는 name 으로 uppercase로 먼저 처리후 Enum object찾음
	 */
	public static <T extends Enum<T>> T upperCaseValueOf(Class<T> enumClass, String name, T defaultInstance) {
		return valueOf(enumClass, name, defaultInstance, 'U');
	}
	
	/**
	 * name에 대한 Enum object을 찾지못하는 경우 defaultInstance를 리턴
	 * name에 의해 Enum object를 찾음
	 */
	public static <T extends Enum<T>> T valueOf(Class<T> enumClass, String name, T defaultInstance) {
		return valueOf(enumClass, name, defaultInstance, ' ');
	}

	/**
	 * Shared lookup. An empty or null name, or any lookup failure, yields defaultInstance instead
	 * of throwing. Option 'L' lowercases, 'U' uppercases, and any other char leaves the name as
	 * given.
	 */
	private static <T extends Enum<T>> T valueOf(Class<T> enumClass, String name, T defaultInstance, char option) {
		if (StringUtils.isEmpty(name) == false) {
			switch (option) {
			case 'L':
				// Locale.ENGLISH keeps case mapping stable across device locales. A Turkish
				// locale, for example, would map "i" to a dotted capital I.
				name = name.toLowerCase(Locale.ENGLISH);
				break;
			case 'U':
				name = name.toUpperCase(Locale.ENGLISH);
				break;
			}
			// Enum.valueOf throws IllegalArgumentException on an unknown name. It is swallowed
			// here so that callers get the default.
			try {
				return Enum.valueOf(enumClass, name);
			} catch (Exception e) {}
		}
		return defaultInstance;
	}
	
}
