/*
 * Turns a failed HTTP response into an exception that carries a pair of UI action and
 * forced-logout cause, read back through getAction and getForceLogoutCause. Each constructor
 * stores the status code first. When a body is given, parseErrorBody reads it with Gson as an
 * SBSErrorResponse. If that throws, it tries an AuthenticationErrorResponse, and the HTTP status
 * is the last fallback. Every mapping helper replaces the shared actionCause field, so the last
 * helper to run decides the result, and only the SBS-format path stores the parsed body for
 * getErrorResponse.
 */
package com.lornedor.foundation.data.network.entity.error;

import com.google.gson.Gson;
import com.lornedor.foundation.common.error.AuthenticationErrorResponse;

import java.io.IOException;

import kotlin.Pair;

import okhttp3.ResponseBody;

public class SBSFoundationException extends Exception {

    /**
     * ACTION values form the first element of actionCause and FORCE_LOGOUT_CAUSE values the
     * second, with NONE when no logout is implied.
     */
    public enum ACTION {
        TOKEN_INVALID, TOKEN_EXPIRED, CONFIRMATION_TOKEN_EXPIRED, FIELDS_INVALID,
        MAIL_NOT_CONFIRMED, SHOW_NETWORK_ERROR, SHOW_ERROR_CREDENTIALS, SHOW_KUSE,
        SHOW_DEVICE_ALREADY_BOUND, SHOW_DEVICE_MISSING, SMS_CONFIRMATION_TOKEN, INVALID, SERVICE_UNAVAILABLE,
        INTERNAL_SERVER_ERROR, SOCKET_TIMEOUT, NONE, NO_CONNECTION, CONFIRMABLE_CODE_INVALID,
        CONFIRMABLE_EXPIRED, CONFIRMABLE_ALREADY_CONFIRMED, FORCE_LOGOUT;

        public enum FORCE_LOGOUT_CAUSE {
            AUTHORIZATION_REVOKED, LIMIT_EXCEEDED, REFRESH_TOKEN_INVALID, REFRESH_TOKEN_REVOKED,
            USER_LOCKED, CLIENT_DISABLED, NONE
        }
    }

    /**
     * Maps server feedback code strings to a preset action and cause pair; UNDEFINED stands for
     * any code not listed and makes applyErrorResponse fall back to status mapping.
     */
    public enum CODE_AUTHENTICATION {
        INVALID_CLIENT("authentication/invalid_client", new Pair<>(ACTION.SHOW_KUSE, ACTION.FORCE_LOGOUT_CAUSE.NONE)),
        INVALID_CREDENTIALS("authentication/invalid_credentials", new Pair<>(ACTION.SHOW_ERROR_CREDENTIALS, ACTION.FORCE_LOGOUT_CAUSE.NONE)),
        UNCONFIRMED_USER("authentication/unconfirmed_user", new Pair<>(ACTION.MAIL_NOT_CONFIRMED, ACTION.FORCE_LOGOUT_CAUSE.NONE)),
        CLIENT_DISABLED("authentication/client_disabled", new Pair<>(ACTION.FORCE_LOGOUT, ACTION.FORCE_LOGOUT_CAUSE.CLIENT_DISABLED)),
        LOCKED_USER("authentication/locked_user", new Pair<>(ACTION.FORCE_LOGOUT, ACTION.FORCE_LOGOUT_CAUSE.USER_LOCKED)),
        REVOKED("authentication/authorization.revoked", new Pair<>(ACTION.FORCE_LOGOUT, ACTION.FORCE_LOGOUT_CAUSE.AUTHORIZATION_REVOKED)),
        LIMIT_EXCEEDED("authentication/limit_exceeded", new Pair<>(ACTION.FORCE_LOGOUT, ACTION.FORCE_LOGOUT_CAUSE.LIMIT_EXCEEDED)),
        REFRESH_TOKEN_INVALID("authentication/refresh_token.invalid", new Pair<>(ACTION.FORCE_LOGOUT, ACTION.FORCE_LOGOUT_CAUSE.REFRESH_TOKEN_INVALID)),
        REFRESH_TOKEN_REVOKED("authentication/refresh_token.revoked", new Pair<>(ACTION.FORCE_LOGOUT, ACTION.FORCE_LOGOUT_CAUSE.REFRESH_TOKEN_REVOKED)),
        BINDING_MISSING("authentication/device_binding.missing", new Pair<>(ACTION.SHOW_DEVICE_MISSING, ACTION.FORCE_LOGOUT_CAUSE.NONE)),
        UNDEFINED("undefined", new Pair<>(ACTION.SHOW_KUSE, ACTION.FORCE_LOGOUT_CAUSE.NONE));

