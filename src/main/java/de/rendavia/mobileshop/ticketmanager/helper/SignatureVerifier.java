/*
 * Checks a ticket's signed meta data and template against the ticket's embedded X.509 certificate,
 * which must itself be signed by a built-in root certificate and be valid at the app's current
 * time. verifyTicketSignature parses the certificate once and then calls verifySignature for the
 * meta string and the template string. verifySignature re-runs checkSubCertificate each time and
 * then checks a hex-encoded SHA1withRSA signature over the UTF-8 bytes. Every failure ends as
 * false and no exception reaches the caller from these paths. Signature and expiry failures are
 * also saved as log messages through LogHelper, using the Context passed to the constructor.
 */
package de.rendavia.mobileshop.ticketmanager.helper;

import android.content.Context;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.LogHelper;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.exception.InvalidCertificateException;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Holds no per-ticket state, so one instance can check any number of tickets.
 */
public class SignatureVerifier {

    private static final String TAG = SignatureVerifier.class.getSimpleName();

    /**
     * Context used to read the current timestamp through ServiceUtils and to save failure log
     * messages through LogHelper.
     */
    private Context mContext;

    /**
     * UTF-8 is used both to turn PEM certificate text into bytes and to turn the signed strings
     * into bytes, so a signer must have signed the UTF-8 encoding of exactly the same string.
     */
    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * PEM text with its BEGIN and END lines separated by \n, parsed by getCertificate like a
     * ticket certificate. Its public key is what checkSubCertificate verifies each ticket
     * certificate's signature against.
     */
    private static final String ROOT_CERT_1 = "-----BEGIN CERTIFICATE-----\nMIIGyzCCBLOgAwIBAgIJALDHPN5dUIRMMA0GCSqGSIb3DQEBCwUAMIGaMQswCQYDVQQGEwJERTEQMA4GA1UECBMHR2VybWFueTEQMA4GA1UEBxMHSGFtYnVyZzEZMBcGA1UEChMQRU9TIFVQVFJBREUgR21iSDEMMAoGA1UECxMDRU9TMRMwEQYDVQQDEwpFT1NVUFRSQURFMSkwJwYJKoZIhvcNAQkBFhpwYXNjYWwud2lsZEBlb3MtdXB0cmFkZS5kZTAeFw0xNTAzMjUxMDQ3MzdaFw0yNTAzMjIxMDQ3MzdaMIGaMQswCQYDVQQGEwJERTEQMA4GA1UECBMHR2VybWFueTEQMA4GA1UEBxMHSGFtYnVyZzEZMBcGA1UEChMQRU9TIFVQVFJBREUgR21iSDEMMAoGA1UECxMDRU9TMRMwEQYDVQQDEwpFT1NVUFRSQURFMSkwJwYJKoZIhvcNAQkBFhpwYXNjYWwud2lsZEBlb3MtdXB0cmFkZS5kZTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAN6Egf8H60PDhKULstHoJXjQaa0LQ7S7N/MCq+K34yo/26VRz5ZjBFxf4qnx39IAjLpsl8ySCnkb7RYqD9Om0W59nve8jmh324eZ/89GNMKZrQ49DR7gANxFnTfx8NWQTC4P+OfEdPCPcL/7GTj+W+J12K3tMJcyu7Ym9J0xHHQdZxO99jo6YWQ4CayZWvKA/HvnpxX4OyF/TjFoowiVqlcV7vAvX3X1PnsxMVwXJWQE8b1dy1q2wr9eQZWZ4v2R4D1/gbeios2mMlZhdsI5/ts6SkMB2n03YsH2v26Z+3YY9I87BdueyS49i1gnlZq7GOyIGtY9phoq0rHp3TBPy8VsZ79oux50CHMAIf96QRqAnvFjVRBHv9KOpkPoDgKKzcZgbTZHiZixhHqQduwZ4PiLA7xwho7xE/VHiFSLT5GONN7CYtOEJuesJd4rKdf4HTkl6Ej/Eh4VW7FiqmR1lfR4mLmrjO8+ZFk96bygEMpPGf+Ghki5tds79DVrdZ6oqPwT22xuC/UinnVa39o7Opxp/9gQ1QFpH8XrJ3pX9AZhxQbv/zRFCBzDOqYWULpyen/jsKJTIed+h3Cd4OQVx/EEPzaYmw3dAznVu27uFEUP/ut1odqR1mbwv8QrA0wM5D6PdSjEpM9lrlSgleVjD3Ja8+P1rIByUubkD+XsoLuHAgMBAAGjggEQMIIBDDAdBgNVHQ4EFgQUMtQO1YbRZFiy+OMZlDtBmEYMoMMwgc8GA1UdIwSBxzCBxIAUMtQO1YbRZFiy+OMZlDtBmEYMoMOhgaCkgZ0wgZoxCzAJBgNVBAYTAkRFMRAwDgYDVQQIEwdHZXJtYW55MRAwDgYDVQQHEwdIYW1idXJnMRkwFwYDVQQKExBFT1MgVVBUUkFERSBHbWJIMQwwCgYDVQQLEwNFT1MxEzARBgNVBAMTCkVPU1VQVFJBREUxKTAnBgkqhkiG9w0BCQEWGnBhc2NhbC53aWxkQGVvcy11cHRyYWRlLmRlggkAsMc83l1QhEwwDAYDVR0TBAUwAwEB/zALBgNVHQ8EBAMCAQYwDQYJKoZIhvcNAQELBQADggIBAB9HpGhXde2k5cARwiS7lw70zyCg0j+T00adTrVWAsCJwUuu/qaJQ+Lg6cY89Vi+/rirLwU01FuOo5zA6IExPoAND5o3qXPnjL2fru6VRoPxyX1UifL7dICJZLkqSYui/6x7t6I3vxq5/lrv439Ok+nvLc4QbPQr/l7Fc+qLThebuiNSHB5pT0wYCkjeItqEk18PdbvZpYWsadXW2d782xYE/hhOzGpht7CX8hiUmgqYQgrl0c6jOXtxUbJbVcdat2xardvfBvsJLqH3gQiLda87PQF42DsQuOYH4Oa1k4FH4dqRwxoQ6EyeB44ArfN7PQEMMql46L932LUqwb/lgXlmBgF/NXq3UMIy7jJJTSpyYVPyuVOvhezWO6EhZb9VbUSfnoiHGER+Pf1zG1ShPYq2MxqK0lC7TeH9EhxiSwo6di4+gHr75jfQ3ytIgQAsWLMvBs4UlTuMJqp3e7PsnRNM2QR9xQLe+BYSgXRqVkXy/ANnHKKRS5gVKdyHafm6i5pHDDubke0cmAnSksgKFucFqgcaA57tOGHi+5QQt6KTnDd4cMsTEL29yVBn5F2+yn9ABtd2D4/zCMKcllpR4fi+UdWl90TJHl6Y7M0sGmK+jRB8eTe091o9+NfZNNOQ1P8xPQB988HnL0G3hNH1VJGWrleZyXzVozVEk4xv/lwF\n-----END CERTIFICATE-----";
    
