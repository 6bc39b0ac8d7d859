/*
 * Holds one wireless network row with its SSID, encryption type and signal quality, and any of
 * these may be null.
 */
package app.ui.wireless;

public final class CCWirelessListEntry {
    public final String encryptionType;
    public final String ssid;
    public final Integer quality;

    public CCWirelessListEntry(String ssid, String encrypType, Integer quality) {
        this.ssid = ssid;
        this.encryptionType = encrypType;
        this.quality = quality;
    }

    public final String getEncryptionType() {
        return encryptionType;
    }

    /**
     * Equality is by identity, so two entries with the same field values are not equal, while
     * hashCode is computed from the fields.
     */
    @Override public boolean equals(Object obj) {
        return obj == this;
    }

    /**
     * A null field adds 0. The running sum is multiplied by 31 after the ssid and again after the
     * encryption type, so each field gets a different weight.
     */
    @Override public int hashCode() {
        int hash = 0;
        String ssid = this.ssid;
        hash += (ssid!=null) ? ssid.hashCode() : 0;
        hash *= 31;
        String encryptionType = this.encryptionType;
        hash += (encryptionType!=null) ? encryptionType.hashCode() : 0;
        hash *= 31;
        Integer quality = this.quality;
        hash += (quality!=null) ? quality.hashCode() : 0;
        return hash;
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder("CCWirelessListEntry(ssid=");
        builder.append(this.ssid);
        builder.append(", encrypType=");
        builder.append(this.encryptionType);
        builder.append(", quality=");
        builder.append(this.quality).append(')');
        return builder.toString();
    }
}
