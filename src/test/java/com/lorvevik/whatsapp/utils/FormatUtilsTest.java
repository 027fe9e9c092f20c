package com.lorvevik.whatsapp.utils;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class FormatUtilsTest {

    @Test
    public void formatsTwentyFourHourTimeInTheDefaultZone() {
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
            // 13:05 UTC is 14:05 an hour east.
            assertEquals("14:05", FormatUtils.formatMessageTime(47100000L));
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
