/*
 * Finds the fastest core's rated maximum clock by listing the kernel's per-core directories under
 * /sys and reading each one's cpufreq/cpuinfo_max_freq. A core whose file is missing, empty or not
 * a number is logged and skipped, so the result comes from whichever cores could be read.
 */
package com.renvivel.perfectlib.ymk.utility;

import com.renvivel.common.utility.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Facts about the device's hardware.
 */
public final class DeviceUtils {

    private static final String CPU_ROOT = "/sys/devices/system/cpu/";

    private DeviceUtils() {
    }

    /**
     * The highest cpuinfo_max_freq of all cores in kHz, or null when none can be read.
     */
    public static Integer getMaxCpuFrequency() {
        // The pattern keeps cpu0, cpu7 and so on but drops siblings such as cpufreq or cpuidle;
        // listFiles returns null if the directory can't be listed.
        final File[] cpus = new File(CPU_ROOT).listFiles((dir, name) -> name.matches("cpu\\d+"));
        Integer max = null;
        if (cpus == null) {
            return null;
        }
        for (File cpu : cpus) {
            final File file = new File(cpu, "cpufreq/cpuinfo_max_freq");
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                final String line = reader.readLine();
                if (line != null) {
                    final int frequency = Integer.parseInt(line.trim());
                    if (max == null || frequency > max) {
                        max = frequency;
                    }
                }
            } catch (IOException | NumberFormatException e) {
                Log.d("DeviceUtils", "No max frequency in " + file);
            }
        }
        return max;
    }
}
