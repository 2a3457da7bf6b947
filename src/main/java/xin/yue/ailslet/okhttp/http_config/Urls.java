/*
 * Builds the app's server endpoints as string constants while the class initializes, and wraps
 * request bodies in a fixed JSON envelope. The API base comes from the ailslet.server system
 * property or from the implementation getInstance picks by SERVICE_TYPE. Static fields initialize
 * in textual order: SERVICE_TYPE and urlsInterface are set first, then the base fields call
 * getInstance, which creates and caches one UrlsInterface, and only then are the endpoint paths
 * joined to baseApi. Changing SERVICE_TYPE or baseApi after the class has initialized therefore
 * leaves the built endpoints unchanged.
 */
package xin.yue.ailslet.okhttp.http_config;

/**
 * OkHttpUtil配置URL
 */
public class Urls {
    /**
     * 服务器切换 0:开发 1:线上 2:本地调试 3:预发布 4:测试
     */
    public static final int SERVICE_DEV = 0;//开发环境
    public static final int SERVICE_ONLINE = 1;//线上环境
    public static final int SERVICE_LOCAL = 2;//本地调试
    public static final int SERVICE_PRE_RELEASE = 3;//预发布环境
    public static final int SERVICE_TEST = 4;//测试环境
    /**
     * Read by getInstance only while no implementation is cached. The first such call happens
     * during this class's static initialization, so assigning a value later does not change the
     * addresses.
     */
    public static int SERVICE_TYPE = 3;
    /**
     * --------------------------------------------------------接口地址---------------------------------------
     */
    private static UrlsInterface urlsInterface = null;
    /**
     * When the system property is set, it replaces the configured API base. getInstance is still
     * called here, because the default argument is evaluated in either case.
     */
    public static String baseApi = System.getProperty("ailslet.server", getInstance().getAppApiUrl());//-Dailslet.server=http://127.0.0.1:端口 指向本地替身服务器
    /**
     * The image, HTML and barcode bases come from the same cached implementation and are not
     * affected by the system property.
     */
    public static String imgApi = getInstance().getAppImgUrl();
    public static String htmlApi = getInstance().getAppHtmlUrl();
    public static String barcodeApi = getInstance().getBarcodeUrl();
    //登录，修改账号信息
    public static final String MOBILE_LOGIN = baseApi + "/front/user/login/mobile/login";        //手机登陆
    public static final String GET_MOBILE_CODE = baseApi + "/front/user/login/mobile/code";                   //发送短信验证码
    public static final String SAVE_INFORMATION = baseApi + "/front/user/information/save";                //第一次建立档案
    public static final String GET_INFO = baseApi + "/front/user/information/info";             //查询用户信息
    public static final String MODE_SAVE = baseApi + "/front/user/information/mode/save";             //切换模式
    public static final String ALI_AUTHORIZE = baseApi + "/common/file/authorize";             //阿里授权
    public static final String FILE_UPLOAD = baseApi + "/common/file/upload";             //文件上传
/*----------------------------------------------------------------------------------------------------------*/
    //意见反馈
    public static final String CONTACTUS_SAVE = baseApi + "/front/contactus/save";//意见反馈
    public static final String FOOF_KIND = baseApi + "/front/database/food/kind/list";//食物替换的种类
    public static final String FOOF_LIST = baseApi + "/front/database/food/list";//食物种类列表

    //运动
    public static final String ADD_SPORTS = baseApi + "/front/user/behavior/motion/save";//增加运动
    public static final String GET_SPORTS_LIST = baseApi + "/front/user/behavior/motion/list";
    public static final String GET_SPORTS_KIND = baseApi + "/front/database/motionkind/list";

