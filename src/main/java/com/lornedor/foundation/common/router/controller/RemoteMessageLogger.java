/*
 * Writes a debug log entry describing a received Firebase or Huawei push message, rendering the
 * notification, message type and selected data fields as JSON. The shared Gson instance is created
 * lazily on the first log call, and any exception while formatting or logging is caught so it does
 * not reach the caller.
 */
package com.lornedor.foundation.common.router.controller;

import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lornedor.foundation.common.utils.SBSLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to log push notification messages.
 */
final class RemoteMessageLogger {

    private static Gson gson;

    private static String formatJson(String json) {
        try {
            if (json == null) {
                return "null";
            }

            // An indent of 4 pretty-prints the payload; strings that are not a JSON object, such
            // as arrays, end in the catch branch.
            return new JSONObject(json).toString(4);
        } catch (JSONException e) {
            return "failed to parse as JSONObject";
        }
    }

    private static String toJsonOrNull(Object o) {
        if (o == null) {
            return "null";
        }

        return gson.toJson(o);
    }

    static void log(Parcelable parcelable) {
        try {
            // gson must be set before toJsonOrNull runs, which is why it is initialised here ahead
            // of either message branch.
            if (gson == null) {
                gson = new GsonBuilder().create();
            }

            if (parcelable instanceof RemoteMessage) {
                logFirebaseMessage((RemoteMessage) parcelable);
            }

            if (parcelable instanceof com.huawei.hms.push.RemoteMessage) {
                logHuaweiMessage((com.huawei.hms.push.RemoteMessage) parcelable);
            }
        } catch (Exception e) {
            // ignore log
        }
    }

    private static void logFirebaseMessage(RemoteMessage message) {
        String json = String.format("push notification received\nnotification: %s\n%s\nmessageType: %s",
                toJsonOrNull(message.getNotification()),
                buildDataSummary(message.getData()),
                toJsonOrNull(message.getMessageType())
        );

        SBSLogger.INSTANCE.debug("RemoteMessageLogger", json);
    }

    private static void logHuaweiMessage(com.huawei.hms.push.RemoteMessage message) {
        String json = String.format("push notification received\nnotification: %s\n%s\nmessageType: %s",
                toJsonOrNull(message.getNotification()),
                buildDataSummary(message.getDataOfMap()),
                toJsonOrNull(message.getMessageType())
        );

        SBSLogger.INSTANCE.debug("RemoteMessageLogger", json);
    }

    private static String buildDataSummary(Map data) {
        if (data == null) {
            // A null map yields an empty line in the log rather than the four data fields.
            return "";
        }

        // The data and alert values are cast to String and parsed as JSON, while command and the
        // whole map are serialised by Gson; a non-String value there throws ClassCastException,
        // which log catches.
        return String.format("data.data: %s\ndata.alert: %s\ndata.command: %s\nescaped data: %s",
                formatJson((String) data.get("data")),
                formatJson((String) data.get("alert")),
                toJsonOrNull(data.get("command")),
                toJsonOrNull(data)
        );
    }
}
