/*
 * Keeps per-install nStat values in a private SharedPreferences file. These are a random user ID
 * created on first use and the NNB cookie value, which is saved via setNNB and read back when
 * event headers are built.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import jp.quatenex.android.commons.annotation.NotThreadSafe;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.util.MD5;

@NotThreadSafe
public final class ValueStore {

    /**
     * ValueStoreを作成しない.
     */
    private ValueStore() {
    }

    public static String getId(Context context) {
        final String userId;
        if (context == null) {
            // Without a Context the ID cannot be stored, so every such call returns a new random
            // ID.
            userId = generateUserId();
        }
        else {
            SharedPreferences sp = _getSP(context);
            userId = sp.getString("nStat_user_id", null);
            // A missing or empty stored ID is replaced and persisted, so later calls with a
            // Context return the same value.
            if (StringUtils.isEmpty(userId)) {
                // 生成して書き込み
                String newId = generateUserId();
                _saveUserId(sp, newId);
                return newId;
            }
        }

        return userId;
    }

    static String getNNB(Context context) {
        final String nnb;
        if (context != null) {
            SharedPreferences sp = _getSP(context);
            nnb = sp.getString("lcs_NNB", null);
        }
        else {
            nnb = null;
        }
        return nnb;
    }

    static void setNNB(Context context, String nnb) {
        // A null Context or an empty value leaves any stored NNB untouched.
        if (context != null && !StringUtils.isEmpty(nnb)) {
            SharedPreferences sp = _getSP(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("lcs_NNB", nnb);
            editor.commit();
        }
    }

    // ====================================================================================================
    // ユーティリティメソッド
    // ====================================================================================================
    private static String generateUserId() {
        // Hashes the string form of a random UUID with MD5.
        return MD5.getMD5(UUID.randomUUID().toString());
    }

    private static SharedPreferences _getSP(Context context) {
        return context.getSharedPreferences("_commons_core_prefs", Context.MODE_PRIVATE);
    }

    private static void _saveUserId(SharedPreferences sp, String id) {
        if (!StringUtils.isEmpty(id)) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("nStat_user_id", id);
            // commit writes synchronously before returning, so the ID is already stored when getId
            // returns it.
            edit.commit();
        }
    }
}
