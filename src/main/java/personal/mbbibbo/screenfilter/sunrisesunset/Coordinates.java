/*
 * Stores a position as two BigDecimal values made from doubles at construction, and the getters
 * hand out those same objects. Nothing changes them afterwards. SunCalculator turns them back into
 * doubles.
 */
package personal.mbbibbo.screenfilter.sunrisesunset;

import java.math.BigDecimal;

/**
 * Wrapper class for a location represented in latitude and longitude
 */
public class Coordinates {
    private BigDecimal latitude;
    private BigDecimal longitude;

    /**
     * Constructs Location object
     */
    public Coordinates(double latitude, double longitude) {
        // new BigDecimal(double) keeps the exact binary value. For example, 0.1 becomes
        // 0.1000000000000000055511151231257827…, unlike BigDecimal.valueOf.
        this.latitude = new BigDecimal(latitude);
        this.longitude = new BigDecimal(longitude);
    }

    /**
     * Get latitude
     */
    public BigDecimal getLatitude() {
        return this.latitude;
    }

    /**
     * Get longitude
     */
    public BigDecimal getLongitude() {
        return this.longitude;
    }
}
