/*
 * Holds app-wide string constants: a Base64-encoded public key split across concatenated literals,
 * and the product identifiers for each subscription length.
 */
package net.dalrolia.dbt2odds;

public class Constants {

    // PUBLIC KEY
    public static final String base64EncodedPublicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA"
                    + "g8/Ad5f2gH9qlWPlqfU4Pf5WNmltD4/e3fm4S2SxaU6tsV42Jry6"
                    + "zVfOxqI+q8K5Ip8H0OHi5IKozk3BOMIs0HZozT/0w1RuyuIRGJOi"
                    + "3GpDiealAiolzzzfb2ZgCMkqt1825Y0mavRvXQA3MGrIvNfFhmS7"
                    + "rmBJSFuBrgyWseSraPWOOB7zl5Ef22gHt/J/S77KZBiDFT2chiCgwK3"
                    + "ZRrb+VTD31blQp/FAgEhAuIEr85TnNjQIBLBkznYdNLFX3TFxTH8K"
                    + "VLsIbFQUfovBivObU0sRdrVRM+n3b7coc8yYDD6an9IEbOORdUlFwKztKs"
                    + "u/0TXaAK/vjrwLSpRCtwIDAQAB";

    /**
     * Each identifier is an exact lowercase string, so any code matching on a plan must use the
     * same spelling.
     */
    public static final String SKU_MONTHLY = "monthly";
    public static final String SKU_WEEKLY = "weekly";
    public static final String SKU_SIXMONTH = "sixmonths";
    public static final String SKU_YEARLY = "yearly";
    public static final String SKU_THREEMONTH = "threemonths";
}
