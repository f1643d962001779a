/*
 * Maps Android package names to notification categories under two separate numberings. Each
 * constant pairs a package name with an ancsType that is a distinct power of two from 1 to 4096,
 * so any set of categories fits in one int mask, as AncsFilter uses it. The two static lookups
 * compare a package name against a fixed subset of the constants in order.
 */
package app.ralnovan.ancs;

public enum AncsAppPlatform {
    Other(1, ""),

    WeChat (2, "com.tencent.mm"),
    QQ (4, "com.tencent.mobileqq"),
    Sina (8, "com.sina.weibo"),
    FaceBook (64, "com.facebook.katana"),
    Twitter (128, "com.twitter.android"),
    WhatsApp (256, "com.whatsapp"),
    Line (512, "jp.naver.line.android"),
    LinkedIn (1024, "com.linkedin.android"),

    AliPay (16, "com.eg.android.AlipayGphone"),
    DingDing (32, "com.alibaba.android.rimet"),

    Skype (2048, "com.skype.raider"),
    Instagram (4096, "com.instagram.android"),

    ;

    /**
     * A single mask bit; the thirteen values OR together to 0x1fff, which is AncsFilter's starting
     * mask.
     */
    private final int ancsType;
    private final String packageName;

    AncsAppPlatform(int ancsType, String packName) {
        this.ancsType = ancsType;
        this.packageName = packName;
    }

    public int getAncsType() {
        return ancsType;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Tests pck_name against eight constants in order and returns the first match's bit; any other
     * package, even one held by a constant not tested here, falls back to Other's 1. pck_name must
     * be non-null because equals is called on it.
     */
    public static int getAncsType(String pck_name){
        if (pck_name.equals(WeChat.packageName))
            return WeChat.ancsType;

        if (pck_name.equals(QQ.packageName))
            return QQ.ancsType;

        if (pck_name.equals(Sina.packageName))
            return Sina.ancsType;

        if (pck_name.equals(FaceBook.packageName))
            return FaceBook.ancsType;

        if (pck_name.equals(Twitter.packageName))
            return Twitter.ancsType;

        if (pck_name.equals(WhatsApp.packageName))
            return WhatsApp.ancsType;

        if (pck_name.equals(Line.packageName))
            return Line.ancsType;

        if (pck_name.equals(LinkedIn.packageName))
            return LinkedIn.ancsType;

        return Other.ancsType;
    }
    

    /**
     * A numbering unrelated to the mask bits: nine packages map to values 3 through 12 and every
     * other name returns 13. pck_name must be non-null.
     */
    public static int getAppType(String pck_name){
        if (pck_name.equals(AncsAppPlatform.WeChat.getPackageName()))
            return 4;
        if (pck_name.equals(AncsAppPlatform.QQ.getPackageName()))
            return 3;
        if (pck_name.equals(AncsAppPlatform.FaceBook.getPackageName()))
            return 6;
        if (pck_name.equals(AncsAppPlatform.Twitter.getPackageName()))
            return 7;
        if (pck_name.equals(AncsAppPlatform.WhatsApp.getPackageName()))
            return 8;
        if (pck_name.equals(AncsAppPlatform.Line.getPackageName()))
            return 12;
        if (pck_name.equals(AncsAppPlatform.LinkedIn.getPackageName()))
            return 11;
        if (pck_name.equals(AncsAppPlatform.Skype.getPackageName()))
            return 10;
        if (pck_name.equals(AncsAppPlatform.Instagram.getPackageName()))
            return 9;
        return 13;
    }

}
