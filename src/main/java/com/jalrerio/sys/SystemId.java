/*
 * Works out two identifiers of the machine once, when getInstance first builds the single
 * instance, and keeps them for the life of the process. The primary id is the hardware address of
 * the first qualifying interface in name order; the secondary id comes from a machine-id file or
 * the COMPUTERNAME variable. Failures fall back to an empty string.
 */
package com.jalrerio.sys;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Identifiers of this machine: the primary one is the hardware address of
 * its first network interface (by name), the secondary one the operating
 * system's machine id, or the computer name.
 */
public final class SystemId {

    private static SystemId instance;

    private final String primaryId;
    private final String secondaryId;

    private SystemId() {
        primaryId = readHardwareAddress();
        secondaryId = readMachineId();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized SystemId getInstance() {
        if (instance == null) {
            instance = new SystemId();
        }
        return instance;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    private static String readHardwareAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            List<String> names = new ArrayList<>();
            for (NetworkInterface ni : interfaces) {
                byte[] mac = ni.getHardwareAddress();
                if (!ni.isLoopback() && !ni.isVirtual() && mac != null && mac.length > 0) {
                    names.add(ni.getName());
                }
            }
            if (names.isEmpty()) {
                return "";
            }
            // Sorting by name keeps the choice stable whatever order the system lists interfaces
            // in.
            Collections.sort(names);
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two upper-case hex digits without separators: bytes 0x0A, 0xFF
            // give "0AFF".
            for (byte b : NetworkInterface.getByName(names.get(0)).getHardwareAddress()) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String readMachineId() {
        for (String path : new String[] { "/etc/machine-id", "/var/lib/dbus/machine-id" }) {
            try {
                File file = new File(path);
                if (file.isFile()) {
                    // The first existing file wins even when empty; later sources are then
                    // skipped.
                    return new String(Files.readAllBytes(file.toPath()), "US-ASCII").trim();
                }
            } catch (Exception e) {
                // next source
            }
        }
        String name = System.getenv("COMPUTERNAME");
        return name != null ? name : "";
    }
}
