// Stand-in for the contact-card constants of the in-house qrCode package that QrCodeActivity uses;
// no registry serves that package. Only the member QrCodeActivity reads is here.
package qrCode;

public final class Contents {

    /** Bundle keys of the contact's phone numbers, in the order they go into the card. */
    public static final String[] PHONE_KEYS = {"phone", "secondary_phone"};

    private Contents() {
    }
}
