/*
 * Checks the static sensor readers of RefreshWidgetService against temporary files. CPU
 * temperature values are scaled to whole degrees and unreadable input gives 0. Battery values are
 * in tenths, and repeated reads must not leak file descriptors. Memory-info lines must become
 * whole megabytes.
 */
package ru.syberel.cpusens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorReadingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call writes the text to a new temporary file and returns its path.
     */
    private String file(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    @Test
    public void cpuTemperatureIsScaledToWholeDegreesAndZeroWhenUnreadable() throws Exception {
        // Pins the static model so the results do not depend on the model the test runtime
        // reports.
        RefreshWidgetService.deviceModel = "robolectric";
        // 45000, 4500, 450 and 45 all become 45, so any of these scales gives whole degrees.
        int[][] cases = {{45000, 45}, {4500, 45}, {450, 45}, {45, 45}};
        for (int[] reading : cases) {
            RefreshWidgetService.cpuTempPath = file(String.valueOf(reading[0]));
            assertEquals(reading[1], RefreshWidgetService.readCpuTemperature());
        }
        // Non-numeric text and a missing file both give 0 rather than an exception.
        RefreshWidgetService.cpuTempPath = file("hot");
        assertEquals(0, RefreshWidgetService.readCpuTemperature());
        RefreshWidgetService.cpuTempPath = folder.getRoot().getPath() + "/missing";
        assertEquals(0, RefreshWidgetService.readCpuTemperature());
    }

    @Test
    public void batteryTemperatureIsReadInTenthsOfADegree() throws Exception {
        RefreshWidgetService.batteryTempPath = file("325");
        assertEquals(32, RefreshWidgetService.readBatteryTemperature());
        RefreshWidgetService.batteryTempPath = file("31");
        // A short value such as 31 is kept as 31, while 325 is divided down to 32.
        assertEquals(31, RefreshWidgetService.readBatteryTemperature());
    }

    @Test
    public void readingTheSensorFilesLeavesNoFileOpen() throws Exception {
        RefreshWidgetService.deviceModel = "robolectric";
        RefreshWidgetService.cpuTempPath = file("45000");
        RefreshWidgetService.batteryTempPath = file("325");
        // Counts this process's open descriptors in /proc/self/fd, which exists only on Linux.
        File openFiles = new File("/proc/self/fd");
        int before = openFiles.list().length;
        for (int i = 0; i < 50; i++) {
            RefreshWidgetService.readCpuTemperature();
            RefreshWidgetService.readBatteryTemperature();
            RefreshWidgetService.readCpuFrequency();
            RefreshWidgetService.readMemInfo();
        }
        // Fifty rounds of four reads that each leaked a file would add at least 50 descriptors.
        assertTrue(openFiles.list().length < before + 50);
    }

    @Test
    public void memInfoLinesBecomeWholeMegabytes() {
        // 2048000 kB divided by 1024 is 2000 MB; a line without the colon or without "kB" gives
        // "0.00".
        assertEquals("2000", RefreshWidgetService.parseMemInfoLine("MemTotal:        2048000 kB"));
        assertEquals("0.00", RefreshWidgetService.parseMemInfoLine("MemTotal 2048000 kB"));
        assertEquals("0.00", RefreshWidgetService.parseMemInfoLine("MemTotal: 2048000"));
    }
}
