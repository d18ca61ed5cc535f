/*
 * Wraps each remote endpoint the app calls in one method. Most public methods copy caller values
 * into form name/value pairs, build a header list and a file-path list, and pass all three with a
 * POST or GET mode to doPostAndExecute, inherited from RemoteRequestResponse. The body string that
 * comes back goes to a private parse helper. That helper either maps it onto a DTO class with Gson
 * or reads success, msg and result by hand with org.json. The class keeps no state besides the
 * final TAG, so calls may come in any order, and each returns only after its request yields a
 * body. Failures come back as return values, not exceptions: depending on the method a caller gets
 * null, a DTO flagged CONST.SUCCESS_0, or one flagged CONST.SHOW_ERROR, so every call site must
 * check for null and read the success field.
 */
package com.it.helthee.dao;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.it.helthee.dto.AboutAppDTO;
import com.it.helthee.dto.AddressDTO;
import com.it.helthee.dto.AppointmentCalculationDTO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.BankDTO;
import com.it.helthee.dto.CardDTO;
import com.it.helthee.dto.DeliveryMapDTO;
import com.it.helthee.dto.FaqListDTO;
import com.it.helthee.dto.InviteFriendsDTO;
import com.it.helthee.dto.MemberDetailDTO;
import com.it.helthee.dto.MyEarningsListDTO;
import com.it.helthee.dto.MyEarningsNewListDTO;
import com.it.helthee.dto.NearByTrainerDTO;
import com.it.helthee.dto.NotificationListDTO;
import com.it.helthee.dto.ReviewDTO;
import com.it.helthee.dto.ShareDTO;
import com.it.helthee.dto.TestAndPolicyDTO;
import com.it.helthee.dto.TrainerBookingDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.dto.ViewApplicantDTO;
import com.it.helthee.util.CONST;
import com.it.helthee.util.RemoteRequestResponse;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Adds no constructor and no request state of its own; the transport methods come from
 * RemoteRequestResponse. Every public method catches Exception, prints its stack trace and turns
 * it into a return value, so callers never need a try block around these calls. They do need to
 * tell apart the three failure shapes described on each method.
 */
public class UserDAO extends RemoteRequestResponse {

    /**
     * getClass() is evaluated per instance for the runtime class, so a subclass instance would log
     * under its own fully qualified name rather than UserDAO's. The field is not static, so each
     * instance holds its own copy.
     */
    private final String TAG = this.getClass().getName();

