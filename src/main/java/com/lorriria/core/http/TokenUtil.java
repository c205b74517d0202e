/*
 * Builds HTTPS trust settings pinned to one embedded PEM certificate, and formats log prefixes for
 * requests. getSSLSocketFactory calls getTrustManager, which parses the certificate into an
 * in-memory KeyStore and derives an X509TrustManager from it. The factory method then wraps that
 * manager in a TLS SSLContext. Neither method keeps state, and each call builds new objects.
 * Checked failures are printed and returned as null rather than thrown.
 */
package com.lorriria.core.http;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Request;

import okio.Buffer;

/**
 * The class has only static members and holds no per-instance state.
 */
public class TokenUtil {
    /**
     * PEM-encoded X.509 certificate kept as a string constant; the embedded newlines keep the PEM
     * line structure between the BEGIN and END markers.
     */
    public static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\n" +
            "MIIFfjCCBGagAwIBAgIQIliQsWttm3D+vgyUhdmPMTANBgkqhkiG9w0BAQsFADCB\n" +
            "lDELMAkGA1UEBhMCVVMxHTAbBgNVBAoTFFN5bWFudGVjIENvcnBvcmF0aW9uMR8w\n" +
            "HQYDVQQLExZTeW1hbnRlYyBUcnVzdCBOZXR3b3JrMR0wGwYDVQQLExREb21haW4g\n" +
            "VmFsaWRhdGVkIFNTTDEmMCQGA1UEAxMdU3ltYW50ZWMgQmFzaWMgRFYgU1NMIENB\n" +
            "IC0gRzEwHhcNMTcxMDEyMDAwMDAwWhcNMTgxMDEyMjM1OTU5WjAUMRIwEAYDVQQD\n" +
            "DAliaHVtYW4uY2MwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDjMjR1\n" +
            "ovYlCHQzXVradLzNEcA6c2JQUnmDeR6SofX07bigL1C5p5IUqPlhg4PvHJPuZV3S\n" +
            "/jucuSIgLPK3M/Mphg4cmWWfJLwtnVrBpgPTSUYXhQIQa5OfEjd7ffuRVusqtbZK\n" +
            "9xHp11OJ+nyItXs43Ys8PYEgldxN79GxpwRhWyhIajulpfbkPxVQh49ss/TGwa7X\n" +
            "mpf7h65kV3QuYCRHxDsVWdaiGBLXTTF9zJUO45/1MJqsiAJw2tuh4qzh/LJeAR6r\n" +
            "bEFkrtCW7zczBQ+iBvnoR0M7yamaptK/nDC5gKqi1SG2hLs/5HLONRC3eMePa4MX\n" +
            "8KdP1kUSOs7jSWRjAgMBAAGjggJJMIICRTAjBgNVHREEHDAaggliaHVtYW4uY2OC\n" +
            "DXd3dy5iaHVtYW4uY2MwCQYDVR0TBAIwADBhBgNVHSAEWjBYMFYGBmeBDAECATBM\n" +
            "MCMGCCsGAQUFBwIBFhdodHRwczovL2Quc3ltY2IuY29tL2NwczAlBggrBgEFBQcC\n" +
            "AjAZDBdodHRwczovL2Quc3ltY2IuY29tL3JwYTAfBgNVHSMEGDAWgBRcYZ6wdkGp\n" +
            "aqpDC+HHbjApbrHNNjAOBgNVHQ8BAf8EBAMCBaAwHQYDVR0lBBYwFAYIKwYBBQUH\n" +
            "AwEGCCsGAQUFBwMCMFcGCCsGAQUFBwEBBEswSTAfBggrBgEFBQcwAYYTaHR0cDov\n" +
            "L2hjLnN5bWNkLmNvbTAmBggrBgEFBQcwAoYaaHR0cDovL2hjLnN5bWNiLmNvbS9o\n" +
            "Yy5jcnQwggEFBgorBgEEAdZ5AgQCBIH2BIHzAPEAdwDd6x0reg1PpiCLga2BaHB+\n" +
            "Lo6dAdVciI09EcTNtuy+zAAAAV8PvgnzAAAEAwBIMEYCIQCog+yKwsXzb1676er+\n" +
            "ceq4LXVQc8/l/NalGrCt4ODqjQIhAIix+sYlN3sAnYFBVxN7QF4IgLc8ii5SJ4jQ\n" +
            "uRKbsHxnAHYApLkJkLQYWBSHuxOizGdwCjw1mAT5G9+443fNDsgN3BAAAAFfD74K\n" +
            "DQAABAMARzBFAiAO7DTVRu6NOUsqmXwwzbIuxiZbQ2U6rMk+YlqUq2dRAwIhAP02\n" +
            "bENrFbwwjU1igv4exGd0Kp4L1oNCa0LwDb+4slgdMA0GCSqGSIb3DQEBCwUAA4IB\n" +
            "AQAdlXlm27I5X5NGLu85pBWjfQdpaDPMwVjkowt1sQEEkPVVFl81WBnkZmr1Nwr1\n" +
            "WfMwuVQ3Y1ArnCHbl1QHnZkm09K0+adv6E57Y/SuzSf0r89cFVjDFKRRZaMqMn6C\n" +
            "B8eu+XC6jhY7+LBbkYH4yYV8JbodSAmr7nP3yDNq8BrTpAo409A8attoGHQFTWpH\n" +
            "ug3FTYWDEyAeqVm4MJLDpZUGmqvT11CcJL3XeZJixOLghMUoHI3wZx/6EC+7l40G\n" +
            "fYZT9G+eoP3raaGv+R7P6k29CVonSAjtC33PHURFb0TfuIV4OV4FsVFhJpmevEh3\n" +
            "UZGsBVH0dVNFZlS9hs2mLBkz\n" +
            "-----END CERTIFICATE-----";

