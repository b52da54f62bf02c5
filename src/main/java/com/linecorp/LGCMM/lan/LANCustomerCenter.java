/*
 * Maps the user's saved language to customer-center document ids and to string resources for the
 * blocked-user popup. Each getter reads the language again through LanguageUtil with the
 * application context, so a newly saved language takes effect on the next call. The handled codes
 * are en, ja, ko, th and zh-Hant; any other code falls back to a default, and zh-Hant maps to the
 * _tw resources.
 */
package com.linecorp.LGCMM.lan;

import android.content.Context;

import com.linecorp.LGCMM.R;

import jp.quatenex.android.commons.AppConfig;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;

public class LANCustomerCenter {
    private static LANCustomerCenter mInstance = null;

    /**
     * Creates the instance on the first call. It holds no state, so every getter depends only on
     * the saved language and the phase.
     */
    public static LANCustomerCenter getInstance() {
        if (mInstance == null) {
            mInstance = new LANCustomerCenter();
        }
        return mInstance;
    }

    private LANCustomerCenter(){

    }

    /**
     * ALPHA and BETA builds use one id per language, and RC and RELEASE use another. An unhandled
     * language or phase returns "0"; for example, RELEASE with ko returns "2407".
     */
    public String getDocumentId(){
        Context context = LineCocosApplication.getContext();
        String documentId = "0";
        String language = LanguageUtil.getLanguageUseSavedLang(context);
        switch (AppConfig.getPhase()) {
            case ALPHA:
            case BETA:
                if(language.equals("en")) {
                    documentId = "10000355";
                } else if (language.equals("ja")) {
                    documentId = "10000356";
                } else if (language.equals("ko")) {
                    documentId = "10000357";
                } else if (language.equals("th")) {
                    documentId = "10000358";
                } else if (language.equals("zh-Hant")) {
                    documentId = "10000359";
                }
                break;
            case RC:
            case RELEASE:
                if(language.equals("en")) {
                    documentId = "10006117";
                } else if (language.equals("ja")) {
                    documentId = "10005976";
                } else if (language.equals("ko")) {
                    documentId = "2407";
                } else if (language.equals("th")) {
                    documentId = "2410";
                } else if (language.equals("zh-Hant")) {
                    documentId = "10005884";
                }
                break;
            default:
                break;
        }
        return documentId;
    }

    /**
     * The English title is both the starting value and the en case, so any unhandled code also
     * shows the English title.
     */
    public int getBlockTitleId(){
        int blockStringId = R.string.cheating_popup_title;
        Context context = LineCocosApplication.getContext();
        String language = LanguageUtil.getLanguageUseSavedLang(context);
        if(language.equals("en")) {
            blockStringId = R.string.cheating_popup_title;
        } else if (language.equals("ja")) {
            blockStringId = R.string.cheating_popup_title_ja;
        } else if (language.equals("ko")) {
            blockStringId = R.string.cheating_popup_title_ko;
        } else if (language.equals("th")) {
            blockStringId = R.string.cheating_popup_title_th;
        } else if (language.equals("zh-Hant")) {
            blockStringId = R.string.cheating_popup_title_tw;
        }
        return blockStringId;
    }

    /**
     * Same language mapping as the title, for the popup message; unhandled codes get
     * block_user_error.
     */
    public int getBlockContentsId(){
        int blockStringId = R.string.block_user_error;
        Context context = LineCocosApplication.getContext();
        String language = LanguageUtil.getLanguageUseSavedLang(context);
        if(language.equals("en")) {
            blockStringId = R.string.block_user_error;
        } else if (language.equals("ja")) {
            blockStringId = R.string.block_user_error_ja;
        } else if (language.equals("ko")) {
            blockStringId = R.string.block_user_error_ko;
        } else if (language.equals("th")) {
            blockStringId = R.string.block_user_error_th;
        } else if (language.equals("zh-Hant")) {
            blockStringId = R.string.block_user_error_tw;
        }
        return blockStringId;
    }

    /**
     * Same mapping for the label of the customer-center button, falling back to
     * block_user_customercenter.
     */
    public int getBlockToCustomerCenterBtnTitleId(){
        int blockStringId = R.string.block_user_customercenter;
        Context context = LineCocosApplication.getContext();
        String language = LanguageUtil.getLanguageUseSavedLang(context);
        if(language.equals("en")) {
            blockStringId = R.string.block_user_customercenter;
        } else if (language.equals("ja")) {
            blockStringId = R.string.block_user_customercenter_ja;
        } else if (language.equals("ko")) {
            blockStringId = R.string.block_user_customercenter_ko;
        } else if (language.equals("th")) {
            blockStringId = R.string.block_user_customercenter_th;
        } else if (language.equals("zh-Hant")) {
            blockStringId = R.string.block_user_customercenter_tw;
        }
        return blockStringId;
    }

    /**
     * Same mapping for the label of the close button, falling back to block_user_close.
     */
    public int getBlockCloseBtnTitleId(){
        int blockStringId = R.string.block_user_close;
        Context context = LineCocosApplication.getContext();
        String language = LanguageUtil.getLanguageUseSavedLang(context);
        if(language.equals("en")) {
            blockStringId = R.string.block_user_close;
        } else if (language.equals("ja")) {
            blockStringId = R.string.block_user_close_ja;
        } else if (language.equals("ko")) {
            blockStringId = R.string.block_user_close_ko;
        } else if (language.equals("th")) {
            blockStringId = R.string.block_user_close_th;
        } else if (language.equals("zh-Hant")) {
            blockStringId = R.string.block_user_close_tw;
        }
        return blockStringId;
    }
}
