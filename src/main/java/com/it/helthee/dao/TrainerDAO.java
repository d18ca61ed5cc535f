/*
 * Wraps the app's booking, review, payment, favourite and wallet web calls. Each public method
 * packs its arguments into name/value pairs and sends them through the inherited doPostAndExecute,
 * with an empty image list and, except in two methods, an empty header list. It then turns the raw
 * response text into a DTO. A body containing CONST.SERVER_ERROR is never parsed; its text is
 * copied into the DTO's msg with a failure flag. Structured replies are mapped with Gson, while
 * status replies go through small org.json parsers that read only success and msg. Failures are
 * reported in two styles: some methods return null when the response is null or an exception is
 * caught, and others always return a DTO flagged CONST.SHOW_ERROR.
 */
package com.it.helthee.dao;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.it.helthee.dto.TrainerBookingDTO;
import com.it.helthee.dto.TrainerBookingDetailDTO;
import com.it.helthee.dto.TrainerDTO;
import com.it.helthee.dto.TrainerPaymentDetailDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.dto.WalletDTO;
import com.it.helthee.util.CONST;
import com.it.helthee.util.RemoteRequestResponse;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Inherits doPostAndExecute from RemoteRequestResponse. Each public method returns only after that
 * call hands back the response string, so every method here blocks its caller.
 */
public class TrainerDAO extends RemoteRequestResponse {
    /**
     * Log tag for the verbose request logs and info response logs that most methods write;
     * getWalletList and getReceipt write none.
     */
    private static final String TAG = TrainerDAO.class.getSimpleName();
    private String serviceUrl = null;