    /**
     * Another PEM-encoded certificate, laid out the same way as CERTIFICATE.
     */
    public static final String CERTIFICATE_BETA = "-----BEGIN CERTIFICATE-----\n" +
        "MIIFgDCCBGigAwIBAgIQEkM6kanPvuaVjoQO9Pcr6jANBgkqhkiG9w0BAQsFADCB\n" +
        "lDELMAkGA1UEBhMCVVMxHTAbBgNVBAoTFFN5bWFudGVjIENvcnBvcmF0aW9uMR8w\n" +
        "HQYDVQQLExZTeW1hbnRlYyBUcnVzdCBOZXR3b3JrMR0wGwYDVQQLExREb21haW4g\n" +
        "VmFsaWRhdGVkIFNTTDEmMCQGA1UEAxMdU3ltYW50ZWMgQmFzaWMgRFYgU1NMIENB\n" +
        "IC0gRzEwHhcNMTcxMDEyMDAwMDAwWhcNMTgxMDEyMjM1OTU5WjAVMRMwEQYDVQQD\n" +
        "DApiaHVtYW4ueGluMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmwV1\n" +
        "HtzS1iBHsId8w3tRFac4ytXMaEt25Wjf3Q0t05UVe83gw3glZUHPzyf3MEDg4mN9\n" +
        "5rxSK+1Kc0QRR0TuvOgRM1yAB2HmQcFD6BliZntBygzk7H94SFlV0cHxqix4Ue1x\n" +
        "ZpcKJwriFHIct8c4R+LUmz5X+BMikbFDBtq3VIF2Xji6Cmtp93UxrdSjWZN/Wu42\n" +
        "YfVmtd9EujUVT78v3qUE0OSa0kCVttmP1UD+tYwWrQIt6EREjuPT22PnnTkmPCzt\n" +
        "R3w+gM4a7MODJKlv/tzohDJYD6THJiCzKJurcxo6bq+17g9SqoWCT2LjcOPQwPW1\n" +
        "ddNhOjthbtGt2bsuqwIDAQABo4ICSjCCAkYwJQYDVR0RBB4wHIIKYmh1bWFuLnhp\n" +
        "boIOd3d3LmJodW1hbi54aW4wCQYDVR0TBAIwADBhBgNVHSAEWjBYMFYGBmeBDAEC\n" +
        "ATBMMCMGCCsGAQUFBwIBFhdodHRwczovL2Quc3ltY2IuY29tL2NwczAlBggrBgEF\n" +
        "BQcCAjAZDBdodHRwczovL2Quc3ltY2IuY29tL3JwYTAfBgNVHSMEGDAWgBRcYZ6w\n" +
        "dkGpaqpDC+HHbjApbrHNNjAOBgNVHQ8BAf8EBAMCBaAwHQYDVR0lBBYwFAYIKwYB\n" +
        "BQUHAwEGCCsGAQUFBwMCMFcGCCsGAQUFBwEBBEswSTAfBggrBgEFBQcwAYYTaHR0\n" +
        "cDovL2hjLnN5bWNkLmNvbTAmBggrBgEFBQcwAoYaaHR0cDovL2hjLnN5bWNiLmNv\n" +
        "bS9oYy5jcnQwggEEBgorBgEEAdZ5AgQCBIH1BIHyAPAAdQDd6x0reg1PpiCLga2B\n" +
        "aHB+Lo6dAdVciI09EcTNtuy+zAAAAV8P5IOuAAAEAwBGMEQCIE6a+/Zo4Ajxu8Fi\n" +
        "as74bY2h7Ptwswr461wu7o97aqgZAiAREvzThzjgPlvHhSqpCeny1Fi9bpaembkv\n" +
        "aWtxy4lGZAB3AKS5CZC0GFgUh7sTosxncAo8NZgE+RvfuON3zQ7IDdwQAAABXw/k\n" +
        "g9oAAAQDAEgwRgIhAM1GOZa8oCajpW2RNgQ7MMcpCNRjTgbCpQvmjW/194MqAiEA\n" +
        "/rXjijbRWow1zZUauOOfKnc5A2rczfS0DfYJTsgk80IwDQYJKoZIhvcNAQELBQAD\n" +
        "ggEBAJSTkG2TfvgVk7FTIVa1AxL9p56ERcZZ4d8rk3NwqKJ66VWrlljh6VcbchyV\n" +
        "L+07fFBxs1qP18yIeBU0zhPXe+/M8IWuEpl1FuTPZuKAUPRhSgh4sAlqqbNsboIc\n" +
        "/olgc2AFZC56lyJ0D3u54opwMecm+eAT8UFhDOxyPk491VsdBRZit0Yo72IgM7r6\n" +
        "B84FmeWR8CZ5oBkfKrVFB4zJ5NRDNArzENPaJ5pKLpCSmFRb4d1VXIfClp0tix/W\n" +
        "M9yGbmFl6olKKnl8ucVH8R68KQlNfoIE1moH7H01n7YmjohmjCjnZLMFJ44AE2qx\n" +
        "NXUwHCeuyNjGbuFU9yKeYSZFihk=\n" +
        "-----END CERTIFICATE-----";

