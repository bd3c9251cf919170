/*
 * Carries a signed-in user's id, name, email and phone, all set once in the constructor. phone has
 * no getter, but Gson reads fields directly, so it is still written into the JSON.
 */
package cyvora.com.diya.Models;

/**
 * The signed-in Facebook/Firebase user, passed to SignUpScreen as JSON (Gson) in the "user" extra.
 */
public class FirebaseUserModel {

    private String id;
    private String name;
    private String email;
    private String phone;

    public FirebaseUserModel(String id, String name, String email, String phone) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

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
