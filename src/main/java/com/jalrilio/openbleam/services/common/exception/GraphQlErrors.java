/*
 * Maps a GraphQL error's code to a services exception. toException reads the extensions map from
 * the error's custom attributes and takes the code after the first "#" of its type. It then builds
 * the matching exception with the message, passing the whole extensions map as details for some
 * codes and a workspace id for an unpaired bleam.
 */
package com.jalrilio.openbleam.services.common.exception;

import java.net.URI;
import java.util.Map;

/**
 * The exceptions of the server's GraphQL error codes. A GraphQL error names its code after the
 * "#" of extensions.type (e.g. "nx:error#bad-credentials"); its other extensions are the details.
 */
public final class GraphQlErrors {

    private GraphQlErrors() {
    }

    /**
     * Null for an error without a known code.
     */
    @SuppressWarnings("unchecked")
    public static OpenBleamServicesException toException(String message, Map<String, Object> customAttributes) {
        // Null attributes, or extensions that are not a Map, end the lookup with null.
        Object extensions = customAttributes == null ? null : customAttributes.get("extensions");
        if (!(extensions instanceof Map)) {
            return null;
        }
        Map<String, Object> details = (Map<String, Object>) extensions;
        Object type = details.get("type");
        // split with limit 2 cuts at the first "#" only: "nx:error#token-expired" gives
        // "token-expired", while "a#b#c" gives "b#c", which matches no case. A type that is
        // missing, not a String or without "#" falls to the default and yields null.
        String code = type instanceof String && ((String) type).contains("#") ? ((String) type).split("#", 2)[1] : "";
        switch (code) {
            case "access-denied":
                return new AccessDeniedException(message);
            case "account-disabled":
                return new AccountDisabledException(message);
            case "bad-credentials":
                return new BadCredentialsException(message);
            case "bleam-not-recognized":
                return new BleamNotRecognizeException(message);
            case "bleam-unpaired":
                // With a workspaceId in the details, the exception is built from that URI alone
                // and the message is dropped; URI.create throws IllegalArgumentException if the
                // value is not a valid URI.
                return details.get("workspaceId") != null
                        ? new BleamUnpairedException(URI.create(details.get("workspaceId").toString()))
                        : new BleamUnpairedException(message);
            case "invalid-email":
                return new InvalidEmailException(message);
            case "email-not-available":
                return new NotAvailableEmailException(message, details);
            case "invalid-password-format":
                return new InvalidPasswordFormatException(message, details);
            case "invalid-password-length":
                return new InvalidPasswordLengthException(message, details);
            case "resource-conflict":
                return new ResourceConflictException(message);
            case "token-expired":
                return new TokenExpiredException(message, details);
            case "token-invalid":
                return new TokenInvalidException(message);
            case "token-signature":
                return new TokenSignatureException(message);
            default:
                return null;
        }
    }
}