    private static final String ROOT_CERT_2 = "-----BEGIN CERTIFICATE-----\nMIIGyzCCBLOgAwIBAgIJAMY4mrfOJp+YMA0GCSqGSIb3DQEBCwUAMIGaMQswCQYDVQQGEwJERTEQMA4GA1UECBMHR2VybWFueTEQMA4GA1UEBxMHSGFtYnVyZzEZMBcGA1UEChMQRU9TIFVQVFJBREUgR21iSDEMMAoGA1UECxMDRU9TMRMwEQYDVQQDEwpFT1NVUFRSQURFMSkwJwYJKoZIhvcNAQkBFhpwYXNjYWwud2lsZEBlb3MtdXB0cmFkZS5kZTAeFw0xNTAyMjYwOTM1NDhaFw0yNTAyMjMwOTM1NDhaMIGaMQswCQYDVQQGEwJERTEQMA4GA1UECBMHR2VybWFueTEQMA4GA1UEBxMHSGFtYnVyZzEZMBcGA1UEChMQRU9TIFVQVFJBREUgR21iSDEMMAoGA1UECxMDRU9TMRMwEQYDVQQDEwpFT1NVUFRSQURFMSkwJwYJKoZIhvcNAQkBFhpwYXNjYWwud2lsZEBlb3MtdXB0cmFkZS5kZTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAKPqe4T24rkL4zIMmcmyzHxPWrVn5Eus1M0H6M5OsmpYaZD2DAM9lXCEkAAxByT/K56Hnvqip1NaGU+039ljaZOoUIPug68RJ0NGtQdqVL2QeCR8mVEEYP7FnWjLNMK8I8XXGfkRP3Vfv751wyylIEEW5caAt2t7Jr4xgmMruJA7/j7GSgJXzRy84wwOh3lEuDiTG5fC9txGTjDMAdrLVFDuyBokUYP+ib4QD/pxXjlw86itYSvccA1pO337TzUhtXG65c0Qx5FJLMbLW9OJEBqNrQ8n9TI1zK0ZfR4WvAND5QG/XLU969r674sihvqQqUCJV07wI5N7S8t/TY7CrDtp1q5DVd6OmXDiT3VWtNJJnocTZEOW/KDOXPKRUvrazdOeRd8g+EEA268DaJldajs1pEy5Fjuq6bcjyIm3W5CquB+NiuQiTAqzq8PXRrdsPGucfPqsbLZaknmb2Vho1ovhBnAvmUPMwmAAIZ9ETlpQMLZqiF6IngRGXwafwDr/RD/ke4ghh9GFPQl5uBCIimkn9JWwcyKnJWFjsHl0p2nR5aes9Q0EvDymfCjstO7JqebpSDfgyKQzu2JzXeMEwXID50vF2lvUlZZUIHfYubJFPMX8emPSVKucIbGQenFZH+okhlRxFFajE2Q6pb3GEcx+/FJbkV7IuKJMH9/pGSvVAgMBAAGjggEQMIIBDDAdBgNVHQ4EFgQUH325OKa6W82txUUPTedUOF70ACwwgc8GA1UdIwSBxzCBxIAUH325OKa6W82txUUPTedUOF70ACyhgaCkgZ0wgZoxCzAJBgNVBAYTAkRFMRAwDgYDVQQIEwdHZXJtYW55MRAwDgYDVQQHEwdIYW1idXJnMRkwFwYDVQQKExBFT1MgVVBUUkFERSBHbWJIMQwwCgYDVQQLEwNFT1MxEzARBgNVBAMTCkVPU1VQVFJBREUxKTAnBgkqhkiG9w0BCQEWGnBhc2NhbC53aWxkQGVvcy11cHRyYWRlLmRlggkAxjiat84mn5gwDAYDVR0TBAUwAwEB/zALBgNVHQ8EBAMCAQYwDQYJKoZIhvcNAQELBQADggIBAKGqVHiMs36gQV7fTqotJORy/bio5Uvo5nBPwkvPjB/6jPxS7W/iHIEUC/VIukAxxOpQTNXFUSVjdkyl/JDNysEY7noLKg+TZuzk5YPJfiyFbuGOJmHaLAqZQI0xamAnkFlokcfK6IUb7IiAjvXYU6rQlA6rCUlX+x5BN7ydjDQRNePxr/E29EDSP9DECAV1Ez5bGvU7zREpzdt1ic0ovhjR+vKUTRMdSEJj5P2ZIPY7iqxmo4ytQ/FOVul5EgvbVtanSaV4E7vYde2wOIGICfAxqbcOeJN5l1D2PYjGmhNKsiNdSwHA/DcPpTS9gtpKIcFNGRucSVREsuNSMyQ6CcTaVbgUOW0rNeCcLTcWhX3VQxq9w4lTlDCD5lk2fH/e75Kawu1cGkWW/7jPRF5XUpDkIq+vGJ6hoJ3y86wROlb1XenLWk/d8o7UJgxJZ0tYHZpm43FqMTZ5B0jez5wkP5dsndsh28ESVc/Bv8nqEJ8/D6XfxZR0NnlNOXrtbjqKyx/2aI0TlO/usc2jxhhKZu8yvsv13Gy/m2vy6T1aLJ0EY+Ixc0NvNuLXEHobsDNXhV3iLnj69v1nSwd7YhShV+UjH1yq/M5FTm2gF9yxKGjfYLxJsZzUMBGfKnCeuw5VMFg3RwZ7pPyN4AAf0i20leTtMeR79koxPTLQx7SEu3YP\n-----END CERTIFICATE-----";

