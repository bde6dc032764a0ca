/*
 * Saves records through PrintRecordManager and reads them back through its dao. The checks cover
 * the order (pinned first, then newest print time), the stored bytes, the statistics text and
 * deletion. They also cover paging with getRecent and queryPage, and the trim of unpinned records
 * to the newest 100. save stores a record whose third byte is its time cast to a byte.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Print history storage (print_records.db): what is kept, in which order, page by page. */
@RunWith(RobolectricTestRunner.class)
public class PrintRecordManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private PrintRecord save(String name, long time) {
        PrintRecord record = new PrintRecord();
        record.templateName = name;
        record.printTime = time;
        // The cast keeps the low 8 bits: 2000 is 7 * 256 + 208, so the byte is 208, read back as
        // -48.
        record.printData = new byte[]{0x1B, 0x40, (byte) time};
        PrintRecordManager.save(context, record);
        return record;
    }

    private static List<String> names(List<PrintRecord> records) {
        List<String> names = new ArrayList<>();
        for (PrintRecord record : records) {
            names.add(record.templateName);
        }
        return names;
    }

    @Test
    public void recordsComeBackWithTheirBytesPinnedFirstThenNewest() {
        save("a", 1000);
        PrintRecord b = save("b", 2000);
        save("c", 3000);
        // Pinning b puts it ahead of the newer c.
        assertTrue(PrintRecordManager.togglePinned(context, b.id));

        List<PrintRecord> all = new PrintRecordManager(context).dao.getAllRecords();
        assertEquals(List.of("b", "c", "a"), names(all));
        assertTrue(all.get(0).isPinned);
        assertArrayEquals(new byte[]{0x1B, 0x40, (byte) 2000}, all.get(0).printData);
        assertEquals("总记录: 3, 置顶: 1", PrintRecordManager.getStatistics(context));

        assertTrue(PrintRecordManager.delete(context, b.id));
        assertEquals(List.of("c", "a"), names(new PrintRecordManager(context).dao.getAllRecords()));
    }

    @Test
    public void pagesFollowTheSameOrderAndCleanupSparesPinnedRecords() {
        PrintRecord oldest = save("r0", 0);
        PrintRecordManager.togglePinned(context, oldest.id);
        for (int i = 1; i <= 102; i++) {
            save("r" + i, i);
        }

        PrintRecordDao dao = new PrintRecordManager(context).dao;
        // 101 unpinned after the last save was trimmed to the newest 100; the pinned one stays.
        assertEquals(100, dao.countUnpinned());
        assertEquals(101, dao.countAll());
        // r0 has time 0 but is pinned, so it comes first, then newest first. The full order is r0,
        // r102, r101, down to r3, so index k from 1 on holds r(103 - k).
        assertEquals(List.of("r0", "r102", "r101"), names(dao.getRecent(3)));
        // queryPage takes a limit and an offset: two rows from index 11 are r92 and r91, and from
        // index 100 only r3, the last of 101, is left.
        assertEquals(List.of("r92", "r91"), names(dao.queryPage(2, 11)));
        assertEquals(List.of("r3"), names(dao.queryPage(10, 100)));
    }
}
