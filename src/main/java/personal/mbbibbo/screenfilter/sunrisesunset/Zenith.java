package personal.mbbibbo.screenfilter.sunrisesunset;

import java.math.BigDecimal;

/**
 * Value object for degrees used in calculating sunrise/sunset times.
 */
public class Zenith {
    /**
     * 90.8333° is 90 + 50/60, i.e. 90°50'.
     */
    public static final Zenith OFFICIAL  = new Zenith(90.8333); // ~90°50'

    /**
     * Civil twilight (-6°)
     */
    public static final Zenith CIVIL  = new Zenith(96); // ~96°

    /**
     * Nautical twilight (-12°)
     */
    public static final Zenith NAUTICAL  = new Zenith(102); // ~102°

    /**
     * Astronomical twilight (-18°)
     */
    public static final Zenith ASTRONOMICAL  = new Zenith(108); // ~108°

    private final BigDecimal degrees;

    public Zenith(double degrees) {
        // valueOf goes through Double.toString, so 90.8333 is kept as exactly 90.8333 rather than
        // its binary expansion.
        this.degrees = BigDecimal.valueOf(degrees);
    }

    public BigDecimal getDegrees() {
        return this.degrees;
    }
}
