package nl.bririlio.fashionchick.model;

/**
 * The logged-in user of user.json, read by plain Gson.
 */
public class User {

    private String id;
    private String name;
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
