/*
 * Stand-in for the maker's WhatsApp notification reader, written from its callers: gives the
 * extractor for the device's Android version.
 */
package com.plusedroid.whatsextractors;

import android.content.Context;

public class WhatsExtractorFactory {

    public WhatsExtractor getWhatsExtractor(Context context, int sdk) {
        return new WhatsExtractor(context, sdk);
    }
}