        String code;

        /**
         * A raw Pair, so the getters cast its elements; every entry must hold an ACTION first and
         * a FORCE_LOGOUT_CAUSE second.
         */
        Pair actionPair;

        CODE_AUTHENTICATION(String code, Pair actionPair) {
            this.code = code;
            this.actionPair = actionPair;
        }

        /**
         * Linear case-insensitive scan: "AUTHENTICATION/LOCKED_USER" matches LOCKED_USER. A null
         * value matches nothing, because equalsIgnoreCase(null) is false, and so yields UNDEFINED.
         */
        public static CODE_AUTHENTICATION fromCode(String value) {
            for (CODE_AUTHENTICATION c : values()) {
                if (c.code.equalsIgnoreCase(value)) {
                    return c;
                }
            }
            return UNDEFINED;
        }
    }

    /**
     * Known error_description texts; mapAuthDescription compares them case-insensitively through
     * toString.
     */
    enum DESCRIPTION {

        INVALID_CREDENTIALS("Invalid user credentials"),

        INVALID_CLIENT_CREDENTIALS("Invalid client or Invalid client credentials"),

        ACCOUNT_NOT_SETUP("Account is not fully set up");

        private final String text;

        DESCRIPTION(final String text) {

            this.text = text;
        }

        @Override
        public String toString() {

            return text;
        }
    }

    private SBSErrorResponse errorResponse;
    private int statusCode;
    private int extraCode;

    /**
     * Starts as NONE/NONE, and each mapping method swaps in a whole new pair rather than changing
     * one element.
     */
    private Pair actionCause = new Pair<>(ACTION.NONE, ACTION.FORCE_LOGOUT_CAUSE.NONE);

    /**
     * 400 gives FIELDS_INVALID, 401 gives TOKEN_EXPIRED with cause REFRESH_TOKEN_INVALID, and 403
     * gives TOKEN_INVALID. Any other status, 500 included, resets the pair to NONE.
     */
    private void mapStatusCode(int status) {
        switch (status) {
            case 400: {
                actionCause = new Pair<>(ACTION.FIELDS_INVALID, ACTION.FORCE_LOGOUT_CAUSE.NONE);
                break;
            }
            case 401: {
                actionCause = new Pair<>(ACTION.TOKEN_EXPIRED, ACTION.FORCE_LOGOUT_CAUSE.REFRESH_TOKEN_INVALID);
                break;
            }
            case 403: {
                actionCause = new Pair<>(ACTION.TOKEN_INVALID, ACTION.FORCE_LOGOUT_CAUSE.NONE);
                break;
            }
            default: {
                actionCause = new Pair<>(ACTION.NONE, ACTION.FORCE_LOGOUT_CAUSE.NONE);
                break;
            }

        }
    }

    /**
     * Changes actionCause only on a matching description. For example, 401 with "invalid user
     * credentials" gives SHOW_ERROR_CREDENTIALS, while 401 with any other text, or a status other
     * than 400 or 401, keeps the pair set earlier.
     */
    private void mapAuthDescription(int status, String description) {
        switch (status) {
            case 400: {
                if (DESCRIPTION.ACCOUNT_NOT_SETUP.toString().equalsIgnoreCase(description)) {
                    actionCause = new Pair<>(ACTION.MAIL_NOT_CONFIRMED, ACTION.FORCE_LOGOUT_CAUSE.NONE);
                }
                break;
            }
            case 401: {
                if (DESCRIPTION.INVALID_CREDENTIALS.toString().equalsIgnoreCase(description) || DESCRIPTION.INVALID_CLIENT_CREDENTIALS.toString().equalsIgnoreCase(description)) {
                    actionCause = new Pair<>(ACTION.SHOW_ERROR_CREDENTIALS, ACTION.FORCE_LOGOUT_CAUSE.NONE);
                }
                break;
            }
        }
    }

    /**
     * Sets actionCause even for UNDEFINED, whose pair is SHOW_KUSE; applyErrorResponse then
     * overwrites that pair with the status mapping.
     */
    private CODE_AUTHENTICATION resolveCodeAuthentication(String code) {
        CODE_AUTHENTICATION codeAuth = CODE_AUTHENTICATION.fromCode(code);
        actionCause = codeAuth.actionPair;
        return codeAuth;
    }

    /**
     * Only 500 gets a specific action. Each shown caller passes the stored status, so the
     * statusCode assignment leaves it unchanged.
     */
    private void applyHttpStatus(int status) {
        if (status == 500) {
            actionCause = new Pair<>(ACTION.INTERNAL_SERVER_ERROR, ACTION.FORCE_LOGOUT_CAUSE.NONE);
        } else {
            actionCause = new Pair<>(ACTION.NONE, ACTION.FORCE_LOGOUT_CAUSE.NONE);
        }
        statusCode = status;
    }