    /**
     * Fetches one appointment's detail with CONST.GET_TYPE. Returns a Gson-mapped DTO, or a
     * SUCCESS_0 DTO whose msg is the raw body when that body contains CONST.SERVER_ERROR. Returns
     * null when the response is null or any step throws, including malformed JSON inside Gson, so
     * callers must null-check the result.
     */
    public TrainerBookingDetailDTO bookingDetail(String serviceUrl, String userId, String userEmail, String appointmentId) {
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, userId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_EMAIL, userEmail));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointmentId));
            // Both lists go out empty here; doPostAndExecute still takes them as arguments.
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();
            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);
            // The fifth argument picks the request type; most methods in this class differ only in
            // this flag, the parameter set and the parser they use.
            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);
            Log.i(TAG, "response= " + response);
            if (response != null) {
                // A plain substring test, so any body containing the CONST.SERVER_ERROR text, even
                // inside otherwise valid JSON, is reported as a failure and never parsed.
                if (response.contains(CONST.SERVER_ERROR)) {
                    TrainerBookingDetailDTO userDto = new TrainerBookingDetailDTO();
                    userDto.setSuccess(CONST.SUCCESS_0);
                    userDto.setMsg(response);
                    return userDto;
                } else {
                    return parseTrainerBookingDetail(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a null response or a caught exception. Null therefore means transport
        // or parse failure, not a server-reported error.
        return null;
    }

    /**
     * Maps the whole body onto TrainerBookingDetailDTO by field name: unknown JSON keys are
     * ignored and missing ones keep default values. Gson returns null for an empty body and throws
     * on malformed text; bookingDetail's catch turns that exception into null.
     */
    private TrainerBookingDetailDTO parseTrainerBookingDetail(String json) {
        Gson gson = new Gson();
        TrainerBookingDetailDTO notificationListDTO = gson.fromJson(json.toString(), TrainerBookingDetailDTO.class);
        return notificationListDTO;
    }

    /**
     * Sends a trainer's status change for an appointment together with member, booking, full name,
     * comment and review values, using CONST.GET_TYPE. parseChangeStatusByTrainer reads the reply,
     * so only success and msg come back; a null response or an exception gives null.
     */
    public UserDTO changeStatusByTrainer(String serviceUrl, String appointment_id, String user_id, String fullName, String type, String memberId, String bookingId, String comment, String review) {
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointment_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TYPE, type));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_MEMBER_ID, memberId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_BOOKING_ID, bookingId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_FULL_NAME, fullName));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_COMMENT, comment));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_REVIEW, review));
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();
            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);
            // changeStatusByMember sends its change with CONST.POST_TYPE, while this method uses
            // CONST.GET_TYPE.
            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);
            Log.i(TAG, "response= " + response);
            if (response != null) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    UserDTO userDto = new UserDTO();
                    userDto.setSuccess(CONST.SUCCESS_0);
                    userDto.setMsg(response);
                    return userDto;
                } else {
                    // Any reply fields other than success and msg are dropped by this parser.
                    return parseChangeStatusByTrainer(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Member-side counterpart of changeStatusByTrainer. It sends trainer id and trainer image
     * instead of member id, comment and review, uses CONST.POST_TYPE, and shares
     * parseChangeStatusByTrainer for the reply.
     */
    public UserDTO changeStatusByMember(String serviceUrl, String appointment_id, String user_id, String fullName, String type, String trainerId, String bookingId, String trainerImage) {
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointment_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TYPE, type));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_ID, trainerId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_FULL_NAME, fullName));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_BOOKING_ID, bookingId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_IMAGE, trainerImage));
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
                    UserDTO userDto = new UserDTO();
                    userDto.setSuccess(CONST.SUCCESS_0);
                    userDto.setMsg(response);
                    return userDto;
                } else {
                    return parseChangeStatusByTrainer(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts five fields for an appointment (user, appointment, type, trainer and full name). The
     * reply is read as a success/msg pair by parseChangeStatusByTrainer; a null response or an
     * exception gives null.
     */
    public UserDTO completePayment(String serviceUrl, String appointment_id, String user_id, String fullName, String type, String trainerId) {
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointment_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TYPE, type));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_ID, trainerId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_FULL_NAME, fullName));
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
                    UserDTO userDto = new UserDTO();
                    userDto.setSuccess(CONST.SUCCESS_0);
                    userDto.setMsg(response);
                    return userDto;
                } else {
                    return parseChangeStatusByTrainer(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Copies only success and msg from a JSON object reply. JSONTokener.nextValue first checks the
     * top-level value, so an array or a bare value leaves the UserDTO with neither field set.
     * Example: {"success":1,"msg":"Updated"} gives success "1" and msg "Updated", because
     * getString turns the number into text.
     */
    private UserDTO parseChangeStatusByTrainer(String json) {
        UserDTO userDTO = new UserDTO();
        try {
            Object json1 = new JSONTokener(json).nextValue();
            if (json1 instanceof JSONObject) {
                // The same text is parsed a second time into a JSONObject; the tokener's result
                // serves only the type test.
                JSONObject jsonObject = new JSONObject(json);

                // has() guards each key, so a missing field stays unset instead of making
                // getString throw.
                if (jsonObject.has("success")) {
                    userDTO.setSuccess(jsonObject.getString("success"));
                }
                if (jsonObject.has("msg")) {
                    userDTO.setMsg(jsonObject.getString("msg"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even after a caught exception, so this parser never returns null. Callers
        // cannot tell a parse failure from a reply that lacks both keys.
        return userDTO;
    }

    /**
     * Gson mapping for memberBookingList. Exceptions propagate to that method, which turns them
     * into a SHOW_ERROR DTO.
     */
    private TrainerBookingDTO parseTrainerBookingList(String json) {
        Gson gson = new Gson();
        TrainerBookingDTO trainerBookingDTO = gson.fromJson(json.toString(), TrainerBookingDTO.class);
        return trainerBookingDTO;
    }

    /**
     * Loads one page of bookings for a user, email and type with CONST.GET_TYPE. Each failure
     * branch builds a DTO flagged CONST.SHOW_ERROR: an empty or null body carries
     * CONST.RESPONSE_NULL, a server-error body carries its raw text, and an exception carries its
     * message. Only a successful parse returns Gson's result as is.
     */
    public TrainerBookingDTO memberBookingList(String serviceUrl, String user_id, String user_email, String page, String type) {
        TrainerBookingDTO result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PAGE, page));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_EMAIL, user_email));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TYPE, type));
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();
            Log.v(TAG, "serviceUrl= " + serviceUrl);
            Log.v(TAG, "nameValuePairs= " + nameValuePairs);
            Log.v(TAG, "imageList= " + imageList);
            Log.v(TAG, "headers= " + headers);
            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);
            Log.i(TAG, "response= " + response);
            // TextUtils.isEmpty covers both null and "", so unlike bookingDetail, an empty body
            // never reaches Gson here.
            if (!TextUtils.isEmpty(response)) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    result = new TrainerBookingDTO();
                    // Failures in this method are flagged CONST.SHOW_ERROR, while the
                    // null-returning methods use CONST.SUCCESS_0 for a server error.
                    result.setSuccess(CONST.SHOW_ERROR);
                    result.setMsg(response);
                } else {
                    result = parseTrainerBookingList(response);
                }
            } else {
                result = new TrainerBookingDTO();
                result.setSuccess(CONST.SHOW_ERROR);
                result.setMsg(CONST.RESPONSE_NULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage can be null for an exception built without a message; no fallback text is
            // set here.
            result = new TrainerBookingDTO();
            result.setSuccess(CONST.SHOW_ERROR);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    /**
     * Posts a trainer's comment and review for an appointment, naming the member;
     * parseAddReviewTrainer extracts success and msg. A null response or an exception gives null.
     */
    public UserDTO addReviewTrainer(String serviceUrl, String userId, String comment, String review, String appointmentId, String memberId) {
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, userId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_COMMENT, comment));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_REVIEW, review));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointmentId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_MEMBER_ID, memberId));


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
                    UserDTO userDto = new UserDTO();
                    userDto.setSuccess(CONST.SUCCESS_0);
                    userDto.setMsg(response);
                    return userDto;
                } else {
                    return parseAddReviewTrainer(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Member's review of a trainer. It matches addReviewTrainer except that the counterpart is
     * sent as the trainer id, and the same parser reads the reply.
     */
    public UserDTO addReviewMember(String serviceUrl, String userId, String comment, String review, String appointmentId, String trainerId) {
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, userId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_COMMENT, comment));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_REVIEW, review));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointmentId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_ID, trainerId));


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
                    UserDTO userDto = new UserDTO();
                    userDto.setSuccess(CONST.SUCCESS_0);
                    userDto.setMsg(response);
                    return userDto;
                } else {
                    return parseAddReviewTrainer(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same logic as parseChangeStatusByTrainer. A non-object or unparseable body yields an empty
     * UserDTO, never null, and only success and msg are copied.
     */
    private UserDTO parseAddReviewTrainer(String json) {
        UserDTO userDTO = new UserDTO();
        try {
            Object json1 = new JSONTokener(json).nextValue();
            if (json1 instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("success")) {
                    userDTO.setSuccess(jsonObject.getString("success"));
                }
                if (jsonObject.has("msg")) {
                    userDTO.setMsg(jsonObject.getString("msg"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userDTO;
    }

    /**
     * Posts a trainer's acceptance with appointment, booking, member and full name. Returns the
     * success/msg pair from parseAcceptAppointment, a SUCCESS_0 DTO holding the raw body on a
     * server error, or null on a null response or an exception.
     */
    public UserDTO acceptAppointment(String serviceUrl, String user_id, String full_name, String appointment_id, String member_id, String bookingId) {
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointment_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_BOOKING_ID, bookingId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_MEMBER_ID, member_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_FULL_NAME, full_name));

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
                    UserDTO userDto = new UserDTO();
                    userDto.setSuccess(CONST.SUCCESS_0);
                    userDto.setMsg(response);
                    return userDto;
                } else {
                    return parseAcceptAppointment(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also used by addFavourite. Like the other status parsers, it returns an empty UserDTO when
     * the top-level value is not an object or parsing throws.
     */
    private UserDTO parseAcceptAppointment(String json) {
        UserDTO userDTO = new UserDTO();
        try {
            Object json1 = new JSONTokener(json).nextValue();
            if (json1 instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("success")) {
                    userDTO.setSuccess(jsonObject.getString("success"));
                }
                if (jsonObject.has("msg")) {
                    userDTO.setMsg(jsonObject.getString("msg"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userDTO;
    }

    /**
     * Requests payment details for one appointment, sending only its id, via CONST.GET_TYPE, and
     * maps the reply into TrainerPaymentDetailDTO. Null comes back on a null response or a
     * malformed body; as in bookingDetail, an empty body also gives null through Gson.
     */
    public TrainerPaymentDetailDTO receipt(String serviceUrl, String appointment_id) {
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointment_id));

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
                    TrainerPaymentDetailDTO userDto = new TrainerPaymentDetailDTO();
                    userDto.setSuccess(CONST.SUCCESS_0);
                    userDto.setMsg(response);
                    return userDto;
                } else {
                    return parsereceipt(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gson mapping for receipt; a syntax error thrown here becomes null in receipt's catch.
     */
    private TrainerPaymentDetailDTO parsereceipt(String json) {
        Gson gson = new Gson();
        TrainerPaymentDetailDTO trainerPaymentDetailDTO = gson.fromJson(json.toString(), TrainerPaymentDetailDTO.class);
        return trainerPaymentDetailDTO;
    }

    /**
     * Loads a trainer profile by id for the given user, posting both values. It always builds a
     * SHOW_ERROR DTO on failure, but it tests response != null rather than TextUtils.isEmpty, so
     * an empty body reaches Gson and the method can return null in that case.
     */
    public TrainerDTO trainerProfile(String serviceUrl, String id, String user_id) {
        TrainerDTO result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_ID, id));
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
                    result = new TrainerDTO();
                    result.setSuccess(CONST.SHOW_ERROR);
                    result.setMsg(response);
                } else {
                    result = parseTrainerProfile(response);
                }
            } else {
                result = new TrainerDTO();
                result.setSuccess(CONST.SHOW_ERROR);
                result.setMsg(CONST.RESPONSE_NULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new TrainerDTO();
            result.setSuccess(CONST.SHOW_ERROR);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    /**
     * Gson errors here surface in trainerProfile's catch as a SHOW_ERROR DTO carrying the
     * exception message.
     */
    private TrainerDTO parseTrainerProfile(String json) {
        Gson gson = new Gson();
        TrainerDTO dto = gson.fromJson(json.toString(), TrainerDTO.class);
        return dto;
    }

    /**
     * Posts trainer id, user id and type and reads the reply with parseAcceptAppointment. It mixes
     * both failure styles: a server-error body gives SUCCESS_0, while a null response or an
     * exception gives SHOW_ERROR, so callers may see either flag on failure.
     */
    public UserDTO addFavourite(String serviceUrl, String user_id, String trainer_id, String type) {
        UserDTO result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TRAINER_ID, trainer_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_TYPE, type));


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
                    result = new UserDTO();
                    result.setSuccess(CONST.SUCCESS_0);
                    result.setMsg(response);
                } else {
                    result = parseAcceptAppointment(response);
                }
            } else {
                result = new UserDTO();
                result.setSuccess(CONST.SHOW_ERROR);
                result.setMsg(CONST.RESPONSE_NULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new UserDTO();
            result.setSuccess(CONST.SHOW_ERROR);
            // Prefixing with "" turns a missing exception message into the text "null", so msg is
            // never null in this branch.
            result.setMsg("" + e.getMessage());
        }
        return result;
    }

    /**
     * Fetches one page of wallet entries for a user with CONST.GET_TYPE and maps them with Gson.
     * Failures follow the SHOW_ERROR style, and TextUtils.isEmpty stops an empty body before
     * parsing.
     */
    public WalletDTO getWalletList(String serviceUrl, String id, String pageNo) {
        WalletDTO result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_PAGE, pageNo));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            // One fixed header pair is sent; getWalletList and getReceipt are the only methods
            // here with a non-empty header list.
            headers.add(new BasicNameValuePair("test", "test"));
            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();
            // No Log calls surround this request, so neither its parameters nor its response
            // appear in the log output.
            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);
            if (!TextUtils.isEmpty(response)) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    result = new WalletDTO();
                    result.setSuccess(CONST.SHOW_ERROR);
                    result.setMsg(response);
                } else {
                    result = parseTrainerWalletList(response);
                }
            } else {
                result = new WalletDTO();
                result.setSuccess(CONST.SHOW_ERROR);
                result.setMsg(CONST.RESPONSE_NULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new WalletDTO();
            result.setSuccess(CONST.SHOW_ERROR);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    /**
     * Gson errors from here reach getWalletList's catch and become a SHOW_ERROR DTO with the
     * exception message.
     */
    private WalletDTO parseTrainerWalletList(String json) {
        Gson gson = new Gson();
        WalletDTO walletDto = gson.fromJson(json.toString(), WalletDTO.class);
        return walletDto;
    }

    /**
     * Requests receipt data by email, user id and appointment id, but maps the whole body into a
     * UserDTO with Gson rather than the TrainerPaymentDetailDTO used by receipt. Only the fields
     * UserDTO declares are kept. Failures follow the SHOW_ERROR style.
     */
    public UserDTO getReceipt(String serviceUrl, String userEmail, String userId, String appointmentId) {
        UserDTO result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_EMAIL, userEmail));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, userId));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointmentId));

            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("test", "test"));
            ArrayList<NameValuePair> imageList = new ArrayList<NameValuePair>();
            String response = doPostAndExecute(serviceUrl, nameValuePairs, imageList, headers, CONST.GET_TYPE);
            if (!TextUtils.isEmpty(response)) {
                if (response.contains(CONST.SERVER_ERROR)) {
                    result = new UserDTO();
                    result.setSuccess(CONST.SHOW_ERROR);
                    result.setMsg(response);
                } else {
                    result = parseUser(response);
                }
            } else {
                result = new UserDTO();
                result.setSuccess(CONST.SHOW_ERROR);
                result.setMsg(CONST.RESPONSE_NULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new UserDTO();
            result.setSuccess(CONST.SHOW_ERROR);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    /**
     * A full Gson mapping, unlike the status parsers that copy only success and msg; a malformed
     * body throws into getReceipt's catch.
     */
    private UserDTO parseUser(String json) {
        Gson gson = new Gson();
        UserDTO userDto = gson.fromJson(json.toString(), UserDTO.class);
        return userDto;
    }

    /**
     * Posts a member's rejection identified by user id, email and appointment id. It shares
     * parseChangeStatusByTrainer for the reply and returns null on a null response or an
     * exception.
     */
    public UserDTO rejectByMember(String serviceUrl, String user_id, String user_email, String appointment_id) {
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_ID, user_id));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_USER_EMAIL, user_email));
            nameValuePairs.add(new BasicNameValuePair(CONST.PN_APPOINTMENT_ID, appointment_id));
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
                    UserDTO userDto = new UserDTO();
                    userDto.setSuccess(CONST.SUCCESS_0);
                    userDto.setMsg(response);
                    return userDto;
                } else {
                    return parseChangeStatusByTrainer(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