    /**
     * Method used for User login
     */
    public UserDTO userLogin(String serviceUrl, UserDTO userDTO) {
        // Every field is read through userDTO.getResult(). If getResult() returns null, the first
        // access throws NullPointerException, which the catch below turns into a null return
        // before any request is sent. A null social id is replaced by an empty string so that
        // parameter carries a value; the other fields are passed on exactly as the DTO holds them,
        // nulls included.
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            if (userDTO.getResult().getSocialId() == null) {
                nameValuePairs.add(new BasicNameValuePair(CONST.PN_SOCIAL_ID, ""));
            } else {

                nameValuePairs.add(new BasicNameValuePair(CONST.PN_SOCIAL_ID, userDTO.getResult().getSocialId()));
            }
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_EMAIL, userDTO.getResult().getEmail()));

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PASSWORD, userDTO.getResult().getPassword()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_NOTIFICATION_ID, userDTO.getResult().getNotificationId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_DEVICE_ID, userDTO.getResult().getDeviceId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_DEVICE_TYPE, userDTO.getResult().getDeviceType()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APP_VERSION, userDTO.getResult().getAppVersion()));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();
            // Image paths travel in their own list, which doPostAndExecute receives next to the
            // form. Here only emptiness is tested, whereas registration also requires
            // File.exists(), so a path to a missing file reaches the transport unchanged on login.
            if (!TextUtils.isEmpty(userDTO.getResult().getUserImage()))
                imageList.add(new BasicNameValuePair(CONST.PN_USER_IMAGE, userDTO.getResult().getUserImage()));

            if (!TextUtils.isEmpty(userDTO.getResult().getLicenseImage()))
                imageList.add(new BasicNameValuePair(CONST.PN_LICENSE_IMAGE, userDTO.getResult().getLicenseImage()));


            // Request parameters are not logged because they contain the password
            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            // The form, the image list, the headers and the mode all go in one call, and the
            // returned body string is the only result. A null body skips the block below and
            // reaches the final return null.
            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                // This is a substring match over the whole body, so the CONST.SERVER_ERROR marker
                // anywhere in it, even inside a JSON value, takes this branch. The caller then
                // gets a SUCCESS_0 DTO whose msg is the raw body, with no parsed user fields.
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                // Any other non-null body is mapped by Gson. A body that is not valid JSON for
                // UserDTO throws, is caught below, and yields null. So null from this method means
                // either no body or an unparseable one, and the caller cannot tell which.
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Method used for user registration
     */
    public UserDTO userRegistration(String serviceUrl, UserDTO userDTO) {
        // Unlike login, the user id is added only when non-empty, and the social id is sent as
        // given, even when null. Every other field of getResult() is added unconditionally, in the
        // order shown. A null getResult() ends the call with null before the request.
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            if (!TextUtils.isEmpty(userDTO.getResult().getId()))
                nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, userDTO.getResult().getId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_SOCIAL_ID, userDTO.getResult().getSocialId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_FIRST_NAME, userDTO.getResult().getFirstName()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LAST_NAME, userDTO.getResult().getLastName()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_EMAIL, userDTO.getResult().getEmail()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PASSWORD, userDTO.getResult().getPassword()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_NOTIFICATION_ID, userDTO.getResult().getNotificationId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_DEVICE_ID, userDTO.getResult().getDeviceId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_DEVICE_TYPE, userDTO.getResult().getDeviceType()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_TYPE, userDTO.getResult().getUserType()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APP_VERSION, userDTO.getResult().getAppVersion()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PHONE_NO, userDTO.getResult().getPhoneNumber()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_COUNTRY_CODE, userDTO.getResult().getCountryCode()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_SSN, userDTO.getResult().getSsnId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LATITUDE, userDTO.getResult().getLatitude()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LONGITUDE, userDTO.getResult().getLongitude()));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();
            // Each image is attached only if its path is non-empty and File.exists() confirms the
            // file is on disk. A path whose file is gone is dropped silently, and the request goes
            // out without that part; the caller is not told.
            if (!TextUtils.isEmpty(userDTO.getResult().getUserImage()) && new File(userDTO.getResult().getUserImage()).exists())
                imageList.add(new BasicNameValuePair(CONST.PN_USER_IMAGE, userDTO.getResult().getUserImage()));

            if (!TextUtils.isEmpty(userDTO.getResult().getLicenseImage()) && new File(userDTO.getResult().getLicenseImage()).exists())
                imageList.add(new BasicNameValuePair(CONST.PN_LICENSE_IMAGE, userDTO.getResult().getLicenseImage()));

            // Request parameters are not logged because they contain the password
            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                // Registration shares parseUser with login, so the reply must fit the same UserDTO
                // shape. Any field the server adds that UserDTO does not declare is lost here.
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Method used to parse the response for
     * login and registration service
     */
    private UserDTO parseUser(String json) {

        // Gson fills UserDTO from JSON keys that match its declared fields. Keys without a
        // matching field are ignored, and missing keys leave fields unset. For an empty string
        // Gson returns null rather than throwing, so an empty body gives a null DTO even on paths
        // that check only for null.
        Gson gson = new Gson();
        UserDTO userDTO = gson.fromJson(json.toString(), UserDTO.class);
        return userDTO;

    }

    /**
     * Posts the trainer id and page number and, unlike getReviewListNew, parses the reply by hand
     * through parseReviewResponse, parseReviewList and parseReview. The result is one UserDTO
     * whose user list holds one UserDTO per review. The null and server-error handling matches
     * login.
     */
    public UserDTO getReviewList(String serviceUrl, String trainerId, String pageNo) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_ID, trainerId));

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PAGE, pageNo));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseReviewResponse(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from SHOW_ERROR and UNEXPEXTED_ERROR, so every path that never overwrites them still
     * returns a flagged DTO; this parser never returns null. JSONTokener.nextValue() is used only
     * to test the top-level type, and the body is then parsed a second time as a JSONObject.
     */
    private UserDTO parseReviewResponse(String response) {
        UserDTO result = new UserDTO();
        result.setSuccess(CONST.SHOW_ERROR);
        result.setMsg(CONST.UNEXPEXTED_ERROR);
        try {
            Object object = new JSONTokener(response).nextValue();
            if (object instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(response);
                // The server's success and msg replace the defaults only when their keys exist. A
                // body of {} keeps SHOW_ERROR and UNEXPEXTED_ERROR and gets no user list.
                if (jsonObject.has("success"))
                    result.setSuccess(jsonObject.getString("success"));
                if (jsonObject.has("msg"))
                    result.setMsg(jsonObject.getString("msg"));
                if (jsonObject.has("result")) {
                    // getString on an array value returns the array's JSON text, so the nested
                    // list reaches parseReviewList as a string and is parsed again there.
                    String data = jsonObject.getString("result");
                    UserDTO dto = parseReviewList(data);
                    if (dto != null) {
                        // The list is copied only when parseReviewList reports SUCCESS_1, which it
                        // does for any JSON array, whatever the outer success says. For example, a
                        // result holding two review objects gives a two-entry list next to the
                        // server's own success and msg. If result is not an array, the inner
                        // SHOW_ERROR and UNEXPECTED_RESPONSE message replace the server's success
                        // and msg.
                        if (dto.getSuccess().equalsIgnoreCase(CONST.SUCCESS_1))
                            result.setUserList(dto.getUserList());
                        else {
                            result.setSuccess(dto.getSuccess());
                            result.setMsg(dto.getMsg());
                        }
                    }
                }
            } else {
                // A top-level array, string or number ends here. The body is appended to the
                // message so the text that came back can be shown or logged by the caller.
                result.setSuccess(CONST.SHOW_ERROR);
                result.setMsg(CONST.UNEXPECTED_RESPONSE + "\nResponse : " + response);
            }
        } catch (Exception e) {
            // A malformed body makes JSONTokener or JSONObject throw and lands here. The raw
            // response is again kept in msg after the exception text.
            e.printStackTrace();
            result.setSuccess(CONST.SHOW_ERROR);
            result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage() + "\nResponse : " + response);
        }

        return result;

    }

    /**
     * Takes the text of a JSON array, not a full response. Each element is read back as a string
     * and parsed on its own, so one bad element drops only itself. Example: [{"member_name":"A"},
     * 7] gives element 1 as "7", which is not an object; parseReview flags it SHOW_ERROR, it is
     * skipped, and the list has one entry. An empty array gives an empty list with SUCCESS_1, not
     * null.
     */
    public UserDTO parseReviewList(String dataList) {
        UserDTO result = new UserDTO();
        try {
            Object object = new JSONTokener(dataList).nextValue();
            if (object instanceof JSONArray) {
                ArrayList<UserDTO> list = new ArrayList<UserDTO>();
                JSONArray jsonArray = new JSONArray(dataList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String data = jsonArray.getString(i);
                    UserDTO dto = parseReview(data);
                    if (dto != null) {
                        // parseReview always sets a success value, so this equals call never meets
                        // null. Only entries flagged SUCCESS_1 are kept, and they stay in the
                        // order the server sent them.
                        if (dto.getSuccess().equals(CONST.SUCCESS_1)) {
                            list.add(dto);
                        }
                    }
                }
                // The list is set even when every element was skipped. Callers therefore see
                // SUCCESS_1 with an empty list rather than an error when no element was an object.
                result.setUserList(list);
                result.setSuccess(CONST.SUCCESS_1);
            } else {
                result.setSuccess(CONST.SHOW_ERROR);
                result.setMsg(CONST.UNEXPECTED_RESPONSE + "\nResponse : " + dataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(CONST.SHOW_ERROR);
            result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage() + "\nResponse : " + dataList);
        }
        return result;
    }

    /**
     * Copies up to four member fields from one review object; each key is optional. An object with
     * none of these keys still counts as SUCCESS_1 and yields an entry whose four fields are
     * unset. getString turns a numeric value into text, so member_review 4.5 arrives as "4.5".
     */
    private UserDTO parseReview(String data) {
        UserDTO dto = new UserDTO();
        dto.setSuccess(CONST.SHOW_ERROR);
        dto.setMsg(CONST.UNEXPEXTED_ERROR);
        try {
            Object object = new JSONTokener(data).nextValue();
            if (object instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.has("member_name"))
                    dto.setMemberName(jsonObject.getString("member_name"));

                if (jsonObject.has("member_image"))
                    dto.setMemberImage(jsonObject.getString("member_image"));

                if (jsonObject.has("member_review"))
                    dto.setMemberReview(jsonObject.getString("member_review"));

                if (jsonObject.has("member_comment"))
                    dto.setMemberComment(jsonObject.getString("member_comment"));

                dto.setSuccess(CONST.SUCCESS_1);
            } else {
                // Elements that are not objects end here with the EXCEPTION text. parseReviewList
                // discards any entry not flagged SUCCESS_1, so this message never reaches a caller
                // through that path.
                dto.setSuccess(CONST.SHOW_ERROR);
                dto.setMsg(CONST.EXCEPTION + "\nResponse : " + data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dto.setSuccess(CONST.SHOW_ERROR);
            dto.setMsg(CONST.EXCEPTION + "\n" + e.getMessage() + "\nResponse : " + data);
        }
        return dto;
    }

    /**
     * Sends the new number and its country code, with the account id under PN_ID rather than
     * PN_USER_ID. The reply is mapped onto UserDTO exactly as login does, including the null and
     * server-error outcomes.
     */
    public UserDTO changePhone(String serviceUrl, String id, String countryCode, String phoneNumber) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PHONE_NO, phoneNumber));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_COUNTRY_CODE, countryCode));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ID, id));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * User id, promo code and amount are all sent as strings; the amount is not validated or
     * formatted here. The reply goes through parseUser, so only values that UserDTO declares
     * survive parsing.
     */
    public UserDTO getPromoCode(String serviceUrl, String id, String promo_code, String amount) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PROMO_CODE, promo_code));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_AMOUNT, amount));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same request shape as getPromoCode but with a gift code and no amount. The outcome is read
     * from the parsed UserDTO, and null means no body, a parse failure or an exception.
     */
    public UserDTO getRedeemGiftCode(String serviceUrl, String id, String gift_code) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_GIFT_CODE, gift_code));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only the id under PN_ID, the same key verifyPhone uses, so both calls must be given
     * the same kind of id.
     */
    public UserDTO resendCode(String serviceUrl, String id) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ID, id));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the five profile values exactly as passed. A null argument is handed to
     * BasicNameValuePair untouched, and how it is encoded is up to doPostAndExecute. The reply is
     * parsed as a full UserDTO.
     */
    public UserDTO completeProfile(String serviceUrl, String id, String about, String gender, String dob, String name) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ABOUT, about));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_GENDER, gender));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_DOB, dob));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_NAME, name));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only the email, so it works without a user id. The success and msg of the parsed
     * UserDTO tell the caller whether the server accepted the address.
     */
    public UserDTO forgotPassword(String serviceUrl, String email) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_EMAIL, email));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the id under PN_ID and the entered code under PN_MOBILE_VERIFY_CODE. Whether the code
     * matched is read from the success field of the parsed UserDTO.
     */
    public UserDTO verifyPhone(String serviceUrl, String id, String code) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_MOBILE_VERIFY_CODE, code));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses GET_TYPE. When the server-error marker is found it returns an AddressDTO with only
     * SUCCESS_0 set and no msg, so the body text is not available to the caller. A null body, a
     * Gson failure or any exception returns null.
     */
    public AddressDTO addressList(String serviceUrl, String id) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    AddressDTO dto = new AddressDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    return dto;
                }
                return parseAddress(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GET request with user id and appointment id. When the error marker is found it returns a
     * ViewApplicantDTO with SUCCESS_0 and no msg. A null body or an exception returns null.
     */
    public ViewApplicantDTO viewApplicants(String serviceUrl, String id, String appointmentId) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointmentId));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    ViewApplicantDTO dto = new ViewApplicantDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    return dto;
                }
                return parseViewApplicant(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the body straight onto ViewApplicantDTO with Gson; JSON keys with no matching field are
     * ignored and missing keys stay unset.
     */
    private ViewApplicantDTO parseViewApplicant(String json) {

        Gson gson = new Gson();
        ViewApplicantDTO applicantDTO = gson.fromJson(json.toString(), ViewApplicantDTO.class);
        return applicantDTO;

    }

    /**
     * Gson mapping into AddressDTO, shared by addressList only; an empty body gives null from
     * Gson.
     */
    private AddressDTO parseAddress(String json) {

        Gson gson = new Gson();
        AddressDTO userDTO = gson.fromJson(json.toString(), AddressDTO.class);
        return userDTO;

    }

    /**
     * Sends every field of one AddressDTO.Result, address id included. The reply is read as a
     * UserDTO, not an AddressDTO, so this method never returns the stored address; to see it the
     * list has to be fetched again with addressList.
     */
    public UserDTO addAddress(String serviceUrl, AddressDTO.Result addressDto) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ADDRESS_ID, addressDto.getAddressId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ADDRESS, addressDto.getAddress()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ADDRESS_TYPE, addressDto.getAddressType()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, addressDto.getUserId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APT_OR_ROOM, addressDto.getAppartmentRoom()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ZIP_CODE, addressDto.getZipcode()));
            // Concatenating with "" turns whatever type the getter returns into text. A null
            // reference becomes the four characters "null", and those are what the coordinate
            // parameter then carries.
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LATITUDE, "" + addressDto.getAddressLat()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LONGITUDE, "" + addressDto.getAddressLong()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_COUNTRY, addressDto.getCountry()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CITY, addressDto.getCity()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_STATE, addressDto.getState()));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * GET request with the user id only. When the error marker is found it returns a CardDTO with
     * SUCCESS_0 and no msg; a null body or an exception gives null.
     */
    public CardDTO cardList(String serviceUrl, String id) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    CardDTO dto = new CardDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    return dto;
                }
                return parseCards(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The id argument is the user id; all card fields come from cardDTO. A null cardDTO or a null
     * expiry year throws inside the try and makes the method return null before any request is
     * made.
     */
    public CardDTO addCard(String serviceUrl, String id, CardDTO cardDTO) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CARD_NUMBER, cardDTO.getCardNumber()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CARD_HOLDER_NAME, cardDTO.getCardHolderName()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_EXP_MONTH, cardDTO.getExpMonth()));
            // Only the last two characters of the expiry year are sent: "1234" becomes
            // substring(2, 4), which is "34". A year shorter than two characters makes substring
            // throw StringIndexOutOfBoundsException; it is caught, and the method returns null
            // without contacting the server.
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_EXP_YEAR, cardDTO.getExpYear().substring(cardDTO.getExpYear().length() - 2, cardDTO.getExpYear().length())));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CVV, cardDTO.getCvv()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            // Request parameters are not logged because they contain the card data
            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    CardDTO dto = new CardDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    return dto;
                }
                // The reply goes through parseCards, the same CardDTO mapping cardList uses, so a
                // successful add comes back in the same shape as a list reply.
                return parseCards(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public CardDTO deleteCard(String serviceUrl, String id, String UserId) {
        CardDTO result;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CARD_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_NOTIFICATION_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, UserId));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            // There is no server-error marker check here. A null or empty body returns null. A
            // non-JSON body makes Gson throw, and the catch turns that into a SUCCESS_0 DTO whose
            // msg starts with CONST.EXCEPTION.
            if (response != null && !response.equals("")) {
                result = parseCards(response);
            } else
                result = null;

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the login pattern, an exception here still gives the caller a DTO. So a null
            // result from deleteCard means only that the body was null or empty.
            result = new CardDTO();
            result.setSuccess(CONST.SUCCESS_0);
            result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Shared by cardList, addCard, deleteCard and addFriend, so CardDTO has to declare every field
     * any of those replies carries, or Gson drops it silently.
     */
    private CardDTO parseCards(String json) {

        Gson gson = new Gson();
        CardDTO userDTO = gson.fromJson(json.toString(), CardDTO.class);
        return userDTO;

    }


    /**
     * Flattens the whole AppointmentDTO, plus id, full name, image and time zone, into form
     * fields. The image argument is sent as a plain text value in the form, not through imageList,
     * so no file is uploaded. Amounts, tax, promo and wallet figures are sent as the DTO holds
     * them; nothing is recomputed here.
     */
    public UserDTO bookAnAppointment(String serviceUrl, String id, String fullName, String image, String timezone, AppointmentDTO appointment) {
        UserDTO result;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_FULL_NAME, fullName));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_IMAGE, image));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_SESSION_TYPE, appointment.getSessionType()));

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_DURATION, appointment.getDuration()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WORKOUT_TYPE_ID, appointment.getWorkoutTypeId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WORKOUT_TYPE, appointment.getWorkoutType()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_PREFERENCE, appointment.getTrainerPreference()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_STAIRS, appointment.getStairs()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_EQUIPMENT, appointment.getEquipment()));

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PETS, appointment.getPets()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_GOALS, appointment.getGoals()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PARKING_NOTES, appointment.getParkingNotes()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_MEDICAL_HISTORY, appointment.getMedicalHistory()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_AVAILABLE_START_TIME, appointment.getAvailableStartTime()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CARD_ID, appointment.getCardId()));

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LAST4, appointment.getLast4()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_BRAND, appointment.getBrand()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ADDRESS, appointment.getAddress()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ADDRESS_LAT, appointment.getAddressLat()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ADDRESS_LONG, appointment.getAddressLong()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ADDRESS_ID, appointment.getAddressId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ZIP_CODE, appointment.getZipcode()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ADDRESS_TYPE, appointment.getAddressType()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APARTMENT_ROOM, appointment.getAppartmentRoom()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_COUNTRY, appointment.getCountry()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_STATE, appointment.getState()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CITY, appointment.getCity()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_AMOUNT, appointment.getAmount()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TAX_PERCENTAGE, appointment.getTax()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TAX_AMOUNT, appointment.getTaxAmount()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TOTAL_AMOUNT, appointment.getTotalAmount()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_ID, appointment.getTrainerId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_IMAGE, appointment.getTrainerImage()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_NAME, appointment.getTrainerName()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PROMO_CODE, appointment.getPromoCode()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PROMO_AMOUNT, appointment.getPromoAmount()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CODE_TYPE, appointment.getCodeType()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WALLET_BALANCE, appointment.getWalletBalance()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WALLET_USED, appointment.getWalletUsed()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WALLET_USED_AMOUNT, appointment.getWalletUsedAmount()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_DEVICE_TYPE, appointment.getDeviceType()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_SESSION_MODE, appointment.getSessionMode()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_FITNESS_LEVEL, appointment.getFitness()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_IS_SPLIT, appointment.getIsSplit()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_SPIT_EMAIL, appointment.getSplitEmail()));
            // The time zone comes from the argument, not from the appointment, and is the last
            // pair added.
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TIMEZONE, timezone));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            // Same handling as deleteCard: a null or empty body gives null, there is no marker
            // check, and a Gson failure becomes a SUCCESS_0 DTO with the exception message through
            // the catch below.
            if (response != null && !response.equals("")) {
                result = parseUser(response);
            } else
                result = null;

        } catch (Exception e) {
            e.printStackTrace();
            result = new UserDTO();
            result.setSuccess(CONST.SUCCESS_0);
            result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
        }
        return result;
    }


    /**
     * Sends only session type, duration and workout type, using GET_TYPE; every other
     * AppointmentDTO field is ignored. A null or empty body gives null, and an exception gives a
     * SUCCESS_0 AppointmentCalculationDTO.
     */
    public AppointmentCalculationDTO appointmentCalculation(String serviceUrl, AppointmentDTO appointment) {
        AppointmentCalculationDTO result;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();


            nameValuePairs.add(new BasicNameValuePair(CONST.PN_SESSION_TYPE, appointment.getSessionType()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_DURATION, appointment.getDuration()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WORKOUT_TYPE, appointment.getWorkoutType()));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null && !response.equals("")) {
                result = parseAppointmentCalculation(response);
            } else
                result = null;

        } catch (Exception e) {
            e.printStackTrace();
            result = new AppointmentCalculationDTO();
            result.setSuccess(CONST.SUCCESS_0);
            result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Gson mapping into AppointmentCalculationDTO; a missing key leaves the matching field unset
     * instead of failing the parse.
     */
    private AppointmentCalculationDTO parseAppointmentCalculation(String json) {
        Gson gson = new Gson();
        AppointmentCalculationDTO calculationDTO = gson.fromJson(json.toString(), AppointmentCalculationDTO.class);
        return calculationDTO;
    }

    /**
     * Posts the user id with latitude and longitude as strings and maps the reply onto
     * DeliveryMapDTO. A null or empty body gives null; an exception, including a Gson failure,
     * gives a SUCCESS_0 DTO with CONST.EXCEPTION in msg.
     */
    public DeliveryMapDTO bookingRequests(String serviceUrl, String userId, String latitude, String longitude) {
        DeliveryMapDTO result;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, userId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LATITUDE, latitude));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LONGITUDE, longitude));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null && !response.equals("")) {
                result = parseBookingRequests(response);
            } else
                result = null;

        } catch (Exception e) {
            e.printStackTrace();
            result = new DeliveryMapDTO();
            result.setSuccess(CONST.SUCCESS_0);
            result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Plain Gson mapping; DeliveryMapDTO has to declare the fields the booking-requests reply
     * uses.
     */
    private DeliveryMapDTO parseBookingRequests(String json) {

        Gson gson = new Gson();
        DeliveryMapDTO userDTO = gson.fromJson(json.toString(), DeliveryMapDTO.class);
        return userDTO;

    }

    /**
     * Posts coordinates and user id and maps the reply onto NearByTrainerDTO. A null or empty body
     * gives null, and any exception gives a SUCCESS_0 DTO rather than null, so callers have to
     * handle both.
     */
    public NearByTrainerDTO nearTrainer(String serviceUrl, String latitude, String longitude, String userId) {
        NearByTrainerDTO result;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LATITUDE, latitude));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LONGITUDE, longitude));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, userId));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null && !response.equals("")) {
                result = parseNearTrainer(response);
            } else
                result = null;

        } catch (Exception e) {
            e.printStackTrace();
            result = new NearByTrainerDTO();
            result.setSuccess(CONST.SUCCESS_0);
            result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Plain Gson mapping into NearByTrainerDTO; an unexpected JSON type for a declared field
     * throws, and nearTrainer's catch handles that.
     */
    private NearByTrainerDTO parseNearTrainer(String json) {

        Gson gson = new Gson();
        NearByTrainerDTO userDTO = gson.fromJson(json.toString(), NearByTrainerDTO.class);
        return userDTO;

    }

    /**
     * GET request with an empty form and, unlike most calls here, no header pair. The reply is
     * parsed by hand, keeping success, msg and result as strings.
     */
    public TestAndPolicyDTO termsAndConditions(String serviceUrl) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    TestAndPolicyDTO dto = new TestAndPolicyDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parsetermsAndConditions(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same request and parser as termsAndConditions; only serviceUrl differs, so the URL alone
     * decides which text comes back.
     */
    public TestAndPolicyDTO faq(String serviceUrl) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    TestAndPolicyDTO dto = new TestAndPolicyDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parsetermsAndConditions(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads result with getString, so an object or array result arrives as its JSON text in one
     * String. A non-object body or a parse exception returns a DTO whose fields were never set,
     * not null and not a flagged error. The caller then sees a DTO with no success value.
     */
    private TestAndPolicyDTO parsetermsAndConditions(String json) {

        TestAndPolicyDTO testAndPolicyDTO = new TestAndPolicyDTO();

        try {
            Object object = new JSONTokener(json).nextValue();
            if (object instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("success"))
                    testAndPolicyDTO.setSuccess(jsonObject.getString("success"));
                if (jsonObject.has("msg"))
                    testAndPolicyDTO.setMsg(jsonObject.getString("msg"));
                if (jsonObject.has("result"))
                    testAndPolicyDTO.setResult(jsonObject.getString("result"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return testAndPolicyDTO;

    }

    /**
     * Third caller of parsetermsAndConditions; the request, null handling and server-error
     * handling are the same as termsAndConditions and faq.
     */
    public TestAndPolicyDTO privacyPolicy(String serviceUrl) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    TestAndPolicyDTO dto = new TestAndPolicyDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parsetermsAndConditions(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null. A null body gives SHOW_ERROR with CONST.RESPONSE_NULL, the server-error
     * marker gives SHOW_ERROR with the body, and any exception, including a Gson failure, gives
     * SHOW_ERROR with the exception message.
     */
    public AboutAppDTO aboutApp(String serviceUrl) {
        AboutAppDTO result;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    result = new AboutAppDTO();
                    result.setSuccess(CONST.SHOW_ERROR);
                    result.setMsg(response);
                } else
                    result = parseAboutApp(response);
            } else {
                result = new AboutAppDTO();
                result.setSuccess(CONST.SHOW_ERROR);
                result.setMsg(CONST.RESPONSE_NULL);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = new AboutAppDTO();
            result.setSuccess(CONST.SHOW_ERROR);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    /**
     * Gson mapping into AboutAppDTO; an empty body would give null here, and aboutApp would pass
     * that null on.
     */
    private AboutAppDTO parseAboutApp(String json) {
        Gson gson = new Gson();
        AboutAppDTO aboutAppDTO = gson.fromJson(json.toString(), AboutAppDTO.class);
        return aboutAppDTO;
    }


    /**
     * Posts user id, title, email and query with no headers. The reply goes through parseSupport,
     * which keeps only success and msg.
     */
    public UserDTO support(String serviceUrl, String user_id, String sTitle, String sEmail, String sQuery) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TITLE, sTitle));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_EMAIL, sEmail));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_QUERY, sQuery));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseSupport(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only success and msg; anything else in the body is dropped. A non-object or malformed
     * body leaves a freshly built UserDTO with no success value rather than an error flag.
     */
    private UserDTO parseSupport(String json) {

        UserDTO userDTO = new UserDTO();

        try {
            Object object = new JSONTokener(json).nextValue();
            if (object instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("success"))
                    userDTO.setSuccess(jsonObject.getString("success"));
                if (jsonObject.has("msg"))
                    userDTO.setMsg(jsonObject.getString("msg"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDTO;

    }


    /**
     * Posts user id, setting type and status as strings. The reply is reduced to success and msg
     * by parseSettings, so no updated settings are returned.
     */
    public UserDTO settings(String serviceUrl, String user_id, String type, String status) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TYPE, type));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_STATUS, status));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseSettings(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same reading as parseSupport: only success and msg, copied when present. Errors leave an
     * empty DTO, and only the printed stack trace records them.
     */
    private UserDTO parseSettings(String json) {

        UserDTO userDTO = new UserDTO();

        try {
            Object object = new JSONTokener(json).nextValue();
            if (object instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("success"))
                    userDTO.setSuccess(jsonObject.getString("success"));
                if (jsonObject.has("msg"))
                    userDTO.setMsg(jsonObject.getString("msg"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDTO;

    }

    /**
     * Returns the parsed FAQ list. It returns a SHOW_ERROR DTO when the body contains
     * CONST.SERVER_ERROR or on any exception. It returns null on a null body.
     */
    public FaqListDTO faqList(String serviceUrl, String page, String search) {
        // Page and search text are both posted; a null search value is passed on untouched. A Gson
        // failure inside parseFaqList also lands in this method's catch, so it gives SHOW_ERROR
        // with the exception message, not null.
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PAGE, page));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_SEARCH, search));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    FaqListDTO dto = new FaqListDTO();
                    dto.setSuccess(CONST.SHOW_ERROR);
                    dto.setMsg(response);
                    return dto;
                }
                return parseFaqList(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
            FaqListDTO result = new FaqListDTO();
            result.setSuccess(CONST.SHOW_ERROR);
            result.setMsg(e.getMessage());
            return result;
        }
        return null;
    }

    /**
     * Gson mapping into FaqListDTO; an empty body gives null, which faqList returns as is.
     */
    private FaqListDTO parseFaqList(String json) {

        Gson gson = new Gson();
        FaqListDTO faqListDTO = gson.fromJson(json.toString(), FaqListDTO.class);
        return faqListDTO;

    }

    /**
     * A null body gives null, the server-error marker gives SHOW_ERROR with the body, and an
     * exception gives SHOW_ERROR with its message. The page number is sent as a string, so paging
     * arithmetic stays with the caller.
     */
    public NotificationListDTO notificationList(String serviceUrl, String user_id, String pageNo) {
        NotificationListDTO dto;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PAGE, pageNo));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    dto = new NotificationListDTO();
                    dto.setSuccess(CONST.SHOW_ERROR);
                    dto.setMsg(response);
                } else
                    dto = parseNotificationList(response);


            } else
                dto = null;
        } catch (Exception e) {
            e.printStackTrace();
            dto = new NotificationListDTO();
            dto.setSuccess(CONST.SHOW_ERROR);
            dto.setMsg(e.getMessage());
        }
        return dto;
    }

    /**
     * Gson mapping into NotificationListDTO; an exception from here reaches notificationList's
     * catch and becomes SHOW_ERROR.
     */
    private NotificationListDTO parseNotificationList(String json) {
        Gson gson = new Gson();
        NotificationListDTO notificationListDTO = gson.fromJson(json.toString(), NotificationListDTO.class);
        return notificationListDTO;
    }

    /**
     * Sends user id, old password and new password. The reply is reduced to success and msg by
     * parseChangePassword; other outcomes follow the login pattern.
     */
    public UserDTO changePassword(String serviceUrl, String user_id, String old_password, String new_password) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_OLD_PASSWORD, old_password));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_NEW_PASSWORD, new_password));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            // Request parameters are not logged because they contain the passwords
            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseChangePassword(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only success and msg. A non-object or malformed body returns an empty UserDTO rather
     * than null, so a null from changePassword comes only from a null body or an exception there.
     */
    private UserDTO parseChangePassword(String json) {

        UserDTO userDTO = new UserDTO();

        try {
            Object object = new JSONTokener(json).nextValue();
            if (object instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("success"))
                    userDTO.setSuccess(jsonObject.getString("success"));
                if (jsonObject.has("msg"))
                    userDTO.setMsg(jsonObject.getString("msg"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDTO;

    }

    /**
     * Takes twenty positional String parameters, so two swapped arguments still compile and are
     * sent under the wrong keys. Every parameter except serviceUrl and profileImage becomes a form
     * field, eighteen in all. profileImage goes only into the image list.
     */
    public UserDTO editBankInfo(String serviceUrl, String user_id, String bank_name, String account_holder_first_name,
                                String account_holder_last_name, String account_number, String routing_number, String ssnNo, String country,
                                String countryId, String countryshortCode, String state, String stateId, String stateshortCode, String city,
                                String zipcode, String address, String fullName, String profileImage, String dob) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_BANK_NAME, bank_name));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ACCOUNT_HOLDER_FIRST_NAME, account_holder_first_name));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ACCOUNT_HOLDER_LAST_NAME, account_holder_last_name));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ACCOUNT_NUMBER, account_number));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ROUTING_NUMBER, routing_number));

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_SSN_NO, ssnNo));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_COUNTRY_NAME, country));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_COUNTRY_ID, countryId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_COUNTRY_SHORT_CODE, countryshortCode));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_STATE_NAME, state));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_STATE_ID, stateId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_STATE_SHORT_CODE, stateshortCode));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CITY_NAME, city));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ZIP_CODE, zipcode));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ADDRESS_LINE1, address));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_FULL_NAME, fullName));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_DOB, dob));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            // The image is attached only when its path is non-empty and the file exists. Otherwise
            // the bank details are still sent, without any file.
            if (!TextUtils.isEmpty(profileImage) && new File(profileImage).exists())
                imageList.add(new BasicNameValuePair(CONST.PN_LICENSE_IMAGE, profileImage));


            // Request parameters are not logged because they contain account and SSN numbers
            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseEditBankInfo(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only success and msg, like the other hand-written status parsers. Errors give an empty
     * DTO and a printed stack trace.
     */
    private UserDTO parseEditBankInfo(String json) {

        UserDTO userDTO = new UserDTO();

        try {
            Object object = new JSONTokener(json).nextValue();
            if (object instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("success"))
                    userDTO.setSuccess(jsonObject.getString("success"));
                if (jsonObject.has("msg"))
                    userDTO.setMsg(jsonObject.getString("msg"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDTO;

    }

    /**
     * Takes the inner UserDTO.Result directly, with the user id as a separate argument. It sends
     * names, SSN and user type, and attaches each image only when its file exists on disk. The
     * reply goes through parseUser, so a successful call returns the full updated user.
     */
    public UserDTO editProfileTrainer(String serviceUrl, String user_id, UserDTO.Result userDTO) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_FIRST_NAME, userDTO.getFirstName()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LAST_NAME, userDTO.getLastName()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_SSN, userDTO.getSsnId()));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_TYPE, userDTO.getUserType()));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();
            if (!TextUtils.isEmpty(userDTO.getUserImage()) && new File(userDTO.getUserImage()).exists())
                imageList.add(new BasicNameValuePair(CONST.PN_USER_IMAGE, userDTO.getUserImage()));

            if (!TextUtils.isEmpty(userDTO.getLicenseImage()) && new File(userDTO.getLicenseImage()).exists())
                imageList.add(new BasicNameValuePair(CONST.PN_LICENSE_IMAGE, userDTO.getLicenseImage()));


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the raw body text unparsed. The request itself is made by makeGetRequestXml with the
     * URL alone.
     */
    public String getXmlFromUrl(String url) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;
            nameValuePairs = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Apikey", "test"));
            Log.i(TAG, "completeUrl= " + url);
            Log.i(TAG, "nameValuePairs= " + nameValuePairs);
            Log.i(TAG, "imageList= " + imageList);
            Log.i(TAG, "headers= " + headers);
            String s = makeGetRequestXml(url);
            Log.i(TAG, "response XmlFromUrl= " + s);
            // A null body falls through to the final return null, so null means either no body or
            // an exception.
            if (s != null) {
                return s;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No server-error marker check here: any non-null body goes straight to parseUser. A non-JSON
     * body makes Gson throw and the method returns null.
     */
    public UserDTO sendChatNotificationIphone(String serviceUrl, String userId) {
        try {

            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, userId));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Apikey", "test"));


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "updateSettings= " + response);

            if (response != null) {
                return parseUser(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null outcomes are reversed compared with the login pattern. A null body gives SHOW_ERROR
     * with CONST.RESPONSE_NULL, the marker gives SHOW_ERROR with the body, and only an exception,
     * including a Gson failure, gives null.
     */
    public UserDTO deleteAccount(String serviceUrl, String userId) {
        UserDTO dto;
        try {

            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, userId));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Apikey", "test"));


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "updateSettings= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    dto = new UserDTO();
                    dto.setSuccess(CONST.SHOW_ERROR);
                    dto.setMsg(response);
                } else
                    dto = parseUser(response);
            } else {
                dto = new UserDTO();
                dto.setSuccess(CONST.SHOW_ERROR);
                dto.setMsg(CONST.RESPONSE_NULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dto = null;
        }
        return dto;
    }

    /**
     * GET request with no form fields and no headers. Like aboutApp it never returns null: null
     * body, marker and exception each give a SHOW_ERROR DTO with a matching message.
     */
    public InviteFriendsDTO inviteFriends(String serviceUrl) {
        InviteFriendsDTO result;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    result = new InviteFriendsDTO();
                    result.setSuccess(CONST.SHOW_ERROR);
                    result.setMsg(response);
                } else
                    result = parseInviteFriends(response);
            } else {
                result = new InviteFriendsDTO();
                result.setSuccess(CONST.SHOW_ERROR);
                result.setMsg(CONST.RESPONSE_NULL);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = new InviteFriendsDTO();
            result.setSuccess(CONST.SHOW_ERROR);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    /**
     * Gson mapping into InviteFriendsDTO; an empty body would give null, which inviteFriends would
     * return despite its other non-null paths.
     */
    private InviteFriendsDTO parseInviteFriends(String json) {
        Gson gson = new Gson();
        InviteFriendsDTO inviteFriendsDTO = gson.fromJson(json.toString(), InviteFriendsDTO.class);
        return inviteFriendsDTO;
    }

    /**
     * Posts user id and coordinates without logging the request or the response. The outcomes
     * follow the login pattern: SUCCESS_0 on the marker, otherwise parseUser, and null on a null
     * body or an exception.
     */
    public UserDTO updateLocation(String serviceUrl, String id, String latitude, String longitude) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LATITUDE, latitude));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LONGITUDE, longitude));


            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the user id only. A null body gives null, the marker gives SHOW_ERROR with the body,
     * and an exception gives SHOW_ERROR with its message. The reply is mapped onto
     * MyEarningsListDTO.
     */
    public MyEarningsListDTO myEarningsList(String serviceUrl, String user_id) {
        MyEarningsListDTO dto;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    dto = new MyEarningsListDTO();
                    dto.setSuccess(CONST.SHOW_ERROR);
                    dto.setMsg(response);
                } else
                    dto = parseMyEarningsList(response);


            } else
                dto = null;
        } catch (Exception e) {
            e.printStackTrace();
            dto = new MyEarningsListDTO();
            dto.setSuccess(CONST.SHOW_ERROR);
            dto.setMsg(e.getMessage());
        }
        return dto;
    }


    /**
     * Adds week and year as strings to the user id; their format is whatever the caller passes.
     * The outcomes match myEarningsList, but the reply maps onto MyEarningsNewListDTO.
     */
    public MyEarningsNewListDTO myEarningsWeek(String serviceUrl, String user_id, String week, String year) {
        MyEarningsNewListDTO dto;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WEEK, week));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_YEAR, year));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    dto = new MyEarningsNewListDTO();
                    dto.setSuccess(CONST.SHOW_ERROR);
                    dto.setMsg(response);
                } else
                    dto = parseMyEarningsWeekList(response);


            } else
                dto = null;
        } catch (Exception e) {
            e.printStackTrace();
            dto = new MyEarningsNewListDTO();
            dto.setSuccess(CONST.SHOW_ERROR);
            dto.setMsg(e.getMessage());
        }
        return dto;
    }

    /**
     * Gson mapping into MyEarningsNewListDTO, used only by myEarningsWeek.
     */
    private MyEarningsNewListDTO parseMyEarningsWeekList(String json) {
        Gson gson = new Gson();
        MyEarningsNewListDTO notificationListDTO = gson.fromJson(json.toString(), MyEarningsNewListDTO.class);
        return notificationListDTO;
    }


    /**
     * Gson mapping into MyEarningsListDTO, used only by myEarningsList.
     */
    private MyEarningsListDTO parseMyEarningsList(String json) {
        Gson gson = new Gson();
        MyEarningsListDTO notificationListDTO = gson.fromJson(json.toString(), MyEarningsListDTO.class);
        return notificationListDTO;
    }

    /**
     * Posts the user id and a list date string and maps the reply onto TrainerBookingDTO. The
     * outcomes match myEarningsList: null only for a null body, SHOW_ERROR for the marker or an
     * exception.
     */
    public TrainerBookingDTO myEarningsRequest(String serviceUrl, String user_id, String list_date) {
        TrainerBookingDTO dto;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LIST_DATE, list_date));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    dto = new TrainerBookingDTO();
                    dto.setSuccess(CONST.SHOW_ERROR);
                    dto.setMsg(response);
                } else
                    dto = parseMyEarningsRequest(response);


            } else
                dto = null;
        } catch (Exception e) {
            e.printStackTrace();
            dto = new TrainerBookingDTO();
            dto.setSuccess(CONST.SHOW_ERROR);
            dto.setMsg(e.getMessage());
        }
        return dto;
    }

    /**
     * Gson mapping into TrainerBookingDTO; an exception from here is caught by myEarningsRequest
     * and becomes SHOW_ERROR.
     */
    private TrainerBookingDTO parseMyEarningsRequest(String json) {
        Gson gson = new Gson();
        TrainerBookingDTO notificationListDTO = gson.fromJson(json.toString(), TrainerBookingDTO.class);
        return notificationListDTO;
    }

    /**
     * Posts the user id and maps the reply onto BankDTO. Unlike addressList and cardList, the
     * marker branch here keeps the body in msg. A null body or an exception returns null.
     */
    public BankDTO getBankInfo(String serviceUrl, String id) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    BankDTO dto = new BankDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseBank(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gson mapping into BankDTO; a body whose field types differ from BankDTO throws and makes
     * getBankInfo return null.
     */
    private BankDTO parseBank(String json) {
        Gson gson = new Gson();
        BankDTO bankDTO = gson.fromJson(json.toString(), BankDTO.class);
        return bankDTO;
    }

    /**
     * Posts the user id and maps the reply onto ShareDTO. The marker gives SUCCESS_0 with the body
     * as msg; a null body or an exception gives null.
     */
    public ShareDTO getReferalCode(String serviceUrl, String id) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    ShareDTO dto = new ShareDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseShare(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gson mapping into ShareDTO, used only by getReferalCode.
     */
    private ShareDTO parseShare(String json) {
        Gson gson = new Gson();
        ShareDTO shareDTO = gson.fromJson(json.toString(), ShareDTO.class);
        return shareDTO;
    }

    /**
     * GET request with the user id. A null body gives null, and the marker or an exception gives
     * SHOW_ERROR; the reply maps onto MemberDetailDTO.
     */
    public MemberDetailDTO memberDetail(String serviceUrl, String user_id) {
        MemberDetailDTO dto;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    dto = new MemberDetailDTO();
                    dto.setSuccess(CONST.SHOW_ERROR);
                    dto.setMsg(response);
                } else
                    dto = parseMemberDetail(response);


            } else
                dto = null;
        } catch (Exception e) {
            e.printStackTrace();
            dto = new MemberDetailDTO();
            dto.setSuccess(CONST.SHOW_ERROR);
            dto.setMsg(e.getMessage());
        }
        return dto;
    }

    /**
     * Gson mapping into MemberDetailDTO; an empty body gives null, which memberDetail returns.
     */
    private MemberDetailDTO parseMemberDetail(String json) {
        Gson gson = new Gson();
        MemberDetailDTO notificationListDTO = gson.fromJson(json.toString(), MemberDetailDTO.class);
        return notificationListDTO;
    }

    /**
     * Unlike getReviewList, this adds a type field, sends a different header pair and maps the
     * reply straight onto ReviewDTO with Gson. The marker gives SUCCESS_0 with the body; a null
     * body or an exception gives null.
     */
    public ReviewDTO getReviewListNew(String serviceUrl, String type, String trainerId, String pageNo) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_ID, trainerId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TYPE, type));

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PAGE, pageNo));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("member_profile_new", "member_profile_new"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    ReviewDTO dto = new ReviewDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseReviewListNew(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gson mapping into ReviewDTO; malformed entries make the whole parse fail, unlike the
     * per-element skipping in parseReviewList.
     */
    private ReviewDTO parseReviewListNew(String json) {
        Gson gson = new Gson();
        ReviewDTO userDTO = gson.fromJson(json.toString(), ReviewDTO.class);
        return userDTO;
    }

    /**
     * Posts user id and medical history text, with the same header pair as getReviewListNew. The
     * reply goes through parseUser and follows the login pattern.
     */
    public UserDTO updateMedicalHistory(String serviceUrl, String userId, String medicalHistory) {
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, userId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_MEDICAL_HISTORY, medicalHistory));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("member_profile_new", "member_profile_new"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();


            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO dto = new UserDTO();
                    dto.setSuccess(CONST.SUCCESS_0);
                    dto.setMsg(response);
                    return dto;
                }
                return parseUser(response);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the friend's email and the logged-in user's email. The reply is read as a CardDTO
     * through parseCards, so CardDTO must declare whatever fields this reply carries. A null or
     * empty body gives null; an exception gives a SUCCESS_0 DTO.
     */
    public CardDTO addFriend(String serviceUrl, String email, String userEmail) {
        CardDTO result;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_EMAIL, email));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LOGIN_EMAIL, userEmail));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null && !response.equals("")) {
                result = parseCards(response);
            } else
                result = null;

        } catch (Exception e) {
            e.printStackTrace();
            result = new CardDTO();
            result.setSuccess(CONST.SUCCESS_0);
            result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Refers to an existing appointment by id instead of resending its details, and adds the
     * payer's email, card, wallet and time zone values. A null or empty body gives null; any
     * exception gives a SUCCESS_0 UserDTO with CONST.EXCEPTION in msg.
     */
    public UserDTO bookAnAppointmentForOtherMember(String serviceUrl, String id, String userEmail, String appointmentId, String walletBalance, String walletUsed, String cardId, String last4, String cardType, String timezone) {
        UserDTO result;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_EMAIL, userEmail));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CARD_ID, cardId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LAST4, last4));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_BRAND, cardType));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WALLET_BALANCE, walletBalance));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WALLET_USED, walletUsed));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointmentId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TIMEZONE, timezone));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null && !response.equals("")) {
                result = parseUser(response);
            } else
                result = null;


        } catch (Exception e) {
            e.printStackTrace();
            result = new UserDTO();
            result.setSuccess(CONST.SUCCESS_0);
            result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Same request as bookAnAppointmentForOtherMember plus memberEmails under PN_REMOVE_EMAIL.
     * That field is one string, so any separator between addresses comes from the caller. Null and
     * exception handling are the same as in that method.
     */
    public UserDTO bookAnAppointmentRemoveMember(String serviceUrl, String id, String userEmail, String appointmentId, String walletBalance, String walletUsed, String cardId, String last4, String cardType, String timezone, String memberEmails) {
        UserDTO result;
        try {
            ArrayList<NameValuePair> nameValuePairs = null;

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_EMAIL, userEmail));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_CARD_ID, cardId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_LAST4, last4));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_BRAND, cardType));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WALLET_BALANCE, walletBalance));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_WALLET_USED, walletUsed));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointmentId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TIMEZONE, timezone));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_REMOVE_EMAIL, memberEmails));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));

            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();

            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);

            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.POST_TYPE);

            Log.i(TAG, "response= " + response);

            if (response != null && !response.equals("")) {
                result = parseUser(response);
            } else
                result = null;


        } catch (Exception e) {
            e.printStackTrace();
            result = new UserDTO();
            result.setSuccess(CONST.SUCCESS_0);
            result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
        }
        return result;
    }
}