    /**
     * This is the certificate getTrustManager parses. Pinning a different constant means changing
     * the assignment in getTrustManager, not editing this field.
     */
    public static final String CERTIFICATE_DEBUG = "-----BEGIN CERTIFICATE-----\n" +
            "MIICYzCCAcwCCQDGwj7YzI25RDANBgkqhkiG9w0BAQUFADB2MQswCQYDVQQGEwJD\n" +
            "TjELMAkGA1UECAwCWE0xCzAJBgNVBAcMAlhNMQ8wDQYDVQQKDAZiaHVtYW4xDzAN\n" +
            "BgNVBAsMBmJodW1hbjEVMBMGA1UEAwwMKi5iaHVtYW4uY29tMRQwEgYJKoZIhvcN\n" +
            "AQkBFgUqYggICDAeFw0xNzA4MjQwODQ3MzZaFw0yNzA4MjIwODQ3MzZaMHYxCzAJ\n" +
            "BgNVBAYTAkNOMQswCQYDVQQIDAJYTTELMAkGA1UEBwwCWE0xDzANBgNVBAoMBmJo\n" +
            "dW1hbjEPMA0GA1UECwwGYmh1bWFuMRUwEwYDVQQDDAwqLmJodW1hbi5jb20xFDAS\n" +
            "BgkqhkiG9w0BCQEWBSpiCAgIMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCz\n" +
            "A2CTV8ZMi5A8l7PslGg0SXrHcMMsfXv9LZCJNvsKTK8VDBrQSUWGNKRWH6Wx9kRn\n" +
            "RESTO3yb6/9bRleRLA2pUNuO/mvkfdpLgHGQyOFeckA1OeSJaNx+r5+lI9guUTpb\n" +
            "fxtk3NEMyrsuei5o1b79vv2m4yRhxuwE5JMUJAWfcQIDAQABMA0GCSqGSIb3DQEB\n" +
            "BQUAA4GBAEqNd07QfVVbR7iJxCPwc7td7AKU9ZP9NBgt8DqoNHTUb8M/l58xeLO7\n" +
            "Bkf4bykkz/7F2UAlU7KQgwa82S+czypl8FkF1X440cmZFOVBhRdRz68C7b+qWPJE\n" +
            "wwUur4tQxsVqcduvkYDoXwMx4l8gxU00j1Mco7lPfzPkz2Ce+eyJ\n" +
            "-----END CERTIFICATE-----";