    /**
     * JCA name for an RSA PKCS#1 v1.5 signature over a SHA-1 digest, so the signatures must come
     * from the RSA private key that matches the ticket certificate.
     */
    private static final String SIG_ALGO = "SHA1withRSA";

    private static final String CERT_TYPE = "X.509";

    public SignatureVerifier(Context context) {
        mContext = context;
    }

    /**
     * Verifies the signatures of a ticket's meta data and template and
     * compares them with the given meta and template objects.
     * 
     * @return true if all checks passed, else false
     */
    public boolean verifyTicketSignature(Ticket ticket,
            TicketMeta ticketMeta, TicketTemplate ticketTemplate) {

        // If the string is null or cannot be parsed, certificate is null here; verifySignature
        // then fails inside checkSubCertificate and returns false, so no null check is needed at
        // this point.
        final X509Certificate certificate = getCertificate(ticket.getCertificate());
        
        // The signature over the raw meta string is checked first; only after that is the parsed
        // meta object trusted to be compared.
        if (!verifySignature(ticket.getMeta(), ticket.getMetaSignature(), certificate)) {
            logSignatureFailure("Invalid Signature of Metadata", ticket.getPurchaseId(), certificate, ticket.getMeta(), ticket.getMetaSignature());
            return false;
        }
        // Compares the Ticket's own meta object with the separately supplied one using equals, so
        // a meta object that does not match the signed string is rejected even when the signature
        // is valid.
        if (!ticket.getMetaObject().equals(ticketMeta)) {
            logSignatureFailure("Meta-Signature doesn't match Meta-Object", ticket.getPurchaseId(), certificate, ticket.getMeta(), ticket.getMetaSignature());
            return false;
        }
        // The template is handled the same way as the meta data, with the same certificate. The
        // certificate chain check therefore runs a second time, and the root certificate is parsed
        // again.
        if (!verifySignature(ticket.getTemplate(), ticket.getTemplateSignature(), certificate)) {
            logSignatureFailure("Invalid Signature of Template", ticket.getPurchaseId(), certificate, ticket.getTemplate(), ticket.getTemplateSignature());
            return false;
        }
        // The four checks run in a fixed order and stop at the first failure, so at most one
        // failure log is saved per call.
        if (!ticket.getTemplateObject().equals(ticketTemplate)) {
            logSignatureFailure("Template-Signature doesn't match Template-Object", ticket.getPurchaseId(), certificate, ticket.getTemplate(), ticket.getTemplateSignature());
            return false;
        }
        return true;
    }