    //情绪
    public static final String ADD_EMOTION = baseApi + "/front/user/behavior/emotion/save";//增加情绪
    public static final String GET_EMOTION_LIST = baseApi + "/front/user/behavior/emotion/list";
    //胰岛素
    public static final String ADD_INSULIN = baseApi + "/front/user/behavior/insulin/save";//增加胰岛素
    public static final String GET_INSULIN_LIST = baseApi + "/front/user/behavior/insulin/list";
    //血糖
    public static final String ADD_BLOODSYGAR = baseApi + "/front/user/behavior/bloodsugar/save";//增加血糖
    public static final String GET_BLOODSYGAR_LIST = baseApi + "/front/user/behavior/bloodsugar/list";
    //用药
    public static final String ADD_DRUGS = baseApi + "/front/user/behavior/drugs/save";//增加用药
    public static final String GET_DRUGS_LISR = baseApi + "/front/user/behavior/drugs/list";
    //增加碳水
    public static final String ADD_CARBONWATER = baseApi + "/front/user/behavior/carbonwater/save";
    public static final String GET_CARBONWATER_LIST = baseApi + "/front/user/behavior/carbonwater/list";
    //增加饮食
    public static final String ADD_DIET = baseApi + "/front/user/behavior/diet/save";
    public static final String GET_DIET_LIST = baseApi + "/front/user/behavior/diet/list";
    //窥探
    public static final String SAVE_BLOODSUGAR = baseApi + "/front/user/checkdata/bloodsugar/save";//保存窥探血糖
    public static final String GET_BLOODSUGAR_LIST = baseApi + "/front/user/checkdata/bloodsugar/list";//查询窥探血糖
    //血糖生成档案查询全部
    public static final String GET_BEHAVIOR_LIST = baseApi + "/front/user/behavior/list";
    //删除
    public static final String DETELE_BEHAVIOR_LIST = baseApi + "/front/user/behavior/remove/";

    //输液日记
    public static final String ADD_INFUSIONCOVER = baseApi + "/front/user/infusiondata/infusionoverwrite/save";
    public static final String GET_INFUSIONCOVER_LIST = baseApi + "/front/user/infusiondata/infusionoverwrite/list";
    /**
     * Ends with a slash, so a further path segment can be appended directly.
     */
    public static final String DETELE_INFUSIONCOVER = baseApi + "/front/user/infusiondata/infusionoverwrite/remove/";
    //APP更新
    public static final String GET_VERSION = baseApi + "/front/app/android/version";//APP更新
    public static final String DOWNLOAD_APK = baseApi + "/front/app/android/download";//下载APP更新
    //注入笔口令
    public static final String INJECTPWD_CHECK = baseApi + "/front/user/information/injectpwd/check";
    public static final String INJECTPWD_SAVE = baseApi + "/front/user/information/injectpwd/save";
    public static final String INJECTPWD_MOBILE = baseApi + "/front/user/information/injectpwd/mobile";
    //获取字典
    public static final String GET_DICT = baseApi + "/common/dict/";
    //获取输液注液记录
    public static final String GET_INFUSION_LIST = baseApi + "/front/user/infusiondata/infusiontask/list";
    public static final String INFUSION_DONE = baseApi + "/front/user/infusiondata/infusiontask/done";//注液完成修改
    public static final String INFUSION_SAVE = baseApi + "/front/user/checkdata/insulininfusion/save";//注液完成保存
    public static final String PREDBLOODSUGAR_SAVE = baseApi + "/front/user/checkdata/predbloodsugar/save";//预测血糖保存
    public static final String INFUSION_LIST = baseApi + "/front/user/checkdata/insulininfusion/list";//查询当日注液
    public static final String ACTIVE_INFUSION_SAVE = baseApi + "/front/user/checkdata/activeinsulin/save";
    //统计的每日血糖
    public static final String GET_BLOODSUGAR_DAY = baseApi + "/front/user/checkdata/bloodsugar/day";

    //文章系统
    public static final String PROMOTION_LSIT = baseApi + "/front/promotion/list";
    //关联血糖仪
    //血糖仪绑定
    public static final String GLUCOMETER_SAVE = baseApi + "/front/user/glucometer/save";
    //查询
    public static final String GLUCOMETER_LIST = baseApi + "/front/user/glucometer/list";
    //比列
    public static final String GLUCOMETER_PERCENT = baseApi + "/front/user/checkdata/bloodsugar/percent";
    //总结
    public static final String GLUCOMETER_SUMMARY = baseApi + "/front/user/checkdata/bloodsugar/summary";

