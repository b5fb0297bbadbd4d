/*
 * Seeds five PeriodicWork rows before each test. It then checks that chained LitePal queries
 * filter, order, page, count and delete those rows with the expected numbers.
 */
package org.litepal;

import static org.junit.Assert.assertEquals;

import com.gardevik.unifyface.mysql.sqlmodel.PeriodicWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The query forms the log screens and the record store chain (the LitePal stand-in in stubs/). */
@RunWith(RobolectricTestRunner.class)
public class LitePalQueryTest {
    @Before
    public void setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
        // Times are 1000 to 5000 ms in id order. Odd i gives alarm (times 1000, 3000, 5000) and
        // even i gives boot (2000, 4000).
        for (int i = 1; i <= 5; i++) {
            PeriodicWork work = new PeriodicWork();
            work.setTime(i * 1000L);
            work.setTag(i % 2 == 0 ? "boot" : "alarm");
            work.save();
        }
    }

    @Test
    public void whereOrderLimitOffsetSelectTheRightRows() {
        // The alarm rows by id descending have times 5000, 3000 and 1000. Offset 1 skips 5000, and
        // limit 2 keeps 3000 then 1000.
        List<PeriodicWork> page = LitePal.where("tag like ?", "%alarm%").order("id desc")
                .limit(2).offset(1).find(PeriodicWork.class);
        assertEquals(2, page.size());
        assertEquals(3000L, page.get(0).getTime());
        assertEquals(1000L, page.get(1).getTime());
        assertEquals(3, LitePal.where("tag = ?", "alarm").count(PeriodicWork.class));
    }

    @Test
    public void deleteAndDeleteAllRemoveRows() {
        PeriodicWork last = LitePal.findLast(PeriodicWork.class);
        assertEquals(5000L, last.getTime());
        // delete returns the number of rows removed, 1 here. Deleting the two boot rows (2000 and
        // 4000) then leaves 2 of the remaining 4.
        assertEquals(1, last.delete());
        assertEquals(4, LitePal.count(PeriodicWork.class));
        assertEquals(2, LitePal.deleteAll(PeriodicWork.class, "tag = ?", "boot"));
        assertEquals(2, LitePal.count(PeriodicWork.class));
    }
}
