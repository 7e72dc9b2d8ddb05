package app.syrotro;

/**
 * Server addresses in their stored form.
 */
public class AddressFormat {

    /** "https://" and the address without its scheme and trailing slashes. */
    public static String normalize(String address) {
        int start = address.indexOf("://");
        String rest = start > -1 ? address.substring(start + 3) : address;
        while (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        return "https://" + rest;
    }
}