    //关联泵
    public static final String PUMP_BIND = baseApi + "/front/user/insulinpump/bind";
    public static final String GET_PUMP_BINDINFO = baseApi + "/front/user/insulinpump/bindinfo";
    public static final String PUMP_UNBIND = baseApi + "/front/user/insulinpump/unbind";

    public static final String FOUNDATIONRATE_SAVE = baseApi + "/front/user/checkdata/foundationrate/save";
    public static final String FOUNDATIONRATE_LIST = baseApi + "/front/user/checkdata/foundationrate/list";

    public static final String ADJUST_SAVE = baseApi + "/front/user/glucometer/adjust/save";
    public static final String ADJUST_LOAD = baseApi + "/front/user/glucometer/adjust/load";

    //检查更新
    public static final String CHECK_UPDATE_APP = baseApi + "/front/app/android/patient/version";
    public static final String APP_DOWN_LOAD_URL = baseApi + "/front/app/android/patient/download";
    //动态告警
    public static final String ALARM_BENGERROR = baseApi + "/front/user/alarm/insulinpumpstate";
    public static final String ALARM_BENG = baseApi + "/front/user/alarm/insulinpumpdown";
    public static final String ALARM_DONGTAI = baseApi + "/front/user/alarm/glucometerdown";
    public static final String ALARM_LOWSUGAR = baseApi + "/front/user/alarm/lowsugar";
    public static final String ALARM_HIGHSUGAR = baseApi + "/front/user/alarm/highsugar";
    //----------------------------------------------------------------------------------------------------------

    public static UrlsInterface getInstance() {
        if (urlsInterface == null) {
            switch (SERVICE_TYPE) {
                case SERVICE_DEV:
                    urlsInterface = new UrlsDevImpl();
                    break;
                case SERVICE_PRE_RELEASE:
                    urlsInterface = new UrlsPreReleaseImpl();//预发布域名
                    break;
            }
        }
        return urlsInterface;
    }

    /**
     * 获得postjson数据
     *
     * @param baseData
     * @return
     */
    public static String params(String baseData) {

        // Wraps baseData in the request envelope: body is a JSON array holding baseData verbatim,
        // paging starts at 0 and maxresults is Integer.MAX_VALUE. For example, an object with id 1
        // ends up as the sole element of body. Nothing is escaped, so baseData must already be
        // valid JSON. Several objects separated by commas fill the array with several elements.
        String params = "{\"version\": \"1.0\",\"head\": {\"firstresult\": 0,\"maxresults\": 2147483647,\"bodytype\": \"flat\"},\"body\":[";
        params += baseData + "]}";
        return params;
    }

    /**
     * 获得postjson数据
     *
     * @param maxresults 页面最大条数
     * @param baseData
     * @return
     */
    public static String params(int maxresults, String baseData) {

        // Builds the same envelope, but with a page size chosen by the caller and written as a
        // bare number; passing 20 produces maxresults 20.
        String params = "{\"version\": \"1.0\",\"head\": {\"firstresult\": 0,\"maxresults\": " + maxresults + ",\"bodytype\": \"flat\"},\"body\":[";
        params += baseData + "]}";
        return params;
    }

    /**
     * 获得postjson数据
     *
     * @param version  版本号
     * @param baseData
     * @return
     */
    public static String paramsVer(String version, String baseData) {

        // The version is placed inside quotes without escaping, so it must not contain quotes or
        // backslashes.
        String params = "{\"version\": \"" + version + "\",\"head\": {\"firstresult\": 0,\"maxresults\": 2147483647,\"bodytype\": \"flat\"},\"body\":[";
        params += baseData + "]}";
        return params;
    }

    /**
     * 获得postjson数据
     *
     * @param baseData
     * @return
     */
    public static String paramsList(String baseData) {

        // Unlike params, this adds no brackets around baseData, so body holds exactly the JSON the
        // caller passes, such as an array it has already formed.
        String params = "{\"version\": \"1.0\",\"head\": {\"firstresult\": 0,\"maxresults\": 2147483647,\"bodytype\": \"flat\"},\"body\":";
        params += baseData + "}";
        return params;
    }

    public static String paramNOs(String baseData) {
        // Returns baseData as it is; a null argument becomes the string null through string
        // concatenation.
        return "" + baseData;
    }

}
