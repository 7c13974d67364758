/*
 * Generic response envelope whose payload stays an unparsed Gson JsonElement, next to status,
 * total and load-more fields.
 */
package vn.syvira.tevi.model.network;

import com.google.gson.JsonElement;

public class NetworkResponse {
    public int code;
    public int total;
    public String msgCode;
    public boolean loadmore;
    public JsonElement data;
}
