/*
 * Holds one group address from the configuration, together with the central, application, index
 * and data point context it was found under. The parser fills one template instance and clones it
 * for each address through withAddress, so every field except the address pair carries shared
 * context. Equality and hash code use only the numeric address. Ordering groups entries by
 * central, then index, then numeric address.
 */
package app.config;

public final class AddressEntry implements Cloneable, Comparable {
    public String central;
    public String application;
    public String index;
    public String indexLabel;
    public String channel;
    public String device;
    public String functionalBlock;
    public String type;
    public String number;
    public String room;
    public String zone;
    public String datapointType;
    public String groupAddress;
    public int numericAddress;

    /**
     * Returns a shallow copy of this template with the address text set and also parsed as
     * hexadecimal, so "1A2B" gives 6699. Text that is not hex throws NumberFormatException to the
     * caller.
     */
    final AddressEntry withAddress(String s) {
        AddressEntry entry = null;
        try {
            (entry = (AddressEntry) super.clone()).groupAddress = s;
            entry.numericAddress = Integer.parseInt(s, 16);
        } catch (CloneNotSupportedException e) {
        }
        return entry;
    }

    public final String toString() {
        String s = "[central=" + central;
        s += ", app=" + application;
        s += ", index=" + index;
        s += ", indexLabel=" + indexLabel;
        // Optional parts are left out when null, and the channel is printed under the dpts label.
        if (channel != null) s += ", dpts=" + channel;
        if (device != null) s += ", device=" + device;
        if (functionalBlock != null) s += ", fb=" + functionalBlock;
        s += ", type=" + type;
        s += ", number=" + number;
        s += ", room=" + room;
        s += ", zone=" + zone;
        s += ", dpt=" + datapointType;
        s += ", addr=" + groupAddress;
        s += "]";
        return s;
    }

    public final int hashCode() {
        return numericAddress;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AddressEntry e;
        if (numericAddress != (e = (AddressEntry) o).numericAddress) {
            return false;
        }
        return true;
    }

    public final int compareTo(Object obj) {
        AddressEntry e;
        if (!central.equals((e = (AddressEntry) obj).central)) {
            return central.compareTo(e.central);
        }
        if (!index.equals(e.index)) {
            return index.compareTo(e.index);
        } else {
            return numericAddress - e.numericAddress;
        }
    }
}
