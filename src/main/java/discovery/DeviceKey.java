/*
 * Identifies a device by model and serial. Equality and hashing use both fields and allow nulls.
 * Ordering sorts by model, then serial, so the monitor's sorted map lists groups in that order.
 */
package discovery;

import java.util.Objects;

/**
 * Device key.
 */
public final class DeviceKey implements Comparable {

    public final String model;
    public final String serial;

    DeviceKey(String model, String serial) {
        this.model = model;
        this.serial = serial;
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceKey key = (DeviceKey) o;

        if (!Objects.equals(model, key.model)) return false;
        return Objects.equals(serial, key.serial);
    }

    public final int hashCode() {
        return Objects.hash(model, serial);
    }

    /**
     * A null field on either side is left out of the comparison, so comparing a null model with
     * "A" gives 0 and the serials decide.
     */
    public final int compareTo(Object o) {
        int c = 0;
        DeviceKey key = (DeviceKey) o;
        if (model != null && key.model != null) c = model.compareTo(key.model);
        if (c == 0 && serial != null && key.serial != null) c = serial.compareTo(key.serial);
        return c;
    }

}
