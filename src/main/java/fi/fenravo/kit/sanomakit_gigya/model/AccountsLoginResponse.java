/*
 * Holds the account's UID, its signature and timestamp, and a nested profile. There are no
 * setters, so the fields, named after the JSON keys, are set reflectively. The name and email
 * getters read through the profile and return null when the JSON had no profile.
 */
package fi.fenravo.kit.sanomakit_gigya.model;

/**
 * Gigya account of a logged-in user, read from the account JSON.
 */
public class AccountsLoginResponse {
    private String UID;
    private String UIDSignature;
    private String signatureTimestamp;
    private Profile profile;

    public String getUID() {
        return UID;
    }

    public String getUIDSignature() {
        return UIDSignature;
    }

    public String getSignatureTimestamp() {
        return signatureTimestamp;
    }

    public String getFirstName() {
        return profile != null ? profile.firstName : null;
    }

    public String getLastName() {
        return profile != null ? profile.lastName : null;
    }

    public String getEmail() {
        return profile != null ? profile.email : null;
    }

    /**
     * Only reachable through the three getters above, which guard against it being absent.
     */
    private static class Profile {
        private String firstName;
        private String lastName;
        private String email;
    }
}
