/*
 * Central account and request hub for the app: a lazily created singleton that keeps the stored
 * login record, the cached current user and the local database, and wraps every server call in
 * RxJava. init must run first, since it builds the preference store and DataManager that every
 * other method reads. The login record's token feeds getToken, which each authenticated request
 * takes in its constructor. Login and profile calls write the reply back into the local User row.
 * Each request runs on the IO scheduler and delivers to the caller's observer on the Android main
 * thread; single-reply calls are narrowed with singleOrError.
 */
package cn.net.evvotor.scu.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.config.LoginInfo;
import cn.net.evvotor.scu.config.SCUAppSharePreference;
import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.APIHttpException;
import cn.net.evvotor.scu.contract.IAPIEventListener;
import cn.net.evvotor.scu.contract.apis.APIACQRCode;
import cn.net.evvotor.scu.contract.apis.APIArticleDetail;
import cn.net.evvotor.scu.contract.apis.APIArticleList;
import cn.net.evvotor.scu.contract.apis.APICheckIn;
import cn.net.evvotor.scu.contract.apis.APIClub;
import cn.net.evvotor.scu.contract.apis.APIHorseAppointment;
import cn.net.evvotor.scu.contract.apis.APIHorseOrder;
import cn.net.evvotor.scu.contract.apis.APILessonGroup;
import cn.net.evvotor.scu.contract.apis.APILessonGroupDetail;
import cn.net.evvotor.scu.contract.apis.APILessonReservation;
import cn.net.evvotor.scu.contract.apis.APILessonReservationPatch;
import cn.net.evvotor.scu.contract.apis.APILogin;
import cn.net.evvotor.scu.contract.apis.APIMemberAppoitment;
import cn.net.evvotor.scu.contract.apis.APIMemberCard;
import cn.net.evvotor.scu.contract.apis.APIMemberClub;
import cn.net.evvotor.scu.contract.apis.APIMemberCmt;
import cn.net.evvotor.scu.contract.apis.APIMemberHorseLesson;
import cn.net.evvotor.scu.contract.apis.APIMemberHorseSchedule;
import cn.net.evvotor.scu.contract.apis.APIMemberPasswordPatch;
import cn.net.evvotor.scu.contract.apis.APIMemberProfile;
import cn.net.evvotor.scu.contract.apis.APIMemberProfileGet;
import cn.net.evvotor.scu.contract.apis.APIMemberReception;
import cn.net.evvotor.scu.contract.apis.APIMemberReservation;
import cn.net.evvotor.scu.contract.apis.APIMemberReservationPatch;
import cn.net.evvotor.scu.contract.apis.APIMemberReservations;
import cn.net.evvotor.scu.contract.apis.APIMemberSale;
import cn.net.evvotor.scu.contract.apis.APIMemberTrainer;
import cn.net.evvotor.scu.contract.apis.APIMemberVacation;
import cn.net.evvotor.scu.contract.apis.APIPTQRCode;
import cn.net.evvotor.scu.contract.apis.APIPTRecord;
import cn.net.evvotor.scu.contract.apis.APIPTReservation;
import cn.net.evvotor.scu.contract.apis.APIPTReservationPatch;
import cn.net.evvotor.scu.contract.apis.APIPTTrainer;
import cn.net.evvotor.scu.contract.apis.APIPTTrainerProfile;
import cn.net.evvotor.scu.contract.apis.APIPTTrainerSchedule;
import cn.net.evvotor.scu.contract.apis.APIRegistration;
import cn.net.evvotor.scu.contract.apis.APIResetAccountPassword;
import cn.net.evvotor.scu.contract.apis.APISmsCode;
import cn.net.evvotor.scu.contract.apis.APISmsValidation;
import cn.net.evvotor.scu.contract.apis.APIToken;
import cn.net.evvotor.scu.contract.apis.APITrainingReport;
import cn.net.evvotor.scu.contract.apis.APIUserInfo;
import cn.net.evvotor.scu.contract.apis.APItoBeConfirmed;
import cn.net.evvotor.scu.contract.post.ReqMemberCmt;
import cn.net.evvotor.scu.contract.post.ReqMemberProfile;
import cn.net.evvotor.scu.contract.res.ResArticle;
import cn.net.evvotor.scu.contract.res.ResArticleDetail;
import cn.net.evvotor.scu.contract.res.ResClub;
import cn.net.evvotor.scu.contract.res.ResError;
import cn.net.evvotor.scu.contract.res.ResHorseAppointment;
import cn.net.evvotor.scu.contract.res.ResHorseOrder;
import cn.net.evvotor.scu.contract.res.ResLessonGroup;
import cn.net.evvotor.scu.contract.res.ResLessonGroupDetail;
import cn.net.evvotor.scu.contract.res.ResLogin;
import cn.net.evvotor.scu.contract.res.ResMemberCard;
import cn.net.evvotor.scu.contract.res.ResMemberCmtItem;
import cn.net.evvotor.scu.contract.res.ResMemberCmtTarget;
import cn.net.evvotor.scu.contract.res.ResMemberHorseLesson;
import cn.net.evvotor.scu.contract.res.ResMemberHorseSchedule;
import cn.net.evvotor.scu.contract.res.ResMemberProfile;
import cn.net.evvotor.scu.contract.res.ResMemberReception;
import cn.net.evvotor.scu.contract.res.ResMemberReservation;
import cn.net.evvotor.scu.contract.res.ResMemberReservationGet;
import cn.net.evvotor.scu.contract.res.ResMemberSale;
import cn.net.evvotor.scu.contract.res.ResMemberTrainer;
import cn.net.evvotor.scu.contract.res.ResMemberVacation;
import cn.net.evvotor.scu.contract.res.ResPTQRCode;
import cn.net.evvotor.scu.contract.res.ResPTRecord;
import cn.net.evvotor.scu.contract.res.ResPTTrainer;
import cn.net.evvotor.scu.contract.res.ResPTTrainerProfile;
import cn.net.evvotor.scu.contract.res.ResPTTrainerSchedule;
import cn.net.evvotor.scu.contract.res.ResRegistration;
import cn.net.evvotor.scu.contract.res.ResSmsValidation;
import cn.net.evvotor.scu.contract.res.ResTrainingReport;
import cn.net.evvotor.scu.contract.res.ResUserInfo;
import cn.net.evvotor.scu.contract.res.RestoBeConfirmed;
import cn.net.evvotor.scu.data.DataManager;
import cn.net.evvotor.scu.data.dao.DaoMaster;
import cn.net.evvotor.scu.data.dao.User;
import cn.net.evvotor.scu.utils.CommonUtils;
import cn.net.evvotor.scu.widgets.RoundImageTransform;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.chat.EMClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class AccountController {
    /**
     * Name of the local database file handed to DataManager in init.
     */
    public static final String DataBaseName = "SCUApp_DB";
    /**
     * Filled lazily by getLoginInfo from its JSON form in shared preferences, or eagerly by init
     * after a schema change; saveLoginInfo writes it back.
     */
    private LoginInfo loginInfo = null;
    private SCUAppSharePreference appSP;
    private DataManager dataManager;
    /**
     * Cached row for the logged-in user; filled on first getLoginUser and set back to null only by
     * logout, so a later lookup reloads by the stored user id.
     */
    private User currentUser;
    private static AccountController instance;

    /**
     * Lazy singleton with no locking, so the first call is expected to come from one thread, such
     * as the app's start-up.
     */
    public static AccountController getInstance() {
        if (instance == null) {
            instance = new AccountController();
        }
        return instance;
    }

    /**
     * Must run before any other member is used, since appSP and dataManager are only set here and
     * most methods reach them.
     */
    public void init(Context context) {
        appSP = new SCUAppSharePreference(context);
        // The stored database version is read here before it is updated below, so DataManager
        // receives the old value when the schema has changed.
        dataManager = new DataManager(context, DataBaseName, appSP.getDBVersion());
        // On a schema change the stored login is kept but its user id and token are blanked, so
        // isLogin turns false and the user has to sign in again; firstVersionCode survives from
        // the stored record.
        if (appSP.getDBVersion() != DaoMaster.SCHEMA_VERSION) {
            appSP.setDBVersion(DaoMaster.SCHEMA_VERSION);
            String loginStr = appSP.getLoginInfo();
            Gson gson = new Gson();
            // A missing or malformed stored record is swallowed here and replaced below by a fresh
            // record with firstVersionCode 0.
            try {
                loginInfo = gson.fromJson(loginStr, LoginInfo.class);
            } catch (Exception e) {
            }
            if (loginInfo == null) {
                loginInfo = new LoginInfo();
                loginInfo.firstVersionCode = 0;
            }
            loginInfo.userId = "";
            loginInfo.token = "";
            appSP.setLoginInfo(gson.toJson(loginInfo));
        }
        // Registers a hook that tells the API layer whether a failed call should be retried after
        // refreshing the token.
        APIBase.setAPIEventListener(new IAPIEventListener() {
            @Override
            public boolean requestRetry(APIHttpException apiEx) {
                boolean retry = false;
                // Only acts for a logged-in user and an HTTP exception with code 800, whose
                // message is expected to be a JSON error body.
                if (isLogin() && 800 == apiEx.getCode()) {
                    ResError resError = null;
                    try {
                        resError = new Gson().fromJson(apiEx.getMessage(), ResError.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if (resError != null) {
                        // A body code of 1002 marks an expired token: a new access token is
                        // fetched synchronously with the current bearer token, saved, and only
                        // then is retry set to true. Any failure in that fetch leaves retry false.
                        if (1002 == resError.code) {//过期则重新获取token
                            APIToken apiToken = new APIToken(getToken());
                            try {
                                getLoginInfo().token = apiToken.request(apiToken.getRequest()).accessToken;
                                saveLoginInfo();
                                retry = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return retry;
            }
        });
    }

    /**
     * Returns the cached record, otherwise parses it from preferences; when nothing valid is
     * stored, a blank record (version code 0, empty id and token) is created and persisted so
     * later calls find it.
     */
    public LoginInfo getLoginInfo() {
        if (loginInfo == null) {
            String loginStr = appSP.getLoginInfo();
            Gson gson = new Gson();
            try {
                loginInfo = gson.fromJson(loginStr, LoginInfo.class);
            } catch (Exception e) {
            }
            if (loginInfo == null) {
                loginInfo = new LoginInfo();
                loginInfo.firstVersionCode = 0;
                loginInfo.userId = "";
                loginInfo.token = "";
                appSP.setLoginInfo(gson.toJson(loginInfo));
            }
        }
        return loginInfo;
    }

    /**
     * Persists the in-memory record as JSON; does nothing while no record has been loaded yet.
     */
    public void saveLoginInfo() {
        if (loginInfo != null) {
            appSP.setLoginInfo(new Gson().toJson(loginInfo));
        }
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * Loads the user by the stored user id once and keeps it; the result may be null when no row
     * matches that id.
     */
    public User getLoginUser() {
        if (currentUser == null) {
            currentUser = getDataManager().getUser(getLoginInfo().userId);
        }

        return currentUser;
    }

    /**
     * 是否游客
     */
    public boolean isPotentialCustomer() {
        // Treats a user with a null or empty member code as a visitor; updateMemberCode makes this
        // false for the current user.
        return TextUtils.isEmpty(getLoginUser().getMemberCode());
    }

    /**
     * set the loin user icon
     *
     * @param context
     * @param img
     */
    public void setUserRoundIcon(Context context, ImageView img) {
        // Integer.valueOf(1).equals keeps a null gender from throwing: only gender 1 picks the
        // male drawable, while 0, 2 or null all pick the female one.
        if (Integer.valueOf(1).equals(getLoginUser().getGender())) {
            if (getLoginUser().getFaceIcon() == null) {
                // With no avatar URL the bundled default is loaded through Glide so it still gets
                // the round transform.
                Glide.with(context).load(R.drawable.user_male).transform(new RoundImageTransform(context)).into(img);
            } else {
                // With an avatar the default image is only the placeholder shown until the remote
                // image loads.
                Glide.with(context).load(getLoginUser().getFaceIcon()).transform(new RoundImageTransform(context)).placeholder(R.drawable.user_male).into(img);
            }
        } else {
            if (getLoginUser().getFaceIcon() == null) {
                Glide.with(context).load(R.drawable.user_female).transform(new RoundImageTransform(context)).into(img);
            } else {
                Glide.with(context).load(getLoginUser().getFaceIcon()).transform(new RoundImageTransform(context)).placeholder(R.drawable.user_female).into(img);
            }
        }
    }

    /**
     * set the loin user icon
     *
     * @param context
     * @param img
     */
    public void setUserIcon(Context context, ImageView img) {
        // Same gender rule as setUserRoundIcon, but without rounding; the default drawable is set
        // directly instead of through Glide.
        if (Integer.valueOf(1).equals(getLoginUser().getGender())) {
            if (getLoginUser().getFaceIcon() == null) {
                img.setImageResource(R.drawable.user_male);
            } else {
                Glide.with(context).load(getLoginUser().getFaceIcon()).placeholder(R.drawable.user_male).into(img);
            }
        } else {
            if (getLoginUser().getFaceIcon() == null) {
                img.setImageResource(R.drawable.user_female);
            } else {
                Glide.with(context).load(getLoginUser().getFaceIcon()).placeholder(R.drawable.user_female).into(img);
            }
        }
    }


    /**
     * Builds the Authorization value, for example token abc gives "Bearer abc"; with no login it
     * yields "Bearer " followed by an empty token.
     */
    public String getToken() {
        return "Bearer " + getLoginInfo().token;
    }

    public boolean isLogin() {
        // Logged in means a stored record, a local user row, and a non-empty user id and token;
        // the user lookup runs on each call until a user is cached.
        return getLoginInfo() != null && getLoginUser() != null && !TextUtils.isEmpty(getLoginInfo().userId) && !TextUtils.isEmpty(getLoginInfo().token);
    }

    public void sendSms(String username, SingleObserver<String> s) {
        APISmsCode apiSmsCode = new APISmsCode(username);
        // singleOrError turns the reply stream into exactly one success or one error; the request
        // runs on the IO scheduler and the result arrives on the main thread.
        apiSmsCode.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * smsValidate
     */
    public void smsValidate(String username, String smsCode, boolean isReg, SingleObserver<ResSmsValidation> s) {
        // The boolean picks which server flow the code is checked for: true sends "registration",
        // false sends "resetAccountPassword".
        String useType = isReg ? "registration" : "resetAccountPassword";
        APISmsValidation apiSmsValidation = new APISmsValidation(username, smsCode, useType);
        apiSmsValidation.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * register
     */
    public void register(String username, String password, String fid, String clubId, SingleObserver<ResRegistration> s) {
        // The password is MD5-hashed on the device before sending, as in login, resetPw and
        // modityPassword, so the server only sees the hash.
        APIRegistration apiRegistration = new APIRegistration(username, CommonUtils.getMD5(password), fid, clubId);
        apiRegistration.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * login
     */
    public void login(String username, String password, SingleObserver<String> s) {
        APILogin apiLogin = new APILogin(username, CommonUtils.getMD5(password));
        // The flatMap runs on the IO thread, so the token and user row are stored before the
        // caller's observer hears of success.
        apiLogin.getObservable().flatMap(new Function<ResLogin, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(ResLogin resLogin) throws Exception {
                // The new id and token are saved first, so getLoginUser below looks up the row for
                // the account that just signed in.
                getLoginInfo().userId = resLogin.userId;
                getLoginInfo().token = resLogin.accessToken;
                saveLoginInfo();

                User user = getLoginUser();
                // A first login on this device has no row yet, so a new User is built from the
                // returned id before the fields are copied over.
                if (user == null) {
                    user = new User(resLogin.userId);
                }
                user.setRealName(resLogin.realName);
                user.setAddress(resLogin.address);
                user.setBirthday(resLogin.birthday);
                user.setGender(resLogin.gender);
                user.setIdCard(resLogin.idCard);
                user.setClubName(resLogin.clubName);
                user.setClubBanner(resLogin.clubBanner);
                user.setFaceIcon(resLogin.avatar);
                user.setClubType(resLogin.clubType);
                user.setMemberCode(resLogin.memberCode);
                // Writes every login field, including member code, into the local row; the caller
                // then receives only the user id.
                getDataManager().updateUser(user);

                return Observable.just(resLogin.userId);
            }
        }).singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * update the member code
     */
    public void updateMemberCode() {
        // Sets a fixed non-empty member code on the cached user and stores it, so
        // isPotentialCustomer reports a member without a server round trip.
        User user = getLoginUser();
        if (user != null) {
            user.setMemberCode("111");
            getDataManager().updateUser(user);
        }
    }

    /**
     * logout
     */
    public void logout() {
        // Blanks the id and token, drops the cached user, clears the stored system message and
        // unread count, signs out of the chat client and clears the API cache, so no data of this
        // account is left for the next one.
        getLoginInfo().userId = "";
        getLoginInfo().token = "";
        currentUser = null;
        saveLoginInfo();
        appSP.saveLatestSysMsg("");
        appSP.saveUnreadSysMsgCount(0);

        EMClient.getInstance().logout(true);

        APIBase.clearCache();
    }

    /**
     * UserInfoImprove
     */
    public void UserInfoImprove(ReqMemberProfile req, File userIcon, File idCardFront, File idCardBackward, SingleObserver<String> s) {
        APIMemberProfile apiMemberProfile = new APIMemberProfile(getToken(), req, userIcon, idCardFront, idCardBackward);
        apiMemberProfile.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * resetPw
     */
    public void resetPw(String username, String password, String fid, SingleObserver<String> s) {
        // Needs no bearer token, since it is used when the user cannot log in; fid is passed
        // through unchanged.
        APIResetAccountPassword apiResetAccountPassword = new APIResetAccountPassword(username, CommonUtils.getMD5(password), fid);
        apiResetAccountPassword.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * lessonGroup
     */
    public void getLessonGroup(Date day, Observer<ArrayList<ResLessonGroup>> s) {
        // Observer-based calls pass on every emitted item plus completion, unlike the
        // singleOrError calls that expect one reply.
        APILessonGroup apiLessonGroup = new APILessonGroup(getToken(), day);
        apiLessonGroup.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * lessonGroupDetail
     */
    public void getLessonGroupDetail(String courseId, Observer<ResLessonGroupDetail> s) {
        APILessonGroupDetail apiLessonGroupDetail = new APILessonGroupDetail(getToken(), courseId);
        apiLessonGroupDetail.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * lessonReservation
     */
    public void lessonReservation(String courseId, int count, String position, SingleObserver<String> s) {
        // Sends the reserved count and position for the given course; the reply is reduced to a
        // single string.
        APILessonReservation apiLessonReservation = new APILessonReservation(getToken(), courseId, count, position);
        apiLessonReservation.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * lessonReservationPatch
     */
    public void lessonReservationPatch(String courseId, String action, SingleObserver<String> s) {
        // The action string is passed through unchanged, so the server decides which change it
        // means.
        APILessonReservationPatch apiLessonReservationPatch = new APILessonReservationPatch(getToken(), courseId, action);
        apiLessonReservationPatch.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * PTTrainerSchedule
     * @param userId
     * @param day
     */
    public void getPTTrainerSchedule(String userId, Date day, Observer<ArrayList<ResPTTrainerSchedule>> s) {
        // Fetches one trainer's schedule for the given day, with the same threading as every other
        // call here.
        APIPTTrainerSchedule apiptTrainerSchedule = new APIPTTrainerSchedule(getToken(), userId, day);
        apiptTrainerSchedule.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * PTTrainer
     */
    public void getPTTrainer(String courseId, Observer<ArrayList<ResPTTrainer>> s) {
        APIPTTrainer apiptTrainer = new APIPTTrainer(getToken(), courseId);
        apiptTrainer.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * ptReservationPatch
     */
    public void ptReservationPatch(String courseId, String appointId, SingleObserver<String> s) {
        // Changes an existing trainer booking, identified by course and appointment ids.
        APIPTReservationPatch apiptReservationPatch = new APIPTReservationPatch(getToken(), courseId, appointId);
        apiptReservationPatch.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * ptReservation
     */
    public void ptReservation(String courseId, String ptId, Date startTime, Date remindTime, SingleObserver<String> s) {
        // Both start and reminder times are handed to the request as Date objects.
        APIPTReservation apiptReservation = new APIPTReservation(getToken(), courseId, ptId, startTime, remindTime);
        apiptReservation.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getMemberCard
     */
    public void getMemberCard(Observer<ArrayList<ResMemberCard>> s) {
        APIMemberCard apiMemberCard = new APIMemberCard(getToken());
        apiMemberCard.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getPTDetail
     */
    public void getPTDetail(String userId, Observer<ResPTTrainerProfile> s) {
        APIPTTrainerProfile apiptTrainerProfile = new APIPTTrainerProfile(getToken(), userId);
        apiptTrainerProfile.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getMemberProfile
     */
    public void getMemberProfile(Observer<User> s) {
        // After fetching the profile the reply is copied into the local user row on the IO thread,
        // then that row is sent to the observer.
        APIMemberProfileGet apiMemberProfile = new APIMemberProfileGet(getToken());
        apiMemberProfile.getObservable().flatMap(new Function<ResMemberProfile, ObservableSource<User>>() {
            @Override
            public ObservableSource<User> apply(ResMemberProfile resMemberProfile) throws Exception {
                User user = getLoginUser();
                // Without a local user nothing is stored; member code and club type are not part
                // of this update, unlike login.
                if (user != null) {
                    user.setRealName(resMemberProfile.realname);
                    user.setAddress(resMemberProfile.address);
                    user.setBirthday(resMemberProfile.birthday);
                    user.setGender(resMemberProfile.gender);
                    user.setIdCard(resMemberProfile.idCard);
                    user.setFaceIcon(resMemberProfile.avatar);
                    user.setClubName(resMemberProfile.clubName);
                    user.setClubBanner(resMemberProfile.clubBanner);
                    getDataManager().updateUser(user);
                }

                return Observable.just(user);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getErrorMessage
     */
    public String getErrorMessage(Throwable ex) {
        // Order of checks: server errors with code 800 give the msg of their JSON body, network IO
        // errors give a fixed text, everything else falls back to the exception message, which can
        // be null.
        if (ex instanceof APIHttpException) {
            APIHttpException apiHttpException = (APIHttpException) ex;
            if (800 == apiHttpException.getCode()) {
                ResError resError = null;
                try {
                    // A body that is not valid JSON is ignored here, so the code falls through to
                    // the raw message below.
                    resError = new Gson().fromJson(ex.getMessage(), ResError.class);
                } catch (JsonSyntaxException e) {
                }
                if (resError != null) {
                    return resError.msg;
                }
            }
        } else if (ex instanceof IOException) {
            return "网络不给力";
        }
        return ex.getMessage();
    }

    /**
     * MemberReservations
     */
    public void getMemberReservations(int offset, int limit,boolean isHistory, SingleObserver<ArrayList<ResMemberReservation>> s) {
        // Paged with offset and limit; isHistory chooses between past and current reservations.
        // The list arrives as one reply through singleOrError.
        APIMemberReservations apiMemberReservations = new APIMemberReservations(getToken(), offset, limit,isHistory);
        apiMemberReservations.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * MemberReservation
     */
    public void getMemberReservation(String appointId, Observer<ResMemberReservationGet> s) {
        APIMemberReservation apiMemberReservation = new APIMemberReservation(getToken(), appointId);
        apiMemberReservation.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getClubs
     */
    public void getClubs(Observer<ArrayList<ResClub>> s) {
        // The only data call built without a bearer token, so it can run before login, for example
        // to pick a club at registration.
        APIClub apiClub = new APIClub();
        apiClub.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getPTQrCode
     */
    public void getPTQrCode(String appointId, SingleObserver<ResPTQRCode> s) {
        // Single-reply call for the QR code of one trainer appointment.
        APIPTQRCode apiptqrCode = new APIPTQRCode(getToken(), appointId);
        apiptqrCode.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getACQrCode
     */
    public void getACQrCode(SingleObserver<String> s) {
        APIACQRCode apiacqrCode = new APIACQRCode(getToken());
        apiacqrCode.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * checkIn
     */
    public void checkIn(String qrCode, SingleObserver<String> s) {
        // Sends the scanned code text with the bearer token; the result is a single string.
        APICheckIn apiCheckIn = new APICheckIn(getToken(), qrCode);
        apiCheckIn.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getMemberTrainer
     */
    public void getMemberTrainer(Observer<ArrayList<ResMemberTrainer>> s) {
        APIMemberTrainer apiMemberTrainer = new APIMemberTrainer(getToken());
        apiMemberTrainer.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getLessenCourse
     */
    public void getLessenCourse(Observer<ArrayList<RestoBeConfirmed>> s) {
        // Fetches items of the RestoBeConfirmed type through the APItoBeConfirmed request, despite
        // the method name.
        APItoBeConfirmed apiReq = new APItoBeConfirmed(getToken());
        apiReq.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getPTRecord
     */
    public void getPTRecord(String ptId, int offset, int limit, Observer<ArrayList<ResPTRecord>> s) {
        // Paged record list for one trainer, using offset and limit as given.
        APIPTRecord apiptRecord = new APIPTRecord(getToken(), ptId, offset, limit);
        apiptRecord.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getMemberReception
     */
    public void getMemberReception(String cardId, int offset, int limit, Observer<ArrayList<ResMemberReception>> s) {
        // Paged list tied to one card id; the same paging applies to getMemberVacation below.
        APIMemberReception apiMemberReception = new APIMemberReception(getToken(), cardId, offset, limit);
        apiMemberReception.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getMemberVacation
     */
    public void getMemberVacation(String cardId, int offset, int limit, Observer<ArrayList<ResMemberVacation>> s) {
        APIMemberVacation apiMemberVacation = new APIMemberVacation(getToken(), cardId, offset, limit);
        apiMemberVacation.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * updateUserInfo
     */
    public void updateUserInfo(String userId, SingleObserver<ResUserInfo> s) {
        // Unlike login, this stores whichever account the reply names, not only the logged-in
        // user, creating the row when missing.
        APIUserInfo apiUserInfo = new APIUserInfo(getToken(), userId);
        apiUserInfo.getObservable().flatMap(new Function<ResUserInfo, ObservableSource<ResUserInfo>>() {
            @Override
            public ObservableSource<ResUserInfo> apply(ResUserInfo resUserInfos) throws Exception {
                User user = dataManager.getUser(resUserInfos.accountId);
                if (user == null) {
                    user = new User(resUserInfos.accountId);
                }
                // Only nickname and avatar are copied; the nickname goes into the realName field,
                // and other stored fields of an existing row are kept.
                user.setRealName(resUserInfos.nickName);
                user.setFaceIcon(resUserInfos.avatar);
                dataManager.updateUser(user);

                return Observable.just(resUserInfos);
            }
        }).singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * modityPassword
     */
    public void modityPassword(String pw, String oldPw, SingleObserver<String> s) {
        // Both new and old passwords are hashed with MD5 before being sent.
        APIMemberPasswordPatch apiMemberPasswordPatch = new APIMemberPasswordPatch(getToken(), CommonUtils.getMD5(pw), CommonUtils.getMD5(oldPw));
        apiMemberPasswordPatch.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getMemberSale
     */
    public void getMemberSale(Observer<ArrayList<ResMemberSale>> s) {
        APIMemberSale apiMemberSale = new APIMemberSale(getToken());
        apiMemberSale.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }


    /**
     * setMemberClub
     */
    public void setMemberClub(String  clubId, SingleObserver<String> s) {
        // Sends the chosen club id for the current member; the local User row and its club fields
        // are not changed here.
        APIMemberClub apiMemberClub = new APIMemberClub(getToken(), clubId);
        apiMemberClub.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getMemberHorseLesson
     */
    public void getMemberHorseLesson(Observer<ArrayList<ResMemberHorseLesson>> s) {
        APIMemberHorseLesson apiMemberHorseLesson = new APIMemberHorseLesson(getToken());
        apiMemberHorseLesson.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getMemberHorseSchedule
     */
    public void getMemberHorseSchedule(String Id, Date date, Observer<ArrayList<ResMemberHorseSchedule>> s) {
        // Fetches the schedule for the given id and date as a list.
        APIMemberHorseSchedule apiMemberHorseSchedule = new APIMemberHorseSchedule(getToken(), Id, date);
        apiMemberHorseSchedule.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getHorseAppointment
     */
    public void getHorseAppointment(String Id, Observer<ResHorseAppointment> s) {
        APIHorseAppointment apiHorseAppointment = new APIHorseAppointment(getToken(), Id);
        apiHorseAppointment.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }


    /**
     * memberAppointment
     */
    public void memberAppointment(String lessonId, String horseId, SingleObserver<String> s) {
        // Books with a lesson id and a horse id; the result is one string reply.
        APIMemberAppoitment apiMemberAppoitment = new APIMemberAppoitment(getToken(), lessonId, horseId);
        apiMemberAppoitment.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getArticleList
     */
    public void getArticleList(int offset, int limit, int bannerType, SingleObserver<ArrayList<ResArticle>> s) {
        // Paged article list; bannerType is passed through unchanged to select the list.
        APIArticleList apiArticleList = new APIArticleList(getToken(), offset, limit, bannerType);
        apiArticleList.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getArticle
     */
    public void getArticle(String Id, Observer<ResArticleDetail> s) {
        APIArticleDetail apiArticleDetail = new APIArticleDetail(getToken(), Id);
        apiArticleDetail.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * cancelReservation
     */
    public void cancelReservation(String Id, SingleObserver<String> s) {
        // Sends the change for the reservation with this id and expects a single string reply.
        APIMemberReservationPatch apiReq = new APIMemberReservationPatch(getToken(), Id);
        apiReq.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getHorseOrderDetail
     */
    public void getHorseOrderDetail(String Id, Observer<ResHorseOrder> s) {
        // Detail lookups such as this one and getTrainingReport use the Observer form and may see
        // completion after the item.
        APIHorseOrder apiReq = new APIHorseOrder(getToken(), Id);
        apiReq.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * getTrainingReport
     */
    public void getTrainingReport(String Id, Observer<ResTrainingReport> s) {
        APITrainingReport apiReq = new APITrainingReport(getToken(), Id);
        apiReq.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }


    /**
     * submitMemberComment
     */
    public void submitMemberComment(String Id, String comment, int level, ArrayList<String> targets, SingleObserver<String> s) {
        // The comment is sent as a JSON string inside the request: for example, comment "good",
        // level 5 and targets ["a","b"] become a cmtItem with cmt "good", starLevel 5 and two
        // targets named a and b, serialized into reqMemberCmt.cmt.
        ReqMemberCmt reqMemberCmt = new ReqMemberCmt();
        reqMemberCmt.id = Id;
        ResMemberCmtItem cmtItem = new ResMemberCmtItem();
        cmtItem.cmt = comment;
        cmtItem.starLevel = level;
        cmtItem.targets = new ArrayList<>();
        // A null target list is allowed and yields an empty targets array rather than a missing
        // field.
        if (targets != null) {
            for (String item : targets) {
                ResMemberCmtTarget ct = new ResMemberCmtTarget();
                ct.name=item;
                cmtItem.targets.add(ct);
            }
        }
        reqMemberCmt.cmt = new Gson().toJson(cmtItem);

        APIMemberCmt apiReq = new APIMemberCmt(getToken(), reqMemberCmt);
        apiReq.getObservable().singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }
}
