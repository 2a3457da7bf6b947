/*
 * Wraps the app's server calls, one method per call. Most methods fill a HashMap with the server's
 * key names, serialize it with GsonUtil, pass it through Urls.params, paramsList, paramsVer or the
 * params(1, …) overload, and post it to a Urls constant through OkHttpUtils with the stored
 * Context and the caller's callback. A few calls are plain GETs that append a key or id to the
 * URL, and upLoadFile goes through OkHttpUtils.onUpImage with a ModelInterface instead. Methods
 * hold no state of their own beyond the Context. Some read shared values instead: the stored user
 * phone from MMKUtils, the static sensor fields in BubbleUtil, and the current clock for
 * timestamps and date ranges. Seven methods post different key sets to the same SAVE_INFORMATION
 * endpoint.
 */
package xin.yue.ailslet.mode;

import android.content.Context;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xin.yue.ailslet.bean.BaseRateBean;
import xin.yue.ailslet.bean.BloodsugerRequestBean;
import xin.yue.ailslet.bean.DrugsRequestBean;
import xin.yue.ailslet.bean.FoodsBean;
import xin.yue.ailslet.bean.InfusionBean;
import xin.yue.ailslet.bean.InfusionCoverBean;
import xin.yue.ailslet.okhttp.OkHttpUtils;
import xin.yue.ailslet.okhttp.callback.Callback;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.okhttp.http_config.Urls;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.TimeUtils;

public class InterfaceMode {

    /**
     * Set once in the constructor and passed to each OkHttpUtils string request in this class;
     * only upLoadFile does not use it.
     */
    private Context mContext;

