/*
 * Checks that A90 and N910 printing send each job's text to the printer once. TestTerminal.printed
 * captures what reaches the printer while the given block runs. The N910 needs the fake device
 * service bound and the main looper idled first, which boundN910 does.
 */
package com.sytadex.printapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytadex.TestTerminal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    @Before
    public void freshPrinter() throws Exception {
        // N910Print is a singleton, so each test starts from a new one instead of one already
        // bound or still holding queued text.
        TestTerminal.reset(N910Print.class, "n910Print");
    }

    @Test
    public void a90PrintsEachJobOnce() {
        String out = TestTerminal.printed(() -> {
            A90Print.initSet();
            A90Print.setFontSize(24, 24, 2);
            A90Print.print("Coffee 3.50\n");
            A90Print.print("Total 3.50\n");
            A90Print.startPrint();
            A90Print.initSet();
            A90Print.print("Tea 2.00\n");
            A90Print.startPrint();
        });
        // The font marker comes once, before the first job. The second initSet and startPrint add
        // only "Tea 2.00", with none of the first job's lines again.
        assertEquals("[font 24 24 x2]Coffee 3.50\nTotal 3.50\nTea 2.00\n", out);
    }

    private static N910Print boundN910() {
        TestTerminal.installDeviceService();
        N910Print printer = N910Print.getInstance(RuntimeEnvironment.getApplication());
        printer.bindServer();
        shadowOf(Looper.getMainLooper()).idle();
        return printer;
    }

    @Test
    public void n910PrintsTheQueuedItemsOnce() {
        N910Print printer = boundN910();
        String out = TestTerminal.printed(() -> {
            printer.printTest("Coffee 3.50");
            printer.printTest("Total 3.50");
            printer.startPrint();
            printer.startPrint(); // onPrintFinish emptied the queue
        });
        assertEquals(List.of("Coffee 3.50", "Total 3.50"), out.lines().toList());
    }

    @Test
    public void n910DropsTextGivenBeforeThePrinterIsBound() {
        N910Print.getInstance(RuntimeEnvironment.getApplication()).printTest("early");
        N910Print printer = boundN910();
        String out = TestTerminal.printed(() -> {
            printer.printTest("late");
            printer.startPrint();
        });
        // Text queued before binding is dropped, not printed once the printer is bound.
        assertEquals(List.of("late"), out.lines().toList());
    }
}