    private void applyAuthenticationError(AuthenticationErrorResponse errorResponse, int statusCode) {
        // An empty error field means the body carries no authentication error, so the status
        // decides. Otherwise only the description is mapped, and a text that matches nothing
        // leaves the earlier pair in place.
        if (errorResponse == null || errorResponse.getError().isEmpty()) {
            applyHttpStatus(statusCode);
        } else {
            mapAuthDescription(statusCode, errorResponse.getErrorDescription());
        }
    }

    /**
     * The body is stored once its feedbacks were read. Only the first feedback entry counts. No
     * feedback, or an unknown code, falls back to status mapping.
     */
    private void applyErrorResponse(SBSErrorResponse errorResponse, int statusCode) {
        if (errorResponse != null) {
            SBSErrorResponse.Feedback feedback = SBSErrorResponseKt.getFeedbackAt(errorResponse, 0);
            if (feedback == null) {
                mapStatusCode(statusCode);
            } else {
                CODE_AUTHENTICATION codeAuth = resolveCodeAuthentication(feedback.getCode());
                if (codeAuth == CODE_AUTHENTICATION.UNDEFINED) {
                    mapStatusCode(statusCode);
                }
            }
            // Stored whether or not the feedback code was recognised.
            setErrorResponse(errorResponse);
        } else {
            // A null result, such as Gson returns for an empty body, falls back to the status.
            applyHttpStatus(statusCode);
        }
    }

    // Tries the SBS error format first, then the authentication error format, then falls back to the HTTP status.
    private void parseErrorBody(String bodyString) {
        Gson gson = new Gson();

        // Any Throwable here triggers the second format, and errorResponse then stays unset.
        try {
            // Gson ignores JSON fields it does not know, so most JSON objects parse here. The
            // authentication format is tried only on a parse error or on a throw inside
            // applyErrorResponse.
            SBSErrorResponse errorResponse = gson.fromJson(bodyString, SBSErrorResponse.class);
            applyErrorResponse(errorResponse, statusCode);
        } catch (Throwable e) {
            try {
                AuthenticationErrorResponse authenticationErrorResponse = gson.fromJson(bodyString, AuthenticationErrorResponse.class);
                applyAuthenticationError(authenticationErrorResponse, statusCode);
            } catch (Throwable authError) {
                applyHttpStatus(statusCode);
            }
        }
    }

    /**
     * No body is parsed here; the given action stands, with cause NONE.
     */
    public SBSFoundationException(int statusCode, ACTION action) {
        this.statusCode = statusCode;
        actionCause = new Pair<>(action, ACTION.FORCE_LOGOUT_CAUSE.NONE);
    }

    /**
     * The given action is the starting pair. If the body goes down the authentication path and its
     * description matches nothing, this action survives.
     */
    public SBSFoundationException(int statusCode, ACTION action, String errorBody) {
        this.statusCode = statusCode;
        actionCause = new Pair<>(action, ACTION.FORCE_LOGOUT_CAUSE.NONE);
        if (errorBody != null)
            parseErrorBody(errorBody);
    }

    /**
     * Delegates parsing first and stores extraCode afterwards, so parsing never sees it.
     */
    public SBSFoundationException(
            int statusCode,
            ResponseBody errorBody,
            int extraCode
    ) {
        this(statusCode, errorBody);
        this.extraCode = extraCode;
    }

    public SBSFoundationException(int statusCode, ResponseBody errorBody) {
        // Resets the pair before parsing, so a description that matches nothing in
        // mapAuthDescription leaves NONE/NONE.
        actionCause = new Pair<>(ACTION.NONE, ACTION.FORCE_LOGOUT_CAUSE.NONE);
        this.statusCode = statusCode;
        try {
            if (errorBody != null) {
                // OkHttp's string() reads the entire body and closes it. A read failure lands in
                // the IOException branch and maps the status.
                parseErrorBody(errorBody.string());
            } else {
                applyHttpStatus(statusCode);
            }
        } catch (IOException e) {
            applyHttpStatus(statusCode);
        }
    }

    /**
     * Unchecked cast, which holds as long as every pair stores an ACTION first.
     */
    public ACTION getAction() {
        return (ACTION) actionCause.getFirst();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ACTION.FORCE_LOGOUT_CAUSE getForceLogoutCause() {
        return (ACTION.FORCE_LOGOUT_CAUSE) actionCause.getSecond();
    }

    public SBSErrorResponse getErrorResponse() {
        return errorResponse;
    }

    private void setErrorResponse(SBSErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

}
