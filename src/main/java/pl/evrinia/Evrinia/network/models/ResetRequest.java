package pl.evrinia.Evrinia.network.models;

/**
 * Request body of a password reminder.
 */
public class ResetRequest {

    private String login;

    public ResetRequest(String login) {
        this.login = login;
    }
}