    /**
     * Builds a log prefix from the request's HTTP method, its full URL and the given text. For a
     * GET request and s = "done", the result is " [GET] 「 <url> 」>>> done", which starts with a
     * space. A null request throws NullPointerException.
     */
    public static String getTag(Request request,String s) {
        return String.format(" [%s] 「 %s 」>>> %s", request.method(), request.url().toString(), s);
    }

    /**
     * Returns a TLS socket factory whose server checks are made by getTrustManager's result. It
     * returns null if the TLS algorithm is unavailable or the context fails to initialize.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            // The protocol name "TLS" asks the provider for its general TLS context rather than
            // naming one fixed version.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider pick its default source. A new trust manager is built here, so it
            // is a separate object from any result of calling getTrustManager directly.
            sslContext.init(null, new TrustManager[]{getTrustManager()}, null);
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // The failure is only printed, so socketFactory stays null and is returned as null.
            e.printStackTrace();
        }
        return socketFactory;
    }

    /**
     * Returns a trust manager whose only trust anchor is CERTIFICATE_DEBUG, so the platform's
     * default CA set is not used. It returns null when parsing or key store setup throws a checked
     * exception.
     */
    public static X509TrustManager getTrustManager() {
        X509TrustManager trustManager = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Chooses which embedded certificate becomes the single trust anchor.
            String certificate = CERTIFICATE_DEBUG;
            // An okio Buffer turns the string into an InputStream that CertificateFactory can
            // read. Malformed PEM raises CertificateException, which is caught below.
            Certificate cert = certificateFactory.generateCertificate(new Buffer().writeUtf8(certificate).inputStream());
            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream creates an empty key store. Without this step the store
            // is uninitialized, and setCertificateEntry would throw KeyStoreException.
            keyStore.load(null, null);
            // The store holds only this entry. A second call with the same alias "cert" would
            // replace it rather than add a second anchor.
            keyStore.setCertificateEntry("cert", cert);

            // Create a TrustManager that trusts the CAs in our KeyStore.
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // Initializing with this key store instead of null means the system CAs are not
            // consulted.
            tmf.init(keyStore);

            TrustManager[] trustManagers = tmf.getTrustManagers();
            // The code expects exactly one X509TrustManager. Anything else ends in
            // IllegalStateException, which is not in the catch list, so it reaches the caller
            // instead of becoming null.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException e) {
            // Checked failures are printed, and trustManager is still null when the method returns
            // it.
            e.printStackTrace();
        }
        return trustManager;
    }
}
