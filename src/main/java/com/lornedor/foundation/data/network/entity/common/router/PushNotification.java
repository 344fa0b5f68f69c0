/*
 * Builds a push notification from a raw message map. Plain text entries go straight into a
 * PushBody, and the JSON string under "data" is parsed with Gson for the state, command and client
 * id. When a PushOTPController is given and decrypts the push, the command is chosen from the
 * decrypted action, the current session and the configured environment; otherwise the raw command
 * is kept. The controller must be set before populate runs, which is why the constructor assigns
 * it first.
 */
package com.lornedor.foundation.data.network.entity.common.router;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lornedor.foundation.SBSFoundation;
import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.confirmableoperations.pushotp.PushOTPController;
import com.lornedor.foundation.data.network.entity.common.configuration.Environment;
import com.lornedor.foundation.data.network.entity.confirmableoperations.DecryptedPush;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * PushNotification entity class
 */


public class PushNotification implements Serializable {

    private DecryptedPush decryptedPush;
    private PushBody body;
    private String state;
    private Boolean encrypted;

    /**
     * Transient, so it is not serialized and is null on a deserialized instance.
     */
    private transient PushOTPController pushController;

    public PushNotification(Map data, PushOTPController pushOTPController) {

        this.pushController = pushOTPController;

        populate(data);
    }

    /**
     * Objects.equals is used, so a null session identifier and a null action count as a match.
     */
    private boolean matchesCurrentUser(String username) {
        return Objects.equals(SBSFoundation.instance.getSessionIdentifier(), username);
    }

    private String resolveCommand(Map jsonPush, String clientId, String command) {

        if (pushController != null) {
            decryptedPush = pushController.decryptPush(jsonPush, clientId);
        }

        // Reached when there is no controller or decryption yields null; a missing command becomes
        // an empty string, so getCommand gives "" rather than null.
        if (decryptedPush == null) {

            if (command == null) {
                command = "";
            }

            return command;
        }

        encrypted = matchesCurrentUser(decryptedPush.getAction());

        return selectPushType(clientId);
    }

    private String selectPushType(String clientId) {
        Environment mEnvironment = ApplicationConfiguration.getInstance().getEnvironment();

        // Any client id that differs from the environment URL, or any client id when no
        // environment is configured, forces the web authorization command before the encrypted
        // flag is checked. Example: the client id equals the environment URL and the action
        // matches the session, so the result is push_encrypted_opt.
        if (clientId != null && (mEnvironment == null || !mEnvironment.getUrl().equals(clientId))) {
            return "push_opt_web_authorization";
        }

        if (Boolean.TRUE.equals(encrypted)) {
            return "push_encrypted_opt";
        }

        return "push_opt_web_authorization";
    }

    private void populate(Map map) {
        body = new PushBody();
        body.title = (String) map.get("title");
        body.body = (String) map.get("body");
        body.amount = (String) map.get("amount");
        body.currency = (String) map.get("currency");
        body.iban = (String) map.get("iban");

        Gson gson = new Gson();
        // The "data" entry must be a JSON string, and its fields supply the state, command and
        // client_id used below.
        PushData data = gson.fromJson((String) map.get("data"), PushData.class);
        state = data.state;
        body.command = resolveCommand(map, data.clientId, data.command);
    }

    public String getBody() {
        return body.body;
    }

    public String getCommand() {
        return body.command;
    }

    public DecryptedPush getDecryptedPush() {
        return decryptedPush;
    }

    /**
     * False both when the action did not match the session and when nothing was decrypted, since
     * encrypted stays null in that case.
     */
    public boolean isEncrypted() {
        return Boolean.TRUE.equals(encrypted);
    }

    public String getState() {
        return this.state;
    }

    public String getTitle() {
        return this.body.title;
    }

    static class PushData implements Serializable {
        @SerializedName("command")
        String command;
        @SerializedName("state")
        String state;

        @SerializedName("jwe")
        String jwe;

        @SerializedName("client_id")
        String clientId;

        @SerializedName("device_uuid")
        String deviceUUID;
    }

    static class PushBody implements Serializable {
        @SerializedName("amount")
        String amount;
        @SerializedName("body")
        String body;
        @SerializedName("currency")
        String currency;
        @SerializedName("iban")
        String iban;
        @SerializedName("title")
        String title;
        String command;
    }
}
