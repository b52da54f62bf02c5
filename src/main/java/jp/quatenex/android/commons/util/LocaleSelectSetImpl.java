/*
 * Tracks which LocaleFlag values are supported and which are set, as two boolean arrays indexed by
 * ordinal, plus an optional default, and picks a locale from them. The mutators keep two rules.
 * First, a flag can only be set while it is supported. Second, the default is either null or a set
 * flag, because every path that clears a set flag also clears a matching default. selectFlag tries
 * the requested locale, then the default, then the first set flag in ordinal order. A new instance
 * starts with every flag supported and set, and en as the default.
 */
package jp.quatenex.android.commons.util;

import java.util.Locale;

import jp.quatenex.android.commons.annotation.NotThreadSafe;

/**
 * ロケール選択機能を提供する。
 */
@NotThreadSafe
public class LocaleSelectSetImpl implements LocaleSelectSet {
    /**
     * Flags that may be set. Clearing one here also clears it in setFlags.
     */
    protected final boolean[] supportedFlags;
    /**
     * Flags that can be selected; always a subset of supportedFlags.
     */
    protected final boolean[] setFlags;
    protected LocaleFlag defaultFlag;

    public LocaleSelectSetImpl() {
        final int length = LocaleFlag.values().length;

        this.supportedFlags = new boolean[length];
        this.setFlags = new boolean[length];

        init();
    }

    /**
     * Copies another instance. The arrays are sized from the source and filled by clone.
     */
    public LocaleSelectSetImpl(LocaleSelectSetImpl c) {
        final int length = c.supportedFlags.length;

        this.supportedFlags = new boolean[length];
        this.setFlags = new boolean[length];

        clone(c);
    }

    /**
     * 自身を初期化する.
     */
    protected void init() {
        for (int i = 0; i < supportedFlags.length; ++i) {
            supportedFlags[i] = true;
            setFlags[i] = true;
        }
        defaultFlag = LocaleFlag.en;
    }

    /**
     * 指定されたインスタンスの内容を自身に複製する.
     * 
     * @param c 複製元
     */
    protected void clone(LocaleSelectSetImpl c) {
        // Copies by this instance's array length, which the copy constructor took from the same
        // source.
        final int length = supportedFlags.length;

        System.arraycopy(c.supportedFlags, 0, supportedFlags, 0, length);
        System.arraycopy(c.setFlags, 0, setFlags, 0, length);

        defaultFlag = c.defaultFlag;
    }

    //==============================================================================================
    // アクセッサ
    //==============================================================================================

    /**
     * defaultLocaleFlagを返す.
     *
     * @return defaultLocaleFlag
     */
    @Override
    public LocaleFlag getDefault() {
        return defaultFlag;
    }

    /**
     * 指定のロケールがsetFlagsに含まれるかどうかを返す.
     *
     * @param key 対象のロケール
     * @return setFlagsに含まれていればtrue
     */
    @Override
    public boolean isSet(LocaleFlag key) {
        // A null key is treated as not set instead of throwing.
        return (key == null) ? false : setFlags[key.ordinal()];
    }

    /**
     * 指定のロケールがsupportedFlagsに含まれるかどうかを返す.
     *
     * @param key 対象のロケール
     * @return supportedFlagsに含まれていればtrue
     */
    @Override
    public boolean isSupported(LocaleFlag key) {
        return (key == null) ? false : supportedFlags[key.ordinal()];
    }

    /* (非 Javadoc)
     * @see jp.quatenex.android.commons.util.LocaleSelectSet#set(LocaleFlag[])
     */
    @Override
    public void set(final LocaleFlag... localeFlag) throws NotSupportedLocaleException {
        if (localeFlag == null || localeFlag.length == 0) {
            throw new IllegalArgumentException("localeFlag is empty.");
        }
        // Flags are applied in order, so an unsupported flag throws after earlier ones in the same
        // call were already set. A null element throws NullPointerException from ordinal().
        for (LocaleFlag flag : localeFlag) {
            if (!supportedFlags[flag.ordinal()]) {
                throw new NotSupportedLocaleException(flag + " isn't supported.");
            }
            setFlags[flag.ordinal()] = true;
        }
    }

    /* (非 Javadoc)
     * @see jp.quatenex.android.commons.util.LocaleSelectSet#setAll()
     */
    @Override
    public void setAll() {
        for (int i = 0; i < setFlags.length; ++i) {
            // Sets exactly the supported flags and clears the rest. The default stays valid
            // because it was set, and therefore supported.
            setFlags[i] = supportedFlags[i];
        }
    }

    /* (非 Javadoc)
     * @see jp.quatenex.android.commons.util.LocaleSelectSet#setDefault(LocaleFlag)
     */
    @Override
    public void setDefault(final LocaleFlag localeFlag) throws NotSupportedLocaleException {
        if (localeFlag == null) {
            throw new NullPointerException("localeFlag is null.");
        }
        // Checks setFlags rather than supportedFlags, so a flag that is supported but unset is
        // rejected.
        if (!setFlags[localeFlag.ordinal()]) {
            throw new NotSupportedLocaleException(localeFlag + " isn't supported.");
        }

        defaultFlag = localeFlag;
    }

