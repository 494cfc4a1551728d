package in.nic.eci.cs.utils;

import in.nic.eci.cs.models.ECIResponse;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The reply to an incident (Constants.URL_UPDATE_REPORT); an empty complaint id files a suo motu
 * incident. The file part may be null.
 */
public interface RetroP {

    @Multipart
    @POST("api/decider/ro_reply")
    Call<ECIResponse> updateReport(@Header("Authorization") String auth,
                                   @Part("complaint_id") RequestBody complaintId,
                                   @Part("category") RequestBody category,
                                   @Part("action") RequestBody action,
                                   @Part("drop_reason") RequestBody dropReason,
                                   @Part("complaint_ro_reply") RequestBody reply,
                                   @Part("complaint_ro_reply_internal") RequestBody replyInternal,
                                   @Part MultipartBody.Part file);
}
