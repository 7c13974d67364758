/*
 * Gson model holding refresh and access tokens and an expiry time under numeric JSON keys.
 */
package vn.syvira.tevi.model.network;

import com.google.gson.annotations.SerializedName;

public class TokenInfo {

    public static final TokenInfo EMPTY_TOKEN = new TokenInfo();

    @SerializedName("1")
    public String refreshToken;

    @SerializedName("2")
    public String accessToken;

    @SerializedName("3")
    public long tokenExpireAt;

    /**
     * New instances, EMPTY_TOKEN included, start with empty strings and zero expiry rather than
     * null.
     */
    public TokenInfo() {
        refreshToken = "";
        accessToken = "";
        tokenExpireAt = 0;
    }
}
