/*
 * The stand-in server's login service (see StandInServer), at auth(dev).loginservice.example
 * (sign-up, login, access keys) and api(dev).loginservice.example (profiles, devices, terms).
 * The apps it serves, its terms and the suspended IDs (they log in, but their sessions are
 * refused) are in stubs/data/login.json; accounts, access keys and profiles are kept in memory. Replies are {"code", "message", "result"}; code 0 is success.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers login-service calls in memory. /board/getterm needs no app check; every other path first
 * needs an appcode and appkey pair listed in login.json. The sign-up and login paths (ID and
 * password, or provider code plus provider uid) create accounts or hand out random access keys.
 * The other paths find the account by its access-key header, refuse suspended IDs, and then read
 * or update its profile. All of this lives only in the three maps, and each login adds a key
 * without dropping older ones.
 */
class LoginService implements StandInServer.Service {
    static class Account {
        String uid;
        String id;
        String password;
        String providerKey;
        final JSONObject profile = new JSONObject();
    }

    final Map<String, Account> byId = new HashMap<String, Account>();
    final Map<String, Account> byProvider = new HashMap<String, Account>();
    final Map<String, Account> byAccessKey = new HashMap<String, Account>();
    private int nextUid = 100000;

    static StandInServer.Reply reply(int code, String message, Object result) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("code", code).put("message", message).put("result", result == null ? JSONObject.NULL : result));
    }

    JSONObject app(String appcode, String appkey) throws Exception {
        JSONArray apps = new JSONObject(StandInServer.data("login.json")).getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("appcode").equals(appcode) && app.getString("appkey").equals(appkey)) return app;
        }
        return null;
    }

    Account create(String id) {
        Account account = new Account();
        account.uid = "U" + (++nextUid);
        account.id = id;
        return account;
    }

    String newAccessKey(Account account) {
        String key = UUID.randomUUID().toString().replace("-", "");
        byAccessKey.put(key, account);
        return key;
    }

    public StandInServer.Reply handle(StandInServer.Call call) throws Exception {
        Map<String, String> p = call.params;
        if (call.path.equals("/board/getterm")) {
            JSONObject terms = new JSONObject(StandInServer.data("login.json")).getJSONObject("terms").optJSONObject(p.get("term_type"));
            if (terms == null) return reply(-7, "No such terms.", null);
            return reply(0, "OK", terms.optString(p.get("languagecode"), terms.getString("en")));
        }
        if (app(p.get("appcode"), p.get("appkey")) == null) return reply(-100, "This app is not registered.", null);
        String idRule = "[a-zA-Z0-9]{4,12}";
        String passwordRule = "[a-zA-Z0-9]{6,25}";
        switch (call.path) {
            case "/apis/join_request": {
                if (p.get("id") == null || !p.get("id").matches(idRule) || p.get("passwd") == null || !p.get("passwd").matches(passwordRule)) {
                    return reply(-3, "The ID needs 4 to 12 and the password 6 to 25 letters or digits.", null);
                }
                if (byId.containsKey(p.get("id").toLowerCase())) return reply(-2, "The ID is already in use.", null);
                Account account = create(p.get("id"));
                account.password = p.get("passwd");
                byId.put(account.id.toLowerCase(), account);
                return reply(0, "OK", new JSONObject().put("uid", account.uid).put("id", account.id));
            }
            case "/apis/auth_request": {
                Account account = byId.get(String.valueOf(p.get("id")).toLowerCase());
                if (account == null) return reply(-1, "There is no account with this ID.", null);
                if (!account.password.equals(p.get("passwd"))) return reply(-4, "The password is wrong.", null);
                return reply(0, "OK", new JSONObject().put("access_key", newAccessKey(account)).put("uid", account.uid).put("id", account.id));
            }
            case "/apis/provider_join_request": {
                String key = p.get("provider_code") + ":" + p.get("provider_uid");
                if (p.get("provider_uid") == null || p.get("provider_uid").isEmpty() || p.get("provider_uid").equals("null")) {
                    return reply(-3, "The account of the provider is missing.", null);
                }
                if (byProvider.containsKey(key)) return reply(-2, "This account is already registered.", null);
                // The ID uses the same number that create gives the uid: with nextUid at 100000
                // this yields ID P100001 and uid U100001.
                Account account = create("P" + (nextUid + 1));
                account.providerKey = key;
                account.profile.put("email", p.get("email")).put("nick", p.get("nick")).put("photo", p.get("photo")).put("token", p.get("token"));
                byProvider.put(key, account);
                return reply(0, "OK", new JSONObject().put("uid", account.uid).put("id", account.id));
            }
            case "/apis/provider_auth_request": {
                Account account = byProvider.get(p.get("provider_code") + ":" + p.get("provider_uid"));
                if (account == null) return reply(-9, "Not a member yet.", null);
                return reply(0, "OK", new JSONObject().put("access_key", newAccessKey(account)).put("email", account.profile.optString("email"))
                        .put("access_token", account.profile.optString("token")).put("id", account.id).put("uid", account.uid));
            }
            default:
                break;
        }
        Account account = byAccessKey.get(call.headers.get("access-key"));
        if (account == null) return reply(-5, "The session has expired. Please log in again.", null);
        String suspended = new JSONObject(StandInServer.data("login.json")).getJSONArray("suspended").toString();
        if (suspended.contains("\"" + account.id + "\"")) return reply(-6, "This account is suspended.", null);
        switch (call.path) {
            case "/apis/check_access_key":
                return reply(0, "OK", new JSONObject().put("uid", account.uid));
            case "/account/setbasicprofile":
                account.profile.put("countrycode", p.get("countrycode")).put("languagecode", p.get("languagecode"));
                return reply(0, "OK", new JSONArray());
            case "/account/setproviderinfo":
                account.profile.put("provider_code", p.get("provider_code")).put("provider_uid", p.get("provider_uid")).put("email", p.get("email"))
                        .put("nick", p.get("nick")).put("photo", p.get("photo"));
                return reply(0, "OK", new JSONArray());
            case "/account/setappdevice":
                account.profile.put("device", p.get("device")).put("phonenumber", p.get("phonenumber")).put("oscode", p.get("oscode"))
                        .put("versionos", p.get("versionos")).put("versionapp", p.get("versionapp"));
                return reply(0, "OK", new JSONArray());
            case "/account/getprofile":
                return reply(0, "OK", new JSONObject(account.profile.toString()).put("uid", account.uid).put("id", account.id));
            default:
                return new StandInServer.Reply(404, "text/plain", "unknown path " + call.path);
        }
    }
}
