/*
 * Holds the login, email, both password entries and the terms flag, each set once by the
 * constructor and stored as given, with no check that the passwords match.
 */
package pl.evrinia.Evrinia.network.models;

/**
 * Request body of a registration.
 */
public class RegisterRequest {

    private String login;
    private String email;
    private String password;
    private String password_repeat;
    private boolean terms;

    public RegisterRequest(String login, String email, String password, String password_repeat, boolean terms) {
        this.login = login;
        this.email = email;
        this.password = password;
        this.password_repeat = password_repeat;
        this.terms = terms;
    }
}