    /**
     * The Context is stored as given with no null check, so whatever is passed here reaches every
     * later request.
     */
    public InterfaceMode(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 登陆
     */
    public void MobileLogin(String mobile, String code, StringCallback callback) {
        // The user's code and mobile are the only body keys; this is the one request wrapped with
        // Urls.paramsVer and the version string "2.0" rather than Urls.params.
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("mobile", mobile);
        OkHttpUtils.postStringRequest(Urls.MOBILE_LOGIN, Urls.paramsVer("2.0", GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 获取验证码
     */
    public void getMobileCode(String mobile, StringCallback callback) {
        // Sends only the mobile number; its response goes to the caller's callback, since nothing
        // is kept here.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        OkHttpUtils.postStringRequest(Urls.GET_MOBILE_CODE, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 保存信息
     */
    public void saveInfo(String photo, String name, String sex, String birthday, String height, String weight, StringCallback callback) {
        // Each argument is added only when it is neither null nor the empty string, so any subset
        // can be sent. photo goes out as avatar and sex as gender; the other keys match the
        // argument names. With every argument empty, an empty map is serialized and still posted.
        Map<String, String> params = new HashMap<>();
        if (null != name && !name.equals(""))
            params.put("name", name);
        if (null != photo && !photo.equals(""))
            params.put("avatar", photo);
        if (null != sex && !sex.equals(""))
            params.put("gender", sex);
        if (null != birthday && !birthday.equals(""))
            params.put("birthday", birthday);
        if (null != height && !height.equals(""))
            params.put("height", height);
        if (null != weight && !weight.equals(""))
            params.put("weight", weight);
        OkHttpUtils.postStringRequest(Urls.SAVE_INFORMATION, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 保存信息
     */
    public void saveInfo2(String type, String date, String hbA1c, String cPeptide, String treat,
                          String complications, String previous_disease, String wear_treatment,
                          String symptoms, StringCallback callback) {
        // Uses the same skip-if-null-or-empty rule and the same SAVE_INFORMATION endpoint as
        // saveInfo, but with the diagnosis keys. The mapping is: type to diabetestype, date to
        // diagdate, hbA1c to saccharify, cPeptide to cpeptide, treat to treatmentmethod,
        // complications to complication, previous_disease to medicalhistory, wear_treatment to
        // diabeteshistory, and symptoms to currentsymptoms.
        Map<String, String> params = new HashMap<>();
        if (null != type && !type.equals(""))
            params.put("diabetestype", type);
        if (null != date && !date.equals(""))
            params.put("diagdate", date);
        if (null != hbA1c && !hbA1c.equals(""))
            params.put("saccharify", hbA1c);
        if (null != cPeptide && !cPeptide.equals(""))
            params.put("cpeptide", cPeptide);
        if (null != treat && !treat.equals(""))
            params.put("treatmentmethod", treat);
        if (null != complications && !complications.equals(""))
            params.put("complication", complications);
        if (null != previous_disease && !previous_disease.equals(""))
            params.put("medicalhistory", previous_disease);
        if (null != wear_treatment && !wear_treatment.equals(""))
            params.put("diabeteshistory", wear_treatment);
        if (null != symptoms && !symptoms.equals(""))
            params.put("currentsymptoms", symptoms);
        OkHttpUtils.postStringRequest(Urls.SAVE_INFORMATION, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 获取字典列表
     */
    public void getDict(String dicKey, StringCallback callback) {
        // dicKey is concatenated straight onto the URL with no encoding here, so it must already
        // be a valid path fragment.
        OkHttpUtils.getWithStringRequest(Urls.GET_DICT + dicKey, mContext, callback);
    }

    /**
     * 设置模式
     */
    public void saveModestate(String modestate, Callback callback) {
        // Sends the single modestate key to SAVE_INFORMATION, the same endpoint pumpSave and
        // setInfusionAll use for pumpstate and modeconf.
        Map<String, String> params = new HashMap<>();
        params.put("modestate", modestate);
        OkHttpUtils.postStringRequest(Urls.SAVE_INFORMATION, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 设置模式
     */
    public void saveModeKind(String modeKind, StringCallback callback) {
        // Same pattern as saveModestate, but the key is modekind and the callback is a
        // StringCallback.
        Map<String, String> params = new HashMap<>();
        params.put("modekind", modeKind);
        OkHttpUtils.postStringRequest(Urls.SAVE_INFORMATION, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 保存健康信息
     */
    public void saveHealthinfo(String health, StringCallback callback) {
        // The health string is sent as one value under healthinfo; it is not parsed or split here.
        Map<String, String> params = new HashMap<>();
        params.put("healthinfo", health);
        OkHttpUtils.postStringRequest(Urls.SAVE_INFORMATION, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 获取配置信息
     */
    public void getInfo(Callback callback) {
        // GET with no parameters; the result arrives only through the callback.
        OkHttpUtils.getWithStringRequest(Urls.GET_INFO, mContext, callback);
    }

    /**
     * 保存配置信息
     */
    public void setInfusion(String mode, Callback callback) {
        // Posts modeconf alone to MODE_SAVE. setInfusionAll sends modeconf together with modestate
        // and pumpstate to SAVE_INFORMATION instead, so the two reach different endpoints.
        Map<String, String> params = new HashMap<>();
        params.put("modeconf", mode);
        OkHttpUtils.postStringRequest(Urls.MODE_SAVE, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 保存所有
     */
    public void setInfusionAll(String mode, String modestate, String pump, Callback callback) {
        // All three values are put unconditionally, so a null argument is placed in the map rather
        // than skipped as in saveInfo.
        Map<String, String> params = new HashMap<>();
        params.put("modeconf", mode);
        params.put("modestate", modestate);
        params.put("pumpstate", pump);
        OkHttpUtils.postStringRequest(Urls.SAVE_INFORMATION, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 获取授权信息
     */
    public void getAuthorize(Callback callback) {
        // Plain GET; no body or user fields are added.
        OkHttpUtils.getWithStringRequest(Urls.ALI_AUTHORIZE, mContext, callback);
    }

    /**
     * 上传文件接口
     */
    public void upLoadFile(File file, ModelInterface<String> modelInterface) {
        // Unlike the string requests, this call takes the file and a ModelInterface<String> and
        // passes no Context or Callback.
        OkHttpUtils.onUpImage(Urls.FILE_UPLOAD, file, modelInterface);
    }

    /**
     * 保存意见
     */
    public void saveContactus(String contact, StringCallback callback) {
        // Besides the question text, the body carries the stored user's phone as link and the
        // current time as time.
        Map<String, String> params = new HashMap<>();
        params.put("question", contact);
        // Requires stored user data: if MMKUtils.getUserdata() returns null, the getPhone call
        // throws a NullPointerException before any request is made.
        params.put("link", MMKUtils.getUserdata().getPhone());
        params.put("time", TimeUtils.date2String(new Date()));
        OkHttpUtils.postStringRequest(Urls.CONTACTUS_SAVE, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    public void getFoodKind(StringCallback callback) {
        // An empty map is serialized, so the request carries no filter keys.
        Map<String, String> params = new HashMap<>();
        OkHttpUtils.postStringRequest(Urls.FOOF_KIND, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 获取食物列表
     */
    public void getFoodList(String name, String kindId, StringCallback callback) {
        // Unlike saveInfo, null or empty name and kindId are put into the map unfiltered.
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("kindid", kindId);
        OkHttpUtils.postStringRequest(Urls.FOOF_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 保存运动参数
     */
    public void addSport(String duration, String image, String influence, String note,
                         String addtime, String chooseId, StringCallback callback) {
        // The argument addtime is sent as time and chooseId as type; no value is checked or
        // skipped.
        Map<String, String> params = new HashMap<>();
        params.put("duration", duration);
        params.put("image", image);
        params.put("influence", influence);
        params.put("note", note);
        params.put("time", addtime);
        params.put("type", chooseId);
        OkHttpUtils.postStringRequest(Urls.ADD_SPORTS, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询运动列表
     */
    public void getSportList(String startDate, String endDate, StringCallback callback) {
        // Date-range queries here and in the other list methods put the caller's strings under
        // begindate and enddate unchanged; no format or ordering check is done.
        Map<String, String> params = new HashMap<>();
        params.put("begindate", startDate);
        params.put("enddate", endDate);
        OkHttpUtils.postStringRequest(Urls.GET_SPORTS_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询所有运动列表
     */
    public void getSportKind(StringCallback callback) {
        // Empty body, like getFoodKind.
        Map<String, String> params = new HashMap<>();
        OkHttpUtils.postStringRequest(Urls.GET_SPORTS_KIND, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 保存情绪记录
     */
    public void addEmotion(String duration, String mood, String note, String addtime, String image, StringCallback callback) {
        // addtime is sent under time; the other keys match the argument names.
        Map<String, String> params = new HashMap<>();
        params.put("duration", duration);
        params.put("mood", mood);
        params.put("note", note);
        params.put("time", addtime);
        params.put("image", image);
        OkHttpUtils.postStringRequest(Urls.ADD_EMOTION, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询情绪列表
     */
    public void getEmotionList(String startDate, String endDate, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begindate", startDate);
        params.put("enddate", endDate);
        OkHttpUtils.postStringRequest(Urls.GET_EMOTION_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 保存注射记录
     */
    public void addInsulin(String injtime, String insulin, String injkind, String note, String image, StringCallback callback) {
        // Argument and key names differ: injtime goes to time and injkind to usage.
        Map<String, String> params = new HashMap<>();
        params.put("insulin", insulin);
        params.put("note", note);
        params.put("time", injtime);
        params.put("usage", injkind);
        params.put("image", image);
        OkHttpUtils.postStringRequest(Urls.ADD_INSULIN, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询注射列表
     */
    public void getInsulinList(String startDate, String endDate, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begindate", startDate);
        params.put("enddate", endDate);
        OkHttpUtils.postStringRequest(Urls.GET_INSULIN_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 保存血糖记录
     */
    public void addBloodsugar(String monitortime, String bloodsugar, String brand, String iseat, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        // iseat is sent under the key eat.
        params.put("time", monitortime);
        // The reading passed as bloodsugar is sent under the key meter.
        params.put("meter", bloodsugar);
        params.put("brand", brand);
        params.put("eat", iseat);
        OkHttpUtils.postStringRequest(Urls.ADD_BLOODSYGAR, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询血糖记录
     */
    public void getBloodsugarList(String startDate, String endDate, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begindate", startDate);
        params.put("enddate", endDate);
        OkHttpUtils.postStringRequest(Urls.GET_BLOODSYGAR_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 保存用药记录
     */
    public void addDrugs(List<DrugsRequestBean> list, StringCallback callback) {
        // The whole list is serialized as one JSON array and wrapped with Urls.paramsList rather
        // than params, as in saveBloodsugar and the other list uploads.
        OkHttpUtils.postStringRequest(Urls.ADD_DRUGS, Urls.paramsList(GsonUtil.getJson(list)), mContext, callback);
    }


    /**
     * 查询用药记录
     */
    public void getDrugsList(String startDate, String endDate, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begindate", startDate);
        params.put("enddate", endDate);
        OkHttpUtils.postStringRequest(Urls.GET_DRUGS_LISR, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 保存饮食记录
     */
    public void addCarbonwater(String time, String duration, String total, String note, String type, String image, StringCallback callback) {
        // Body keys match the argument names one to one; addDiet sends these same six keys plus a
        // foods list to a different endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("time", time);
        params.put("duration", duration);
        params.put("image", image);
        params.put("note", note);
        params.put("total", total);
        params.put("type", type);
        OkHttpUtils.postStringRequest(Urls.ADD_CARBONWATER, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询饮食记录
     */
    public void getCarbonwaterList(String startDate, String endDate, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begindate", startDate);
        params.put("enddate", endDate);
        OkHttpUtils.postStringRequest(Urls.GET_CARBONWATER_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询记录列表
     */
    public void getBehaviorList(String startDate, String endDate, StringCallback callback) {
        // No type key is set, unlike getBehaviorCwaterList, which posts to the same endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("begindate", startDate);
        params.put("enddate", endDate);
        OkHttpUtils.postStringRequest(Urls.GET_BEHAVIOR_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 查询记录列表-饮食
     */
    public void getBehaviorCwaterList(String startDate, String endDate, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begindate", startDate);
        params.put("enddate", endDate);
        // A fixed comma-joined type value restricts this query to the carbonwater and diet kinds
        // while reusing the GET_BEHAVIOR_LIST endpoint.
        params.put("type", "carbonwater,diet");
        OkHttpUtils.postStringRequest(Urls.GET_BEHAVIOR_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 删除记录
     */
    public void deteleBehaviorList(String type, String id, StringCallback callback) {
        // The URL is built as base + type + "/" + id. For type "diet" and id "12" it ends in
        // diet/12. Neither part is encoded.
        OkHttpUtils.getWithStringRequest(Urls.DETELE_BEHAVIOR_LIST + type + "/" + id, mContext, callback);
    }


    /**
     * 保存饮食内容
     */
    public void addDiet(String time, String duration, String total, String note,
                        String type, String image, List<FoodsBean> foodLists, StringCallback callback) {
        // The map is typed Map<String, Object> so the FoodsBean list can sit beside the string
        // fields and be serialized as a nested array under foods.
        Map<String, Object> params = new HashMap<>();
        params.put("time", time);
        params.put("duration", duration);
        params.put("image", image);
        params.put("note", note);
        params.put("total", total);
        params.put("type", type);
        params.put("foods", foodLists);
        OkHttpUtils.postStringRequest(Urls.ADD_DIET, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询饮食记录
     */
    public void getDietList(String startDate, String endDate, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begindate", startDate);
        params.put("enddate", endDate);
        OkHttpUtils.postStringRequest(Urls.GET_DIET_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 保存血糖记录
     */
    public void saveBloodsugar(List<BloodsugerRequestBean> list, StringCallback callback) {
        // Same list-upload shape as addDrugs: the serialized list goes through paramsList.
        OkHttpUtils.postStringRequest(Urls.SAVE_BLOODSUGAR, Urls.paramsList(GsonUtil.getJson(list)), mContext, callback);
    }


    /**
     * 获取我的血糖列表
     */
    public void getBloodsugarDataList(Callback callback) {
        Map<String, String> params = new HashMap<>();
        // Uses the Urls.params overload with a leading 1 and an empty map; infusionlast is the
        // only other call using that overload.
        OkHttpUtils.postStringRequest(Urls.GET_BLOODSUGAR_LIST, Urls.params(1, GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 获取血糖记录初始
     */
    public void getBloodsugarDay(String date, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Sends a single date string; the format is whatever the caller passes.
        params.put("date", date);
        OkHttpUtils.postStringRequest(Urls.GET_BLOODSUGAR_DAY, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 记录注射信息
     */
    public void addInfusionCover(InfusionCoverBean bean, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The id is included only when CommonUtils.isEmpty reports it non-empty, so a bean without
        // an id sends no id key.
        if (!CommonUtils.isEmpty(bean.getId()))
            params.put("id", bean.getId());
        // addtime is stamped with the current time here rather than taken from the bean.
        params.put("addtime", TimeUtils.getNowTimeString());
        params.put("consis", bean.getConsis());
        params.put("duration", bean.getDuration());
        params.put("name", bean.getName());
        params.put("type", bean.getType());
        params.put("percent", bean.getPercent());
        params.put("starttime", bean.getStarttime());
        params.put("lower", bean.getLower());
        params.put("upper", bean.getUpper());
        OkHttpUtils.postStringRequest(Urls.ADD_INFUSIONCOVER, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询某人的注射信息
     */
    public void getInfusionCoverList(StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Empty body; the server call takes no filter from this side.
        OkHttpUtils.postStringRequest(Urls.GET_INFUSIONCOVER_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 删除注射信息
     */
    public void DeteleInfusionCover(String id, StringCallback callback) {
        // The id is appended directly to the base URL with no separator added here.
        OkHttpUtils.getWithStringRequest(Urls.DETELE_INFUSIONCOVER + id, mContext, callback);
    }


    /**
     * 获取版本号
     */
    public void getVersion(StringCallback callback) {
        // GET with no parameters; checkAppUpdateInfo is a separate GET to CHECK_UPDATE_APP.
        OkHttpUtils.getWithStringRequest(Urls.GET_VERSION, mContext, callback);
    }


    /**
     * 校验注射密码
     */
    public void injectpwdCheck(String password, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The password is put into the body as given; nothing here hashes or checks it.
        params.put("password", password);
        OkHttpUtils.postStringRequest(Urls.INJECTPWD_CHECK, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 修改注射密码
     */
    public void injectpwdSave(String oldpwd, String password, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The old password is sent under the key code and left out entirely when empty, so the
        // request can carry only the new password.
        if (!CommonUtils.isEmpty(oldpwd))
            params.put("code", oldpwd);
        params.put("password", password);
        OkHttpUtils.postStringRequest(Urls.INJECTPWD_SAVE, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 获取注射密码验证码
     */
    public void getInjectpwdCode(StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Empty body; the request is identified by its endpoint alone.
        OkHttpUtils.postStringRequest(Urls.INJECTPWD_MOBILE, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 暂停或开启注射
     */
    public void pumpSave(String pumpState, Callback callback) {
        Map<String, String> params = new HashMap<>();
        // Posts pumpstate alone to SAVE_INFORMATION; setInfusionAll can send the same key along
        // with the mode fields.
        params.put("pumpstate", pumpState);
        OkHttpUtils.postStringRequest(Urls.SAVE_INFORMATION, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询今日未完成的注射信息
     */
    public void getInfusionList(Callback callback) {
        Map<String, String> params = new HashMap<>();
        // Both ends of the range are today's date from date2String2, and state "0" is added as a
        // filter; infusionList queries the same day without it.
        params.put("begindate", TimeUtils.date2String2(new Date()));
        params.put("enddate", TimeUtils.date2String2(new Date()));
        params.put("state", "0");
        OkHttpUtils.postStringRequest(Urls.GET_INFUSION_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 提交注射完成状态
     */
    public void infusionDone(String id, String state, Callback callback) {
        Map<String, String> params = new HashMap<>();
        // The completion time is stamped at call time with date2String, a different formatter from
        // the date2String2 used for the day ranges.
        params.put("complettime", TimeUtils.date2String(new Date()));
        params.put("id", id);
        params.put("state", state);
        OkHttpUtils.postStringRequest(Urls.INFUSION_DONE, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 保存注射记录
     */
    public void infusionSave(String value, Callback callback) {
        Map<String, String> params = new HashMap<>();
        // The record time is stamped here at call time.
        params.put("time", TimeUtils.date2String(new Date()));
        params.put("value", value);
        OkHttpUtils.postStringRequest(Urls.INFUSION_SAVE, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 查询注射记录
     */
    public void infusionList(Callback callback) {
        Map<String, String> params = new HashMap<>();
        // Same one-day range as getInfusionList but with no state key, so the query is not
        // narrowed by state.
        params.put("begindate", TimeUtils.date2String2(new Date()));
        params.put("enddate", TimeUtils.date2String2(new Date()));
        OkHttpUtils.postStringRequest(Urls.INFUSION_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询注射记录
     */
    public void infusionlast(Callback callback) {
        Map<String, String> params = new HashMap<>();
        // Hits the same INFUSION_LIST endpoint as infusionList, but with an empty map and the
        // params(1, …) overload instead of a date range.
        OkHttpUtils.postStringRequest(Urls.INFUSION_LIST, Urls.params(1, GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 记录实时注射量
     */
    public void activeInfusionSave(List<InfusionBean> params, Callback callback) {
        // The InfusionBean list is serialized whole and wrapped with paramsList.
        OkHttpUtils.postStringRequest(Urls.ACTIVE_INFUSION_SAVE, Urls.paramsList(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 记录预测血糖
     */
    public void predbloodsugarSave(List<BloodsugerRequestBean> params, Callback callback) {
        // Same list shape as saveBloodsugar, but posted to PREDBLOODSUGAR_SAVE.
        OkHttpUtils.postStringRequest(Urls.PREDBLOODSUGAR_SAVE, Urls.paramsList(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 查询改善状态
     */
    public void getPromotionLsit(Callback callback) {
        Map<String, String> params = new HashMap<>();
        // Empty body; any filtering is left to the endpoint.
        OkHttpUtils.postStringRequest(Urls.PROMOTION_LSIT, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 保存血糖仪
     */
    public void glucometerSave() {
        // The sensor values come from static fields in BubbleUtil, so they must already be filled
        // in when this runs. usemins is Sensor_Time and restmins is 20160 minus it.
        Map<String, String> params = new HashMap<>();
        params.put("brand", "旺旺");
        params.put("code", BubbleUtil.Sensor_Sn);
        // The subtraction runs before the string concatenation because + and - share precedence
        // and evaluate left to right. With Sensor_Time 160 the value is "20000", not a joined
        // string.
        params.put("restmins", 20160 - BubbleUtil.Sensor_Time + "");
        params.put("spec", "旺旺");
        // starttime is derived by TimeUtils.getFrontTimeSave from the same Sensor_Time value used
        // for usemins.
        params.put("starttime", TimeUtils.getFrontTimeSave(BubbleUtil.Sensor_Time));
        params.put("state", "1");
        params.put("usemins", BubbleUtil.Sensor_Time + "");
        // A null callback is passed, so the caller of this void method gets no result or error
        // back from it.
        OkHttpUtils.postStringRequest(Urls.GLUCOMETER_SAVE, Urls.params(GsonUtil.getJson(params)), mContext, null);
    }


    /**
     * 查询血糖仪列表
     */
    public void glucometerList(Callback callback) {
        Map<String, String> params = new HashMap<>();
        OkHttpUtils.postStringRequest(Urls.GLUCOMETER_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询血糖仪
     */
    public void glucometerPercent(String id, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("glucometerid", id);
        OkHttpUtils.postStringRequest(Urls.GLUCOMETER_PERCENT, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * 查询血糖仪
     */
    public void glucometerSummary(String id, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("glucometerid", id);
        OkHttpUtils.postStringRequest(Urls.GLUCOMETER_SUMMARY, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 绑定泵信息
     */
    public void pumpBind(String code) {
        Map<String, String> params = new HashMap<>();
        // Brand and spec are fixed strings; only the code varies. getPumpInfo posts the same three
        // keys to GET_PUMP_BINDINFO.
        params.put("brand", "微泰");
        params.put("code", code);
        params.put("spec", "MTM-1");
        // As in glucometerSave, the callback is null and the method returns nothing, so a caller
        // cannot learn whether binding succeeded.
        OkHttpUtils.postStringRequest(Urls.PUMP_BIND, Urls.params(GsonUtil.getJson(params)), mContext, null);
    }


    /**
     * 获取泵信息
     */
    public void getPumpInfo(String code, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("brand", "微泰");
        params.put("code", code);
        params.put("spec", "MTM-1");
        OkHttpUtils.postStringRequest(Urls.GET_PUMP_BINDINFO, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    /**
     * 解绑定泵信息
     */
    public void pumpUnBind(Callback callback) {
        // GET with no parameters, so the request names no pump code, unlike pumpBind.
        OkHttpUtils.getWithStringRequest(Urls.PUMP_UNBIND, mContext, callback);
    }



    public void foundationrateSave(List<BaseRateBean> params, Callback callback) {
        // Takes a BaseRateBean list and sends it as one serialized array through paramsList.
        OkHttpUtils.postStringRequest(Urls.FOUNDATIONRATE_SAVE, Urls.paramsList(GsonUtil.getJson(params)), mContext, callback);
    }


    public void getFoundationrateList(Callback callback) {
        Map<String, String> params = new HashMap<>();
        // The window is the two hours before now, since 7200000 ms is 2 × 60 × 60 × 1000. Start
        // and end come from separate currentTimeMillis calls.
        params.put("begintime", TimeUtils.millis2String(System.currentTimeMillis() - 7200000L));
        params.put("endtime", TimeUtils.millis2String(System.currentTimeMillis()));
        OkHttpUtils.postStringRequest(Urls.FOUNDATIONRATE_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    public void getFoundationrateList2(Callback callback) {
        Map<String, String> params = new HashMap<>();
        // Covers the whole current day by appending 00:00:00 and 23:59:59 to today's yyyy-MM-dd
        // string. For a day string 2000-01-01, the range would be "2000-01-01 00:00:00" to
        // "2000-01-01 23:59:59".
        params.put("begintime", TimeUtils.getNowTimeString("yyyy-MM-dd") + " 00:00:00");
        params.put("endtime", TimeUtils.getNowTimeString("yyyy-MM-dd") + " 23:59:59");
        OkHttpUtils.postStringRequest(Urls.FOUNDATIONRATE_LIST, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * Argument names and body keys differ: bloodsugar goes to adjustvalule, state to
     * adjuststate, brand to adjustbrand and diff to adjustdiff.
     */
    public void adjustSave(String bloodsugar, String state, String brand, String diff, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("adjustbrand", brand);
        params.put("adjuststate", state);
        params.put("adjustvalule", bloodsugar);
        params.put("adjustdiff", diff);
        OkHttpUtils.postStringRequest(Urls.ADJUST_SAVE, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }


    /**
     * GET with no parameters; it reads back what adjustSave writes only as far as the endpoints
     * pair up.
     */
    public void getAdjust(Callback callback) {
        OkHttpUtils.getWithStringRequest(Urls.ADJUST_LOAD, mContext, callback);
    }

    public void checkAppUpdateInfo(Callback callback){
        OkHttpUtils.getWithStringRequest(Urls.CHECK_UPDATE_APP, mContext, callback);
    }


    //上报报警
    public void alarmBengError(String devstate, Callback callback){
        // The device state string is sent as given under devstate.
        Map<String, String> params = new HashMap<>();
        params.put("devstate", devstate);
        OkHttpUtils.postStringRequest(Urls.ALARM_BENGERROR, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    //上报报警
    public void alarmBeng(String timeout, Callback callback){
        // alarmBeng and alarmDongtai build identical timeout bodies and differ only in endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("timeout", timeout);
        OkHttpUtils.postStringRequest(Urls.ALARM_BENG, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    //上报报警
    public void alarmDongtai(String timeout, Callback callback){
        Map<String, String> params = new HashMap<>();
        params.put("timeout", timeout);
        OkHttpUtils.postStringRequest(Urls.ALARM_DONGTAI, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    //上报报警
    public void alarmLowsugar(String bloodsugar, Callback callback){
        // The reading is paired with the current time from getNowTimeString, stamped here rather
        // than supplied by the caller.
        Map<String, String> params = new HashMap<>();
        params.put("bloodsugar", bloodsugar);
        params.put("time", TimeUtils.getNowTimeString());
        OkHttpUtils.postStringRequest(Urls.ALARM_LOWSUGAR, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }

    //上报报警
    public void alarmHighsugar(String bloodsugar, Callback callback){
        // Same body as alarmLowsugar, posted to ALARM_HIGHSUGAR instead.
        Map<String, String> params = new HashMap<>();
        params.put("bloodsugar", bloodsugar);
        params.put("time", TimeUtils.getNowTimeString());
        OkHttpUtils.postStringRequest(Urls.ALARM_HIGHSUGAR, Urls.params(GsonUtil.getJson(params)), mContext, callback);
    }




}
