/*
 * Constant key names for stored values: the login entry, the first-install flag and the avatar
 * path.
 */
package com.zaldevia.www.utils;

public class Keys {
	public static final String KEY_LOGIN = "key_login";
    /*首次安装标志*/
    public static final String FIRST_INSTALL = "first_install";
    /*保存头像地址*/
    public static final String HEAD_PORTRAIT_PATH = "headportrait";
}
