/*
 * Request body that carries a purchase token and a purchase id, both set by the constructor, plus
 * a platform value that starts as "google".
 */
package pl.evrinia.Evrinia.network.models;

public class AcknowledgeRequest {

    /**
     * The constructor does not take a platform, so setPlatform is the only way to send a value
     * other than "google".
     */
    private String platform = "google";
    private String purchase_token;
    private int android_purchase_id;

    public AcknowledgeRequest(String purchase_token, int android_purchase_id) {
        this.purchase_token = purchase_token;
        this.android_purchase_id = android_purchase_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPurchase_token() {
        return purchase_token;
    }

    public void setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
    }

    public int getAndroid_purchase_id() {
        return android_purchase_id;
    }

    public void setAndroid_purchase_id(int android_purchase_id) {
        this.android_purchase_id = android_purchase_id;
    }
}
