package com.syvato.notification.api.product;

/**
 * 产品
 */
public enum Product {

    /** GoKeyboard */
    GOKeyboard("4", "56"),
    /**
     * Shares statistic cid "56" with GOKeyboard, so both report under one statistics id while
     * keeping separate cids.
     */
    GOKeyboardOld("9", "56"),
    /** GoKeyboard Pro */
    GOKeyboardPro("39", "119"),
    /** GoKeyboard Hi */
    HiKeyboard("53", "131"),
    /** GoSMS */
    GOsms("6", "6"),
    /** CoolSMS */
    CoolSMS("59", "134"),
    /** GoSMS:SE */
    SMSSE("71", "147"),
    /** GO 锁屏 */
    GOLocker("7", "26"),
    /** 0号桌面 */
    ZeroLauncher("8", "73"),
    /**0号相机*/
    ZeroCamera("21", "87"),
    /**s photoeditor*/
    SPhotoEditor("52", "128"),
    /** 天气 */
    GoWeather("12", "2"),
    /** GO 安全精灵 */
    GoSecurity("37", "106"),
    /** Ace Security */
    AceSecurity("49", "124"),
    /** GO Launcher EX */
    GoLauncher("5", "1"),
    /** 应用锁 */
    AppLocker("20", "100"),
    /** 0加速 */
    ZeroSpeed("15", "91"),
    /** Ace Cleaner */
    AceCleaner("47", "123"),
    /**LetsClean*/
    LetsClean("63", "138"),
    /**Time2Clean*/
    Time2Clean("70", "145"),
    /** GO电话之易通话 */
    GoDIAL("34", "93"),
    /**
     * The two codes are independent: cid identifies the product and statisticCid is what
     * statistics report under.
     */
    NextLauncher("11", "13"),
    /** 二开 */
    DoubleOpen("35", "105"),
    /** GO Browser */
    NextBrowser("32", "21"),
    /** GO 音乐魔盒 */
    GoMusicPlayer("38", "109"),
    /** GO Darling Alarm */
    GoDarlingAlarm("44", "113"),
    /** GO POWER MASTER */
    GOPowerMaster("16", "5"),
    /** GoPowerMaster Pro */
    GoPowerMasterPro("43", "121"),
    /**  GoPowerMaster  Plus */
    GoPowerMasterPlus("51", "127"),
    /** Blue Battery */
    BlueBattery("66", "141"),
    /**
     * Entries without a doc comment are still valid products; ordinal order carries no meaning in
     * the shown code.
     */
    GoMultiple("50", "126"),
    /**  MusicPlayer Master  */
    MusicPlayerMaster("54", "132"),
    /**  SimpleClock  */
    SimpleClock("55", "129"),
    /**  MyWeatherReporter  */
    MyWeatherReporter("58", "133"),
    /**Brightest Flashlight */
    BrightestFlashlight("46", "122"),
    /** 0号手电 */
    ZeroFlashlight("41","112"),
    /**V启动器*/
    VLauncher("60", "135"),
    /**Go传*/
    GoTransfer("45", "120"),
    /**CuckooNews*/
    CuckooNews("36", "107"),
    /**ColorJump*/
    ColorJump("40", "116"),
    /**Network Security*/
    NetworkSecurity("57", "125"),
    /**Super Security*/
    SuperSecurity("69", "144"),
    /**AceSecurityPlus*/
    AceSecurityPlus("64", "139"),
    /**AlphaSecurity*/
    AlphaSecurity("62", "137"),
    /** GoToucher */
    GoToucher("68", "19");

    /** 标识 */
    private String cid;
    /** 用于统计的cid */
    private String statisticCid;

    /**
     * First argument is the cid and second the statistics cid. Both are strings and never parsed
     * as numbers here.
     */
    Product(String cid, String statisticCid) {
        this.cid = cid;
        this.statisticCid = statisticCid;
    }

    /** @return 获取标识 */
    public String getCid() {
        return cid;
    }

    /** @return 获取用于统计的cid */
    public String getStatisticCid() {
        return statisticCid;
    }
}