    /**
     * Verifies a given signature (@param signatureHex) of a String (@param
     * string) against a certificate (@param certificate).
     * 
     * @param string
     *            the string to verify
     * @param signatureHex
     *            the signature to verify
     * @param certificate
     *            the certificate to use
     * @return true if the certificate is valid and the signature matches
     *         string, else false
     */
    private boolean verifySignature(String string, String signatureHex,
            X509Certificate certificate) {

        try {
            // check Subcertificate
            checkSubCertificate(certificate);

            // Reached only when checkSubCertificate returns normally. Its boolean result is
            // ignored because every failure path throws InvalidCertificateException, which the
            // last catch below turns into false.
            final Signature signature = Signature.getInstance(SIG_ALGO);

            signature.initVerify(certificate.getPublicKey());
            // The signature covers the exact characters of the string, so any reformatting of the
            // stored meta or template string makes verify return false.
            signature.update(string.getBytes(CHARSET));
            // verify returns false for a well-formed signature that does not match. A malformed
            // signature, such as one of the wrong length, may instead throw SignatureException and
            // is caught below.
            return signature.verify(hexStringToByteArray(signatureHex));
        } catch (SignatureException e) {
            // Each caught exception is only logged to LogCat here, not saved as a log message;
            // saving happens in the caller or in checkSubCertificate.
            LogCat.e(TAG,
                    "verifySignatur " + e.getClass().getSimpleName() + ": "
                            + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            LogCat.e(TAG,
                    "verifySignatur " + e.getClass().getSimpleName() + ": "
                            + e.getMessage());
        } catch (InvalidKeyException e) {
            LogCat.e(TAG,
                    "verifySignatur " + e.getClass().getSimpleName() + ": "
                            + e.getMessage());
        } catch (InvalidCertificateException e) {
            LogCat.e(TAG,
                    "verifySignatur " + e.getClass().getSimpleName() + ": "
                            + e.getMessage());
        }
        // Reached only after one of the four caught exceptions. Other runtime exceptions, such as
        // a bad hex string, pass through to the caller.
        return false;
    }

    /**
     * Reads the x509-certificate from the certificate-string
     * 
     * @param certString
     *            the certificate-string
     * @return the certificate, or null if it could not be read
     */
    private X509Certificate getCertificate(String certString) {
        LogCat.v(TAG, "getCertificate " + certString);
        // A null input returns null at once; parse failures below also return null, so callers
        // cannot tell these two cases apart.
        if (certString == null) {
            return null;
        }

        X509Certificate cert = null;
        try {
            // CertificateFactory accepts the PEM text form as well as DER, so the BEGIN and END
            // lines with Base64 content can be passed in as bytes.
            ByteArrayInputStream is = new ByteArrayInputStream(
                    certString.getBytes(CHARSET));
            CertificateFactory certFactory = CertificateFactory
                    .getInstance(CERT_TYPE);
            // Only the first certificate in the stream is read; any further certificates in the
            // string are ignored.
            cert = (X509Certificate) certFactory.generateCertificate(is);
            LogCat.v(TAG, cert.toString());
        } catch (CertificateException e) {
            LogCat.e(TAG,
                    "getCertificate " + e.getClass().getSimpleName() + ": "
                            + e.getMessage());
        }
        return cert;
    }

    /**
     * Verifies a certificate (@param certificate) against the root
     * certificate and checks its validity at the current time
     * 
     * @param certificate
     *            the certificate to check
     * @return true if the check passed
     * @throws InvalidCertificateException
     *             if the check failed
     */
    private boolean checkSubCertificate(X509Certificate certificate)
            throws InvalidCertificateException {

        try {
            // A null certificate is rejected inside the try but is not caught by any of the
            // clauses below, so it leaves as InvalidCertificateException with this message.
            if (certificate == null) {
                throw new InvalidCertificateException(
                        "Sub-Certificate is null");
            }

            LogCat.v(TAG, "checkSubCertificate issuer: "
                    + certificate.getIssuerX500Principal().getName());
            LogCat.v(TAG, "checkSubCertificate subject: "
                    + certificate.getSubjectX500Principal().getName());

            // Only ROOT_CERT_1 is consulted, and it is parsed again on every call.
            final X509Certificate rootCert = getCertificate(ROOT_CERT_1);

            if (rootCert == null) {
                throw new InvalidCertificateException(
                        "Root-Certificate is null");
            }

            // Throws SignatureException when the ticket certificate was not signed with the root's
            // private key. This covers only the direct root-to-ticket link, with no intermediate
            // certificates.
            certificate.verify(rootCert.getPublicKey());
            // Validity is checked against the timestamp from ServiceUtils rather than the system
            // clock. new Date(long) reads that value as milliseconds since the epoch.
            certificate
                    .checkValidity(new Date(ServiceUtils
                    		.getCurrentTimestamp(mContext)));

            return true;
        } catch (CertificateExpiredException e) {
            // The expired and not-yet-valid catches must come before the CertificateException
            // catch, because both are subclasses of it; Java rejects a subclass catch placed after
            // its superclass.
            LogCat.e(TAG, "checkSubCertificate "
                    + CertificateExpiredException.class.getSimpleName() + ":"
                    + e.getMessage());
            // Only the expired case saves a persistent log entry; the other failures are logged to
            // LogCat only.
            final LogMessage logMessage = LogHelper
                    .createTicketCertificateExpiredLog(certificate);
            LogHelper.saveLogMessage(mContext, logMessage);
            throw new InvalidCertificateException(
                    "Sub-Certificate is expired", e);
        } catch (CertificateNotYetValidException e) {
            LogCat.e(TAG, "checkSubCertificate "
                    + CertificateNotYetValidException.class.getSimpleName()
                    + ":" + e.getMessage());
            throw new InvalidCertificateException(
                    "Sub-Certificate is not yet valid", e);
        } catch (InvalidKeyException e) {
            LogCat.e(TAG,
                    "checkSubCertificate "
                            + InvalidKeyException.class.getSimpleName() + ":"
                            + e.getMessage());
            // Wrapping each exception gives the caller a single exception type to catch, with the
            // original kept as the cause.
            throw new InvalidCertificateException(e);
        } catch (CertificateException e) {
            LogCat.e(TAG,
                    "checkSubCertificate "
                            + CertificateException.class.getSimpleName() + ":"
                            + e.getMessage());
            throw new InvalidCertificateException(e);
        } catch (NoSuchAlgorithmException e) {
            LogCat.e(TAG,
                    "checkSubCertificate "
                            + NoSuchAlgorithmException.class.getSimpleName()
                            + ":" + e.getMessage());
            throw new InvalidCertificateException(e);
        } catch (NoSuchProviderException e) {
            LogCat.e(TAG,
                    "checkSubCertificate "
                            + NoSuchProviderException.class.getSimpleName()
                            + ":" + e.getMessage());
            throw new InvalidCertificateException(e);
        } catch (SignatureException e) {
            LogCat.e(TAG,
                    "checkSubCertificate "
                            + SignatureException.class.getSimpleName() + ":"
                            + e.getMessage());
            throw new InvalidCertificateException(
                    "Sub-Certificate could not be verified against Root-Certificate",
                    e);
        }
    }

    /**
     * converts a hex-string to a byte-array
     * 
     * @param s
     *            the hex-string
     * @return the byte-array created from the hex-string
     */
    private byte[] hexStringToByteArray(String s) {
        // The input must have an even length, because an odd length makes s.charAt(i + 1) read
        // past the end and throw StringIndexOutOfBoundsException.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of characters becomes one byte, high nibble first. For "3f": 3 << 4 = 48,
            // plus 15 = 63, which is 0x3F. For "ff": 240 + 15 = 255, and the cast to byte stores
            // -1. Upper- and lower-case digits both work, because Character.digit accepts either.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * creates and saves a signatur-failure-log-message
     */
    private void logSignatureFailure(String message, String purchaseId,
            X509Certificate certificate, String dataString,
            String signatureString) {
        // Saves the failure reason together with the purchase id, the certificate (which may be
        // null), and the exact data and signature strings that failed, so the failing input can be
        // checked later.
        final LogMessage logMessage = LogHelper.createTicketSignatureFailure(
                message, purchaseId, certificate, dataString, signatureString);
        LogHelper.saveLogMessage(mContext, logMessage);
    }

}
