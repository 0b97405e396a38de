/*
 * Base for the response models below: a message text and a status flag, both exposed read-only.
 */
package pl.evrinia.Evrinia.network.models;

public class BaseResponse {
    protected String message;
    protected Boolean status;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
