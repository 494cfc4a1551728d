package in.nic.eci.cs.models;

/**
 * Reply to the OTP check: the member's details and their token.
 */
public class MemberResponse extends ECIResponse {

    private String token;

    private Member user_details;

    public String getToken() {
        return token;
    }

    public Member getUser_details() {
        return user_details;
    }
}
