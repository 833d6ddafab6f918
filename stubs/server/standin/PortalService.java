/*
 * The stand-in server's service portal (see StandInServer): the single sign-on page, which
 * decrypts the user ("uid|id|country|language|type", SEED with the app's security key, in hex)
 * and shows it, and the upload from the portal's web view, which keeps the file in memory and
 * answers its URL.
 */
package standin;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the portal's sign-on page and its web-view uploads. The sign-on page hex-decodes encvalue
 * and decrypts it with SEED, keyed by the app's security key cut or zero-padded to 16 bytes, then
 * shows the |-separated fields. Uploads are parsed from the multipart body and kept in memory
 * under /upload/dir/name, and a later request for that path answers its size.
 */
class PortalService implements StandInServer.Service {
    final LoginService login;
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    PortalService(LoginService login) {
        this.login = login;
    }

    static String decrypt(String hex, String key) throws Exception {
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine());
        cipher.init(false, new KeyParameter(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16)));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        n += cipher.doFinal(out, n);
        return new String(out, 0, n, StandardCharsets.UTF_8);
    }

    public StandInServer.Reply handle(StandInServer.Call call) throws Exception {
        if (call.path.equals("/main/sso_process")) {
            JSONObject app = login.app(call.params.get("appcode"), call.params.get("appkey"));
            if (app == null) return new StandInServer.Reply(403, "text/html", "<html><body><p>Unknown app.</p></body></html>");
            String[] user;
            try {
                user = decrypt(call.params.get("encvalue"), app.getString("security_key")).split("\\|", -1);
            } catch (Exception e) {
                return new StandInServer.Reply(400, "text/html", "<html><body><p>The sign-on data could not be read.</p></body></html>");
            }
            return new StandInServer.Reply(200, "text/html; charset=utf-8", "<html><body><h1>Service portal</h1><p>Signed in: " + user[1]
                    + " (uid " + user[0] + ", account type " + user[4] + ", " + user[2] + "/" + user[3] + ")</p></body></html>");
        }
        if (call.path.equals("/board/uploadfile/upfromwebview")) {
            String type = call.headers.get("content-type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
            String dir = "";
            String name = null;
            byte[] file = null;
            String body = new String(call.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4, part.length() - 2);
                if (head.contains("name=\"dirname\"")) dir = content;
                if (head.contains("name=\"upload_file\"")) {
                    int f = head.indexOf("filename=\"") + 10;
                    name = head.substring(f, head.indexOf('"', f));
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                }
            }
            if (file == null) return new StandInServer.Reply(200, "text/plain", "no file");
            String path = "/upload/" + dir + "/" + name;
            uploads.put(path, file);
            return new StandInServer.Reply(200, "text/plain", "https://service-portal.example" + path);
        }
        byte[] upload = uploads.get(call.path);
        if (upload != null) return new StandInServer.Reply(200, "text/plain", upload.length + " bytes");
        return new StandInServer.Reply(404, "text/plain", "unknown path " + call.path);
    }
}
