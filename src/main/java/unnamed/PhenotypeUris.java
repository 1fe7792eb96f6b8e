/*
 * Builds a content URI under the phenotype provider authority, with the URI-encoded input as its
 * path; empty input gives the base URI.
 */
package unnamed;

import android.net.Uri;

public final class PhenotypeUris {
    public static Uri buildPhenotypeUri(String str) {
        String valueOf = String.valueOf(Uri.encode(str));
        return Uri.parse(valueOf.length() != 0 ? "content://com.google.android.gms.phenotype/".concat(valueOf) : new String("content://com.google.android.gms.phenotype/"));
    }
}
