/*
 * Implements BackendCommunicator with Retrofit and OkHttp. Each public method builds one Retrofit
 * service from mRestAdapter, runs the call synchronously with execute(), and returns the parsed
 * answer, a boolean or an id. Every GET passes through two interceptors that share this object's
 * fields: one appends the common query parameters and, for a fixed set of method names, asks for a
 * bzip2-compressed body; the other unpacks that body before Gson parses it. initialize must run
 * before network use, because it supplies the context, stored credentials, language and device key
 * that the interceptors and error helpers read. Server errors go through processApiAnswerError,
 * which only turns code -77 into a logout broadcast and an exception; transport and other failures
 * land in mLastErrorMessage and are rethrown, returned as null, or wrapped into an answer with RES
 * set to ERROR, depending on the method.
 */
package com.dranomex.leader.nadc.communicator;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.ManagerMeetExt;
import com.dranomex.leader.nadc.providers.Profile;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.userProfile.UserProfileManager;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BackendCommunicatorApi implements BackendCommunicator {

    private static final String LOG_TAG = "BackendCommunicatorApi";
    /**
     * Language code copied from AuxManager in initialize. mainParams appends it as lang to GET
     * requests that do not already carry one, and the multipart uploads send it as an explicit
     * part.
     */
    private String mDesiredLanguage;
    /**
     * Sent as devicekey on every GET and as a part in multipart uploads. The constructor sets "-1"
     * until initialize or setDeviceKey replaces it. mainParams reads the field when each request
     * is built, so a new value applies from the next call on.
     */
    private String mDeviceKey;
    /**
     * Set only by initialize. getIOException, getMimeType for content URIs and the -77 logout
     * broadcast all dereference it, so those paths depend on initialize having run first.
     */
    private Context mContext;
    /**
     * Single Retrofit instance built in the constructor. Each method creates its service interface
     * from it per call, so every request shares one OkHttp client and the same interceptor chain.
     */
    private Retrofit mRestAdapter;

    @Override
    public String getLastErrorMessage() {
        return mLastErrorMessage;
    }

    /**
     * Text of the most recent failure: the localized connection message after an IOException
     * (through getIOException), the exception message after other exceptions, or the server
     * MESSAGE in several boolean methods. Nothing here ever clears it on success, so after a
     * successful call it can still describe an earlier failure.
     */
    private String mLastErrorMessage;

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * EMAIL taken from the answer of a successful signIn; logIn passes it on to getUserProfile.
     */
    private String mEmail;
    /**
     * The stored credentials come from the saved profile in initialize and are replaced only after
     * signIn gets RES OK. mainParams appends them as lgn and pswd to GET requests, and the
     * multipart uploads send them as text parts.
     */
    private String mLogin;
    private String mPassword;

    /**
     * Builds the whole HTTP stack once. The base URL is read from AuxManager here and stays fixed
     * for the life of this instance. The interceptors reach the fields through the enclosing
     * object, so they use whatever values the fields hold when each request is sent, not the
     * values at construction.
     */
    BackendCommunicatorApi() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        // Unpacks bzip2-compressed bodies of GET requests marked with zip_compress=1
        Interceptor uncompressor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // The request goes out first and the response is rewritten afterwards. The
                // decision uses the request this interceptor received, which already carries
                // mainParams' parameters because mainParams is registered earlier in the chain.
                okhttp3.Response response = chain.proceed(chain.request());
                Request request = chain.request();
                HttpUrl url = request.url();

                String zipCompress = url.queryParameter("zip_compress");

                // Passes the response through untouched for any non-GET request, for a missing
                // zip_compress, or for any value other than 1 (case-insensitive). Example: a GET
                // with method=get_exhibitors has zip_compress=1 added by mainParams and is
                // unpacked here; a POST with the same method name is not.
                if (!request.method().equalsIgnoreCase("GET") || zipCompress == null || !zipCompress.equalsIgnoreCase("1")) {
                    return response;
                }

                // There is nothing to unpack without a body, so the response is returned as
                // received.
                if (response.body() == null) {
                    return response;
                }

                try {
                    // The original headers are copied unchanged onto the rebuilt response.
                    Headers responseHeaders = response.headers().newBuilder().build();
                    // The bzip2 stream reads directly from the network source, one byte at a time
                    // until -1, and each byte is appended to the builder as one char.
                    BZip2CompressorInputStream bZip2 = new BZip2CompressorInputStream(response.body().source().inputStream());
                    StringBuilder sb = new StringBuilder();
                    int i;
                    while ((i = bZip2.read()) != -1) {
                        sb.append((char) i);
                    }
                    bZip2.close();

                    // The unpacked text becomes a new in-memory body with a fixed text/html UTF-8
                    // media type, so the Gson converter further up the chain parses the
                    // decompressed text instead of the packed bytes.
                    ResponseBody responseBody = ResponseBody.create(MediaType.parse("text/html; charset=UTF-8"), sb.toString());

                    return response.newBuilder().headers(responseHeaders).body(responseBody).build();
                } catch (Exception e) {
                    // Any decoding error is printed and the original response is returned, so the
                    // call itself does not fail inside this interceptor.
                    e.printStackTrace();
                    return response;
                }
            }
        };

        // Adds the common query parameters to every GET request
        Interceptor mainParams = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // Every request is rebuilt below, but only GET requests get new parameters. POST
                // and multipart calls keep their URL as it is, which is why the upload methods
                // send the common values as parts themselves.
                Request request = chain.request();
                HttpUrl url = request.url();
                HttpUrl.Builder builder = url.newBuilder();
                if (request.method().equalsIgnoreCase("GET")) {
                    // These three are appended unconditionally to every GET. mDeviceKey is read at
                    // this moment, so the key current at send time is the one used.
                    builder
                            .addQueryParameter("api", "2")
                            .addQueryParameter("app", "nadc")
                            .addQueryParameter("devicekey", mDeviceKey);

                    // The method query parameter already in the request URL decides whether a
                    // compressed response is requested.
                    String methodName = request.url().queryParameter("method");
                    // Method names whose responses are requested in bzip2 form; the set is rebuilt
                    // for each request. Adding a name here is all it takes for that call to be
                    // unpacked, because uncompressor checks only the zip_compress flag added
                    // below.
                    HashSet<String> methodCompress = new HashSet<>(Arrays.asList(
                            "get_expositions_data",
                            "get_exhibitors",
                            "get_company_contacts",
                            "get_modified",
                            "get_next_expositions_for_visitor",
                            "get_survey_questions"));

                    // A null or unlisted method name leaves the request uncompressed.
                    if (methodName != null && methodCompress.contains(methodName)) {
                        builder.addQueryParameter("zip_compress", "1");
                    }

                    // A lang already in the request wins; otherwise the stored language is
                    // appended.
                    if (url.queryParameter("lang") == null) {
                        builder.addQueryParameter("lang", mDesiredLanguage);
                    }
                    // When the request already has both lgn and pswd they are left alone. If
                    // either is missing, the stored pair is appended to the existing parameters.
                    if (url.queryParameter("lgn") == null || url.queryParameter("pswd") == null) {
                        builder
                                .addQueryParameter("lgn", mLogin)
                                .addQueryParameter("pswd", mPassword);
                    }
                }
                // The URL is rebuilt for every request, GET or not, before the request is passed
                // down the chain.
                HttpUrl newUrl = builder.build();
                Request newRequest = request.newBuilder()
                        .url(newUrl)
                        .build();
                return chain.proceed(newRequest);
            }
        };

        ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        specBuilder.allEnabledCipherSuites();

        ConnectionSpec spec = specBuilder.build();

        // Connect and write time out after 15 s, read after 60 s. Application interceptors run in
        // the order they are added: logging sees the request before mainParams changes it, and
        // uncompressor, added last, sees the final URL and unpacks the response before mainParams
        // and logging receive it on the way back.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(mainParams)
                .addInterceptor(uncompressor)
                .build();

        // Gson maps the response bodies onto the Raw* answer classes. The base URL is taken from
        // AuxManager once, at construction.
        mRestAdapter = new Retrofit.Builder()
                .baseUrl(AuxManager.getInstance(mContext).getApiHost())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Default device key that mainParams sends until initialize or setDeviceKey replaces it.
        mDeviceKey = "-1";
    }

    /**
     * Takes effect on the next request, because mainParams reads the field each time a request is
     * built.
     */
    @Override
    public void setDeviceKey(String deviceKey) {
        this.mDeviceKey = deviceKey;
    }

    /**
     * Issues the download through the same client and returns the open body, or null on any
     * failure. mLastErrorMessage is never updated here. The caller owns the returned ResponseBody
     * and has to read and close it, since nothing here consumes the stream.
     */
    @Override
    public ResponseBody downloadFile(String fileURL) {
        DranomexHelper.logVerbose(LOG_TAG, "downloadFile" + fileURL);
        try {
            ApiDownloadFile downloadFile = mRestAdapter.create(ApiDownloadFile.class);
            Call<ResponseBody> call = downloadFile.downloadFile(fileURL);
            Response<ResponseBody> answer = call.execute();
            ResponseBody responseBody = (ResponseBody) answer.body();
            // A missing body is forced into the catch, so null is the only failure signal this
            // method gives.
            if (responseBody == null) {
                throw new NullPointerException();
            }

            return responseBody;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches a profile by user id and code. The result is null when the call fails before a body
     * is parsed, or when the body is missing. A server answer with an error RES is returned as it
     * is. For -77, processApiAnswerError throws after the answer is already assigned, so that
     * answer is still returned, with mLastErrorMessage set to its MESSAGE.
     */
    @Override
    public RawIndex2GetUserProfile getCodeUserProfile(long userId, String code) {
        DranomexHelper.logVerbose(LOG_TAG, "getCodeUserProfile" + code);
        RawIndex2GetUserProfile answer = null;
        try {
            ApiIndex2GetUserProfile getContact = mRestAdapter.create(ApiIndex2GetUserProfile.class);
            Call<RawIndex2GetUserProfile> call = getContact.getUserProfile(userId, code);
            Response<RawIndex2GetUserProfile> response = call.execute();
            answer = (RawIndex2GetUserProfile) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }


    /**
     * Same nullable pattern as getCodeUserProfile: a transport failure gives null plus the
     * localized connection message, and any parsed answer, including an error answer, is handed
     * back for the caller to inspect RES.
     */
    @Override
    public RawGetCompanyContacts getCompanyContacts(long companyId) {
        DranomexHelper.logVerbose(LOG_TAG, "getCompanyContacts");
        RawGetCompanyContacts answer = null;
        try {
            ApiGetCompanyContacts getContact = mRestAdapter.create(ApiGetCompanyContacts.class);
            Call<RawGetCompanyContacts> call = getContact.getCompanyContacts(companyId);
            Response<RawGetCompanyContacts> response = call.execute();
            answer = (RawGetCompanyContacts) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }

    /**
     * Although it is declared to throw, every exception is caught here. Callers see failure only
     * as a null answer, or as an answer whose RES is not OK, plus mLastErrorMessage.
     */
    @Override
    public RawApiAnswer apiDelProgramQuestion(long programId) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "apiDelProgramQuestion");
        RawApiAnswer answer = null;
        try {
            ApiDelProgramQuestion recognizeAttendance = mRestAdapter.create(ApiDelProgramQuestion.class);
            Call<RawApiAnswer> call = recognizeAttendance.delProgramQuestion(programId);
            Response<RawApiAnswer> response = call.execute();
            answer = (RawApiAnswer) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }

    /**
     * Returns the parsed quiz results for one exposition and program. The result is null when the
     * call fails before parsing; the exception text is then left in mLastErrorMessage, and no
     * exception escapes.
     */
    @Override
    public RawGetQuizResults getQuizResults(long expositionId, long programId) {
        DranomexHelper.logVerbose(LOG_TAG, "apiAddProgramQuestion");
        RawGetQuizResults answer = null;
        try {
            ApiGetQuizResults recognizeAttendance = mRestAdapter.create(ApiGetQuizResults.class);
            Call<RawGetQuizResults> call = recognizeAttendance.apiGetQuizResults(expositionId, programId);
            Response<RawGetQuizResults> response = call.execute();
            answer = (RawGetQuizResults) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }

    /**
     * Sends the exposition, program, parent question id and question text in parameter order. Like
     * the other nullable methods, it swallows every exception, so after a -77 logout the parsed
     * answer is still returned.
     */
    @Override
    public RawAddProgramQuestion apiAddProgramQuestion(long expositionId, long programId, long parentQuestionId, String question) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "apiAddProgramQuestion");
        RawAddProgramQuestion rawAddProgramQuestion = null;
        try {
            ApiAddProgramQuestion completeStatus = mRestAdapter.create(ApiAddProgramQuestion.class);
            Call<RawAddProgramQuestion> call = completeStatus.addProgramQuestion(expositionId, programId, parentQuestionId, question);
            Response<RawAddProgramQuestion> response = call.execute();
            rawAddProgramQuestion = (RawAddProgramQuestion) response.body();
            processApiAnswerError(rawAddProgramQuestion);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return rawAddProgramQuestion;
    }


    /**
     * Nullable pattern: the answer for companyId, or null after a transport failure or a missing
     * body. An answer with an error RES is still returned.
     */
    @Override
    public RawGetCompany getCompany(long companyId) {
        DranomexHelper.logVerbose(LOG_TAG, "getCompany");
        RawGetCompany answer = null;
        try {
            ApiGetCompany getManagerMeets = mRestAdapter.create(ApiGetCompany.class);
            Call<RawGetCompany> call = getManagerMeets.getCompany(companyId);
            Response<RawGetCompany> response = call.execute();
            answer = (RawGetCompany) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }

    /**
     * Returns the exhibitor answer for expositionId, or null when the request fails. Errors are
     * recorded in mLastErrorMessage rather than thrown.
     */
    @Override
    public RawGetExhibitors getExhibitors(long expositionId) {
        DranomexHelper.logVerbose(LOG_TAG, "getExhibitors()");
        RawGetExhibitors answer = null;
        try {
            ApiGetExhibitors getManagerMeets = mRestAdapter.create(ApiGetExhibitors.class);
            Call<RawGetExhibitors> call = getManagerMeets.getExhibitors(expositionId);
            Response<RawGetExhibitors> response = call.execute();
            answer = (RawGetExhibitors) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }

    /**
     * Fetches one program entry by id; the id is also written to the verbose log. The result is
     * null on failure, with the reason in mLastErrorMessage.
     */
    @Override
    public RawGetExpoProgram getExpoProgram(long programId) {
        DranomexHelper.logVerbose(LOG_TAG, "getExpoProgram " + programId);
        RawGetExpoProgram answer = null;
        try {
            ApiGetExpoProgram getManagerMeets = mRestAdapter.create(ApiGetExpoProgram.class);
            Call<RawGetExpoProgram> call = getManagerMeets.getExpoProgram(programId);
            Response<RawGetExpoProgram> response = call.execute();
            answer = (RawGetExpoProgram) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }

    /**
     * Submits the promo code, which is also written to the verbose log. The result is null on
     * failure, and a non-OK answer is returned for the caller to check.
     */
    @Override
    public RawActivatePromocode activatePromoCode(String promocode) {
        DranomexHelper.logVerbose(LOG_TAG, "activatePromoCode" + promocode);
        RawActivatePromocode answer = null;
        try {
            ApiActivatePromocode recognizeAttendance = mRestAdapter.create(ApiActivatePromocode.class);
            Call<RawActivatePromocode> call = recognizeAttendance.apiActivatePromocode(promocode);
            Response<RawActivatePromocode> response = call.execute();
            answer = (RawActivatePromocode) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }

    /**
     * Must be called before any network call. It loads the saved profile through
     * UserProfileManager into the UserProfile singleton, then copies that profile's login and
     * password, and AuxManager's language and device key, into the fields the interceptors read.
     * Calling it again reloads all four from storage, replacing credentials that signIn had set.
     */
    @Override
    public void initialize(Context context) {
        mContext = context;
        UserProfileManager userProfileManager = new UserProfileManager(context);
        userProfileManager.load();

        UserProfile userProfile = UserProfile.getInstance();
        this.mLogin = userProfile.getLogin();
        this.mPassword = userProfile.getPassword();
        this.mDesiredLanguage = AuxManager.getInstance(context).getDesiredLanguage();
        this.mDeviceKey = AuxManager.getInstance(context).getDeviceKey();
    }


    /**
     * Runs signIn and, only when that returns true, requests the profile using the e-mail signIn
     * stored in mEmail. Exceptions from signIn propagate to the caller. A false result skips the
     * profile request.
     */
    @Override
    public boolean logIn(String name, String password) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "logIn");
        boolean answer = signIn(name, password);
        if (answer) {
            getUserProfile(mEmail);
        }

        return answer;
    }

    /**
     * Authenticates with the given credentials. On RES OK they become the stored credentials that
     * mainParams appends to later requests, and EMAIL is kept. Otherwise the server MESSAGE goes
     * into mLastErrorMessage and false is returned. Transport errors and a missing body are
     * recorded and rethrown.
     */
    @Override
    public boolean signIn(String login, String password) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "signIn");
        try {
            ApiAuth signIn = mRestAdapter.create(ApiAuth.class);
            Call<RawAuth> call = signIn.auth(login, password);
            Response<RawAuth> answer = call.execute();
            RawAuth responseBody = (RawAuth) answer.body();
            // A missing body becomes a NullPointerException, so the catch below records it and
            // rethrows it instead of returning false.
            if (responseBody == null) {
                throw new NullPointerException();
            }
            DranomexHelper.logVerbose(LOG_TAG, responseBody.RES);
            // Credentials are stored only once the server accepts them, so a failed attempt keeps
            // the previous pair.
            if (responseBody.RES.equals("OK")) {
                this.mLogin = login;
                this.mPassword = password;
                this.mEmail = responseBody.EMAIL;
                return true;
            } else {
                mLastErrorMessage = responseBody.MESSAGE;
                // For -77 this throws. The catch then stores that exception's message, which is
                // the same MESSAGE, and rethrows.
                processApiAnswerError(responseBody);
            }

            return false;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Asks the server to reset the password for email. Returns true on RES OK. Otherwise it
     * returns false with the server MESSAGE in mLastErrorMessage. A missing body and transport
     * errors are recorded and rethrown.
     */
    @Override
    public boolean resetPassword(String email) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "resetPass");
        try {
            ApiResetPass resetPass = mRestAdapter.create(ApiResetPass.class);
            Call<RawApiAnswer> call = resetPass.resetPass(email);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer responseBody = (RawApiAnswer) answer.body();
            if (responseBody == null) {
                throw new NullPointerException();
            }

            if (responseBody.RES.equals("OK")) {
                return true;
            } else {
                mLastErrorMessage = responseBody.MESSAGE;
                processApiAnswerError(responseBody);
            }

            return false;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Nullable pattern: the item for the exposition, item id and hash, or null on a failed call.
     * Nothing escapes despite the throws clause.
     */
    @Override
    public RawGetItem getItem(long IdExpositions, long IdItem, String HashCode) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "getItem");
        RawGetItem answer = null;
        try {
            ApiGetItem getItem = mRestAdapter.create(ApiGetItem.class);
            Call<RawGetItem> call = getItem.apiGetItem(IdExpositions, IdItem, HashCode);
            Response<RawGetItem> response = call.execute();
            answer = (RawGetItem) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }

    /**
     * The interface is called with userId before expositionId, followed by a fixed 0 and the
     * comment, along with the admin credentials. Returns whether RES is OK; a non-OK answer copies
     * the server MESSAGE into mLastErrorMessage. A missing body, -77 and transport errors are
     * rethrown.
     */
    @Override
    public boolean apiAddVizit(String adminLogin, String adminPassword, long expositionId, long userId, String comment) throws Exception {
        boolean result = false;
        try {
            ApiAddVizit apiAddVizit = mRestAdapter.create(ApiAddVizit.class);
            Call<RawApiAnswer> call = apiAddVizit.apiAddVizit(adminLogin, adminPassword, userId, expositionId, 0, comment);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer response = (RawApiAnswer) answer.body();
            if (response == null) {
                throw new NullPointerException();
            }

            DranomexHelper.logVerbose(LOG_TAG, response.RES);
            result = response.RES.equals("OK");
            if (!result) {
                mLastErrorMessage = response.MESSAGE;
                processApiAnswerError(response);
            }
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
        return result;
    }

    /**
     * The interface takes last name, first name and second name before the mobile phone, so the
     * arguments are passed in that order, not in this method's parameter order. A non-OK RES gives
     * false with the server MESSAGE recorded.
     */
    @Override
    public boolean addUser(String email, String mobilephone, String firstname, String lastname, String secondname) throws Exception {
        boolean result = false;
        try {
            ApiAddUser apiAddUser = mRestAdapter.create(ApiAddUser.class);
            Call<RawApiAnswer> call = apiAddUser.addUser(email, lastname, firstname, secondname, mobilephone);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer response = (RawApiAnswer) answer.body();
            if (response == null) {
                throw new NullPointerException();
            }

            DranomexHelper.logVerbose(LOG_TAG, response.RES);
            result = response.RES.equals("OK");
            if (!result) {
                mLastErrorMessage = response.MESSAGE;
                processApiAnswerError(response);
            }
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
        return result;
    }

    /**
     * Sends every Profile field plus two fixed string values, in the order the interface expects.
     * Unlike apiAddVizit, a non-OK RES only returns false after processApiAnswerError, and
     * mLastErrorMessage changes only when an exception occurs.
     */
    @Override
    public boolean addCart(Profile card) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "addCart");
        boolean result = false;
        try {
            ApiAddCart areaName = mRestAdapter.create(ApiAddCart.class);
            Call<RawApiAnswer> call = areaName.apiAddCart(
                    card.getEmail(),
                    card.getLastName(),
                    card.getFirstName(),
                    card.getSecondName(),
                    card.getCardKey(),
                    card.getDatecheck(),
                    card.getMobilePhone(),
                    card.getExpositionId(),
                    card.getCity(),
                    card.getCompany(),
                    card.getPost(),
                    card.getEmailBiz(),
                    card.getWebsite(),
                    "9",
                    "519",
                    card.getPhone());
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer response = (RawApiAnswer) answer.body();
            if (response == null) {
                throw new NullPointerException();
            }

            DranomexHelper.logVerbose(LOG_TAG, response.RES);
            result = response.RES.equals("OK");
            if (!result)
                processApiAnswerError(response);

        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
        return result;
    }


    public String getMimeType(String url) {
        String type = null;
        Uri uri = Uri.parse(url);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = mContext.getApplicationContext().getContentResolver();
            type = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return type;
    }

    /**
     * Uploads the image at imagePath as the ufile part, with its media type taken from getMimeType
     * on the file name. The method name, api version, app, credentials, device key, language and
     * currentName travel as text parts. Returns the parsed answer, or null when the upload fails,
     * with the reason in mLastErrorMessage.
     */
    @Override
    public RawAddMeetExt updUserAvatar(String imagePath, String currentName) {
        DranomexHelper.logVerbose(LOG_TAG, "updUserAvatar");
        RawAddMeetExt answer = null;
        try {
            ApiUpdUserAvatar updUserAvatar = mRestAdapter.create(ApiUpdUserAvatar.class);
            File file = new File(imagePath);
            MultipartBody.Part part = MultipartBody.Part.createFormData("ufile", file.getName(), RequestBody.create(MediaType.parse(getMimeType(file.getName())), file));

            // The common parameters are repeated as parts because mainParams adds them only to GET
            // requests.
            Call<RawAddMeetExt> call = updUserAvatar.apiUpdUserAvatar(
                    RequestBody.create(MediaType.parse("text/plain"), "upd_user_avatar"),
                    RequestBody.create(MediaType.parse("text/plain"), "2"),
                    RequestBody.create(MediaType.parse("text/plain"), "nadc"),
                    RequestBody.create(MediaType.parse("text/plain"), mLogin),
                    RequestBody.create(MediaType.parse("text/plain"), mPassword),
                    RequestBody.create(MediaType.parse("text/plain"), mDeviceKey),
                    RequestBody.create(MediaType.parse("text/plain"), mDesiredLanguage),
                    RequestBody.create(MediaType.parse("text/plain"), currentName),
                    part);
            Response<RawAddMeetExt> response = call.execute();
            answer = (RawAddMeetExt) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }

    /**
     * Uploads an attachment for meet meetId. For every articleId other than 5 the file at fileName
     * goes out as the ufile part, always labelled image/jpeg whatever its extension. datetime is
     * formatted as yyyy-MM-dd HH:mm:ss through SystemUtils. Returns the parsed answer or null,
     * like the other nullable methods.
     */
    @Override
    public RawAddMeetExt addMeetExt(long meetId, long articleId, String article, String fileName, long datetime) {
        DranomexHelper.logVerbose(LOG_TAG, "addManagerMeetExt");
        RawAddMeetExt answer = null;
        try {

            MultipartBody.Part part = null;
            ApiAddMeetExt addMeetExt = mRestAdapter.create(ApiAddMeetExt.class);

            // Article type 5 carries no file
            if (articleId != 5L) {
                File file = new File(fileName);
                part = MultipartBody.Part.createFormData("ufile", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            }
            // As in updUserAvatar, the method name, version, app, credentials, device key and
            // language are sent as parts, because this request gets nothing from the GET-only
            // interceptor.
            Call<RawAddMeetExt> call = addMeetExt.apiAddMeetExt(
                    RequestBody.create(MediaType.parse("text/plain"), "add_meet_ext"),
                    RequestBody.create(MediaType.parse("text/plain"), "2"),
                    RequestBody.create(MediaType.parse("text/plain"), "nadc"),
                    RequestBody.create(MediaType.parse("text/plain"), mLogin),
                    RequestBody.create(MediaType.parse("text/plain"), mPassword),
                    RequestBody.create(MediaType.parse("text/plain"), mDeviceKey),
                    RequestBody.create(MediaType.parse("text/plain"), mDesiredLanguage),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(meetId)),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(articleId)),
                    RequestBody.create(MediaType.parse("text/plain"), article),
                    part,
                    RequestBody.create(MediaType.parse("text/plain"),
                            SystemUtils.dateLongToString(datetime, "yyyy-MM-dd HH:mm:ss")));

            Response<RawAddMeetExt> response = call.execute();
            answer = (RawAddMeetExt) response.body();
            processApiAnswerError(answer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return answer;
    }

    /**
     * Checks a parsed answer for a server-side failure. A null answer and RES OK (any case) pass.
     * Any other RES is logged with its ERR_CODE and MESSAGE, and only code -77 goes further. Every
     * other error code returns normally, so each caller decides itself what a non-OK answer means.
     */
    private void processApiAnswerError(RawApiAnswer answer) throws Exception {
        if (answer == null) return;
        if (!answer.RES.equalsIgnoreCase("OK")) {
            DranomexHelper.logVerbose(LOG_TAG, String.format("%s : %s", answer.ERR_CODE, answer.MESSAGE));
            // Error code -77: the session is no longer valid, the user gets logged out
            if (answer.ERR_CODE.equals("-77")) {
                // The broadcast is sent before the throw, so the logout is triggered even though
                // every caller catches the exception. It needs mContext from initialize.
                ServiceDranomexApi.sendStartBroadcast(mContext, "LOGOUT", Integer.parseInt("-77"), answer.MESSAGE);
                throw new Exception(answer.MESSAGE);
            }
        }
    }

    /**
     * Returns the new MEET_ID on RES OK, and -1 for any other answer that does not throw. A -77
     * answer, a missing body or a transport failure sets mLastErrorMessage and is rethrown.
     */
    @Override
    public long addMeet(String AdminLogin, String AdminPassword, long expositionId, long meetTypeId) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "addMeet");

        try {
            ApiAddMeet addMeet = mRestAdapter.create(ApiAddMeet.class);
            Call<RawAddMeet> call = addMeet.apiAddMeet(AdminLogin, AdminPassword, expositionId, meetTypeId);
            Response<RawAddMeet> answer = call.execute();
            RawAddMeet response = (RawAddMeet) answer.body();
            if (response == null) {
                throw new NullPointerException();
            }
            DranomexHelper.logVerbose(LOG_TAG, response.RES);
            long meetId = -1;
            if (response.RES.equals("OK")) {
                meetId = response.MEET_ID;
            } else {
                processApiAnswerError(response);
            }
            return meetId;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Sends the exposition id, managerMeetExt.getApiMeetExtId() and the current user id. Returns
     * whether RES is OK. On failure it records the reason in mLastErrorMessage and rethrows,
     * except that a plain non-OK RES simply yields false.
     */
    @Override
    public boolean delMeetExt(ManagerMeetExt managerMeetExt, long expositionId, long currentUserId) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "delMeetExt");
        try {
            ApiDelMeetExt delMeetExt = mRestAdapter.create(ApiDelMeetExt.class);
            Call<RawApiAnswer> call = delMeetExt.apiDelMeetExt(expositionId, managerMeetExt.getApiMeetExtId(), currentUserId);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer response = (RawApiAnswer) answer.body();
            if (response == null) {
                throw new NullPointerException();
            }

            DranomexHelper.logVerbose(LOG_TAG, response.RES);
            boolean result = response.RES.equals("OK");
            if (!result) {
                processApiAnswerError(response);
            }

            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Submits one survey answer with all nine values in parameter order. Returns whether RES is
     * OK; -77, a missing body and transport errors are recorded and rethrown.
     */
    @Override
    public boolean addSurveyAnswer(long expositionId, long surveyId, long questionId, String questionText, long answerId, String extra, String name, String firstName, String secondName) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "add_survey_answer");

        try {
            ApiAddSurveyAnswer setMeetStatus = mRestAdapter.create(ApiAddSurveyAnswer.class);
            Call<RawApiAnswer> call = setMeetStatus.apiAddSurveyAnswer(expositionId, surveyId, questionId, questionText, answerId, extra, name, firstName, secondName);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer response = (RawApiAnswer) answer.body();
            if (response == null) {
                throw new NullPointerException();
            }

            DranomexHelper.logVerbose(LOG_TAG, response.RES);
            boolean result = response.RES.equals("OK");
            if (!result) {
                processApiAnswerError(response);
            }

            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Without both a stored login and password it returns false and sends nothing. Otherwise it
     * registers the version code and token and returns whether RES is OK.
     */
    @Override
    public boolean setDeviceToken(long versionCode, String tokenFcm) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "setDeviceToken");
        try {
            if (TextUtils.isEmpty(mLogin) || TextUtils.isEmpty(mPassword))
                return false;
            ApiSetDeviceToken setMeetStatus = mRestAdapter.create(ApiSetDeviceToken.class);
            Call<RawApiAnswer> call = setMeetStatus.apiSetDeviceToken(versionCode, tokenFcm);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer result = (RawApiAnswer) answer.body();
            if (result == null) {
                throw new NullPointerException();
            }
            processApiAnswerError(result);
            return result.RES.equals("OK");
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Unlike several boolean methods above, processApiAnswerError runs on every answer here, OK or
     * not. A non-OK RES other than -77 just yields false; the admin credentials are passed
     * straight to the interface.
     */
    @Override
    public boolean setMeetStatus(long idMeet, long idStatus, String AdminLogin, String AdminPassword) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "setMeetStatus");
        try {
            ApiSetMeetStatus setMeetStatus = mRestAdapter.create(ApiSetMeetStatus.class);
            Call<RawApiAnswer> call = setMeetStatus.apiSetMeetStatus(idMeet, idStatus, AdminLogin, AdminPassword);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer result = (RawApiAnswer) answer.body();
            if (result == null) {
                throw new NullPointerException();
            }
            processApiAnswerError(result);
            return result.RES.equals("OK");
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Never throws. Transport failures and other exceptions become a new RawGetExpositionsData
     * with RES ERROR and MESSAGE equal to mLastErrorMessage, so callers can always check RES. A
     * missing body passes processApiAnswerError and is returned as null.
     */
    @Override
    public RawGetExpositionsData getExpositionsData(String lastSyncDate, String app, String devicekey) {
        DranomexHelper.logVerbose(LOG_TAG, "getExpositionsData");
        try {
            ApiGetExpositionsData getExpositionsData = mRestAdapter.create(ApiGetExpositionsData.class);
            Call<RawGetExpositionsData> call = getExpositionsData.GetExpositionsData(lastSyncDate, app, devicekey);
            Response<RawGetExpositionsData> answer = call.execute();
            RawGetExpositionsData result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            // On this path the error answer carries the localized connection message produced by
            // getIOException, not the raw IOException text.
            RawGetExpositionsData result = new RawGetExpositionsData();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetExpositionsData result = new RawGetExpositionsData();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Error-answer pattern: on any exception it returns a new RawGetExposition with RES ERROR, and
     * on success the parsed answer, which is null if the body was missing.
     */
    @Override
    public RawGetExposition getExposition(long id) {
        DranomexHelper.logVerbose(LOG_TAG, "getExposition");
        try {
            ApiGetExposition getExposition = mRestAdapter.create(ApiGetExposition.class);
            Call<RawGetExposition> call = getExposition.getExposition(id);
            Response<RawGetExposition> answer = call.execute();
            RawGetExposition result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawGetExposition result = new RawGetExposition();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetExposition result = new RawGetExposition();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Fetches the FAQ. Failures come back as a RawGetFaq whose RES is ERROR and whose MESSAGE
     * repeats mLastErrorMessage.
     */
    @Override
    public RawGetFaq getFaq() {
        DranomexHelper.logVerbose(LOG_TAG, "getFaq");
        try {
            ApiGetFaq getFaq = mRestAdapter.create(ApiGetFaq.class);
            Call<RawGetFaq> call = getFaq.getFaq();
            Response<RawGetFaq> answer = call.execute();
            RawGetFaq result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawGetFaq result = new RawGetFaq();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetFaq result = new RawGetFaq();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Sends a free-text message. Failures, including a -77 logout, are returned as a RawApiAnswer
     * with RES ERROR instead of being thrown.
     */
    @Override
    public RawApiAnswer addMessage(String message) {
        DranomexHelper.logVerbose(LOG_TAG, "addMessage");
        try {
            ApiAddMessage addMessage = mRestAdapter.create(ApiAddMessage.class);
            Call<RawApiAnswer> call = addMessage.addMessage(message);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawApiAnswer result = new RawApiAnswer();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawApiAnswer result = new RawApiAnswer();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Returns the upcoming expositions answer, or a new error answer when any exception occurs.
     */
    @Override
    public RawGetNextExpositions getNextExpositions() {
        DranomexHelper.logVerbose(LOG_TAG, "getNextExpositions()");
        try {
            ApiGetNextExpositions getNextExpositions = mRestAdapter.create(ApiGetNextExpositions.class);
            Call<RawGetNextExpositions> call = getNextExpositions.getNextExpositions();
            Response<RawGetNextExpositions> answer = call.execute();
            RawGetNextExpositions result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawGetNextExpositions result = new RawGetNextExpositions();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetNextExpositions result = new RawGetNextExpositions();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }


    /**
     * Passes expositionId and lastId through unchanged. Every exception, including a -77 logout,
     * is turned into a RawGetSurveys with RES ERROR.
     */
    @Override
    public RawGetSurveys getSurveys(int expositionId, int lastId) {
        DranomexHelper.logVerbose(LOG_TAG, "getSurveys");
        try {
            ApiGetSurveys getSurveys = mRestAdapter.create(ApiGetSurveys.class);
            Call<RawGetSurveys> call = getSurveys.getSurveys(expositionId, lastId);
            Response<RawGetSurveys> answer = call.execute();
            RawGetSurveys result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawGetSurveys result = new RawGetSurveys();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetSurveys result = new RawGetSurveys();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Fetches the item with the given id. Any exception is turned into a RawGetAnket carrying RES
     * ERROR and the recorded message.
     */
    @Override
    public RawGetAnket getAnket(int id) {
        DranomexHelper.logVerbose(LOG_TAG, "getAnket");
        try {
            ApiGetAnket getAnket = mRestAdapter.create(ApiGetAnket.class);
            Call<RawGetAnket> call = getAnket.getAnket(id);
            Response<RawGetAnket> answer = call.execute();
            RawGetAnket result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawGetAnket result = new RawGetAnket();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetAnket result = new RawGetAnket();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Passes id, notValidate1 and notValidate2 through unchanged. It follows the same error-answer
     * pattern, so callers test RES rather than catching exceptions.
     */
    @Override
    public RawGetSurveyQuestions getSurveyQuestions(int id, int notValidate1, int notValidate2) {
        DranomexHelper.logVerbose(LOG_TAG, "getSurveyQuestions");
        try {
            ApiGetSurveyQuestions getSurveyQuestions = mRestAdapter.create(ApiGetSurveyQuestions.class);
            Call<RawGetSurveyQuestions> call = getSurveyQuestions.getSurveyQuestions(id, notValidate1, notValidate2);
            Response<RawGetSurveyQuestions> answer = call.execute();
            RawGetSurveyQuestions result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawGetSurveyQuestions result = new RawGetSurveyQuestions();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetSurveyQuestions result = new RawGetSurveyQuestions();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Requests the directory with a fixed comma-separated id list. Changing which entries are
     * fetched means editing that literal; failures come back as a RawGetDirectory with RES ERROR.
     */
    @Override
    public RawGetDirectory getDirectoryList() {
        DranomexHelper.logVerbose(LOG_TAG, "getDirectory");
        try {
            ApiGetDirectory getDirectory = mRestAdapter.create(ApiGetDirectory.class);
            Call<RawGetDirectory> call = getDirectory.getDirectory("3,4,5,7,8");
            Response<RawGetDirectory> answer = call.execute();
            RawGetDirectory result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawGetDirectory result = new RawGetDirectory();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetDirectory result = new RawGetDirectory();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Passes the user and program ids in that order. Any exception yields a
     * RawGetExpoProgramPlaceCount with RES ERROR.
     */
    @Override
    public RawGetExpoProgramPlaceCount getExpoProgramPlaceCount(long IdUser, long IdProgram) {
        DranomexHelper.logVerbose(LOG_TAG, "getAppointmentsUser");
        try {
            ApiGetExpoProgramPlaceCount getExpoProgramPlaceCount = mRestAdapter.create(ApiGetExpoProgramPlaceCount.class);
            Call<RawGetExpoProgramPlaceCount> call = getExpoProgramPlaceCount.getExpoProgramPlaceCount(IdUser, IdProgram);
            Response<RawGetExpoProgramPlaceCount> answer = call.execute();
            RawGetExpoProgramPlaceCount result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawGetExpoProgramPlaceCount result = new RawGetExpoProgramPlaceCount();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetExpoProgramPlaceCount result = new RawGetExpoProgramPlaceCount();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }


    /**
     * Fetches the appointments for a user and exposition. On failure it returns a RawAppointments
     * with RES ERROR and MESSAGE set to mLastErrorMessage.
     */
    @Override
    public RawAppointments getAppointmentsUser(long IdUser, long IdExposition) {
        DranomexHelper.logVerbose(LOG_TAG, "getAppointmentsUser");
        try {
            ApiGetAppointmentsUser getAppointmentsUser = mRestAdapter.create(ApiGetAppointmentsUser.class);
            Call<RawAppointments> call = getAppointmentsUser.AppointmentsUser(IdUser, IdExposition);
            Response<RawAppointments> answer = call.execute();
            RawAppointments result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawAppointments result = new RawAppointments();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawAppointments result = new RawAppointments();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Sends all seven values in parameter order. Any exception is reported through a
     * RawAddAppointment with RES ERROR rather than thrown.
     */
    @Override
    public RawAddAppointment addAppointmentUser(long IdExposition, long IdUser, String UserName, String SecondName, int IdMeetUser, int IdWhere, String Comment) {
        DranomexHelper.logVerbose(LOG_TAG, "getAppointmentsUser");
        try {
            ApiAddAppointment addAppointmentUser = mRestAdapter.create(ApiAddAppointment.class);
            Call<RawAddAppointment> call = addAppointmentUser.apiAddAppointment(IdExposition, IdUser, UserName, SecondName, IdMeetUser, IdWhere, Comment);
            Response<RawAddAppointment> answer = call.execute();
            RawAddAppointment result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawAddAppointment result = new RawAddAppointment();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawAddAppointment result = new RawAddAppointment();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Confirms a program entry with the program, exposition and type ids. Failures become a
     * RawApiAnswer with RES ERROR.
     */
    @Override
    public RawApiAnswer setExpoProgramConfirm(long IdProgram, long IdExpositions, long IdType) {
        DranomexHelper.logVerbose(LOG_TAG, "setExpoProgramConfirm");
        try {
            ApiSetExpoProgramConfirm setExpoProgramConfirm = mRestAdapter.create(ApiSetExpoProgramConfirm.class);
            Call<RawApiAnswer> call = setExpoProgramConfirm.setExpoProgramConfirm(IdProgram, IdExpositions, IdType);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawApiAnswer result = new RawApiAnswer();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawApiAnswer result = new RawApiAnswer();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }


    /**
     * IsByAdmin is passed through as an int. Like the other error-answer methods, this never
     * throws and always returns a non-null answer when an exception occurs.
     */
    @Override
    public RawApiAnswer setAppointmentStatus(long IdAppointmen, long IdMeetStatus, int IsByAdmin) {
        DranomexHelper.logVerbose(LOG_TAG, "getAppointmentsUser");
        try {
            ApiSetAppointmentStatus setAppointmentStatus = mRestAdapter.create(ApiSetAppointmentStatus.class);
            Call<RawApiAnswer> call = setAppointmentStatus.apiSetAppointmentStatus(IdAppointmen, IdMeetStatus, IsByAdmin);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawApiAnswer result = new RawApiAnswer();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawApiAnswer result = new RawApiAnswer();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }


    /**
     * currentDate is sent exactly as the caller formats it. Failures are returned as a
     * RawGetManagerMeets with RES ERROR.
     */
    @Override
    public RawGetManagerMeets getManagerMeets(String currentDate) {
        DranomexHelper.logVerbose(LOG_TAG, "getManagerMeets");
        try {
            ApiGetManagerMeets getManagerMeets = mRestAdapter.create(ApiGetManagerMeets.class);
            Call<RawGetManagerMeets> call = getManagerMeets.getManagerMeets(currentDate);
            Response<RawGetManagerMeets> answer = call.execute();
            RawGetManagerMeets result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawGetManagerMeets result = new RawGetManagerMeets();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetManagerMeets result = new RawGetManagerMeets();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }


    /**
     * Fetches the attachments for one meet id. Failures, including -77, come back as a
     * RawGetManagerMeetExt with RES ERROR.
     */
    @Override
    public RawGetManagerMeetExt getManagerMeetExt(long id) {
        DranomexHelper.logVerbose(LOG_TAG, "getManagerMeetExt");
        try {
            ApiGetMeetExt getManagerMeetExt = mRestAdapter.create(ApiGetMeetExt.class);
            Call<RawGetManagerMeetExt> call = getManagerMeetExt.getManagerMeetExt(id);
            Response<RawGetManagerMeetExt> answer = call.execute();
            RawGetManagerMeetExt result = answer.body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            RawGetManagerMeetExt result = new RawGetManagerMeetExt();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            RawGetManagerMeetExt result = new RawGetManagerMeetExt();
            result.RES = "ERROR";
            result.MESSAGE = mLastErrorMessage;
            return result;
        }
    }

    /**
     * Starts from the UserProfile singleton and replaces it only when a body is present and RES is
     * OK. Errors are recorded in mLastErrorMessage, not thrown, so on failure the caller gets the
     * singleton back.
     */
    @Override
    public UserProfile getUserProfile(String login) {
        DranomexHelper.logVerbose(LOG_TAG, "getUserProfile");
        UserProfile userProfile = UserProfile.getInstance();
        DranomexHelper.logVerbose(LOG_TAG, "getUserProfile1");
        try {
            ApiGetUserProfile getUserProfile = mRestAdapter.create(ApiGetUserProfile.class);
            Call<RawGetUserProfile> call = getUserProfile.getUserProfile(login);
            Response<RawGetUserProfile> answer = call.execute();
            RawGetUserProfile result = answer.body();
            if (result != null && result.RES.equals("OK"))
                userProfile = result.toUserProfile();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        // This runs after the try on every path, so whatever object is returned carries the
        // currently stored login and password.
        userProfile.setLogin(mLogin);
        userProfile.setPassword(mPassword);
        return userProfile;
    }

    /**
     * Sends the profile fields, then uploads the avatar from getNewAvatarPath with an empty name
     * before the profile answer's RES is checked. updUserAvatar catches its own failures, so an
     * avatar error never changes the return value, although it can overwrite mLastErrorMessage.
     * Returns whether RES is OK; -77, a missing body and transport errors are recorded and
     * rethrown.
     */
    @Override
    public boolean updateUserProfile(UserProfile info) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "setUserProfile");
        try {
            ApiGetUserProfile setUserProfile = mRestAdapter.create(ApiGetUserProfile.class);
            // The caller's profile object is changed in place: its language is set to the stored
            // one.
            info.setLang(mDesiredLanguage);
            Call<RawApiAnswer> call = setUserProfile.setUserProfile(
                    info.getLastName(),
                    info.getFirstName(),
                    info.getSecondName(),
                    info.getMobilePhone(),
                    info.getCity(),
                    info.getCompany(),
                    info.getPost(),
                    info.getPhone(),
                    info.getWhatsapp(),
                    info.getTelegram(),
                    info.getViewContacts(),
                    info.getWebsite(),
                    info.getAboutCompany(),
                    info.getAboutMyself(),
                    info.getGenderId(),
                    info.getCountryId(),
                    info.getRegionId(),
                    info.getStaffCountId(),
                    info.getInfluenceId());

            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer result = answer.body();
            if (result == null) {
                throw new NullPointerException();
            }

            updUserAvatar(info.getNewAvatarPath(), "");

            processApiAnswerError(result);
            return result.RES.equals("OK");
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Logs the exception text and returns the localized connection error string, which is what
     * ends up in mLastErrorMessage instead of the raw IOException message. It reads mContext, so
     * initialize must have run first.
     */
    private String getIOException(Exception e) {
        DranomexHelper.logVerbose(LOG_TAG, e.toString());
        return mContext.getString(R.string.error_connection);
    }


    /**
     * There is a single catch here, so IOExceptions also store their own message rather than the
     * localized connection string, and every exception is rethrown. The answer is returned even
     * when RES is not OK, for the caller to inspect.
     */
    @Override
    public RawApiAnswer updFavCompany(long companyId, String deviceKey, int isFavorite) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "updFavCompany");
        try {
            ApiUpdFavCompany updFavCompany = mRestAdapter.create(ApiUpdFavCompany.class);
            Call<RawApiAnswer> call = updFavCompany.apiUpdFavCompany(companyId, deviceKey, isFavorite);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer result = answer.body();
            if (result == null) {
                throw new NullPointerException();
            }

            processApiAnswerError(result);
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Mirrors updFavCompany for a program id: a missing body, -77 and transport errors are
     * recorded and rethrown, and any other parsed answer is returned as it is.
     */
    @Override
    public RawApiAnswer updFavProgram(long programId, String deviceKey, int isFavorite) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "updFavProgram");
        try {
            ApiUpdFavProgram updFavProgram = mRestAdapter.create(ApiUpdFavProgram.class);
            Call<RawApiAnswer> call = updFavProgram.apiUpdFavProgram(programId, deviceKey, isFavorite);
            Response<RawApiAnswer> answer = call.execute();
            RawApiAnswer result = answer.body();
            if (result == null) {
                throw new NullPointerException();
            }

            processApiAnswerError(result);
            return result;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }


}
