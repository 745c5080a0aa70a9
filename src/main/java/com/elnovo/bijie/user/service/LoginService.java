/*
 * Validates a phone number, returning a boolean, and a password, returning a status code that
 * tells which rule failed.
 */
package com.elnovo.bijie.user.service;

import android.text.TextUtils;

import com.elnovo.bijie.common.tools.StringUtil;

public class LoginService {

    /**
     * @param mobiles
     * @return 手机号码验证
     */
    public static boolean isMobileNO(String mobiles) {
        if (mobiles.length() == 8) {
            String telRegex = "\\d{8}";
            return (TextUtils.isEmpty(mobiles)) ? false : mobiles.matches(telRegex);
        } else {
            // Any length other than 8 must be exactly 11 digits: 1, then 3, 5, 8 or 7, e.g.
            // "13812345678".
            String telRegex = "[1][3587]\\d{9}";
            return (TextUtils.isEmpty(mobiles)) ? false : mobiles.matches(telRegex);
        }
    }

    /**
     * @param pwd
     * @return 密码验证
     */
    public static int isPassWord(String pwd) {
        // Codes: 3 empty, 2 outside 6–16 chars, 1 if only digits, only letters or only other
        // symbols ("123456" gives 1), else 0 ("abc123").
        String regex="^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,16}$";
        if (StringUtil.isEmpty(pwd))
            return 3;
        if (pwd.length() < 6 || pwd.length() > 16)
            return 2;
        return (pwd.matches(regex)) ? 0 : 1;
    }

}