    /* (非 Javadoc)
     * @see jp.quatenex.android.commons.util.LocaleSelectSet#setSupported(LocaleFlag[])
     */
    @Override
    public void setSupported(final LocaleFlag... localeFlag) {
        if (localeFlag == null || localeFlag.length == 0) {
            throw new IllegalArgumentException("localeFlag is empty.");
        }
        for (LocaleFlag flag : localeFlag) {
            // Only marks flags as supported; they stay unset until set or setAll is called.
            supportedFlags[flag.ordinal()] = true;
        }
    }

    /* (非 Javadoc)
     * @see jp.quatenex.android.commons.util.LocaleSelectSet#setSupportedAll()
     */
    @Override
    public void setSupportedAll() {
        for (int i = 0; i < supportedFlags.length; ++i) {
            supportedFlags[i] = true;
        }
    }

    //==============================================================================================
    // セレクトメソッド
    //==============================================================================================

    /**
     * Localeを選択して返す.
     * <p/>
     * 選択する順番は以下のとおり。
     * <ol>
     * <li>{@code locale}が選択可能であればそれ</li>
     * <li>デフォルトのロケール</li>
     * <li>選択可能な最初のロケール</li>
     * </ol>
     *
     * @param locale 選択したいLocale
     * @return 選択されたLocale
     */
    @Override
    public Locale select(Locale locale) {
        // Returns the Locale held by the chosen LocaleFlag.
        return selectFlag(locale).locale;
    }

    /**
     * LocaleFlagを選択して返す.
     *
     * @param locale 選択したいLocale
     * @return LocaleFlag
     */
    @Override
    public LocaleFlag selectFlag(Locale locale) {
        LocaleFlag results = null;
        // A locale with no matching flag gives null here and falls through to the default.
        final LocaleFlag flag = LocaleFlag.getInstance(locale);

        if (flag != null && setFlags[flag.ordinal()]) {
            results = flag;
        }

        if (results == null) {
            if (defaultFlag == null) {
                // Example: with no default and only the flags at ordinals 2 and 5 set, the flag at
                // ordinal 2 is returned.
                for (int i = 0; i < setFlags.length; ++i) {
                    if (setFlags[i]) {
                        results = LocaleFlag.values()[i];
                        break;
                    }
                }

                if (results == null) {
                    // Reached only when nothing is set, for example after unsetAll.
                    throw new RuntimeException("Supported locale doesn't exist.");
                }
            }
            else {
                results = defaultFlag;
            }
        }

        return results;
    }

    //==============================================================================================
    // public API
    //==============================================================================================

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(128);

        builder.append(getClass().getSimpleName());
        builder.append("{");

        builder.append("supportedFlags=[");
        // Each value is followed by a comma, giving for example "[true,false,]".
        for (boolean b : supportedFlags) {
            builder.append(b).append(',');
        }
        builder.append("], ");

        builder.append("setFlags=[");
        for (boolean b : setFlags) {
            builder.append(b).append(',');
        }
        builder.append("], ");

        builder.append("defaultFlag=").append(defaultFlag);

        builder.append("}");

        return builder.toString();
    }

    @Override
    public void unset(final LocaleFlag... localeFlag) {
        if (localeFlag == null || localeFlag.length == 0) {
            throw new IllegalArgumentException("localeFlag is empty.");
        }
        for (LocaleFlag flag : localeFlag) {
            setFlags[flag.ordinal()] = false;
            // A default that is no longer set is cleared, so selectFlag falls back to the first
            // set flag.
            if (defaultFlag == flag) {
                defaultFlag = null;
            }
        }
    }

    @Override
    public void unsetAll() {
        // The default is no longer set, so it is cleared as in unset().
        for (int i = 0; i < setFlags.length; ++i) {
            setFlags[i] = false;
        }
        defaultFlag = null;
    }

    @Override
    public void unsetSupported(final LocaleFlag... localeFlag) {
        if (localeFlag == null || localeFlag.length == 0) {
            throw new IllegalArgumentException("localeFlag is empty.");
        }
        for (LocaleFlag flag : localeFlag) {
            int ordinal = flag.ordinal();
            supportedFlags[ordinal] = false;
            if (setFlags[ordinal]) {
                setFlags[ordinal] = false;
            }
            // Clearing support also clears the flag's set bit and a matching default, which keeps
            // both rules.
            if (defaultFlag == flag) {
                defaultFlag = null;
            }
        }
    }

    @Override
    public void unsetSupportedAll() {
        for (int i = 0; i < supportedFlags.length; ++i) {
            supportedFlags[i] = false;
            setFlags[i] = false;
        }
        // Nothing is supported afterwards, so selectFlag throws until a flag is supported and set
        // again.
        defaultFlag = null;
    }

}
