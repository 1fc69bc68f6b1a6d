/*
 * Holds the base address for API calls, read from a system property with a built-in default; one
 * method switches it to a second address and another restores the first.
 */
package calnoren.niustore.commons.okhttp;

public class Config {
    public static final String CODE = "SIGN_SALT_PLACEHOLDER";
    public static final String OPENAPI = "/OpenApi";

    private static String domain = System.getProperty("niustore.domain", "https://www.store-service.example/oms");
    /**
     * Captured once at class load, so ResetDomain returns to the starting address even after
     * setExpertDomain.
     */
    private static final String DOMAINBAK = domain;
    public static String getDomain() {
        return domain;
    }

    public static void setExpertDomain() {
        domain = "https://erp.saas-service.example/saas";
    }

    public static void ResetDomain() {
        domain = DOMAINBAK;
    }
}
