/*
 * Maps the device's current default locale to language codes: a check for supported languages, a
 * one-byte app language mask, a numeric system language code, and a Chinese display name for a
 * mask. Every method reads Locale.getDefault() when called, so results follow a change of system
 * language. The mask numbering is shared by getAppLanMask, isNeedsUpdateLan and languageForMask,
 * while getSystemLanguage uses its own numbering, with 1 for English.
 */
package com.zaltator.protocol.manager;

import java.util.Locale;

/**
 * Desc:国际化资源工具类
 */
public class BHLanguageHelper
{
    /**
     * Locales built from a language code only, so only their getLanguage() values are compared.
     */
    public static final Locale LOCALE_SPANISH = new Locale("es");// 西班牙语
    public static final Locale LOCALE_PORTUGUESE = new Locale("pt");// 葡萄牙语
    public static final Locale LOCALE_RUSSIAN = new Locale("ru");// 俄语
    public static final Locale LOCALE_THAI = new Locale("th");// 泰语
    public static final Locale LOCALE_SWEDISH = new Locale("sv");// 瑞典语
    public static final Locale LOCALE_TURKEY = new Locale("tr");// 土耳其语
    public static final Locale LOCALE_ARAB = new Locale("ar");// 阿拉伯语
    public static final Locale LOCALE_VIETNAMESE = new Locale("vi");// 越南语
    public static final Locale LOCALE_JIEKE = new Locale("cs");// 捷克
    public static final Locale LOCALE_DANMAI = new Locale("da");// 丹麦
    public static final Locale LOCALE_XILA = new Locale("el");// 希腊
    public static final Locale LOCALE_XIONGYALI = new Locale("hu");// 匈牙利
    public static final Locale LOCALE_HELAN = new Locale("nl");// 荷兰
    public static final Locale LOCALE_BOLAN = new Locale("pl");// 波兰
    public static final Locale LOCALE_LUOMANIYA = new Locale("ro");// 罗马尼亚


    /**
     * Returns only the language part, such as zh for both zh-CN and zh-TW; callers check the
     * country themselves.
     */
    private static String getCurLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    /**
     * True for the sixteen languages listed; Korean, Turkish, Thai, Arabic and Vietnamese are not
     * in this list, though some of them have mask codes or constants.
     */
    public static boolean getSupportLanguage()
    {
        String lan = getCurLanguage();
        if (lan.equals(Locale.CHINESE.getLanguage()) || lan.equals(LOCALE_SPANISH.getLanguage()) ||
                lan.equals(Locale.ITALIAN.getLanguage()) || lan.equals(Locale.FRENCH.getLanguage()) ||
                lan.equals(Locale.GERMAN.getLanguage()) || lan.equals(Locale.JAPAN.getLanguage()) ||
                lan.equals(LOCALE_PORTUGUESE.getLanguage()) || lan.equals(LOCALE_SWEDISH.getLanguage()) ||
                lan.equals(LOCALE_JIEKE.getLanguage())// 捷克
                        || lan.equals(LOCALE_RUSSIAN.getLanguage())// 俄語
                        || lan.equals(LOCALE_DANMAI.getLanguage())// 丹麥
                        || lan.equals(LOCALE_XILA.getLanguage())// 希腊
                        || lan.equals(LOCALE_XIONGYALI.getLanguage())// 匈牙利
                        || lan.equals(LOCALE_HELAN.getLanguage())// 荷兰
                        || lan.equals(LOCALE_BOLAN.getLanguage())// 波兰
                        || lan.equals(LOCALE_LUOMANIYA.getLanguage())// 罗马尼亚
                )
        {
            return true;
        }
        return false;
    }

    /**
     * Any language not matched below falls back to 0x00, the English code.
     */
    public static byte getAppLanMask()
    {
        String lan = getCurLanguage();
        if (lan.equals(Locale.CHINESE.getLanguage()))
        {
            // Chinese with country TW or HK gives 0x0C; any other Chinese locale, including one
            // with no country, gives 0x01.
            return "TW".equals(Locale.getDefault().getCountry()) || "HK".equals(Locale.getDefault().getCountry()) ? (byte) 0x0C : (byte) 0x01; // 繁体 / 简体中文
        }
        else if (lan.equals(LOCALE_SPANISH.getLanguage()))
        {
            return 0x07; // 西班牙
        }
        else if (lan.equals(Locale.ITALIAN.getLanguage()))
        {
            return 0x04; // 意大利
        }
        else if (lan.equals(Locale.FRENCH.getLanguage()))
        {
            return 0x06; // 法语
        }
        else if (lan.equals(Locale.GERMAN.getLanguage()))
        {
            return 0x03; // 德语
        }
        else if (lan.equals(Locale.JAPAN.getLanguage()))
        {
            return 0x02; // 日本语
        }
        else if (lan.equals(Locale.KOREAN.getLanguage()))
        {
            return 0x05; // 韩语
        }
        else if (lan.equals(LOCALE_PORTUGUESE.getLanguage()))
        {
            return 0x08; // 葡萄牙语
        }
        else if (lan.equals(LOCALE_SWEDISH.getLanguage()))
        {
            return 0x0B; // 瑞典语
        }
        else if (lan.equals(LOCALE_RUSSIAN.getLanguage()))
        {
            return 0x0A; // 俄语
        }
        else if (lan.equals(LOCALE_TURKEY.getLanguage()))
        {
            return 0x09; // 土耳其语
        }
        else
        {
            return 0x00;// 英语
        }
    }

