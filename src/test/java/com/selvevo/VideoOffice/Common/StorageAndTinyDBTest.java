package com.selvevo.VideoOffice.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageAndTinyDBTest {

    @Test
    public void tempFilesAreNamedByConcatenationAndClearedOnClose() {
        String temp = StorageInfo.GetTempDirectory(true);
        assertTrue(temp.endsWith("/"));
        assertTrue(Utility.saveToFile(temp + "GetServerInfo.txt", "x".getBytes(), 1));
        new File(temp + "sub").mkdir();

        StorageInfo.ClearApplicationData(StorageInfo.GetTempDirectory(false));

        assertEquals(0, new File(temp).list().length);
        assertTrue(new File(temp).isDirectory());
    }

    @Test
    public void channelWithoutWebParamIsSavedAndReadsBackEmpty() {
        TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
        db.putString("Channel_WebParam_001", "old");
        db.putString("Channel_WebParam_001", null);
        assertEquals("", db.getString("Channel_WebParam_001"));
        assertEquals(0, db.getInt("ChannelNum"));
        assertFalse(db.getBoolean("Channel_DirectConnect_001"));
    }
}
