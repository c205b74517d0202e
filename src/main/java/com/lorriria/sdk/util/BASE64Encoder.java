/*
 * Encodes bytes as single-line Base64 (NO_WRAP); for example, "abc" gives "YWJj".
 */
package com.lorriria.sdk.util;

import android.util.Base64;

/**
 * Base64 编码（密码按平台要求编码后上传）
 */
public class BASE64Encoder {

    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