    public static int getSystemLanguage()
    {
        String lan = getCurLanguage();
        // Checks run in order and the first match wins; Chinese needs country CN for 2, or TW or
        // HK for 18, so zh-SG or plain zh drops to the default 1, as do Korean and Turkish.
        if (lan.equals(Locale.CHINESE.getLanguage()) && "CN".equals(Locale.getDefault().getCountry()))
        {
            return 2; // 汉语
        }
        else if (lan.equals(LOCALE_RUSSIAN.getLanguage()))
        {
            return 3; // 俄语
        }
        else if (lan.equals(LOCALE_HELAN.getLanguage()))
        {
            return 4;// 荷兰
        }
        else if (lan.equals(LOCALE_BOLAN.getLanguage()))
        {
            return 5;// 波兰
        }
        else if (lan.equals(LOCALE_SWEDISH.getLanguage()))
        {
            return 6; // 瑞典
        }
        else if (lan.equals(LOCALE_JIEKE.getLanguage()))
        {
            return 7; // 捷克
        }
        else if (lan.equals(LOCALE_LUOMANIYA.getLanguage()))
        {
            return 8; // 罗马尼亚
        }
        else if (lan.equals(LOCALE_DANMAI.getLanguage()))
        {
            return 9; // 丹麦
        }
        else if (lan.equals(LOCALE_XILA.getLanguage()))
        {
            return 10; // 希腊
        }
        else if (lan.equals(LOCALE_XIONGYALI.getLanguage()))
        {
            return 11; // 匈牙利
        }
        else if (lan.equals(Locale.GERMAN.getLanguage()))
        {
            return 12; // 德语
        }
        else if (lan.equals(Locale.ITALIAN.getLanguage()))
        {
            return 13; // 意大利
        }
        else if (lan.equals(Locale.FRENCH.getLanguage()))
        {
            return 14; // 法语
        }
        else if (lan.equals(LOCALE_SPANISH.getLanguage()))
        {
            return 15; // 西班牙
        }
        else if (lan.equals(LOCALE_PORTUGUESE.getLanguage()))
        {
            return 16; // 葡萄牙
        }
        else if (lan.equals(Locale.JAPAN.getLanguage()))
        {
            return 17; // 日语

        }
        else if (lan.equals(Locale.CHINESE.getLanguage()) && ("TW".equals(Locale.getDefault().getCountry()) || "HK".equals(Locale.getDefault().getCountry())))
        {
            return 18; // 繁体中文
        }
        return 1; // 英语
    }

    /**
     * 是否需要更新语言信息
     *
     * @param byteLan 目标语言信息
     * @return 高4位与当前应用语言掩码相同时为 true
     */
    public static boolean isNeedsUpdateLan(byte byteLan)
    {
        // Only the upper four bits of byteLan are kept, so 0x3A becomes 0x30. That value is
        // shifted down to 0x03 and compared with the mask as returned.
        byte lan = getAppLanMask();

        byte lanMask = (byte) ((byteLan & 0xf0) >> 4);
        // The & 0xf0 also strips the sign extension of a negative byte: 0xC5 gives 0xC0, then
        // 0x0C, which matches only on a zh-TW or zh-HK phone.
        return lanMask == lan;
    }

    public static String languageForMask(byte mask)
    {
        String lan;
        switch (mask)
        {
            case 0:
                lan = "英语";
                break;
            case 1:
                lan = "中文";
                break;
            case 2:
                lan = "日语";
                break;
            case 3:
                lan = "德语";
                break;
            case 4:
                lan = "意大利语";
                break;
            case 5:
                lan = "韩语";
                break;
            case 6:
                lan = "法语";
                break;
            case 7:
                lan = "西班牙语";
                break;
            case 8:
                lan = "葡萄牙语";
                break;
            case 9:
                lan = "土耳其语";
                break;
            case 10:
                lan = "俄语";
                break;
            case 11:
                lan = "瑞典语";
                break;
            case 12:
                lan = "繁体字";
                break;
            default:
                lan = "未知语言";
        }
        return lan;
    }
}
