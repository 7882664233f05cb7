/*
 * Declares the contract the app uses to talk to its backend: setup with an Android Context and a
 * device key, then grouped calls for profile, surveys, exhibitions, exhibitors, meetings,
 * appointments, program, favourites, file download and avatar upload. Every boolean method
 * declares a checked Exception. Most other calls return answer objects; those shown in this
 * package extend RawApiAnswer and so carry RES, MESSAGE, ERR_CODE and TIME. CommunicatorFactory
 * supplies BackendCommunicatorApi as the implementation.
 */
package com.dranomex.leader.nadc.communicator;

import android.content.Context;

import com.dranomex.leader.nadc.providers.ManagerMeetExt;
import com.dranomex.leader.nadc.providers.Profile;
import com.dranomex.leader.nadc.userProfile.UserProfile;

import okhttp3.ResponseBody;

public interface BackendCommunicator {
    /**
     * Interface fields are implicitly public static final, so these two result strings are
     * constants shared by every implementation.
     */
    String OK_RESULT = "OK";
    String ERROR_RESULT = "ERROR";

    /**
     * Setup group: a Context goes in here, getContext returns a Context, and the device key has
     * its own setter.
     */
    void initialize(Context context);
    Context getContext();
    void setDeviceKey(String deviceKey);

    String getLastErrorMessage();

    //region Profile
    boolean setDeviceToken(long userId, String token) throws Exception;

    /**
     * signIn and logIn share the same lgn and pswd signature; both report success as a boolean and
     * can throw.
     */
    boolean signIn(String lgn, String pswd) throws Exception;
    boolean logIn(String lgn, String pswd) throws Exception;
    boolean addUser(String email, String mobilephone, String firstname, String lastname, String secondname) throws Exception;
    boolean resetPassword(String email) throws Exception;

    /**
     * Unlike its neighbours, it declares no checked exception and returns the profile model itself
     * rather than an answer wrapper.
     */
    UserProfile getUserProfile(String token);
    boolean updateUserProfile(UserProfile up) throws Exception;
    /**
     * Returns a raw answer for an exposition id plus a code string instead of a UserProfile.
     */
    RawIndex2GetUserProfile getCodeUserProfile(long expoId, String code);
    //endregion

    //region Surveys
    RawGetSurveys getSurveys(int expo_id, int anket_id);
    RawGetSurveyQuestions getSurveyQuestions(int expo_id, int anket_id, int question_id);
    /**
     * Surveys are fetched with int ids but answers are sent with long ids, so a long id must be
     * narrowed to call the getters.
     */
    boolean addSurveyAnswer(
            long expo_id,
            long anket_id,
            long page_id,
            String messages,
            long answers,
            String email,
            String lastname,
            String firstname,
            String secondname
    ) throws Exception;
    //endregion

    //region Exhibitions
    RawGetExpositionsData getExpositionsData(String lgn, String pswd, String lang);
    RawGetExposition getExposition(long exposition_id);
    RawGetNextExpositions getNextExpositions();
    //endregion

    //region Exhibitors
    RawGetExhibitors getExhibitors(long expoId);
    RawGetCompany getCompany(long companyId);
    RawGetCompanyContacts getCompanyContacts(long companyId);
    //endregion

    //region Meetings with staff
    long addMeet(String username, String position, long company_id, long item_id) throws Exception;
    boolean setMeetStatus(long meetId, long status, String email, String lastname) throws Exception;
    //endregion

    //region Appointments (meetings)
    RawGetManagerMeets getManagerMeets(String date);
    RawGetManagerMeetExt getManagerMeetExt(long meetId);
    /**
     * Returns RawAddMeetExt, whose meet_ext_id starts at -1 and whose file starts empty, rather
     * than a boolean.
     */
    RawAddMeetExt addMeetExt(long id, long place, String date, String comments, long companyId);
    boolean delMeetExt(ManagerMeetExt meetExt, long id, long companyId) throws Exception;
    boolean addCart(Profile p) throws Exception;
    //endregion

    //region Anket
    RawGetAnket getAnket(int expositionId);
    //endregion

    //region Activation codes
    boolean apiAddVizit(String code, String email, long expo_id, long company_id, String form_data) throws Exception;
    /**
     * RawActivatePromocode adds no fields, so the outcome is found only in the RES, MESSAGE,
     * ERR_CODE and TIME strings.
     */
    RawActivatePromocode activatePromoCode(String codeContent);
    //endregion

    //region FAQ
    RawGetFaq getFaq() throws Exception;
    //endregion

    //region Dictionaries
    RawGetDirectory getDirectoryList();
    //endregion

    //region Library and other
    RawGetItem getItem(long item_id, long expo_id, String status) throws Exception;
    RawApiAnswer addMessage(String title) throws Exception;

    RawGetQuizResults getQuizResults(long expoId, long userId);
    //endregion

    //region Appointments
    RawAppointments getAppointmentsUser(long expoId, long userId);
    /**
     * Date and time are sent as separate strings, and the returned RawAddAppointment has MMID
     * preset to -1.
     */
    RawAddAppointment addAppointmentUser(long expoId, long userId, String reservationDate, String reservationTime, int companyId, int target, String comment);
    RawApiAnswer setAppointmentStatus(long expoId, long userId, int status);
    //endregion

    //region Expo program
    RawGetExpoProgram getExpoProgram(long expoId);
    RawApiAnswer setExpoProgramConfirm(long programId, long userId, long status);
    //endregion

    //region Program questions
    RawAddProgramQuestion apiAddProgramQuestion(long expo_id, long program_id, long fromuser, String message) throws Exception;
    RawApiAnswer apiDelProgramQuestion(long id) throws Exception;
    //endregion

    //region Program places
    RawGetExpoProgramPlaceCount getExpoProgramPlaceCount(long expo_id, long program_id);
    //endregion

    //region Favourites
    // метод обновляет список интересных программ
    RawApiAnswer updFavProgram(long expoId, String program_ids, int mode) throws Exception;
    // метод обновляет список интересных компаний
    RawApiAnswer updFavCompany(long expoId, String company_ids, int mode) throws Exception;
    //endregion

    // метод для загрузки любого файла по ссылке
    ResponseBody downloadFile(String url);

    //region User photos
    RawAddMeetExt updUserAvatar(String filePath, String avatar_params);
    //endregion
}
