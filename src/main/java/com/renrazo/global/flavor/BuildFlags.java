package com.renrazo.global.flavor;

@SuppressWarnings("unused")
public class BuildFlags {

    /**
     * @return true 代表是 internal 版本，false 代表不是
     */
    public static boolean isInternalBuild() {
        return false;
    }

    /**
     * @return true 代表是 public 版本
     */
    public static boolean isPublicBuild() {
        return isInternalBuild() == false && "public_".equals("") == true;
    }

}
